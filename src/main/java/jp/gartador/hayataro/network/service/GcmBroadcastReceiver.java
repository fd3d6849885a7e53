package jp.gartador.hayataro.network.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes and hands them, holding a wake lock, to GcmIntentService while the screen is
 * on and to GcmSleepIntentService while the device sleeps.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the screen is on.
        Class<?> service = powerManager.isInteractive() ? GcmIntentService.class : GcmSleepIntentService.class;
        // The wake lock is held until the started service calls completeWakefulIntent with this
        // intent.
        startWakefulService(context, intent.setComponent(new ComponentName(context, service)));
        // Reports the push as handled to the sender of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
