/*
 * Drives SettingsSpinner's choice dialog and the toast Runnables inside a fully started
 * RootActivityImpl under Robolectric. A spinner over three items records each reported position in
 * a list. open() clicks the spinner and returns the dialog it shows, and pick() clicks one dialog
 * row. toast() runs a Runnable on the UI thread and reads back the latest toast text. Every helper
 * idles the main looper before asserting, so work that was posted has already run.
 */
package jp.gartador.hayataro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gartador.hayataro.beacon.BeaconMessages;
import jp.gartador.hayataro.common.navigation.SettingsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * SettingsSpinner's choice dialog and the toast Runnables, in the real RootActivityImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class SpinnerAndToastTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity.
     */
    private final RootActivityImpl activity =
            Robolectric.buildActivity(RootActivityImpl.class).setup().get();

    /**
     * The listener is set through setOnItemSelectedEvenIfUnchangedListener, so picks also records
     * a pick of the position already selected.
     */
    private SettingsSpinner spinner(List<Integer> picks) {
        SettingsSpinner spinner = new SettingsSpinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, new String[] {"A", "B", "C"}));
        spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                picks.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    private AlertDialog open(SettingsSpinner spinner, String title) {
        // performClick must report that it handled the tap. Idling then lets the dialog show
        // before getLatestDialog reads it.
        assertTrue(spinner.performClick());
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    private void pick(AlertDialog dialog, int position) {
        // The click goes to the dialog's own ListView, and the dialog must then be closed.
        shadowOf(dialog.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tapOpensTitledDialogAndEachPickSelectsAndNotifies() {
        List<Integer> picks = new ArrayList<>();
        SettingsSpinner spinner = spinner(picks);

        // With no set_title call, the dialog title is the menu_settings string.
        pick(open(spinner, activity.getString(R.string.menu_settings)), 1);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(Arrays.asList(1), picks);

        spinner.set_title("Pick one");
        // Position 1 is picked again while it is already selected, yet picks grows to [1, 1]. This
        // shows the listener fires even when nothing changes.
        pick(open(spinner, "Pick one"), 1);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(Arrays.asList(1, 1), picks);
    }

    @Test
    public void backDoesNotCloseNonCancelableDialog() {
        SettingsSpinner spinner = spinner(new ArrayList<>());
        // The spinner is made non-cancelable before the dialog opens, so the dialog is built with
        // that setting.
        spinner.set_cancelable(false);
        AlertDialog dialog = open(spinner, activity.getString(R.string.menu_settings));
        // Back is pressed and the looper idled, and the dialog must still be showing.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }

    private String toast(Runnable toast) {
        activity.runOnUiThread(toast);
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachToastShowsItsText() {
        assertEquals(activity.getString(R.string.advertising), toast(new AdvertisingToast(activity)));
        assertEquals(activity.getString(R.string.advertising_els), toast(new AdvertisingElseToast(activity)));
        assertEquals(activity.getString(R.string.advertising_initialize),
                toast(new AdvertisingInitializeToast(activity)));
        assertEquals(activity.getString(R.string.advertising_initialize_no),
                toast(new AdvertisingInitializeNoToast(activity)));
        assertEquals(activity.getString(R.string.day_of_the_week), toast(new DayOfWeekToast(activity)));
        assertEquals(activity.getString(R.string.drawer_stamp_txt), toast(new DrawerStampToast(activity)));
        assertEquals(activity.getString(R.string.number_of_times), toast(new NumberOfTimesToast(activity)));
        // TimeToast and NoListToast append their argument to the resource text, for example the
        // time string followed by "10:00".
        assertEquals(activity.getString(R.string.time) + "10:00", toast(new TimeToast(activity, "10:00")));
        assertEquals(activity.getString(R.string.no_list) + "Shop", toast(new NoListToast(activity, "Shop")));

        // The message is changed after the BeaconToast is constructed, and "after" is expected.
        // This means the toast reads BeaconMessages.message when it runs. The finally block resets
        // the static to null so later tests do not see it.
        BeaconMessages.message = "before";
        BeaconToast beacon = new BeaconToast(activity);
        BeaconMessages.message = "after";
        try {
            assertEquals("after", toast(beacon));
        } finally {
            BeaconMessages.message = null;
        }
    }
}
