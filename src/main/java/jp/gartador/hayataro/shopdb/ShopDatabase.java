/*
 * Keeps a local SQLite table of shops and turns its rows into Shop objects. Single shops are
 * written with insertShop or updateShop, checked with hasShop and read with findShop, and each of
 * these opens and closes its own database handle. The list loaders (loadNearbyShops,
 * loadNonDemoShops and loadShopsByCodes) return nothing and instead refill one shared shops list,
 * so a caller runs a loader first and then reads that list through getShops or getShopsLimited.
 * Nearby searches filter by keyword in SQL and by category in Java, then sort by true distance
 * from the given position.
 */
package jp.gartador.hayataro.shopdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.gartador.hayataro.RootActivityImpl;
import jp.gartador.hayataro.model.Shop;

public class ShopDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "shop_db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops and
     * rebuilds the table. Any change to the columns below therefore needs a higher value, or
     * installed copies keep the old table.
     */
    private static int DATABASE_VERSION = 3;

    /**
     * These column names are used by the CREATE statement and by every query and ContentValues map
     * below, so renaming one changes all of them at once. An existing table only picks up the new
     * name after a version bump.
     */
    private String idColumn = "id";
    private String shopNameColumn = "shop_name";
    private String addressColumn = "address";
    private String latitudeColumn = "latitude";
    private String longitudeColumn = "longitude";
    private String companyNameColumn = "company_name";
    private String categoryIdColumn = "id_category";
    private String textExplainColumn = "text_explain";
    private String urlColumn = "url";
    private String phoneNumberColumn = "phone_number";
    private String workTimeColumn = "work_time";
    private String dayOffColumn = "day_off";
    private String image1Column = "image1";
    private String image2Column = "image2";
    private String image3Column = "image3";
    private String image4Column = "image4";
    private String appIconColumn = "app_icon";
    private String appIdColumn = "app_id";
    private String shopCodeColumn = "shop_code";
    private String keywordColumn = "keyword";
    private String demoAppColumn = "demo_app";
    RootActivityImpl activity;
    /**
     * Result buffer shared by all loaders. Each load clears and refills this same object, so a
     * list obtained earlier from getShops changes with later loads.
     */
    private ArrayList<Shop> shops = new ArrayList<Shop>();

    private Context context;

    /**
     * The context is cast to RootActivityImpl, so passing any other kind of Context throws
     * ClassCastException here.
     */
    public ShopDatabase(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        activity = (RootActivityImpl)context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;

        // Dropping the table first lets onUpgrade reuse this method to rebuild the table from
        // scratch.
        db.execSQL("DROP TABLE IF EXISTS shops");
        // The id is an integer primary key supplied by the caller, not generated. Latitude and
        // longitude are FLOAT columns read back with getFloat, so coordinates come back at float
        // precision.
        sql = new StringBuilder()
                .append("CREATE TABLE shops (")
                .append(idColumn + " integer primary key, ")
                .append(shopNameColumn + " TEXT, ")
                .append(addressColumn + " TEXT, ")
                .append(latitudeColumn + " FLOAT, ")
                .append(longitudeColumn + " FLOAT, ")
                .append(companyNameColumn + " TEXT, ")
                .append(categoryIdColumn + " TEXT, ")
                .append(textExplainColumn + " TEXT, ")
                .append(urlColumn + " TEXT, ")
                .append(phoneNumberColumn + " TEXT, ")
                .append(workTimeColumn + " TEXT, ")
                .append(dayOffColumn + " TEXT, ")
                .append(image1Column + " TEXT, ")
                .append(image2Column + " TEXT," )
                .append(image3Column + " TEXT, ")
                .append(image4Column + " TEXT, ")
                .append(appIconColumn + " TEXT, ")
                .append(appIdColumn + " integer, ")
                .append(shopCodeColumn + " TEXT, ")
                .append(keywordColumn + " TEXT, ")
                .append(demoAppColumn + " TEXT)")
                .toString();
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all stored shops, so they have to be inserted again
        // afterwards.
        db.execSQL("DROP TABLE IF EXISTS shops");
        onCreate(db);
    }

    /**
     * Writes every field, including the id taken from the Shop, so the id must not already exist
     * in the table. The result of insert is not passed back to the caller.
     */
    public void insertShop(Shop shop){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;

        values = new ContentValues();
        values.put(idColumn, shop.getId());
        values.put(shopNameColumn, shop.getShopName());
        values.put(addressColumn, shop.getAddress());
        values.put(latitudeColumn, shop.getLatitude());
        values.put(longitudeColumn, shop.getLongitude());
        values.put(companyNameColumn, shop.getCompanyName());
        values.put(categoryIdColumn, shop.getCategoryId());
        values.put(textExplainColumn, shop.getTextExplain());
        values.put(urlColumn , shop.getUrl());
        values.put(phoneNumberColumn , shop.getPhoneNumber());
        values.put(workTimeColumn, shop.getWorkTime());
        values.put(dayOffColumn, shop.getDayOff());
        values.put(image1Column, shop.getImage1());
        values.put(image2Column, shop.getImage2());
        values.put(image3Column, shop.getImage3());
        values.put(image4Column, shop.getImage4());
        values.put(appIconColumn, shop.getAppIcon());
        values.put(appIdColumn, shop.getAppId());
        values.put(shopCodeColumn, shop.getShopCode());
        values.put(keywordColumn, shop.getKeyword());
        values.put(demoAppColumn, shop.getDemoApp());

        db.insert("shops", null, values);
        db.close();
    }

    /**
     * Returns true when at least one row has the given id, found by testing whether the cursor can
     * move to its first row.
     */
    public boolean hasShop(int shopId){
        boolean hasShop;

        SQLiteDatabase db = this.getReadableDatabase();
        String sql = new StringBuilder()
                        .append("SELECT ")
                        .append("* FROM shops WHERE ")
                        .append(idColumn + "=" + "'" + shopId + "'")
                        .toString();

        Cursor cursor = db.rawQuery(sql, null);
        hasShop = cursor.moveToFirst();

        db.close();
        cursor.close();

        return hasShop;
    }

    /**
     * Overwrites every column except id in the row whose id matches the Shop's id, which is passed
     * as a bound argument. Returns the number of rows changed, which is 0 when no such row exists;
     * a caller can use that to fall back to insertShop.
     */
    public int updateShop(Shop shop){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;

        values = new ContentValues();
        values.put(shopNameColumn, shop.getShopName());
        values.put(addressColumn, shop.getAddress());
        values.put(latitudeColumn, shop.getLatitude());
        values.put(longitudeColumn, shop.getLongitude());
        values.put(companyNameColumn, shop.getCompanyName());
        values.put(categoryIdColumn, shop.getCategoryId());
        values.put(textExplainColumn, shop.getTextExplain());
        values.put(urlColumn , shop.getUrl());
        values.put(phoneNumberColumn , shop.getPhoneNumber());
        values.put(workTimeColumn, shop.getWorkTime());
        values.put(dayOffColumn, shop.getDayOff());
        values.put(image1Column, shop.getImage1());
        values.put(image2Column, shop.getImage2());
        values.put(image3Column, shop.getImage3());
        values.put(image4Column, shop.getImage4());
        values.put(appIconColumn, shop.getAppIcon());
        values.put(appIdColumn, shop.getAppId());
        values.put(shopCodeColumn, shop.getShopCode());
        values.put(keywordColumn, shop.getKeyword());
        values.put(demoAppColumn, shop.getDemoApp());

        int rowAffect = db.update("shops", values, idColumn+"=?", new String[]{String.valueOf(shop.getId())});

        db.close();

        return rowAffect;
    }

    /**
     * Loads all matching shops with no row limit, because a pageIndex and pageSize of 0 skip the
     * limit clause. The results land in the shared list.
     */
    public void loadNearbyShops(double latitude, double longitude, String keyword, String categoryId){
        queryShops(latitude, longitude, keyword, categoryId, 0, 0);
    }

    /**
     * Fills the shared list in four stages: a keyword filter in SQL, an approximate distance order
     * in SQL with an optional limit, a category filter in Java, and a final Java sort by true
     * distance. Latitude and longitude are final because the comparator at the end reads them.
     */
    private void queryShops(final double latitude, final double longitude, String keyword, String categoryId, int pageIndex, int pageSize){
        SQLiteDatabase db;
        String sql;
        List<String> args = new ArrayList<String>();

        db = this.getReadableDatabase();
        sql = new StringBuilder().
                append("select ").
                append(idColumn + "," + shopNameColumn + "," + addressColumn + "," + latitudeColumn + "," + longitudeColumn + "," + companyNameColumn + "," + categoryIdColumn + ",").
                append(textExplainColumn + "," + urlColumn + "," + phoneNumberColumn + "," + workTimeColumn + "," + dayOffColumn + "," + image1Column + "," + image2Column + "," + image3Column + "," + image4Column + ",").
                append(appIconColumn + "," + appIdColumn + "," + shopCodeColumn + "," + keywordColumn + "," + demoAppColumn + " ").
                append("from").append(" ").append("shops").append(" ").
                toString();

        // Without a keyword no where clause is added, and every row is read.
        if(keyword != null){
            sql += " " + "where" + " ";
        }
        if(keyword != null) {
            // Any percent sign in the keyword empties the shared list and returns before querying,
            // because it would act as an extra LIKE wildcard inside the %keyword% patterns.
            if(keyword.startsWith("%") || keyword.endsWith("%") || keyword.contains("%")){
                shops.clear();
                return;
            }

            // the keyword is passed as bound arguments rather than spliced into the SQL
            sql += "((" + shopCodeColumn + " like ? and " + "(" + demoAppColumn + " like " + "'0' or " + demoAppColumn + " like '')" + ")" + " " + "or " + shopCodeColumn + " like ?)" + " ";
            // The two placeholders in the clause above take these arguments in order. A shop code
            // that contains the keyword matches only non-demo shops (demo_app '0' or empty), while
            // a shop code that equals the keyword matches any shop, demo ones included. For
            // keyword "AB1" the bound values are "%AB1%" and then "AB1".
            args.add("%" + keyword + "%");
            args.add(keyword);
            // The name, address and keyword columns match the keyword as a substring only for
            // non-demo shops. Each clause adds one argument, so the order of args must follow the
            // order of the ? marks in the string.
            sql += "or " + "(" + shopNameColumn + " like ? and " + "(" + demoAppColumn + " like '0' or " + demoAppColumn + " like ''" + ")" + ")" + " ";
            args.add("%" + keyword + "%");
            sql += "or " + "(" + addressColumn + " like ? and " + "(" + demoAppColumn + " like '0' or " + demoAppColumn + " like ''" + ")" + ")" + " ";
            args.add("%" + keyword + "%");
            sql += "or " + "(" + keywordColumn + " like ? and " + "(" + demoAppColumn + " like '0' or " + demoAppColumn + " like ''" + ")" + ")" + " ";
            args.add("%" + keyword + "%");
        }

        // Orders rows by squared degree difference, (lat-lat0)²+(lon-lon0)², a rough distance that
        // needs no SQL functions. The inner parentheses keep a negative coordinate valid, as in
        // latitude-(-33.9). With offsets of 0.01 and 0.02 degrees the sort key is
        // 0.0001+0.0004=0.0005.
        sql += "order by " + "(" + "(" + "(" + latitudeColumn + "-" + "(" + latitude + ")" + ")" + "*" + "(" + latitudeColumn + "-" + "(" + latitude + ")" + ")" + ")" + "+" + "(" + "(" + longitudeColumn + "-" + "(" + longitude + ")" + ")" + "*" + "(" + longitudeColumn + "-" + "(" + longitude + ")" + ")" + ")" + ")" + " " + "asc";

        // The limit covers pages 1 through pageIndex together, so pageSize 20 with pageIndex 3
        // reads the nearest 60 rows. A zero or negative value in either argument skips the limit.
        if(pageSize > 0 && pageIndex > 0){
            sql += " " + "limit" + " " + (pageSize * pageIndex);
        }

        // The bound arguments follow the order in which they were added above. With no keyword the
        // array is empty.
        final Cursor mCursor = db.rawQuery(sql, args.toArray(new String[0]));

        // Clearing before filling means a query that matches nothing leaves the list empty rather
        // than holding the previous results.
        if(shops.size() > 0){
            shops.clear();
        }
        if(mCursor != null && mCursor.moveToFirst()) {
            do {
                shops.add(new Shop());
                // Each row becomes a new Shop appended at the end, and every setter targets that
                // last element. Columns are looked up by name, so the order of the select list
                // does not matter.
                shops.get(shops.size() - 1).setId(mCursor.getInt(mCursor.getColumnIndex(idColumn)));
                shops.get(shops.size() - 1).setShopName(mCursor.getString(mCursor.getColumnIndex(shopNameColumn)));
                shops.get(shops.size() - 1).setAddress(mCursor.getString(mCursor.getColumnIndex(addressColumn)));
                shops.get(shops.size() - 1).setLatitude(mCursor.getFloat(mCursor.getColumnIndex(latitudeColumn)));
                shops.get(shops.size() - 1).setLongitude(mCursor.getFloat(mCursor.getColumnIndex(longitudeColumn)));
                shops.get(shops.size() - 1).setCompanyName(mCursor.getString(mCursor.getColumnIndex(companyNameColumn)));
                shops.get(shops.size() - 1).setCategoryId(mCursor.getString(mCursor.getColumnIndex(categoryIdColumn)));
                shops.get(shops.size() - 1).setTextExplain(mCursor.getString(mCursor.getColumnIndex(textExplainColumn)));
                shops.get(shops.size() - 1).setUrl(mCursor.getString(mCursor.getColumnIndex(urlColumn)));
                shops.get(shops.size() - 1).setPhoneNumber(mCursor.getString(mCursor.getColumnIndex(phoneNumberColumn)));
                shops.get(shops.size() - 1).setWorkTime(mCursor.getString(mCursor.getColumnIndex(workTimeColumn)));
                shops.get(shops.size() - 1).setDayOff(mCursor.getString(mCursor.getColumnIndex(dayOffColumn)));
                shops.get(shops.size() - 1).setImage1(mCursor.getString(mCursor.getColumnIndex(image1Column)));
                shops.get(shops.size() - 1).setImage2(mCursor.getString(mCursor.getColumnIndex(image2Column)));
                shops.get(shops.size() - 1).setImage3(mCursor.getString(mCursor.getColumnIndex(image3Column)));
                shops.get(shops.size() - 1).setImage4(mCursor.getString(mCursor.getColumnIndex(image4Column)));
                shops.get(shops.size() - 1).setAppIcon(mCursor.getString(mCursor.getColumnIndex(appIconColumn)));
                shops.get(shops.size() - 1).setAppId(mCursor.getInt(mCursor.getColumnIndex(appIdColumn)));
                shops.get(shops.size() - 1).setShopCode(mCursor.getString(mCursor.getColumnIndex(shopCodeColumn)));
                shops.get(shops.size() - 1).setKeyword(mCursor.getString(mCursor.getColumnIndex(keywordColumn)));
                shops.get(shops.size() - 1).setDemoApp(mCursor.getString(mCursor.getColumnIndex(demoAppColumn)));
            } while (mCursor.moveToNext());
        }

        if(mCursor != null){
            mCursor.close();
        }

        db.close();

        // categoryId holds ids joined by '-', and each shop's category holds ids joined by '+'. A
        // shop is kept when any of its ids is in the requested set: "3-7" keeps a shop with "1+7"
        // and drops one with "2+5".
        if(categoryId != null){
            ArrayList<Shop> items = new ArrayList<Shop>();
            List<String> catIds = Arrays.asList(categoryId.split("-"));

            for(Shop shop2: shops){
                // The plus sign is escaped because split takes a regular expression, in which + is
                // a quantifier. The '-' used above needs no escape outside a character class.
                String[] rawIds = shop2.getCategoryId().split("\\+");
                for (String catId : rawIds) {
                    if (catIds.contains(catId)) {
                        items.add(shop2);
                        // The break stops after the first shared id, so each shop is added at most
                        // once.
                        break;
                    }
                }
            }
            // The contents are replaced in place instead of assigning a new list, so references
            // obtained from getShops keep pointing at the current results.
            shops.clear();
            shops.addAll(items);
        }

        {
            // sort by actual distance from the given position
            Collections.sort(this.shops, new Comparator<Shop>() {

                // Location.distanceBetween writes the geodesic distance in meters into element 0
                // of each array. The SQL order only approximates this, because a degree of
                // longitude shrinks away from the equator, so this sort decides the final order.
                // Both distances are recomputed on every comparison.
                public int compare(Shop s1, Shop s2) {

                    float results[] = new float[1];
                    float results2[] = new float[1];

                    Location.distanceBetween(latitude, longitude, s1.getLatitude(), s1.getLongitude(), results);
                    Location.distanceBetween(latitude, longitude, s2.getLatitude(), s2.getLongitude(), results2);

                    if(results[0] > results2[0]){
                        return 1;
                    }else if(results[0] < results2[0]){
                        return -1;
                    }else{
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Returns the shared list itself, not a copy, so its contents reflect the most recent load and
     * change on the next one.
     */
    public ArrayList<Shop> getShops(){
        return shops;
    }

    /**
     * Copies the first pageIndex*pageSize entries of the current list, or fewer if the list is
     * shorter. pageIndex 2 with pageSize 10 gives up to 20 shops, and a list of 15 yields all 15.
     * A zero in either argument returns an empty list.
     */
    public ArrayList<Shop> getShopsLimited(int pageIndex, int pageSize){
        ArrayList<Shop> shops = new ArrayList<Shop>();

        for(int i = 0; i < pageIndex * pageSize && i < this.shops.size(); i++){
            shops.add(this.shops.get(i));
        }

        return shops;
    }

    /**
     * Looks up one shop by app id and shop code. appId is written into the SQL as a quoted
     * literal, while shopCode is bound as an argument.
     */
    public Shop findShop(int appId, String shopCode){
        Shop shop;
        SQLiteDatabase db;
        String sql;

        db = this.getReadableDatabase();
        sql = new StringBuilder().
                append("select ").
                append(idColumn + "," + shopNameColumn + "," + addressColumn + "," + latitudeColumn + "," + longitudeColumn + "," + companyNameColumn + "," + categoryIdColumn + ",").
                append(textExplainColumn + "," + urlColumn + "," + phoneNumberColumn + "," + workTimeColumn + "," + dayOffColumn + "," + image1Column + "," + image2Column + "," + image3Column + "," + image4Column + ",").
                append(appIconColumn + "," + appIdColumn + "," + shopCodeColumn + "," + keywordColumn + "," + demoAppColumn + " ").
                append("from").append(" ").append("shops").append(" ").
                append("where").append(" ").append(appIdColumn).append(" ").append("=").append(" ").append("'").append(appId).append("'").append(" ").
                append("and").append(" ").append(shopCodeColumn).append(" ").append("=").append(" ").append("?").
                toString();

        // String.valueOf turns a null shopCode into the text "null", which is then matched
        // literally.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(shopCode)});
        shop = new Shop();

        // Only the first matching row is read. When nothing matches, a new empty Shop is returned
        // rather than null, so callers must check its fields.
        if(cursor.moveToFirst()) {
            shop.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
            shop.setShopName(cursor.getString(cursor.getColumnIndex(shopNameColumn)));
            shop.setAddress(cursor.getString(cursor.getColumnIndex(addressColumn)));
            shop.setLatitude(cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
            shop.setLongitude(cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
            shop.setCompanyName(cursor.getString(cursor.getColumnIndex(companyNameColumn)));
            shop.setCategoryId(cursor.getString(cursor.getColumnIndex(categoryIdColumn)));
            shop.setTextExplain(cursor.getString(cursor.getColumnIndex(textExplainColumn)));
            shop.setUrl(cursor.getString(cursor.getColumnIndex(urlColumn)));
            shop.setPhoneNumber(cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
            shop.setWorkTime(cursor.getString(cursor.getColumnIndex(workTimeColumn)));
            shop.setDayOff(cursor.getString(cursor.getColumnIndex(dayOffColumn)));
            shop.setImage1(cursor.getString(cursor.getColumnIndex(image1Column)));
            shop.setImage2(cursor.getString(cursor.getColumnIndex(image2Column)));
            shop.setImage3(cursor.getString(cursor.getColumnIndex(image3Column)));
            shop.setImage4(cursor.getString(cursor.getColumnIndex(image4Column)));
            shop.setAppIcon(cursor.getString(cursor.getColumnIndex(appIconColumn)));
            shop.setAppId(cursor.getInt(cursor.getColumnIndex(appIdColumn)));
            shop.setShopCode(cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
            shop.setKeyword(cursor.getString(cursor.getColumnIndex(keywordColumn)));
            shop.setDemoApp(cursor.getString(cursor.getColumnIndex(demoAppColumn)));
        }

        cursor.close();
        db.close();

        return shop;
    }

    /**
     * Runs the same nearby search, then keeps only shops whose demo flag is "0" or empty. This
     * drops demo shops that the keyword search lets through by exact shop code, and keeps the
     * order from the distance sort.
     */
    public void loadNonDemoShops(double latitude, double longitude, String keyword, String categoryId){
        queryShops(latitude, longitude, keyword, categoryId, 0, 0);

        ArrayList<Shop> mShops = new ArrayList<Shop>();
        for(Shop shop: shops){
            if (shop.getDemoApp().equals("0") || shop.getDemoApp().equals("")) {
                mShops.add(shop);
            }
        }
        shops.clear();
        shops.addAll(mShops);
    }

    /**
     * Replaces the shared list with the shops whose code is in the given list, in database order
     * with no distance sort. A null or empty list adds no where clause and loads every shop.
     */
    public void loadShopsByCodes(ArrayList<String> shopCode){
        SQLiteDatabase db;
        Cursor mCursor;
        Shop shop;
        List<String> args = new ArrayList<String>();

        db = this.getReadableDatabase();

        String sql = new StringBuilder().
                append("select ").
                append(idColumn + "," + shopNameColumn + "," + addressColumn + "," + latitudeColumn + "," + longitudeColumn + "," + companyNameColumn + "," + categoryIdColumn + ",").
                append(textExplainColumn + "," + urlColumn + "," + phoneNumberColumn + "," + workTimeColumn + "," + dayOffColumn + "," + image1Column + "," + image2Column + "," + image3Column + "," + image4Column + ",").
                append(appIconColumn + "," + appIdColumn + "," + shopCodeColumn + "," + keywordColumn + "," + demoAppColumn + " ").
                append("from").append(" ").append("shops").append(" ").
                toString();

        if(shopCode != null){
            if (shopCode.size() > 0) {
                sql += " " + "where" + " ";
                sql += shopCodeColumn + " " + "in" + " " + "(";
                // Adds one ? per code, separated by commas except after the last. Three codes give
                // "shop_code in (?,?,?)", with the codes bound as arguments in the same order.
                for (int i = 0; i < shopCode.size(); i++) {
                    String code = shopCode.get(i);
                    int endIndex = shopCode.size() - 1;
                    sql += "?";
                    args.add(String.valueOf(code));
                    if(i != endIndex){
                        sql += ",";
                    }
                }
                sql += ")";
            }
        }

        mCursor = db.rawQuery(sql, args.toArray(new String[0]));

        // Existing results are dropped before filling, so codes that match no row leave the list
        // empty.
        if(shops.size() > 0){
            shops.clear();
        }
        if(mCursor != null && mCursor.moveToFirst()) {
            do {
                shop = new Shop();
                shop.setId(mCursor.getInt(mCursor.getColumnIndex(idColumn)));
                shop.setShopName(mCursor.getString(mCursor.getColumnIndex(shopNameColumn)));
                shop.setAddress(mCursor.getString(mCursor.getColumnIndex(addressColumn)));
                shop.setLatitude(mCursor.getFloat(mCursor.getColumnIndex(latitudeColumn)));
                shop.setLongitude(mCursor.getFloat(mCursor.getColumnIndex(longitudeColumn)));
                shop.setCompanyName(mCursor.getString(mCursor.getColumnIndex(companyNameColumn)));
                shop.setCategoryId(mCursor.getString(mCursor.getColumnIndex(categoryIdColumn)));
                shop.setTextExplain(mCursor.getString(mCursor.getColumnIndex(textExplainColumn)));
                shop.setUrl(mCursor.getString(mCursor.getColumnIndex(urlColumn)));
                shop.setPhoneNumber(mCursor.getString(mCursor.getColumnIndex(phoneNumberColumn)));
                shop.setWorkTime(mCursor.getString(mCursor.getColumnIndex(workTimeColumn)));
                shop.setDayOff(mCursor.getString(mCursor.getColumnIndex(dayOffColumn)));
                shop.setImage1(mCursor.getString(mCursor.getColumnIndex(image1Column)));
                shop.setImage2(mCursor.getString(mCursor.getColumnIndex(image2Column)));
                shop.setImage3(mCursor.getString(mCursor.getColumnIndex(image3Column)));
                shop.setImage4(mCursor.getString(mCursor.getColumnIndex(image4Column)));
                shop.setAppIcon(mCursor.getString(mCursor.getColumnIndex(appIconColumn)));
                shop.setAppId(mCursor.getInt(mCursor.getColumnIndex(appIdColumn)));
                shop.setShopCode(mCursor.getString(mCursor.getColumnIndex(shopCodeColumn)));
                shop.setKeyword(mCursor.getString(mCursor.getColumnIndex(keywordColumn)));
                shop.setDemoApp(mCursor.getString(mCursor.getColumnIndex(demoAppColumn)));
                shops.add(shop);
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        db.close();
    }

    /**
     * Same as loadShopsByCodes: it re-runs the query so the shared list reflects the current table
     * contents.
     */
    public void reloadShopsByCodes(ArrayList<String> shopCode){
        loadShopsByCodes(shopCode);
    }
}
