/*
 * Drives the member's personal-centre screen: it shows the stored member's name, birthday and
 * avatar, fetches the points balance and city name from SOAP services, and routes each menu tap to
 * another screen. Requests go out through the inherited sendRequest, which calls getRequestContent
 * to build the call for a type code and later parseResponse with the reply, so every new request
 * type needs a case in both. Changing the avatar runs from onClick (camera or gallery chooser)
 * through onActivityResult, which leaves a file path in imagepath, to an upload request whose
 * success triggers a member reload. The photo bitmap, imagepath and mCurrentPhotoFile are shared
 * across these callbacks, and the back handlers recycle photo before leaving.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.DropDownDialog;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.MemberPointsInfo;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.ui.eshop.EShopOrderListActivity;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.PopupWindowUtil;
import com.telvolia.yslpublicapp.util.TakePicTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

// 个人中心
public class MyAffairsActivity extends BaseActivity {
    /**
     * Hidden in initView, but its click still starts an upload once imagepath holds a path; it
     * also anchors the upload-confirmation popup.
     */
    private Button funBtn;// 上传
    /**
     * Loaded from util under the key "Member" and reloaded after a successful avatar upload; its
     * CRM ID, name, birthday, city ID and image GUID feed the screen and the city request.
     */
    private Member member;
    private LinearLayout ll_willExpire;//即将过期积分
    /**
     * Camera result after rotation and scaling; shown in the avatar view when the upload is
     * confirmed, and recycled by the back handlers.
     */
    private Bitmap photo;
    private ImageView iv_mbicon;
    private Dialog picdialog;
    /**
     * Set when the camera is launched, read back in onActivityResult case 1, overwritten there
     * with the processed JPEG, and deleted once the upload reply arrives.
     */
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    private TextView tv_points;
    private TextView tv_city;
    private Button magazineSub;//免费杂志订阅
    /**
     * Starts as a default-constructed object so a tap on the points row before the reply arrives
     * still has something to read; replaced by the decrypted reply.
     */
    private MemberPointsInfo pointsInfo = new MemberPointsInfo();
    private TextView willExpireIntegral;
    private TextView willExpireDate;
    /**
     * Request type codes passed to sendRequest and switched on in getRequestContent and
     * parseResponse; they must not collide with codes the base class handles, such as
     * TYPE_INIT_GETMYMEMBERINFO.
     */
    private static final int TYPE_GETPOINTSINFO = 1;
    private static final int TYPE_LOGOUT = 2;
    private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 6;
    private static final int TYPE_UPLOADMEMBERPICTURE = 7;

    /**
     * Path of the image to upload; getRequestContent reads it for TYPE_UPLOADMEMBERPICTURE, so it
     * must be set before that request is sent, and parseResponse sets it back to null when the
     * upload answers.
     */
    private String imagepath;
    /**
     * Folder on external storage named by a string resource; the camera writes into it and
     * ImageTool uses it together with the image GUID to show the avatar.
     */
    private String imageDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaffaits);
        // Computed before initView runs, because initView already loads the avatar from this
        // directory.
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getResources().getString(R.string.LOWImagePath);
        initView();
    }

    private void initView() {
        member = (Member) util.GetObjectValue("Member");
        // A CRM ID of 0 opens the profile editor with the "isFrst" extra on top, but this screen
        // is still fully built underneath and is what the user sees after leaving the editor.
        if (member.getCRMID() == 0) {
            Toast.makeText(this, "您必须先完善您的会员资料!", Toast.LENGTH_SHORT).show();
            Intent intent_user = new Intent(this, AssociatorInfoActivity.class);
            intent_user.putExtra("isFrst", true);
            startActivity(intent_user);
        }
        ll_willExpire = (LinearLayout) findViewById(R.id.ll_willExpire);
        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText("个人中心");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(this);
        funBtn.setVisibility(View.INVISIBLE);
        findViewById(R.id.bt_edit).setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.ll_mypoints).setOnClickListener(this);
        findViewById(R.id.eshopOrder).setOnClickListener(this);
        findViewById(R.id.ll_more).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        findViewById(R.id.deliveryAddress).setOnClickListener(this);
        findViewById(R.id.giftOrder).setOnClickListener(this);

        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_pdtzs).setOnClickListener(this);
        findViewById(R.id.ll_recommend).setOnClickListener(this);

        findViewById(R.id.btnPM).setOnClickListener(this);
        findViewById(R.id.btnHome).setOnClickListener(this);
        findViewById(R.id.btnOC).setOnClickListener(this);

        magazineSub = (Button) findViewById(R.id.magazineSub);
        magazineSub.setOnClickListener(this);

        findViewById(R.id.emailRegister).setOnClickListener(this);//电子邮箱注册

        TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_userName.setText(member.getRealName());
        //出生年月
        TextView tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_birthday.setText(member.getBirthday());
        //积分
        tv_points = (TextView) findViewById(R.id.tv_points);
        //所在地区
        tv_city = (TextView) findViewById(R.id.tv_city);
        //即将过期积分
        willExpireIntegral = (TextView) findViewById(R.id.willExpireIntegral);
        //即将过期日期
        willExpireDate = (TextView) findViewById(R.id.willExpireDate);
        //获取会员积分信息
        getData();
        // The points and city requests run side by side under the single progress dialog opened in
        // getData; both reply handlers call removeDialog, so whichever answers first dismisses it.
        sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);

        funBtn.setVisibility(View.INVISIBLE);
        // 会员头像
        iv_mbicon = (ImageView) findViewById(R.id.iv_mbicon);
        iv_mbicon.setOnClickListener(this);
        // The avatar is loaded only when the image GUID differs from this constant; otherwise the
        // layout's own image stays.
        if (!member.getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
            //根据  imageGUID 设置头像
            ImageTool.setGifImage(imageDir, iv_mbicon, member.getImageGUID());// 设置主页会员头像
        }
    }

    /**
     * Builds the camera file name from the literal IMG prefix, the current date and time to the
     * second, and ".jpg"; two shots within the same second get the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";

    }

    //获取会员积分信息
    private void getData() {
        // Opens the shared progress dialog that the points or city reply later removes.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(MyAffairsActivity.this, TYPE_GETPOINTSINFO, 0);
    }


    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // The base class gets the first chance: any non-null call it returns is used unchanged, so
        // types it handles never reach the switch below, and an unknown type returns an empty
        // RemoteProcessCall.
        RemoteProcessCall content = super.getRequestContent(type);

        if (content != null) {
            return content;
        }

        content = new RemoteProcessCall();
        Map<String, Object> params = new HashMap<>();
        switch (type) {
            case TYPE_GETPOINTSINFO://获取会员积分信息
                content = new RemoteProcessCall();
                content.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                content.Method = "GetPointsInfoJson";
                params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                content.Params = params;
                break;
            case TYPE_LOGOUT://退出登录
                content = new RemoteProcessCall();
                content.REMOTE = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
                content.Method = "Logout";
                params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                content.Params = params;
                break;
            case TYPE_GETSUBCITYSBYSUPERJSON_AREA:
                content = new RemoteProcessCall();
                content.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
                content.Method = "GetCityFullName";
                params.put("AuthKey", AuthKey);
                // Sends the member's official city ID; the reply is the full city name shown in
                // tv_city.
                params.put("CityID", member.getOfficialCity());
                content.Params = params;
                break;

            // Unlike the other cases, this one reuses the call object and map created before the
            // switch.
            case TYPE_UPLOADMEMBERPICTURE://上传会员头像
                content.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                content.Method = "UploadMemberPicture";
                params.put("AuthKey", AuthKey);
                // The file at imagepath is read and encoded through TakePicTool, with 200 as its
                // size argument, at the moment the request is built, so the file must still exist
                // then.
                params.put("PicData", new TakePicTool(this).bitmaptoString(imagepath, 200));
                content.Params = params;
                break;
        }
        return content;
    }


    @SuppressWarnings("unchecked")
    @Override
    public boolean parseResponse(int type, Object response) {
        // Replies reach this switch only when the base class did not consume them, and the method
        // returns true either way; each reply is cast to a SoapObject whose first property carries
        // the payload.
        if (!super.parseResponse(type, response)) {
            SoapObject result = (SoapObject) response;
            switch (type) {
                // Reached after a successful upload: re-reads the stored Member and reloads the
                // avatar by its GUID, and closes the progress dialog the upload success branch
                // left open.
                case TYPE_INIT_GETMYMEMBERINFO:
                    removeDialog(DIALOG_PROGRESS);
                    member = (Member) util.GetObjectValue("Member");
                    if (member != null && !member.getImageGUID().equals("00000000-0000-0000-0000-000000000000"))
                        ImageTool.setGifImage(imageDir, iv_mbicon, member.getImageGUID());
                    break;
                case TYPE_GETPOINTSINFO://获取会员积分信息(新)
                    removeDialog(DIALOG_PROGRESS);
                    Gson gson = new Gson();
                    Type objtype = new TypeToken<MemberPointsInfo>() {
                    }.getType();
                    // The first property is encrypted text; AESProvider decrypts it to JSON, which
                    // Gson maps onto MemberPointsInfo.
                    String decryptData = new AESProvider().decrypt(result.getPropertyAsString(0));
                    pointsInfo = gson.fromJson(decryptData, objtype);
                    tv_points.setText(pointsInfo.getBalancePoints() + "分");
                    // When the expiring points equal the string "0", both expiry fields keep their
                    // layout text.
                    if (!pointsInfo.getWillExpirePoints().equals("0")) {//将要过期积分不为0
                        willExpireIntegral.setText(pointsInfo.getWillExpirePoints() + "分");//即将过期积分
                        willExpireDate.setText(pointsInfo.getWillExpireDate());//即将过期日期
                    }

                    break;
                case TYPE_LOGOUT://退出登录
                    removeDialog(DIALOG_PROGRESS);
                    // Only a result code of 0 clears the session; any other code just closes the
                    // progress dialog and keeps the user on this screen.
                    int rerultCode = Integer.parseInt(result.getPropertyAsString(0));
                    switch (rerultCode) {
                        case 0:
                            // Empties the stored password and auth key, nulls the cached data
                            // array, removes the member record and drops the application's
                            // rsakeys.
                            util.setStringValue("Password", "");
                            util.setStringValue("AuthKey", "");
                            util.setObjectValue("DataArray", null);
                            util.Remove("Member");
                            MCApplication.getInstance().rsakeys=null;

                            // Each ShareSDK platform authorization is removed only when isValid
                            // reports one, so platforms never used are left alone.
                            Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
                            if (qq.isValid()) {
                                qq.removeAccount();
                            }
                            Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                            if (sinaWeibo.isValid()) {
                                sinaWeibo.removeAccount();
                            }
                            Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
                            if (wechat.isValid()) {
                                wechat.removeAccount();
                            }

                            // Opens the login-type screen and finishes this one, so back does not
                            // return to the logged-out profile.
                            openActivity(LoginTypeActicity.class);
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
                case TYPE_GETSUBCITYSBYSUPERJSON_AREA:
                    removeDialog(DIALOG_PROGRESS);
                    // String.valueOf turns a null property into the text "null", which is why that
                    // text is handled apart from an empty reply.
                    String areaStr = String.valueOf(result.getProperty(0));
                    if (TextUtils.isEmpty(areaStr)) {
                        showError("错误", "非法，请重新登录");
                    } else if ("null".equalsIgnoreCase(areaStr)) {
                        Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Spaces are stripped before display, e.g. "广东省 广州市" becomes "广东省广州市".
                        tv_city.setText(areaStr.replace(" ", ""));
                    }
                    break;
                case TYPE_UPLOADMEMBERPICTURE://上传会员头像
                    // The camera file is deleted and imagepath cleared whatever the result, so
                    // after a failed upload the user must take or pick a picture again.
                    if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
                        mCurrentPhotoFile.delete();
                    }
                    imagepath = null;
                    // Negative codes count as failure; zero or positive starts
                    // TYPE_INIT_GETMYMEMBERINFO while the progress dialog stays open.
                    int resultCode = Integer.parseInt(result.getPropertyAsString(0));
                    if (resultCode < 0) {
                        removeDialog(DIALOG_PROGRESS);
                        showShortToast("头像上传失败！");
                    } else {
                        showShortToast("头像上传成功！");
                        //更新头像信息
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        sendRequest(MyAffairsActivity.this, TYPE_INIT_GETMYMEMBERINFO, 0);
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Used only by the home and activity-list entries; "tab2" selects the starting tab in
        // MainTabActivity.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btnHome://主页
                openActivity(MainInfoActivity.class, bundle);
                finish();
                break;
            case R.id.btnPM://活动列表
                bundle.putString("curTab", "tab2");
                openActivity(MainTabActivity.class, bundle);
                finish();
                break;
            case R.id.btnOC://会员中心
                // When isLimit returns true the tap does nothing more.
                if (isLimit(v)) return;
                openActivity(OnLineQA.class);
                finish();
                break;
            case R.id.iv_mbicon://头像
                System.gc();
                // Builds a two-item chooser: item 0 launches the camera, any other item the
                // gallery picker.
                ArrayList<DicDataItem> tabs = new ArrayList<>();
                DicDataItem item = new DicDataItem();
                item.setName("拍照");
                tabs.add(item);
                item = new DicDataItem();
                item.setName("照片");
                tabs.add(item);
                picdialog = new DropDownDialog<DicDataItem>(this, "请选择照片", "Name", tabs, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        if (pos == 0) {
                            // 从相机
                            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The target file is kept in the field because onActivityResult relies
                            // on it, not on the returned intent, to find the captured image.
                            mCurrentPhotoFile = new File(imageDir,
                                    getPhotoFileName());
                            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                            // Request codes 1 and 2 must match the cases in onActivityResult.
                            startActivityForResult(it, 1);
                        } else {
                            // 从相册
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            String IMAGE_UNSPECIFIED = "image/*";
                            intent.setType(IMAGE_UNSPECIFIED);
                            Intent wrapperIntent = Intent.createChooser(intent, null);
                            startActivityForResult(wrapperIntent, 2);

                        }
                        picdialog.dismiss();
                    }
                });
                picdialog.show();


                break;
            case R.id.bt_edit:// 进入编辑界面
                // Entries guarded by AuthKey do nothing at all when the key is empty; no message
                // is shown.
                if (!TextUtils.isEmpty(AuthKey)) {
                    Intent intent = new Intent(MyAffairsActivity.this, AssociatorInfoActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_mypoints://我的积分
                Bundle bundle1 = new Bundle();
                bundle1.putString("curTab", "tab6");// 进入积分页面
                // Passes the balance as text; before the points reply it comes from the default
                // pointsInfo.
                bundle1.putString("MyPoints", pointsInfo.getBalancePoints());// 传递积分
                openActivity(MainTabActivity.class, bundle1);
                break;
            case R.id.ll_collect: //我的收藏
                Bundle bundle2 = new Bundle();
                bundle2.putString("curTab", "tab7");
                openActivity(MainTabActivity.class, bundle2);
                break;
            case R.id.ll_pdtzs://产品追溯
                openActivity(ProductRetrospectActivity.class);
                break;
            case R.id.ll_recommend: //推荐给好友
                String shareTitle = "雅妈宝贝分享";
                String shareTxt = "雅妈宝贝APP （Android版）为各位实现注册登录、自助积分充值、线上下单兑换、优惠信息随时浏览、育儿知识了解等功能，事不宜迟，赶快来体验吧！\n 扫一扫，下载雅妈宝贝APP，积分、兑换一手掌握！详情:http://app.example/MClub/APP";
                String imgUrl = "http://app.example/MClub/Images/APPLOGO.png";
                String shareUrl = "http://app.example/MClub/APP/";
                // Hands the fixed share title, text, image link and page link to the inherited
                // showShare.
                showShare(false, null, false, shareTitle, shareTxt, imgUrl, shareUrl);
                break;
            case R.id.ll_more://更多
                openActivity(MoreActivity.class);
                break;
            case R.id.ll_logout:// 注销
                // Logout is sent only from the popup's callback, and the position it reports is
                // ignored.
                new PopupWindowUtil().showLogoutPop(v, this, new PopupWindowUtil.PopClickListener() {
                    @Override
                    public void onClick(int position) {
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        sendRequest(MyAffairsActivity.this, TYPE_LOGOUT, 0);
                    }
                });
                break;
            case R.id.giftOrder:
                if (!TextUtils.isEmpty(AuthKey)) {
                    Intent intent1 = new Intent(this, MyExchangeOrderActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.eshopOrder:
                if (!TextUtils.isEmpty(AuthKey)) {
                    Intent intent1 = new Intent(this, EShopOrderListActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.deliveryAddress:
                if (!TextUtils.isEmpty(AuthKey)) {
                    Intent intent1 = new Intent(this, DeliveryAddressActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.emailRegister:
                if (!TextUtils.isEmpty(AuthKey)) {
                    Intent intent1 = new Intent(this, EmailRegisterActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.magazineSub:
                if (!TextUtils.isEmpty(AuthKey)) {
                    Intent intent1 = new Intent(this, MagazineSubActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.navBack:
                // The ImageView is cleared before the recycle so it never draws a recycled bitmap.
                if (photo != null && !photo.isRecycled()) {
                    iv_mbicon.setImageDrawable(null);
                    photo.recycle();
                }
                // Returns to MainInfoActivity with FLAG_ACTIVITY_CLEAR_TOP rather than calling
                // finish.
                openActivity(MainInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
                break;
            case R.id.funBtn:
                // Without a path the tap is ignored.
                if (imagepath != null) {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(MyAffairsActivity.this, TYPE_UPLOADMEMBERPICTURE, 0);
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles camera code 1 and gallery code 2, then passes the result to the base class,
        // ignoring any exception it throws; the early returns on a decode or pick failure skip
        // that base call.
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        int degree;
        Matrix matrix;
        ExifInterface exifInterface;
        switch (requestCode) {
            case 1:  //拍照
                BufferedOutputStream bos = null;
                try {
                    degree = 0;
                    try {
                        exifInterface = new ExifInterface(mCurrentPhotoFile.getPath());
                        // EXIF orientation tags map to degrees, e.g. ORIENTATION_ROTATE_90 becomes
                        // 90; any other tag, or a failed read, leaves 0 and the image is not
                        // rotated.
                        degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (degree) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                            default:
                                degree = 0;
                                break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    matrix = new Matrix();
                    matrix.postRotate(degree);
                    // Two-pass decode: the first pass reads only the dimensions, then
                    // Tools.calculateInSampleSize picks a sample size toward 200 by 200 so the
                    // full-size photo is never loaded.
                    bfOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mCurrentPhotoFile.getPath(), bfOptions);
                    bfOptions.inSampleSize = Tools.calculateInSampleSize(bfOptions, 200, 200);
                    bfOptions.inJustDecodeBounds = false;
                    photo = BitmapFactory.decodeFile(mCurrentPhotoFile.getPath(), bfOptions);
                    if (photo != null) {
                        // Applies the EXIF rotation; the filter flag smooths the rotated result.
                        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                        //////////////////////////////////////////////////////水印
                        int w = photo.getWidth();
                        int h = photo.getHeight();
                        float rate;
                        // rate scales the longest side down to at most 1024 and never enlarges:
                        // 2000×1500 gets 0.512 and becomes 1024×768, while 600×400 gets 1.28,
                        // clamped to 1.
                        if (w > h)
                            rate = (float) 1024 / w;
                        else
                            rate = (float) 1024 / h;
                        if (rate > 1)
                            rate = 1;
                        w = (int) (w * rate);
                        h = (int) (h * rate);
                        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bm);
                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        // Only a rate below 1 rescales photo; with rate 1 and a height of exactly
                        // 1024, rate becomes 0.85, which only lowers the JPEG quality below.
                        if (rate < 1) {
                            photo = Bitmap.createScaledBitmap(photo, w,
                                    h, false);
                        } else if (h == 1024) rate = (float) 0.85;

                        canvas.drawBitmap(photo, 0, 0, paint);
                        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG
                                | Paint.DEV_KERN_TEXT_FLAG);

                        // The text is yellow, measured so its right end sits 10 pixels from the
                        // right edge, with its baseline 26 pixels above the bottom.
                        paintText.setTextSize(20);
                        paintText.setTypeface(Typeface.DEFAULT);
                        paintText.setColor(Color.YELLOW);
                        String str = "";
                        float length = paintText.measureText(str);
                        canvas.drawText(str, w - length - 10, h - 26, paintText);
                        // Overwrites the camera file with the processed bitmap at JPEG quality 100
                        // times rate, so the 2000×1500 example is saved at quality 51.
                        bos = new BufferedOutputStream(new FileOutputStream(mCurrentPhotoFile));
                        bm.compress(Bitmap.CompressFormat.JPEG, (int) (100 * rate), bos);
                        // bm's pixels are already written, so it is recycled at once; photo is
                        // kept for the avatar view.
                        if (!bm.isRecycled())
                            bm.recycle();
                        //////////////////////////////////////////////////////水印
                        imagepath = mCurrentPhotoFile.getPath();
                        if (imagepath != null && !TextUtils.isEmpty(imagepath)) {
                            new PopupWindowUtil().showUpLoadPicPop(funBtn, this, new PopupWindowUtil.PopClickListener() {
                                @Override
                                public void onClick(int position) {
                                    iv_mbicon.setImageBitmap(photo);
                                    showProgress(null, getString(R.string.loading_data), null, null, true);
                                    sendRequest(MyAffairsActivity.this, TYPE_UPLOADMEMBERPICTURE, 0);
                                }
                            });
                        }
                    } else {
                        // 图片解码失败时直接返回
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream whether compression succeeded or threw.
                    try {
                        if (bos != null)
                            bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 2:  //选择本地图片
                try {
                    // A null data intent skips the pick entirely and leaves imagepath unchanged.
                    if (data != null) {
                        TakePicTool takePicTool = new TakePicTool(this);
                        // TakePicTool resolves the returned intent to a file path; a null or empty
                        // path shows no popup.
                        imagepath = takePicTool.afterChosePic(data);
                        if (imagepath != null && !TextUtils.isEmpty(imagepath)) {
                            new PopupWindowUtil().showUpLoadPicPop(funBtn, this, new PopupWindowUtil.PopClickListener() {
                                @Override
                                public void onClick(int position) {
                                    // Previews the picked file in the avatar view with 200 as the
                                    // size argument, then uploads from the same imagepath.
                                    ImageTool.setGifImage(imagepath, iv_mbicon, 200);
                                    showProgress(null, getString(R.string.loading_data), null, null, true);
                                    sendRequest(MyAffairsActivity.this, TYPE_UPLOADMEMBERPICTURE, 0);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // 选择图片出错时直接返回
                    return;
                }
                break;
        }
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // 忽略父类处理中的异常
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the base class; nothing on this screen is rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

    // 销毁回调方法
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown; System.gc is only a hint to the runtime.
        System.gc();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base handler always runs first, but its result is ignored: only the back key is
        // reported as handled, after the camera bitmap is recycled, and every other key returns
        // false.
        super.onKeyDown(keyCode, event);
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (photo != null && !photo.isRecycled()) {
                    iv_mbicon.setImageDrawable(null);
                    photo.recycle();
                }
                b = true;
                break;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // Does not call the base implementation; it recycles the camera bitmap, clearing the view
        // first, and opens MainInfoActivity with FLAG_ACTIVITY_CLEAR_TOP.
        if (photo != null && !photo.isRecycled()) {
            iv_mbicon.setImageDrawable(null);
            photo.recycle();
        }
        Bundle bundle = new Bundle();
        // The "isFirst" extra is set to true only on this path; the navBack button passes no
        // bundle.
        bundle.putBoolean("isFirst", true);
        openActivity(MainInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
    }
}
