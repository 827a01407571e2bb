/*
 * Shows one gift's HTML description in a WebView and lets the signed-in member add the gift to the
 * local cart or buy it at once. onCreate reads the Gift from the intent and loads its content with
 * an inline script that shrinks wide images. It also wires the buttons, and onClick sends both buy
 * buttons through isLimit to addShopcart. addShopcart either raises the quantity of an existing
 * cart row or inserts a new one, keeping the static IntefralExchangeDirActivity.shopcartNum badge
 * in step. onRestart redraws that badge on return.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;

public class IntefralGiftContentActivity extends BaseActivity {
	private WebView description;
	private Gift mGift;
	/**
	 * CRM id of the stored Member; it is the owner key for every cart query and insert in
	 * addShopcart.
	 */
	private int customerId;
	private Button bt_couponcount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralgiftcontent);
		// Without a gift there is nothing to render or add, so the screen closes before any view
		// is touched.
		mGift = (Gift) getIntent().getSerializableExtra("gift");
		if (mGift == null) {
			finish();
			return;
		}
		Member member = (Member) util.GetObjectValue("Member");
		if (member != null) {
			customerId = member.getCRMID();
			if (customerId == 0)
				finish();
		}
		((TextView) findViewById(R.id.txtTitle)).setText("产品详情");

		description = (WebView) findViewById(R.id.interfralexchangeDetail_description);
		description.getSettings().setLoadsImagesAutomatically(true);
		description.getSettings().setBuiltInZoomControls(true);
		description.getSettings().setJavaScriptEnabled(true);
		description.getSettings().setDefaultTextEncodingName("utf-8");

		// Exposes JavascriptInterface to page scripts as the global object "imagelistner"; page
		// scripts can only reach it because JavaScript is enabled just above.
		description.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

		// 页面加载后把超过最大宽度的图片按比例缩小
		StringBuilder jsstr = new StringBuilder();
		jsstr.append("<script type='text/javascript'>");
		jsstr.append("function ResizeImages() { ");
		jsstr.append("var myimg,oldwidth;");
		// Example: an image 600 wide and 400 high gets width 300 and height 400 * (300/600) = 200,
		// and with a body 360 wide its left becomes (360 - 300) / 2 = 30.
		jsstr.append("var maxwidth=300;");
		jsstr.append("for(i=0;i <document.images.length;i++){");
		jsstr.append("myimg = document.images[i];");
		jsstr.append("if(myimg.width > maxwidth){");
		jsstr.append("oldwidth = myimg.width;");
		jsstr.append("var initH = document.body.offsetWidth;");
		jsstr.append("myimg.style.left = (initH - 300)/2;");
		jsstr.append("myimg.style.width = maxwidth;");
		jsstr.append("myimg.style.height = myimg.height * (maxwidth/oldwidth);");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("ResizeImages();");
		jsstr.append("</script>");

		// The script is appended after the gift markup, so document.images already holds the
		// gift's images when ResizeImages runs.
		description.loadData(
				"<center>" +  mGift.getContent()  + "</center>"
						+ jsstr, "text/html; charset=UTF-8",
				null);
		findViewById(R.id.shopCardBtn).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.interfralexchangeDetail_buy).setOnClickListener(this);
		findViewById(R.id.interfralexchangeDetail_buynow).setOnClickListener(this);
		bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
		// shopcartNum is a static count shared with other screens; the badge stays hidden until it
		// is above zero.
		if (IntefralExchangeDirActivity.shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
		description.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 在这里可以执行加载完毕后的一些操作
				super.onPageFinished(view, url);
				// Closes the progress dialog that onPageStarted opened for this load.
				removeDialog(DIALOG_PROGRESS);
				addImageClickListner();// 待网页加载完全后设置图片点击的监听方法

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
				showProgress(null, getString(R.string.loading_data), null, null, true);
			}
		});
	}

	private void addImageClickListner() {
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img) {
			Log.v("ima", img);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.interfralexchangeDetail_buy:
			// isLimit(v) from the base class decides whether to block; the cart is touched only
			// when it returns false.
			if (!isLimit(v))
				addShopcart(false);
			break;
		case R.id.interfralexchangeDetail_buynow:
			if (!isLimit(v))
				addShopcart(true);
			break;
		case R.id.navBack:
			onBackPressed();

			break;

		default:
			break;
		}
	}

	/**
	 * Looks up this member's row for the gift; exactly one row gets its GIFTNUMBER raised, e.g. 2
	 * becomes 3, with no badge change. Any other count inserts a new row with quantity 1 and adds
	 * one to shopcartNum. Buy-now skips the success toast and then opens the cart screen.
	 */
	private void addShopcart(boolean buynowflag) {
		ShopCardDBProvider dbp = new ShopCardDBProvider(this);
		Cursor c = null;
		try {
			c = dbp.queryShopcartById(customerId, mGift.getID(), 1);
			int count = c.getCount();
			// A count of 0, or more than one matching row, falls through to the insert path.
			if (count == 1) {
				c.moveToFirst();
				int id = c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_ID));
				int number = c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER));
				dbp.updateGiftNumber(id, number + 1);
				if (!buynowflag)
					Toast.makeText(IntefralGiftContentActivity.this, "已加入购物车!", Toast.LENGTH_SHORT).show();

			} else

			if (dbp.insertGift(mGift, customerId, 1, 1, 0) != -1) {
				if (!buynowflag)
					Toast.makeText(IntefralGiftContentActivity.this, "已加入购物车!", Toast.LENGTH_SHORT).show();
				IntefralExchangeDirActivity.shopcartNum++;
				bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
				bt_couponcount.setVisibility(View.VISIBLE);
			} else
				Toast.makeText(IntefralGiftContentActivity.this, "加入购物车失败!", Toast.LENGTH_SHORT).show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including a thrown exception.
			if (c != null)
				c.close();
		}
		// Runs after the cursor is closed and whatever the insert result was, passing this
		// screen's intent on to MyShopCartActivity before finishing.
		if (buynowflag) {
			openintentActivity(MyShopCartActivity.class, getIntent());
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (IntefralExchangeDirActivity.shopcartNum > 0) {

			bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
