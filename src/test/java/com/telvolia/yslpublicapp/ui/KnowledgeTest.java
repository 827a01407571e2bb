/*
 * Exercises the knowledge screens (featured topics, online Q&A and the favourites catalogues)
 * against server state built from knowledge.json, using the base helpers shared with the
 * child-care screens. Topics, answers and favourites all open ChildCareTipsDeatilActivity for an
 * article, and the Q&A talk outlives its activity. Tests change specialArticles and kbFavourites
 * before or between taps to steer what the app loads next.
 */
package com.telvolia.yslpublicapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.KBArticle;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KnowledgeTest extends AppTestBase {

	@Override
	protected String dataFile() {
		return "knowledge.json";
	}

	// ---- jobs

	@Test
	public void topicsFeatureThreeArticlesListTheRestAndOpenOne() throws Exception {
		YMTopics topics = openTopics();
		// The first three topics fill the three tiles, and the rest go to the list below them.
		assertEquals("春季育儿专题", text(topics, R.id.ymtopic_tv1));
		assertEquals("夏季防晒专题", text(topics, R.id.ymtopic_tv2));
		assertEquals("秋季饮食专题", text(topics, R.id.ymtopic_tv3));
		// the two small tiles share the screen's width
		View tile = topics.findViewById(R.id.ymtopic_iv3);
		// The third tile's right edge must stay within the display width.
		int[] at = new int[2];
		tile.getLocationOnScreen(at);
		assertTrue(at[0] + tile.getWidth() <= topics.getResources().getDisplayMetrics().widthPixels);
		ListView list = topics.findViewById(R.id.ym_list);
		// Two list rows, which with the three tiles makes five topics.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("肠胃护理专题", text(list.getAdapter().getView(1, null, list), R.id.ymtopic_title));
		topics.findViewById(R.id.ymtopic_iv2).performClick();
		ChildCareTipsDeatilActivity detail = follow(topics, ChildCareTipsDeatilActivity.class);
		// Opened from a topic, the detail page's header reads 雅妈专题.
		assertEquals("雅妈专题", text(detail, R.id.txtTitle));
		assertEquals("夏季防晒专题", text(detail, R.id.tv_title));
		list.performItemClick(null, 0, 0);
		// A list row passes its article as a serializable KBArticle extra.
		assertEquals("冬季保暖专题", ((KBArticle) nextStarted(topics).getSerializableExtra("KBArticle")).getTitle());
	}

	@Test
	public void onlineQaAnswersAKeywordWithArticlesOrTheHotlineAndKeepsTheTalk() throws Exception {
		signIn("liuna", "liuna2015");
		OnLineQA qa = launch(OnLineQA.class, new Intent());
		ListView talk = qa.findViewById(R.id.listview);
		qa.findViewById(R.id.btn_send).performClick();
		// An empty question only shows a toast and sends nothing.
		assertEquals("请先输入您的问题！", ShadowToast.getTextOfLatestToast());
		ask(qa, "腹泻", 3);
		// the hotline hint follows after 10 s; the test does not wait for it
		waitUntil(() -> interruptThreadsIn(OnLineQA.class.getName() + "$"));
		// The question and its replies make three messages; message 2 holds the matching articles,
		// here two.
		ListView found = talk.getAdapter().getView(2, null, talk).findViewById(R.id.lv_chatcontent);
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("宝宝拉肚子怎么办", text(found.getAdapter().getView(0, null, found), R.id.ymtopic_title));
		found.performItemClick(null, 1, 1);
		ChildCareTipsDeatilActivity detail = follow(qa, ChildCareTipsDeatilActivity.class);
		assertEquals("肠胃护理专题", text(detail, R.id.tv_title));
		WebView web = detail.findViewById(R.id.detail_webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>秋冬谨防轮状病毒"));
		ask(qa, "发烧", 5);
		// A keyword that matches no article gets the not-found reply.
		assertTrue(text(talk.getAdapter().getView(4, null, talk), R.id.tv_chatcontent).startsWith("抱歉,没有找到相符的答案"));
		qa.findViewById(R.id.btn_callphone).performClick();
		assertEquals("tel:400-000-0000", nextStarted(qa).getData().toString());
		qa.findViewById(R.id.navBack).performClick();
		OnLineQA again = launch(OnLineQA.class, new Intent());
		ListView kept = again.findViewById(R.id.listview);
		// Relaunching shows all five messages and the call button, so the talk is kept beyond the
		// activity.
		assertEquals(5, kept.getAdapter().getCount());
		assertEquals("发烧", text(kept.getAdapter().getView(3, null, kept), R.id.tv_chatcontent));
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_callphone).getVisibility());
	}

	@Test
	public void favouritesAreListedPerCatalogueOpenedAndRemoved() throws Exception {
		signIn("liuna", "liuna2015");
		MyCollectActivity collect = launch(MyCollectActivity.class, new Intent());
		MyFavouriteKB topics = favourites(collect, R.id.ll_mysubject, 1);
		assertEquals("雅妈专题", text(topics, R.id.txtTitle));
		// Each catalogue opens as its own MyFavouriteKB with one row.
		assertEquals("春季育儿专题", row(topics, 0));
		MyFavouriteKB kb = favourites(collect, R.id.ll_babyknow, 1);
		assertEquals("三个月宝宝的抬头练习", row(kb, 0));
		ListView list = kb.findViewById(R.id.fav_kb_list);
		list.performItemClick(null, 0, 0);
		ChildCareTipsDeatilActivity detail = follow(kb, ChildCareTipsDeatilActivity.class);
		assertEquals("已收藏", text(detail, R.id.bt_collect));
		// A collected article opens with the collect button disabled.
		assertFalse(detail.findViewById(R.id.bt_collect).isEnabled());
		kb.findViewById(R.id.funBtn).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.fav_kb_cancel).performClick();
		// Removing the only row leaves the list empty, which gives the empty-list toast; the
		// success toast came before it.
		waitForToast("您还未添加知识收藏哦,请添加后再试~");
		assertTrue(ShadowToast.showedToast("删除成功~"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(1, stored().size());
		// The remaining 41 is the topic favourite from the other catalogue, so only the article
		// was removed.
		assertTrue(stored().contains(new JsonPrimitive(41)));
	}

	// ---- rules the jobs rest on

	/** Fewer than three topics leave tiles empty (a tap says so); none at all is reported. */
	@Test
	public void missingTopicsLeaveTheirTilesWithAHintAndNoneIsReported() throws Exception {
		JsonArray all = server.state().array("specialArticles");
		// Keeps only the first two topics, leaving tile 3 blank and the list empty.
		while (all.size() > 2)
			all.remove(2);
		YMTopics topics = openTopics();
		assertEquals("夏季防晒专题", text(topics, R.id.ymtopic_tv2));
		assertEquals("", text(topics, R.id.ymtopic_tv3));
		assertEquals(0, ((ListView) topics.findViewById(R.id.ym_list)).getAdapter().getCount());
		// Tapping the blank tile shows the failure toast instead of opening anything.
		topics.findViewById(R.id.ymtopic_iv3).performClick();
		assertEquals("获取专题资料失败，请检查网络并返回重试！", ShadowToast.getTextOfLatestToast());
		all.remove(1);
		all.remove(0);
		// With no topics at all, the load on resume reports failure.
		topics.onResume();
		waitForToast("获取资料失败，请稍后再试~");
	}

	/** A favourite removed meanwhile (another device) fails to go, and the list is fetched again. */
	@Test
	public void aFavouriteGoneMeanwhileFailsToRemoveAndTheListIsRefreshed() throws Exception {
		signIn("liuna", "liuna2015");
		MyFavouriteKB kb = favourites(launch(MyCollectActivity.class, new Intent()), R.id.ll_mysubject, 1);
		// Removing 41 on the server first makes the app's delete fail, and the list fetched again
		// comes back empty.
		stored().remove(new JsonPrimitive(41));
		kb.findViewById(R.id.funBtn).performClick();
		ListView list = kb.findViewById(R.id.fav_kb_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.fav_kb_cancel).performClick();
		waitForToast("您还未添加知识收藏哦,请添加后再试~");
		assertTrue(ShadowToast.showedToast("删除失败，请稍后重试！"));
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---- helpers

	private YMTopics openTopics() throws Exception {
		MainInfoActivity main = signIn("liuna", "liuna2015");
		main.findViewById(R.id.bt_topics).performClick();
		YMTopics topics = follow(main, YMTopics.class);
		// The first tile's title is set only once the topics have loaded.
		waitUntil(() -> !text(topics, R.id.ymtopic_tv1).isEmpty());
		return topics;
	}

	/** Opens a favourites catalogue from the collection hub and waits for this many rows. */
	private static MyFavouriteKB favourites(MyCollectActivity collect, int button, int count) throws Exception {
		collect.findViewById(button).performClick();
		MyFavouriteKB kb = follow(collect, MyFavouriteKB.class);
		ListView list = kb.findViewById(R.id.fav_kb_list);
		waitUntil(() -> list.getAdapter().getCount() == count);
		return kb;
	}

	private static String row(MyFavouriteKB kb, int position) {
		ListView list = kb.findViewById(R.id.fav_kb_list);
		return text(list.getAdapter().getView(position, null, list), R.id.ymtopic_title);
	}

	/** Sends a question and waits until the talk holds this many messages. */
	private static void ask(OnLineQA qa, String keyword, int count) throws Exception {
		((EditText) qa.findViewById(R.id.et_sendmessage)).setText(keyword);
		qa.findViewById(R.id.btn_send).performClick();
		ListView talk = qa.findViewById(R.id.listview);
		// Waits on the message count, since replies arrive after the question.
		waitUntil(() -> talk.getAdapter().getCount() == count);
	}

	private JsonArray stored() {
		return server.state().object("kbFavourites").getAsJsonArray("liuna");
	}
}
