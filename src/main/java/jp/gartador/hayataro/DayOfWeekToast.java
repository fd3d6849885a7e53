/*
 * Shows the day_of_the_week string as a short toast when run, using the activity as the toast's
 * context.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class DayOfWeekToast implements Runnable {

    final RootActivityImpl activity;

    DayOfWeekToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.context.getString(R.string.day_of_the_week), Toast.LENGTH_SHORT).show();
    }

}
