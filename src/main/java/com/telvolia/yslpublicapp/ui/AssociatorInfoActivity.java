/*
 * Loads the signed-in member's profile from a SOAP service, shows it in an editable form, and
 * sends the edited profile back. onCreate requests the member record; its response runs through
 * parseResponse into fillData, which stores mMember and then asks for the member's region chain,
 * the job-type list and the baby-relationship list. Those later requests and the save read
 * mMember, so they only make sense after the first response has been handled. Picker dialogs write
 * into the Vocation, HomeRole, OfficalCity and calendar fields, and updateMemberInfo2 checks them,
 * copies them into mMember and sends it encrypted.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.dialog.Dialog_City;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Dictionary_Data;
import com.telvolia.yslpublicapp.entity.Member;
import com.telvolia.yslpublicapp.entity.OfficialCity;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.model.provider.database.MCDatabaseHelper;
import com.telvolia.yslpublicapp.util.Util;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AssociatorInfoActivity extends BaseActivity {
    /**
     * Request type ids used by getRequestContent and parseResponse; some share a number with a
     * dialog id below, which is harmless because request ids and dialog ids are only compared in
     * separate switches.
     */
    private final int TYPE_GETSUPEROFFICIALCITYJSON = 3;
    private static final int TYPE_GETMYMEMBERINFO = 0;
    private static final int TYPE_UPDATEMEMBERINFO = 1;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DATE_DIALOG_ID = 3;// 宝宝生日
    private static final int YEAR_DIALOG_ID = 9;// 用户年龄
    private static final int CHOICE_Vocation_DIALOG = 7;// 职业
    private static final int CHOICE_HomeRole_DIALOG = 8;// 与宝宝关系

    private TextView tv_city;
    private EditText associatorName, ev_ReferrerMobile, ev_ReferrerPromoterMobile,
            babyName, homeAddress;
    private TextView registerPhone, babybirthday, associatorAge, tv_ReferrerMobile, tv_ReferrerPomoterMobile;
    private RadioButton radioMale, radioFemale;
    /**
     * mCalendar backs the baby-birthday picker and mYearCalendar backs the user-birthday picker;
     * fillData seeds them from the member and the date listeners update them.
     */
    private Calendar mCalendar, mYearCalendar;
    /**
     * One pattern for parsing the stored birthdays and for formatting picked dates, so what is
     * shown is what gets saved.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private final static int TYPE_GETVOCATIONCLASSIFYLIST = 7;// 获取职业信息
    private final static int TYPE_GETHOMEROLECLASSIFYLIST = 8;// 获取与宝宝关系信息
    /**
     * Null until the member-info response reaches fillData; the region request, the city dialog
     * and the save all dereference it.
     */
    private Member mMember;
    private MCDatabaseHelper mcDatabaseHelper;
    private Button bt_Vocation, bt_HomeRole;

    /**
     * Launch flags read from the intent: isFirst keeps the screen open after a save, and isMain
     * makes back navigation restart MainInfoActivity.
     */
    private boolean isFirst = false, isMain = false;
    /**
     * 省 直辖市
     */
    private OfficialCity provinceOfficialCity;


    /**
     * 市
     */
    private OfficialCity cityOfficialCity;


    /**
     * 区
     */
    private OfficialCity areaOfficialCity;
    /**
     * Rows for the two referrer numbers, hidden in parseResponse when the member has no value for
     * them.
     */
    private LinearLayout ll_ReferrerMobile, ll_ReferrerPomoterMobile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.associatorinfo);
        // The extra is read under the key "isFrst"; callers must use that exact key or isFirst
        // stays false.
        isFirst = getIntent().getBooleanExtra("isFrst", false);
        isMain = getIntent().getBooleanExtra("isMain", false);
        initView();
        mcDatabaseHelper = new MCDatabaseHelper(this);
        mCalendar = Calendar.getInstance();
        mYearCalendar = Calendar.getInstance();
        // The progress dialog shown here is removed when the member-info response arrives in
        // parseResponse.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GETMYMEMBERINFO, 0);
    }

    /**
     * Looks up the form views and routes clicks on the title bar, pickers and city field to
     * onClick.
     */
    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("修改资料");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.funBtn).setOnClickListener(this);

        associatorName = (EditText) findViewById(R.id.associatorName);
        registerPhone = (TextView) findViewById(R.id.registerPhone);
        homeAddress = (EditText) findViewById(R.id.homeAddress);
        babyName = (EditText) findViewById(R.id.babyName);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        babybirthday = (TextView) findViewById(R.id.babybirthday);
        associatorAge = (TextView) findViewById(R.id.associatorAge);
        ev_ReferrerMobile = (EditText) findViewById(R.id.ev_ReferrerMobile);
        ev_ReferrerPromoterMobile = (EditText) findViewById(R.id.ev_ReferrerPomoterMobile);

        tv_ReferrerMobile = (TextView) findViewById(R.id.tv_ReferrerMobile);
        tv_ReferrerPomoterMobile = (TextView) findViewById(R.id.tv_ReferrerPomoterMobile);

        bt_Vocation = (Button) findViewById(R.id.bt_Vocation);
        bt_Vocation.setOnClickListener(this);

        bt_HomeRole = (Button) findViewById(R.id.bt_HomeRole);
        bt_HomeRole.setOnClickListener(this);

        associatorAge.setOnClickListener(this);
        babybirthday.setOnClickListener(this);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);

        ll_ReferrerMobile = (LinearLayout) findViewById(R.id.ll_ReferrerMobile);
        ll_ReferrerPomoterMobile = (LinearLayout) findViewById(R.id.ll_ReferrerPomoterMobile);

    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // The base class gets the first chance to build the call; this switch runs only when it
        // returns null.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall == null) {
            // One parameter map per call; every request sends AuthKey, and some add a second,
            // request-specific value.
            Map<String, Object> Params = new HashMap<String, Object>();
            switch (type) {
                case TYPE_GETSUPEROFFICIALCITYJSON:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";
                    remoteProcessCall.Method = "GetSuperOfficialCityJson";

                    Params.put("AuthKey", AuthKey);
                    // Reads the member's region id, so this request must not be sent before
                    // fillData has set mMember.
                    Params.put("OfficialCity", mMember.getOfficialCity());
                    remoteProcessCall.Params = Params;
                    break;
                case TYPE_GETMYMEMBERINFO:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                    remoteProcessCall.Method = "GetMyMemberInfoJson";

                    Params.put("AuthKey", AuthKey);
                    remoteProcessCall.Params = Params;
                    break;
                case TYPE_UPDATEMEMBERINFO:

                    // The whole current mMember, including the fields updateMemberInfo2 just
                    // copied in, is serialized to JSON.
                    Gson gson = new Gson();
                    String memberJsonStr = gson.toJson(mMember);
                    Log.d("member_debug", "UpdateMemberInfoJson:" + memberJsonStr);
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                    remoteProcessCall.Method = "UpdateMemberInfoJson";

                    Params.put("AuthKey", AuthKey);
                    AESProvider aesProvider = new AESProvider();
                    // The JSON is encrypted with AESProvider before sending; responses are
                    // decrypted the same way in parseResponse.
                    Params.put("Member", aesProvider.encrypt(memberJsonStr));
                    remoteProcessCall.Params = Params;
                    break;
                case TYPE_GETVOCATIONCLASSIFYLIST:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                    remoteProcessCall.Method = "GetVocationClassifyListJson";

                    Params.put("AuthKey", AuthKey);
                    remoteProcessCall.Params = Params;
                    break;
                case TYPE_GETHOMEROLECLASSIFYLIST:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
                    remoteProcessCall.Method = "GetHomeRoleClassifyListJson";

                    Params.put("AuthKey", AuthKey);
                    remoteProcessCall.Params = Params;
                    break;
            }
        }
        return remoteProcessCall;
    }


    @Override
    public boolean parseResponse(int type, Object response) {
        try {
            // The job and relationship lists arrive alongside the region request sent by fillData,
            // and the region response is the one that closes the dialog.
            if (type != TYPE_GETVOCATIONCLASSIFYLIST && type != TYPE_GETHOMEROLECLASSIFYLIST)// 职业和与宝宝关系的请求不关闭加载框
                removeDialog(DIALOG_PROGRESS);
            // A true result from the base class means it has already handled a failed response, so
            // nothing is parsed.
            boolean hasError = super.parseResponse(type, response);
            if (hasError)
                return true;
            SoapObject soapObject = (SoapObject) response;
            switch (type) {
                // Property 0 carries the encrypted member JSON; it is decrypted, turned into a
                // Member and cached under "Member" before the form is filled.
                case TYPE_GETMYMEMBERINFO:
                    Member member = new Member();
                    Gson g = new Gson();
                    Type mt = new TypeToken<Member>() {
                    }.getType();
                    AESProvider aesProvider = new AESProvider();
                    String mJsonStr = aesProvider.decrypt(soapObject
                            .getPropertyAsString(0));
                    member = g.fromJson(mJsonStr, mt);
                    util.setObjectValue("Member", member);
                    java.text.SimpleDateFormat sDate = new java.text.SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Yesterday is compared with the activation date: a member activated two
                        // days ago has yesterday after activeDate, so the referrer fields and
                        // birthday are locked; one activated today is not.
                        Date activeDate = sDate.parse(member.getActiveDate());
                        Calendar now = Calendar.getInstance();
                        now.add(Calendar.DAY_OF_MONTH, -1);
                        // The same lock also applies whenever getMemberType is above 1, whatever
                        // the activation date.
                        if (now.getTime().compareTo(activeDate) > 0 || member.getMemberType() > 1) {//账号已经激活后，或是其他用户进入这里不允许完善资料
                            babybirthday.setEnabled(false);
                            ev_ReferrerMobile.setEnabled(false);
                            ev_ReferrerPromoterMobile.setEnabled(false);
                            tv_ReferrerMobile.setTextColor(Color.GRAY);
                            tv_ReferrerPomoterMobile.setTextColor(Color.GRAY);
                        }
                        // An empty referrer number also disables its field and hides its whole
                        // row, so the member cannot add one later.
                        if (TextUtils.isEmpty(member.getReferrerMobile())) {
                            ev_ReferrerMobile.setEnabled(false);
                            tv_ReferrerMobile.setTextColor(Color.GRAY);
                            ll_ReferrerMobile.setVisibility(View.GONE);
                        }

                        if (TextUtils.isEmpty(member.getPromotorMobile())) {
                            ev_ReferrerPromoterMobile.setEnabled(false);
                            tv_ReferrerPomoterMobile.setTextColor(Color.GRAY);
                            ll_ReferrerPomoterMobile.setVisibility(View.GONE);
                        }

                        // This check comes after the lock so that an empty or placeholder birthday
                        // stays editable even on an activated account.
                        if (TextUtils.isEmpty(member.getBirthday()) || member.getBirthday().equals("1900-01-01"))//没填写宝宝生日时允许修改
                            babybirthday.setEnabled(true);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Filling the form also sends the three follow-up requests.
                    fillData(member);
                    break;
                case TYPE_GETVOCATIONCLASSIFYLIST:
                    Gson gsonVocation = new Gson();
                    Type vocationType = new TypeToken<ArrayList<Dictionary_Data>>() {
                    }.getType();
                    String vocationStr = new AESProvider().decrypt(soapObject.getProperty(0).toString());
                    // The decrypted list is kept in vocationList for position lookup, and its
                    // display names go into VocationData for the choice dialog.
                    vocationList = gsonVocation.fromJson(vocationStr, vocationType);
                    VocationData = Util.transdic(vocationList);
                    // The loop has no break, so if several entries have the member's id the button
                    // shows the last one's name; with no match it keeps its layout text.
                    for (Dictionary_Data dic : vocationList) {
                        if (dic.getID().equals(mMember.getVocation())) {
                            bt_Vocation.setText(dic.getName());
                        }
                    }
                    break;
                case TYPE_GETHOMEROLECLASSIFYLIST:
                    Gson gsonHomeRole = new Gson();
                    Type HomeRoleType = new TypeToken<ArrayList<Dictionary_Data>>() {
                    }.getType();
                    String HomeRoleStr = new AESProvider().decrypt(soapObject.getProperty(0).toString());
                    // Same flow as the job list: the decrypted relationship list and its names
                    // back the relationship choice dialog and label the button with the member's
                    // current choice.
                    HomeRoleList = gsonHomeRole.fromJson(HomeRoleStr, HomeRoleType);
                    HomeRoleData = Util.transdic(HomeRoleList);
                    for (Dictionary_Data dic : HomeRoleList) {
                        if (dic.getID().equals(mMember.getHomeRole())) {
                            bt_HomeRole.setText(dic.getName());
                        }
                    }
                    break;
                case TYPE_UPDATEMEMBERINFO:
                    // Property 0 is a numeric result code; each known negative code shows its own
                    // message, RESPONSE_OK is success, and any other value is shown raw after a
                    // generic failure message.
                    int errorCode = Integer.parseInt(soapObject.getPropertyAsString(0));
                    switch (errorCode) {
                        case -1201:
                            Toast.makeText(this, "更新的会员与当前登录的会员不匹配!", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case -1203:
                            Toast.makeText(this, "推荐人不符合推荐资格!", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case -1204:
                            Toast.makeText(this, "推荐导购号码无效!", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case -1202:
                            Toast.makeText(this, "电子邮箱地址已被其他人使用!", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case -4:
                            Toast.makeText(this, "推荐人号码不符合规则!", Toast.LENGTH_SHORT).show();
                            break;
                        // On success the local cache is updated and the member record is requested
                        // again.
                        case RESPONSE_OK:
                            // 更新会员资料写入本地
                            util.setObjectValue("Member", mMember);
                            sendRequest(this, TYPE_GETMYMEMBERINFO, 0);
                            // When opened with isFirst the screen stays open; otherwise it opens
                            // MyAffairsActivity and closes itself.
                            if (isFirst) {
                                sendRequest(this, TYPE_GETMYMEMBERINFO, 0);
                                Toast.makeText(this, "资料更新成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                openActivity(MyAffairsActivity.class);
                                Toast.makeText(this, "资料更新成功!", Toast.LENGTH_SHORT).show();
                                this.finish();
                            }
                            break;
                        default:
                            Toast.makeText(this, "更新失败" + soapObject.getPropertyAsString(0),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case TYPE_GETSUPEROFFICIALCITYJSON:
                    // Property 0 gives how many region levels the member's id has; zero or less
                    // means none, so only the progress dialog is closed.
                    int level = Integer.parseInt(soapObject.getProperty(0).toString());
                    if (level <= 0) {
                        removeDialog(DIALOG_PROGRESS);
                        break;
                    }
                    Gson gson = new Gson();
                    Type t = new TypeToken<OfficialCity>() {
                    }.getType();
                    String provStr, cityStr, areaStr;
                    // Each level adds one decrypted OfficialCity: level 1 fills only the province,
                    // level 2 adds the city, and levels 3 and 4 both add the area as well.
                    switch (level) {
                        case 1:
                            provStr = soapObject.getProperty("Prov").toString();
                            provinceOfficialCity = gson.fromJson(
                                    new AESProvider().decrypt(provStr), t);
                            tv_city.setText(provinceOfficialCity.getName());
                            break;


                        case 2:
                            provStr = soapObject.getProperty("Prov").toString();

                            cityStr = soapObject.getProperty("City").toString();

                            provinceOfficialCity = gson.fromJson(
                                    new AESProvider().decrypt(provStr), t);

                            cityOfficialCity = gson.fromJson(
                                    new AESProvider().decrypt(cityStr), t);

                            // The names are joined without a separator, so a province named A and
                            // a city named B show as "AB".
                            tv_city.setText(provinceOfficialCity.getName()
                                    + cityOfficialCity.getName());
                            break;

                        case 3:
                        case 4:
                            provStr = soapObject.getProperty("Prov").toString();

                            cityStr = soapObject.getProperty("City").toString();

                            areaStr = soapObject.getProperty("Area").toString();


                            provinceOfficialCity = gson.fromJson(
                                    new AESProvider().decrypt(provStr), t);
                            cityOfficialCity = gson.fromJson(
                                    new AESProvider().decrypt(cityStr), t);
                            //区
                            areaOfficialCity = gson.fromJson(
                                    new AESProvider().decrypt(areaStr), t);
                            tv_city.setText(provinceOfficialCity.getName()
                                    + cityOfficialCity.getName() + areaOfficialCity.getName());
                            break;
                    }
                    // This is where the progress dialog opened in fillData is closed after a
                    // successful region lookup.
                    removeDialog(DIALOG_PROGRESS);
                    break;
            }
        } catch (Exception ex) {

        }

        // Any exception in this method is caught silently, and every path returns true.
        return true;
    }

    /**
     * Called by showDialog the first time each id is shown; the dialog is then reused, so later
     * openings pass through onPrepareDialog instead.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // The date pickers start at whatever the calendars hold when they are first built,
                // which is the member's stored date if fillData has already run, and today
                // otherwise.
                dialog = new DatePickerDialog(this, mDateSetListener, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case YEAR_DIALOG_ID:

                dialog = new DatePickerDialog(this, mUserSetListener, mYearCalendar.get(Calendar.YEAR), mYearCalendar.get(Calendar.MONTH),
                        mYearCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case CHOICE_Vocation_DIALOG:
                // The choice list is built from VocationData as it is when this dialog is first
                // created, and the tapped position is used to index both VocationData and
                // vocationList.
                dialog = new ChoiceItemDialog(this, "请选择职业", VocationData,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int position, long arg3) {
                                bt_Vocation.setText(VocationData[position]);
                                // Only the chosen id is stored in the Vocation field here; it is
                                // written to mMember when the form is saved.
                                Vocation = vocationList.get(position).getID();
                                dismissDialog(CHOICE_Vocation_DIALOG);
                            }
                        });
                break;
            case CHOICE_HomeRole_DIALOG:
                // Same flow as the job dialog, using HomeRoleData for the names and HomeRoleList
                // for the ids.
                dialog = new ChoiceItemDialog(this, "请选择与宝宝关系", HomeRoleData,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int position, long arg3) {
                                bt_HomeRole.setText(HomeRoleData[position]);
                                HomeRole = HomeRoleList.get(position).getID();
                                dismissDialog(CHOICE_HomeRole_DIALOG);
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
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        // Runs every time a reused dialog is shown, resetting the pickers to the calendar values
        // so a date picked and later changed elsewhere is shown correctly.
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case YEAR_DIALOG_ID:

                ((DatePickerDialog) dialog).updateDate(mYearCalendar
                        .get(Calendar.YEAR), mYearCalendar.get(Calendar.MONTH),
                        mYearCalendar.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }


    /**
     * The older two-argument form only resyncs the baby-birthday picker.
     */
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }


    /**
     * Copies the member into the form and into the activity's pending-choice fields, then starts
     * the three follow-up requests that depend on mMember.
     */
    private void fillData(Member member) {
        try {
            // mMember must be set first, because the requests sent at the end of this method read
            // it.
            this.mMember = member;
            Log.d("member_debug", "member id :" + member.getID());
            associatorName.setText(member.getRealName());
            registerPhone.setText(member.getMobile());
            homeAddress.setText(member.getAddress());
            babyName.setText(member.getBabyName());

            ev_ReferrerMobile.setText(member.getReferrerMobile());
            ev_ReferrerPromoterMobile.setText(member.getPromotorMobile());
            // An empty relationship or job id becomes "0", the value updateMemberInfo2 treats as
            // not chosen.
            HomeRole = TextUtils.isEmpty(member.getHomeRole()) ? "0" : member.getHomeRole();
            Vocation = TextUtils.isEmpty(member.getVocation()) ? "0" : member.getVocation();
            String sex = member.getSex();
            // Sex "1" checks male and "2" checks female; any other value leaves both radios
            // unchecked, and the save then asks for a selection.
            if ("1".equals(sex))
                radioMale.setChecked(true);
            else if ("2".equals(sex))
                radioFemale.setChecked(true);
            Date date;
            String birthday = member.getBirthday();
            // A birthday that fails to parse leaves the text and the picker calendar unchanged.
            if (!TextUtils.isEmpty(birthday)) {
                try {
                    date = sdf.parse(birthday);
                    babybirthday.setText(birthday);
                    mCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String UserBirthYear = member.getUserBirthDay();
            if (!TextUtils.isEmpty(UserBirthYear)) {
                try {
                    date = sdf.parse(UserBirthYear);
                    associatorAge.setText(UserBirthYear);
                    mYearCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Seeds the city id that the save checks; it stays 0 unless the member has a region or
            // one is picked in the city dialog.
            OfficalCity = member.getOfficialCity();


            // One progress dialog covers all three requests; the region response closes it.
            showProgress(null, getString(R.string.loading_data), null, null, true);

            sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
            sendRequest(this, TYPE_GETVOCATIONCLASSIFYLIST, 0);
            sendRequest(this, TYPE_GETHOMEROLECLASSIFYLIST, 0);

        } catch (Exception ex) {

        }
    }

    /**
     * Pending picker choices, written into mMember only when the form is saved; "0" and 0 mean
     * nothing chosen yet.
     */
    private String Vocation = "0";
    private String HomeRole = "0";
    private int OfficalCity = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_city:
                // Dialog_City opens at the member's current region and calls back with the full
                // name and id of the chosen region.
                Dialog dialog = new Dialog_City(this, new Dialog_City.OnMySetListener() {

                    @Override
                    public void onCitySet(String cityfullname, int city) {
                        // A non-positive id is ignored, so cancelling or making no choice keeps
                        // the previous city.
                        if (city > 0) {
                            tv_city.setText(cityfullname);
                            OfficalCity = city;
                            mMember.setOfficialCity(OfficalCity);
                        }


                    }
                }, AuthKey, mMember.getOfficialCity());
                dialog.show();
                break;
            case R.id.bt_HomeRole:
                showDialog(CHOICE_HomeRole_DIALOG);
                break;
            case R.id.associatorAge:
                showDialog(YEAR_DIALOG_ID);
                break;
            case R.id.babybirthday:
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.bt_Vocation:
                showDialog(CHOICE_Vocation_DIALOG);
                break;
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.funBtn:
                updateMemberInfo2();
                break;
        }
    }

    /**
     * Stores the picked baby birthday in mCalendar and shows it as text; the text is what gets
     * saved.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dataString = sdf.format(mCalendar.getTime());
            babybirthday.setText(dataString);
        }
    };


    /**
     * Same flow for the user's own birthday, kept in mYearCalendar and shown in associatorAge.
     */
    private DatePickerDialog.OnDateSetListener mUserSetListener = new

            DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mYearCalendar.set(Calendar.YEAR, year);
                    mYearCalendar.set(Calendar.MONTH, monthOfYear);
                    mYearCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String dataString = sdf.format(mYearCalendar.getTime());
                    associatorAge.setText(dataString);

                }
            };
    /**
     * Filled by the list responses; a list and its name array are used together, indexed by the
     * tapped position in the choice dialogs.
     */
    ArrayList<Dictionary_Data> vocationList, HomeRoleList;
    private String[] VocationData, HomeRoleData;


    /**
     * Checks the form in a fixed order and stops at the first failure with a toast: name,
     * relationship, baby name, birthday, sex, city.
     */
    private void updateMemberInfo2() {
        String realName = associatorName.getText().toString().trim();
        String mobile = registerPhone.getText().toString().trim();
        String address = homeAddress.getText().toString().trim();
        String babyNameStr = babyName.getText().toString().trim();
        String sex = "0";
        if (radioMale.isChecked())
            sex = "1";
        if (radioFemale.isChecked())
            sex = "2";
        String birthday = babybirthday.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(this, "请输入会员姓名!", Toast.LENGTH_SHORT).show();
        } else if (HomeRole.equals("0")) {
            Toast.makeText(this, "请选择与宝宝关系!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(babyNameStr)) {
            Toast.makeText(this, "请输入宝宝昵称!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(birthday)) {
            Toast.makeText(this, "请填写宝宝生日!", Toast.LENGTH_SHORT).show();
        } else if (sex.equals("0")) {
            Toast.makeText(this, "请填写宝宝性别!", Toast.LENGTH_SHORT).show();
        } else if (OfficalCity == 0) {
            Toast.makeText(this, "请选择所在城市!", Toast.LENGTH_SHORT).show();
        } else {

            // Only when every check passes are the values copied into mMember, which
            // getRequestContent then serializes for the update request.
            mMember.setReferrerMobile(ev_ReferrerMobile.getText().toString().trim());
            mMember.setPromotorMobile(ev_ReferrerPromoterMobile.getText().toString().trim());
            mMember.setVocation(Vocation);
            mMember.setHomeRole(HomeRole);
            // The user birthday is copied as shown and is not checked, so an empty value is sent
            // as empty.
            mMember.setUserBirthDay(associatorAge.getText().toString());
            mMember.setRealName(realName);
            mMember.setMobile(mobile);
            mMember.setOfficialCity(OfficalCity);
            mMember.setAddress(address);
            mMember.setBabyName(babyNameStr);
            mMember.setSex(sex);
            mMember.setBirthday(birthday);

            // The progress dialog is closed by parseResponse when the update result arrives.
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(this, TYPE_UPDATEMEMBERINFO, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed when the member never loaded or has a positive CRMID; otherwise a
        // toast asks the user to finish the profile and the screen stays.
        if (mMember == null || mMember.getCRMID() > 0) {// 会员资料未能加载时也可返回
            if (isMain) {
                Intent it = new Intent(this, MainInfoActivity.class);
                // CLEAR_TOP brings an existing MainInfoActivity to the front and closes the
                // activities above it instead of stacking another copy.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("isFirst", true);
                startActivity(it);
                System.gc();
                finish();
            } else
                super.onBackPressed();
        } else {
            Toast.makeText(this, "请您完善您的会员资料，以便进行积分充值及兑换!", Toast.LENGTH_SHORT).show();
        }
    }
}
