/*
 * Follows a push through receipt and filtering, the alert job, its notification and dialog, and
 * the tap that opens the app. jobExtras() builds the payload the alert job is expected to carry,
 * and push() builds the incoming message from it. An FCM message or a GCM broadcast should produce
 * one pending alert job. push_app_settings, a JSON list of APP_ID entries, can filter it out.
 * runAlertJob builds JobParameters by reflection, starts AlertJobService and polls until the job
 * finishes, then returns the single notification it posted.
 */
package jp.gartador.hayataro.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.List;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;

/** The push path: FCM and GCM receipt and filtering, the alert job, its dialog and the tap. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

    /**
     * Seven keys are set. app_id is "5" and every other key maps to its name plus "-v", so message
     * becomes "message-v".
     */
    private static PersistableBundle jobExtras() {
        PersistableBundle extras = new PersistableBundle();
        for (String key : new String[] {"app_name", "app_id", "message", "news_id", "coupons_id", "tickets_id", "push_messages_id"}) {
            extras.putString(key, key.equals("app_id") ? "5" : key + "-v");
        }
        return extras;
    }

    private static Bundle push() {
        Bundle push = new Bundle();
        PersistableBundle extras = jobExtras();
        for (String key : extras.keySet()) {
            // "app_name" becomes "apps_name" and "app_id" becomes "apps_id". The other keys
            // contain no "app_" and stay the same.
            push.putString(key.replace("app_", "apps_"), extras.getString(key));
        }
        return push;
    }

    private List<JobInfo> jobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    /**
     * Passes only with exactly one pending job, with id 100000, targeting AlertJobService and
     * carrying every jobExtras value unchanged.
     */
    private void assertAlertJob() {
        assertEquals(1, jobs().size());
        JobInfo job = jobs().get(0);
        assertEquals(100000, job.getId());
        assertEquals(new ComponentName(app, AlertJobService.class), job.getService());
        for (String key : jobExtras().keySet()) {
            assertEquals(jobExtras().getString(key), job.getExtras().getString(key));
        }
    }

    private void fcm(String setting) {
        // The filter setting is committed before the service receives the message, so it applies
        // to this push.
        prefs.edit().putString("push_app_settings", setting).commit();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push()));
    }

    @Test
    public void fcmMessageSchedulesAlertJobAndMarksArrival() {
        // An empty setting lets the push through and also sets notification_arrived.
        fcm("");
        assertAlertJob();
        assertTrue(prefs.getBoolean("notification_arrived", false));
    }

    @Test
    public void fcmPushSettingFiltersByAppId() {
        // The push's app id is 5, so an APP_ID 7 list schedules nothing and an APP_ID 5 list
        // schedules the job.
        fcm("[{\"APP_ID\":7}]");
        assertTrue(jobs().isEmpty());
        fcm("[{\"APP_ID\":5}]");
        assertAlertJob();
    }

    @Test
    public void newTokenIsStoredAndBroadcast() {
        // The token is stored under push_token, and the most recent broadcast must be
        // ACTION_TOKEN_REFRESH.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-1");
        assertEquals("tok-1", prefs.getString("push_token", null));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(RootActivityImpl.ACTION_TOKEN_REFRESH, sent.get(sent.size() - 1).getAction());
    }

    /** Sends a GCM push through the receiver, runs the service it starts and checks its wake lock is let go. */
    private ComponentName gcmDelivers(boolean screenOn) {
        // The screen state decides which service the receiver starts. The receiver's wake lock
        // must be held until that service handles the intent and released afterwards.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(screenOn);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("jp.gartador.hayataro").setPackage(app.getPackageName()).putExtras(push()));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        if (screenOn) {
            Robolectric.setupService(GcmIntentService.class).onHandleIntent(started);
        } else {
            Robolectric.setupService(GcmSleepIntentService.class).onHandleIntent(started);
        }
        assertFalse(wakeLock.isHeld());
        return started.getComponent();
    }

    @Test
    public void gcmReceiverPicksServiceByScreenStateAndFiltersOnlyAwake() {
        // With an APP_ID 7 filter, the awake path drops the push while the sleeping path still
        // schedules the job. cancelAll then empties the scheduler so the later single-job check
        // counts only the APP_ID 5 run.
        prefs.edit().putString("push_app_settings", "[{\"APP_ID\":7}]").commit();
        assertEquals(new ComponentName(app, GcmIntentService.class), gcmDelivers(true));
        assertTrue(jobs().isEmpty());
        assertEquals(new ComponentName(app, GcmSleepIntentService.class), gcmDelivers(false));
        assertAlertJob();
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        prefs.edit().putString("push_app_settings", "[{\"APP_ID\":5}]").commit();
        gcmDelivers(true);
        assertAlertJob();
    }

    private Notification runAlertJob(String language) throws Exception {
        // The language preference is keyed by the payload's app id, 5.
        prefs.edit().putString("language_5", language).commit();
        // The constructor with the most parameters is chosen. booleans get false, ints get 0 and
        // everything else gets null, and only extras is then set through its field.
        Constructor<?> ctor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            ctor = c.getParameterCount() > ctor.getParameterCount() ? c : ctor;
        }
        ctor.setAccessible(true);
        Class<?>[] types = ctor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == boolean.class ? (Object) false : types[i] == int.class ? (Object) 0 : null;
        }
        JobParameters params = (JobParameters) ctor.newInstance(args);
        ReflectionHelpers.setField(params, "extras", jobExtras());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications and started activities are cleared first, so the single-notification check
        // and the later activity read see only this run.
        nm.cancelAll();
        shadowOf(app).clearNextStartedActivities();
        AlertJobService service = Robolectric.setupService(AlertJobService.class);
        assertTrue(service.onStartJob(params));
        // The job can finish after onStartJob returns, so the looper is idled every 50 ms for at
        // most 100 rounds, about 5 seconds.
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private void assertDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_notification_title), shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.dialog_button_close),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void alertJobNotifiesByLanguageStartsDialogAndTapOpensApp() throws Exception {
        String name = app.getString(R.string.app_name);
        String from = app.getString(R.string.from);
        // The title depends on the language. With "" it is the name and the from text with no
        // space, "en" gives from, a space and then the name, and "vi" gives the name alone.
        assertEquals(name + from, runAlertJob("").extras.getString(Notification.EXTRA_TITLE));
        assertEquals(from + " " + name, runAlertJob("en").extras.getString(Notification.EXTRA_TITLE));
        Notification n = runAlertJob("vi");
        assertEquals(name, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("message-v", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("jp.gartador.hayataro.Notification", n.getChannelId());

        // The last run, "vi", also started SleepAlertDialogActivity with the push message.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, SleepAlertDialogActivity.class), started.getComponent());
        assertEquals("message-v", started.getStringExtra("message"));

        // The notification's tap intent targets RootActivityImpl. Starting it with that intent
        // shows the notification dialog with the message.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, RootActivityImpl.class), tap.getComponent());
        Robolectric.buildActivity(RootActivityImpl.class, tap).setup();
        assertDialog("message-v");
    }

    @Test
    public void sleepAlertDialogShowsPushAndCloseFinishes() {
        // The dialog shows the app name in brackets before the message, "[Cafe]Hello". After Close
        // and an idle, the activity is finishing.
        Intent intent = new Intent(app, SleepAlertDialogActivity.class)
                .putExtra("app_name", "Cafe").putExtra("message", "Hello");
        SleepAlertDialogActivity activity = Robolectric.buildActivity(SleepAlertDialogActivity.class, intent).setup().get();
        assertDialog("[Cafe]Hello");
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
