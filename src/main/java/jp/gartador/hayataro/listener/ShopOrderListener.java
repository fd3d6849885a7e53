/*
 * Receives the shop list in its new order after a reorder.
 */
package jp.gartador.hayataro.listener;

import java.util.List;

import jp.gartador.hayataro.model.ShopItem;

public interface ShopOrderListener {

    void onOrderChanged(List<ShopItem> shops);
}
