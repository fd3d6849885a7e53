/*
 * Exercises the edit lists of the user's shops and apps, reached through the drawer of a real
 * RootActivityImpl. Before each test, three shops, one app and two member numbers are saved.
 * open() sets activity flags on the controller before setup, clicks the drawer row with the given
 * label and lays the edit_list out at a fixed size. Tests then click views inside rows and check
 * the visible names, any dialog, the stored member numbers and the handler lists. A second open()
 * starts a new activity, which shows whether changes were persisted.
 */
package jp.gartador.hayataro.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.model.AppItem;
import jp.gartador.hayataro.model.ShopItem;
import jp.gartador.hayataro.storage.AppStorage;

/**
 * The edit lists of the user's shops and apps, opened from the drawer of the real RootActivityImpl.
 * Saved: shops A and B in area 1 and C in area 2, and a member number for each area.
 */
@RunWith(RobolectricTestRunner.class)
public class EditListTest {

    /**
     * Application context shared by the setup and by the storage assertions.
     */
    private Context app;

    @Before
    public void saveShops() {
        app = RuntimeEnvironment.getApplication();
        // Shops A and B share area 1, while C is alone in area 2. The member numbers below are
        // keyed by the area number as a string.
        new ShopListHandler(app).setShops(Arrays.asList(
                new ShopItem("A", 1, "Shop A"), new ShopItem("B", 1, "Shop B"), new ShopItem("C", 2, "Shop C")));
        new AppListHandler(app).setApps(Arrays.<AppItem>asList(new AppItem("X", 1, "App X")));
        app.getSharedPreferences("member_numbers", Context.MODE_PRIVATE).edit()
                .putString("1", "M-1").putString("2", "M-2").commit();
    }

    /** Starts the app, with the settings changed first, and clicks the drawer row of the key. */
    private static RecyclerView open(String key, boolean apps, boolean imageDeleteButton) {
        ActivityController<RootActivityImpl> controller = Robolectric.buildActivity(RootActivityImpl.class);
        // The fields are set on controller.get() before setup(), so the activity is created with
        // them. The omise and wagamachi flags are set opposite so the drawer offers the row for
        // the list being tested.
        controller.get().omiseAppEnabled = !apps;
        controller.get().wagamachiAppEnabled = apps;
        controller.get().useImageDeleteButton = imageDeleteButton;
        RootActivityImpl activity = controller.setup().get();
        ListView menu = (ListView) ((LinearLayout) activity.findViewById(R.id.drawer_viewer)).getChildAt(0);
        // Every row whose label equals key is clicked; the loop does not stop at the first match.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView button = menu.getAdapter().getView(i, null, menu).findViewWithTag("NavigationButton");
            if (button.getText().toString().equals(key)) {
                button.performClick();
            }
        }
        return layOut(activity.findViewById(R.id.edit_list));
    }

    private static RecyclerView layOut(RecyclerView list) {
        // Idling runs posted work. The explicit 720x1200 measure and layout then give the
        // RecyclerView attached row views to read. It is called again after each change so the
        // rows reflect the adapter.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<String>();
        // Only attached children are read, in display order. The few rows here all fit in 1200
        // pixels.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_shop_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so a layOut pass
        // must come first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void shopListKeepsTheDraggedOrderAcrossStarts() {
        RecyclerView list = open("OMISEAPP", false, false);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Shop A", "Shop B", "Shop C"), names(list));

        RecyclerView.ViewHolder c = list.findViewHolderForAdapterPosition(2);
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN on the drag handle turns the row LTGRAY. The two onMove calls then carry
        // C from position 2 to 1 and then to 0, giving C, A, B.
        row(list, 2, R.id.handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Color.LTGRAY, ((ColorDrawable) c.itemView.getBackground()).getColor());
        EditItemTouchCallback drag = new EditItemTouchCallback((ItemTouchAdapter) list.getAdapter());
        drag.onMove(list, c, list.findViewHolderForAdapterPosition(1));
        drag.onMove(list, c, list.findViewHolderForAdapterPosition(0));

        // A new activity shows the dragged order, so the order is saved rather than held only in
        // the adapter.
        assertEquals(Arrays.asList("Shop C", "Shop A", "Shop B"), names(open("OMISEAPP", false, false)));
    }

    @Test
    public void minusIconOpensTheRowAndATapClosesIt() {
        RecyclerView list = open("OMISEAPP", false, false);
        View delete = row(list, 0, R.id.frame_delete);
        // The minus icon reveals the delete frame and slides the row left by the frame's width. A
        // tap on the row hides the frame and returns the row to 0.
        row(list, 0, R.id.img_icon_minus).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(-delete.getLayoutParams().width, row(list, 0, R.id.frame_row_edit_shop).getTranslationX(), 0);
        row(list, 0, R.id.frame_row_edit_shop).performClick();
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(0, row(list, 0, R.id.frame_row_edit_shop).getTranslationX(), 0);
    }

    @Test
    public void shopDeleteAsksOnlyForTheLastShopOfAnArea() {
        RecyclerView list = open("OMISEAPP", false, false);
        View delete = row(list, 0, R.id.frame_delete);
        // Shop A is not the last shop of area 1, since B remains. So no dialog appears, and the
        // double tap removes only one row. M-1 stays stored.
        delete.performClick();
        delete.performClick(); // a second tap while the row is being removed
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Shop B", "Shop C"), names(layOut(list)));
        assertEquals("M-1", AppStorage.getInstance(app).getMemberNumber("1"));

        // C is the only shop of area 2, so deleting it asks first. The message names the shop and
        // the member number M-2.
        row(list, 1, R.id.frame_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Shop C") && message.contains("M-2"));
        // The negative button keeps both the row and M-2.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("Shop B", "Shop C"), names(layOut(list)));
        assertEquals("M-2", AppStorage.getInstance(app).getMemberNumber("2"));

        row(list, 1, R.id.frame_delete).performClick();
        // Confirming removes C and clears area 2's member number to "". One shop remains saved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Shop B"), names(layOut(list)));
        assertEquals("", AppStorage.getInstance(app).getMemberNumber("2"));
        assertEquals(1, new ShopListHandler(app).shops.size());
    }

    @Test
    public void appListAlwaysAsksAndBackReturnsToTheMenu() {
        RecyclerView list = open("WAGAMACHIAPP", true, false);
        assertEquals(Arrays.asList("App X"), names(list));
        View delete = row(list, 0, R.id.frame_delete);
        // Deleting an app opens a dialog every time. Two quick taps open two dialogs, and
        // confirming both still leaves zero apps. App X is in area 1, so the member number of area
        // 1 is cleared to "".
        delete.performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        delete.performClick(); // a quick second tap opens a second dialog
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, layOut(list).getChildCount());
        assertEquals(0, new AppListHandler(app).apps.size());
        assertEquals("", AppStorage.getInstance(app).getMemberNumber("1"));

        // The list's context is the activity. Back hides the list (GONE) and shows the drawer
        // again.
        RootActivityImpl activity = (RootActivityImpl) list.getContext();
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_viewer).getVisibility());
    }

    @Test
    public void imageDeleteButtonReplacesTheWord() {
        RecyclerView list = open("OMISEAPP", false, true);
        // With useImageDeleteButton set, the delete frame's background is a bitmap and its text is
        // made invisible.
        assertTrue(row(list, 0, R.id.frame_delete).getBackground() instanceof BitmapDrawable);
        assertEquals(View.INVISIBLE, row(list, 0, R.id.text_delete).getVisibility());
    }
}
