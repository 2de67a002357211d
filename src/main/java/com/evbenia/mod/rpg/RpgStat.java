/*
 * Five player stats, each with a short key and an RGB color, looked up by an index that wraps in
 * both directions.
 */
package com.evbenia.mod.rpg;

public enum RpgStat {
    STR("str", 0xFF5555), VIT("vit", 0x55FF55), AGI("agi", 0x55FFFF),
    SPI("spi", 0xB070FF), LUK("luk", 0xFFD040);

    public final String key;
    public final int color;

    RpgStat(String key, int color) { this.key = key; this.color = color; }

    public static RpgStat byIndex(int i) {
        RpgStat[] v = values();
        // floorMod keeps negative indexes in range, so byIndex(-1) gives LUK and byIndex(5) wraps
        // back to STR.
        return v[Math.floorMod(i, v.length)];
    }
}
