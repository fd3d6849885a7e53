/*
 * Turns a push intent from GcmBroadcastReceiver into an alert, with no per-app filter. After the
 * arrival is recorded, Android O and later hand the payload to AlertJobService through
 * JobScheduler. Older releases register SleepAlertReceiver for <package>.sleep.recieve, post the
 * notification, then send a broadcast with that action so the receiver gets the payload. The
 * receiver is kept in a field so onDestroy can unregister it when the service stops.
 */
package jp.gartador.hayataro.network.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.preference.AppPreferences;

public class GcmSleepIntentService extends IntentService {

	private Notification notification;
	private NotificationManager notificationManager;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Created on the first pre-O push and reused after that. It is registered on the application
	 * context, so onDestroy is where it gets unregistered.
	 */
	private SleepAlertReceiver sleepReceiver = null;

	private int getNotificationIcon() {
		boolean useWhiteIcon =(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.info_icon_transfer : R.drawable.info_icon;
	}

	/**
	 * IntentService stops itself once its queue is empty, so this runs after the last pending push
	 * has been handled. Any error from unregistering is logged at debug level and ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if(sleepReceiver != null) {
				getApplicationContext().unregisterReceiver(sleepReceiver);
			}
		} catch(Exception e) {
			Log.d("GcmSleepIntentService","Unregister broadcast error");
		}
	}

	public GcmSleepIntentService() {
        super("GcmSleepIntentService");
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		// Uses the same apps_name and apps_id incoming keys as GcmIntentService and passes them on
		// as app_name and app_id.
		Bundle extras = intent.getExtras();
		String app_name = extras.getString("apps_name");
		String app_id = extras.getString("apps_id");
		String message = extras.getString("message");
		String push_messages_id = extras.getString("push_messages_id");

		String news_id = extras.getString("news_id");
		String coupons_id = extras.getString("coupons_id");
		String tickets_id = extras.getString("tickets_id");
		// This service has no app filter, so every push reaching this point is marked arrived and
		// then shown.
		AppPreferences.getInstance(getApplicationContext()).setNotificationArrived(true);


		//get resources
		Resources res_obj = getResources();
		String title = res_obj.getString(R.string.dialog_notification_title);
		String button = res_obj.getString(R.string.dialog_button_close);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Execute job for Android O
			PersistableBundle bundle = new PersistableBundle();
			bundle.putString("message", message);
			bundle.putString("app_name", app_name);
			bundle.putString("app_id", app_id);
			bundle.putString("news_id", news_id);
			bundle.putString("coupons_id", coupons_id);
			bundle.putString("tickets_id", tickets_id);
			if(push_messages_id!=null&&push_messages_id.length()>0){
				bundle.putString("push_messages_id", push_messages_id);
			}
			// This uses the same job id 100000 as the other push services, so a push from any of
			// them replaces a job another one left pending.
			JobScheduler scheduler =(JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
			// Runs after at least 5000 ms on an unmetered network with the device idle, or at the
			// 60000 ms override deadline if those conditions are not met by then.
			scheduler.schedule(new JobInfo.
			Builder(100000, new ComponentName(this, AlertJobService.class))
					.setMinimumLatency(5000)
					.setOverrideDeadline(1000*60)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
					.setRequiresDeviceIdle(true)
					.setExtras(bundle)
					.setRequiresCharging(false)
					.build());

		} else {
			//Register receiver
			String action = getApplicationContext().getPackageName() + ".sleep.recieve";
			IntentFilter intentFilter = new IntentFilter(action);
			// Reused across pushes handled by this service instance; a later pre-O push registers
			// the same object again.
			if(sleepReceiver == null) {
				sleepReceiver = new SleepAlertReceiver();
			}
			getApplicationContext().registerReceiver(sleepReceiver,intentFilter);
			//Create activity launched when user taps the notification
			Intent intent_message = new Intent(getApplicationContext(),RootActivityImpl.class);
			intent_message.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_message.setType("notification");
			intent_message.putExtra("title", title);
			intent_message.putExtra("app_name", app_name);
			intent_message.putExtra("app_id", app_id);
			intent_message.putExtra("button", button);
			intent_message.putExtra("message", message);
			intent_message.putExtra("push_messages_id", push_messages_id);

			intent_message.putExtra("news_id", news_id);
			intent_message.putExtra("coupons_id", coupons_id);
			intent_message.putExtra("tickets_id", tickets_id);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					this,
					0,
					intent_message,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// With app_name A and from F: "vi" gives "A", "en" gives "F A", anything else gives
			// "AF".
			String lang_select= AppPreferences.getInstance(this).getLanguage(app_id);
			String app_name_msg="";
			if(lang_select.contains("vi")) {
				app_name_msg= res_obj.getString(R.string.app_name);
			}else if(lang_select.contains("en")) {
				app_name_msg= res_obj.getString(R.string.from) + " " + res_obj.getString(R.string.app_name);
			}else {
				app_name_msg = res_obj.getString(R.string.app_name) + res_obj.getString(R.string.from);
			}
			String ticker_msg = app_name_msg + res_obj.getString(R.string.dialog_notification_title);
			Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bef_birdsa_ben_011);
			// The content text puts the app name in brackets before the message, e.g.
			// "[Shop]Sale".
			notification = new Notification.Builder(getApplicationContext())
					.setContentIntent(pendingIntent)
					.setSmallIcon(getNotificationIcon())
					.setTicker(ticker_msg)
					.setContentTitle(app_name_msg)
					.setContentText("[" + app_name + "]" + message)
					.setWhen(System.currentTimeMillis())
					.setOngoing(false)
					.setAutoCancel(true)
					.setSound(defaultSoundUri, AudioManager.STREAM_NOTIFICATION)
					.build();
			long[] vibration = {0, 100, 300, 1000};
			notification.vibrate = vibration;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// The fixed id R.string.app_name replaces any earlier alert posted under it.
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(R.string.app_name, notification);
			// Sent after registration so SleepAlertReceiver is already listening. It carries the
			// plural keys coupons_id and tickets_id plus a "reciever" marker extra.
			Intent myIntent = new Intent();
			myIntent.putExtra("reciever","reciever");
			myIntent.putExtra("message" , message);
			myIntent.putExtra("app_name" , app_name);
			myIntent.putExtra("app_id" , app_id);
			myIntent.putExtra("news_id" , news_id);
			myIntent.putExtra("coupons_id" , coupons_id);
			myIntent.putExtra("tickets_id" , tickets_id);
			myIntent.setAction(getPackageName()+".sleep.recieve");
			sendBroadcast(myIntent);
		}
		// Releases the GcmBroadcastReceiver wake lock on both paths.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
