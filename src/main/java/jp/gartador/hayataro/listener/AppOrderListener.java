/*
 * Receives the app list in its new order after a reorder.
 */
package jp.gartador.hayataro.listener;

import java.util.List;

import jp.gartador.hayataro.model.AppItem;

public interface AppOrderListener {

    void onOrderChanged(List<AppItem> apps);
}
