/*
 * Shows the gifts of one catalog, chosen through the launching intent, as a list with a paged grid
 * of recommended gifts as its footer, plus popups to sort or filter the list. onCreate calls
 * getExchangeList, which sends typed SOAP requests; getRequestContent builds each call from its
 * type, and parseResponse decrypts the AES payload, parses it with Gson into mGifts, rawGifts,
 * rmGifts or serieslist, then refreshes the view. OrderAdapter always renders whatever mGifts
 * currently holds, so sorting, filtering and series loading all work by replacing or reordering
 * mGifts and calling fillData. Row images are fetched lazily through request types from 1000
 * upward, with doanloadGuids linking each request to its image GUID.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.GiftRecommendAdapter;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MCLog;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.component.AdvViewPager;
import com.telvolia.yslpublicapp.component.DropDownDialog;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;
import com.telvolia.yslpublicapp.util.PopupWindowUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeListActivity extends BaseActivity {

    private final static String LOG_TAG = IntefralExchangeListActivity.class
            .getSimpleName();

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog; the series id also matches
     * the dismissDialog calls inside its click handler.
     */
    private final static int DIALOG_POINTSRANG = 1;

    private final static int DIALOG_GIFTSERIES = 12;

    /**
     * Request types that getRequestContent and parseResponse switch on; any type at or above
     * TYPE_GET_ATTACHEMENT_DOWNLOADURL is an image URL request for the row at type minus 1000.
     */
    private final static int TYPE_GETGIFTSBYCATALOG = 0;

    private final static int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1000;

    private final static int TYPE_GETRECOMMENDHOTGIFTSJSON = 1;

    private final static int TYPE_GETGIFTSERIESJSON = 2;

    private final static int TYPE_GETGIFTSBYSERIESJSON = 3;

    private OrderAdapter mOrderAdapter;

    private ListView order_list;

    private GridView gv_gifts;

    private ImageView iv_index;

    /**
     * Maps an image request type (1000 + row position) to the GUID being fetched; setGifImage also
     * uses its values as the set of pending downloads, and downloadImage removes the entry when
     * the download callback fires.
     */
    private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();

    /**
     * The list shown by OrderAdapter; replaced by filters and series results and sorted in place
     * by the sort popup.
     */
    private ArrayList<Gift> mGifts;

    /**
     * Unfiltered catalog result, kept apart from mGifts so the point-range filter and the "all
     * series" choice can rebuild mGifts from it.
     */
    private ArrayList<Gift> rawGifts;

    /**
     * Recommended gifts shown in the footer grid; itemclicklistener indexes into it by page and
     * cell.
     */
    private ArrayList<Gift> rmGifts;

    private GiftRecommendAdapter adapter;

    private LinearLayout rlAdv;

    private List<View> advs;

    private String imageDir;

    private int mGiftCatalogID;

    /**
     * Cells per recommendation page; with three columns per GridView each page is a single row.
     */
    private final static int PAGE_SIZE = 3;

    private int PageCount;

    private int curPageindex = 0;

    /**
     * Series choices for the series dialog; after loading, index 0 is a local "no limit" entry and
     * the rest come from the server.
     */
    private ArrayList<DicDataItem> serieslist = new ArrayList<DicDataItem>();

    /**
     * The series last picked in the dialog; its ID is sent by the TYPE_GETGIFTSBYSERIESJSON
     * request, so it must be set before that request is sent.
     */
    private DicDataItem Series = new DicDataItem();

    private Button bt_couponcount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intefralexchangelist);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without extras there is no catalog id or name to load, so the screen closes at once.
        if (b == null) {
            finish();
            return;
        }
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getResources().getString(R.string.LOWImagePath);
        TextView textView = (TextView) findViewById(R.id.txtTitle);
        textView.setText(b.getString("name"));
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.shopCardBtn).setOnClickListener(this);
        bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
        if (IntefralExchangeDirActivity.shopcartNum > 0) {
            bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
            bt_couponcount.setVisibility(View.VISIBLE);
        }
        TextView textDirName = (TextView) findViewById(R.id.interfralexchangelist_dirName);
        textDirName.setText("商品目录：" + b.getString("name"));
        // If the id is not a number the method logs and returns before the list, sort button and
        // requests are set up, leaving the screen empty.
        try {
            mGiftCatalogID = Integer.parseInt(b.getString("id"));
            // these catalogs can only be redeemed in store
            if (mGiftCatalogID == 27 || mGiftCatalogID == 32 || mGiftCatalogID == 34 || mGiftCatalogID == 55) {
                textDirName.setText("此类商品仅限门店兑换");
                textDirName.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            MCLog.e(LOG_TAG, ex + "");
            return;
        }

        order_list = (ListView) findViewById(R.id.intefralexchangelist_list);
        // The list's only footer is added as not selectable, so positions passed here line up with
        // mGifts indices.
        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Gift gift = mGifts.get(arg2);
                // Reuses the incoming intent, so the detail screen also receives this screen's
                // name and id extras along with the chosen gift.
                Intent intent = getIntent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(IntefralExchangeListActivity.this,
                        IntefralExchangeDetailActivity.class);
                intent.putExtra("gift", gift);
                startActivity(intent);
            }
        });
        findViewById(R.id.bt_filtrate).setOnClickListener(this);
        bt_sort = (Button) findViewById(R.id.bt_sort);
        bt_sort.setOnClickListener(this);
        // Matches the ascending point order that parseResponse applies to catalog results and the
        // initial isPointdec value of false.
        bt_sort.setText(" 积分↑");
        // Sends the requests before the adapter is created below; the adapter reads mGifts only
        // through getCount and getView, so it shows whatever list is current when it draws.
        getExchangeList();
        mOrderAdapter = new OrderAdapter(this);
        order_list.setAdapter(mOrderAdapter);
    }

    /**
     * Builds one GridView page per PAGE_SIZE recommended gifts and feeds them to the footer
     * ViewPager; with no recommended gifts the footer stays as it was.
     */
    private void setGrid() {
        if (rmGifts == null || rmGifts.size() == 0)
            return;
        iv_index = (ImageView) rlAdv.findViewById(R.id.iv_index);
        rlAdv.setVisibility(View.VISIBLE);
        advs = new ArrayList<View>();
        // Example: 7 gifts give ceil(7.0 / 3) = 3 pages holding 3, 3 and 1 gifts; 9 gifts also
        // give 3 pages.
        PageCount = (int) Math.ceil((rmGifts.size() / 1.0) / PAGE_SIZE);
        iv_index.setImageResource(R.drawable.diandian1);
        for (int i = 0; i < PageCount; i++) {
            ArrayList<Gift> curlist = new ArrayList<Gift>();
            curlist = GetCurPageItems(i);
            gv_gifts = new GridView(this);
            adapter = new GiftRecommendAdapter(this, curlist, imageDir);
            gv_gifts.setAdapter(adapter);
            gv_gifts.setNumColumns(3);
            gv_gifts.setHorizontalSpacing(6);
            gv_gifts.setVerticalSpacing(6);
            gv_gifts.setOnItemClickListener(itemclicklistener);
            advs.add(gv_gifts);
        }
        AdvViewPager vpAdv = (AdvViewPager) rlAdv.findViewById(R.id.vpAdv);
        vpAdv.setAdapter(advadapter);
        // Tracks the visible page so itemclicklistener can turn a cell position into an rmGifts
        // index; only three indicator images exist, so pages past index 2 keep the previous
        // indicator.
        vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                curPageindex = arg0;
                switch (curPageindex) {
                    case 0:
                        iv_index.setImageResource(R.drawable.diandian1);
                        break;
                    case 1:
                        iv_index.setImageResource(R.drawable.diandian2);
                        break;
                    case 2:
                        iv_index.setImageResource(R.drawable.diandian3);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        advadapter.notifyDataSetChanged();
    }

    /**
     * Returns the slice of rmGifts for one page. Example with 7 gifts and page 2: curmin is 6,
     * curmax of 9 is capped to 7, so only item 6 is returned.
     */
    private ArrayList<Gift> GetCurPageItems(int pageindex) {
        ArrayList<Gift> curlist = new ArrayList<Gift>();
        int curmax = (pageindex + 1) * PAGE_SIZE;
        if (curmax > rmGifts.size() - 1)
            curmax = rmGifts.size();
        int curmin = pageindex * PAGE_SIZE;
        for (int i = curmin; i < curmax; i++) {
            curlist.add(rmGifts.get(i));
        }
        return curlist;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.bt_sort:
                showSortPop(v);
                break;
            case R.id.bt_filtrate:
                showfiltratePop(v);
                break;
        }
    }

    /**
     * Builds each dialog once per id; later showDialog calls reuse the same instance, so
     * DIALOG_GIFTSERIES keeps the serieslist that existed when it was first created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ArrayList<DicDataItem> pointrang;
        switch (id) {
            case DIALOG_POINTSRANG:
                // Row positions here line up with the switch cases in the click handler below:
                // position 0 means no limit, positions 1 to 5 are the ranges in order.
                pointrang = new ArrayList<DicDataItem>();
                DicDataItem m = new DicDataItem();
                m.setName("不限");
                pointrang.add(m);
                DicDataItem m1 = new DicDataItem();
                m1.setName("0-500");
                pointrang.add(m1);
                DicDataItem m2 = new DicDataItem();
                m2.setName("501-1000");
                pointrang.add(m2);
                DicDataItem m3 = new DicDataItem();
                m3.setName("1001-2000");
                pointrang.add(m3);
                DicDataItem m4 = new DicDataItem();
                m4.setName("2001-4000");
                pointrang.add(m4);
                DicDataItem m5 = new DicDataItem();
                m5.setName("4000以上");
                pointrang.add(m5);
                dialog = new DropDownDialog<DicDataItem>(this, "请选择积分范围", "Name",
                        pointrang, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        // Fewer than two raw gifts returns without filtering, and mGifts is left
                        // unchanged.
                        if (rawGifts == null || rawGifts.size() < 2) {
                            dismissDialog(DIALOG_POINTSRANG);
                            return;
                        }
                        mGifts = new ArrayList<Gift>();
                        // maxpoint 0 means no upper bound; both 0 means no filter
                        float minpoint = 0f, maxpoint = 0f;
                        // Example: position 2 sets 501 to 1000, so a gift with 750 points passes
                        // the first test; position 5 sets only minpoint 4001 and passes through
                        // the maxpoint == 0 clause; position 0 passes every gift through the last
                        // clause.
                        switch (position) {
                            case 0:
                                break;
                            case 1:
                                minpoint = 0;
                                maxpoint = 500;
                                break;
                            case 2:
                                minpoint = 501;
                                maxpoint = 1000;
                                break;
                            case 3:
                                minpoint = 1001;
                                maxpoint = 2000;
                                break;
                            case 4:
                                minpoint = 2001;
                                maxpoint = 4000;
                                break;
                            case 5:
                                minpoint = 4001;
                                break;
                        }
                        for (Gift m : rawGifts) {
                            if ((m.getActPoints() >= minpoint && m.getActPoints() <= maxpoint)
                                    || maxpoint == 0 && m.getActPoints() >= minpoint
                                    || maxpoint == 0 && minpoint == 0) {
                                mGifts.add(m);
                            }
                        }
                        fillData();
                        dismissDialog(DIALOG_POINTSRANG);
                    }

                });
                break;
            case DIALOG_GIFTSERIES:
                dialog = new DropDownDialog<DicDataItem>(this, "请选择特享专区", "Name",
                        serieslist, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        // Position 0 is the "no limit" entry that parseResponse prepends, so it
                        // restores a copy of the full catalog list instead of asking the server.
                        if (position == 0) {
                            if (rawGifts == null || rawGifts.size() < 2) {
                                dismissDialog(DIALOG_GIFTSERIES);
                                return;
                            }
                            // Cloning keeps later in-place sorts of mGifts from reordering
                            // rawGifts.
                            mGifts = (ArrayList<Gift>) rawGifts.clone();
                            fillData();
                        } else {
                            // Series must be stored before sendRequest, because getRequestContent
                            // reads Series.getID() when it builds the request.
                            Series = serieslist.get(position);
                            dismissDialog(DIALOG_GIFTSERIES);
                            showProgress(null,
                                    getString(R.string.loading_data), null, null, true);
                            sendRequest(IntefralExchangeListActivity.this, TYPE_GETGIFTSBYSERIESJSON, 0);
                        }
                        dismissDialog(DIALOG_GIFTSERIES);
                    }

                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Offers the point-range and series filters; the series list is fetched only the first time,
     * and parseResponse opens the dialog once the list has arrived.
     */
    private void showfiltratePop(View v) {
        ArrayList<DicDataItem> filtratetype = new ArrayList<DicDataItem>();
        DicDataItem filtratetypem = new DicDataItem();
        filtratetypem.setName("积分范围");
        filtratetype.add(filtratetypem);
        DicDataItem filtratetypem1 = new DicDataItem();
        filtratetypem1.setName("特享专区");
        filtratetype.add(filtratetypem1);
        new PopupWindowUtil().showActionWindow(v, IntefralExchangeListActivity.this, filtratetype, PopupWindowUtil.LocationType.Above0,
                new PopupWindowUtil.PopClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (position == 0) {
                            showDialog(DIALOG_POINTSRANG);
                        } else {
                            if (serieslist != null && serieslist.size() != 0) {
                                showDialog(DIALOG_GIFTSERIES);
                                return;
                            }
                            showProgress(null, getString(R.string.loading_data),
                                    null, null, true);
                            sendRequest(IntefralExchangeListActivity.this, TYPE_GETGIFTSERIESJSON, 0);
                        }
                    }
                });
    }

    /**
     * Each option's label shows the direction it will apply, which is the reverse of the current
     * order for that key. Example: isPointdec false gives a label with the down arrow, and picking
     * it sorts descending and sets isPointdec to true, so the next popup offers ascending.
     */
    private void showSortPop(View v) {
        sorttype = new ArrayList<DicDataItem>();
        DicDataItem sortm = new DicDataItem();
        if (isPointdec)
            sortm.setName("积分↑");
        else
            sortm.setName("积分↓");
        sorttype.add(sortm);
        DicDataItem sortm2 = new DicDataItem();
        if (isSalesdec)
            sortm2.setName("销量↑");
        else
            sortm2.setName("销量↓");
        sorttype.add(sortm2);
        new PopupWindowUtil()
                .showActionWindow(v, IntefralExchangeListActivity.this, sorttype, PopupWindowUtil.LocationType.Above1,
                        new PopupWindowUtil.PopClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Sorting needs at least two gifts; with fewer the choice is
                                // ignored.
                                if (mGifts == null || mGifts.size() < 2)
                                    return;
                                else {
                                    if (position == 0) {
                                        // The arrow follows a two-character word, so indexOf
                                        // returns 2 when the up arrow is present and -1 when it is
                                        // not.
                                        if (sorttype.get(position).getName()
                                                .indexOf("↑") > 0) {
                                            Collections.sort(mGifts, pointcmp);
                                            bt_sort.setText("积分↑");
                                            isPointdec = false;
                                        } else {
                                            Collections.sort(mGifts, decpointcmp);
                                            bt_sort.setText("积分↓");
                                            isPointdec = true;
                                        }
                                    } else {
                                        if (sorttype.get(position).getName()
                                                .toString().indexOf("↑") > 0) {
                                            Collections.sort(mGifts, Buycmp);
                                            bt_sort.setText("销量↑");
                                            isSalesdec = false;
                                        } else {
                                            Collections.sort(mGifts, decBuycmp);
                                            isSalesdec = true;
                                            bt_sort.setText("销量↓");
                                        }
                                    }
                                    fillData();
                                }
                            }
                        });
    }

    /**
     * True when the list is currently in descending point order; starts false to match the
     * ascending sort applied on load.
     */
    private Boolean isPointdec = false;

    /**
     * Starts true, so the first sales option offered sorts ascending.
     */
    private Boolean isSalesdec = true;

    private ArrayList<DicDataItem> sorttype = new ArrayList<DicDataItem>();

    private AdvAdapter advadapter = new AdvAdapter();

    /**
     * Pages are the GridViews in advs; each page's object is its own view, which is why
     * isViewFromObject compares by identity.
     */
    class AdvAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return advs.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(advs.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(advs.get(position));
            return advs.get(position);
        }

    }

    /**
     * Maps a tapped recommendation cell to rmGifts using the page set in onPageSelected. Example:
     * on page 1, the third cell (position 2) opens rmGifts index 1 * 3 + 2 = 5.
     */
    private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            Gift gift = rmGifts.get(curPageindex * PAGE_SIZE + position);
            Intent intent = getIntent();
            intent.setClass(IntefralExchangeListActivity.this,
                    IntefralExchangeDetailActivity.class);
            intent.putExtra("gift", gift);
            startActivity(intent);
        }
    };

    /**
     * Comparators for the sort popup: pointcmp and Buycmp order ascending by subtracting the
     * second value from the first; the dec variants reverse the operands. Example: gifts with 300
     * and 800 points give -500 under pointcmp, so 300 comes first.
     */
    private Comparator<Gift> decpointcmp = new Comparator<Gift>() {
        @Override
        public int compare(Gift arg0, Gift arg1) {
            return (int) (arg1.getActPoints() - arg0.getActPoints());
        }
    };

    private Comparator<Gift> pointcmp = new Comparator<Gift>() {
        @Override
        public int compare(Gift arg0, Gift arg1) {
            return (int) (arg0.getActPoints() - arg1.getActPoints());
        }
    };

    private Comparator<Gift> decBuycmp = new Comparator<Gift>() {
        @Override
        public int compare(Gift arg0, Gift arg1) {
            return arg1.getBuyCounts() - arg0.getBuyCounts();
        }
    };

    private Comparator<Gift> Buycmp = new Comparator<Gift>() {
        @Override
        public int compare(Gift arg0, Gift arg1) {
            return arg0.getBuyCounts() - arg1.getBuyCounts();
        }
    };
    private Button bt_sort;

    /**
     * Adds the recommendation footer before any data arrives, then requests the catalog gifts and
     * the recommended gifts; the progress dialog is removed when the catalog response is parsed.
     */
    private void getExchangeList() {
        rlAdv = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.recommendgift, null);
        order_list.addFooterView(rlAdv, null, false);
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GETGIFTSBYCATALOG, 0);
        sendRequest(this, TYPE_GETRECOMMENDHOTGIFTSJSON, 0);
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // Types the base class knows are built there; only when it returns null are this screen's
        // types handled.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) {
            return remoteProcessCall;
        }
        if (type == TYPE_GETGIFTSBYSERIESJSON) {
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
            remoteProcessCall.Method = "GetGiftsBySeriesJson";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("AuthKey", AuthKey);
            // Reads the series chosen in DIALOG_GIFTSERIES, so this request is only correct after
            // that handler has set Series.
            Params.put("Series", Series.getID());
            remoteProcessCall.Params = Params;
        } else if (type == TYPE_GETGIFTSERIESJSON) {
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
            remoteProcessCall.Method = "GetGiftSeriesJson";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("AuthKey", AuthKey);
            remoteProcessCall.Params = Params;
        } else if (type == TYPE_GETRECOMMENDHOTGIFTSJSON) {
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
            remoteProcessCall.Method = "GetRecommendHotGiftsJson";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("AuthKey", AuthKey);
            Params.put("Catalog", 1);
            // Nine results at PAGE_SIZE 3 make three pages, the number of indicator images
            // onPageSelected handles.
            Params.put("TopCount", 9);
            remoteProcessCall.Params = Params;
        } else if (type == TYPE_GETGIFTSBYCATALOG) {
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
            remoteProcessCall.Method = "GetGiftsByCatalogJson";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("AuthKey", AuthKey);
            Params.put("Catalog", mGiftCatalogID);
            remoteProcessCall.Params = Params;
        } else if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
            // image requests use 1000 + list position as request type
            String guidStr = doanloadGuids.get(type);
            // The GUID was stored under this type by requestImage just before sendRequest, so the
            // request carries the image the row asked for.
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
            remoteProcessCall.Method = "GetAttachmentDownloadURL";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("Guid", guidStr);
            remoteProcessCall.Params = Params;
        }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int type, Object response) {

        // catalog and series results are parsed even when the base class handled them
        if (super.parseResponse(type, response))
            if (type != TYPE_GETGIFTSBYCATALOG && type != TYPE_GETGIFTSBYSERIESJSON)
                return true;
        // Every response handled here is read as a SoapObject whose first property holds an
        // AES-encrypted JSON string, except image requests, which read a named result property.
        SoapObject soapObject = (SoapObject) response;
        if (type == TYPE_GETGIFTSERIESJSON) {
            String aesvalue = String.valueOf(soapObject.getProperty(0));
            Gson gson = new Gson();
            Type itemType = new TypeToken<ArrayList<DicDataItem>>() {
            }.getType();
            serieslist = gson.fromJson((new AESProvider().decrypt(aesvalue)),
                    itemType);
            // Inserts the "no limit" entry at index 0, which the series dialog treats as restoring
            // the full catalog, then shows the dialog the filter popup was waiting for.
            if (serieslist != null) {
                DicDataItem m = new DicDataItem();
                m.setName("不限");
                serieslist.add(0, m);
                showDialog(DIALOG_GIFTSERIES);
            }
        } else if (type == TYPE_GETGIFTSBYSERIESJSON) {
            removeDialog(DIALOG_PROGRESS);
            String customerStr = String.valueOf(soapObject.getProperty(0));
            if (TextUtils.isEmpty(customerStr)) {
                showError("错误", "非法，请重新登录");
            } else {

                Gson gson = new Gson();
                Type itemType = new TypeToken<ArrayList<Gift>>() {
                }.getType();
                // Replaces mGifts but not rawGifts, so the point-range filter still works on the
                // whole catalog after a series is shown.
                mGifts = gson.fromJson((new AESProvider().decrypt(customerStr)), itemType);
                if (mGifts == null || mGifts.size() == 0)
                    showLongToast("更多产品详情请联系附近门店导购。");
                if (mGifts != null && mGifts.size() > 1)
                    Collections.sort(mGifts, pointcmp);
                fillData();
            }

        } else if (type == TYPE_GETGIFTSBYCATALOG) {
            removeDialog(DIALOG_PROGRESS);
            String customerStr = String.valueOf(soapObject.getProperty(0));
            if (TextUtils.isEmpty(customerStr)) {
                showError("错误", "非法，请重新登录");
            } else {
                Gson gson = new Gson();
                Type itemType = new TypeToken<ArrayList<Gift>>() {
                }.getType();
                // The payload is parsed twice so mGifts and rawGifts are separate lists; filtering
                // or sorting mGifts leaves rawGifts intact. Both are then sorted by ascending
                // points to match the sort button's starting label.
                mGifts = gson.fromJson((new AESProvider().decrypt(customerStr)), itemType);
                if (mGifts == null || mGifts.size() == 0) {
                    showLongToast("更多产品详情请联系附近门店导购。");
                } else {
                    rawGifts = gson.fromJson((new AESProvider().decrypt(customerStr)),
                            itemType);
                    Collections.sort(mGifts, pointcmp);
                    Collections.sort(rawGifts, pointcmp);
                    fillData();
                }
            }
        } else if (type == TYPE_GETRECOMMENDHOTGIFTSJSON) {
            String customerStr = String.valueOf(soapObject.getProperty(0));
            if (TextUtils.isEmpty(customerStr)) {
                showError("错误", "非法，请重新登录");
            } else if ("null".equalsIgnoreCase(customerStr)) {
                Toast.makeText(this, "没有礼品!", Toast.LENGTH_SHORT).show();
            } else {
                Gson gson = new Gson();
                Type itemType = new TypeToken<ArrayList<Gift>>() {
                }.getType();
                rmGifts = gson.fromJson((new AESProvider().decrypt(customerStr)), itemType);
                setGrid();
            }
        } else if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
            String urlStr = String.valueOf(soapObject
                    .getProperty("GetAttachmentDownloadURLResult"));
            if (TextUtils.isEmpty(urlStr)) {
                showError("错误", "非法，请重新登录");
            } else if (!"null".equalsIgnoreCase(urlStr)) {
                downloadImage(type, urlStr);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Downloads the image at the URL returned for guidKey into imageDir, named by its GUID, then
     * decodes it into the memory cache and redraws the list so getView finds it there.
     */
    private void downloadImage(final int guidKey, String imageUrl) {
        final String guidStr = doanloadGuids.get(guidKey);
        Attachment att = new Attachment();
        att.setAttName(imageUrl + "&PreViewImage=Y");
        att.setExtName("png");
        att.setGUID(guidStr);
        MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att,
                new MODCallback() {
                    @Override
                    public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                        // The key is removed on every outcome, so a failed download lets
                        // setGifImage request that image again the next time the row is drawn.
                        doanloadGuids.remove(guidKey);
                        if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                            try {
                                Bitmap image = ImageLoader
                                        .decodeSampledBitmapFromResource(obj
                                                .toString());
                                ImageLoader.getInstance().addBitmapToMemoryCache(
                                        guidStr, image);
                                mOrderAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                MCLog.v("imageException", ex + "");
                            }
                        }
                    }

                    @Override
                    public void onDownloadSize(int size) {

                    }
                });
    }

    /**
     * Only tells the list adapter to redraw; callers must have already replaced or reordered
     * mGifts.
     */
    private void fillData() {
        mOrderAdapter.notifyDataSetChanged();

    }

    static class ViewHolder {
        ImageView giftImage;
        TextView giftName;
        TextView giftDescription;
    }

    /**
     * Looks up a row image in three tiers: memory cache, then the local file imageGUID.jpg in
     * imageDir, then a server request. A GUID already pending in doanloadGuids is skipped, so
     * redrawing a row does not send duplicate requests.
     */
    private void setGifImage(int position, ImageView gisImageView,
                             String imageGUID) {
        ImageLoader.getInstance();
        ImageLoader.isRecycleWhenRemove = false;
        Bitmap image = ImageLoader.getInstance()
                .getBitmapFromMemoryCache(imageGUID);

        try {
            if (image == null) {
                if (!doanloadGuids.containsValue(imageGUID)) {
                    File localImageFile = new File(imageDir, imageGUID + ".jpg");
                    if (localImageFile.exists()) {
                        try {
                            image = ImageLoader
                                    .decodeSampledBitmapFromResource(localImageFile
                                            .getAbsolutePath());
                            if (image != null) {
                                ImageLoader.getInstance()
                                        .addBitmapToMemoryCache(imageGUID, image);
                                gisImageView.setImageBitmap(image);
                            } else {
                                // A file that exists but cannot be decoded is deleted and
                                // downloaded again.
                                localImageFile.delete();
                                requestImage(position + TYPE_GET_ATTACHEMENT_DOWNLOADURL,
                                        imageGUID);
                            }
                        } catch (Exception ex) {
                        } catch (OutOfMemoryError e) {
                            System.gc();
                        }
                    } else {
                        requestImage(position + TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
                    }
                }
            } else {
                gisImageView.setImageBitmap(image);
            }
        } catch (Exception ex) {
            MCLog.v("imageException", ex + "");
        }
    }

    /**
     * The request type is 1000 plus the row position, so two rows never share a key, while a new
     * request for the same row replaces the earlier pending GUID.
     */
    private void requestImage(int requestType, String imageGUID) {
        doanloadGuids.put(requestType, imageGUID);
        sendRequest(this, requestType, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the gift lists once the screen is leaving.
        mGifts = null;
        rawGifts = null;
        rmGifts = null;
        this.finish();
        System.gc();
    }

    /**
     * Renders mGifts with the giftslist layout, reusing row views through ViewHolder tags;
     * getCount returns 0 while mGifts is null, so the list can be drawn before any response
     * arrives.
     */
    private class OrderAdapter extends BaseAdapter {
        Context context;

        public OrderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mGifts == null ? 0 : mGifts.size();
        }

        @Override
        public Object getItem(int position) {
            return mGifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.giftslist, null);
                viewHolder.giftImage = (ImageView) convertView
                        .findViewById(R.id.giftslist_image);
                viewHolder.giftName = (TextView) convertView
                        .findViewById(R.id.giftslist_name);
                viewHolder.giftDescription = (TextView) convertView
                        .findViewById(R.id.giftslist_actpoints);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Position is an mGifts index, which is also what setGifImage adds to 1000 to form the
            // image request type.
            Gift gif = mGifts.get(position);
            viewHolder.giftName.setText(gif.getName());
            viewHolder.giftDescription.setText("兑换分值:"
                    + formatter.format(gif.getActPoints()) + "分 ");
            String imageGUID = gif.getImageGUID();
            try {
                // GUIDs equal to this fixed constant get the bundled logo and never trigger an
                // image request.
                if (!imageGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    setGifImage(position, viewHolder.giftImage, imageGUID);
                } else {
                    viewHolder.giftImage.setImageResource(R.drawable.company_logo);
                }
            } catch (Exception ex) {
            }
            return convertView;
        }
    }

    /**
     * Refreshes the cart badge when returning from another screen; it is only made visible here,
     * so a count of zero leaves it as it was.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (IntefralExchangeDirActivity.shopcartNum > 0) {
            bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
            bt_couponcount.setVisibility(View.VISIBLE);
        }
    }
}
