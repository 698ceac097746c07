/*
 * Holds the server endpoint addresses as public static strings, most of them built once during
 * class initialization by appending a path segment to one of several base addresses: baseUrl,
 * port804Url, port10299Url, port10298Url and port297Url. The fields are mutable, but each
 * concatenation runs only once. Reassigning a base later therefore leaves every address already
 * built from it unchanged. Static initializers run from top to bottom, so the bases are declared
 * first and must stay above the fields that use them.
 */
package com.example.app;

/**
 * 服务器接口地址
 * 
 */
public class ApiUrls {
	
	/**
	 * Base for the largest group of endpoints. Every path built on it ends with a slash except
	 * appVersionUrl.
	 */
	public static String baseUrl = "http://api.transit.example:3002/api/";

	/**
	 * wftTokenUrl and wxPrepayUrl are complete addresses of their own and are not built from
	 * baseUrl, so changes to baseUrl never reach them.
	 */
	public static String wftTokenUrl="http://api.transit.example:803/api/GetWFTToken/";
	
	public static  String wxPrepayUrl="http://api.transit.example:801/api/WXPrepay/";
	
	// 数字货币URL 804端口
	public static  String digitalRmbUrl="http://api.transit.example:804/api/DigitalRMB";
	
	/**
	 * Within this class only digitalRmbSearchUrl is built from this base.
	 */
	public static String port804Url = "http://api.transit.example:804/api/";
	
	/**
	 * Several path segments appear under both port10299Url and port10298Url, among them
	 * linelist_ykt_nosite, linedetail_dkt, order_insert, order_cancel, order_detail and mydz.
	 * Fields named alt point at port10298Url and the plain ones at port10299Url. schoollist and
	 * the studentdetail paths exist only under port10298Url.
	 */
	public static String port10299Url = "http://api.transit.example:10299/api/";
	public static String port10298Url="http://api.transit.example:10298/api/";
	/**
	 * Base for the startcity, endcity, ccjh, linesite and order_kc group of endpoints.
	 */
	public static String port297Url = "http://api.transit.example:297/api/";
	
	/**
	 * Not an endpoint but a package name string, kept alongside the addresses.
	 */
	public static String appPackageName = "cn.gov.pbc.dcep";
	
	/**
	 * Same path as appVersionCheckUrl but without the trailing slash, so the two give different
	 * strings once something is appended.
	 */
	public static String appVersionUrl = baseUrl + "APPVersion";
	
	public static String cityFocusUrl = baseUrl + "Cityfocus/";
	
	public static String joinUpCityUrl = baseUrl + "Joinupcity/";
	
	public static String endStationUrl = baseUrl + "Endstation/";
	
	public static String advertisementUrl = baseUrl + "Advertisement/";
	
	public static String newsUrl = baseUrl + "News/";
	
	public static String appVersionCheckUrl = baseUrl + "APPVersion/";
	
	public static String splashScreenUrl = baseUrl + "Splashscreen/";
	
	public static String customerServicePhoneUrl = baseUrl + "CustomerServicePhone/";
	
	public static String imageCreateUrl = baseUrl + "ImageCreate/";
	
	public static String preSellDaysUrl = baseUrl + "Preselldays/";
	
	public static String lineListYktNoSiteUrl=port10299Url+"linelist_ykt_nosite/";
	
	public static String lineListDktNoSiteUrl=port10299Url+"linelist_dkt_nosite/";
	
	public static String dataSearchLocalUrl=baseUrl+"DataSearchLocal/";
	
	public static String lineDetailYktUrl=port10299Url+"linedetail_ykt/";
	
	public static String lineDetailDktUrl=port10299Url+"linedetail_dkt/";
	
	public static String orderLineListUrl = port10299Url + "orderlinelist/";
	
    public static String orderInsertUrl = port10299Url + "order_insert/";
    
    public static String altLineDetailDktUrl=port10298Url+"linedetail_dkt/";
    
    public static String dataSearchLocalXcUrl=baseUrl+"DataSearchLocalXC/";
    
    public static String altLineListYktNoSiteUrl=port10298Url+"linelist_ykt_nosite/";
    
    public static String altLineListDktNoSiteUrl=port10298Url+"linelist_dkt_nosite/";
	
    public static String altLineDetailYktUrl=port10298Url+"linedetail_ykt/";

    public static String altOrderInsertUrl = port10298Url + "order_insert/";
    
    public static String longDistanceSchedulingUrl = baseUrl + "LongDistanceScheduling/";
	
	public static String userLoginUrl = baseUrl + "UserLogin/";
	
	public static String userInsertUrl = baseUrl + "UserInsert/";
	
	public static String passengersUrl = baseUrl + "Passengers/";
	
	public static String insuranceStrategyUrl = baseUrl + "Insurancestrategy/";
	
	public static String discountsJoinUrl = baseUrl + "DiscountsJoin/";
	
	public static String userDemandInsertUrl = port10299Url + "userdemand_insert/";
	
	public static String helpCenterUrl = baseUrl + "HelpCenter/";
	
	public static String schoolListUrl=port10298Url+"schoollist/";
	
	public static String userEditUrl = baseUrl + "UserEdit/";
	
	public static String lineDktJoinUrl = port10299Url + "line_dkt_join/" ;
	
	/**
	 * ordersUrl, orderListUrl and orderListAltUrl all evaluate to the same baseUrl + "Orders/"
	 * string.
	 */
	public static String ordersUrl = baseUrl + "Orders/";
	
	public static String altOrderCancelUrl=port10298Url+"order_cancel/";
	public static String orderCancelUrl = port10299Url + "order_cancel/";
	
	public static String orderDetailUrl=port10299Url+"order_detail/";
	
	public static String altOrderDetailUrl=port10298Url+"order_detail/";
	
	public static String altLineDktJoinUrl = port10298Url + "line_dkt_join/";
	
	public static String altUserDemandInsertUrl = port10298Url + "userdemand_insert/";
	
	public static String studentDetailUrl = port10298Url + "studentdetail/";
	
	public static String studentDetailInMineUrl = port10298Url + "studentdetailinmine/";
	
	public static String studentDetailUpdateUrl = port10298Url + "studentdetailupdate/";
	
	public static String myDzUrl=port10299Url+"mydz/";
	
	public static String altMyDzUrl=port10298Url+"mydz/";
	
	public static String getTnUrl=baseUrl+"GetTN/";
	
	public static String paySendUrl=baseUrl+"PaySend/";
	
	public static String orderListUrl=baseUrl+"Orders/";
	
	/**
	 * orderRefundUrl and orderRefundAltUrl are identical. Here the Alt suffix does not switch to
	 * port10298Url, unlike the alt fields above.
	 */
	public static String  orderRefundUrl=baseUrl+"OrderRefund/";
	
	public static String  orderRefundAltUrl=baseUrl+"OrderRefund/";
	
	public static String  orderListAltUrl=baseUrl+"Orders/";
	
	public static String  discountUserCenterUrl=baseUrl+"DiscountUserCenter/";
	
	public static String  gkxsUrl=baseUrl+"Gkxs/";
	
	public static String verifyCodeRegUrl = baseUrl + "VerifyCodeReg/";
	
	public static String verifyCodeForgetPwdUrl = baseUrl + "VerifyCodeForgetPwd/";
	
	public static String userPwdForgetEditUrl = baseUrl + "UserPwdForgetEdit/";
	
	public static String userLoginTokenUrl = baseUrl + "UserLoginToken/";
	
	public static String startCityUrl = port297Url + "startcity/";
	
	public static String endCityUrl = port297Url + "endcity/";
	
	public static String ccjhRqxlUrl = port297Url + "ccjh_rqxl/";
	
	public static String ccjhRqxl2Url = port297Url + "ccjh_rqxl2/";
	
	public static String ccjhSelectPjUrl = port297Url + "ccjh_select_pj/";
	
	public static String ccjhSelectPj2Url = port297Url + "ccjh_select_pj2/";
	
	public static String ccjhSelectUrl = port297Url + "ccjh_select/";
	
	public static String lineSiteSelectUrl = port297Url + "linesite_select/";
	
	public static String lineSiteSelectSjUrl = port297Url + "linesite_select_sj/";
	
	public static String orderKcInsertUrl = port297Url + "order_kc_insert/";
	
	/**
	 * Uses the same order_detail segment as orderDetailUrl but under port297Url, so it reaches a
	 * different port.
	 */
	public static String orderKcDetailUrl = port297Url + "order_detail/";
	
	public static String orderKcCancelUrl = port297Url + "order_kc_cancel/";
	
	public static String orderKcInsertAllUrl = port297Url+"order_kc_insert_all/";
	
	/**
	 * Built from port804Url and ends without a trailing slash.
	 */
	public static String digitalRmbSearchUrl=port804Url+"DigitalRMBSearch";
}
