/*
 * Collects, as string constants only, the remote service addresses, the namespace, the remote
 * operation names and the request parameter keys used to call the ASMX web services. Nothing here
 * builds a request: callers combine an address, an operation name and the matching parameter keys
 * themselves, so each value must match the server's spelling exactly, including case. The API_,
 * APT_ and PARAM_ prefixes carry no meaning in the values. Several constants hold the same text,
 * so editing one does not change its twin.
 */
package com.telvolia.yslpublicapp.common;

//Webservice API定义
public class APIWEBSERVICE {
	// #region MAGIC定义
	// Namespace
	public static final String REMOTE_NAMESPACE = "http://service.example/DataInterface/";

	// 远程业务WEB服务地址
    public static final String REMOTE_LOGINURL = "http://203.0.113.10/MClubIF3/UserLogin.asmx";
    /**
     * Member service address; every address here shares one host and path prefix, so moving the
     * services means editing each address constant.
     */
    public static final String REMOTE_MemberURL = "http://203.0.113.10/MClubIF3/MemberService.asmx";
    /**
     * Official-city service address, a separate endpoint from the member and login services.
     */
    public static final String REMOTE_OfficialCityURL = "http://203.0.113.10/MClubIF3/OfficialCityService.asmx";

	// 自助升级WEB服务地址
    public static final String REMOTE_UpdateURL = "http://203.0.113.10/MClubIF3/APKAutoUpdate.asmx";

    /**
     * Another address on the same host; a constant here only names the address, and which
     * operations are sent to it is up to the caller.
     */
    public static final String REMOTE_VerifyURL = "http://203.0.113.10/MClubIF3/VCIFService.asmx";

    /**
     * Knowledge-base article service address, separate from the notice service on the next line.
     */
    public static final String REMOTE_KBARTICLESERVICE = "http://203.0.113.10/MClubIF3/KBArticleService.asmx";
    public static final String REMOTE_NOTICESERVICE = "http://203.0.113.10/MClubIF3/NoticeService.asmx";

    // 获取保存密钥
    public static final String API_ApplyAESEncryptKey="ApplyAESEncryptKey";
	// API_方法名定义
	public static final String API_APLOGIN = "LoginEx2";

	// 快速登录
	public static final String API_QUICKLOGIN = "QuickLogin";
	// 发送快速登录验证码
	public static final String API_SENDQUICKLOGINVERIFYCODE = "SendQuickLoginVerifyCode";

		/**
		 * Holds the same operation text as API_GETCITYFULLNAME further down, so both constants
		 * reach the same remote method and must be edited together to stay equal.
		 */
		public static final String APT_GETCITYFULLNAME = "GetCityFullName";

		// 重置密码验证码
		public static final String APT_SENDVERIFYCODE = "SendVerifyCode";
		/**
		 * The text VerifyCode is also the value of the parameter key
		 * PARAM_RESETPASSWORD_VERIFYCODE; the two constants have equal values but different roles.
		 */
		public static final String APT_VERIFYCODE = "VerifyCode";
		/**
		 * Resend counterpart to APT_SENDVERIFYCODE, a distinct remote operation name.
		 */
		public static final String APT_RESENDVERIFYCODE = "ReSendVerifyCode";
        /**
         * Value is SendVerifyCodeWithParam; the VERIFU spelling exists only in the constant name,
         * not in the value sent.
         */
        public static final String APT_SENDVERIFUCODE_WITHPARAM = "SendVerifyCodeWithParam";

		// 发送邮件注册功能
		public static final String APT_SENDUSERREGISTERMAIL = "SendUserRegisterMail";

		//积分抽奖
		public static final String API_GETPOINTSINFOJSON = "GetPointsInfoJson";
		/**
		 * The ATTACHEMENT spelling belongs only to the constant name; the value reads Attachment.
		 */
		public static final String API_GET_ATTACHEMENT_DOWNLOADURL="GetAttachmentDownloadURL";
		/**
		 * Plain comment operation, distinct from KBArticleAddComment and FeedBackComment declared
		 * elsewhere in this class.
		 */
		public static final String API_ADDCOMMENT= "AddComment";
		public static final String API_GETPRODUCTCATALOGSJSON ="GetProductCatalogsJson";
		public static final String API_GETPRODUCTBYCATALOGJSON ="GetProductByCatalogJson";
		public static final String API_GETINTEGRALHELPSTRINGJSON="GetIntegralHelpStringJson";
		public static final String API_GETMEMBERBABYLISTJSON="GetMemberBabyListJson";
		public static final String API_MEMBERADDBABYINFOJSON="MemberAddBabyInfoJson";
		// 修改宝宝信息
		public static final String API_MEMBERUPDATEBABYINFOJSON="MemberUpdateBabyInfoJson";
		// 删除宝宝信息
		public static final String API_MEMBERDELETEBABYINFO="MemberDeleteBabyInfo";
		// 设置主宝宝
		public static final String API_MEMBERSETPRIMARYBABY="MemberSetPrimaryBaby";
		/**
		 * GetNewNoticeListByCatalog further down is a separate operation without the Json suffix,
		 * so the two values cannot be swapped.
		 */
		public static final String API_GETNOTICELISTBYCATALOGJSON="GetNoticeListByCatalogJson";
		/**
		 * Value has no Json suffix, unlike most of the list queries in this class.
		 */
		public static final String API_SETHASREAD="SetHasRead";
		// 商城接口
		public static final String API_GETGIFCATALOGS ="GetGiftCatalogsJson";
		public static final String API_GETGIFTSBYCATALOG ="GetGiftsByCatalogJson";
		/**
		 * Separate operation from AddComment and KBArticleAddComment.
		 */
		public static final String API_FEEDBACKCOMMENT="FeedBackComment";
		// 查询当前积分可兑换的礼品信息
		public static final String API_GETEXCHANGESTARTPOINT = "GetExchangeStartPoint";


		// 上传会员图片
		public static final String API_UPLOADMEMBERPICTURE="UploadMemberPicture";
		// 上传宝宝图片
		public static final String API_MEMBERUPLOADBABYPICTURE="MemberUploadBabyPicture";
		// 18. 查询热门礼品
		public static final String API_GETRECOMMENDHOTGIFTSJSON ="GetRecommendHotGiftsJson";
		// 19. 查询推荐到首页的礼品
		public static final String API_GETGIFTSRECOMMENDTOAPPJSON ="GetGiftsRecommendToAppJson";
		// 20. 查询礼品详细信息
		public static final String API_GETGIFTINVENTORY = "GetGiftInventory";
		// 21. 积分兑换
		public static final String API_CUSTOMEREXCHANGEORDERAPPLY= "CustomerExchangeOrderApply";
		// 22. 获取我的兑换单列表
		public static final String API_GETSALESORDERLISTJSON = "GetSalesOrderListJson";
		// 23. 查询订单取消原因列表
		public static final String API_GETSALESORDERCANCELREASONDICTJSON = "GetSalesOrderCancelReasonDictJson";
		// 24. 取消兑换单
		public static final String API_CANCELSALESORDER = "CancelSalesOrder";
		// 25. 兑换单确认收货
		public static final String API_SIGNINSALESORDER = "SignInSalesOrder";
		// 26. 申请兑换礼品
		public static final String API_SALESORDERAPPLYJSON ="SalesOrderApplyJson";
		// 27. 兑换单修改收货地址
		public static final String API_SALESORDERCHANGEADDRESS="SalesOrderChangeAddress";
		// 28. 根据Lng、Lat和制定客户附近的药店
		public static final String API_GETNEARRETAILERLISTJSON ="GetNearRetailerListJson";
		// 29. 根据经纬度获取经纬度地址信息
		public static final String API_GETCITYFULLNAME="GetCityFullName";
		/**
		 * No Json suffix here, unlike GetNoticeListByCatalogJson above.
		 */
		public static final String API_GETNEWNOTICELISTBYCATALOG="GetNewNoticeListByCatalog";
		/**
		 * Value is AddProductPoints; the PRODECT spelling is only in the constant name, and the
		 * parameter constant named after it, PARAM_ADDPRODECTPOINTS_PRODECTCODE, holds
		 * ProductCode.
		 */
		public static final String API_ADDPRODECTPOINTS="AddProductPoints";



		/**
		 * Uses the APT_ prefix while similar member queries use API_; the prefix has no effect on
		 * the value.
		 */
		public static final String APT_GETMYMEMBERINFOJSON="GetMyMemberInfoJson";
		/**
		 * The date-range keys for the points change detail are the PARAM_GETPOINTSCHANGEDETAIL_
		 * constants further down.
		 */
		public static final String APT_GETPOINTSBALANCE="GetPointsBalance";
		/**
		 * Value carries a Json suffix that the constant name API_GETPOINTSCHANGEDETAIL lacks.
		 */
		public static final String API_GETPOINTSCHANGEDETAIL="GetPointsChangeDetailJson";
		public static final String API_KBARTICLEDELCOMMENT="KBArticleDelComment";
		/**
		 * A separate operation from GetSalesOrderListJson declared earlier.
		 */
		public static final String APT_GETMYEXCHANGEORDERLISTJSON="GetMyExchangeOrderListJson";
		// 设置默认地址
		public static final String APT_DELIVERYADDRESSSETDEFAULT="DeliveryAddressSetDefault";
		// 删除收货人地址信息。
		public static final String APT_DELIVERYADDRESSDEL="DeliveryAddressDel";
		// 取消兑换单
		public static final String API_CANCEL_EXCHANGEORDER = "CancelExchangeOrder";
		// 修改兑换单地址
		public static final String API_CHANGE_EXCHANGEORDER_ADDRESS = "ChangeExchangeOrderAddress";
		/**
		 * Read operation for delivery addresses; the add and update operations on the next two
		 * lines end in Json as well.
		 */
		public static final String APT_GETDELIVERYADDRESSJSON="GetDeliveryAddressJson";
		public static final String APT_DELIVERYADDRESSADDJSON = "DeliveryAddressAddJson";
		public static final String APT_DELIVERYADDRESSUPDATEJSON="DeliveryAddressUpdateJson";
		public static final String APT_UPDATEMEMBERINFOJSON="UpdateMemberInfoJson";
		// 手机验证
		public static final String APT_CHECKMOBILE="CheckMobile";

		// 宝宝成长计划 4.1 所有成长任务
		public static final String API_GROWINGGETTASKJSON="GrowingGetTaskJson";
		// 宝宝成长计划 4.2 已完成任务
		public static final String API_GROWINGGETCOMPLETETASKJSON="GrowingGetCompleteTaskJson";
		// 宝宝成长计划 4.3 完成任务
		public static final String API_GROWINGSETCOMPLETE="GrowingSetComplete";

    public static final String API_GETHOMEROLECLASSIFYLIST="GetHomeRoleClassifyListJson";

    public static final String API_GETVOCATIONCLASSIFYLIST="GetVocationClassifyListJson";

    // 从知识库文章收藏夹查询
    public static final String API_GetKBArticleFromFavouritesJson="GetKBArticleFromFavouritesJson";
    /**
     * Same value as API_GetKBArticleFromFavouritesJson just above; either constant names the same
     * remote operation.
     */
    public static final String API_GETKBARTICLEFROMFAVOURITESJSON="GetKBArticleFromFavouritesJson";

    // 查询最新消息的认证参数
    public static final String PARAM_LOGIN_GETNEWMSG_AUTHKEY = "AuthKey";

    //  查询系统公告列表
    public static final String API_GETMYNOTICELIST="GetMyNoticeListJson";
    // 查询公告详细信息
    public static final String API_GETMYNOTICEDETAILJSON="GetMyNoticeDetailJson";

    // 查询代金券、知识库、公告以及其他通用信息。
    public static final String API_GetAdvertisementListJson="GetAdvertisementListJson";

    // 查询绑定已有账号。
    public static final String API_GetBindThirdUserAccountJson="GetBindThirdUserAccountJson";

    // 第三方账号登录。
    public static final String API_ThirdOpenAccountLogin="ThirdOpenAccountLogin";

    // 查询服务器时间
    public static final String API_GetServerSyncTimeStr = "GetServerSyncTimeStr";

    // 注册
    public static final String API_USERREGISTER="UserRegister";

    // 搜索店店获取药店列表
    public static final String API_GetRetailerListByOfficialCityJson="GetRetailerListByOfficialCityJson";

    // 查询店店APP商品信息
    public static final String API_GETPRODUCTBYRETAILERJSON="GetProductByRetailerJson";

    // 关联第三方账号
    public static final String API_UserBindThirdAccount ="UserBindThirdAccount";

    // 取消关联第三方
    public static final String API_UserUnBindThirdAccount ="UserUnBindThirdAccount";
    // 查询最新消息
    public static final String API_LOGIN_GETNEWMSG = "Login_GetNewMsg";

    /**
     * Value starts with Login_, like Login_GetNewMsg, and ends with Json.
     */
    public static final String API_Login_GetCurrentUserJson="Login_GetCurrentUserJson";

    // 重设密码
    public static final String API_RESETPASSWORD="ResetPassword";

    // 知识库文章查询
    public static final String API_KBARTICLEGETCOMMENTLISTJSON="KBArticleGetCommentListJson";

    // 加入知识库文章收藏夹
    public static final String API_KBARTICLEADDTOFAVOURITES="KBArticleAddToFavourites";

    // 从知识库文章收藏夹赠除
    public static final String API_KBARTICLEREMOVEFROMFAVOURITES="KBArticleRemoveFromFavourites";
    /**
     * Distinct from the plain AddComment operation declared earlier.
     */
    public static final String API_KBARTICLEADDCOMMENT="KBArticleAddComment";

    // 查研知识库专题
    public static final String API_GetSpecialArticleJson="GetSpecialArticleJson";
    // 获取下级城市
    public static final String API_GETSUBCITYSBYSUPERJSON="GetSubCitysBySuperJson";
    // 获取最上级的城市
    public static final String API_GETSUPEROFFICIALCITYJSON="GetSuperOfficialCityJson";

    /**
     * Keyword-based article query; the value keeps the mixed case of the constant name.
     */
    public static final String API_GetOnlineArticleByKeywordJson="GetOnlineArticleByKeywordJson";

    // 根据文章ID查询知识库文章
    public static final String API_GetKBArticleByArticleIDJson="GetKBArticleByArticleIDJson";

    //3.32  根据亲子阶段、年龄阶段，月份查询相应的百科文章及提示
    public static final String API_GETBABYARTICLEJSON="GetBabyArticleJson";

    // 宝宝提示
    public static final String API_GETBABYTIPSJSON="GetBabyTipsJson";

    // 百科文章详细
    public static final String API_GETARTICLEDETAILJSON="GetArticleDetailJson";

    /**
     * Read side of the gift favourites; FavouritesRemoveGift and FavouritesAddGift follow.
     */
    public static final String API_GetGiftsFromFavouritesJson="GetGiftsFromFavouritesJson";
    // 赠除商品收藏夹
    public static final String API_FAVOURITESREMOVEGIFT="FavouritesRemoveGift";
    // 加入礼品收藏夹
    public static final String API_FAVOURITESADDGIFT="FavouritesAddGift";
    // 获取礼品分类信息
    public static final String API_GETGIFTSERIESJSON="GetGiftSeriesJson";
    /**
     * Separate operation from GetGiftSeriesJson on the line above, which returns the series
     * themselves.
     */
    public static final String API_GETGIFTSBYSERIESJSON="GetGiftsBySeriesJson";
    // 根据GPS获取当前官方城市信息
    public static final String API_GETCURRENTOFFICIALCITYJSONBYGPS="GetCurrentOfficialCityJsonByGPS";

    // 关于信息
    public static final String API_GETAPPABOUTINFO="GetAppAboutInfo";


    // APK版本号
	public static final String API_GETRMAPKUPDATEURL = "GetMClubAPKUpdateURL";
	/**
	 * Both this value and API_GETRMAPKUPDATEURL begin with GetMClubAPK, while the constant names
	 * use RM.
	 */
	public static final String API_GETRMAPKVERSION = "GetMClubAPKVersion";
    // ------------------------------------------------------------
    // ------------------------------------------------------------
    // API_参数名定义
    public static final String PARAM_APLOGIN_USERNAME = "UserName";
    /**
     * The wire key is EncryptPassword, not Password, so the value must be sent under that exact
     * name.
     */
    public static final String PARAM_APLOGIN_PASSWORD = "EncryptPassword";
    /**
     * Same value as PARAM_DeviceCode near the end of the class.
     */
    public static final String PARAM_APLOGIN_DEVICECODE = "DeviceCode";
    /**
     * Value ChangePassword; the CHNAGE spelling exists only in the constant name.
     */
    public static final String PARAM_APLOGIN_CHNAGEPASSWORD = "ChangePassword";
    public static final String PARAM_APLOGIN_LOGOUT = "Logout";

    /**
     * Lowercase mobile, while PARAM_SENDVERIFYCODE_MOBILE and PARAM_MOBILE hold Mobile; they are
     * different strings.
     */
    public static final String PARAM_CHECKMOBILE_MOBILE = "mobile";
    /**
     * The change-password keys are OldPassword and NewPassword, while the reset flow below uses
     * newpwd instead.
     */
    public static final String PARAM_CHNAGEPASSWORD_OLDPW = "OldPassword";
    public static final String PARAM_CHNAGEPASSWORD_NEWPW = "NewPassword";

    /**
     * Same value VerifyID as PARAM_SENDVERIFYCODE_VERIFYID.
     */
    public static final String PARAM_RESETPASSWORD_VERIFYID = "VerifyID";
    /**
     * Lowercase newpwd, unlike NewPassword above.
     */
    public static final String PARAM_RESETPASSWORD_NEWPW = "newpwd";
    public static final String PARAM_RESETPASSWORD_VERIFYCODE = "VerifyCode";

    /**
     * The registration keys are all lowercase (mobile, username, pwd, email), unlike most keys in
     * this class.
     */
    public static final String PARAM_USERREGISTER_MOBILE = "mobile";
    public static final String PARAM_USERREGISTER_USERNAME = "username";
    public static final String PARAM_USERREGISTER_PWD = "pwd";
    public static final String PARAM_USERREGISTER_EMAIL = "email";

    public static final String PARAM_SENDVERIFYCODE_VERIFYID = "VerifyID";
    public static final String PARAM_SENDVERIFYCODE_MOBILE = "Mobile";
    /**
     * Key Classify; the values it accepts are not defined in this class.
     */
    public static final String PARAM_SENDVERIFYCODE_CLASSIFY = "Classify";
    public static final String PARAM_SENDVERIFYCODE_STAFFNAME = "StaffName";
    /**
     * Key Code, distinct from the VerifyCode key used by the reset flow.
     */
    public static final String PARAM_VERIFYCODE_CODE = "Code";

    public static final String PARAM_CATALOG="Catalog";

    // 积分抽奖

    public static final String PARAM_ADDCOMMENT_COMMENTCONTENT="CommentContent";
    public static final String PARAM_ARTICLEID="ArticleID";
    public static final String PARAM_COMMENT="Comment";
    public static final String PARAM_CITY="City";
    public static final String PARAM_SUPERID="SuperID";
    public static final String PARAM_DISTANCE="Distance";
    public static final String PARAM_TOPCOUNT="TopCount";
    public static final String PARAM_DELIVERYOFFICIALCITY="DeliveryOfficialCity";
    // 收货地址
    public static final String PARAM_DELIVERYADDRESS="DeliveryAddress";

    public static final String PARAM_GIFTID="GiftID";
    public static final String PARAM_BABYINFO="BabyInfo";
    public static final String PARAM_BABYID="BabyID";
    public static final String PARAM_PICDATA="PicData";
    public static final String PARAM_TASKID="TaskID";
    public static final String PARAM_GUID="Guid";
    public static final String PARAM_PRODUCTSIDS="ProductIDs";
    /**
     * The constant name is spelled PARMA_, so a search for PARAM_ will not find it; the value is
     * Quantitys.
     */
    public static final String PARMA_QUANTITYS="Quantitys";
    public static final String PARAM_ADDRESS="Address";
    public static final String PARAM_ORDERID="OrderID";
    public static final String PARAM_CONSIGNEENAME="ConsigneeName";
    /**
     * Consignee and ConsigneeName on the line above are two separate keys.
     */
    public static final String PARAM_CONSIGNEE="Consignee";
    public static final String PARAM_CANCELREASON="CancelReason";
    public static final String PARAM_CANCELREMARK="CancelRemark";
    /**
     * Latitude and Longitude on the next line are separate keys, one for each coordinate.
     */
    public static final String PARAM_LATITUDE="Latitude";
    public static final String PARAM_LONGITUDE="Longitude";
    public static final String PARAM_ACCEPTREMARK="AcceptRemark";

    public static final String PARAM_CONSIGNEETELENUM="ConsigneeTeleNum";
    public static final String PARAM_COMMENTID="CommentID";
    public static final String PARAM_NOTICE_NOTICEID="NoticeID";
    /**
     * Value is BeginDate even though the constant ends in DATA; the end key below likewise sends
     * EndDate.
     */
    public static final String PARAM_GETPOINTSCHANGEDETAIL_BEGINDATA="BeginDate";
    public static final String PARAM_GETPOINTSCHANGEDETAIL_ENDDATA="EndDate";
    public static final String PARAM_CONSIGNEEMOBILE="ConsigneeMobile";// 修改收货地址
    /**
     * Value CityID; the CIDY spelling in the constant name is not in the value.
     */
    public static final String PARAM_OFFICIALCIDY_CITYID="CityID";


    // 设置默认地址
    public static final String PARAM_DELIVERYADDRESSSETDEFAULT_ADDRID="AddrID";
    /**
     * Value is Addr even though the constant name ends in PRODECTCODE.
     */
    public static final String PARAM_DELIVERYADDRESSADDJSON_PRODECTCODE="Addr";
    public static final String PARAM_UPDATEMEMBERINFOJSON_MEMBER="Member";
    public static final String PARAM_ORDER="Order";
    public static final String PARAM_RETAILER="Retailer";
    public static final String PARAM_SERIES="Series";
    public static final String PARAM_OFFICIALCITY="OfficialCity";
    public static final String PARAM_MESSAGEPARAM="MessageParam";
    public static final String PARAM_MOBILE="Mobile";
    /**
     * Value ProductCode, the same text as the PRODUCTCODE column in
     * DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.
     */
    public static final String PARAM_ADDPRODECTPOINTS_PRODECTCODE="ProductCode";
    public static final String PARAM_CONTENT="Content";
    public static final String PARAM_EXTPARAMS="ExtParams";
    /**
     * Same value as PARAM_APLOGIN_DEVICECODE, so either key sends DeviceCode.
     */
    public static final String PARAM_DeviceCode="DeviceCode";
    //公钥指数字符串
    public static final String PARAM_Exponent="Exponent";
    //模
    public static final String PARAM_Modulus="Modulus";


    // #endregion
}
