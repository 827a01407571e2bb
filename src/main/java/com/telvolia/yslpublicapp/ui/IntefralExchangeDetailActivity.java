/*
 * Shows one points-mall gift and lets the member favourite it or put it in the local cart. The
 * gift comes in as a serialized extra and fills the layout, and the member's saved cart quantity
 * for it seeds the number picker. Stock, an optional points balance and favouriting go through
 * BaseActivity's request cycle: sendRequest takes a type code, getRequestContent builds the SOAP
 * call for that code, and parseResponse updates the views. Adding to the cart writes through
 * ShopCardDBProvider and raises the static cart count kept by IntefralExchangeDirActivity, which
 * both screens read for their badge.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.ChangeNumView;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.ShopCard;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeDetailActivity extends BaseActivity {
    /**
     * Gift from the "gift" extra. onCreate finishes at once when it is missing, so the other
     * methods can treat it as non-null.
     */
    private Gift mGift;
    /**
     * CRM id of the stored Member. It stays 0 when no member is stored, and it keys both the cart
     * lookup and the cart insert.
     */
    private int customerId;
    private Button bt_collect,bt_couponcount;
    private TextView mGiftInventory,tv_desc;
    private ImageView giftImage;
    /**
     * Copy of the gift id that the inventory and favourite requests send as their GiftID
     * parameter.
     */
    private int mGiftID;
    /**
     * Request type codes passed to sendRequest; each selects the matching branch in both
     * getRequestContent and parseResponse.
     */
    private static final int TYPE_GETGIFTINVENTORY = 0, TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1, TYPE_FAVOURITESADDGIFT = 2;
    /**
     * Balance text from the "balancePoints" extra. When it is null, onCreate requests it and
     * parseResponse fills it in.
     */
    private String balancePointsStr;

    /**
     * Cart row for this gift and member, rebuilt by getgiftnum only when the cart already holds
     * the gift; otherwise it stays null.
     */
    private ShopCard shopCard = null;
    private ChangeNumView giftNumChangeView;
    /**
     * External storage path plus the HDImagePath resource, passed to ImageTool.setGifImage as its
     * directory argument.
     */
    private String imageDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangedetail);
        Intent intent = getIntent();
        mGift = (Gift) intent.getSerializableExtra("gift");
        balancePointsStr = intent.getStringExtra("balancePoints");
        // Without a gift there is nothing to show, and the return keeps the rest of onCreate from
        // dereferencing mGift.
        if (mGift == null)
        {
            finish();
            return;
        }
        TextView userName = (TextView) findViewById(R.id.interfralexchangeDetail_userName);
        TextView userPoint = (TextView) findViewById(R.id.interfralexchangeDetail_userPoint);
        tv_desc=(TextView)findViewById(R.id.tv_desc);
        // A caller that already knows the balance passes it in and saves a round trip. Otherwise
        // the TYPE_GETPOINTSBALANCE reply sets the same TextView in parseResponse.
        if (balancePointsStr == null)
            sendRequest(this, TYPE_GETPOINTSBALANCE, 0);
        else
            userPoint.setText("积分余额" + balancePointsStr);
        ((TextView) findViewById(R.id.txtTitle)).setText("产品详情");
        findViewById(R.id.navBack).setOnClickListener(this);
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getResources().getString(R.string.HDImagePath);
        findViewById(R.id.shopCardBtn).setOnClickListener(this);
        findViewById(R.id.bt_detail).setOnClickListener(this);
        bt_collect = (Button) findViewById(R.id.bt_collect);
        bt_collect.setOnClickListener(this);

        bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
        // The badge mirrors the static count owned by IntefralExchangeDirActivity. A count of 0
        // leaves the button at its layout default.
        if(IntefralExchangeDirActivity.shopcartNum>0){
            bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
            bt_couponcount.setVisibility(View.VISIBLE);
        }



        giftNumChangeView = (ChangeNumView) findViewById(R.id.NumChangeView);
        giftImage = (ImageView) findViewById(R.id.interfralexchangeDetail_image);
        TextView name = (TextView) findViewById(R.id.interfralexchangeDetail_name);
        TextView point = (TextView) findViewById(R.id.interfralexchangeDetail_point);
        TextView standard = (TextView) findViewById(R.id.interfralexchangeDetail_standard);
        mGiftInventory = (TextView) findViewById(R.id.interfralexchangeDetail_number);
        giftImage.setOnClickListener(this);



        setDescription(mGift.getContent());
        tv_desc.setText(mGift.getDescription());
        name.setText(mGift.getName());
        point.setText("兑换分值:"+formatter.format(mGift.getActPoints())+"分");

        standard.setText("商品规格:"+mGift.getSpec());
        Button btnBuy = (Button) findViewById(R.id.interfralexchangeDetail_buy);
        btnBuy.setOnClickListener(this);

        Button btnBuyNow = (Button) findViewById(R.id.interfralexchangeDetail_buynow);
        btnBuyNow.setOnClickListener(this);

        // The gift counts as collected if the server flag says so or if "[id]" appears in the
        // locally saved CollectedGift string. For example, id 12 matches "[3][12]", and the
        // brackets stop it from matching inside "[112]".
        if (mGift.getHasCollected() || (util.getStringValue("CollectedGift").indexOf("[" + mGift.getID() + "]")) >= 0) {
            bt_collect.setText("已收藏");
            bt_collect.setEnabled(false);
        }
        // mGiftID must be set before getGiftInventory, because the inventory request sends it as
        // GiftID.
        mGiftID = mGift.getID();
        getGiftInventory();
        if (!mGift.getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
            // The target width is the screen width less 40dp in pixels. At density 3 that gives
            // 1080 − 120 = 960.
            int width = Tools.GetMetrics(this).widthPixels - Tools.dip2px(this, 40);
            ImageTool.setGifImage(imageDir, giftImage, mGift.getImageGUID(), width, false);
        }


        // Without a stored member, customerId stays 0 and getgiftnum is not called, so the picker
        // keeps its layout default.
        Member member = (Member) util.GetObjectValue("Member");

        if (member != null) {
            customerId = member.getCRMID();
            if (customerId == 0)
                finish();
            userName.setText(member.getRealName());
            getgiftnum();
        }
	}

    /**
     * 从数据库获取购物车商品数量
     */
    private void getgiftnum() {
        // Uses the same query arguments as addShopcart, so the quantity shown here belongs to the
        // row that addShopcart will update.
        ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
        Cursor shopCardCurson = null;
        try {
            shopCardCurson = shopCardDBProvider.queryShopcartById(customerId, mGift.getID(), 1);
            int count = shopCardCurson.getCount();
            Log.d("debug","shopcard size:"+count);
            // Only the first matching row is read, and its saved buy number becomes the picker
            // value.
            if (count > 0) {
                shopCardCurson.moveToFirst();
                shopCard = new ShopCard();
                shopCard.set_id(shopCardCurson.getInt(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
                shopCard.setMemberId(shopCardCurson.getInt(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_MEMBERID)));
                shopCard.setGiftID(shopCardCurson.getInt(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
                shopCard.setGiftName(shopCardCurson.getString(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
                shopCard.setGiftPoint(shopCardCurson.getInt(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
                shopCard.setGiftIconGUID(shopCardCurson.getString(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
                shopCard.setBuyNumber(shopCardCurson.getInt(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
                giftNumChangeView.setNum(shopCard.getBuyNumber());
            } else
                giftNumChangeView.setNum(1);

        } catch (Exception e) {
            giftNumChangeView.setNum(1);
            e.printStackTrace();
        } finally {
            if (shopCardCurson != null)
                shopCardCurson.close();
        }
    }


    class ImageAsync extends AsyncTask<String, Void, Spanned> {

        @Override
        protected Spanned doInBackground(String... params) {
            Html.ImageGetter image = new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    Drawable drawable = null;
                    URL url;
                    try {
                        url = new URL(source);
                        drawable = Drawable.createFromStream(url.openStream(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());

                    return drawable;
                }
            };
            return Html.fromHtml(mGift.getContent(), image, null);
        }

        //后台任务执行完之后被调用，在主线程执行
        @Override
        protected void onPostExecute(Spanned result) {
            super.onPostExecute(result);
        }
    }


    private void setDescription(String s) {
        s.indexOf("src");
    }

    private void getGiftInventory() {
        // The loading dialog shown here is dismissed at the top of parseResponse, which runs for
        // every reply.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GETGIFTINVENTORY, 0);

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for shared views, and then the view id picks the action.
        // Each action below runs only when isLimit(v) returns false.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_collect:
                if (!isLimit(v)) {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(this, TYPE_FAVOURITESADDGIFT, 0);
                }
                break;
            case R.id.interfralexchangeDetail_image:
                // The image and the detail button both reuse this activity's own intent with the
                // gift put back in. Its other extras, such as balancePoints, therefore travel to
                // IntefralGiftContentActivity too.
                Intent intent = getIntent();
                openintentActivity(IntefralGiftContentActivity.class, intent.putExtra("gift", mGift));
                break;
            case R.id.interfralexchangeDetail_buy:
                // Both buy buttons share addShopcart. The flag only suppresses the toast and opens
                // the cart screen afterwards.
                if (!isLimit(v)) {
                    addShopcart(false);
                }
                break;
            case R.id.interfralexchangeDetail_buynow:
                if (!isLimit(v)) {
                    addShopcart(true);
                }
                break;
            case R.id.bt_detail:
                Intent intent1 = getIntent();
                openintentActivity(IntefralGiftContentActivity.class, intent1.putExtra("gift", mGift));
                break;
            case R.id.navBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void addShopcart(boolean buynowflag) {
        // Stores the picker quantity for this gift in the local cart. An existing single row is
        // overwritten; otherwise a new row is inserted and the shared cart count and badge go up
        // by one.
        ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
        Cursor shopCardCurson = null;
        try {
            shopCardCurson = shopCardDBProvider.queryShopcartById(customerId, mGift.getID(), 1);
            int count = shopCardCurson.getCount();
            // Exactly one match means update. Zero matches, or more than one, fall through to
            // insert.
            if (count == 1) {
                shopCardCurson.moveToFirst();
                int shopcartID = shopCardCurson.getInt(shopCardCurson
                        .getColumnIndex(ShopCardDBProvider.COLUMN_ID));
                // The quantity is overwritten, not added: a row holding 2 with the picker at 3
                // becomes 3. shopcartNum is left unchanged because it counts rows, not units.
                shopCardDBProvider.updateGiftNumber(shopcartID,
                        giftNumChangeView.getNum());
                if (!buynowflag)
                    showToast("已加入购物车!");
            } else {
                long rowid = shopCardDBProvider.insertGift(mGift, customerId,
                        giftNumChangeView.getNum(),1,0);
                // A row id of -1 is treated as a failed insert, and the count and badge are left
                // alone.
                if (rowid != -1) {
                    if (!buynowflag)
                        showToast("已加入购物车!");
                    IntefralExchangeDirActivity.shopcartNum++;
                    bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
                    bt_couponcount.setVisibility(View.VISIBLE);


                } else
                    Toast.makeText(this, "加入购物车失败!", Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            if (shopCardCurson != null)
                shopCardCurson.close();
        }
        // Buy-now opens MyShopCartActivity after the write attempt in every case, passing this
        // activity's intent along.
        if (buynowflag)
            openintentActivity(MyShopCartActivity.class, getIntent());

    }

    @Override
    public RemoteProcessCall getRequestContent(int m) {
        // The base class is asked first and wins for codes it knows, such as the points balance. A
        // call is built here only when it returns null.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(m);
        if (remoteProcessCall != null)
            return remoteProcessCall;
        else {
            // Each branch sets the service endpoint and SOAP method name. The inventory and
            // favourite calls both send AuthKey and mGiftID, while the attachment call sends only
            // the image GUID.
            remoteProcessCall = new RemoteProcessCall();
            Map<String, Object> Params = new HashMap<String, Object>();
            switch (m) {
                case TYPE_GETGIFTINVENTORY:
                    remoteProcessCall.REMOTE = "http://203.0.113.10/ClubIF/MemberService.asmx";
                    remoteProcessCall.Method = "GetGiftInventory";
                    Params.put("AuthKey", AuthKey);
                    Params.put("GiftID", mGiftID);
                    break;
                case TYPE_GET_ATTACHEMENT_DOWNLOADURL:
                    remoteProcessCall.REMOTE = "http://203.0.113.10/ClubIF/UserLogin.asmx";
                    remoteProcessCall.Method = "GetAttachmentDownloadURL";
                    Params.put("Guid", mGift.getImageGUID());
                    break;
                case TYPE_FAVOURITESADDGIFT:
                    remoteProcessCall.REMOTE = "http://203.0.113.10/ClubIF/MemberService.asmx";
                    remoteProcessCall.Method = "FavouritesAddGift";
                    Params.put("AuthKey", AuthKey);
                    Params.put("GiftID", mGiftID);
                    break;
            }
            remoteProcessCall.Params = Params;
        }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int m, Object response) {
        // The dialog is dismissed before the base class sees the reply, so it closes even when the
        // base consumes it.
        removeDialog(DIALOG_PROGRESS);
        // A true from the base means the reply is already handled, and nothing below runs.
        if (super.parseResponse(m, response))
            return true;
        // Every reply handled here is cast to a ksoap2 SoapObject and read either by property
        // index 0 or by a named Result property.
        SoapObject result = (SoapObject) response;
        switch (m) {
            case TYPE_GETPOINTSBALANCE:
                balancePointsStr = result.getPropertyAsString(0);
                ((TextView) findViewById(R.id.interfralexchangeDetail_userPoint)).setText("积分余额" + balancePointsStr);
                break;
            case TYPE_GETGIFTINVENTORY:
                // String.valueOf turns a null property into the text "null", so that literal is
                // checked separately from an empty string.
                String customerStr = String.valueOf(result.getProperty("GetGiftInventoryResult"));
                if (TextUtils.isEmpty(customerStr)) {
                    showShortToast("未能获取礼品库存");
                    return true;
                } else if ("null".equalsIgnoreCase(customerStr)) {
                    Toast.makeText(this, "没有库存!", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Any other value is shown as the stock figure exactly as received.
                mGiftInventory.setText("库存:" + customerStr);
                break;
            case TYPE_GET_ATTACHEMENT_DOWNLOADURL:
                String urlStr = String.valueOf(result.getProperty("GetAttachmentDownloadURLResult"));
                if (TextUtils.isEmpty(urlStr)) {
                    showShortToast("未能获取礼品图片信息");
                    return true;
                } else if (!"null".equalsIgnoreCase(urlStr)) {
                }
                break;
            case TYPE_FAVOURITESADDGIFT:
                // The first property is parsed as an integer, and a non-numeric value throws
                // NumberFormatException. Zero or more counts as success.
                int reclID = Integer.parseInt(result.getPropertyAsString(0));
                if (reclID >= 0) {
                    bt_collect.setText("已收藏");
                    bt_collect.setEnabled(false);
                    showToast("您已成功收藏该礼品");
                    mGift.setHasCollected(true);
                    // The id is appended in the "[id]" form that onCreate searches for. This keeps
                    // the button disabled on later visits even when the passed gift lacks the
                    // collected flag.
                    util.setStringValue("CollectedGift", util.getStringValue("CollectedGift") + "[" + mGift.getID() + "]");
                }
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The badge is only shown here, never hidden. A count of 0 leaves it as it was.
        if(IntefralExchangeDirActivity.shopcartNum>0){ //更新购物车的商品数量
            bt_couponcount.setText(String.valueOf(IntefralExchangeDirActivity.shopcartNum));
            bt_couponcount.setVisibility(View.VISIBLE);
        }

    }
}
