/*
 * Lists the camera-effect kinds as int constants, numbered 0 to 13 with no gaps. They fill the
 * kind field of ScreenFxPayload.
 */
package com.evbenia.mod.network;

/** Screen-space (camera) effect kinds; the client owns the implementation. */
public final class ScreenFxKind {
    /**
     * These values go out as a VarInt. Renumbering one changes which effect an already-built
     * client plays for it.
     */
    public static final int SHAKE = 0;
    public static final int IMPACT_FRAME = 1;
    public static final int FLASH = 2;
    public static final int VIGNETTE = 3;
    public static final int FOV_PUNCH = 4;
    public static final int VIGNETTE_PULSE = 5;
    public static final int CHROMATIC = 6;
    public static final int SPEEDLINES = 7;
    public static final int HITSTOP = 8;
    public static final int SLOWMO = 9;
    public static final int SHOCK_RING = 10;
    public static final int KICK = 11;
    public static final int ROLL_KICK = 12;
    public static final int FOV_RAMP = 13;

    private ScreenFxKind() {}
}
