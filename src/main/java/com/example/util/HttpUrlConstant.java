/*
 * Server addresses of the app, built once when the class loads. BASE comes from a system property,
 * API appends "api/", and every endpoint constant is API plus its own name; URL_STRING serves the
 * web pages. The two mutable fields at the end carry a scan result between screens.
 */
package com.example.util;

/**
 * The addresses of the platform's server. Every one is built on BASE, a setting: the system
 * property "fuba.server", by default this machine.
 */
public class HttpUrlConstant {

	/**
	 * Not a compile-time constant, so it is read at class initialisation; the property must be set
	 * before the class is first used, and later changes are seen by no constant here.
	 */
	public static final String BASE = System.getProperty("fuba.server", "http://127.0.0.1:8080/");

	/** The web pages: URL_STRING + "/static/template/....html". */
	public static final String URL_STRING = BASE.substring(0, BASE.length() - 1);

	private static final String API = BASE + "api/";

	// ADDSTOREPHONE + phone, CODE + "=" + code, BONUSDETAIL_DATA + "/" + id,
	// VERSION + versionName + "/6" and MESSAGEINFOS_DATA + "?ReceiveId=..." take their suffix.

	public static final String ADDAUTH = API + "ADDAUTH";
	/**
	 * Each name is appended verbatim, so the server path must match the constant's text and case
	 * exactly: ADDBANK gives API + "ADDBANK".
	 */
	public static final String ADDBANK = API + "ADDBANK";
	public static final String ADDDIS = API + "ADDDIS";
	public static final String ADDFOUR = API + "ADDFOUR";
	public static final String ADDMEDIA = API + "ADDMEDIA";
	public static final String ADDMERCHMGR_DATA = API + "ADDMERCHMGR_DATA";
	public static final String ADDONE = API + "ADDONE";
	public static final String ADDSALEMAN_DATA = API + "ADDSALEMAN_DATA";
	public static final String ADDSHIPPING = API + "ADDSHIPPING";
	public static final String ADDSRZONE = API + "ADDSRZONE";
	/**
	 * Ends in "?phone=", so the number is appended directly after it.
	 */
	public static final String ADDSTOREPHONE = API + "ADDSTOREPHONE?phone=";
	public static final String ADDTHREE = API + "ADDTHREE";
	public static final String ADD_CARD = API + "ADD_CARD";
	public static final String ADVISE = API + "ADVISE";
	public static final String AGENTAUTH = API + "AGENTAUTH";
	public static final String AGENTPROFIT_DATA = API + "AGENTPROFIT_DATA";
	public static final String AGENTRANKING_DATA = API + "AGENTRANKING_DATA";
	public static final String AGENTSDELETE_DATA = API + "AGENTSDELETE_DATA";
	public static final String AGENTSMERCHANTDETAIL_DATA = API + "AGENTSMERCHANTDETAIL_DATA";
	public static final String AGENTSRECOVER_DATA = API + "AGENTSRECOVER_DATA";
	public static final String AGENTSRUZHU_DATA = API + "AGENTSRUZHU_DATA";
	public static final String AGENTSRUZHU_NUM = API + "AGENTSRUZHU_NUM";
	public static final String AGENTTODO_DATA = API + "AGENTTODO_DATA";
	public static final String AGENTTIXIAN = API + "AGENTTIXIAN";
	public static final String AGENTWAITCOUNT = API + "AGENTWAITCOUNT";
	public static final String AREA = API + "AREA";
	public static final String AUTHDELETE = API + "AUTHDELETE";
	public static final String BANKNAME = API + "BANKNAME";
	public static final String BONUSDETAIL_DATA = API + "BONUSDETAIL_DATA";
	public static final String CHANGEMONEY_DATA = API + "CHANGEMONEY_DATA";
	public static final String CLEARINFORMATION = API + "CLEARINFORMATION";
	/**
	 * Holds the query key without "=", so callers add "=" + code themselves.
	 */
	public static final String CODE = API + "CODE?code";
	public static final String FIRST = API + "FIRST";
	public static final String FIRSTSEARCH = API + "FIRSTSEARCH";
	public static final String FORGETPWD_DATA = API + "FORGETPWD_DATA";
	/**
	 * Mixed case is kept as written here, like RegionNew and the lower-case names further down.
	 */
	public static final String ForgetYZCODE_DATA = API + "ForgetYZCODE_DATA";
	public static final String HDP_DATA = API + "HDP_DATA";
	public static final String HONGBAO_DATA = API + "HONGBAO_DATA";
	public static final String INTRODUCEDRED_DATA = API + "INTRODUCEDRED_DATA";
	public static final String INSERTAGENTSWITHDRAW_DATA = API + "INSERTAGENTSWITHDRAW_DATA";
	public static final String ISPROMOTE = API + "ISPROMOTE";
	public static final String JSZNCKGD = API + "JSZNCKGD";
	public static final String JYFX = API + "JYFX";
	public static final String JYFX_SALE = API + "JYFX_SALE";
	public static final String JYZNNUM = API + "JYZNNUM";
	public static final String JYZNRED = API + "JYZNRED";
	public static final String LOGINSALE_DATA = API + "LOGINSALE_DATA";
	public static final String LOGIN_DATA = API + "LOGIN_DATA";
	public static final String MANAGEAGENTS_DATA = API + "MANAGEAGENTS_DATA";
	public static final String MARKET = API + "MARKET";
	public static final String MEDIA = API + "MEDIA";
	public static final String MERCHANTPERFECT = API + "MERCHANTPERFECT";
	public static final String MESSAGEINFOS_DATA = API + "MESSAGEINFOS_DATA";
	public static final String MESSAG_DATA = API + "MESSAG_DATA";
	public static final String ON = API + "ON";
	public static final String OUTLOGINSALE_DATA = API + "OUTLOGINSALE_DATA";
	public static final String PROMOTEMEAL = API + "PROMOTEMEAL";
	public static final String PURCHASEBONUSS_DATA = API + "PURCHASEBONUSS_DATA";
	public static final String RegionNew = API + "RegionNew";
	public static final String SALEDELE2 = API + "SALEDELE2";
	public static final String SALEFORGETPWD_DATA = API + "SALEFORGETPWD_DATA";
	public static final String SALEJYZNRED = API + "SALEJYZNRED";
	public static final String SALEMANHONGBAO_DATA = API + "SALEMANHONGBAO_DATA";
	/** The salesman's new red packet (CreateRedpackageActivity); no first-commit code names it. */
	public static final String SALEMANADDHONGBAO_DATA = API + "SALEMANADDHONGBAO_DATA";
	public static final String SALEMANLIST_DATA = API + "SALEMANLIST_DATA";
	public static final String SALEMESSAGEINFOS_DATA = API + "SALEMESSAGEINFOS_DATA";
	public static final String SALEMESSAG_DATA = API + "SALEMESSAG_DATA";
	public static final String SALEOUTLOGINSALE_DATA = API + "SALEOUTLOGINSALE_DATA";
	public static final String SALESHOPDETAIL = API + "SALESHOPDETAIL";
	public static final String SALESHOPLIST = API + "SALESHOPLIST";
	/**
	 * ShopNoActivity posts its refusal here with productId, status 3, backup, agRegionId and
	 * storeId.
	 */
	public static final String SALESHOPSHEN = API + "SALESHOPSHEN";
	public static final String SALESMANRANKING_DATA = API + "SALESMANRANKING_DATA";
	public static final String SALESMANSRUZHU_DATA = API + "SALESMANSRUZHU_DATA";
	public static final String SALESMANUPDATETODO_DATA = API + "SALESMANUPDATETODO_DATA";
	public static final String SALESRUZHU_NUM = API + "SALESRUZHU_NUM";
	public static final String SALWWAITCOUNT = API + "SALWWAITCOUNT";
	public static final String SEARCHAGENTMONEY_DATA = API + "SEARCHAGENTMONEY_DATA";
	public static final String SELECTAGENTSALESACCOUNT_DATA = API + "SELECTAGENTSALESACCOUNT_DATA";
	public static final String SELECTAUTH = API + "SELECTAUTH";
	public static final String SELECTBANKLIST = API + "SELECTBANKLIST";
	public static final String SELECTBONUSSCOUNT_DATA = API + "SELECTBONUSSCOUNT_DATA";
	public static final String SHOPINFO = API + "SHOPINFO";
	public static final String SIGNPROMOTE = API + "SIGNPROMOTE";
	public static final String SIGNREAL = API + "SIGNREAL";
	public static final String SHOW_CARD = API + "SHOW_CARD";
	public static final String SLAEJYZNNUM = API + "SLAEJYZNNUM";
	public static final String SLESCTSALEMONEY = API + "SLESCTSALEMONEY";
	public static final String SX = API + "SX";
	public static final String UDDATE_IMG = API + "UDDATE_IMG";
	public static final String UPDATEAPPAGENTTODO_DATA = API + "UPDATEAPPAGENTTODO_DATA";
	public static final String UPDATEINFO_DATA = API + "UPDATEINFO_DATA";
	public static final String UPDATEMERCHMGR_DATA = API + "UPDATEMERCHMGR_DATA";
	public static final String UPDATEMESSAG_DATA = API + "UPDATEMESSAG_DATA";
	public static final String UPDATESALEMAN_DATA = API + "UPDATESALEMAN_DATA";
	/**
	 * Ends in "/", so versionName joins as a path segment, followed by "/6".
	 */
	public static final String VERSION = API + "VERSION/";
	public static final String selamanmakertaocan = API + "selamanmakertaocan";
	public static final String selamantaocan = API + "selamantaocan";
	public static final String selectCorpAddress = API + "selectCorpAddress";
	// the account's, records', bills' and passwords' calls that no first-commit code names
	public static final String BILL_DATA = API + "BILL_DATA";
	public static final String DELETE_CARD = API + "DELETE_CARD";
	public static final String RECHARGE = API + "RECHARGE";
	public static final String SALEPAYPWD_DATA = API + "SALEPAYPWD_DATA";
	/**
	 * WaitDoFragment posts agSaleId, pageIndex and pageSize here and reads result, message and a
	 * data array of red packets.
	 */
	public static final String SALETODO_DATA = API + "SALETODO_DATA";
	public static final String SALEWITHDRAWRECORD_DATA = API + "SALEWITHDRAWRECORD_DATA";
	public static final String UPDATEPAYPWD_DATA = API + "UPDATEPAYPWD_DATA";
	public static final String UPDATEPWD_DATA = API + "UPDATEPWD_DATA";
	public static final String WITHDRAWRECORD_DATA = API + "WITHDRAWRECORD_DATA";

	/** 1 once the scanner has read a pay code, which then stands in zXingCode. */
	public static int tag = 0;

	/**
	 * Like tag, it persists across screens for the life of the process.
	 */
	public static String zXingCode = null;
}
