/*
 * Shows a short toast of the no_list string followed by the text given at construction.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class NoListToast implements Runnable {

    final RootActivityImpl activity;

    final String text;

    NoListToast(RootActivityImpl activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // The text is appended with no separator, and a null text appears as the word null.
        Toast.makeText(activity, activity.context.getString(R.string.no_list) + text, Toast.LENGTH_SHORT).show();
    }

}
