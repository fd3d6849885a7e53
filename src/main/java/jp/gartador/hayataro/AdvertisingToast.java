/*
 * Shows the advertising string as a short toast when run; Toast.makeText needs a thread with a
 * Looper, such as the main thread.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class AdvertisingToast implements Runnable{

    final RootActivityImpl activity;

    AdvertisingToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.context.getString(R.string.advertising), Toast.LENGTH_SHORT).show();
    }

}
