/*
 * Receives a broadcast and registers an inexact hourly wake-up alarm that starts StructureService.
 */
package lib.service.structure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
//		Schedule the structure service to run about every hour.

		Intent newintent = new Intent(context, StructureService.class);
		PendingIntent pintent = PendingIntent.getService(context, 0,
				newintent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP with the current time as the trigger makes the first start due right away,
		// even while the device sleeps.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pintent);
	}
}
