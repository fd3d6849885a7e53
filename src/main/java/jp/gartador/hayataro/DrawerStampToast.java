/*
 * Shows the drawer_stamp_txt string as a short toast when run, using the activity as the toast's
 * context.
 */
package jp.gartador.hayataro;

import android.widget.Toast;

class DrawerStampToast implements Runnable {

    final RootActivityImpl activity;

    DrawerStampToast(RootActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.context.getString(R.string.drawer_stamp_txt), Toast.LENGTH_SHORT).show();
    }

}
