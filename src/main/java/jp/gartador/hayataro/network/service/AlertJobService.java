/*
 * Shows a push alert on Android O and later once JobScheduler starts the job that the push
 * services queue with the payload. onStartJob hands the work to a new thread. That thread reads
 * the strings from the job extras, records that a notification arrived and builds a tap intent for
 * RootActivityImpl. It then picks a title by the app's language, makes sure the notification
 * channel exists, posts the notification and opens SleepAlertDialogActivity with the same payload.
 * The thread closes the job with jobFinished and asks for no reschedule; onStopJob does the same.
 */
package jp.gartador.hayataro.network.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.preference.AppPreferences;

public class AlertJobService extends JobService {

    /**
     * Chooses the small icon by platform level: Lollipop and later get info_icon_transfer, older
     * releases get info_icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon =(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.info_icon_transfer : R.drawable.info_icon;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        // The work runs off the main thread, which is why onStartJob returns true: the job stays
        // open until run() calls jobFinished at its end.
        Thread thread =new Thread(new Runnable() {
            @Override
            public void run() {

                //get info notification come
                PersistableBundle bundle = params.getExtras();
                // A missing key gives a null string, which is passed into the intents as null.
                String message = bundle.getString("message");
                String app_name = bundle.getString("app_name");
                String app_id = bundle.getString("app_id");
                String news_id = bundle.getString("news_id");
                String coupons_id = bundle.getString("coupons_id");
                String tickets_id = bundle.getString("tickets_id");
                // Starts as empty rather than null because the services that schedule this job put
                // the key only when the id is non-empty.
                String push_messages_id = "";
                if(bundle.containsKey("push_messages_id"))
                    push_messages_id = bundle.getString("push_messages_id");

                //mark that a notification has arrived
                AppPreferences.getInstance(getApplicationContext()).setNotificationArrived(true);
                //get resources
                Resources res_obj = getResources();
                String title = res_obj.getString(R.string.dialog_notification_title);
                String button = res_obj.getString(R.string.dialog_button_close);
                // NEW_TASK lets this non-activity context start the activity; CLEAR_TOP drops
                // activities above an existing RootActivityImpl instance.
                Intent intent = new Intent(getApplicationContext(), RootActivityImpl.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("notification");
                intent.putExtra("title", title);
                intent.putExtra("app_name", app_name);
                intent.putExtra("app_id", app_id);
                intent.putExtra("button", button);
                intent.putExtra("message", message);

                // For a push without an id the extra is left out entirely rather than sent as an
                // empty string.
                if(push_messages_id!=null&&push_messages_id.length()>0){
                    intent.putExtra("push_messages_id",push_messages_id);
                }
                intent.putExtra("news_id", news_id);
                intent.putExtra("coupons_id", coupons_id);
                intent.putExtra("tickets_id", tickets_id);

                // Request code 0 with FLAG_UPDATE_CURRENT means each push reuses one PendingIntent
                // for this class and type and overwrites its extras with the newest payload.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                String lang_select= AppPreferences.getInstance(getApplicationContext()).getLanguage(app_id);
                //タイトル
                String hayataro_msg;
                // The language value is matched by substring, in order. With app_name A and from
                // F, "vi" gives "A", "en" gives "F A", and anything else gives "AF".
                if (lang_select.contains("vi")) {
                    hayataro_msg = res_obj.getString(R.string.app_name);
                }else if(lang_select.contains("en")) {
                    hayataro_msg = res_obj.getString(R.string.from) + " " + res_obj.getString(R.string.app_name);
                }else{
                    hayataro_msg=  res_obj.getString(R.string.app_name)+res_obj.getString(R.string.from);
                }
                // Ticker text is the chosen title followed directly by the dialog title string,
                // with no separator.
                String app_name_msg = hayataro_msg +  res_obj.getString(R.string.dialog_notification_title);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The alert sound is the raw resource addressed by its id through an
                // android.resource URI under this package.
                Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bef_birdsa_ben_011);
                //OREO対応の通知チャンネル
                String channelId = getPackageName()+".Notification";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        title,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(getPackageName());
                channel.enableLights(true);
                channel.setSound(defaultSoundUri, null);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);

                Notification.Builder builder = new Notification.Builder(getApplicationContext())
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(getNotificationIcon())
                        .setTicker(app_name_msg)
                        .setContentTitle(hayataro_msg)
                        .setContentText(message)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(false)
                        .setChannelId(channelId)
                        .setAutoCancel(true);



                // The notification is posted under the fixed id R.string.app_name, so a new alert
                // replaces the one before it instead of stacking.
                Notification notification = builder.build();
                // Pattern in milliseconds: no delay, 100 on, 300 off, 1000 on.
                notification.vibrate = new long[]{
                        0, 100,
                        300, 1000};
                notification.defaults |= Notification.DEFAULT_LIGHTS;

                // 通知の実行
                notificationManager.notify(R.string.app_name, notification);
                // Besides posting the notification, the dialog activity is opened directly with
                // the payload. NEW_TASK is needed because a service has no task of its own.
                Intent intent_message = new Intent(getApplicationContext(),SleepAlertDialogActivity.class);
                intent_message.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_message.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_message.setType("notification");
                intent_message.putExtra("message" , message);
                intent_message.putExtra("app_name" , app_name);
                intent_message.putExtra("app_id" , app_id);
                intent_message.putExtra("news_id" , news_id);
                intent_message.putExtra("coupons_id" , coupons_id);
                intent_message.putExtra("tickets_id" , tickets_id);
                startActivity(intent_message);
                // false means the work is complete, so the system does not reschedule the job.
                jobFinished(params,false);

            }
        });
        thread.start();
        return true;
    }

    /**
     * Called if the system stops the job before run() finishes; returning false drops it instead
     * of retrying.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        jobFinished(params, false);
        return false;
    }


}
