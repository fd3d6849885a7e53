/*
 * Holds one shop's data with a getter and setter per column. The setters store what they are given
 * with no checks or conversion, and no value is derived from another, so a Shop carries exactly
 * what its creator put in.
 */
package jp.gartador.hayataro.model;

/**
 * One row of ShopDatabase's shops table. A new Shop has every field unset (null or 0).
 */
public class Shop {

    /**
     * The row id; 0 until set.
     */
    private int id;
    private String shopName;
    private String address;
    /**
     * A double, so an unset coordinate reads 0.0, the same as a real zero.
     */
    private double latitude;
    private double longitude;
    private String companyName;
    /**
     * Kept as text, not a number, unlike id and appId.
     */
    private String categoryId;
    private String textExplain;
    private String url;
    private String phoneNumber;
    private String workTime;
    private String dayOff;
    /**
     * Four fixed image slots as separate fields, not a list; each is null when unset.
     */
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String appIcon;
    /**
     * The app id is an int and reads 0 when unset, while shopCode is text and reads null.
     */
    private int appId;
    private String shopCode;
    private String keyword;
    private String demoApp;

    /**
     * Returns the stored id; 0 if setId was never called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored value; 0.0 if setLatitude was never called.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTextExplain() {
        return textExplain;
    }

    public void setTextExplain(String textExplain) {
        this.textExplain = textExplain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getDayOff() {
        return dayOff;
    }

    public void setDayOff(String dayOff) {
        this.dayOff = dayOff;
    }

    /**
     * Like the other String getters, returns null until the matching setter is called.
     */
    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDemoApp() {
        return demoApp;
    }

    public void setDemoApp(String demoApp) {
        this.demoApp = demoApp;
    }
}
