/*
 * Each constant holds its fixed SKU string. values() returns Upgrade, ProPack, AdFreePack in that
 * order, and the catalog follows it.
 */
package com.obnebex.gopro.licensing;

/**
 * The in-app products and their store SKUs. Upgrade is the Pro Pack offered at a lower price to
 * owners of the earlier paid app.
 */
public enum Product {

    Upgrade("upgrade"),
    ProPack("pro_pack"),
    AdFreePack("ad_free_pack");

    private final String sku;

    Product(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
