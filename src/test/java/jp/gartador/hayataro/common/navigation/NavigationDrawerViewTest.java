/*
 * Checks the drawer menu that RootActivityImpl builds from its settings. rows() reads the rendered
 * rows of the started activity's drawer list, each as its label plus any visible badge. drawer()
 * builds a new NavigationDrawerView on the activity, and getmSlideMenuContents then gives raw
 * entries such as "HOME,". Tests that change the activity's public fields read the result from a
 * drawer built afterwards. Badge tests instead change preferences and start a new activity.
 */
package jp.gartador.hayataro.common.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gartador.hayataro.R;
import jp.gartador.hayataro.RootActivityImpl;

/**
 * The drawer menu as RootActivityImpl builds it from the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerViewTest {

    /**
     * Each call builds and starts a new activity, so the preferences are read as they stand at
     * that moment.
     */
    private static RootActivityImpl start() {
        return Robolectric.buildActivity(RootActivityImpl.class).setup().get();
    }

    /** Each row's word, followed by its badge when one shows. */
    private static List<String> rows(RootActivityImpl activity) {
        // The ListView is the first child of drawer_viewer. getView(i, null, list) inflates each
        // row fresh, with no recycled view.
        ListView list = (ListView) ((LinearLayout) activity.findViewById(R.id.drawer_viewer)).getChildAt(0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((NavigationButton) row.findViewWithTag("NavigationButton")).getText().toString();
            TextView badge = row.findViewById(R.id.textView1);
            // The badge is appended after a space only when it is visible, for example "TICKET
            // 12".
            rows.add(badge.getVisibility() == View.VISIBLE ? text + " " + badge.getText() : text);
        }
        return rows;
    }

    /** The labels of a drawer built on the activity as its settings stand now. */
    private static NavigationDrawerView drawer(RootActivityImpl activity) {
        NavigationDrawerView drawer = new NavigationDrawerView(activity);
        // show() needs a container, and a detached LinearLayout is enough to fill the contents.
        drawer.show(new LinearLayout(activity));
        return drawer;
    }

    @Test
    public void startShowsTheMenuAndAWebRowOpensItsUrl() {
        RootActivityImpl activity = start();
        assertEquals(Arrays.asList("HOME", "MEMBER", "TICKET", "TIMELINE", "WEB", "STAMP", "COUPON", "MYPAGE",
                "NEWS", "SETTING", "SHOPCODE", "OMISEAPP"), rows(activity));

        ListView list = (ListView) ((LinearLayout) activity.findViewById(R.id.drawer_viewer)).getChildAt(0);
        // Row 4 is the WEB entry. menuButton3 holds "WEB,<url>", so substring(4) drops the
        // four-character "WEB," and leaves the URL the ACTION_VIEW intent must carry.
        list.getAdapter().getView(4, null, list).findViewWithTag("NavigationButton").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.menuButton3.substring(4), opened.getDataString());
    }

    @Test
    public void flagsAndMemberSettingHideRows() {
        RootActivityImpl activity = start();
        // "NEWS,false" is dropped entirely. "COUPON,TRUE" stays and is stored with its flag
        // stripped, as "COUPON,". Turning memberMenuEnabled off removes "MEMBER,".
        activity.footerButton2 = "NEWS,false";
        activity.footerButton3 = "COUPON,TRUE";
        activity.memberMenuEnabled = false;
        List<String> labels = drawer(activity).getmSlideMenuContents();
        assertFalse(labels.contains("NEWS,false"));
        assertTrue(labels.contains("COUPON,"));
        assertFalse(labels.contains("MEMBER,"));
    }

    @Test
    public void duplicatesAreDroppedButWebUrlsAndMyPagesKept() {
        RootActivityImpl activity = start();
        // The two identical a.example WEB entries collapse to one, while the b.example URL stays.
        // The second "HOME," is dropped and the "DRAWER," entry does not appear. "MYPAGE," is kept
        // twice. SHOPCODE and OMISEAPP carry no comma and end the list.
        activity.menuButton1 = "WEB,https://a.example/";
        activity.menuButton2 = "WEB,https://b.example/";
        activity.menuButton3 = "WEB,https://a.example/";
        activity.footerButton4 = "HOME,";
        activity.menuButton5 = "DRAWER,";
        activity.footerButton5 = "MYPAGE,";
        assertEquals(Arrays.asList("HOME,", "MEMBER,", "WEB,https://a.example/", "WEB,https://b.example/", "COUPON,",
                "MYPAGE,", "NEWS,", "MYPAGE,", "SHOPCODE", "OMISEAPP"), drawer(activity).getmSlideMenuContents());
    }

    @Test
    public void customizedMenuFollowsItsModeAndInsertsButtons() throws Exception {
        RootActivityImpl activity = start();
        activity.drawerSetting.customized = true;
        // drawer_index 1 places TICKET right after HOME at index 1. Index 99 lies past the end of
        // the list, so TIMELINE is appended last.
        activity.buttonSetting.buttons = new JSONObject(
                "{\"button1\":{\"drawer_index\":1,\"type\":\"TICKET,\"},\"button2\":{\"drawer_index\":99,\"type\":\"TIMELINE,\"}}");
        assertEquals(Arrays.asList("HOME,", "TICKET,", "MEMBER,", "NEWS,", "COUPON,", "STAMP,", "SETTING,", "SHOPCODE",
                "OMISEAPP", "TIMELINE,"), drawer(activity).getmSlideMenuContents());

        // The buttons are emptied first so no insertions mix into the mode lists. Each mode is
        // then set alone after the previous one is cleared.
        activity.buttonSetting.buttons = new JSONObject();
        activity.checkerMode = true;
        assertEquals(Arrays.asList("HOME,", "C2W", "A2W", "STAMP,", "SETTING,"), drawer(activity).getmSlideMenuContents());
        activity.checkerMode = false;
        activity.mailMenuMode = true;
        assertEquals(Arrays.asList("HOME,", "STAMP,", "COUPON,", "NEWS,", "SETTING,", "MAIL_HAKUJU"),
                drawer(activity).getmSlideMenuContents());
        activity.mailMenuMode = false;
        activity.logoutMenuMode = true;
        assertEquals(Arrays.asList("HOME,", "NEWS,", "COUPON,", "STAMP,", "MOVE_LOGOUT_GNOTE", "SETTING,"),
                drawer(activity).getmSlideMenuContents());
    }

    @Test
    public void badgesShowTheSavedCountsOnlyWithABadgeId() {
        // Counts are keyed by account_id "u1" and equal the number of comma-separated ids. For
        // example "1,2,3" shows NEWS 3, and twelve ids show TICKET 12. commit() writes
        // synchronously before start() reads the values.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("account_id", "u1")
                .putString("badges_news_u1", "1,2,3")
                .putString("badges_coupon_u1", "7")
                .putString("badges_ticket_u1", "1,2,3,4,5,6,7,8,9,10,11,12")
                .putString("badges_stamp_u1", "4,5")
                .commit();
        // Until a badge_id_1 is saved, no row shows a badge despite the saved counts.
        assertEquals(Arrays.asList("HOME", "MEMBER", "TICKET", "TIMELINE", "WEB", "STAMP", "COUPON", "MYPAGE",
                "NEWS", "SETTING", "SHOPCODE", "OMISEAPP"), rows(start()));

        RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("badge_id_1", "b1").commit();
        // Once badge_id_1 is set, NEWS and TICKET show their counts. STAMP and COUPON show NEW
        // instead of their counts.
        assertEquals(Arrays.asList("HOME", "MEMBER", "TICKET 12", "TIMELINE", "WEB", "STAMP NEW", "COUPON NEW",
                "MYPAGE", "NEWS 3", "SETTING", "SHOPCODE", "OMISEAPP"), rows(start()));
    }

    @Test
    public void findFooterIndexMatchesTheMoveAndAWebUrl() {
        RootActivityImpl activity = start();
        activity.footerButton4 = "WEB,https://a.example/";
        NavigationDrawerView drawer = drawer(activity);
        NavigationButton button = new NavigationButton(activity);
        button.setImage("COUPON,", NavigationButton.ButtonPlacement.NAVIGATION_FOOTER);
        // setImage with NAVIGATION_FOOTER gives the button its move. COUPON matches at index 2,
        // and the footerButton4 WEB URL matches at 3. A WEB button with a different URL finds
        // nothing and returns -1.
        assertEquals(2, drawer.findFooterIndex(button));
        button.setImage("WEB,https://a.example/", NavigationButton.ButtonPlacement.NAVIGATION_FOOTER);
        assertEquals(3, drawer.findFooterIndex(button));
        button.setImage("WEB,https://b.example/", NavigationButton.ButtonPlacement.NAVIGATION_FOOTER);
        assertEquals(-1, drawer.findFooterIndex(button));
    }
}
