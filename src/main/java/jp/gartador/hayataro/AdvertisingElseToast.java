/*
 * Builds and shows a short toast of the advertising_els string when run, so the message can be
 * queued as a task.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class AdvertisingElseToast implements Runnable{

    final RootActivityImpl activity;

    AdvertisingElseToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.context.getString(R.string.advertising_els), Toast.LENGTH_SHORT).show();
    }

}
