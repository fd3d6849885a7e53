/*
 * Starts SleepAlertDialogActivity with the broadcast's extras for each broadcast it receives.
 */
package jp.gartador.hayataro.network.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the "<package>.sleep.recieve" broadcast, shows the push in SleepAlertDialogActivity.
 */
public class SleepAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alert = new Intent(context, SleepAlertDialogActivity.class);
        // Copies the broadcast's extras, so app_name and message reach the dialog.
        alert.putExtras(intent);
        // A receiver's context is not an activity, so startActivity needs a new task here or it
        // throws.
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alert);
    }
}
