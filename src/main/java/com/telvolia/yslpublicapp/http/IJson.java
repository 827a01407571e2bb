/*
 * Defines the contract a request owner implements for HttpThread, together with the server's
 * numeric result codes. HttpThread first calls getRequestContent(type) on its worker thread and
 * sends what it returns. It then calls onParseResponse(type, body), or calls onHttpError with a
 * short text if any exception or OutOfMemoryError occurs on that path. The type given to
 * sendHttpRequest is passed back into both calls, so one implementer can serve several kinds of
 * request.
 */
package com.telvolia.yslpublicapp.http;

import org.ksoap2.serialization.SoapObject;

/**
 * Result codes are implicitly public static final; RESPONSE_OK is 0 and every failure is negative.
 * Two pairs share a value: -100 is both RESPONSE_SESSION_INVALID and RESPONSE_MODIFYPW_RELOGIN,
 * and -1507 is both RESPONSE_CUSTOMER_DOCTOR_ERROR and RESPONSE_DOCDORCODE_INVALIDE. A comparison
 * cannot tell the two names of a pair apart, and one switch cannot list both as case labels.
 */
public interface IJson {
	/**
	 * Session失效
	 */
	public static final int RESPONSE_SESSION_INVALID = -100;
	/**
	 * 空返回
	 */
	public static final int RESPONSE_EMPLTY = -1;
	/**
	 * 交易成功
	 */
	public static final int RESPONSE_OK = 0;
	/**
	 * 登录失败
	 */
	public static final int RESPONSE_LOGIN_FAIL = -1001;
	/**
	 * 修改密码失败
	 */
	public static final int RESPONSE_MODIFYPW_FAIL = -1025;
	/**
	 * 密码修改成功，请重新登录
	 */
	public static final int RESPONSE_MODIFYPW_RELOGIN = -100;
	/**
	 * 用户注册或修改密码失败-无效验证码key
	 */
	public static final int RESPONSE_R_CHECKCODEFIAL = -1040;
	/**
	 * 注册或修改密码失败
	 */
	public static final int RESPONSE_R_CONNECT_FAIL = -1047;
	/**
	 * 登陆名已存在，请更换其他登陆名进行注册
	 */
	public static final int RESPONSE_R_LOGINNAME_E = -1045;
	/**
	 * 创建登陆账号失败
	 */
	public static final int RESPONSE_R_CREATE_LOGIN_FAIL = -1046;
	/**
	 * 该手机号码已经注册或暂停营销，不能再进行使用(终端客户列表)
	 */
	public static final int RESPONSE_R_MOBILE_REGISTERED = -1030;
	/**
	 * 未找到相关人员信息，导购通过手机号码和姓名未能匹配到相关人员信息
	 */
	public static final int RESPONSE_R_NOSTAFFMSG = -1031;
	/**
	 * 找到多个人员,无法获取准确人员(导购通过手机号码和姓名匹配到多个人员信息)
	 */
	public static final int RESPONSE_R_MANYSTAFFMSG = -1032;
	/**
	 * 姓名与手机匹配不一致(导购通过手机号码和姓名匹配到多个人员信息但没有姓名-手机匹配一致的人员信息)
	 */
	public static final int RESPONSE_R_NAMEMOBILEMATE = -1033;
	/**
	 * 调用短信发送失败
	 */
	public static final int RESPONSE_R_SMSSENDFAIL = -1034;
	/**
	 * 注册流程：获取匹配人员信息时异常
	 */
	public static final int RESPONSE_R_OBTAINSTAFFMSGFAIL = -1035;
	
	/****************************积分常量***************************/
	/**
	 * 积分：未找到可用的积分规则
	 */
	public static final int RESPONSE_NO_INTEGRALRULE = -1221;
	/**
	 * 积分：跟新积分失败
	 */
	public static final int RESPONSE_ADD_ERROR = -1224;
	
	/**
	 * 积分：核销码错误
	 */
	public static final int RESPONSE_INTEGRAL_VERIFY_ERROE = -1222;
	/**
	 * 积分：找到接收人对方积分规则
	 */
	public static final int RESPONSE_INTEFRAL_ACCEPTERROR = -1576;
	/**
	 * 积分：该积分规则类型无法转赠
	 */
	public static final int RESPONSE_INTEFRAL_ACCEPTERROR2 = -1577;
	/**
	 * 积分：您没有可用积分进行转赠
	 */
	public static final int RESPONSE_NO_INTEGRAL = -1223;
	
	/******************************发送短信****************************/
	/**
	 * 发送短信失败
	 */
	public static final int RESPONSE_SENDSMS_SENDFIAL = -1100;
	/**
	 * 终端客户没有短信群发的权限
	 */
	public static final int RESPONSE_SENDSMS_NOCLASS = -1101;
	/**
	 * 终端客户未获得对应的分类
	 */
	public static final int RESPONSE_SENDSMS_EMPTYCLASS = -1102;
	
	
	/******************************核销码码明细****************************/
	/**
	 * 核销码：核销码不存在
	 */
	public static final int RESPONSE_CHECKCODE_CODEERROE =-1115; 
	
	/*******************************订货单添加*****************************/
	/**
	 * 找到未提交订货单，每个零售终端只能有一个未提交的订货单
	 */
	public static final int RESPONSE_COMFIRM_F_ADD_S1 = -1531;
	/**
	 * 已存在一个进行中的新增订货申请，请修改原订货单
	 */
	public static final int RESPONSE_COMFIRM_F_ADD_S2 = -1532;
	/**
	 * 您的积分不足，无法进行兑换
	 */
	public static final int RESPONSE_BALANCE_NOENOUGH = -1573;
	/**
	 * 订货商品数量大于可用库存数量
	 */
	public static final int RESPONSE_INVENTORY_NOENOUGH = -1574;
	/**
	 * 没有需要发布的消息
	 */
	public static final int RESPONSE_NO_OEDERMSG = -1575;
	/**
	 * 国家药监码错误，请核查或做盲订
	 */
	public static final int RESPONSE_COMFIRM_F_ADD_S3 = -1536;
	/**
	 * 商品信息错误，已被标记为停止销售
	 */
	public static final int RESPONSE_COMFIRM_F_ADD_S4 = -1537;
	
	/******************************终端客户新增***************************/
	/**
	 * 终端客户新增/修改：手机号码不能为空
	 */
	public static final int RESPONSE_CUSTOMER_EMPTY_MOBILE = -1500;
	/**
	 * 终端客户新增/修改：家庭电话不是数字或长度超过15位
	 */
	public static final int RESPONSE_CUSTOMER_FAMILYFORMAT = -1501;
	/**
	 * 终端客户新增/修改：来电号码格式错误(必须是数字，长度在11位内)
	 */
	public static final int RESPONSE_CUSTOMER_MOBILEFORMAT = -1502;
	/**
	 * 终端客户新增/修改：来电号码存在家庭电话冲突
	 */
	public static final int RESPONSE_CUSTOMER_EXIST_FAMILYPHONE = -1503;
	/**
	 * 终端客户新增/修改：来电号码存在手机冲突
	 */
	public static final int RESPONSE_CUSTOMER_EXIST_MOBILE = -1504;
	/**
	 * 终端客户新增：终端客户不存在
	 * 终端客户主记录id不存在
	 */
	public static final int RESPONSE_CUSTOMER_FILA = -1505;
	/**
	 * 终端客户新增/修改：宝宝信息错误
	 */
	public static final int RESPONSE_CUSTOMER_BABYFILA = -1506;
	/**
	 * 终端客户新增/修改：未能找到ID为的终端客户信息
	 */
	public static final int RESPONSE_CUSTOMER_DOCTOR_ERROR = -1507;
	/**
	 * 终端客户新增/终端客户修改：途径医院ID不存在
	 */
	public static final int RESPONSE_DOCDORCODE_INVALIDE = -1507;
	/**
	 * 终端客户新增：终端客户扫描二维码获取的终端客户主记录id不存在
	 */
	public static final int RESPONSE_DOCTORCODE_EMPTY = -1521;
	/**
	 * 无效的商品ID
	 */
	public static final int RESPONSE_INVALIDE_PRODUCTID = -1522;
	
	
	/****************************扫描二维码核销优惠券****************************/
	/**
	 * 无效优惠券二维码
	 */
	public static final int RESPONSE_COUPONCODE_INVALIDE = -1551;
	/**
	 * 优惠券已过期
	 */
	public static final int RESPONSE_COUPON_EXPIRED = -1552;
	/**
	 * 该优惠券非终端专属优惠券
	 */
	public static final int RESPONSE_COUPON_NO_ONESELF = -1553;
	/**
	 * 优惠券已被核销
	 */
	public static final int RESPONSE_COUPON_EXCHANGED = -1554;
	/**
	 * 优惠券已到到使用上限
	 */
	public static final int RESPONSE_COUPON_UPON_LIMIT = -1555;
	/**
	 * 手机注册优惠券无法在导购端进行核销
	 */
	public static final int RESPONSE_COUPON_PHONE_INVALIDE = -1560;
	/**
	 * 该优惠券不是您所属品牌或未受派到您的零售终端
	 */
	public static final int RESPONSE_COUPON_NOFIT = -1561;
	/**
	 * 主码不存在
	 */
	public static final int RESPONSE_BARCCODE_INVALIDE = -1535;
	
	
	
	/*******************************************************************
	 * 扫描二维码兑换优惠券时出错；
	 */
	public static final int RESPONSE_EXCHANGE_FAIL = -1565;
	
	/****************************订货单取消****************************/
	/**
	 * 订货单不存在
	 */
	public static final int RESPONSE_CANCELORDER_IDINVALIDE = -1271;
	/**
	 * 状态不是取消
	 */
	public static final int RESPONSE_CANCELORDER_STATEERROR = -1272;
	/**
	 * 订货单取消失败
	 */
	public static final int RESPONSE_CANCELORDER_ERROE = -1270;
	
	
	/****************************订货单取消****************************/
	public static final int RESPONSE_ORDER_PARSEORDER = -1571;
	/**
	 * Goes with RESPONSE_ORDER_PARSEORDER (-1571) and sits right before RESPONSE_BALANCE_NOENOUGH
	 * (-1573). A code added in this range must be checked against the whole table, since values
	 * are not grouped strictly by heading.
	 */
	public static final int RESPONSE_ORDERDETAIL_EMPTY = -1572;
	
	/****************************地址更新******************************/
	/**
	 * 地址更新：订货单不存在
	 */
	public static final int RESPONSE_MODIFYADDRORDERID_INVALIDE = -1581;
	/**
	 * 地址更新：订单状态非取消
	 */
	public static final int RESPONSE_MODIFYADDRSTATE_NOTALLOW = -1582;
	
	
	
	/**
	 * Runs on HttpThread's worker thread after the optional delay and before any network work.
	 * Returning null makes HttpThread throw a NullPointerException, which ends up as onHttpError
	 * with the generic failure text. REMOTE becomes the endpoint and Method is used both as the
	 * SOAP element name and as the action suffix. Params may be null or empty, in which case no
	 * properties are added.
	 */
	RemoteProcessCall getRequestContent(int type);

	/**
	 * Runs on the worker thread, not the main thread. response is the envelope's bodyIn and may be
	 * null. If this method throws, HttpThread catches the exception and calls onHttpError as well.
	 */
	void onParseResponse(int type, SoapObject response);

	/**
	 * Receives a fixed text rather than the exception itself: "soap fault!",
	 * "InterruptedException", "XmlPullParserException", "OutOfMemoryError", or the generic Chinese
	 * failure text for IOException and every other exception. Called on the worker thread.
	 */
	void onHttpError(String e);
}
