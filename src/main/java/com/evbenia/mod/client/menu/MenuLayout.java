package com.evbenia.mod.client.menu;

/**
 * Coordinates of the menu backdrop, in the source art's pixel space
 * (1920x1080). Window entries hold four values: position, width and height.
 */
public final class MenuLayout {

    private MenuLayout() {}

    /**
     * All coordinates in this class lie within this W by H space.
     */
    public static final int W = 1920, H = 1080;

    public static final float MOON_X = 1430, MOON_Y = 285;
    public static final float SUN_X = 1500, SUN_Y = 735;

    public static final float LAMP_HEAD_X = 470, LAMP_HEAD_Y = 552;
    /** Mid-street lamp positions. */
    public static final float[][] MID_LAMPS = {
            {505, 662}, {705, 705}, {918, 720},
    };
    /**
     * Rows hold four values, unlike the two-value lamp points; index 2 is width and index 3 is
     * height.
     */
    public static final float[][] WINDOWS = {
            {1292, 665, 24, 100}, {1392, 665, 24, 100}, {1606, 665, 24, 100}, {1726, 665, 24, 100},
            {1500, 655, 20, 90},  {1500, 564, 14, 52},  {1500, 393, 8, 34},
            {1672, 520, 68, 68},
            {1805, 660, 18, 80},  {1810, 532, 14, 56},
    };
}
