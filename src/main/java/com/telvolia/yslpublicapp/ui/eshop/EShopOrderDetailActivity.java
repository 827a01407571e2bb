/*
 * Shows one shop order passed in the launching intent under "order": consignee, delivery and
 * settlement details, an optional signing code, optional courier details, and two lists for the
 * order's items and processing history. Depending on the order's state it offers either a cancel
 * flow or a sign-in action. Each remote action is an int code that goes to sendRequest, then to
 * getRequestContent, which builds the SOAP call, and then to parseResponse, which reads the first
 * property of the reply. The cancel reasons are fetched when the screen opens and kept in
 * cancellist and cancelID, which the drop-down dialog and the cancel request both read. After a
 * successful cancel or sign-in, the same intent is reused to return to EShopOrderListActivity.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.DropDownDialog;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.entity.SaleOrder;
import com.telvolia.yslpublicapp.entity.SalesOrderDetail;
import com.telvolia.yslpublicapp.entity.SalesOrderProcessHistory;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.ui.BaseActivity;
import com.telvolia.yslpublicapp.ui.ClientMainBaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class EShopOrderDetailActivity extends BaseActivity {
    private TextView consigneeTV;
    private TextView mobileTV;
    private TextView DeliveryModeTV;
    private TextView DeliveryCompanyTV;
    private TextView DeliverySheetCodeTV;
    private TextView fullnameTV;
    private TextView addressTV;
    private TextView DeliveryRetailerCodeTV;
    private TextView BalanceModeTV;
    private ListView productList;
    private ProductAdapter mProductAdapter;
    private ListView historyList;
    private HistoryAdapter mHistoryAdapter;
    private Button modifyAddrBtn;
    private Button cancleOrderBtn;
    /**
     * Read once in onCreate before initView attaches the adapters, because both adapters read the
     * items and history straight from this object whenever a list is drawn.
     */
    private SaleOrder mExchangeOrder;
    private LinearLayout ll_deliver;
    private LinearLayout ll_ztcode;
    private LinearLayout ll_CancelReason;
    private Button CancelReasonSpiner;
    private TextView cancelremark;
    /**
     * Action codes passed to sendRequest and switched on in getRequestContent and parseResponse,
     * so they must stay distinct from each other.
     */
    private static final int TYPE_CANCELSALESORDER = 0;
    private static final int TYPE_SIGNINSALESORDER = 1;
    private static final int TYPE_GETSALESORDERCANCELREASONDICTJSON = 2;
    /**
     * Dialog id used with showDialog and matched in onCreateDialog.
     */
    private static final int CHOICE_CANCELMODE_DIALOG = 4;
    /**
     * Starts empty and is replaced as a whole by the parsed reason list; the drop-down dialog
     * reads whatever list is here when it is built.
     */
    private ArrayList<DicDataItem> cancellist=new ArrayList<DicDataItem>();
    /**
     * ID of the chosen cancel reason, sent as CancelReason; it stays 0 until the reason list loads
     * or the user picks one, so a cancel sent before then carries 0.
     */
    private int cancelID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eshoporderdetail);
        // The extra is expected to be present, since fillData and the state switch below
        // dereference it straight away.
        mExchangeOrder = (SaleOrder) getIntent().getSerializableExtra("order");
        initView();
        fillData();
        int orderState = mExchangeOrder.getState();
        // State 1 reveals the cancel button and starts loading cancel reasons behind a progress
        // dialog; state 2 reveals modifyAddrBtn, which sends the sign-in request; for other states
        // this code makes neither button visible.
        switch (orderState) {
            case 1:
                cancleOrderBtn.setVisibility(View.VISIBLE);
                showProgress(null, getString(R.string.loading_data), null, null, true);//获取原因列表
                sendRequest(this, TYPE_GETSALESORDERCANCELREASONDICTJSON, 0);
                break;
            case 2:
                modifyAddrBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case CHOICE_CANCELMODE_DIALOG:
                // The dialog lists cancellist items by their Name property and is built from the
                // list's contents at the moment showDialog first asks for it.
                dialog = new DropDownDialog<DicDataItem>(EShopOrderDetailActivity.this, "请选择取消原因", "Name", cancellist, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                        // The clicked position indexes straight into cancellist, so the dialog's
                        // rows must follow the list's order.
                        cancelID = cancellist.get(i).getID();
                        CancelReasonSpiner.setText(cancellist.get(i).getName());
                        // removeDialog discards the managed dialog instead of caching it, so the
                        // next showDialog builds a fresh one from the current cancellist.
                        EShopOrderDetailActivity.this.removeDialog(CHOICE_CANCELMODE_DIALOG);

                    }

                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first so its shared handling still runs before the cases
        // below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_client:
                openActivity(ClientMainBaseActivity.class);
                break;
            case R.id.CancelReasonSpiner:
                showDialog(CHOICE_CANCELMODE_DIALOG);
                break;
            case R.id.modifyAddrBtn:
                showProgress(null, getString(R.string.loading_data), null, null, true);
                // Despite the button's id, this tap sends the SignInSalesOrder call for the order.
                sendRequest(this, TYPE_SIGNINSALESORDER, 0);
                break;
            case R.id.cancleOrderBtn:

                // first tap only reveals the cancel reason fields
                if (ll_CancelReason.getVisibility() == View.GONE) {
                    ll_CancelReason.setVisibility(View.VISIBLE);
                    showShortToast("请填写取消原因");
                } else
                {
                    // Second tap: sends the cancel with the current cancelID and remark text, both
                    // read when the request is built.
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(this, TYPE_CANCELSALESORDER, 0);
                }

                break;
            case R.id.navBack:
                this.onBackPressed();
        }
    }

    /**
     * Binds views and attaches listeners and adapters; it relies on mExchangeOrder already being
     * set because the adapters read from it.
     */
    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("订单详情");
        findViewById(R.id.navBack).setOnClickListener(this);
        consigneeTV = (TextView) findViewById(R.id.consigneeTV);
        mobileTV = (TextView) findViewById(R.id.mobileTV);
        DeliveryModeTV = (TextView) findViewById(R.id.DeliveryModeTV);
        BalanceModeTV = (TextView) findViewById(R.id.BalanceModeTV);
        fullnameTV = (TextView) findViewById(R.id.fullnameTV);
        addressTV = (TextView) findViewById(R.id.addressTV);
        cancelremark=(TextView)findViewById(R.id.cancelremark);
        DeliveryRetailerCodeTV = (TextView) findViewById(R.id.DeliveryRetailerCodeTV);
        productList = (ListView) findViewById(R.id.productList);
        mProductAdapter = new ProductAdapter(this);
        productList.setAdapter(mProductAdapter);
        historyList = (ListView) findViewById(R.id.historyList);
        mHistoryAdapter = new HistoryAdapter(this);
        historyList.setAdapter(mHistoryAdapter);
        modifyAddrBtn = (Button) findViewById(R.id.modifyAddrBtn);
        modifyAddrBtn.setOnClickListener(this);
        cancleOrderBtn = (Button) findViewById(R.id.cancleOrderBtn);
        cancleOrderBtn.setOnClickListener(this);
        CancelReasonSpiner = (Button) findViewById(R.id.CancelReasonSpiner);

        CancelReasonSpiner.setOnClickListener(this);
        DeliveryCompanyTV = (TextView) findViewById(R.id.DeliveryCompanyTV);
        DeliverySheetCodeTV = (TextView) findViewById(R.id.DeliverySheetCodeTV);
        ll_deliver = (LinearLayout) findViewById(R.id.ll_deliver);
        ll_ztcode = (LinearLayout) findViewById(R.id.ll_ztcode);
        ll_CancelReason = (LinearLayout) findViewById(R.id.ll_CancelReason);
        findViewById(R.id.ll_client).setOnClickListener(this);
    }

    /**
     * Copies order fields into the views; the signing-code and courier rows are made visible only
     * when their values are non-empty, otherwise they keep the layout's own visibility.
     */
    private void fillData() {
        consigneeTV.setText(mExchangeOrder.getConsigneeName());
        mobileTV.setText(mExchangeOrder.getConsigneeMobile());
        DeliveryModeTV.setText(mExchangeOrder.getDeliveryModeName());
        BalanceModeTV.setText(mExchangeOrder.getBalanceModeName());
        addressTV.setText(mExchangeOrder.getDeliveryAddress());
        fullnameTV.setText(mExchangeOrder.getDeliveryRetailerName());
        if (!TextUtils.isEmpty(mExchangeOrder.getSignInCode())) {
            ll_ztcode.setVisibility(View.VISIBLE);
            DeliveryRetailerCodeTV.setText(mExchangeOrder.getSignInCode());
        }
        if (!TextUtils.isEmpty(mExchangeOrder.getDeliveryCompany())) {
            ll_deliver.setVisibility(View.VISIBLE);
            DeliveryCompanyTV.setText(mExchangeOrder.getDeliveryCompany());
            DeliverySheetCodeTV.setText(mExchangeOrder.getDeliverySheetCode());
        }
        setbottombarCheck(0);
    }

    @Override
    public RemoteProcessCall getRequestContent(int action) {
        // The base class gets the first chance to build a call, and any non-null result from it is
        // returned unchanged.
        RemoteProcessCall requestContent = super.getRequestContent(action);
        if (requestContent != null) {
            return requestContent;
        }
        requestContent = new RemoteProcessCall();
        Map<String, Object> pps = new HashMap<String, Object>();
        // An action not listed here still yields a call, with no endpoint or method set and empty
        // params.
        switch (action) {
            case TYPE_CANCELSALESORDER:
                requestContent.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                requestContent.Method = "CancelSalesOrder";
                pps.put("AuthKey", AuthKey);
                pps.put("OrderID", mExchangeOrder.getOrderID());
                pps.put("CancelReason", cancelID);
                // The remark is taken from the text field at send time; String.valueOf turns its
                // CharSequence into a plain String parameter.
                pps.put("CancelRemark", String.valueOf(cancelremark.getText()));
                break;
            case TYPE_SIGNINSALESORDER:
                requestContent.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                requestContent.Method = "SignInSalesOrder";
                pps.put("AuthKey", AuthKey);
                pps.put("OrderID", mExchangeOrder.getOrderID());
                break;
            case TYPE_GETSALESORDERCANCELREASONDICTJSON:
                requestContent.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                requestContent.Method = "GetSalesOrderCancelReasonDictJson";
                pps.put("AuthKey", AuthKey);
                break;
        }
        requestContent.Params = pps;
        return requestContent;
    }

    @Override
    public boolean parseResponse(int action, Object rspData) {
        // The progress dialog is removed before anything else, so it closes on every reply,
        // including those the base class handles.
        removeDialog(DIALOG_PROGRESS);
        if (super.parseResponse(action, rspData))
            return true;
        SoapObject so = (SoapObject) rspData;
        int result;
        switch (action) {
            case TYPE_CANCELSALESORDER:
                // The reply's first property is parsed as an int; text that is not a number throws
                // NumberFormatException here.
                result = Integer.parseInt(so.getProperty(0).toString());
                // 0 means success; each listed negative code shows its own error dialog, and any
                // other value shows nothing.
                switch (result) {
                    case 0:
                        Toast.makeText(this, "取消订单成功!", Toast.LENGTH_SHORT).show();
                        // Reuses the launching intent, so its "order" extra goes along;
                        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above the list screen if
                        // it is already in the task, this one included.
                        Intent i = getIntent();
                        i.setClass(this, EShopOrderListActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        break;
                    case -2143:
                        showError("错误", "取消订单操作失败");
                        break;
                    case -2142:
                        showError("错误", "当前订单状态不允许取消");
                        break;
                    case -2141:
                        showError("错误", "不能取消非当前会员的订单 ");
                        break;
                    case -100:
                        showError("错误", "用户SESSION非法");
                        break;
                }
                break;
            case TYPE_SIGNINSALESORDER:
                result = Integer.parseInt(so.getProperty(0).toString());
                // Any nonzero result is treated as a failed sign-in.
                switch (result) {
                    case 0:
                        showShortToast("订单签收成功");
                        Intent iorder = getIntent();
                        iorder.setClass(this, EShopOrderListActivity.class);
                        iorder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(iorder);
                        break;
                    default:
                        showShortToast("订单签收失败");
                        break;
                }
                break;
            case TYPE_GETSALESORDERCANCELREASONDICTJSON:
                // The reply carries an encrypted JSON string; if decryption gives an empty string
                // or "[]", a toast is shown and cancellist is left as it was.
                String jvalue = new AESProvider().decrypt(String.valueOf(((SoapObject) rspData).getProperty(0)));
                if (TextUtils.isEmpty(jvalue)|| jvalue.equals("[]"))
                {
                    showLongToast("未能获取取消原因字典表");
                    break;
                }
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type so Gson builds
                // DicDataItem objects rather than plain maps.
                Type listType = new TypeToken<ArrayList<DicDataItem>>() {
                }.getType();
                cancellist = gson.fromJson(jvalue, listType);
                // The first reason is preselected, so a cancel sent without opening the drop-down
                // still carries a reason from the list.
                if (cancellist.size()>0)
                {
                    cancelID = cancellist.get(0).getID();
                    CancelReasonSpiner.setText(cancellist.get(0).getName());
                }

                break;
        }
        // Every action reaches this point, so the reply is always reported as handled.
        return true;
    }


    /**
     * One row per order item, with the product name, the price followed by "元", and the booked
     * quantity; the row id is just the position.
     */
    private class ProductAdapter extends BaseAdapter {
        Context context;

        public ProductAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mExchangeOrder.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return mExchangeOrder.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in, and every text
            // field is set on each call so a reused row never keeps another item's values.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.orderproductlistitem, null);
            SalesOrderDetail mExchangeOrderDetail = mExchangeOrder.getItems().get(position);
            TextView productNameTV = (TextView) convertView.findViewById(R.id.productNameTV), pointsTV = (TextView) convertView.findViewById(R.id.pointsTV), quantityTV = (TextView) convertView
                    .findViewById(R.id.quantityTV);
            productNameTV.setText(mExchangeOrderDetail.getProductName());
            pointsTV.setText(mExchangeOrderDetail.getPrice() + "元");
            // Appending "" turns the quantity into a String, so the CharSequence overload of
            // setText is used rather than the one that takes a resource id.
            quantityTV.setText(mExchangeOrderDetail.getBookQuantity() + "");
            return convertView;
        }
    }

    /**
     * One row per processing-history entry, with its time and description, read directly from the
     * order's history list.
     */
    private class HistoryAdapter extends BaseAdapter {
        Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mExchangeOrder.getProcessHistory().size();
        }

        @Override
        public Object getItem(int position) {
            return mExchangeOrder.getProcessHistory().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // As in ProductAdapter, a view is inflated only when none is passed in, and both
            // fields are reset on each call.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.orderhistorylistitem, null);
            SalesOrderProcessHistory mExchangeProcessHistory = mExchangeOrder.getProcessHistory().get(position);
            TextView processTimeTV = (TextView) convertView.findViewById(R.id.processTimeTV), descriptionTV = (TextView) convertView.findViewById(R.id.descriptionTV);
            processTimeTV.setText(mExchangeProcessHistory.getProcessTime());
            descriptionTV.setText(mExchangeProcessHistory.getDescription());
            return convertView;
        }
    }
}
