/*
 * Collects request names and a few full addresses as string constants, plus one mutable cookie
 * list. Most values are bare names such as Login2. TAOBAO_DATA and GET_SHAREQRCODE_IMAGE are the
 * exceptions, since both include an address prefix.
 */
package com.galverex.unicorn.global;

import com.galverex.unicorn.api.Api;

import java.util.List;

import okhttp3.Cookie;

/**
 * Fields initialized with string literals are compile-time constants, so Java copies their values
 * into each class that uses them; after changing one, those classes must be rebuilt too, not just
 * this one.
 */
public class Urls {
    /**
     * The value's version suffix does not follow the constant's name, here and in
     * ONEKEY_EXTENSION2 = GetOnekeyExtension1, so search by value when matching a name seen
     * elsewhere.
     */
    public final static String LOGIN = "Login2"; // 完善登录接口，如果第一次登录则先注册

    public final static String TbkItemConvertUrl = "TbkItemConvertUrl"; // 淘宝客 链接转换
    public final static String GETVERSIONURL = "GetVersionUrl"; // 程序包下载地址

    /**
     * The coupon search names differ per platform: the Taobao one is the bare CouponSearch and the
     * others add a platform tag, so the same search needs a different constant for each platform.
     */
    public final static String COUPON_PACK_LIST = "CouponPackList"; // 优惠券 打包数据
    public final static String COUPON_SEARCH = "CouponSearch"; // 优惠券 查询 【淘宝】
    public final static String COUPON_SEARCH_PDD = "CouponSearch_PDD_API"; // 优惠券 查询 【拼多多】
    public final static String COUPON_SEARCH_JD = "OpenGoodsQuery_JDCOM"; // 优惠券 查询 【京东】
    public final static String PDD_SHTOR_URL = "CreateShotLink_PDD"; // 拼多多 查詢商品短連接
    public final static String JD_SHOT_URL = "BySubUnionid_JDCOM"; // 京东高佣金转链【京东】
    public final static String OnekeyExtension_Tpwd = "OnekeyExtension_Tpwd"; // 优惠券 【淘宝】
    public final static String ONEKEY_EXTENSION2 = "GetOnekeyExtension1"; // 优惠券 【拼多多】
    /**
     * Token names differ only by a trailing digit: Tpwd, Tpwd2 and Tpwd3 are three separate names,
     * and a one-character slip selects a different request.
     */
    public final static String CREATE_GOODS_TOKEN = "Tpwd2"; // 【京东】【拼多多】【淘宝确权商品】 生成商品淘口令
    public final static String CREATE_COUPON_TOKEN = "Tpwd"; // 【淘宝】生成折扣口令、拆红包口令、跳转小程序口令
    public final static String CREATE_COUPON_TOKEN3 = "Tpwd3"; // 【禮金券】暫無口令
    /**
     * A full HTTPS address with its query fixed inside the string; it makes no use of
     * Api.BASE_URL, unlike GET_SHAREQRCODE_IMAGE.
     */
    public final static String TAOBAO_DATA = "https://h5api.m.taobao.com/h5/mtop.order.queryboughtlist/3.0/?jsv=2.4.8&appKey=12574478&api=mtop.order.queryBoughtList&v=3.0";//淘宝订单

    /**
     * GET_USER_TEAM and TEAM_LIST_H carry the same description but different values, MyCoterie and
     * TeamList_H, so they name two distinct requests.
     */
    public final static String GET_USER_TEAM = "MyCoterie";//获取我的团队
    public final static String GET_MEMBER_ICON = "GetMemberPhoto2";//获取头像
    public final static String GET_SESSION = "GetSession";//获取session
    public final static String UPDATE_SESSION = "UpdateMember";//更新会员信息
    public final static String SHOP_INFO = "TbkItemShop";// 淘宝客 获取店铺信息接口
    public final static String LOGOUT = "SessionLogOut";//app 退出登录
    public final static String GET_PRODUCT_IMG_LIST = "GetProductImgList";// 获取质检详情图
    public final static String SEND_ORDER = "MatchAccountTaoOrder";//app 提交订單
    public final static String GET_CHILD_ORDER_LIST = "EstimateOrderList";

    public final static String CHANGE_LOGIN = "ChangeAccountLogin";//app 直推下綫登入
    public final static String FIND_ORDER = "SeekBackOrder";//app 交易單號找回
    public final static String REMARK_UPDATE = "RemarkUpdate";//修改二级会员备注
    public final static String GRADE_LIST = "GradeList";// 获取等级列表
    public final static String ADD_APPLY = "AddApply";// 商务合作提交接口
    public final static String MODIFY_USER_INFO = "SetMemberInfo";// 修改信息
    public static final String SET_INVITE_CODE = "SetInvitation";//app 邀请码设置
    /**
     * GET_BALANCE's value is GetMemberInfo, while MODIFY_USER_INFO uses SetMemberInfo; the two
     * values differ only by their first letter.
     */
    public static final String GET_BALANCE = "GetMemberInfo";//app数据
    public static final String GET_REFERRER_INFO = "GetMembersByAccount";//app推荐人信息
    public static final String GET_ORDER_LIST = "OrderList";//app所有订单
    public static final String GET_CHILD_ACCOUNT_LIST = "GetMemberList";//app下線賬號
    /**
     * Same value, MonthStatistic, as MONTH_INCOME further down; both constants reach the same
     * name, so changing one without the other splits their callers.
     */
    public static final String GET_MONTH_WALLET = "MonthStatistic";//app数據
    public static final String GET_GRADE = "GetGradeCode";//app会员等级费用查询
    public static final String BIND_ALIPAY_SEND_SMS = "SetAliPayAccountSMSSend";//bindAlipaySendSMS 绑定提现支付宝发送短信
    public static final String BIND_ALIPAY_CARD = "AddCard";//bindAlipayCard 绑定支付宝
    public final static String GET_ALIPAY_CARD_LIST = "GetCard_list";// 获取支付宝卡列表
    public final static String UNBIND_ALIPAY_CARD = "Delcard";// 解绑支付宝卡
    public static final String SAVE_SC_PUBLISHER_INFO = "SaveScPublisherInfo";// 學生信息保存接口（匯盟接單用）
    public final static String TEAM_LIST_H = "TeamList_H";// 获取我的团队
    /**
     * The three SearchAlimama variants differ only by suffix: none for coupon search, 2 for goods
     * search, 3 for image search.
     */
    public final static String ALI_GOODS_SEARCH = "SearchAlimama2";// 阿里妈妈 商品信息搜索查询
    public final static String ALI_GOODS_SEARCH3 = "SearchAlimama3";// 阿里妈妈 图片搜索
    public final static String ALI_COUPON_SEARCH = "SearchAlimama";// 阿里妈妈 商品券信息搜索查询
    public final static String GET_DEPOSIT_LIST = "DepositList";// 获取 充值 列表（余额提现 充值）
    public final static String GET_GRADE_FEE = "AgentFeeList";// 获取 购买升级 费用
    public final static String RESET_PWD_SEND_SMS = "SetPasswordSMSSend";// 重置密码_发送短信
    public final static String SET_PAY_PWD_SEND_SMS = "SetPayPasswordSMSSend";// 设置支付密码_发送短信
    public final static String RESET_PWD_VERIFY_SMS = "SetPasswordSMSComplete";// 重置密码_验证短信
    public final static String SET_PAY_PWD_VERIFY_SMS = "SetPayPasswordSMSComplete";// 设置支付密码_验证短信
    public final static String Empower = "Empower";// 微信多窗口登录授权 跳转链接
    public final static String GET_MESSAGE_LIST = "MessageGetList";// 获取消息列表
    public final static String GET_MESSAGE_CONTENT = "MessageGetContent";// 获取消息内容
    public final static String GET_MESSAGE_NOT_READ_COUNT = "MessageNotReadCount";// 获取未读消息数
    public final static String GET_UPGRADE_RULE = "AgentUpgradeRole";// 获取购买会员 规则说明
    public static final String SET_PHONE_SEND_SMS = "SetPhoneSMSSend";// setPhoneSendSMS  换绑手机发送短信
    public static final String SET_PHONE_VERIFY_SMS = "SetPhoneSMSComplete";// setPhoneVerifySMS 换绑手机验证短信
    /**
     * Registration has a send, a resend and a verify step; the WX set below mirrors them under
     * OAuth-prefixed values.
     */
    public static final String REGISTER_SEND_SMS = "RegisterSMSSend";// registerSendSMS 注册发送短信
    public static final String REGISTER_SEND_SMS_REPEAT = "RegisterSMSRepeat";// registerSendSMSRepeat 注册重新发送短信
    public static final String REGISTER_VERIFY_SMS = "RegisterSMSComplete";// registerVerifySMS 注册验证短信
    public final static String REGISTER_WX_SEND_SMS_REPEAT = "OAuthRegisterSMSRepeat";// WX注册重新发送短信
    public final static String REGISTER_WX_SEND_SMS = "OAuthSMSSend";// WX注册_发送短信
    public final static String REGISTER_WX_VERIFY_SMS = "OAuthSMSComplete";// WX注册_验证短信
    public final static String GET_BUSINESS_LIST = "BusinessList";// 获取会员提交的商务资料
    public final static String GET_SYSTEM_CONFIG = "GetSystemSet";//app 获取系统配置
    /**
     * The home and user menu names differ only by a trailing 2.
     */
    public final static String GET_MENU_CONFIG_HOME = "GetSysCfgListApp";//app 获取系统配置 主页菜单
    public final static String GET_MENU_CONFIG_USER = "GetSysCfgListApp2";//app 获取系统配置 我的菜单
    public final static String GET_BUSINESS_TEAM = "BusinessStatistic_G";//app 直推业绩与贡献（主）
    public final static String GET_CHILD_BUSINESS_TEAM = "SwitchBusinessStatistic_G";//app 直推业绩与贡献（从）
    public final static String GET_DESCRIPTION_HELP_LIST = "DescriptionList";//app 获取帮助描述列表
    public final static String WITHDRAW_SEND_SMS = "WithdrawSMSSend";//WithdrawSendSMS 申请提现发送短信
    public final static String WITHDRAW_APPLY = "ExtractApply";//WithdrawApply 提交提现申请
    public final static String WITHDRAW_RECORD = "ExtractList";//WithdrawRecord 提现记录
    public final static String MONTH_INCOME = "MonthStatistic";//月收入
    public final static String YEAR_MONTH_INCOME = "IncomeStatistic";//年月收入
    public final static String FUND_DETAILS = "FundDetails2";//资金明细
    public final static String GET_ALIPAY_GRADE_ORDER = "AlipayAgencyFee";//购买代理等级支付（支付宝）
    public final static String GET_ALIPAY_UPGRADE_ORDER = "AlipayAgencyFeeG";//购买会员升级等级支付（支付宝）
    public final static String GET_ASSISTANCE_SHARE = "GetWeChatShare";//分享转链接
    /**
     * Unlike the others, this value is built from Api.BASE_URL and ends inside an open query value
     * after d=[, so the string alone is not a finished address.
     */
    public final static String GET_SHAREQRCODE_IMAGE = Api.BASE_URL + "AppApi?c=ShareQRCode&t=maozd&d=[";//分享邀请图片接口
    public final static String GET_SHAREIMG_QRCODE = "ShareQRCodeItem";// 分享二维码图片
    public final static String GET_ACTIVE_LINK = "GetActiveLink";//分享二维码图片接口（活动入口）
    /**
     * SetCollect, SetCollect2, SetCollect3 and SetCollect5 are distinct names, one for each coupon
     * flow.
     */
    public static final String COLLECT_COUPON = "SetCollect";// 优惠券领券
    public static final String COLLECT_COUPON2 = "SetCollect2";// 拼多多备案优惠券领券
    public static final String COLLECT_COUPON3 = "SetCollect3";// 普通领券（京东、拼多多、淘宝）
    public static final String COLLECT_COUPON5 = "SetCollect5"; //京东
    public final static String COLLECT_COUPON_LIST = "CollectList";//用户领券记录
    public final static String GET_ROLE_INFO = "GetRoleRemark"; //获取邀请规则、注意信息
    public static final String COMMIT_FEEDBACK = "IssuePush";//app 提交反馈
    public static final String WX_USER_INFO = "GetWechatUser";// GetWechatUser 获取微信用户和注册用户信息
    public static final String GET_BANNER_LIST = "getContentsList";// getBannerList 获取banner
    public final static String WX_LOGIN = "OAuthLogin";// 微信登录
    public final static String WX_LOGIN2 = "OAuthLogin2";// 微信登录2
    public final static String GET_COMMISSIONS_LIST = "CommissionSetList";//评估佣金基数列表

    /**
     * This is the one non-final field. It starts null, so readers must handle null until something
     * assigns a list, and as a plain static it can be replaced from any thread.
     */
    public static List<Cookie> TAOBAO_COOKIE = null;

}
