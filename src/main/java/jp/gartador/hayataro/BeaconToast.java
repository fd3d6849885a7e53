/*
 * Shows BeaconMessages.message as a short toast when run.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

import jp.gartador.hayataro.beacon.BeaconMessages;

class BeaconToast implements Runnable {

    final RootActivityImpl activity;

    BeaconToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The static field is read only when run executes, so a change made after construction but
        // before run is what gets shown.
        Toast.makeText(activity, BeaconMessages.message, Toast.LENGTH_SHORT).show();
    }

}
