package com.evbenia.mod.dungeon;

/**
 * Grados de potencia de las mazmorras según el nivel. Van por tramos de
 * 10 niveles: novato desde el nivel 1, aventurero en el 10, veterano en el 20,
 * élite en el 30 y leyenda en el 40. El escalado se detiene en el nivel 50.
 */
public enum DungeonDifficulty {
    //          key           minLv color      mobHp  +h    mobDmg +d    mobs champFl champFx champC champHp xp   loot bossHp +h   bossD +d
    NOVICE   ("novato",       1,  0x8CFF8C, 0.75, 0.030, 0.70, 0.020, 0.70, 3, 1, 0.00, 2.0, 0.80, 0.80, 0.65, 0.030, 0.65, 0.020),
    /**
     * Each row must have a higher minLevel than the one before, because of() keeps the last match
     * in declaration order.
     */
    ADVENTURER("aventurero", 10,  0x6FD0FF, 1.00, 0.040, 0.90, 0.020, 0.90, 2, 1, 0.04, 2.5, 1.00, 1.00, 0.95, 0.040, 0.85, 0.020),
    VETERAN  ("veterano",    20,  0xFFD25A, 1.40, 0.050, 1.20, 0.030, 1.10, 2, 1, 0.08, 3.0, 1.30, 1.25, 1.30, 0.050, 1.10, 0.030),
    ELITE    ("elite",       30,  0xFF8A3C, 2.00, 0.060, 1.55, 0.035, 1.25, 1, 2, 0.12, 3.5, 1.70, 1.50, 1.80, 0.070, 1.40, 0.035),
    LEGEND   ("leyenda",     40,  0xFF4D6D, 2.80, 0.070, 2.00, 0.040, 1.40, 1, 2, 0.18, 4.0, 2.20, 2.00, 2.50, 0.080, 1.80, 0.040);

    public final String key;
    /** Nivel mínimo (inclusive) a partir del cual rige este grado. */
    public final int minLevel;
    public final int color;        // tinte RGB del grado

    // Curva de los mobs: multiplicador base del grado y su incremento por
    // nivel sobre el mínimo.
    private final double hpBase, hpStep, dmgBase, dmgStep;
    public final double countMul;  // × los mobs por sala
    public final int champFloor;
    public final int champFixed;
    public final double champChance;
    public final double champHp;
    public final double xpMul;     // XP de los mobs
    public final double lootMul;   // botín

    // Curva de los jefes: multiplicador base del grado y su incremento por
    // nivel sobre el mínimo.
    private final double bossHpBase, bossHpStep, bossDmgBase, bossDmgStep;

    DungeonDifficulty(String key, int minLevel, int color, double hpBase, double hpStep,
            double dmgBase, double dmgStep, double countMul, int champFloor, int champFixed,
            double champChance, double champHp, double xpMul, double lootMul,
            double bossHpBase, double bossHpStep, double bossDmgBase, double bossDmgStep) {
        this.key = key;
        this.minLevel = minLevel;
        this.color = color;
        this.hpBase = hpBase;
        this.hpStep = hpStep;
        this.dmgBase = dmgBase;
        this.dmgStep = dmgStep;
        this.countMul = countMul;
        this.champFloor = champFloor;
        this.champFixed = champFixed;
        this.champChance = champChance;
        this.champHp = champHp;
        this.xpMul = xpMul;
        this.lootMul = lootMul;
        this.bossHpBase = bossHpBase;
        this.bossHpStep = bossHpStep;
        this.bossDmgBase = bossDmgBase;
        this.bossDmgStep = bossDmgStep;
    }

    /** Grado más alto cuyo nivel mínimo alcanza el nivel dado. */
    public static DungeonDifficulty of(int level) {
        DungeonDifficulty best = NOVICE;
        for (DungeonDifficulty d : values())
            if (level >= d.minLevel) best = d;
        return best;
    }

    /** Niveles sobre el mínimo del grado, con el nivel topado a 50. */
    private int over(int level) {
        // VETERAN at level 25 gives 5, so mobHp is 1.40 + 0.05 × 5 = 1.65. LEGEND at level 60 is
        // capped: 10 over, so 2.80 + 0.70 = 3.50. A level below minLevel gives 0.
        return Math.max(0, Math.min(50, level) - minLevel);
    }

    public double mobHp(int level) { return hpBase + hpStep * over(level); }

    public double mobDmg(int level) { return dmgBase + dmgStep * over(level); }

    public double bossHp(int level) { return bossHpBase + bossHpStep * over(level); }

    public double bossDmg(int level) { return bossDmgBase + bossDmgStep * over(level); }
}
