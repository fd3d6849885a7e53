/*
 * Receives Firebase Cloud Messaging messages and turns their data payload into the same alerts as
 * the intent-based push services. onMessageReceived reads the payload from the data map, records
 * the arrival and applies the stored per-app push filter. It then either queues AlertJobService
 * through JobScheduler on Android O and later, or posts the notification itself and sends a
 * broadcast on older releases. onNewToken stores each new registration token in AppPreferences and
 * announces it with a broadcast.
 */
package jp.gartador.hayataro.network.service;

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
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.regex.Pattern;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.preference.AppPreferences;

/**
 * Written only on the pre-O path of onMessageReceived.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private Notification notification;
	private NotificationManager notificationManager;

	private int getNotificationIcon() {
		boolean useWhiteIcon =(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.info_icon_transfer : R.drawable.info_icon;
	}

	/**
	 * Sends a broadcast with only the RootActivityImpl.ACTION_TOKEN_REFRESH action and no extras.
	 * The token is not attached; onNewToken saves it to AppPreferences before calling this.
	 */
	private void sendActionBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(RootActivityImpl.ACTION_TOKEN_REFRESH);
		sendBroadcast(intent);
	}

	@Override
	public void onMessageReceived(RemoteMessage remote) {
		// A key missing from the data map comes back as null and is passed into the extras as
		// null.
		Map<String, String> data = remote.getData();

		try {
			String app_name = data.get("apps_name");
			String app_id = data.get("apps_id");
			String message = data.get("message");
			String push_messages_id = data.get("push_messages_id");
			String news_id = data.get("news_id");
			String coupons_id = data.get("coupons_id");
			String tickets_id = data.get("tickets_id");
			// This is set before the filter, so a push the filter hides still counts as arrived.
			AppPreferences.getInstance(getApplicationContext()).setNotificationArrived(true);
			boolean isShowPush = false;

			String notSetApp = AppPreferences.getInstance(this).getPushAppSettings();
			// An empty setting shows all pushes. Otherwise the text must hold "APP_ID":<id> with no
			// further digit, so id 1 does not match 12, and a null app_id looks for "APP_ID":null.
			if (notSetApp.isEmpty() || Pattern.compile(Pattern.quote("\"APP_ID\":" + app_id) + "(?!\\d)").matcher(notSetApp).find()) {
				isShowPush = true;
			}

			if (isShowPush) {
				//get resources
				Resources res_obj = getResources();
				String title = res_obj.getString(R.string.dialog_notification_title);
				String button = res_obj.getString(R.string.dialog_button_close);

				// The tap intent, PendingIntent and titles are built before the version check but
				// are used only on the pre-O path; AlertJobService builds its own.
				Intent intent_message = new Intent(getApplicationContext(), RootActivityImpl.class);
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
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Execute job for Android O
					PersistableBundle bundle = new PersistableBundle();
					bundle.putString("message", message);
					bundle.putString("app_name", app_name);
					bundle.putString("app_id", app_id);
					bundle.putString("news_id", news_id);
					bundle.putString("coupons_id", coupons_id);
					bundle.putString("tickets_id", tickets_id);
					if (push_messages_id != null && push_messages_id.length() > 0) {
						bundle.putString("push_messages_id", push_messages_id);
					}
					// The shared fixed job id 100000 means a newer push replaces a job still
					// waiting out its delay.
					JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
					// Waits at least 5000 ms for an unmetered network and an idle device; the
					// 60000 ms override deadline forces the job to run within a minute regardless.
					scheduler.schedule(new JobInfo.
							Builder(100000, new ComponentName(this, AlertJobService.class))
							.setMinimumLatency(5000)
							.setOverrideDeadline(1000 * 60)
							.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
							.setRequiresDeviceIdle(true)
							.setExtras(bundle)
							.setRequiresCharging(false)
							.build());

				} else {

					Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bef_birdsa_ben_011);
					// The content text brackets the app name before the message: "Shop" and "Sale"
					// give "[Shop]Sale".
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
					// Posting under the fixed id R.string.app_name replaces the previous alert
					// instead of adding a new one.
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(R.string.app_name, notification);
					// Unlike GcmSleepIntentService there is no "reciever" extra here, and the ids
					// travel as coupon_id and ticket_id.
					Intent myIntent = new Intent();
					myIntent.putExtra("message", message);
					myIntent.putExtra("app_name", app_name);
					myIntent.putExtra("app_id", app_id);
					myIntent.putExtra("news_id", news_id);
					myIntent.putExtra("coupon_id", coupons_id);
					myIntent.putExtra("ticket_id", tickets_id);
					myIntent.setAction(getPackageName() + ".sleep.recieve");
					sendBroadcast(myIntent);
				}

			}
		} catch(Exception e) {
			// The error is logged with its stack trace and the message is dropped without retry.
			Log.e("MyFirebaseMessagingService", "Push handling error", e);
		}
	}

	/**
	 * Firebase calls this when a registration token is issued or replaced.
	 */
	@Override
	public void onNewToken(String token) {
		// The token is saved before the broadcast, so anything reading the preference after the
		// broadcast sees the new value.
		AppPreferences.getInstance(getApplicationContext()).setPushToken(token);
		sendActionBroadcast(token);
	}
}
