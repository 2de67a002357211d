/*
 * Defines the fixed set of ten player classes. Each class has a lowercase key, a primary and a
 * secondary packed RGB colour, and four skill definitions. `PlayerRpgData` stores a class as its
 * ordinal and resolves it through `byId`, so reordering or inserting constants changes which class
 * saved players have. The `r`, `g` and `b` methods give the primary colour's channels as 0–1
 * floats.
 */
package com.evbenia.mod.rpg;

import org.jetbrains.annotations.Nullable;

public enum ClassType {
    /**
     * Each skills array holds four entries (basic, second, third, ultimate), matching the four
     * slots of PlayerRpgData's skillLevels and cooldowns arrays.
     */
    PALADIN("paladin", 0xFFD25A, 0xFFF6C8, new SkillDef[]{
            SkillDef.basic(15, 90), SkillDef.second(28, 220), SkillDef.third(38, 320), SkillDef.ultimate(85, 1500)}),
    SHADOW("shadow", 0xA040FF, 0x3A0A66, new SkillDef[]{
            SkillDef.basic(14, 80), SkillDef.second(26, 200), SkillDef.third(36, 300), SkillDef.ultimate(85, 1500)}),
    FLAME("flame", 0xFF5A1A, 0xFFC040, new SkillDef[]{
            SkillDef.basic(16, 90), SkillDef.second(28, 240), SkillDef.third(40, 340), SkillDef.ultimate(90, 1600)}),
    STORM("storm", 0x4DC8FF, 0xF0FCFF, new SkillDef[]{
            SkillDef.basic(14, 70), SkillDef.second(26, 200), SkillDef.third(38, 320), SkillDef.ultimate(85, 1500)}),
    FROST("frost", 0x80E4FF, 0xFFFFFF, new SkillDef[]{
            SkillDef.basic(16, 100), SkillDef.second(30, 240), SkillDef.third(38, 330), SkillDef.ultimate(90, 1600)}),
    VERDANT("verdant", 0x4FD96A, 0xC8FF9A, new SkillDef[]{
            SkillDef.basic(14, 85), SkillDef.second(30, 260), SkillDef.third(36, 300), SkillDef.ultimate(88, 1550)}),
    BLOOD("blood", 0xC4122C, 0xFF6A7C, new SkillDef[]{
            SkillDef.basic(12, 70), SkillDef.second(28, 230), SkillDef.third(36, 300), SkillDef.ultimate(90, 1600)}),
    EARTH("earth", 0xC98B3C, 0xFFD27A, new SkillDef[]{
            SkillDef.basic(18, 110), SkillDef.second(30, 280), SkillDef.third(40, 340), SkillDef.ultimate(92, 1650)}),
    ASTRAL("astral", 0xFF4FD0, 0x8A6CFF, new SkillDef[]{
            SkillDef.basic(14, 80), SkillDef.second(30, 240), SkillDef.third(34, 280), SkillDef.ultimate(88, 1550)}),
    STEEL("steel", 0xC9D4E8, 0xFF9A3C, new SkillDef[]{
            SkillDef.basic(14, 75), SkillDef.second(30, 250), SkillDef.third(36, 300), SkillDef.ultimate(90, 1600)});

    public final String key;
    public final int color;   // primary colour
    public final int color2;  // secondary colour
    public final SkillDef[] skills;

    ClassType(String key, int color, int color2, SkillDef[] skills) {
        this.key = key; this.color = color; this.color2 = color2; this.skills = skills;
    }

    /** Ordinal-based lookup; null when out of range. */
    public static @Nullable ClassType byId(int ordinal) {
        // values() returns a fresh copy of the constants array on every call.
        ClassType[] v = values();
        // classId −1 (no class) and any ordinal of 10 or more give null instead of throwing.
        return ordinal < 0 || ordinal >= v.length ? null : v[ordinal];
    }

    /**
     * Shifts the chosen 8-bit channel of the primary colour to the bottom, masks it, and divides
     * by 255; 0xFF gives 1.0 and 0x00 gives 0.0.
     */
    public float r() { return ((color >> 16) & 0xFF) / 255f; }
    public float g() { return ((color >> 8) & 0xFF) / 255f; }
    public float b() { return (color & 0xFF) / 255f; }
}
