/*
 * Holds integer ids for visual effect kinds, and the private constructor keeps the class from
 * being instantiated.
 */
package com.evbenia.mod.network;

/** VFX kind ids. */
public final class VfxKind {
    /**
     * The ids are distinct and contiguous, from SLASH at 0 through BOSS_GHOST at 41.
     */
    public static final int SLASH = 0, SHOCKWAVE = 1, PILLAR = 2, GROUND_BURST = 3, CRACK_LINE = 4,
            BURST = 5, AURA_PULSE = 6, TRAIL = 7, BOLT = 8, BEAM = 9, IMPACT = 10, DRAGON = 11,
            SPIKES = 12, SUN_RAYS = 13, STORM_CLOUD = 14, DARK_SPHERE = 15, LEVEL_UP = 16, CROSS_SLASH = 17,
            VINES = 18, BLADE_RAIN = 19, METEORS = 20, BLADE_RING = 21, GRAVITY = 22, WORLD_TREE = 23,
            REAPER_RING = 24, SIGIL = 25, LANCES = 26, WINGS = 27, FIREBALL = 28, TORNADO = 29, RIFT = 30,
            ARCS = 31, FROSTFLAKE = 32, HIT_SPARKS = 33, SHUDDER = 34, GROUND_SCAR = 35, AFTERMATH = 36,
            SHOCK_DOME = 37, CHARGE_IN = 38, BOSS_DEBRIS = 39, BOSS_PROJ = 40, BOSS_GHOST = 41;

    private VfxKind() {}
}
