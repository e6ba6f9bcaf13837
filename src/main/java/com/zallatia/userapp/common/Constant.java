/*
 * Gathers app-wide values in one class extending BaseConstant: final int codes named for requests,
 * grouped by range (1000s for login, verification and positions, 2000s for account, car, upload
 * and version, 3000s for alarm settings and messages, 4001 for alarm records, 5000s for upvotes
 * and lost reports), final string keys, and a few non-final static fields that any code can
 * reassign at runtime and so act as shared global state.
 */
package com.zallatia.userapp.common;

import com.base.library.common.BaseConstant;

public class Constant extends BaseConstant {

	/**
	 * Not final, unlike the codes below, so its value can change at runtime and is shared by every
	 * reader.
	 */
	public static int ISSHENFENZHENG = 0;
	
	public static final String APPNAME = "007EbicycleGuarder";

	/**
	 * No two request codes in this class share a value, but declaration order does not follow
	 * numeric order (2013 sits between 2001 and 2002), so check the whole list before adding a
	 * code.
	 */
	public static final int REQUEST_SUCCESSFUL = 0;

	public static final int REQUEST_LOGIN = 1000;
	
	public static final int REQUEST_LOGOUT = 1010;
	
	public static final int REQUEST_CHECK_CODE = 1002;

	public static final int REQUEST_FORGET_PWD = 1003;

	public static final int REQUEST_VERIFY_CODE = 1004;

	public static final int VERIFY_IDCARD_NUM_REQUEST = 1005;
	
	public static final int VERIFY_DEVSIM_NUM_REQUEST = 1006;

	public static final int RTP_REQEUST = 1100;

	public static final int HISTORY_POSITIONS_REQEUST = 1101;

	public static final int EBICYCLE_INFO_REQEUST = 1102;

	public static final int REQUEST_CAR = 2001;

	public static final int REQUEST_REGISTER = 2013;
	
	public static final int REQUEST_CHANGEPASSWORD = 2002;
	
	public static final int REQUEST_CAR_UPLOADING = 2003;
	
	public static final int REQUEST_GETUSERINFO = 2004;
	
	public static final int REQUEST_SETUSERINFO = 2005;
	
	public static final int REQUEST_GETOFFICIALCSINFO = 2006;
	
	public static final int REQUEST_GETLOCALCSINFO = 2007;
	
	public static final int REQUEST_GETPRIVACYGUARDCONFIG = 2008;
	
	public static final int REQUEST_SETPRIVACYGUARDCONFIG = 2009;
	
	public static final int REQUEST_CHECKVERSION = 2010;

	public static final int UPLOAD_EBICYCLEPIC_REQUEST = 2011;
	
	public static final int UPLOAD_IDCARDPIC_REQUEST = 2012;

	public static final int SET_PWD_REQUEST = 2014;
	
	public static final int REQUEST_NEWESTUPVOTE = 5001;
	
	public static final int REQUEST_GETMYUPVOTES = 5002;
	
	public static final int REQUEST_POSTUPVOTE = 5003;
	
	public static final int REQUEST_REPORTLOST = 5004;
	
	public static final int REQUEST_GETLOSTREPORT = 5005;
	
	public static final int REQUEST_GETUPVOTENUM = 5006;
	
	public static final int REQUEST_RANDOMCODE = 5007;

	public static final int REQUEST_SAFE_GETALARMCONFIG = 3001;

	public static final int REQUEST_SAFE_SETALARMCONFIG = 3002;

	public static final int REQUEST_SAFE_PUSHALARMMSG = 3003;

	public static final int REQUEST_SAFE_GETALARMMSGS = 3004;
	
	public static final int REQUEST_SAFE_GETALARMSTATUS = 3005;

	public static final int REQUEST_ALARM_RECORDS = 4001;

	public static final String WELCOME_PAGE = "needShowWelcome";

	public static final String PUSH_MSG_KEY = "push_msg_key";

	public static final String ALARM_MSG_ACTION = "alarm_msg_action";

	public static final String LOGIN_NUMBER = "number";
	
	public static final String LOGIN_PWD = "password";
	
	public static final String LOGIN_AUTO = "autologin";
	
	public static final String LOGIN_GUEST = "isGuestLogin";

	public static final String BID = "bid";
	
	/**
	 * From here down the fields are non-final and start empty or zero until some code assigns
	 * them.
	 */
	public static String UPDATEURL = "";
	
	public static double lowest = 0;
	
	public static double latest = 0;
	
	public static String INTHEBACKGROUNDCOLOR = "";
	
	public static int INTHEBACKGROUNDCOLOR0XCC = 0;
	
	public static int INTHEBACKGROUNDCOLOR0X99 = 0;
	
	public static int INTHEBACKGROUNDCOLOR0X4C = 0;
	
	public static String INTHETEXTCOLOR = ""; 
	
}
