/*
 * Loads the registered apps saved under "my_apps" into a list at construction, and writes a new
 * order back when an edit adapter reports a reorder.
 */
package jp.gartador.hayataro.edit;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import jp.gartador.hayataro.listener.AppOrderListener;
import jp.gartador.hayataro.model.AppItem;
import jp.gartador.hayataro.preference.AppPreferences;

/**
 * The user's registered apps, in the order kept across starts.
 */
public class AppListHandler implements AppOrderListener {

    public final List<AppItem> apps = new ArrayList<AppItem>();

    private final AppPreferences preferences;

    public AppListHandler(Context context) {
        preferences = AppPreferences.getInstance(context);
        JSONArray saved = preferences.getItems("my_apps");
        for (int i = 0; i < saved.length(); i++) {
            JSONArray item = saved.optJSONArray(i);
            // Each saved entry is [shop id, area id, name], as setItems writes it; a missing field
            // comes back as "" or 0.
            apps.add(new AppItem(item.optString(0), item.optInt(1), item.optString(2)));
        }
    }

    public void setApps(List<AppItem> apps) {
        // Only the saved copy is written here; the apps field keeps its contents.
        preferences.setItems("my_apps", apps);
    }

    @Override
    public void onOrderChanged(List<AppItem> apps) {
        setApps(apps);
    }
}
