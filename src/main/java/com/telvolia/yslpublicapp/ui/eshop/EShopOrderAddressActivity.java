/*
 * Builds and submits a delivery order for the member's type-2 cart rows. onCreate reads the member
 * and the selected store. It fills the store details and picks each store's first delivery and
 * payment mode as the default. It then requests the saved delivery addresses and loads the cart
 * rows into the order's detail items and the on-screen total. Remote calls go through sendRequest:
 * getRequestContent builds the call for each request type and parseResponse handles the reply. The
 * shared SaleOrder esalesorder collects consignee, address, city, modes and items across these
 * steps. On a positive commit result the local cart is cleared and the order list opens.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.DropDownDialog;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.ClientInfo;
import com.telvolia.yslpublicapp.entity.DeliveryAddress;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.SaleOrder;
import com.telvolia.yslpublicapp.entity.SalesOrderDetail;
import com.telvolia.yslpublicapp.entity.ShopCard;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.ui.BaseActivity;
import com.telvolia.yslpublicapp.ui.ClientLocationInfo;
import com.telvolia.yslpublicapp.ui.DeliveryAddressActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 功能：订单配送地址填写
 */
public class EShopOrderAddressActivity extends BaseActivity {

	/**
	 * Request-type keys passed to sendRequest and matched in getRequestContent and parseResponse;
	 * they must stay distinct from each other.
	 */
	private static final int TYPE_GETDELIVERYADDRESS = -100;

	private static final int TYPE_GETCITYFULLNAME = 3;

	private static final int TYPE_COMMIT_DODER = 0;

	List<ShopCard> shopCards = new ArrayList<ShopCard>();

	private TextView addAddr_userPoint;

	private int customerId;

	/**
	 * Order total, recomputed from the cart rows in getShopcard.
	 */
	private float allprices = 0;

	private Member customer;

	private String memberName, phoneNum, detailAddress, deliveryPerson;

	/**
	 * Single order object filled step by step from the address, mode pickers and cart, then
	 * serialized as a whole on commit.
	 */
	private SaleOrder esalesorder = new SaleOrder();

	/**
	 * One detail per cart row, attached to esalesorder at the end of getShopcard.
	 */
	private ArrayList<SalesOrderDetail> orddetailist = new ArrayList<SalesOrderDetail>();

	private ShopCardDBProvider mShopCardDBProvider;

	// 配送方式
	private Button btn_DeliveryModeSpiner;

	// 支付方式
	private Button btn_BalanceModeSpiner;

	private ClientInfo client;

	private TextView detailAddressTV;

	private TextView phoneNumTV;

	private TextView deliveryPersonTV;

	private EditText remarkET;

	private Button commitExchangeBtn;

	/**
	 * Dialog ids for showDialog and onCreateDialog.
	 */
	private static final int CHOICE_DELIVERYMODE_DIALOG = 4;

	private static final int CHOICE_BALANCEMODE_DIALOG = 5;

	private TextView addAddr_userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eshoporderdeliveraddress);
		customer = (Member) util.GetObjectValue("Member");
		memberName = customer.getRealName();
		customerId = customer.getCRMID();
		// finish() does not return, so the rest of onCreate still runs.
		if (customerId == 0) {
			this.finish();
		}
		// initView reads this store object at once, so it must be set before that call.
		client = (ClientInfo) util.GetObjectValue("CMClient");
		initView();
		// The provider must exist before getShopcard queries it.
		mShopCardDBProvider = new ShopCardDBProvider(this);
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// The address request goes out before the cart is read; its reply reaches parseResponse,
		// which calls fillData with the returned list.
		sendRequest(this, TYPE_GETDELIVERYADDRESS, 0);
		getShopcard();
		setbottombarCheck(0);
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("订单结算");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.bt_checkaddress).setOnClickListener(this);

		addAddr_userName = (TextView) findViewById(R.id.addAddr_userName);
		addAddr_userName.setText(memberName);
		addAddr_userPoint = (TextView) findViewById(R.id.addAddr_userPoint);

		detailAddressTV = (TextView) findViewById(R.id.detailAddress);
		phoneNumTV = (TextView) findViewById(R.id.phoneNum);
		deliveryPersonTV = (TextView) findViewById(R.id.deliveryPerson);
		remarkET = (EditText) findViewById(R.id.remark);
		commitExchangeBtn = (Button) findViewById(R.id.commitExchangeBtn);
		commitExchangeBtn.setOnClickListener(this);
		btn_DeliveryModeSpiner = (Button) findViewById(R.id.DeliveryModeSpiner);
		btn_BalanceModeSpiner = (Button) findViewById(R.id.BalanceModeSpiner);
		btn_DeliveryModeSpiner.setOnClickListener(this);
		btn_BalanceModeSpiner.setOnClickListener(this);

		// Defaults to the store's first mode; when the store has none, commitOrder's zero checks
		// stop submission.
		if (client.getDeliveryModes().size() > 0) {
			esalesorder.setDeliveryMode(client.getDeliveryModes().get(0).getID());
			btn_DeliveryModeSpiner.setText(client.getDeliveryModes().get(0).getName());
		} else {
			btn_DeliveryModeSpiner.setText("该门店尚未开通任何配送方式");
		}
		if (client.getBalanceModes().size() > 0) {
			esalesorder.setBalanceMode((client.getBalanceModes().get(0).getID()));
			btn_BalanceModeSpiner.setText(client.getBalanceModes().get(0).getName());
		} else {
			btn_BalanceModeSpiner.setText("该门店尚未开通任何支付方式");
		}

		TextView tv_ClientName = (TextView) findViewById(R.id.tv_ClientName);
		tv_ClientName.setText(client.getFullName());
		TextView tv_Address = (TextView) findViewById(R.id.tv_Address);
		tv_Address.setText(client.getAddress());
		TextView tv_ServiceItems = (TextView) findViewById(R.id.tv_ServiceItems);
		tv_ServiceItems.setText(client.getServiceItems());
		TextView tv_Distance = (TextView) findViewById(R.id.tv_Distance);
		tv_Distance.setText(client.getDistance());
		TextView tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_mobile.setText(client.getTeleNum());
		Button ibtn_phone = (Button) findViewById(R.id.ibtn_phone);
		ibtn_phone.setOnClickListener(this);
		// The dial button is hidden when the store has no phone number.
		ibtn_phone.setVisibility(TextUtils.isEmpty(client.getTeleNum()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_location).setOnClickListener(this);
	}

	/**
	 * Fallback that uses the member's own profile when no saved address exists. The profile
	 * address carries no city prefix, so a city-name request follows and its reply is put in front
	 * of the address text.
	 */
	private void fillData() {
		detailAddressTV.setText(customer.getAddress());
		phoneNumTV.setText(customer.getMobile());
		deliveryPersonTV.setText(customer.getRealName());

		esalesorder.setDeliveryOfficialCity(customer.getOfficialCity());
		esalesorder.setConsigneeMobile(customer.getMobile());
		esalesorder.setConsigneeName(customer.getRealName());
		esalesorder.setDeliveryAddress(customer.getAddress());
		esalesorder.setDeliveryRetailerCode(client.getClientCode());

		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETCITYFULLNAME, 0);
	}

	/**
	 * The loop does not break, so the last address flagged default wins. Without any default, the
	 * first entry is used, and an empty list falls back to the member profile. For example, [A,
	 * B(default), C(default)] selects C.
	 */
	private void fillData(List<DeliveryAddress> deliveryAddresses) {
		DeliveryAddress selected = null;
		for (DeliveryAddress deliveryAddress : deliveryAddresses) {
			if (deliveryAddress.isIsDefault())
				selected = deliveryAddress;
		}

		if (deliveryAddresses.size() > 0 && selected == null) {
			selected = deliveryAddresses.get(0);
		}

		if (selected != null)
			fillData(selected);
		else
			fillData();
	}

	/**
	 * Used both for the initially selected address and for one returned from the address picker.
	 */
	private void fillData(DeliveryAddress deliveryAddress) {
		esalesorder.setDeliveryOfficialCity(deliveryAddress.getOfficialCity());
		// With a known city name the full address is built at once; otherwise the city name is
		// fetched and parseResponse puts it in front later.
		if (!TextUtils.isEmpty(deliveryAddress.getCityFullName()))
			detailAddressTV.setText(deliveryAddress.getCityFullName() + deliveryAddress.getAddress());
		else {
			detailAddressTV.setText(deliveryAddress.getAddress());
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETCITYFULLNAME, 0);
		}
		phoneNumTV.setText(deliveryAddress.getMobile());
		deliveryPersonTV.setText(deliveryAddress.getLinkmanName());

		esalesorder.setConsigneeMobile(deliveryAddress.getMobile());
		esalesorder.setConsigneeTeleNum(deliveryAddress.getTeleNumber());
		esalesorder.setConsigneeName(deliveryAddress.getLinkmanName());
		// When the city name is empty here, parseResponse later replaces this value with the text
		// view's completed content.
		esalesorder.setDeliveryAddress(deliveryAddress.getCityFullName() + deliveryAddress.getAddress());
		esalesorder.setDeliveryRetailerCode(client.getClientCode());
	}

	/**
	 * Reads the type-2 cart rows into shopCards, one SalesOrderDetail each, and the total. The
	 * lists are appended to without clearing, so each extra call would add the rows again.
	 */
	private void getShopcard() {
		Cursor shopCardCursor = null;
		try {
			shopCardCursor = mShopCardDBProvider.queryMyshopCart(customerId, 2);
			Log.d("cody", "shopcard size:" + shopCardCursor.getCount());
			allprices = 0;
			// The count check keeps the do-while from reading an empty cursor after moveToFirst.
			if (shopCardCursor.getCount() > 0) {
				shopCardCursor.moveToFirst();
				do {
					ShopCard shopCard = new ShopCard();
					shopCard.set_id(shopCardCursor.getInt(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
					shopCard.setGiftID(shopCardCursor.getInt(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
					shopCard.setGiftName(shopCardCursor.getString(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
					shopCard.setGiftPoint(shopCardCursor.getFloat(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
					shopCard.setGiftIconGUID(shopCardCursor.getString(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
					shopCard.setBuyNumber(shopCardCursor.getInt(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));

					shopCards.add(shopCard);
					// E.g. rows at 12.5 × 2 and 3.0 × 1 give allprices 28.0.
					allprices += shopCard.getGiftPoint() * shopCard.getBuyNumber();
					SalesOrderDetail orderdtatil = new SalesOrderDetail();
					orderdtatil.setBookQuantity(shopCard.getBuyNumber());
					orderdtatil.setProductID(shopCard.getGiftID());
					orderdtatil.setPrice(shopCard.getGiftPoint());
					// Every cart row is submitted with order mode 1 and the cart's unit price.
					orderdtatil.setOrderMode(1);
					orddetailist.add(orderdtatil);
				} while (shopCardCursor.moveToNext());
			}

		} catch (Exception e) {
			// Errors are only printed; the finally block still attaches whatever items were
			// collected.
			e.printStackTrace();
		} finally {
			// Items and the total label are set only when a cursor was obtained.
			if (shopCardCursor != null) {
				shopCardCursor.close();
				esalesorder.setItems(orddetailist);
				addAddr_userPoint.setText("订单金额" + formatter.format(allprices) + "元");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i;
		switch (v.getId()) {
		case R.id.ibtn_phone:
			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + client.getTeleNum()));
			startActivity(i);
			break;
		case R.id.btn_location:
			// A latitude of 0 is treated as the store having no location, so nothing opens.
			if (client.getLatitude() != 0)
				this.openActivity(ClientLocationInfo.class);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.bt_checkaddress:
			i = new Intent(this, DeliveryAddressActivity.class);
			i.putExtra("ISCheck", true);
			// The picked address comes back through onActivityResult, which does not check this
			// request code.
			startActivityForResult(i, 4);
			break;
		case R.id.DeliveryModeSpiner:
			showDialog(CHOICE_DELIVERYMODE_DIALOG);
			break;
		case R.id.BalanceModeSpiner:
			showDialog(CHOICE_BALANCEMODE_DIALOG);
			break;
		case R.id.commitExchangeBtn:
			commitOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Managed dialogs are created once per id and then reused, so each list and listener is
	 * captured at first display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case CHOICE_BALANCEMODE_DIALOG:
			final ArrayList<DicDataItem> BalanceModes = client.getBalanceModes();
			dialog = new DropDownDialog<DicDataItem>(this, "请选择支付方式", "Name", BalanceModes,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							esalesorder.setBalanceMode(BalanceModes.get(position).getID());
							btn_BalanceModeSpiner.setText(BalanceModes.get(position).getName());
							dismissDialog(CHOICE_BALANCEMODE_DIALOG);
						};
					});
			break;
		case CHOICE_DELIVERYMODE_DIALOG:
			final ArrayList<DicDataItem> DeliveryModes = client.getDeliveryModes();
			dialog = new DropDownDialog<DicDataItem>(this, "请选择配送方式", "Name", DeliveryModes,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							esalesorder.setDeliveryMode(DeliveryModes.get(position).getID());
							btn_DeliveryModeSpiner.setText(DeliveryModes.get(position).getName());
							dismissDialog(CHOICE_DELIVERYMODE_DIALOG);
						};
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void commitOrder() {
		// The address must have at least 5 characters.
		if (TextUtils.isEmpty(detailAddressTV.getText()) || detailAddressTV.getText().length() < 5) {
			Toast.makeText(this, "请确定收货详细地址!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phoneNumTV.getText())) {
			Toast.makeText(this, "请确定收货人联系方式!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(deliveryPersonTV.getText())) {
			Toast.makeText(this, "请确定收货人姓名!", Toast.LENGTH_SHORT).show();
			return;
		}

		// A mode of 0 means none was chosen.
		if (esalesorder.getBalanceMode() == 0) {
			showToast("请选择支付方式");
			return;
		}
		if (esalesorder.getDeliveryMode() == 0) {
			showToast("请选择配送方式");
			return;
		}

		// Appending "" turns the Editable into a String.
		esalesorder.setRemark(remarkET.getText() + "");
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_COMMIT_DODER, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance; these calls are built only when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			if (type == TYPE_GETDELIVERYADDRESS) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetDeliveryAddressJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = params;
			} else if (type == TYPE_GETCITYFULLNAME) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetCityFullName";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				// Uses the city id that fillData stored in the order just before sending this
				// request.
				params.put("CityID", esalesorder.getDeliveryOfficialCity());
				remoteProcessCall.Params = params;
			} else if (type == TYPE_COMMIT_DODER) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "SalesOrderApplyJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				// The whole order, items included, is serialized with Gson, encrypted with
				// AESProvider and sent as the Order parameter.
				String JsonStr = new Gson().toJson(esalesorder);
				String json = new AESProvider().encrypt(JsonStr);
				params.put("Order", json);
				remoteProcessCall.Params = params;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int requestType, Object requestResult) {
		// When the base class handles the reply, only the progress dialog is removed. Every path
		// returns true.
		if (super.parseResponse(requestType, requestResult))
			removeDialog(DIALOG_PROGRESS);
		else {

			SoapObject soapObject = (SoapObject) requestResult;

			switch (requestType) {
			case TYPE_GETDELIVERYADDRESS:
				removeDialog(DIALOG_PROGRESS);

				Gson gson = new Gson();
				Type typeToken = new TypeToken<List<DeliveryAddress>>() {
				}.getType();
				// The first property holds an encrypted JSON list of addresses, which is decrypted
				// before parsing.
				List<DeliveryAddress> deliveryAddress = gson.fromJson(
						new AESProvider().decrypt(soapObject.getPropertyAsString(0)), typeToken);
				fillData(deliveryAddress);
				break;
			case TYPE_GETCITYFULLNAME:
				removeDialog(DIALOG_PROGRESS);

				// Spaces are stripped from the city name before it is put in front of the current
				// text; e.g. "A B" and "Road 1" become "ABRoad 1". The order address is then
				// copied from the view so both match.
				detailAddressTV.setText(soapObject.getPropertyAsString(0).replace(" ", "")
						+ detailAddressTV.getText());
				esalesorder.setDeliveryAddress(String.valueOf(detailAddressTV.getText()));
				break;
			}
			if (requestType == TYPE_COMMIT_DODER) {
				removeDialog(DIALOG_PROGRESS);
				// The first property must be an integer string; anything else makes parseInt throw
				// NumberFormatException.
				int resultCode = Integer.parseInt(soapObject.getPropertyAsString(0));

				// On success the local type-2 cart rows are deleted and the incoming intent is
				// retargeted to the order list. finish() keeps Back from returning to this form.
				if (resultCode > 0) {
					deleteMyShopCard();
					Toast.makeText(EShopOrderAddressActivity.this, "订单受理成功!", Toast.LENGTH_SHORT).show();
					Intent intent = getIntent();
					intent.setClass(EShopOrderAddressActivity.this, EShopOrderListActivity.class);
					startActivity(intent);
					finish();
				} else {
					// A non-positive code not listed here shows no message.
					switch (resultCode) {
					case -2112:
						Toast.makeText(EShopOrderAddressActivity.this, "顾客ID无效!", Toast.LENGTH_SHORT).show();
						break;
					case -2101:
						Toast.makeText(EShopOrderAddressActivity.this, "配送门店不能为空!", Toast.LENGTH_SHORT)
								.show();
						break;
					case -2102:
						Toast.makeText(EShopOrderAddressActivity.this, "无效的配送门店编码!", Toast.LENGTH_SHORT)
								.show();
						break;
					case -2103:
						Toast.makeText(EShopOrderAddressActivity.this, "门店尚未开通直销服务!", Toast.LENGTH_SHORT)
								.show();
						break;
					case -2104:
						Toast.makeText(EShopOrderAddressActivity.this, "门店尚未开通指定的配送服务!", Toast.LENGTH_SHORT)
								.show();
						break;
					case -2105:
						Toast.makeText(EShopOrderAddressActivity.this, "门店尚未开通指定的支付服务!", Toast.LENGTH_SHORT)
								.show();
						break;
					case -2113:
						Toast.makeText(EShopOrderAddressActivity.this, "折扣金额不能大于总订单金额、并且不能小于0!",
								Toast.LENGTH_SHORT).show();
						break;
					case -2115:
						Toast.makeText(EShopOrderAddressActivity.this, "商品金额不能低于最低零售价!", Toast.LENGTH_SHORT)
								.show();
						break;
					case -2114:
						Toast.makeText(EShopOrderAddressActivity.this, "礼品编号错误!", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}

		}
		return true;
	}

	private void deleteMyShopCard() {
		// Removes every type-2 row for this member, the same rows getShopcard loaded.
		mShopCardDBProvider.deleteGiftByMemberId(customerId, 2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The provider's database is closed every time the activity pauses.
		mShopCardDBProvider.dbclose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without data leaves the form unchanged; otherwise the returned address
		// replaces the current one and may start a city-name lookup.
		if (data != null) {
			DeliveryAddress deliveryAddress = (DeliveryAddress) data.getExtras().getSerializable("deliveraddress");
			fillData(deliveryAddress);
		}
	}
}
