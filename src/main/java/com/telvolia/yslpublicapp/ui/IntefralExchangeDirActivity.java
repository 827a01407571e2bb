/*
 * Shows the points-mall gift catalogs in a grid and routes a tap to the matching list or classify
 * screen. On create it requests the catalog data with SuperID 1. parseResponse decrypts the reply
 * with AESProvider, maps it with Gson, appends an all-gifts entry and binds
 * GiftCatalogsViewAdapter. onStart recounts the member's cart rows into the public static
 * shopcartNum, which IntefralExchangeDetailActivity reads and increments to keep both badges in
 * step.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.business.GiftCatalogsViewAdapter;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.GiftCatalog;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeDirActivity extends BaseActivity {
    private GridView gv_pdt_list;
    private static final int TYPE_GETGIFCATALOGS = 0;
    /**
     * Filled only after a successful catalog reply. The adapter and the click handler share this
     * list, so grid position n maps to element n.
     */
    private ArrayList<GiftCatalog> mGiftCatalogs;
    /**
     * Set from the "isMain" extra. When true, Back returns to MainInfoActivity instead of the
     * previous screen.
     */
    private boolean isMain = false;
    private String imageDir;
    /**
     * Number of cart rows, meaning distinct gifts, for the current member. It is reset from the
     * database in onStart and incremented by the detail screen on each new insert.
     */
    public static int shopcartNum=0;
    private Button bt_couponcount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intefralexchangedir);
        isMain = getIntent().getBooleanExtra("isMain", false);
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getResources().getString(R.string.HDImagePath);
        initView();
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GETGIFCATALOGS, 0);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Member member=(Member) util.GetObjectValue("Member");
        // Without a stored member, the count and badge are left untouched.
        if(member!=null){
            int customerId=member.getCRMID();
            Cursor shopCardCurson = null;
            try{
                ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
                shopCardCurson = shopCardDBProvider.queryMyshopCart(customerId, 1);
                // The count is the number of rows returned, so three units of one gift still count
                // as 1.
                shopcartNum = shopCardCurson.getCount();
                if(shopcartNum>0){
                    bt_couponcount.setText(String.valueOf(shopcartNum));
                    bt_couponcount.setVisibility(View.VISIBLE);

                }else{
                    bt_couponcount.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(shopCardCurson!=null){
                    shopCardCurson.close();
                }

            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only shows the badge. Hiding it at zero is left to onStart, which runs right after
        // onRestart and recounts from the database.
        if(shopcartNum>0){ //更新购物车的商品数量
            bt_couponcount.setText(String.valueOf(shopcartNum));
            bt_couponcount.setVisibility(View.VISIBLE);
        }

    }
    private void initView() {
        bt_couponcount = (Button)findViewById(R.id.bt_couponcount);
       findViewById(R.id.bt_couponcount).setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("积分商城");


        gv_pdt_list = (GridView) findViewById(R.id.gv_pdt_list);
        gv_pdt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                GiftCatalog gif = mGiftCatalogs.get(position);
                // Reuses this activity's own intent so its extras, such as isMain, go along to the
                // next screen.
                Intent thisIntent = getIntent();
                thisIntent.setClass(IntefralExchangeDirActivity.this,
                        Interal_GiftClassifyActivity.class);
                Bundle b = new Bundle();
                b.putString("name", gif.getName());
                b.putString("id", gif.getID());
                // An empty or "0" id opens the full list under id "0" and the mall title; this
                // includes the appended all-gifts entry, whose id is never set. Id "2" keeps the
                // classify screen, and any other id opens its own list.
                if (!TextUtils.isEmpty(gif.getID()) && !gif.getID().equals("0")) {
                    // category "2" keeps the classify screen
                    if (!gif.getID().equals("2")) {
                        thisIntent.setClass(IntefralExchangeDirActivity.this,
                                IntefralExchangeListActivity.class);
                    }

                } else {
                    b.putString("id", "0");
                    b.putString("name", "积分商城");
                    thisIntent.setClass(IntefralExchangeDirActivity.this,
                            IntefralExchangeListActivity.class);
                }
                thisIntent.putExtras(b);
                startActivity(thisIntent);
            }

        });

    }

    @Override
    public RemoteProcessCall getRequestContent(int m) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(m);
        if (remoteProcessCall != null)
            return remoteProcessCall;
        else {
            remoteProcessCall = new RemoteProcessCall();
            // All calls here go to one endpoint and send AuthKey. Only the catalog code adds a
            // method name and SuperID 1.
            remoteProcessCall.REMOTE = "http://203.0.113.10/ClubIF/MemberService.asmx";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("AuthKey", AuthKey);
            switch (m) {
                case TYPE_GETGIFCATALOGS:
                    remoteProcessCall.Method = "GetGiftCatalogsJson";
                    Params.put("SuperID", 1);
                    break;
            }
            remoteProcessCall.Params = Params;
        }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int type, Object response) {
        if (super.parseResponse(type, response))
            return true;
        SoapObject result = (SoapObject) response;
        switch (type) {
            case TYPE_GETGIFCATALOGS:
                // The dialog is removed only for the catalog reply, after the base class has had
                // its chance.
                removeDialog(DIALOG_PROGRESS);
                String strvalue = String.valueOf(result.getProperty("GetGiftCatalogsJsonResult"));
                Gson gson = new Gson();
                //用GSON,表的字段名必须和json对象里面的属性名一致!
                Type listType = new TypeToken<ArrayList<GiftCatalog>>() {
                }.getType();
                // A literal "null", an empty reply or "[]" is rejected before decryption, so the
                // decryptor never sees them.
                if (strvalue.equals("null") || TextUtils.isEmpty(strvalue) || strvalue.equals("[]")) {
                    showLongToast("未能获取礼品目录");
                    return true;
                }
                // The reply text is decrypted by AESProvider, and Gson then maps the result into
                // GiftCatalog objects.
                mGiftCatalogs = gson.fromJson(new AESProvider().decrypt(strvalue), listType);
                if ("null".equalsIgnoreCase(strvalue)) {
                    Toast.makeText(this, "没有目录信息!", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (mGiftCatalogs == null) {
                    Toast.makeText(this, "没有目录信息!", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // The extra entry with no id is appended only when at least one catalog came
                    // back. Its empty id sends taps to the full list.
                    if (mGiftCatalogs.size() > 0) {
                        GiftCatalog m = new GiftCatalog();
                        m.setName("所有礼品");
                        mGiftCatalogs.add(m);
                    }

                    // The list is also stored in util under "GiftCatalog" before it is bound to
                    // the grid.
                    util.setObjectValue("GiftCatalog", mGiftCatalogs);
                    GiftCatalogsViewAdapter adapter = new GiftCatalogsViewAdapter(this,
                            mGiftCatalogs, imageDir);
                    gv_pdt_list.setAdapter(adapter);
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isMain) {
            Intent i = new Intent(this, MainInfoActivity.class);
            // CLEAR_TOP brings an existing MainInfoActivity back and finishes the screens above
            // it, and this screen then finishes itself.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("isFirst", true);
            startActivity(i);
            mGiftCatalogs = null;
            System.gc();
            finish();
        } else
            super.onBackPressed();
    }
}
