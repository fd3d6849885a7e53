package jp.gartador.hayataro.model;

/**
 * A shop the user has registered: its id, the area it belongs to and its name.
 */
public class ShopItem {

    private final String shopId;
    private final int areaId;
    private final String name;

    /**
     * All fields are final, so a registered item never changes. A new order or name means a new
     * item.
     */
    public ShopItem(String shopId, int areaId, String name) {
        this.shopId = shopId;
        this.areaId = areaId;
        this.name = name;
    }

    public String getShopId() {
        return shopId;
    }

    /**
     * Callers comparing against text ids convert this with String.valueOf.
     */
    public int getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }
}
