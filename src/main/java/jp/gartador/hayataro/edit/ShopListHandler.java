/*
 * Keeps the user's registered shops, read from "my_shops" when constructed, and saves the list
 * again each time an edit adapter reports a new order.
 */
package jp.gartador.hayataro.edit;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import jp.gartador.hayataro.listener.ShopOrderListener;
import jp.gartador.hayataro.model.ShopItem;
import jp.gartador.hayataro.preference.AppPreferences;

/**
 * The user's registered shops, in the order kept across starts.
 */
public class ShopListHandler implements ShopOrderListener {

    public final List<ShopItem> shops = new ArrayList<ShopItem>();

    private final AppPreferences preferences;

    public ShopListHandler(Context context) {
        preferences = AppPreferences.getInstance(context);
        JSONArray saved = preferences.getItems("my_shops");
        for (int i = 0; i < saved.length(); i++) {
            JSONArray item = saved.optJSONArray(i);
            // Entries are [shop id, area id, name], as setItems stores them; a missing part reads
            // as "" or 0.
            shops.add(new ShopItem(item.optString(0), item.optInt(1), item.optString(2)));
        }
    }

    public void setShops(List<ShopItem> shops) {
        // Writes to preferences only; the shops list in memory is not touched.
        preferences.setItems("my_shops", shops);
    }

    @Override
    public void onOrderChanged(List<ShopItem> shops) {
        setShops(shops);
    }
}
