/*
 * Mutable holder for one purchase, with a getter and setter per field and no checks, so unset
 * strings stay null and unset numbers stay 0. The product, price, quantity, role and server fields
 * describe the order on the game side. orderID, sdkExInfo and extAppData hold values from the
 * server and the plugins.
 */
package com.ly.sdk;

/**
 * What the game pays for, and what the SDK adds on the way to the channel.
 */
public class PayParams {

    private String productId; // 道具ID
    private String productName;
    private String productDesc;
    /**
     * A price of 6.00 is stored as 600.
     */
    private int price; // 单位：分
    /**
     * Number of units bought; nothing ties it to price, which is stored exactly as given.
     */
    private int buyNum;
    private int coinNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    /**
     * Role power is a long while level is an int, so large power values fit without overflow.
     */
    private long rolePower;
    /**
     * The VIP level is kept as a string, unlike roleLevel.
     */
    private String vip;
    private String payNotifyUrl;
    private String extension; // 游戏的扩展参数
    private String orderID; // LY服务器的订单号
    private String gameOrderId;
    private String deviceId;
    private String packageName;
    private String sdkExInfo; // 渠道插件的订单扩展信息
    /**
     * Read by both getExtAppData and getAppData, so one setter call changes what both return.
     */
    private String extAppData; // LY服务器随订单返回的扩展信息
    private String payCallUrl;
    /**
     * Kept separate from productId, so the game's item id and the channel's product code may
     * differ.
     */
    private String propId; // 渠道商品编码

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Accepts any int, including zero or negative amounts; no range check is made.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRolePower() {
        return rolePower;
    }

    public void setRolePower(long rolePower) {
        this.rolePower = rolePower;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Passed through as an opaque string; this class never parses it.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    /**
     * Overwrites any earlier order number; a reused object carries the previous order's values
     * until every field is reset.
     */
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSdkExInfo() {
        return sdkExInfo;
    }

    /**
     * Stores the extension string as given; this class does not build it from an IOrder map.
     */
    public void setSdkExInfo(String sdkExInfo) {
        this.sdkExInfo = sdkExInfo;
    }

    public String getExtAppData() {
        return extAppData;
    }

    public void setExtAppData(String extAppData) {
        this.extAppData = extAppData;
    }

    public String getPayCallUrl() {
        return payCallUrl;
    }

    public void setPayCallUrl(String payCallUrl) {
        this.payCallUrl = payCallUrl;
    }

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    /**
     * The order extension the LY server returned, the same value as getExtAppData.
     */
    public String getAppData() {
        // Reads extAppData directly, not through getExtAppData, so overriding one getter does not
        // change the other.
        return extAppData;
    }
}
