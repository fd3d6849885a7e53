/*
 * Shows the number_of_times string as a short toast each time run is called.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class NumberOfTimesToast implements Runnable {

    final RootActivityImpl activity;

    NumberOfTimesToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.context.getString(R.string.number_of_times), Toast.LENGTH_SHORT).show();
    }

}
