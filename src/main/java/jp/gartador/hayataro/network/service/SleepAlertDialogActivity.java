/*
 * Shows a push's app name and message in a dialog that can appear over the lock screen and wakes
 * the screen, and the activity ends when the dialog's button is pressed.
 */
package jp.gartador.hayataro.network.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import jp.gartador.hayataro.R;

/**
 * Shows a push as a dialog, over the lock screen too; its close button ends the activity.
 */
public class SleepAlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are set before the dialog is shown, so the first window already appears over
        // the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_notification_title)
                .setMessage("[" + getIntent().getStringExtra("app_name") + "]" + getIntent().getStringExtra("message"))
                .setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the activity, which has no view of its own apart from the dialog.
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
