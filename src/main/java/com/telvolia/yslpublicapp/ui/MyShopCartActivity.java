/*
 * Shows the member's saved gift cart, lets quantities be changed or items removed, and checks the
 * total point cost against the member's point balance before opening the address screen. onCreate
 * takes the balance from the intent or requests it, and also requests the exchange threshold. Cart
 * rows are read from the local database on a background task, which then refreshes the list and
 * the totals. Gift icons come from a memory cache, then from files under imageDir, and otherwise
 * through a remote URL lookup whose request type is the row position plus one, followed by a
 * download. doanloadGuids ties those request types to icon GUIDs while a lookup is pending.
 */
package com.telvolia.yslpublicapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.common.DONERESULT;
import com.telvolia.yslpublicapp.common.MODCallback;
import com.telvolia.yslpublicapp.component.ChangeNumView;
import com.telvolia.yslpublicapp.component.ImageLoader;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.ShopCard;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.MCSWebDownLoadProvider;
import com.telvolia.yslpublicapp.model.provider.database.ShopCardDBProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 已加入的购物车
 */
public class MyShopCartActivity extends BaseActivity {
	
	private static final String LOG_TAG=MyShopCartActivity.class.getSimpleName();
	private ListView myshopcart_list;
	private TextView myshopcart_userName;
	private TextView myshopcart_userPoint;
	private TextView myshopcart_cartallPoint;
	private ShopCardDBProvider mShopCardDBProvider;
	private List<ShopCard> shopCards;//数据集
	private GiftAdapter mOrderAdapter;
	private double balancePoints; //余额积分
	private int customerId; //用户ID编号
	
	private static final int TYPE_GETEXCHANGESTARTPOINT=0;
	/**
	 * Image requests use types from this value upward, one per list row, so any type at or above
	 * it is treated as an attachment URL lookup.
	 */
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL=1;
	
	/**
	 * Maps a pending image request type (row position plus one) to the icon GUID it fetches.
	 * requestImage adds an entry and the download callback removes it; its values are checked so
	 * one GUID is not requested twice at once.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();
	private String imageDir;
	
	/**
	 * Sum of point cost times quantity over the loaded cart, refreshed by showTotalPoints and
	 * compared with balancePoints on checkout.
	 */
	private int allPoints = 0;//总积分
	/**
	 * Stays -1 unless the server returns a threshold above zero, and is passed unchanged to the
	 * address screen.
	 */
	private int startPoints = -1;//积分起兑值
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshopcart);
		((TextView) findViewById(R.id.txtTitle)).setText("购物车");
		findViewById(R.id.navBack).setOnClickListener(this);
		//图片存储的文件映像路径

		imageDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator+ getResources().getString(R.string.LOWImagePath);
		//接收用户可用余额的值
		Intent intent = getIntent();
		Member member = (Member) util.GetObjectValue("Member");
		String memberName = member.getRealName();
		// When present, the balance arrives as a string and is parsed as a double. When absent, it
		// is requested, and the cart is loaded only after the reply reaches parseResponse.
		String balancePointsStr = intent.getStringExtra("balancePoints");
		myshopcart_userPoint = (TextView) findViewById(R.id.myshopcart_userPoint);
		customerId = member.getCRMID();
		if (customerId==0)
			finish();
		mShopCardDBProvider = new ShopCardDBProvider(this);
		if(balancePointsStr==null){
			sendRequest(this, TYPE_GETPOINTSBALANCE, 0);
		}else{
			balancePoints =Double.parseDouble(balancePointsStr);
			filleShocartList();
		}
		//用户名
		myshopcart_userName = (TextView) findViewById(R.id.myshopcart_userName);
		myshopcart_userName.setText(memberName);
		
		myshopcart_list = (ListView) findViewById(R.id.myshopcart_list);
		mOrderAdapter = new GiftAdapter(this);
		myshopcart_list.setAdapter(mOrderAdapter);
		//商品总兑换积分
		myshopcart_cartallPoint = (TextView) findViewById(R.id.myshopcart_cartallPoint);
		findViewById(R.id.funBtn).setOnClickListener(this);
		
		// parseResponse dismisses this dialog at its start, whichever request answers first.
		showProgress(null,getString(R.string.loading_data), null,null, true);
		sendRequest(this, TYPE_GETEXCHANGESTARTPOINT, 0);
	}
	@Override
	public void onClick(View v) {
			super.onClick(v);
			switch (v.getId()) {
			case R.id.navBack:
				onBackPressed();
				break;
			case R.id.funBtn: {
				/*
				 * 判断积分余额是否足够
				 */
				filleShocartList();
				// The reload started just above finishes on a background task, so this comparison
				// uses allPoints as last computed by showTotalPoints.
				if (balancePoints < allPoints) {
					Toast.makeText(this, "您的积分余额不足!", Toast.LENGTH_SHORT).show();
					break;
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("balancePoints", String.valueOf(balancePoints));
					bundle.putInt("startPoints", startPoints);
					openActivity(OrderAddAddressActivity.class,bundle);
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 填充购物车列表内容
	 */
	 private void filleShocartList() {
		   // Each call starts a new background load. The progress dialog is shown before the query
		   // and removed once the list has been replaced.
		   LoadShopCardAsyncTask loadShopCardAsyncTask = new LoadShopCardAsyncTask(mShopCardDBProvider);
		   loadShopCardAsyncTask.execute(new Void[0]);
	}
		
	/**
	 * 展示积分值
	 */
	private void showTotalPoints() {
		// Nothing is shown until the first load has set shopCards. Example: items costing 150
		// points ×2 and 80 ×1 give 380, and with a balance of 500 the remaining line shows 120.
		if(shopCards!=null){
			int totalPoints = 0;
			for (ShopCard shopCard : shopCards) {
				// The running sum is truncated to int after each addition.
				totalPoints =(int)(totalPoints+ shopCard.getGiftPoint()*shopCard.getBuyNumber());
			}
			myshopcart_cartallPoint.setText(new StringBuilder(String.valueOf(totalPoints)).append("分").toString());
			/*
			 * 记录总积分
			 */
			allPoints = totalPoints;
			myshopcart_userPoint.setText("剩余积分:"+formatter.format(balancePoints-allPoints)+"分");
		}
		
	 };
		
	/**
	  * 礼品list适配类
	  *
	  */
	 private class GiftAdapter extends BaseAdapter {
			
			Context context;
			public GiftAdapter(Context context) {
				this.context = context;
			}
			
			@Override
			public int getCount() {
				return shopCards == null ? 0 : shopCards.size();
			}

			@Override
			public Object getItem(int position) {
				return shopCards.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
						R.layout.shopcart_giftslist, null);
					viewHolder = new ViewHolder();
					viewHolder.giftImage=(ImageView) convertView.findViewById(R.id.giftslist_image);
					viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftslist_name);
					viewHolder.giftActpoints = (TextView) convertView.findViewById(R.id.giftslist_actpoints);
					viewHolder.deleteGiftBtn = (ImageButton) convertView.findViewById(R.id.deleteGiftBtn);
					viewHolder.giftNumChangeView = (ChangeNumView) convertView.findViewById(R.id.giftNumChangeView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Listeners are reattached on every bind, so a recycled row acts on the card now
				// at this position.
				final ShopCard shopCard = shopCards.get(position);
				viewHolder.giftName.setText(shopCard.getGiftName());
				DecimalFormat formatter = new DecimalFormat ("#.###"); 
				viewHolder.giftActpoints.setText("兑换积分："+formatter.format(shopCard.getGiftPoint())+"分");
				viewHolder.giftNumChangeView.setNum(shopCard.getBuyNumber());
				viewHolder.giftNumChangeView.setNumChangeListener(new ChangeNumView.NumChangeListener() {
					
					@Override
					public void onNumChange(int number) {
						// The database row is updated first, then the in-memory card, so the total
						// recomputed next matches what was stored.
						mShopCardDBProvider.updateGiftNumber(shopCard.get_id(), number);
						shopCard.setBuyNumber(number);
						showTotalPoints();//更新完毕后，计算总积分数额
					}
				});
				viewHolder.deleteGiftBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int deleteNum = mShopCardDBProvider.deleteGiftById(shopCard.get_id());
						// Only a delete of exactly one row counts as success. The shared cart
						// counter is then lowered and the whole list is reloaded, and the reload
						// resets that counter from the query count.
						if(deleteNum==1){
							Toast.makeText(context,  "删除成功", Toast.LENGTH_LONG).show(); 
						    IntefralExchangeDirActivity.shopcartNum--;
							LoadShopCardAsyncTask loadShopCardAsyncTask = new LoadShopCardAsyncTask(mShopCardDBProvider);
						    loadShopCardAsyncTask.execute(new Void[0]);
						}
					}
				});
				String imageGUID = shopCard.getGiftIconGUID();
				// Icons whose GUID equals this fixed value get no image lookup, and the row keeps
				// whatever image its view already holds.
				if (!imageGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					setGifImage(position, viewHolder.giftImage, imageGUID);			
				}
				return convertView;
			}
	 }
	 
	 static class ViewHolder{

			ImageView giftImage;
			TextView giftName;
			TextView giftActpoints;
			ImageButton deleteGiftBtn;
			ChangeNumView giftNumChangeView;
	 }
	 
	class LoadShopCardAsyncTask extends AsyncTask<Void, Void, List<ShopCard>> {

			ShopCardDBProvider shopCardDBProvider;

			public LoadShopCardAsyncTask(ShopCardDBProvider shopCardDBProvider) {
				this.shopCardDBProvider = shopCardDBProvider;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(null,getString(R.string.loading_data), null,null, true);
			}

			@Override
			protected List<ShopCard> doInBackground(Void... arg0) {
				List<ShopCard> shopCards = new ArrayList<ShopCard>();
				Cursor shopCardCursor = null;
				try {
					// Reads the member's cart rows, and the row count also sets the shared cart
					// counter. On any exception the rows read so far are returned, and the cursor
					// is still closed.
					shopCardCursor = shopCardDBProvider.queryMyshopCart(customerId,1);
					int count = shopCardCursor.getCount();
					Log.d("cody","shopcard size:"+count);
					IntefralExchangeDirActivity.shopcartNum = count;
					if (count > 0) {
						shopCardCursor.moveToFirst();
						do {
							ShopCard shopCard = new ShopCard();
							shopCard.set_id(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
							shopCard.setMemberId(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_MEMBERID)));
							shopCard.setGiftID(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
							shopCard.setGiftName(shopCardCursor.getString(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
							shopCard.setGiftPoint(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
							shopCard.setGiftIconGUID(shopCardCursor.getString(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
							shopCard.setBuyNumber(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
							shopCards.add(shopCard);
						} while (shopCardCursor.moveToNext());

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (shopCardCursor != null) {
						shopCardCursor.close();
					}
				}
				return shopCards;
			}

			@Override
			protected void onPostExecute(List<ShopCard> result) {
				super.onPostExecute(result);
				// The list is replaced before the adapter is notified, so getCount and getView see
				// the new rows. The total is then recomputed from them.
				shopCards = result;
				mOrderAdapter.notifyDataSetChanged();
				//更新总积分数额
				showTotalPoints();
				removeDialog(DIALOG_PROGRESS);
			}
	}
	 
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// Base-class request types take precedence. This screen's types are handled only when the
		// parent builds nothing.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			if (type == TYPE_GETEXCHANGESTARTPOINT) {// 获取积分起兑值
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.1/MClubIF3/MemberService.asmx";
				remoteProcessCall.Method = "GetExchangeStartPoint";
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("AuthKey", AuthKey);
				remoteProcessCall.Params = param;
			} else if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {// 获取附件下载地址
				// The type doubles as the key into doanloadGuids, so each row position maps to one
				// URL lookup for its icon GUID.
				String guid = doanloadGuids.get(type);
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "http://203.0.113.1/MClubIF3/UserLogin.asmx";
				remoteProcessCall.Method = "GetAttachmentDownloadURL";
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("Guid", guid);
				remoteProcessCall.Params = param;
			}
		}
		return remoteProcessCall;
	}
	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response))
			return true;
		SoapObject so = (SoapObject) response;
		if(type==TYPE_GETPOINTSBALANCE){//获取用户余额
			// The first property of the reply is the balance. The cart is loaded only now, so the
			// totals use it.
			balancePoints =Double.parseDouble(so.getPropertyAsString(0));
			filleShocartList();
		}else if (type==TYPE_GETEXCHANGESTARTPOINT){
			// A zero or negative reply leaves startPoints at its earlier value.
			int myStartPoints = Integer.parseInt(so.getProperty(0).toString());
			//服务器起兑值大于0，采用服务器起兑值
			if(myStartPoints>0){
				startPoints = myStartPoints;
			}
		
		}else if(type>=TYPE_GET_ATTACHEMENT_DOWNLOADURL){
			String imageUrl = String.valueOf(so.getProperty("GetAttachmentDownloadURLResult"));
			// An empty URL is reported as an error. The literal text "null" is ignored and nothing
			// is downloaded.
			if(TextUtils.isEmpty(imageUrl)){
				showError("错误", "非法，请重新登录");
			}else if ("null".equalsIgnoreCase(imageUrl)) {
			} else {
				downloadImage(type, imageUrl);
			}
		
		}
		return true;
	}
	private void downloadImage(final int guidKey, String imageUrl) {
		final String guidStr = doanloadGuids.get(guidKey);
		final Attachment att = new Attachment();
		// The preview flag is appended to the returned URL, and the file is saved under imageDir.
		att.setAttName(imageUrl+"&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);
		MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att,
				new MODCallback() {
					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object message) {
						// The pending entry is cleared whatever the outcome, so a later bind may
						// request this icon again. On success the file is decoded, cached under
						// its GUID and the list redrawn, so getView then finds the icon in memory.
						doanloadGuids.remove(Integer.valueOf(guidKey));
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							try {
								String path = message.toString();
								Bitmap bitmap = ImageLoader
										.decodeSampledBitmapFromResource(path);
								ImageLoader.getInstance()
										.addBitmapToMemoryCache(guidStr, bitmap);
								mOrderAdapter.notifyDataSetChanged();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}  catch (Exception e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onDownloadSize(int pos) {
					}
				});

	}
	
	/**
	 * 获取礼品本地图片
	 * @param position
	 * @param mImageView
	 * @param imageGUID
	 */
	private void setGifImage(final int position, ImageView mImageView, String imageGUID) {
		// The lookup order is memory cache, then the pending-download check, then the file
		// imageDir/GUID.jpg, then a remote request.
		Bitmap bitmap = ImageLoader.getInstance().getBitmapFromMemoryCache(
				imageGUID);
		if (bitmap == null) {
			// While a lookup for this GUID is pending, the placeholder is shown instead of
			// starting another.
			if (!doanloadGuids.containsValue(imageGUID)) {
				File destFile = new File(imageDir, imageGUID + ".jpg");
				if (destFile.exists()) {
					try {
						bitmap = ImageLoader
								.decodeSampledBitmapFromResource(destFile
										.getAbsolutePath());
						if (bitmap != null) {
							ImageLoader.getInstance().addBitmapToMemoryCache(imageGUID, bitmap);
							mImageView.setImageBitmap(bitmap);
						} else {
							// A file that fails to decode is deleted and fetched again, keyed by
							// this row's position plus one.
							destFile.delete();
							requestImage(position + 1, imageGUID);
						}

					} catch (Exception e) {

					} catch (OutOfMemoryError e) {
						mImageView.setImageResource(R.drawable.company_logo);
					}
				} else {
					requestImage(position + 1, imageGUID);
				}
			} else {
				mImageView.setImageResource(R.drawable.company_logo);
			}
		} else {
			mImageView.setImageBitmap(bitmap);
		}
	}

	private void requestImage(final int guidKey, String imageGUID) {
		// The GUID is recorded before sending, so getRequestContent and the download callback can
		// find it by this type.
		doanloadGuids.put(guidKey, imageGUID);
		sendRequest(this, guidKey, 0);
	}
}
