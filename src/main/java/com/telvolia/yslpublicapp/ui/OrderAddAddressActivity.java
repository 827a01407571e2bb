/*
 * Runs the order confirmation screen for exchanging points for the gifts in the local cart. It
 * loads the member object, reads the cart from the database to get the point total and the ID and
 * quantity lists, and fills the delivery form from the member's saved addresses. Every remote call
 * follows one route: sendRequest(type) asks getRequestContent to build the SOAP call, and the
 * reply comes back to parseResponse with the same type. The order is a chain: an SMS code is
 * requested first, which stores VerifyID; then submit checks the form, sends VerifyCode, and only
 * a zero result sends the order itself.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.dialog.Dialog_City;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.DeliveryAddress;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.entity.ShopCard;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class OrderAddAddressActivity extends BaseActivity {
	
	
	/**
	 * Request types passed to sendRequest and matched again in getRequestContent and
	 * parseResponse, so every value must be distinct.
	 */
	private static final int TYPE_COMMIT_DODER = 0;// 提交订单
	private static final int TYPE_SENDVERIFYCODE = 1;// 发送验证码
	private static final int TYPE_VERIFYCODE = 2;// 验证验证码
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;// 获取行政区划
	private static final int TYPE_GETDELIVERYADDRESS = -100;//获取所有的收货地址
	
	

	private String memberName;// 用户姓名
	private TextView addAddr_userName;// 用户姓名
	private TextView addAddr_userPoint;// 用户积分
	private TextView registerMobileTV;// 注册手机号
	private EditText checkCodeET;// 验证码edittext
	private EditText detailAddressET;// 详细地址edittext
	private EditText phoneNumET;// 联系电话edittext
	private EditText deliveryPersonET;// 收货人edittext
	private EditText remarkET;// 收货备注edittext
	private Button getChecksumBtn;// 获取校验码Button
	/**
	 * Cleared after a code is sent successfully, and set back to true by a Timer 60000 ms later on
	 * the timer's own thread.
	 */
	private boolean canGetCheckCode = true;// 是否允许获取验证码(一分钟内发一次请求）
	private String checkCode;// 验证码
	private String customerPhone;// 用户注册手机号
	private int customerId;// 用户ID
	/**
	 * Positive ID returned by SendVerifyCodeWithParam and sent back with the typed code in
	 * VerifyCode; it stays 0 until a send succeeds.
	 */
	private int VerifyID;// 验证码ID
	private String detailAddress;// 详细地址
	private String phoneNum;// 联系电话
	private String deliveryPerson;// 收货人
	private String remark;// 备注
	private Member customer;// 用户信息实体
	/**
	 * Parsed from the "balancePoints" extra and compared against allPoints before a code may be
	 * requested.
	 */
	private double balancePoints;//用户当前实际剩余积分

	/**
	 * Filled once by getShopcard and not read again in this class after that.
	 */
	List<ShopCard> shopCards = new ArrayList<ShopCard>();// 购物车礼品列表
	private ShopCardDBProvider mShopCardDBProvider;// 购物车数据库帮助类
	/**
	 * Sum of giftPoint times buyNumber over the cart. For example, two of a 300-point gift and one
	 * of a 150-point gift give 750. The total is also sent as the SMS message parameter.
	 */
	private int allPoints = 0;// 总积分
	/**
	 * Comma-joined in cart order together with quantitys, so the nth ID goes with the nth
	 * quantity, e.g. "12,7" and "2,1".
	 */
	private String productIds = "";
	private String quantitys = "";
	
	
	private TextView tv_city;
	///////////////行政区划相关//////////////////////////////////////
	AESProvider aes ;
	/**
	 * Set by the region lookup reply. The area is set only when the reply depth is 3 or 4.
	 */
	private OfficialCity provinceOfficialCity ;
	private OfficialCity cityOfficialCity ;
	private OfficialCity areaOfficialCity ;
	
	
	/**
	 * Region code of the delivery address, where 0 means none is chosen and order submission is
	 * blocked. It is set from a loaded address, the address picker or the city dialog.
	 */
	int officailCity = 0 ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdeliveraddress);
		aes = new AESProvider();
		Intent thisIntent = this.getIntent();
		this.customer = (Member) util.GetObjectValue("Member");
		memberName = customer.getRealName();
		// 得到上一个Activity传过来的用户积分实时余额，添加到当前界面
		String balancePoints = thisIntent.getStringExtra("balancePoints");
		startPoints = thisIntent.getIntExtra("startPoints", 0);// 获取起兑点
		// The "balancePoints" extra must be present and numeric; Double.parseDouble throws on null
		// or non-numeric text.
		this.balancePoints = Double.parseDouble(balancePoints);
		this.customerId = this.customer.getCRMID();
		if(customerId==0){
			this.finish();
		}
		this.customerPhone = this.customer.getMobile();
		
		// initView reads memberName and balancePoints, so both are set before this call, and it
		// assigns registerMobileTV, which is used on the next line.
		initView();
		
		registerMobileTV.setText(customerPhone);
		mShopCardDBProvider = new ShopCardDBProvider(this);
		// 默认用户地址信息在地址管理里面有保存
		
	
		this.showProgress(
				null,
				this.getString(R.string.loading_data),
				null,
				null,
				true);
		// Loads the saved addresses; the reply goes to fillData(List), which may chain a region
		// lookup.
		this.sendRequest(
				this, TYPE_GETDELIVERYADDRESS, 0);
		
		// 从数据库中获取该积分用户在积分商城的礼品列表信息
		
		 this.getShopcard(); 
		
	}
	
	/**
	 * Used when there is no saved address: copies the address, mobile and real name from the
	 * member profile and leaves officailCity unchanged, so the user must still pick a city.
	 */
	private void fillData(){
		// 无收货地址，使用会员资料
		detailAddressET.setText(customer.getAddress());
		phoneNumET.setText(customer.getMobile());
		deliveryPersonET.setText(customer.getRealName());
	}

	/**
	 * Applies an address returned by DeliveryAddressActivity and requests its province/city/area
	 * names for tv_city. Unlike fillData(List), it shows no progress dialog, though the reply
	 * handler still removes one.
	 */
	private void filldata(DeliveryAddress m) {
		// 有收货地址
		detailAddressET.setText(m.getAddress());
		phoneNumET.setText(m.getMobile());
		deliveryPersonET.setText(m.getLinkmanName());
		officailCity=m.getOfficialCity();
		this.sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
	}
	
	
	/**
	 * The last address flagged default wins, otherwise the first in the list; an empty list falls
	 * back to the member profile. For example, [A, B(default)] selects B.
	 */
	private void fillData(List<DeliveryAddress> deliveryAddresses){
		DeliveryAddress m = null;
		for (DeliveryAddress deliveryAddress : deliveryAddresses) {
			if(deliveryAddress.isIsDefault()){
				m =deliveryAddress;
			}
		}
		if (deliveryAddresses.size() > 0 && m==null) {
			m = deliveryAddresses.get(0);
		}
		// 有收货地址
		if(m!=null){
			detailAddressET.setText(m.getAddress());
			phoneNumET.setText(m.getMobile());
			deliveryPersonET.setText(m.getLinkmanName());
			officailCity=m.getOfficialCity();
			this.showProgress(
					null,
					this.getString(R.string.loading_data),
					null,
					null,
					true);
			this.sendRequest(
					this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
		}else{
			fillData();
		}
	}
	
	/**
	 * 从数据库中查找对应用户的购物车
	 */
	private void getShopcard() {
		Cursor cursor = null;
		try {
			// Uses the same member ID and flag 1 as deleteGiftByMemberId, so the rows read here
			// are the ones cleared after a successful order.
			cursor = mShopCardDBProvider.queryMyshopCart(customerId , 1);
			Log.d("cody", "shopcard size:" + cursor.getCount());
			int i = 1;
			// Only allPoints is reset; shopCards, productIds and quantitys keep appending, so this
			// method is called just once, from onCreate.
			allPoints = 0;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ShopCard sc = new ShopCard();
					sc.set_id(cursor.getInt(cursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
					sc.setGiftID(cursor.getInt(cursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
					sc.setGiftName(cursor.getString(cursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
					sc.setGiftPoint(cursor
							.getInt(cursor
									.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
					sc.setGiftIconGUID(cursor.getString(cursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
					sc.setBuyNumber(cursor
							.getInt(cursor
									.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
					shopCards.add(sc);
					// Each row adds its unit points times its quantity to the running total.
					allPoints = (int) (allPoints + sc.getGiftPoint()
							* sc.getBuyNumber());
					// i counts rows from 1, so only the first row is appended without a leading
					// comma.
					if (i == 1) {
						productIds += sc.getGiftID();
						quantitys += sc.getBuyNumber();
					} else {
						productIds = productIds + "," + sc.getGiftID();
						quantitys = quantitys + "," + sc.getBuyNumber();
					}
					i = i + 1;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed whether reading finished or threw; after an exception the
			// totals cover only the rows read so far.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 初始化界面view
	 */
	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("订单确认");
		View goBack = findViewById(R.id.navBack);
		goBack.setOnClickListener(this);
		findViewById(R.id.bt_checkaddress).setOnClickListener(this);
		this.addAddr_userName = (TextView) findViewById(R.id.addAddr_userName);
		addAddr_userName.setText(memberName + ",");
		this.addAddr_userPoint = (TextView) findViewById(R.id.addAddr_userPoint);
		addAddr_userPoint.setText("积分余额" + formatter.format(balancePoints) + "分");
		this.registerMobileTV = (TextView) findViewById(R.id.registerMobile);
		checkCodeET = (EditText) findViewById(R.id.checkCodeET);
		detailAddressET = (EditText) findViewById(R.id.detailAddress);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		deliveryPersonET = (EditText) findViewById(R.id.deliveryPerson);
		remarkET = (EditText) findViewById(R.id.remark);
		getChecksumBtn = ((Button) findViewById(R.id.getChecksumBtn));
		getChecksumBtn.setOnClickListener(this);
		findViewById(R.id.funBtn).setOnClickListener(this);
		tv_city = ((TextView) findViewById(R.id.tv_city));
		tv_city.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			// 返回按钮
			onBackPressed();
			break;
		case R.id.funBtn:
			// 点击提交订单按钮
			this.commitOrder();
			break;
		// A code is requested only if the balance covers the cart total and the 60 s lock is off.
		// For example, a balance of 500 against allPoints of 750 shows the insufficient-points
		// toast instead.
		case R.id.getChecksumBtn:
			// 点击获取验证码按钮
			// 1.判断是否超过一分钟可以发一次验证码
			// 2.响应后台请求，发送验证码
			if (balancePoints < (double)allPoints) {
				Toast.makeText(this, "您的积分余额不足!", Toast.LENGTH_SHORT).show();
			} else {
				if (canGetCheckCode) {
					this.sendVerifyCode();
				} else {
					Toast.makeText(this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT).show();
				}

			}

			break;
		case R.id.bt_checkaddress:
			Intent i=new Intent(this, DeliveryAddressActivity.class);
			i.putExtra("ISCheck", true);
			// Request code 4; onActivityResult checks neither requestCode nor resultCode, only
			// that data is non-null.
			startActivityForResult(i, 4);
			
			break;
		case R.id.tv_city:
			// The dialog opens on the current officailCity. The callback updates the field and
			// label only when city > 0, so a result of 0 keeps the previous choice.
			Dialog_City dialog = new Dialog_City(this, new Dialog_City.OnMySetListener() {
				@Override
				public void onCitySet(String cityfullname, int city) {
					if(city>0){
						tv_city.setText(cityfullname);
						OrderAddAddressActivity.this.officailCity=city;
					}
				}
			}, AuthKey,officailCity);
			dialog.show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * 点击获取验证码请求发送短信
	 */
	private void sendVerifyCode() {
		this.showProgress(
				null,
				this.getString(R.string.loading_data),
				null,
				null,
				true);
		this.sendRequest(
				this, TYPE_SENDVERIFYCODE, 0);
	}

	/**
	 * 提交订单
	 */
	private void commitOrder() {
		// These fields are stored here and read later, when getRequestContent builds
		// TYPE_COMMIT_DODER after the verification round trip.
		detailAddress = detailAddressET.getText().toString();
		phoneNum = phoneNumET.getText().toString();
		deliveryPerson = deliveryPersonET.getText().toString();
		remark = remarkET.getText().toString();

		if (officailCity==0) {
			Toast.makeText(this, "请输入收货城市!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The address must have at least 5 characters: a 4-character entry is rejected, and a
		// 5-character one passes.
		if (TextUtils.isEmpty(detailAddress) || detailAddress.length() < 5) {
			Toast.makeText(this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(deliveryPerson)) {
			Toast.makeText(this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The trimmed code is not sent with the order; it is first checked through
			// TYPE_VERIFYCODE, and that reply starts the order.
			checkCode = checkCodeET.getText().toString().trim();
			if (TextUtils.isEmpty(checkCode)) {
				Toast.makeText(this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 去服务端判断验证码是否正确，正确则提交订单
				this.showProgress(
						null,
						this.getString(R.string.loading_data),
						null,
						null,
						true);
				this.sendRequest(
						this, TYPE_VERIFYCODE, 0);
			}
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance; a call is built here only when it returns null,
		// and a type with no branch returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			
			if (type == TYPE_GETDELIVERYADDRESS) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetDeliveryAddressJson";
				Map<String, Object> Params1 = new HashMap<String, Object>();
				Params1.put("AuthKey", AuthKey);
				remoteProcessCall.Params = Params1;
			}
			
			
			
			// Separate from the address branch above, but the type values are distinct, so at most
			// one branch builds the call.
			if (type == TYPE_SENDVERIFYCODE) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
				remoteProcessCall.Method = "SendVerifyCodeWithParam";
				Map<String, Object> Params2 = new HashMap<String, Object>();
				Params2.put("AuthKey", AuthKey);
				Params2.put("Classify", "2");
				Params2.put("Mobile", customerPhone);
				// The cart point total is sent as the SMS message parameter.
				Params2.put("MessageParam", allPoints);
				remoteProcessCall.Params = Params2;
			} else if (type == TYPE_VERIFYCODE) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/VCIFService.asmx";
				remoteProcessCall.Method = "VerifyCode";
				Map<String, Object> Params3 = new HashMap<String, Object>();
				Params3.put("AuthKey", AuthKey);
				Params3.put("Mobile", customerPhone);
				// VerifyID from the last successful send; it is 0 if no code was sent.
				Params3.put("VerifyID", VerifyID);
				Params3.put("Code", checkCode);
				remoteProcessCall.Params = Params3;
			} else if (type == TYPE_COMMIT_DODER) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "CustomerExchangeOrderApply";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("OfficialCity", officailCity);
				Params.put("Consignee", deliveryPerson);
				Params.put("Address", detailAddress);
				Params.put("Mobile", phoneNum);
				Params.put("AcceptRemark", remark);
				// The comma-joined lists built by getShopcard, in matching order.
				Params.put("ProductIDs", productIds);
				Params.put("Quantitys", quantitys);
				remoteProcessCall.Params = Params;
			}  
			else if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSuperOfficialCityJson";
				Map<String, Object> Params1 = new HashMap<String, Object>();
				Params1.put("AuthKey", AuthKey);
				Params1.put("OfficialCity", officailCity);
				remoteProcessCall.Params = Params1;
			}
		}
		return remoteProcessCall;
	}
	
	private int startPoints = -1;

	@Override
	public boolean parseResponse(int type, Object response) {
		// When the base class handles the reply, only the progress dialog is removed. Otherwise
		// the response is cast to SoapObject and handled by type, and the method returns true on
		// every path.
		if (super.parseResponse(type, response)) {
			this.removeDialog(DIALOG_PROGRESS);
		} else {
			SoapObject soapObject = (SoapObject) response;
			
			if(type==TYPE_GETDELIVERYADDRESS){
				this.removeDialog(DIALOG_PROGRESS);
				Gson g = new Gson();
				Type type1 = new TypeToken<ArrayList<DeliveryAddress>>() {
				}.getType();
				// Property 0 holds AES-encrypted JSON; it is decrypted, then Gson parses it as a
				// list of DeliveryAddress.
				String s = new AESProvider().decrypt(soapObject.getPropertyAsString(0));
				List<DeliveryAddress> deliveryAddresses = g.fromJson(s, type1);
				fillData(deliveryAddresses);
			}
			
			if (type == TYPE_SENDVERIFYCODE) {
				// 发送短信返回结果
				// 先判断是否发送成功，发送成功保存VerifyID
				this.removeDialog(DIALOG_PROGRESS);
				int sendVerifyCodeResult = Integer.parseInt(soapObject
						.getProperty("SendVerifyCodeWithParamResult")
						.toString());
				// A positive result is the new VerifyID. Non-positive codes are errors, and a code
				// not listed below only closes the progress dialog.
				if (sendVerifyCodeResult > 0) {
					this.VerifyID = sendVerifyCodeResult;
					canGetCheckCode = false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canGetCheckCode = true;
						}
					}, 60000);
					this.showLongToast("已发送校验码，请查收短信，若收不到验证码，请拨打400-000-0000!");
				} else {
					// 这里弹出错误信息
					switch (sendVerifyCodeResult) {
					case -100:
						this.showError("错误", "用户SESSION非法，需重新登录");
						this.toLogin();
						break;
					case -1100:
						this.showError("错误", "短信发送失败");
						break;
					case -1101:
						this.showError("错误", "无验证码模板");
						break;
					case -1102:
						this.showError("错误", "短信模板内容为空");
						break;
					}
				}
			} else if (type == TYPE_VERIFYCODE) {
				this.removeDialog(DIALOG_PROGRESS);
				// 验证验证码返回结果判断
				int verifyCodeResult = Integer.parseInt(soapObject
						.getProperty("VerifyCodeResult").toString());
				// Only 0 continues, by chaining the order submission. -1115 and -100 show errors,
				// and any other value only closes the dialog.
				if (verifyCodeResult == 0) {
					// 提交订单
					this.showProgress(
							null,
							this.getString(R.string.loading_data),
							null,
							null,
							true);
					this.sendRequest(
							this, TYPE_COMMIT_DODER, 0);
				} else if (verifyCodeResult == -1115) {
					this.showError("错误", "验证码错误");
				} else if (verifyCodeResult == -100) {
					this.showError("错误", "用户SESSION非法，需重新登录");
					this.toLogin();
				}
			} else if (type == TYPE_COMMIT_DODER) {
				this.removeDialog(DIALOG_PROGRESS);
				// 提交订单成功后响应事件
				int commitOrderResult = Integer.parseInt(soapObject
						.getProperty("CustomerExchangeOrderApplyResult")
						.toString());
				// A positive result means the order was accepted: the cart rows are deleted, the
				// static cart count is reset, and this activity's own intent is reused to open the
				// order list.
				if (commitOrderResult > 0) {

					// 提交成功，提示
					// 1.删除数据库中改用户在积分商城的礼品记录
					// 2.跳转到我的兑换订单界面
					this.deleteMyShopCard();
					IntefralExchangeDirActivity.shopcartNum = 0;
					Toast.makeText(this, "订单提交成功!", Toast.LENGTH_SHORT).show();
					
					Intent intent = this.getIntent();
					// The new balance is passed as text. For example, 1000.0 minus 750 gives
					// "250.0".
					intent.putExtra("balancePoints", balancePoints-allPoints+"");
					intent.setClass(this, MyExchangeOrderActivity.class);
		            startActivity(intent);
		            this.finish();
				} else {
					// 提交失败，请检查填写信息是否完整
					switch (commitOrderResult) {
					case -1571:
						Toast.makeText(this, "礼品订单明细解析出错!", Toast.LENGTH_SHORT).show();
						break;
					case -1572:
						Toast.makeText(this, "无礼品订单明细!", Toast.LENGTH_SHORT).show();
						break;
					case -1577:
						// startPoints comes from the "startPoints" extra (default 0), and this
						// screen then closes.
						this.showLongToast(startPoints+"分起兑，请选择更多的礼品，谢谢!");
						this.finish();
						break;
					case -1573:
						Toast.makeText(this, "积分余额不够兑换礼品!", Toast.LENGTH_SHORT).show();
						break;
					case -1574:
						Toast.makeText(this, "礼品库存不够兑换!", Toast.LENGTH_SHORT).show();
						break;
					case -1575:
						Toast.makeText(this, "未获取到兑换成功订单信息!", Toast.LENGTH_SHORT).show();
						break;
					case -1576:
						Toast.makeText(this, "积分单受理失败!", Toast.LENGTH_SHORT).show();
						break;

					case -1578:
						this.showLongToast("会员积分账户因异常被冰冻，请致电4000000000!");
						break;
					}

				}
			}else if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
				//显示省市区
				int GetSuperOfficialCityJsonResult=Integer.parseInt(soapObject.getProperty("GetSuperOfficialCityJsonResult").toString());
			    // The result gives the depth of the reply: 1 returns the province, 2 adds the
			    // city, and 3 or 4 add the area. Each part is decrypted, parsed as an
			    // OfficialCity, and the names are joined into tv_city.
			    if(GetSuperOfficialCityJsonResult<=0){
			    	//出错
					this.removeDialog(DIALOG_PROGRESS);
			    }else{
			    	Gson g=new Gson();
						Type type1 = new TypeToken<OfficialCity>() {
					}.getType();
			    	String Prov="";
			    	String City="";
			    	String Area="";
			    	switch (GetSuperOfficialCityJsonResult) {
					case 1://返回省
						 Prov=soapObject.getProperty("Prov").toString();
						// Same decrypt-then-parse step as the deeper cases, done inline.
						this.provinceOfficialCity=g.fromJson(aes.decrypt(Prov), type1);
				    	tv_city.setText(provinceOfficialCity.getName());
						break;
					case 2://返回市
						Prov=aes.decrypt(soapObject.getProperty("Prov").toString());
						City=aes.decrypt(soapObject.getProperty("City").toString());
						this.provinceOfficialCity=g.fromJson(Prov, type1);
						this.cityOfficialCity=g.fromJson(City, type1);
						tv_city.setText(provinceOfficialCity.getName()+cityOfficialCity.getName());
						break;
					case 3://返回区
					case 4:
						Prov=aes.decrypt(soapObject.getProperty("Prov").toString());
						City=aes.decrypt(soapObject.getProperty("City").toString());
						Area=aes.decrypt(soapObject.getProperty("Area").toString());
						this.provinceOfficialCity=g.fromJson(Prov, type1);
						this.cityOfficialCity=g.fromJson(City, type1);
						this.areaOfficialCity=g.fromJson(Area, type1);
						tv_city.setText(provinceOfficialCity.getName()+cityOfficialCity.getName()+areaOfficialCity.getName());
						
						break;

					default:
						break;
					}
			    	 this.removeDialog(DIALOG_PROGRESS);
			    }
			}
		}
		return true;
	}

	/**
	 * 提交订单成功以后，删除数据库中所有对应用户的购物车内容
	 */
	private void deleteMyShopCard() {
		// Same member ID and flag 1 as the query in getShopcard.
		mShopCardDBProvider.deleteGiftByMemberId(customerId, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned intent updates the form; its "deliveraddress" extra is passed to
		// filldata, which also refreshes the city label.
		if (data != null) {
			DeliveryAddress m = (DeliveryAddress) data.getExtras().getSerializable("deliveraddress");
			filldata(m);
		}
	}
	
	
	
}
