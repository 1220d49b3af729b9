/*
 * Background service that, on each start, fetches a structure document from a URL with the user id
 * substituted in, and sends a device log for logged-in users at most once per GMT+7 calendar day.
 * The fetch runs on a new thread with this service as the result listener. onResult uses the
 * shared taskState field to tell the structure reply apart from the follow-up version-check reply.
 * A successful structure reply is saved and then triggers the version request. check_updateData
 * stores the update flags in the same preferences file that loadPreferences and savePreferences
 * read and write.
 */
package lib.service.structure;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.model.Structure;
import com.utils.CMSLog;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.WebResultListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureService extends Service implements WebResultListener {
	private static final String TAG = "MyService";

	public static String STRUCT_API = Cons.getProgram;
	public static String UPDATE_APP_API = Cons.appCheckUpdate;
	public static String OK = "ok";
	public static String NOK = "nok";
	String UP_VERSION_CODE = "android_version_code";
	String UP_VERSION_NAME = "android_version_name";
	String UP_MANDATORY_UPDATE = "mandatory_update";

	/**
	 * Tells onResult which request the next reply answers; it is set before each fetch starts, so
	 * moving an assignment after loadingContent would misroute the reply.
	 */
	int taskState = 0;
	int TASK_STRUCTURE = 1;
	int TASK_VERSION = 2;

	/**
	 * Stored as the mandatory flag when no newer version code is reported, so it differs from both
	 * "0" and "1".
	 */
	String NO_UPDATE = "99";

	/**
	 * Last logged day as yyyyMMdd digits.
	 */
	private int LastUpdate = 0;
	private int today;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Do what you want in the background.
		String buffUrl = StructureService.STRUCT_API;
		buffUrl = buffUrl.replace("[userid]", Cons.NEW_MEDIA_ID);

		taskState = TASK_STRUCTURE;
		loadingContent(buffUrl, TAG);

		// Send logs

		// date for gmt
		Date gmtTime = new Date();

		// Store for next day.
		// you'd define this format somewhere globally since you
		// will use it many times
		SimpleDateFormat sda = new SimpleDateFormat("yyyy-MM-dd");
		sda.setTimeZone(TimeZone.getTimeZone("GMT+7"));

		String gmt_da = sda.format(gmtTime).trim();
		// A value like yyyy-MM-dd becomes an eight-digit yyyyMMdd integer, so a plain less-than
		// check follows calendar order.
		String dateDigits = gmt_da.replaceAll("-", "");
		today = Integer.parseInt(dateDigits);

		final TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.getDeviceId();
		tm.getNetworkOperatorName();

		String usrMSISDN = "";
		try {
			usrMSISDN = loadPreferences(Cons.PREF_USR_PHN);
			// A missing preference reads as an empty string, and parseInt throws on it; the empty
			// catch then leaves LastUpdate at 0, so the log is sent.
			LastUpdate = Integer.parseInt(loadPreferences(Cons.PREF_TODAY));
		} catch (Exception ex) {
		}

		HashMap<String, String> params = new HashMap<String, String>();
		// The day is saved only after a send, so guests are checked again on every start.
		if (LastUpdate < today) {
			try {
				params.put("msisdn", usrMSISDN);
				params.put("unique_id", Cons.NEW_MEDIA_ID);
				params.put("handset_brand", Build.MANUFACTURER);
				params.put("handset_type_series", Build.MODEL);

				if (Cons.BUILD_MODE == Cons.MODE_Z10) {// BlackBerry z10
					params.put("handset_os", "Blackberry");
				} else {// Normal android Phone.
					params.put("handset_os", "Android");
				}

				params.put("handset_os_version", Build.VERSION.RELEASE);
				params.put("handset_app_version", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));

				String userId = loadPreferences(Cons.PREF_USR_ID);

				// Only logged-in users are logged; guests are skipped.
				if (userId != null && userId.length() > 0) {
					CMSLog logging = new CMSLog(Cons.USER_LOG_URL);
					logging.execute(new HashMap[] { params });
					savePreferences(Cons.PREF_TODAY, String.valueOf(today));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Ask the system to restart the service if it gets killed.
		return Service.START_STICKY;
	}

	/**
	 * The context string is passed along to tag the request; the method returns before the
	 * response arrives.
	 */
	public void loadingContent(final String url, final String context) {
		// Start thread.
		new Thread() {
			@Override
			public void run() {
				HttpUtils.webGet(url, context, StructureService.this);
			};
		}.start();
	}

	@Override
	public void onResult(String data, String context, Object addData) {
		// Empty or null responses are ignored and leave taskState unchanged.
		if (data == null || data.length() == 0)
			return;

		try {
			JSONObject dataResult = new JSONObject(data);

			if (taskState == TASK_STRUCTURE) {
				String JSONData = dataResult.getString("status").trim();
				// Check data is true or false ?
				if (JSONData.equalsIgnoreCase(OK)) {
					Structure.saveStructure(getApplicationContext(), data);
					savePreferences(Cons.CURR_STRUCTURE_VERSION,
							UserUtils.getJSONKey(data, Cons.STRUCTURE_VERSION_TAG));
					savePreferences(Cons.Structure_Change_State, "0");

					// Prepare to check Version.
					this.taskState = TASK_VERSION;
					loadingContent(UPDATE_APP_API, TAG);
				}
			} else if (taskState == TASK_VERSION) {
				// Parse Version data
				check_updateData(dataResult);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The defaults "1" and "1.0" remain for any field not read before an exception, because the
	 * catch swallows it.
	 */
	private void check_updateData(JSONObject dataResult) {
		Customlog.d("Updating Version APP", "Updating APP");
		String version_code = "1";
		String version_name = "1.0";
		String mandatory_update = "0";// "0" or "1"
		String currentVC = "1";
		String currentVN = "1.0";
		try {
			currentVC = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			currentVN = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

			version_code = dataResult.getString(UP_VERSION_CODE).trim();
			version_name = dataResult.getString(UP_VERSION_NAME).trim();
			// Drops a "v." prefix, so a server name of v.1.2 can match an installed 1.2.
			version_name = version_name.replace("v.", "");
			mandatory_update = dataResult.getString(UP_MANDATORY_UPDATE).trim();
		} catch (Exception ex) {
		}

		// Example: installed code 5 and server code 7 mark an update as available and store 7. The
		// mandatory flag is written only when the version names also differ; otherwise it keeps
		// its earlier value.
		if (Integer.parseInt(currentVC) < Integer.parseInt(version_code)) {// Need
																			// update
			savePreferences(Cons.PREF_APP_UPDATE_AVAILABLE, "1");
			savePreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION, version_code);
			if (!version_name.equalsIgnoreCase(currentVN)) {// new version
				if (Integer.parseInt(mandatory_update) == 1) {
					savePreferences(Cons.PREF_APP_MANDATORY, "1");
				} else {
					savePreferences(Cons.PREF_APP_MANDATORY, "0");
				}
			}
		} else {
			// not update

			savePreferences(Cons.PREF_APP_MANDATORY, NO_UPDATE);
			savePreferences(Cons.PREF_APP_UPDATE_AVAILABLE, "0");
		}
	}

	/**
	 * Returns an empty string for a missing key.
	 */
	private String loadPreferences(String key) {
		SharedPreferences pre = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		return pre.getString(key, "");
	}
	
	private void savePreferences(String key, String s_value) {
		SharedPreferences mPrefs = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, s_value);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}

	/**
	 * Requests the structure again through ContentUpdaterTask only when the server version differs
	 * from the stored one; both must be numeric strings, or parseInt throws.
	 */
	public void updateData(String version) {
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		
		if (serverVersion != currentVersion) {
			// Get data
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			ContentUpdaterTask get = new ContentUpdaterTask(this);
			get.execute(new String[] { gets });
		}

	}

}
