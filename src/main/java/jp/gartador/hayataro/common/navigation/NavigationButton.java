package jp.gartador.hayataro.common.navigation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import jp.gartador.hayataro.preference.AppPreferences;

/**
 * A drawer or footer button made from a label: "KEY" or "KEY,extra", the extra of a WEB label
 * being its URL ("WEB,https://..."). A null label is an empty footer slot (MOVE_NONE). The button
 * shows its key over the on/off art of its placement.
 */
public class NavigationButton extends Button {

    /**
     * Codes below 100 are moves; 100 and up are the member pages.
     */
    public enum MoveType {
        /**
         * MEMBER and MEACA have no MOVE_ prefix, so only the labels "MEMBER" and "MEACA" select
         * them.
         */
        MOVE_NONE(0), MOVE_HOME(1), MOVE_NEWS(2), MOVE_COUPON(3), MOVE_STAMP(4), MOVE_TICKET(5),
        MOVE_TIMELINE(6), MOVE_SETTING(7), MOVE_WEB(8), MOVE_DRAWER(9), MOVE_MYPAGE(10),
        MOVE_OMISE_SEARCH(11), MOVE_APPLE_CAR(12), MOVE_SHOPCODE(13), MOVE_OMISEAPP(14),
        MOVE_WAGAMACHIAPP(15), MOVE_C2W(16), MOVE_A2W(17), MOVE_MAIL_HAKUJU(18),
        MOVE_LOGOUT_GNOTE(19), MEMBER(100), MEACA(101);

        private final int code;

        MoveType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum BadgeType {
        BADGE_NONE, BADGE_COUPON, BADGE_NEWS, BADGE_TIMELINE, BADGE_STAMP, BADGE_TICKET
    }

    public enum ButtonPlacement {
        NAVIGATION_DRAWER, NAVIGATION_FOOTER
    }

    public MoveType moveType = MoveType.MOVE_NONE;
    public String moveUrl = "";
    public BadgeType badgeType = BadgeType.BADGE_NONE;

    private Drawable imageOn;
    private Drawable imageOff;

    public NavigationButton(Context context) {
        super(context);
        setTextColor(Color.rgb(34, 34, 34));
    }

    public void setImage(String label, ButtonPlacement placement) {
        setImage(label, placement, true);
    }

    /**
     * Reads the label and loads the placement's on/off art; applyImages also sets the art as the
     * button's background.
     */
    public void setImage(String label, ButtonPlacement placement, boolean applyImages) {
        // Everything is reset first, so a reused button keeps nothing from its last label.
        String key = "";
        moveType = MoveType.MOVE_NONE;
        moveUrl = "";
        badgeType = BadgeType.BADGE_NONE;

        if (label != null) {
            // split drops trailing empty parts, so "HOME," gives ["HOME"]. A URL containing a
            // comma is cut at that comma.
            String[] parts = label.split(",");
            key = parts[0];
            for (MoveType type : MoveType.values()) {
                // Both "NEWS" and "MOVE_NEWS" select MOVE_NEWS. An unknown key stays MOVE_NONE,
                // but its text is still shown.
                if (type.name().equals(key) || type.name().equals("MOVE_" + key)) {
                    moveType = type;
                }
            }
            if (moveType == MoveType.MOVE_WEB && parts.length > 1) {
                moveUrl = parts[1];
            }
            // Only the COUPON, NEWS, TIMELINE, STAMP and TICKET keys get a badge.
            for (BadgeType type : BadgeType.values()) {
                if (type.name().equals("BADGE_" + key)) {
                    badgeType = type;
                }
            }
        }
        setText(key);

        AppPreferences preferences = AppPreferences.getInstance(getContext());
        // For example, the drawer art is read from <image path>menu/drawer_btn_on.png and
        // drawer_btn_off.png.
        String path = placement == ButtonPlacement.NAVIGATION_DRAWER
                ? preferences.getMenuImagePath() + "drawer_btn"
                : preferences.getNavImagePath() + "nav_btn";
        // decodeFile gives null for a missing or unreadable file, and the drawable then draws
        // nothing.
        imageOn = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path + "_on.png"));
        imageOff = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path + "_off.png"));

        if (applyImages) {
            setDrawableDrawer(imageOn, imageOff);
        }
    }

    public Drawable getImageOn() {
        return imageOn;
    }

    public Drawable getImageOff() {
        return imageOff;
    }

    /**
     * Pressed or selected shows the on art, otherwise the off art.
     */
    public void setDrawableDrawer(Drawable on, Drawable off) {
        // The first matching state wins, so the empty catch-all state must be added last.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, on);
        states.addState(new int[]{android.R.attr.state_selected}, on);
        states.addState(new int[]{}, off);
        setBackground(states);
    }
}
