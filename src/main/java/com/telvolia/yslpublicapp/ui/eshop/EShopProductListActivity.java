/*
 * Shows a scrollable list of products and lets each row be added to a local shopping cart. When
 * the launching intent carries a "Client" extra, the list is fetched from the server for that
 * store and a store header is shown. Otherwise the list comes ready-made from the "productlist"
 * extra and is only redrawn. Row images come from a memory cache, then a local file under
 * imageDir, and otherwise through two steps: a request for the download URL, then a file download.
 * Those requests use request types from 1000 up, tracked in doanloadGuids until the download
 * callback refreshes the adapter.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MCLog;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.ClientInfo;
import com.telvolia.yslpublicapp.entity.Gift;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.Product;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;
import com.telvolia.yslpublicapp.ui.BaseActivity;
import com.telvolia.yslpublicapp.ui.ClientLocationInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

// 网购商品页
public class EShopProductListActivity extends BaseActivity {

	private static final String LOG_TAG = EShopProductListActivity.class.getSimpleName();

	private ListView order_list;
	private Button bt_couponcount;
	// 网购商品数据集
	private ArrayList<Product> mProducts;
	private OrderAdapter mOrderAdapter;


	/**
	 * Absolute external-storage folder for product images; setGifImage reads "<GUID>.jpg" from it
	 * and downloadImage passes it to the download provider.
	 */
	private String imageDir;

	private int mGiftCatalogID;
	
	//查询礼品列表的标识
	private static final int TYPE_GETGIFTSBYCATALOG = 0;
	private static final int TYPE_GETPRODUCTBYRETAILER = 1;
	private int customerId;
	private ClientInfo client= null;
	/**
	 * Store ID taken from the client extra; it stays 0 when no client is passed, and fillData
	 * fetches from the server only when it is above 0.
	 */
	private int Retailer = 0;

	/**
	 * Image requests use type position + 1000, so the product in row 5 is requested as type 1005;
	 * every type at or above this value is treated as an image request.
	 */
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1000; // 需要下载的图片GUID请求id为1000开始的整型
	/**
	 * Maps an in-flight image request type to its GUID. requestImage adds entries, and the
	 * download callback removes them; setGifImage checks the values so one GUID is not requested
	 * twice at once.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();
	// 创建Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangelist);
	    Intent intent=this.getIntent();
		Bundle b=intent.getExtras();
		TextView textView = (TextView) findViewById(R.id.txtTitle);
		if (b != null) {
			textView.setText(b.getString("name"));
		}

		// Without a logged-in Member the screen closes at once, before customerId or any list
		// setup is used.
		Member member=(Member)util.GetObjectValue("Member");
		if(member==null) {
			this.finish();
			return;
		}
		customerId = member.getCRMID();

		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ getResources().getString(R.string.LOWImagePath);

		// Store mode: the product list is left null here and loaded later by fillData through a
		// server request.
		if(b!=null && b.getSerializable("Client")!=null)
		{
			client=(ClientInfo)b.getSerializable("Client");
			// The client is kept in shared util storage under "CMClient"; addShopcart stores it
			// again after every cart change.
			util.setObjectValue("CMClient",client);
			Retailer=client.getID();
			textView.setText("门店商品目录");

		    LinearLayout ll_client=(LinearLayout)findViewById(R.id.ll_header);
		    LayoutInflater inflater =LayoutInflater.from(this);
		    LinearLayout clientitem= (LinearLayout) inflater.inflate(R.layout.clientitem, null);
		    ((TextView) clientitem.findViewById(R.id.tv_ClientName)).setText(client.getFullName());
		    ((TextView) clientitem.findViewById(R.id.tv_Address)).setText(client.getAddress());
		    ((TextView) clientitem.findViewById(R.id.tv_ServiceItems)).setText(client.getServiceItems());
		    ((TextView) clientitem.findViewById(R.id.tv_Distance)).setText(client.getDistance());
		    Button ibtn_phone=(Button)clientitem.findViewById(R.id.ibtn_phone);
		    TextView tv_mobile=(TextView)clientitem.findViewById(R.id.tv_mobile) ;
		    tv_mobile.setText(client.getTeleNum());
		    // The dial button is hidden when the store has no phone number, so the click handler
		    // never dials an empty number.
		    ibtn_phone.setVisibility(TextUtils.isEmpty(client.getTeleNum())?View.GONE:View.VISIBLE);
		    ibtn_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ client.getTeleNum()));
					startActivity(intent);
				}
			});
		    ll_client.addView(clientitem);
			((TextView)findViewById(R.id.interfralexchangelist_dirName)).setText("可购买商品");
			clientitem.findViewById(R.id.btn_location).setOnClickListener(this);
		}
		else
		{
			((TextView)findViewById(R.id.interfralexchangelist_dirName)).setVisibility(View.GONE);
			try{
				// With no extras the list stays null and the adapter reports 0 rows; if the cast
				// throws, onCreate returns before the adapter and listeners are set up.
				mProducts = b == null ? null : (ArrayList<Product>) b.getSerializable("productlist");
			}catch(Exception e){
				MCLog.e(LOG_TAG, String.valueOf(e));
				return;
			}
		}

		// 返回键事件
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.shopCardBtn).setOnClickListener(this);
		bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
		
		//初始化商品列表
		order_list = (ListView) findViewById(R.id.intefralexchangelist_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The clicked position indexes mProducts directly, and the incoming intent is
				// reused so extras such as "Client" travel on to the detail screen.
				Product gift = mProducts.get(arg2);
				Intent intent = getIntent();
				intent.setClass(EShopProductListActivity.this, EShopProductDetailActivity.class);
				intent.putExtra("Product", gift);
				startActivity(intent);
			}
		});
		
		getExchangeList();
		setbottombarCheck(0);
	}


	// Button点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.btn_location:
				// btn_location exists only in the store header, so client is set here; the
				// location screen opens only when the latitude is nonzero.
				if(client.getLatitude()!=0.0f)
				{
					openActivity(ClientLocationInfo.class);
				}
            break;
			case R.id.navBack:
				onBackPressed();
				break;
			case R.id.shopCardBtn:
				// The cart screen is started with this screen's own intent, so it receives the
				// same extras.
				Intent thisIntent = getIntent();
				thisIntent.setClass(this, EShopCartActivity.class);
				startActivity(thisIntent);
				break;
		}
	}

	private void getExchangeList(){
		fillData();
	}

	// 网络请求参数
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance at every type; the requests below are built only
		// when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			if (type == TYPE_GETGIFTSBYCATALOG) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetGiftsByCatalogJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("Catalog", mGiftCatalogID);
				remoteProcessCall.Params = Params;
			} else if (type == TYPE_GETPRODUCTBYRETAILER) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetProductByRetailerJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("Retailer", Retailer);
				remoteProcessCall.Params = Params;
			} else if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				// The GUID is looked up with the same key requestImage stored before sending.
				String guidStr = doanloadGuids.get(type);
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
				remoteProcessCall.Method = "GetAttachmentDownloadURL";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("Guid", guidStr);
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}

	// 网络请求返回
	public boolean parseResponse(int type, Object response) {
		// The progress dialog is removed for every response, including image URL replies.
		removeDialog(DIALOG_PROGRESS);

		// Only responses the base class did not consume are handled here, and every path returns
		// true.
		if (super.parseResponse(type, response) == false) {
			SoapObject soapObject = (SoapObject) response;
			if(type == TYPE_GETGIFTSBYCATALOG)
			{
				String giftsStr = String.valueOf(soapObject.getProperty("GetGiftsByCatalogJsonResult"));
				// An empty result is reported as a login error, while the literal text "null"
				// means there are no items.
				if(TextUtils.isEmpty(giftsStr)) {
					showError("错误", "非法，请重新登录");
					return true;
				}else if("null".equalsIgnoreCase(giftsStr))
				{
					Toast.makeText(this, "没有礼品!", Toast.LENGTH_SHORT).show();
					return true;
				}
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Gift>>(){}.getType();
				// The result is AES-decrypted before Gson turns it into a list.
				mProducts = gson.fromJson(new AESProvider().decrypt(giftsStr), listType);
				fillData();
			}
			else if (type == TYPE_GETPRODUCTBYRETAILER)
			{
				// The retailer reply is read by property index 0 and decrypted. An empty string or
				// "[]" shows a toast and leaves the current list as it is.
				String jvalue = new AESProvider().decrypt(String.valueOf(soapObject.getProperty(0)));
				if (!TextUtils.isEmpty(jvalue) && !jvalue.equals("[]")) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<Product>>() {}.getType();
					mProducts = gson.fromJson(jvalue, listType);
					mOrderAdapter.notifyDataSetChanged(); // 新数据集生效
				} else {
					showLongToast("未能获取产品信息");
				}
			}
			else if(type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL)
			{
				String urlStr = String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
				if(TextUtils.isEmpty(urlStr)){
					showError("错误", "非法，请重新登录");
				}else if(!"null".equalsIgnoreCase(urlStr))
				{
					// A reply of "null" starts no download, so the row keeps its placeholder logo.
					downloadImage(type, urlStr);
				}
			}
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	private void downloadImage(final int guidKey, String imageUrl) {
		final String guidStr = doanloadGuids.get(guidKey);

		Attachment att = new Attachment();
		// A preview flag is appended to the URL, and the GUID and "jpg" extension are passed to
		// the provider with it.
		att.setAttName(imageUrl + "&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);

		MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att, new MODCallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				// The entry is removed whatever the outcome, so a failed download can be requested
				// again the next time the row is drawn.
				doanloadGuids.remove(guidKey);

				if(errcode == DONERESULT.ERRORCODE.SUCCESS)
				{
					try{
						// The callback object is treated as the downloaded file's path. The bitmap
						// is cached under the GUID, and the adapter refresh makes getView find it
						// in memory; an out-of-memory error is swallowed and the placeholder
						// stays.
						Bitmap image = ImageLoader.decodeSampledBitmapFromResource(obj.toString());
						ImageLoader.getInstance().addBitmapToMemoryCache(guidStr, image);
						mOrderAdapter.notifyDataSetChanged();
					}catch(Exception e){
						MCLog.v("imageException", String.valueOf(e));
					}catch(OutOfMemoryError e){

					}
				}
			}

			@Override
			public void onDownloadSize(int size) {
			}
		});
	}

	private void fillData() {
		// In store mode the list is fetched from the server; otherwise the list from the extras is
		// only redrawn.
		if (Retailer> 0) {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETPRODUCTBYRETAILER, 0);
		}else{
			mOrderAdapter.notifyDataSetChanged(); // 新数据集生效
		}
	}

	// 加入购物车
	private void addShopcart(boolean buynowflag,Product mPdt) {

		// Cart rows are queried and inserted with type 2. If exactly one row exists for this
		// customer and product, its quantity goes up by one; otherwise a new row is inserted with
		// quantity 1.
		ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
		Cursor shopCardCurson = null;
		try {
			shopCardCurson = shopCardDBProvider.queryShopcartById(customerId,mPdt.getID(),2);
			int count = shopCardCurson.getCount();
			if (count == 1) {
				shopCardCurson.moveToFirst();
				int _id = shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_ID));
				// For example, a stored quantity of 3 is updated to 4.
				int number = shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER));
				shopCardDBProvider.updateProductNumber(_id, (number + 1),Retailer);
				if (!buynowflag) {
					showToast("已加入购物车!");
				}
			} else {
				if (shopCardDBProvider.insertProduct(mPdt,customerId, 1, 2,Retailer) != -1) {
					if (!buynowflag) {
						showToast("已加入购物车!");
					}
					// The cart badge becomes visible only after a successful insert; an update
					// leaves it as it was.
					bt_couponcount.setVisibility(View.VISIBLE);
				} else {
					showToast("加入购物车失败!");
				}
			}
			if(client!=null){
				util.setObjectValue("CMClient",client);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			// The cursor and database are closed in finally, even when the query or update throws.
			if (shopCardCurson != null) {
				shopCardCurson.close();
			}
			if(shopCardDBProvider!=null){
				shopCardDBProvider.dbclose();
			}
		}

		// The buy-now path opens the cart only after the database is closed, reusing this screen's
		// intent.
		if (buynowflag) {
			openintentActivity(EShopCartActivity.class, this.getIntent());
		}
	}

	private class OrderAdapter extends BaseAdapter {

		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which keeps the ListView valid before data arrives.
			return mProducts == null ? 0 : mProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.eshopproductlist_item, null);
				viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftslist_image);
				viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftslist_name);
				viewHolder.giftDescription = (TextView) convertView.findViewById(R.id.giftslist_actpoints);
				viewHolder.confirmBtn = (Button) convertView.findViewById(R.id.confirmBtn);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ViewGroup.LayoutParams para = viewHolder.giftImage.getLayoutParams();
			// The image is forced to 140 by 140 pixels on every bind, including for recycled rows.
			para.height = 140;
			para.width = 140;
			viewHolder.giftImage.setLayoutParams(para);

			final Product pdt = mProducts.get(position);

			viewHolder.giftName.setText(pdt.getName());
			viewHolder.giftDescription.setText("建议零售价:" + formatter.format(pdt.getActPrice()) + "元");

			final String imageGUID = pdt.getImageGUID();
			try{
				// A GUID equal to this constant shows the logo. Any exception in this block is
				// swallowed, and the row then keeps whatever image its view already had.
				if (!imageGUID.equals("00000000-0000-0000-0000-000000000000")) {
					setGifImage(position, viewHolder.giftImage, imageGUID);
				} else {
					viewHolder.giftImage.setImageResource(R.drawable.company_logo);
				}
			}catch(Exception e){
			}

			// The listener is set again on every bind, so a recycled row adds the product at its
			// current position.
			viewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addShopcart(false,pdt);
				}
			});
			
			
			return convertView;
		}
	}

	/**
	 * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView giftImage;
		TextView giftName;
		TextView giftDescription;
		Button confirmBtn;
	}


/**
 * Tries the memory cache, then the in-flight check, then the local file, then a download. For
 * example, an uncached GUID at row 5 with no local file leads to request type 1005.
 */
private void setGifImage(int position, ImageView gisImageView, String imageGUID) {
	Bitmap image = ImageLoader.getInstance().getBitmapFromMemoryCache(imageGUID);

	try{
		if(image == null){
			if(!doanloadGuids.containsValue(imageGUID)) {

				File localImageFile = new File(imageDir, imageGUID + ".jpg");
				// If the file's canonical path is not inside imageDir, the logo is shown and
				// nothing is read or requested.
				if(!isInImageDir(localImageFile)) {
					gisImageView.setImageResource(R.drawable.company_logo);
					return;
				}
				if(localImageFile.exists()) {
					image = ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());
					if(image != null){
						ImageLoader.getInstance().addBitmapToMemoryCache(imageGUID, image);
						gisImageView.setImageBitmap(image);
					}else{
						// An existing file that does not decode is deleted and requested again
						// from the server.
						localImageFile.delete();
						requestImage(position + TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
					}
				}else {
					requestImage(position + TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
				}
			}else {
				// A download for this GUID is already running, so the logo is shown until the
				// callback refreshes the list.
				gisImageView.setImageResource(R.drawable.company_logo);
			}
		}else {
			gisImageView.setImageBitmap(image);
		}
	}catch(Exception e){
		MCLog.v("imageException", String.valueOf(e));
	}catch(OutOfMemoryError e){
		// When memory runs out while decoding, the logo is shown instead of the picture.
		gisImageView.setImageResource(R.drawable.company_logo);
	}
}

/**
 * Compares canonical paths with a trailing separator, so a sibling folder whose name only starts
 * with imageDir's name does not match. An IOException goes up to setGifImage's catch, which logs
 * it.
 */
private boolean isInImageDir(File file) throws IOException {
	String base = new File(imageDir).getCanonicalPath();
	return file.getCanonicalPath().startsWith(base + File.separator);
}

private void requestImage(int requestType, String imageGUID) {
	// The GUID is registered before sending, so getRequestContent and downloadImage can find it by
	// request type.
	doanloadGuids.put(requestType, imageGUID);
	sendRequest(this, requestType, 0);
}

@Override
protected void onRestart() {
	super.onRestart();
}
}
