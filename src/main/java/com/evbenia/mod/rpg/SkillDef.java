package com.evbenia.mod.rpg;

/**
 * Energy cost, cooldown and unlock data for a skill. Ultimates cost 2 skill points.
 */
public record SkillDef(int energy, int cooldown, int unlockLevel, int maxLevel, int spCost) {
    public static SkillDef basic(int e, int c)    { return new SkillDef(e, c, 1,  10, 1); }
    public static SkillDef second(int e, int c)   { return new SkillDef(e, c, 3,  10, 1); }
    public static SkillDef third(int e, int c)    { return new SkillDef(e, c, 6,  10, 1); }
    public static SkillDef ultimate(int e, int c) { return new SkillDef(e, c, 12, 5,  2); }
    /**
     * Keyed on spCost, so any def costing more than one point counts as an ultimate.
     */
    public boolean isUltimate() { return spCost > 1; }
}
