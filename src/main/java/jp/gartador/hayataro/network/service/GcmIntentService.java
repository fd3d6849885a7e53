/*
 * Handles a push delivered as an intent from GcmBroadcastReceiver and turns it into an alert. It
 * reads the payload strings from the extras and records the arrival in AppPreferences. The push is
 * dropped unless the stored push setting is empty or lists its app id. On Android O and later the
 * payload is copied into a PersistableBundle and handed to AlertJobService as a JobScheduler job.
 * On older releases the notification is built and posted here, and a broadcast carrying the
 * payload is sent.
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
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.regex.Pattern;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.preference.AppPreferences;

/**
 * IntentService runs onHandleIntent on a single worker thread, one intent at a time, so the fields
 * written there are only touched from that thread.
 */
public class GcmIntentService extends IntentService {

	private Notification notification;
	private NotificationManager notificationManager;
	private MediaPlayer mediaPlayer = null;

	private int getNotificationIcon() {
		boolean useWhiteIcon =(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.info_icon_transfer : R.drawable.info_icon;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public GcmIntentService() {
        super("GcmIntentService");
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		
		// Any exception, including missing extras, is logged and the push dropped. Every path ends
		// in the finally block, which releases the receiver's wake lock.
		try {
			Bundle extras = intent.getExtras();
			// Incoming keys are apps_name and apps_id; they are passed on as app_name and app_id.
			String app_name = extras.getString("apps_name");
			String app_id = extras.getString("apps_id");
			String message = extras.getString("message");
			String push_messages_id = extras.getString("push_messages_id");


			String news_id = extras.getString("news_id");
			String coupons_id = extras.getString("coupons_id");
			String tickets_id = extras.getString("tickets_id");
			// This is set before the app filter, so a push that is filtered out still counts as
			// arrived.
			AppPreferences.getInstance(getApplicationContext()).setNotificationArrived(true);

			boolean isShowPush = false;
			String notSetApp = AppPreferences.getInstance(this).getPushAppSettings();
			// An empty setting shows every push. Otherwise the stored JSON text must contain
			// "APP_ID":<id> with no further digit, so id 1 does not match 12.
			if(notSetApp.isEmpty() || Pattern.compile(Pattern.quote("\"APP_ID\":" + app_id) + "(?!\\d)").matcher(notSetApp).find()) {
				isShowPush = true;
			}
			if(!isShowPush){
				return;
			}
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
				// Only a non-empty id is copied; AlertJobService falls back to an empty string
				// when the key is absent.
				if(push_messages_id!=null&&push_messages_id.length()>0){
					bundle.putString("push_messages_id", push_messages_id);
				}
				// Job id 100000 is fixed. Scheduling again with the same id replaces a job that is
				// still pending, so two pushes within the delay leave only the second to be shown.
				JobScheduler scheduler =(JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
				// The job waits at least 5000 ms and needs an unmetered network and an idle
				// device, but the 60000 ms override deadline makes it run within a minute even if
				// those conditions are not met.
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
				// This tap intent matches the one AlertJobService builds, except that
				// push_messages_id is put here even when it is null or empty.
				Intent intent_message = new Intent(getApplicationContext(),RootActivityImpl.class);
				intent_message.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_message.setType("notification");
				intent_message.putExtra("app_name", app_name);
				intent_message.putExtra("app_id", app_id);
				intent_message.putExtra("title", title);
				intent_message.putExtra("button", button);
				intent_message.putExtra("message", message);
				intent_message.putExtra("push_messages_id", push_messages_id);

				intent_message.putExtra("news_id", news_id);
				intent_message.putExtra("coupons_id", coupons_id);
				intent_message.putExtra("tickets_id", tickets_id);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras on each push.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						this,
						0,
						intent_message,
						PendingIntent.FLAG_UPDATE_CURRENT);
				String lang_select = AppPreferences.getInstance(this).getLanguage(app_id);
				String app_name_msg = "";
				// With app_name A and from F: "vi" gives "A", "en" gives "F A", anything else
				// gives "AF".
				if (lang_select.contains("vi")) {
					app_name_msg = res_obj.getString(R.string.app_name);
				} else if (lang_select.contains("en")) {
					app_name_msg = res_obj.getString(R.string.from) + " " + res_obj.getString(R.string.app_name);
				} else {
					app_name_msg = res_obj.getString(R.string.app_name) + res_obj.getString(R.string.from);
				}
				String ticker_msg = app_name_msg + res_obj.getString(R.string.dialog_notification_title);
				Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bef_birdsa_ben_011);
				// The content text puts the app name in brackets before the message: "Shop" and
				// "Sale" give "[Shop]Sale".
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
				// The fixed id R.string.app_name makes this notification replace any earlier one
				// posted under that id.
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(R.string.app_name, notification);
				// Implicit broadcast on <package>.sleep.recieve. Here the coupon and ticket ids
				// travel as coupon_id and ticket_id, not the plural keys used in the tap intent.
				Intent myIntent = new Intent();
				myIntent.putExtra("reciever","reciever");
				myIntent.putExtra("message" , message);
				myIntent.putExtra("app_name" , app_name);
				myIntent.putExtra("app_id" , app_id);
				myIntent.putExtra("news_id" , news_id);
				myIntent.putExtra("coupon_id" , coupons_id);
				myIntent.putExtra("ticket_id" , tickets_id);
				myIntent.setAction(getPackageName()+".sleep.recieve");
				sendBroadcast(myIntent);
			}
		} catch (Exception e) {
			// The exception is logged with its stack trace and the push is not retried.
			Log.e("GcmIntentService", "Push handling error", e);
		} finally {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}


	
}
