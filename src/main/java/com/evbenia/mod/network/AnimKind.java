/*
 * Names the animation kinds as small integer constants and packs a kind together with an optional
 * class style into one int. The kind goes in the low byte and the class ordinal plus one goes in
 * the second byte, where 0 means no style. The packed value travels in AnimPayload.anim, and the
 * receiver splits it again with kindOf and styleOf.
 */
package com.evbenia.mod.network;

/**
 * Animation kinds, with an optional style (class ordinal +1, 0 = none)
 * packed into the second byte by {@link #pack}.
 */
public final class AnimKind {

    public static final int NONE       = 0;
    public static final int SLASH      = 1;
    public static final int DASH       = 2;
    public static final int SPIN       = 3;
    public static final int SLAM       = 4;
    public static final int CHARGE     = 5;
    public static final int ASCEND     = 6;
    public static final int LEAP       = 7;
    public static final int RISE_SLASH = 8;
    public static final int FLURRY     = 9;
    public static final int FLIP_BACK  = 10;
    public static final int FLIP_FWD   = 11;
    public static final int CORKSCREW  = 12;
    public static final int SIDE_SWEEP = 13;
    public static final int COIL       = 14;
    public static final int TOWER      = 15;
    public static final int DIVE       = 16;
    public static final int STAB       = 17;
    public static final int OVERHEAD   = 18;
    public static final int HURL       = 19;
    public static final int CHANNEL    = 20;
    public static final int POUND      = 21;
    public static final int CAST       = 22;
    public static final int RECOVER    = 23;

    /**
     * Worked example: pack(SLASH, 2) gives 1 | (3 << 8) = 0x301 = 769. Passing classOrdinal -1
     * stores 0, which styleOf later reads back as -1 (no style). Each part is masked to eight
     * bits, so a kind above 255 is cut to its low byte, and an ordinal of 255 wraps to 0 and reads
     * back as no style.
     */
    public static int pack(int kind, int classOrdinal) {
        return (kind & 0xFF) | (((classOrdinal + 1) & 0xFF) << 8);
    }

    public static int kindOf(int packed)  { return packed & 0xFF; }
    /**
     * For 769, kindOf gives 769 & 0xFF = 1. styleOf gives (3 & 0xFF) - 1 = 2. Bits above the
     * second byte are ignored.
     */
    public static int styleOf(int packed) { return ((packed >> 8) & 0xFF) - 1; }

    private AnimKind() {}
}
