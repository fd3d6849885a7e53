/*
 * Shows a short toast of the time string followed by the text given at construction.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class TimeToast implements Runnable {

    final RootActivityImpl activity;

    final String text;

    TimeToast(RootActivityImpl activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // No separator is added, so any spacing must come from the resource or the text itself.
        Toast.makeText(activity, activity.context.getString(R.string.time) + text, Toast.LENGTH_SHORT).show();
    }

}
