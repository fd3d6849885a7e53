package jp.gartador.hayataro.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gartador.hayataro.data.BadgeState;
import jp.gartador.hayataro.model.ShopItem;
import jp.gartador.hayataro.storage.AppStorage;

/**
 * The app's settings and saved state, in one SharedPreferences file.
 */
public class AppPreferences {

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    public static synchronized AppPreferences getInstance(Context context) {
        // The application context is kept, so no activity is held by the singleton.
        Context appContext = context.getApplicationContext();
        // A different application context, as in tests, gets a fresh instance.
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    private AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public void setNotificationArrived(boolean arrived) {
        // apply writes to disk in the background; reads right after it already see the new value.
        preferences.edit().putBoolean("notification_arrived", arrived).apply();
    }

    /**
     * The apps whose pushes are shown, as JSON text holding "APP_ID":<id> entries; "" shows every
     * push.
     */
    public String getPushAppSettings() {
        return preferences.getString("push_app_settings", "");
    }

    /**
     * The language chosen for an app's pushes ("en", "vi", ...); "" is Japanese.
     */
    public String getLanguage(String appId) {
        // Stored under "language_<appId>".
        return preferences.getString("language_" + appId, "");
    }

    public void setPushToken(String token) {
        preferences.edit().putString("push_token", token).apply();
    }

    public String getMenuImagePath() {
        return AppStorage.getInstance(context).getImagePath() + "menu/";
    }

    public String getNavImagePath() {
        return AppStorage.getInstance(context).getImagePath() + "nav/";
    }

    /**
     * The badge id of a group; "" while the group has none, and then no badge shows.
     */
    public String getBadgeId(String groupId) {
        // Stored under "badge_id_<groupId>".
        return preferences.getString("badge_id_" + groupId, "");
    }

    /**
     * "" while the user is not registered.
     */
    public String getAccountId() {
        return preferences.getString("account_id", "");
    }

    /**
     * The badges saved for an account: per kind, its unread ids separated by commas.
     */
    public BadgeState loadFor(String accountId) {
        BadgeState state = new BadgeState();
        state.couponBadges = getIds("badges_coupon_" + accountId);
        state.newsBadges = getIds("badges_news_" + accountId);
        state.timelineBadges = getIds("badges_timeline_" + accountId);
        state.stampBadges = getIds("badges_stamp_" + accountId);
        state.ticketBadges = getIds("badges_ticket_" + accountId);
        return state;
    }

    /**
     * "" gives an empty ArrayList. Otherwise the list is fixed size, so add or remove throws. For
     * example, "a,,b" gives [a, "", b], and trailing commas are dropped.
     */
    private List<String> getIds(String key) {
        String ids = preferences.getString(key, "");
        return ids.isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.split(","));
    }

    /**
     * Registered shops or apps, in their order, each as [shop id, area id, name].
     */
    public JSONArray getItems(String key) {
        // Unparsable saved text loads as no items instead of failing.
        try {
            return new JSONArray(preferences.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void setItems(String key, List<? extends ShopItem> items) {
        JSONArray array = new JSONArray();
        for (ShopItem item : items) {
            // The field order must match the readers in ShopListHandler and AppListHandler: id,
            // area, name.
            array.put(new JSONArray().put(item.getShopId()).put(item.getAreaId()).put(item.getName()));
        }
        // The whole saved list under the key is replaced.
        preferences.edit().putString(key, array.toString()).apply();
    }
}
