/*
 * Shows the advertising_initialize string as a short toast on each run; the text is fetched at run
 * time, not at construction.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class AdvertisingInitializeToast implements Runnable{

    final RootActivityImpl activity;

    AdvertisingInitializeToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.context.getString(R.string.advertising_initialize), Toast.LENGTH_SHORT).show();
    }

}
