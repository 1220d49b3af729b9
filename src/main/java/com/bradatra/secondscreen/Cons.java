/*
 * Gathers request addresses for the server, the store link, names of files, databases and tables,
 * preference keys, build switches and a few mutable statics that screens share, in one class with
 * no methods. Callers fill the bracketed placeholders themselves, post forms to the addresses
 * ending in a bare question mark, and read and write the shared flags directly.
 */
package com.bradatra.secondscreen;

/**
 * The app's constants: server endpoints, preference keys, build switches and the few flags that
 * screens share at run time. Every endpoint is built from BASE_URL, which the system property
 * "secondscreen.server" sets (default: the stand-in server on this machine), as
 * BASE_URL + "/api/" + field name + "?" + its placeholders as query parameters.
 */
public class Cons {
	/**
	 * Read once, when Cons is first loaded, so the property must be set before any code touches
	 * this class; a later change has no effect. A value ending in a slash would give a double
	 * slash before api.
	 */
	public static final String BASE_URL = System.getProperty("secondscreen.server", "http://127.0.0.1:8080");
	private static final String API = BASE_URL + "/api/";

	// Structure and update check
	public static final String getProgram = API + "getProgram?userid=[userid]";
	public static final String getProgram_ = API + "getProgram_?userid=[userid]";
	/**
	 * Addresses ending in a bare question mark carry no parameters of their own; RegistrationC
	 * posts a multipart form to playerProfile and UGCUpload_text to createUGC, so their query
	 * stays empty.
	 */
	public static final String appCheckUpdate = API + "appCheckUpdate?";
	public static final String USER_LOG_URL = API + "USER_LOG_URL?";

	// Lists
	public static final String getTimeLine = API + "getTimeLine?userid=[userid]&program_id=[program_id]&rows=[rows]";
	/**
	 * Bracketed names are text the caller swaps with String.replace, as UGCUpload_text does for
	 * [userid] in getProgram; a placeholder left unreplaced is sent literally, brackets included.
	 */
	public static final String getContent = API + "getContent?userid=[userid]&program_id=[program_id]&rows=[rows]";
	public static final String getAllUGC = API + "getAllUGC?userid=[userid]&program_id=[program_id]&rows=[rows]";
	public static final String getUserFavorite = API + "getUserFavorite?userid=[userid]&program_id=[program_id]";
	public static final String programInfo = API + "programInfo?program_id=[program_id]";
	public static final String getUGCComment = API + "getUGCComment?userid=[userid]&ugc_id=[ugc_id]&rows=[rows]";
	public static final String getContentComment = API + "getContentComment?userid=[userid]&cd_id=[cd_id]&rows=[rows]";
	public static final String getPollingComment = API + "getPollingComment?userid=[userid]&polling_id=[polling_id]&rows=[rows]";

	// Comments, UGC, likes, favourites
	public static final String commentPolling = API + "commentPolling?";
	public static final String commentUGC = API + "commentUGC?";
	public static final String commentContent = API + "commentContent?";
	public static final String createUGC = API + "createUGC?";
	public static final String partialUGC = API + "partialUGC?";
	public static final String likeContent = API + "likeContent?";
	public static final String unlikeContent = API + "unlikeContent?";
	public static final String likeUGC = API + "likeUGC?";
	public static final String unlikeUGC = API + "unlikeUGC?";
	public static final String removeUGC = API + "removeUGC?";
	public static final String reportAbuse = API + "reportAbuse?";
	public static final String saveUserFavorite = API + "saveUserFavorite?";
	public static final String removeUserFavorite = API + "removeUserFavorite?";

	// Registration and push
	public static final String playerReg = API + "playerReg?";
	public static final String playerReg_ = API + "playerReg_?";
	public static final String GCMReg = API + "GCMReg?";
	public static final String playerProfile = API + "playerProfile?";

	// Poll, quiz, stream
	public static final String GET_POLL_API = API + "GET_POLL_API?poll_id=[poll_id]&uid=[uid]";
	public static final String POST_POLL_API = API + "POST_POLL_API?";
	public static final String POST_QUIZ_API = API + "POST_QUIZ_API?";
	public static final String streamRTSP = API + "streamRTSP?";

	// Pages
	public static final String ABOUT_URL = API + "ABOUT_URL?";
	public static final String ABOUT_URL_ = API + "ABOUT_URL_?";
	public static final String CONTACT_URL = API + "CONTACT_URL?";
	public static final String CONTACT_URL_ = API + "CONTACT_URL_?";

	// App identity
	public static final String GPLAY_PKG = "com.bradatra.secondscreen.mnctv";
	/**
	 * The market: scheme opens the store app on the package's page; the http form below points to
	 * the same page through a browser.
	 */
	public static final String URI_UPDATE = "market://details?id=" + GPLAY_PKG;
	public static final String URI_UPDATE_ = "http://play.google.com/store/apps/details?id=" + GPLAY_PKG;
	/**
	 * UGCUpload_text.updateData puts this value in place of [userid] when it fetches getProgram
	 * again, giving BASE_URL + "/api/getProgram?userid=1".
	 */
	public static final String NEW_MEDIA_ID = "1";
	public static final String APP_ALIAS = "secondscreen";
	public static final String APP_ROOT_NAME = "Home";
	public static final String APP_STORAGE = "SecondScreen";
	public static final String APP_DB_NAME = "secondscreen.db";
	public static final String NOTIF_DB_NAME = "notification.db";
	public static final String NOTIF_TABLE_NAME = "notification";
	public static final String FILENAME = ".structure";
	public static final String GCM_SENDER_ID = "123456789012";
	public static final String TW_HASHTAG = " #SecondScreen";
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; the product is computed in int, well below its limit,
	 * then widened to long.
	 */
	public static final long VIDEO_SIZE_LIMIT = 20 * 1024 * 1024;
	/**
	 * JSON key of the structure version in a server reply; UGCUpload_text.post reads it for
	 * comparison with the value stored under CURR_STRUCTURE_VERSION.
	 */
	public static final String STRUCTURE_VERSION_TAG = "main_structure_version";

	// Build switches
	public static final int MODE_Z10 = 1;
	public static final int BUILD_MODE = 0;
	public static final boolean level0B = true;
	public static final boolean level0C = true;
	public static final boolean level0D = true;
	public static final boolean level1A = true;
	public static final boolean level1B = true;

	// Preferences: the file, then the keys
	public static final String GLOBAL_PREF = "secondscreen_pref";
	/**
	 * Keys only: the values live in the SharedPreferences file named GLOBAL_PREF. UGCUpload_text
	 * reads the user id under PREF_USR_ID and gets an empty string when none is stored.
	 */
	public static final String PREF_USR_ID = "pref_usr_id";
	public static final String PREF_USR_DN = "pref_usr_dn";
	public static final String PREF_USR_PHN = "pref_usr_phn";
	public static final String PREF_USR_BOD = "pref_usr_bod";
	public static final String PREF_USR_SEX = "pref_usr_sex";
	public static final String PREF_USR_STS = "pref_usr_sts";
	public static final String PREF_USR_AVA = "pref_usr_ava";
	public static final String PREF_USR_REAL_AVA = "pref_usr_real_ava";
	public static final String PREF_USR_NOTIF = "pref_usr_notif";
	public static final String PREF_GCM_ID = "pref_gcm_id";
	public static final String PREF_APP_UPDATE_AVAILABLE = "pref_app_update_available";
	public static final String PREF_APP_UPDATE_AVAILABLE_VERSION = "pref_app_update_available_version";
	public static final String PREF_APP_MANDATORY = "pref_app_mandatory";
	public static final String PREF_TODAY = "pref_today";
	public static final String PREF_COVER_IMAGE = "pref_cover_image";
	public static final String PREF_PRT_ID = "pref_prt_id";
	public static final String PREF_SUBSC_PROGRAM = "pref_subsc_program";
	public static final String PREF_GA_DATA_COMMENT = "pref_ga_data_comment";
	public static final String CURR_STRUCTURE_VERSION = "curr_structure_version";
	public static final String Structure_Change_State = "structure_change_state";

	// Shared run-time flags
	public static boolean doReload = false;
	/**
	 * From here on the fields are mutable statics with no synchronisation, shared by every screen
	 * in one process and back to these starting values when the process restarts; UGCUpload_text
	 * sets doReload to true each time it closes itself.
	 */
	public static boolean adsClick = false;
	public static String adsClickID = "";
	public static boolean scanUGC = false;
	public static boolean Gold = false;
	public static boolean is_Gold = false;
	public static boolean pro_Gold = false;
	public static boolean allow_Gold = false;
}
