/*
 * Shows the advertising_initialize_no string as a short toast each time run is called, reading the
 * text through activity.context.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class AdvertisingInitializeNoToast implements Runnable{

    final RootActivityImpl activity;

    AdvertisingInitializeNoToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.context.getString(R.string.advertising_initialize_no), Toast.LENGTH_SHORT).show();
    }

}
