package jp.gartador.hayataro.model;

/**
 * An app the user has registered; it has the same fields as a registered shop.
 */
public class AppItem extends ShopItem {

    /**
     * The areaId is the member number area that deleteApp clears.
     */
    public AppItem(String shopId, int areaId, String name) {
        super(shopId, areaId, name);
    }
}
