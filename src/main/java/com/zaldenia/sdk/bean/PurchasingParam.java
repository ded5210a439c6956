/*
 * A mutable holder with no validation: every field is a String, including the amount, and stays
 * null until its setter is called. Nothing here parses, trims or checks a value, so whatever the
 * game sets is what the purchase call receives.
 */
package com.zaldenia.sdk.bean;

/**
 * What the game passes to SPGameSdk.purchasing for one purchase.
 */
public class PurchasingParam {
    /**
     * Text rather than a number, so its format is entirely up to the caller; "9.99" and "999" both
     * pass through unchanged.
     */
    private String amount;
    private String game_order_id;
    private String game_role_id;
    private String game_role_name;
    private String game_role_level;
    private String goods_id;
    private String goods_name;
    private String server_id;
    private String server_name;
    private String extension;

    public String getAmount() {
        return amount;
    }

    /**
     * Each setter takes null or "" as given, and each getter returns null for a field that was
     * never set.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGame_order_id() {
        return game_order_id;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public String getGame_role_id() {
        return game_role_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public String getGame_role_name() {
        return game_role_name;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public String getGame_role_level() {
        return game_role_level;
    }

    public void setGame_role_level(String game_role_level) {
        this.game_role_level = game_role_level;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
