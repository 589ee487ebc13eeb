/*
 * Keeps process-wide state in static fields: app identity, login and session values, ad and
 * notification settings, the service URLs and shared helper objects. init() fills the helper
 * objects and device-specific values once. It builds the image loader, Yume instance and cast
 * handler, and completes the log and notification URLs. exitApplication() tears down the Yume and
 * cast objects and ends the process. Other classes read and write these fields directly, so what
 * they see depends on whether init() has already run.
 */
package com.dorridex.bibleholytales;

import android.app.Application;
import android.content.Context;

import com.dorridex.datamanager.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GlobalObject extends Application {

	public static final String facebookIfoodAppId = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Set by the first init() call; while it is still null, init() has yet to run.
	 */
	public static Context appCtx = null;
	public static String deviceId = "";
	public static String appName = "bibleholytales";
	public static String appTitle = "Bible Holytales";
	public static String searchStr = "bible";
	/**
	 * Zero means no user is logged in; the home screen adapter then shows a login dialog instead
	 * of toggling a favorite.
	 */
	public static int uid = 0;
	public static String sessionId = "";
	public static String uname = "Guest";
	public static int deviceType = 0; // 0:tablet, 1: phone
	public static String loginMsg = "";
	public static ChromeCastHandler castObj = null;

	public static String chromecastRcvrAppId = "";
	public static boolean showVideoInfo = true;
	public static boolean showadvancedsearch = false;

	// Ad settings
	public static boolean showAds = true;
	public static boolean enableNotification = true;
	public static boolean showWatermark = true;
	public static String watermarkUrl = "";

	public static int notificationInterval = 24;
	public static int AdInterval = 0;
	public static int AdProbability = 0;
	public static int AdCount = 0;

	public static String yumeUrl = "";
	public static String yumeDomainId = "";



	// urls for each page
	public static String siteId = "89";
	public static String auth_token = "YOUR_AUTH_TOKEN";
	/**
	 * siteId and auth_token sit above these URLs because static fields initialize in textual
	 * order. Each URL ends with an open query parameter, so the value (device id, keys, nid or
	 * videoId) is concatenated onto the end.
	 */
	public static String MAIN_URL = "http://api.videoservice.example/index.php?appId=4&siteId=" + siteId +"&auth-token="+auth_token+"&version=v3.0&deviceId="; 
	public static String LOG_URL = "http://api.videoservice.example/applogger.php?apptype=android-" + appName + "&siteId="+siteId+"&appid=";  
	public static String SEARCH_CAT_URL = "http://api.videoservice.example/category.php?appId=4&siteId=" + siteId +"&auth-token="+auth_token+"&version=v2.0&deviceId="; 
	public static String SUGGESTION_URL = "http://api.videoservice.example/getSuggestions.php?searchType=suggestion&appId=4&siteId="+siteId+"&auth-token="+auth_token+"&max-results=20&keys="; 
	public static String SEARCH_URL = "http://api.videoservice.example/recipes.php?searchType=search&appId=4&siteId="+siteId+"&auth-token="+auth_token+"&start-index=0&max-results=50&keys="; 
	public static String VIDEO_INFO_URL = "http://api.videoservice.example/recipeInfo.php?searchType=nid&appId=4&version=v5.0&siteId="+siteId+"&auth-token="+auth_token+"&nid="; 
	public static String REGISTER_URL = "http://api.videoservice.example/register.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId="; 
	public static String LOGIN_URL = "http://api.videoservice.example/login.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId="; 
	public static String LOGOUT_URL = "http://api.videoservice.example/logout.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId="; 
	public static String FAVORITE_LIST_URL = "http://api.videoservice.example/getFavorites.php?appId=4&siteId="+siteId+"&version=v3.0&auth-token="+auth_token+"&deviceId="; 
	public static String MARK_FAV_URL = "http://api.videoservice.example/addFavorite.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&videoId="; 
	public static String RMV_FAV_URL = "http://api.videoservice.example/removeFavorite.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&videoId="; 
	public static String NOTIFICATION_URL = "http://api.videoservice.example/notification.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId="; 
    
	// ------------------------- Global Instances and objects here
	// ---------------------------

	public static DataManager dataManagerObj = new DataManager();
	public static Utilities utils = null;
	public static ImageLoader imageLoader = null;
	public static YumeInterface yumeInst = null;

	/**
	 * The body runs only while appCtx is null, so only the first call takes effect and
	 * NOTIFICATION_URL gets the device id once. The order matters: utils must exist before
	 * initYumeInst() and checkDeviceType(), deviceId before NOTIFICATION_URL is extended, and
	 * deviceType before LOG_URL is rebuilt.
	 */
	public static void init(Context ctx) {
		Utilities.logDebug("GlobalObject: init(): called appinst: " + appCtx);
		if (appCtx == null) {
			appCtx = ctx;
			utils = new Utilities();
			deviceId = Utilities.getDeviceId(appCtx);
			imageLoader = Utilities.initImageLoader(appCtx);
			yumeInst = utils.initYumeInst();
			deviceType = utils.checkDeviceType(ctx);
			AdCount = 0;
			// Receives whatever MainActivity.ActivityRef holds at this moment.
			castObj = new ChromeCastHandler(MainActivity.ActivityRef);
			// Replaces the siteId-based log URL with one naming the device kind; for example,
			// deviceType 1 gives apptype=android-phone-bibleholytales.
			LOG_URL = "http://api.videoservice.example/applogger.php?apptype=android-"
					+ (deviceType == 0 ? "tablet" : "phone") + "-" + appName
					+ "&appid=";
			NOTIFICATION_URL += deviceId;
			Utilities.initNotificationService(appCtx);
			Utilities.logDebug("GlobalObject: init(): exiting");
		}
	}

	/**
	 * The null checks let this run even if init() never created the Yume or cast objects;
	 * System.exit(0) then ends the whole process.
	 */
	public static void exitApplication() {
		Utilities.logDebug("GlobalObject: exitApplication() called");
		if (yumeInst != null) {
			yumeInst.sdkDeInit();
		}

		if (castObj != null) {
			castObj.deinit();
		}
		System.exit(0);
	}
}
