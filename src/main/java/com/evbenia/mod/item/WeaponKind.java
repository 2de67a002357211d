package com.evbenia.mod.item;

/** The weapon kinds, each with its key and whether it is ranged. */
public enum WeaponKind {
    SWORD("sword", false),
    GREATSWORD("greatsword", false),
    SPEAR("spear", false),
    DUAL("dual", false),
    BOW("bow", true),
    STAFF("staff", true),
    SHURIKEN("shuriken", true),
    HAMMER("hammer", false),
    AXE("axe", false),
    WHIP("whip", false);

    public final String key;
    /**
     * True for kinds that fire shots instead of striking in melee.
     */
    public final boolean ranged;

    WeaponKind(String key, boolean ranged) {
        this.key = key;
        this.ranged = ranged;
    }
}
