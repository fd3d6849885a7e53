/*
 * Each test gets a fresh ShopDatabase built on an activity that Robolectric creates and runs
 * through its lifecycle. The test inserts Shops made by the builder helpers, calls one load
 * method, then reads the result through getShops or getShopsLimited. A load call fills what those
 * getters return, so a test must load before it reads. ids() turns each result into a list of ids,
 * which the tests compare either in order or as a set.
 */
package jp.gartador.hayataro.shopdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.model.Shop;

/**
 * Tests ShopDatabase's storage, search, filters and paging on a database made from the real
 * RootActivityImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDatabaseTest {

    /**
     * This is replaced before every test, so no inserted rows carry over from one test to the
     * next.
     */
    private ShopDatabase db;

    @Before
    public void setUp() {
        RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
        db = new ShopDatabase(activity);
    }

    private static Shop shop(int id, String name, String address, String keyword, String code,
                             String category, String demo, double lat, double lng, int appId) {
        Shop s = new Shop();
        s.setId(id);
        s.setShopName(name);
        s.setAddress(address);
        s.setKeyword(keyword);
        s.setShopCode(code);
        s.setCategoryId(category);
        s.setDemoApp(demo);
        s.setLatitude(lat);
        s.setLongitude(lng);
        s.setAppId(appId);
        return s;
    }

    /**
     * Name, address and keyword become "n", "a" and "k" plus the id, so they never hit the search
     * words used in the tests. Every shop sits at 35, 139 with app id 1, so the distances tie.
     */
    private static Shop plain(int id, String code, String category, String demo) {
        return shop(id, "n" + id, "a" + id, "k" + id, code, category, demo, 35, 139, 1);
    }

    private static List<Integer> ids(List<Shop> shops) {
        List<Integer> ids = new ArrayList<>();
        for (Shop s : shops) {
            ids.add(s.getId());
        }
        return ids;
    }

    /**
     * Searches from the same point the plain shops sit at, with no category filter, and returns
     * ids in loaded order.
     */
    private List<Integer> search(String keyword) {
        db.loadNearbyShops(35, 139, keyword, null);
        return ids(db.getShops());
    }

    @Test
    public void nearbySearchWithoutFiltersGivesAllShopsInTrueDistanceOrder() {
        // From 60, 0, shop 3 is 0.03 degrees east, but at latitude 60 that is about 0.015 degrees
        // of real distance, since cos 60 = 0.5. Shop 2 is 0.02 north, and shop 1 is more than a
        // degree away. Raw degree gaps would put shop 2 first, so 3, 2, 1 proves the distances are
        // true ones.
        db.insertShop(shop(1, "far", "x", "x", "F", "1", "0", 61.0, 1.0, 1));
        db.insertShop(shop(2, "north", "x", "x", "N", "1", "0", 60.02, 0.0, 1));
        db.insertShop(shop(3, "east", "x", "x", "E", "1", "1", 60.0, 0.03, 1));

        db.loadNearbyShops(60.0, 0.0, null, null);

        assertEquals(Arrays.asList(3, 2, 1), ids(db.getShops()));
    }

    @Test
    public void insertHasShopAndUpdate() {
        db.insertShop(plain(1, "A", "1", "0"));

        assertTrue(db.hasShop(1));
        assertFalse(db.hasShop(2));

        // updateShop returns the number of rows changed: 1 for a stored id here, 0 for an unknown
        // id below, and in that case it adds no row.
        assertEquals(1, db.updateShop(shop(1, "renamed", "a", "k", "A", "1", "0", 35, 139, 1)));
        db.loadShopsByCodes(new ArrayList<>(Arrays.asList("A")));
        assertEquals("renamed", db.getShops().get(0).getShopName());

        assertEquals(0, db.updateShop(plain(2, "B", "1", "0")));
        assertFalse(db.hasShop(2));
    }

    @Test
    public void keywordMatchesFieldsOfNonDemoShopsAndOnlyWholeCodeOfDemoShops() {
        db.insertShop(shop(1, "Sushi Taro", "a", "k", "N100", "1", "0", 35, 139, 1));
        db.insertShop(shop(2, "n", "Ginza 1-2", "k", "N200", "1", "", 35, 139, 1));
        db.insertShop(shop(3, "n", "a", "ramen", "N300", "1", "0", 35, 139, 1));
        db.insertShop(shop(4, "n", "a", "k", "XYZ123", "1", "0", 35, 139, 1));
        db.insertShop(shop(5, "Sushi Demo", "Ginza", "ramen", "DEMO7", "1", "1", 35, 139, 1));

        // "sushi" finds "Sushi Taro", so matching ignores case. Shop 2's empty demo flag counts as
        // non-demo.
        assertEquals(Arrays.asList(1), search("sushi"));
        assertEquals(Arrays.asList(2), search("Ginza"));
        assertEquals(Arrays.asList(3), search("ramen"));
        // A non-demo code matches on a substring, but the demo shop's code matches only in full
        // ("DEMO" fails, "DEMO7" hits).
        assertEquals(Arrays.asList(4), search("YZ12"));
        assertEquals(Arrays.asList(), search("DEMO"));
        assertEquals(Arrays.asList(5), search("DEMO7"));
        // "%" and "Gin%" find nothing, so the keyword must not act as a wildcard.
        assertEquals(Arrays.asList(), search("%"));
        assertEquals(Arrays.asList(), search("Gin%"));
    }

    @Test
    public void categoryFilterKeepsShopsSharingAnyId() {
        // Stored category ids are joined by "+", while the filter joins them by "-". Shop 1 is
        // kept because it shares 7.
        db.insertShop(plain(1, "A", "1+7", "0"));
        db.insertShop(plain(2, "B", "2+4", "0"));

        db.loadNearbyShops(35, 139, null, "3-7");

        assertEquals(Arrays.asList(1), ids(db.getShops()));
    }

    @Test
    public void loadNonDemoShopsDropsDemoShops() {
        db.insertShop(plain(1, "A", "1", "0"));
        db.insertShop(plain(2, "B", "1", "1"));
        db.insertShop(plain(3, "C", "1", ""));

        db.loadNonDemoShops(35, 139, null, null);

        assertEquals(new HashSet<>(Arrays.asList(1, 3)), new HashSet<>(ids(db.getShops())));
    }

    @Test
    public void loadShopsByCodesFiltersByCodeAndEmptyListLoadsAll() {
        db.insertShop(plain(1, "A", "1", "0"));
        db.insertShop(plain(2, "B", "1", "0"));
        db.insertShop(plain(3, "C", "1", "0"));

        db.loadShopsByCodes(new ArrayList<>(Arrays.asList("A", "B")));
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(ids(db.getShops())));

        // An empty code list loads every shop rather than none.
        db.loadShopsByCodes(new ArrayList<String>());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), new HashSet<>(ids(db.getShops())));
    }

    @Test
    public void findShopByAppIdAndCodeOrEmptyShop() {
        db.insertShop(shop(1, "Taro", "a", "k", "A", "1", "0", 35, 139, 5));
        db.insertShop(shop(2, "Jiro", "a", "k", "B", "1", "0", 35, 139, 6));

        assertEquals("Taro", db.findShop(5, "A").getShopName());

        // A code that belongs to another app id gives back an empty Shop (null name, id 0), not
        // null.
        for (Shop none : Arrays.asList(db.findShop(5, "B"), db.findShop(6, "A"))) {
            assertNull(none.getShopName());
            assertEquals(0, none.getId());
        }
    }

    @Test
    public void getShopsLimitedClampsToLoadedCount() {
        // The sizes fit the first 2 × 10 = 20 shops, capped at the loaded count. A load at 15
        // shops gives 15, and the load at 25 gives 20.
        for (int i = 1; i <= 25; i++) {
            db.insertShop(plain(i, "C" + i, "1", "0"));
            if (i == 15) {
                db.loadNearbyShops(35, 139, null, null);
                assertEquals(15, db.getShopsLimited(2, 10).size());
            }
        }
        db.loadNearbyShops(35, 139, null, null);
        assertEquals(20, db.getShopsLimited(2, 10).size());
    }
}
