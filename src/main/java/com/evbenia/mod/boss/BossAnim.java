/*
 * Defines the boss animation ids and turns each one into a keyframed pose. Text specs are parsed
 * at class load into per-animation key tables. sample maps a tick time to a phase through the
 * strike timings, then interpolates every channel of an 18-slot pose array, mirroring it if asked.
 * A second table, filled from compact text rows, maps a boss digit, a main/special flag and an
 * attack number to a Row giving which animations play, at which tick offsets, and with which
 * impact and gap timings. fallbackFor and dualOf supply a default animation for a state and a
 * two-weapon substitute, and the static fields the two static blocks fill must be declared above
 * them.
 */
package com.evbenia.mod.boss;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class BossAnim {

    /**
     * Only static members exist, so the private constructor blocks instances.
     */
    private BossAnim() {}

    // ════════════════════════════════════════════════════════════════════════
    //  IDs de animación
    //
    //  0-9    ATAQUES DE ESPADA
    //  10-16  PUÑOS / CUERPO
    //  17-19  LOCOMOCIÓN ESPECIAL (salto / giro)
    //  20-22  MAGIA
    //  23-41  HABILIDADES
    // ════════════════════════════════════════════════════════════════════════

    public static final int NONE            = 0;

    // ── Sword slashes ──────────────────────────────────────────────────────
    public static final int SLASH_DIAG      = 1;
    public static final int SLASH_VERT      = 2;
    public static final int SWEEP           = 3;
    public static final int THRUST          = 4;
    /**
     * A multi-hit id needs a matching strike count in its def, so that phase gives each impact its
     * own unit of phase; DOUBLE uses 2 and COMBO3 uses 3.
     */
    public static final int DOUBLE          = 5;   // 2 golpes
    public static final int COMBO3          = 6;   // 3 golpes
    public static final int SMASH           = 7;
    public static final int SMASH2          = 8;   // 2 golpes
    public static final int SMASH3          = 9;   // 3 golpes

    // ── Punch / body ───────────────────────────────────────────────────────
    public static final int PUNCH_SLAM      = 10;
    public static final int JAB             = 11;
    public static final int JAB2            = 12;  // 2 golpes
    public static final int JAB3            = 13;  // 3 golpes
    public static final int GRAB            = 14;
    public static final int LIFT            = 15;
    public static final int THROW           = 16;

    // ── Locomoción especial ────────────────────────────────────────────────
    public static final int LEAP            = 17;
    public static final int SPIN1           = 18;
    public static final int SPIN2           = 19;  // 2 golpes

    // ── Casting ────────────────────────────────────────────────────────────
    public static final int CHANNEL         = 20;
    public static final int CAST_FWD        = 21;
    public static final int CAST_SWEEP      = 22;

    // ── Abilities ──────────────────────────────────────────────────────────
    public static final int ROAR            = 23;
    public static final int STOMP           = 24;
    public static final int CHARGE          = 25;
    public static final int VANISH          = 26;
    public static final int SUMMON          = 27;
    public static final int UPPERCUT        = 28;
    public static final int LASH            = 29;
    public static final int BARRAGE         = 30;
    public static final int ENRAGE          = 31;
    public static final int PULL            = 32;
    public static final int CLAP            = 33;
    public static final int BREAK           = 34;
    public static final int HURL_SWORD      = 35;
    public static final int ROOT            = 36;
    public static final int DUAL_X          = 37;
    public static final int DUAL_ALT        = 38;  // 3 golpes alternando arma
    public static final int DUAL_WHIRL      = 39;  // 2 golpes girando
    public static final int PICK            = 40;
    public static final int DEATH           = 41;

    /**
     * COUNT is one past the highest id: it sizes DEFS and bounds the checks in sample and
     * strikesOf.
     */
    public static final int COUNT           = 42;

    /**
     * The array index is the id, because idOf returns the position of the matching name, so a new
     * animation's name must sit at the index of its constant.
     */
    public static final String[] NAMES = {
        "NONE","SLASH_DIAG","SLASH_VERT","SWEEP","THRUST","DOUBLE","COMBO3",
        "SMASH","SMASH2","SMASH3","PUNCH_SLAM","JAB","JAB2","JAB3","GRAB","LIFT","THROW","LEAP","SPIN1",
        "SPIN2","CHANNEL","CAST_FWD","CAST_SWEEP","ROAR","STOMP","CHARGE","VANISH","SUMMON","UPPERCUT",
        "LASH","BARRAGE","ENRAGE","PULL","CLAP","BREAK","HURL_SWORD","ROOT","DUAL_X","DUAL_ALT",
        "DUAL_WHIRL","PICK","DEATH"
    };

    // ════════════════════════════════════════════════════════════════════════
    //  Motor de poses basado en KEYFRAMES
    //  Cada tramo entre claves se curva con el easing de la clave destino:
    //  [s]mooth | [i]n | [o]ut | [p]op | [b]ack | [l]inear. b_y admite
    //  vueltas enteras (360 = una vuelta).
    //  Formato de clave: "<t>[modo]:canal=valor,canal=valor,...".
    //  Un canal ausente en una clave no participa en ella; "<t>:*" devuelve
    //  a reposo todos los canales usados por la animación.
    // ════════════════════════════════════════════════════════════════════════

    // Canales del vector de pose
    public static final int AR_X = 0, AR_Z = 1, AR_Y = 2;
    public static final int AL_X = 3, AL_Z = 4, AL_Y = 5;
    public static final int HD_X = 6, HD_Y = 7, HD_Z = 8;
    public static final int B_X  = 9, B_Y  = 10, B_Z = 11;
    public static final int B_DY = 12, B_DZ = 13;
    public static final int LR_X = 14, LL_X = 15;
    public static final int SQ   = 16, TREM = 17;
    /**
     * N is the pose length; sample fills and writes the first N slots of its out array, so callers
     * pass at least N floats.
     */
    public static final int N    = 18;

    /**
     * Position in this array must equal the matching channel constant, since channel() returns the
     * index where the name is found.
     */
    private static final String[] CH = {"ar_x","ar_z","ar_y","al_x","al_z","al_y",
            "hd_x","hd_y","hd_z","b_x","b_y","b_z","b_dy","b_dz","lr_x","ll_x","sq","trem"};

    /**
     * Linear search with case-sensitive equals; any name not listed throws, so a typo in a spec
     * fails at class load instead of being ignored.
     */
    private static int channel(String name) {
        for (int i = 0; i < CH.length; i++)
            if (CH[i].equals(name)) return i;
        throw new IllegalArgumentException("canal desconocido: " + name);
    }

    /** Animación definida por claves de pose. */
    private static final class Def {
        /**
         * Number of impacts. Keys at phase 1..strikes are the impact poses and strikes+1 is the
         * end, because phase places one boundary per impact.
         */
        final int strikes;
        /**
         * Phase position of each key in spec order; chan stops at the first key at or past the
         * phase, so these must ascend.
         */
        final float[] times;
        /**
         * Easing letter of each key, applied to the stretch that ends at that key; 's' when no
         * letter follows the time.
         */
        final char[] modes;
        final float[][] vals;     // NaN = canal sin valor en esa clave

        /**
         * Parses "t[mode]:ch=v,..." keys split by '|'. Every key needs a ':' and every pair an
         * '=', and a malformed number throws NumberFormatException during class load.
         */
        Def(int strikes, String spec) {
            this.strikes = strikes;
            // The bar is escaped because split takes a regex, where a bare '|' would mean
            // alternation.
            String[] keys = spec.split("\\|");
            int n = keys.length;
            times = new float[n];
            modes = new char[n];
            vals = new float[n][N];
            // Records each channel set in any key, so a '*' key rests only those; channels never
            // set stay NaN everywhere and are left unmodulated.
            boolean[] used = new boolean[N];
            for (int k = 0; k < n; k++) {
                // Starts each key with every channel NaN, so only the listed channels take part in
                // it.
                Arrays.fill(vals[k], Float.NaN);
                String key = keys[k].trim();
                int colon = key.indexOf(':');
                String head = key.substring(0, colon).trim();
                char mode = 's';
                // The final character of the time is taken as the mode when it is a letter:
                // "1.45o" gives time 1.45 with mode 'o', while "2" keeps 's'.
                char last = head.charAt(head.length() - 1);
                if (Character.isLetter(last)) { mode = last; head = head.substring(0, head.length() - 1); }
                times[k] = Float.parseFloat(head);
                modes[k] = mode;
                String body = key.substring(colon + 1).trim();
                // '*' keys are filled in a second pass, since the used set is complete only after
                // every key has been read.
                if (body.equals("*")) continue;
                for (String kv : body.split(",")) {
                    String[] p = kv.trim().split("=");
                    int c = channel(p[0].trim());
                    // A channel listed twice in one key keeps the later value.
                    vals[k][c] = Float.parseFloat(p[1].trim());
                    used[c] = true;
                }
            }
            // "*" devuelve a cero los canales usados; b_y se redondea a la
            // vuelta entera más cercana para no deshacer los giros.
            float lastBy = 0f;
            // Walks the keys in order so that each '*' sees the latest explicit b_y before it.
            for (int k = 0; k < n; k++) {
                String body = keys[k].substring(keys[k].indexOf(':') + 1).trim();
                if (body.equals("*")) {
                    for (int c = 0; c < N; c++) if (used[c]) {
                        // Other used channels rest at 0, but b_y rests at the nearest whole turn.
                        // SPIN2 ends at 372, giving round(1.03)*360 = 360; DUAL_WHIRL ends at 732,
                        // giving 720; SLASH_DIAG ends at -20, giving 0.
                        vals[k][c] = c == B_Y ? Math.round(lastBy / 360f) * 360f : 0f;
                    }
                } else if (!Float.isNaN(vals[k][B_Y])) {
                    // Only keys that set b_y move the reference, so a later '*' rounds from the
                    // last turn actually reached.
                    lastBy = vals[k][B_Y];
                }
            }
        }
    }

    /**
     * Indexed by id; ids never passed to def stay null and sample returns an all-NaN pose for
     * them. Declared before the static block, so it exists when def writes into it.
     */
    private static final Def[] DEFS = new Def[COUNT];

    // Preparación e impacto del tajo diagonal, compartidos por varios ataques.
    private static final String WIND_DIAG =
            "ar_x=-150,ar_z=34,al_x=-26,al_z=-24,b_y=22,b_x=-8,hd_x=8,b_dz=-0.05";
    /**
     * WIND_DIAG and HIT_DIAG are spliced into SLASH_DIAG, DOUBLE and COMBO3, so the first swing of
     * all three is identical.
     */
    private static final String HIT_DIAG =
            "ar_x=-62,ar_z=-6,ar_y=-34,al_x=-10,al_z=-10,b_y=-24,b_x=15,hd_x=-3,b_dz=0.2";

    /**
     * Keyed by rowKey and filled only by row(). Static initializers run in textual order, so this
     * map must be created before the second static block calls row.
     */
    private static final Map<Integer, Row> ROWS = new HashMap<>();

    static {
        // Keys sit in phase units: 0.7 wind-up, 1 impact, 1.4 follow-through, 2 rest. With one
        // strike, phase 1 falls on the hit tick and 2 on the end tick.
        def(SLASH_DIAG, 1, "0.7o:" + WIND_DIAG +
            " | 1i:" + HIT_DIAG +
            " | 1.4o:ar_x=-38,ar_y=-44,b_y=-20,b_x=12,b_dz=0.14 | 2:*");
        def(SLASH_VERT, 1,
            "0.7o:ar_x=-172,ar_z=14,al_x=-172,al_z=-14,b_x=-14,hd_x=-10,b_dy=0.08,b_dz=-0.08" +
            " | 1p:ar_x=-24,ar_z=4,al_x=-24,al_z=-4,b_x=26,hd_x=6,b_dy=-0.16,b_dz=0.30" +
            " | 1.5o:ar_x=-16,al_x=-16,b_x=22,b_dy=-0.12,b_dz=0.22 | 2:*");
        def(SWEEP, 1,
            "0.7o:ar_x=-82,ar_y=88,ar_z=6,al_x=-60,al_y=62,al_z=-6,b_y=36,b_x=-4,hd_y=-14,b_dz=-0.05" +
            " | 1i:ar_x=-84,ar_y=-84,al_x=-60,al_y=-60,b_y=-42,b_x=8,hd_y=18,b_dz=0.12" +
            " | 1.45o:ar_y=-96,al_y=-70,b_y=-50 | 2:*");
        def(THRUST, 1,
            "0.7o:ar_x=48,ar_z=10,al_x=-20,al_z=-12,b_y=26,b_x=-8,b_dz=-0.18" +
            " | 1i:ar_x=-98,ar_z=0,al_x=18,al_z=-8,b_y=-6,b_x=22,b_dz=0.38,hd_x=-4" +
            " | 1.5o:ar_x=-94,b_x=20,b_dz=0.30 | 2:*");
        // The second impact key at 2 lines up with the phase boundary at hit+g1. The re-wind at
        // 1.7 falls inside the gap, and the end moves to 3.
        def(DOUBLE, 2,
            "0.7o:" + WIND_DIAG + " | 1i:" + HIT_DIAG +
            " | 1.7o:ar_x=-110,ar_y=-52,ar_z=10,b_y=-30,b_x=2,b_dz=0.02" +
            " | 2i:ar_x=-60,ar_y=40,ar_z=14,b_y=26,b_x=12,b_dz=0.20" +
            " | 2.5o:ar_x=-40,ar_y=48,b_y=22 | 3:*");
        // Tres golpes: diagonal, revés y remate vertical con ambos brazos
        def(COMBO3, 3,
            "0.7o:" + WIND_DIAG + " | 1i:" + HIT_DIAG +
            " | 1.75o:ar_x=-110,ar_y=-52,ar_z=10,b_y=-30,b_x=2,b_dz=0.05" +
            " | 2i:ar_x=-60,ar_y=40,ar_z=14,b_y=26,b_x=12,b_dz=0.20" +
            " | 2.8o:ar_x=-170,ar_y=0,ar_z=10,al_x=-170,al_z=-10,b_y=0,b_x=-16,b_dy=0.06,b_dz=-0.10,hd_x=-10" +
            " | 3p:ar_x=-26,al_x=-26,b_x=30,b_dz=0.42,b_dy=-0.16,hd_x=6,sq=0.05" +
            " | 3.5o:ar_x=-18,al_x=-18,b_x=24,b_dz=0.34,b_dy=-0.12,sq=0.02 | 4:*");
        // 'p' is a cubic ease-in, so the arms stay high almost until phase 1 and then drop fast
        // onto the impact.
        def(SMASH, 1,
            "0.7o:ar_x=-172,ar_z=12,al_x=-172,al_z=-12,b_x=-16,hd_x=-12,b_dy=0.10,b_dz=-0.08" +
            " | 1p:ar_x=-20,ar_z=4,al_x=-20,al_z=-4,b_x=28,hd_x=8,b_dy=-0.20,b_dz=0.30,sq=0.06" +
            " | 1.5o:ar_x=-14,al_x=-14,b_x=22,b_dy=-0.15,b_dz=0.20,sq=0.03 | 2:*");

        // TAJO PESADO: la espada cae DOS veces con recuperación breve entre ellas.
        final String smWind = "ar_x=-170,ar_z=12,al_x=-170,al_z=-12,b_x=-14,hd_x=-12,b_dy=0.10,b_dz=0,sq=0";
        // smHit drives b_dz and sq up, and smWind sets them back to 0, so the re-winds at 1.75 and
        // 2.75 also lift the body before the next drop.
        final String smHit  = "ar_x=-20,al_x=-20,b_x=28,hd_x=8,b_dy=-0.20,b_dz=0.32,sq=0.07";
        // Impacts at phases 1 and 2; the last hit is slightly stronger than smHit before the rest
        // key at 3.
        def(SMASH2, 2,
            "0.7o:" + smWind + " | 1p:" + smHit +
            " | 1.75o:" + smWind + " | 2p:ar_x=-16,al_x=-16,b_x=32,hd_x=10,b_dy=-0.24,b_dz=0.36,sq=0.09" +
            " | 2.6o:ar_x=-12,al_x=-12,b_x=26,b_dy=-0.18,sq=0.04 | 3:*");

        // REDOBLE: 3 golpes de espada seguidos.
        def(SMASH3, 3,
            "0.7o:" + smWind + " | 1p:" + smHit +
            " | 1.75o:" + smWind + " | 2p:" + smHit +
            " | 2.75o:" + smWind + " | 3p:ar_x=-14,al_x=-14,b_x=34,hd_x=12,b_dy=-0.26,b_dz=0.40,sq=0.10" +
            " | 3.6o:ar_x=-10,al_x=-10,b_x=28,b_dy=-0.20,sq=0.04 | 4:*");
        def(PUNCH_SLAM, 1,
            "0.7o:ar_x=-168,ar_z=18,al_x=-40,al_z=-26,b_x=-12,b_y=14,hd_x=-8,b_dy=0.06" +
            " | 1p:ar_x=-18,ar_z=2,al_x=14,al_z=-12,b_x=26,b_y=-10,hd_x=6,b_dy=-0.16,b_dz=0.30" +
            " | 1.5o:ar_x=-10,b_x=20,b_dy=-0.10,b_dz=0.20 | 2:*");
        def(JAB, 1,
            "0.7o:ar_x=40,ar_z=8,al_x=-30,al_z=-14,b_y=16,b_x=-4,b_dz=-0.10" +
            " | 1i:ar_x=-92,ar_z=0,al_x=20,b_y=-14,b_x=14,b_dz=0.30" +
            " | 1.4o:ar_x=-86,b_x=12,b_dz=0.20 | 2:*");

        // DOBLE JAB: dos puñetazos encadenados alternando brazo
        final String jr = "ar_x=40,ar_z=8,al_x=-30,al_z=-14,b_y=16,b_x=-4,b_dz=-0.10";
        // jr/jrh wind and throw the right arm, and jl/jlh do the same with the left using swapped
        // values, so chaining them alternates arms.
        final String jrh = "ar_x=-92,ar_z=0,al_x=22,al_z=-12,b_y=-14,b_x=14,b_dz=0.30";
        final String jl = "ar_x=-30,ar_z=14,al_x=40,al_z=-8,b_y=-16,b_x=-4,b_dz=-0.10";
        final String jlh = "ar_x=22,ar_z=12,al_x=-92,al_z=0,b_y=14,b_x=14,b_dz=0.30";
        // Right impact at phase 1 and left at 2; the hold at 2.5 keeps only the left arm extended
        // before the rest key at 3.
        def(JAB2, 2,
            "0.7o:" + jr + " | 1i:" + jrh + " | 1.7o:" + jl + " | 2i:" + jlh +
            " | 2.5o:al_x=-86,b_x=12,b_dz=0.20 | 3:*");

        // TRIPLE JAB: derecha-izquierda-derecha
        def(JAB3, 3,
            "0.7o:" + jr + " | 1i:" + jrh + " | 1.7o:" + jl + " | 2i:" + jlh +
            " | 2.7o:" + jr + " | 3i:ar_x=-96,ar_z=0,al_x=22,b_y=-16,b_x=18,b_dz=0.36" +
            " | 3.5o:ar_x=-88,b_x=14,b_dz=0.24 | 4:*");
        // The last key holds the grip instead of resting, and its values equal LIFT's first key. A
        // GRAB then LIFT sequence therefore continues without a jump.
        def(GRAB, 1,
            "0.7o:ar_x=-72,ar_z=24,al_x=-72,al_z=-24,b_x=14,hd_x=8,b_dz=0.08" +
            " | 1i:ar_x=-88,ar_z=-4,al_x=-88,al_z=4,b_x=20,hd_x=10,b_dz=0.20" +
            " | 1.5o:ar_x=-92,ar_z=-8,al_x=-92,al_z=8,b_x=16,b_dz=0.18 | 2:ar_x=-92,ar_z=-8,al_x=-92,al_z=8,b_x=16,b_dz=0.18");
        // LIFT
        def(LIFT, 1,
            "0:ar_x=-92,ar_z=-8,al_x=-92,al_z=8,b_x=16,b_dz=0.18" +
            " | 1o:ar_x=-170,ar_z=8,al_x=-170,al_z=-8,b_x=-16,hd_x=-12,b_dy=0.10,b_dz=-0.05" +
            " | 2:ar_x=-172,ar_z=10,al_x=-172,al_z=-10,b_x=-16,hd_x=-12,b_dy=0.10,b_dz=-0.05,trem=0.2");
        // THROW
        def(THROW, 1,
            "0:ar_x=-170,ar_z=10,al_x=-170,al_z=-10,b_x=-16,hd_x=-12,b_dy=0.10,b_dz=-0.05" +
            " | 0.6o:ar_x=-178,ar_z=14,al_x=-178,al_z=-14,b_x=-24,hd_x=-14,b_dy=0.12,b_dz=-0.14" +
            " | 1p:ar_x=-48,ar_z=4,al_x=-48,al_z=-4,b_x=30,hd_x=6,b_dy=-0.12,b_dz=0.36" +
            " | 1.5o:ar_x=-30,al_x=-30,b_x=24,b_dz=0.26 | 2:*");
        // Salto: agacharse, impulso con los brazos arriba y caída con los
        // brazos abajo y las piernas recogidas.
        def(LEAP, 1,
            "0.3o:ar_x=34,al_x=34,b_x=16,hd_x=10,b_dy=-0.34,sq=0.10,lr_x=-18,ll_x=-18" +
            " | 0.55o:ar_x=-150,ar_z=22,al_x=-150,al_z=-22,b_x=-12,hd_x=-14,b_dy=0,sq=-0.08,lr_x=14,ll_x=-8" +
            " | 0.9:ar_x=-140,al_x=-140,b_x=-4,hd_x=-8,sq=-0.04,lr_x=10,ll_x=-4" +
            " | 1i:ar_x=-60,ar_z=10,al_x=-60,al_z=-10,b_x=18,hd_x=8,b_dy=-0.40,sq=0.14,lr_x=-24,ll_x=-24,b_dz=0.10" +
            " | 1.35o:b_dy=-0.28,sq=0.07,ar_x=-30,al_x=-30,b_x=14 | 2:*");
        // b_y runs past a full turn (330, then 372) and settles at 360. The '*' rest keeps 360,
        // which faces the same way as 0, so the body does not spin back.
        def(SPIN1, 1,
            "0.5o:b_y=-35,ar_x=-70,ar_z=40,al_x=-70,al_z=-40,b_x=8,b_dy=-0.10" +
            " | 1i:b_y=330,ar_x=-82,ar_z=84,al_x=-82,al_z=-84,b_x=6,b_dy=0" +
            " | 1.3o:b_y=372,ar_z=50,al_z=-50,ar_x=-40,al_x=-40,b_x=10 | 1.6o:b_y=360,ar_z=20,al_z=-20,ar_x=-20,al_x=-20 | 2:*");
        // b_y reaches 180 at the first impact and 360 at the second, so each half turn lands on a
        // strike.
        def(SPIN2, 2,
            "0.55o:b_y=-30,ar_x=-70,ar_z=40,al_x=-70,al_z=-40,b_x=8,b_dy=-0.10" +
            " | 1i:b_y=180,ar_x=-82,ar_z=84,al_x=-82,al_z=-84,b_x=6,b_dy=0" +
            " | 2i:b_y=360,ar_x=-84,ar_z=86,al_x=-84,al_z=-86,b_x=6" +
            " | 2.5o:b_y=372,ar_z=40,al_z=-40,ar_x=-30,al_x=-30,b_x=10 | 3:*");
        // ── CANALIZAR (brazos al frente, temblor creciente) ─────────────────
        def(CHANNEL, 1,
            "0.6o:ar_x=-118,ar_z=42,al_x=-118,al_z=-42,hd_x=-24,b_x=-6,b_dy=0.06,trem=0.25" +
            " | 1:ar_x=-128,ar_z=52,al_x=-128,al_z=-52,hd_x=-28,b_x=-8,b_dy=0.10,trem=0.6" +
            " | 1.3o:ar_x=-135,ar_z=58,al_x=-135,al_z=-58,hd_x=-30,b_x=-10,b_dy=0.12,trem=0.9" +
            " | 1.7o:ar_x=-80,ar_z=34,al_x=-80,al_z=-34,hd_x=-12,b_x=-2,b_dy=0.05,trem=0.3 | 2:*");
        // CAST-FORWARD
        def(CAST_FWD, 1,
            "0.6o:ar_x=-40,ar_z=14,al_x=-40,al_z=-14,b_x=-4,hd_x=-6" +
            " | 1i:ar_x=-98,ar_z=10,al_x=-98,al_z=-10,b_x=10,hd_x=-4,b_dz=0.12" +
            " | 1.4o:ar_x=-102,ar_z=14,al_x=-100,al_z=-14,b_x=10,trem=0.3 | 2:*");
        // Barrido de hechizo: los brazos al frente van de un lado a otro.
        def(CAST_SWEEP, 1,
            "0.6o:ar_x=-98,ar_y=70,al_x=-98,al_y=62,b_y=24,hd_y=-18,trem=0.2" +
            " | 1:ar_x=-98,ar_y=-70,al_x=-98,al_y=-62,b_y=-26,hd_y=20,trem=0.3" +
            " | 1.5:ar_x=-98,ar_y=60,al_x=-98,al_y=54,b_y=20,hd_y=-16,trem=0.3 | 2:*");

        // ── ROAR (cabeza atrás, brazos abiertos, temblor) ───────────────────
        def(ROAR, 1,
            "0.4o:b_x=12,hd_x=14,ar_x=-30,al_x=-30,ar_z=12,al_z=-12,b_dy=-0.08" +
            " | 0.75o:b_x=-18,hd_x=-36,ar_x=0,ar_z=74,al_x=0,al_z=-74,b_dy=0.07,sq=-0.04,trem=0.5" +
            " | 1.4:b_x=-20,hd_x=-38,ar_z=78,al_z=-78,b_dy=0.08,trem=0.9 | 1.8o:b_x=-8,hd_x=-14,ar_z=40,al_z=-40,trem=0.3 | 2:*");
        // STOMP (pisotón: la pierna derecha se alza y cae)
        def(STOMP, 1,
            "0.7o:lr_x=-72,ll_x=0,ar_z=34,al_z=-34,b_x=-8,b_dy=0.10,hd_x=-6" +
            " | 1p:lr_x=4,ar_z=14,al_z=-14,b_x=14,b_dy=-0.14,b_dz=0.10,sq=0.06,hd_x=6" +
            " | 1.5o:b_dy=-0.08,b_x=8,sq=0.02,ar_z=22,al_z=-22 | 2:*");

        // ── CHARGE (brazos hacia atrás: coger impulso → embestir) ───────────
        def(CHARGE, 1,
            "0.7o:b_x=-14,ar_x=44,al_x=44,hd_x=-6,b_dy=-0.10,b_dz=-0.12" +
            " | 1i:b_x=30,ar_x=62,ar_z=10,al_x=62,al_z=-10,hd_x=12,b_dy=-0.08,b_dz=0.22" +
            " | 1.5:b_x=32,ar_x=66,al_x=66,hd_x=12,b_dz=0.26 | 2:*");
        // ── VANISH (encogerse y abrirse de golpe) ───────────────────────────
        def(VANISH, 1,
            "0.7o:b_x=22,ar_x=-50,ar_z=-26,al_x=-50,al_z=26,hd_x=14,b_dy=-0.20,sq=0.12" +
            " | 1i:b_x=-10,ar_x=-30,ar_z=64,al_x=-30,al_z=-64,hd_x=-14,b_dy=0.06,sq=-0.10" +
            " | 1.5o:b_x=-4,ar_z=30,al_z=-30,sq=-0.02 | 2:*");
        // Keys without a letter use the smoothstep default, easing both in and out.
        def(SUMMON, 1,
            "0.55o:b_x=22,ar_x=8,ar_z=30,al_x=8,al_z=-30,hd_x=12,b_dy=-0.16" +
            " | 1:b_x=-10,ar_x=-76,ar_z=48,al_x=-76,al_z=-48,hd_x=-18,b_dy=0.08,trem=0.4" +
            " | 1.5:ar_x=-84,ar_z=52,al_x=-84,al_z=-52,hd_x=-20,b_dy=0.10,trem=0.4 | 2:*");
        // UPPERCUT
        def(UPPERCUT, 1,
            "0.7o:b_x=18,ar_x=36,ar_z=6,al_x=-26,al_z=-16,hd_x=6,b_dy=-0.14,b_dz=-0.06" +
            " | 1p:b_x=-16,ar_x=-168,ar_z=2,al_x=14,hd_x=-12,b_dy=0.12,b_dz=0.28" +
            " | 1.5o:ar_x=-150,b_x=-10,b_dy=0.08,b_dz=0.18 | 2:*");
        // LASH
        def(LASH, 1,
            "0.7o:ar_x=-176,ar_z=26,al_x=-40,al_z=-22,b_x=-16,b_y=16,hd_x=-8,b_dy=0.04" +
            " | 1p:ar_x=-62,ar_z=-2,al_x=10,b_x=18,b_y=-14,hd_x=4,b_dy=-0.06,b_dz=0.20" +
            " | 1.4o:ar_x=-48,b_x=14,b_y=-10,b_dz=0.14 | 2:*");

        // Ráfaga: tres golpes alternando brazo
        final String br1 = "ar_x=-160,ar_z=14,al_x=-30,al_z=-18,b_x=-12,b_y=10,hd_x=-8";
        // br2 is br1 with the arms swapped and b_y negated.
        final String br2 = "ar_x=-30,ar_z=18,al_x=-160,al_z=-14,b_x=-12,b_y=-10,hd_x=-8";
        // Keys at 1, 2 and 3 are the three impacts, with no wind-up keys between them. chan
        // therefore eases with 'i' straight from one hit pose to the next, alternating arms.
        def(BARRAGE, 3,
            "0.7o:" + br1 + " | 1i:ar_x=-50,ar_z=0,al_x=-150,al_z=-14,b_x=16,b_y=-8,hd_x=4,b_dz=0.20" +
            " | 2i:ar_x=-150,ar_z=14,al_x=-50,al_z=0,b_x=16,b_y=8,hd_x=4,b_dz=0.20" +
            " | 3i:ar_x=-50,ar_z=0,al_x=-150,al_z=-14,b_x=16,b_y=-8,hd_x=4,b_dz=0.20" +
            " | 3.6o:ar_x=-30,al_x=-30,b_x=10,b_dz=0.10 | 4:*");
        // trem climbs to 1.2, the largest tremor value in these specs, and rests to 0 at phase 2.
        def(ENRAGE, 1,
            "0.35o:b_x=14,hd_x=10,ar_x=-24,al_x=-24,ar_z=14,al_z=-14,b_dy=-0.06" +
            " | 0.8o:b_x=-16,hd_x=-34,ar_x=0,ar_z=64,al_x=0,al_z=-64,b_dy=0.06,trem=1.0" +
            " | 1.6:b_x=-18,hd_x=-36,ar_z=70,al_z=-70,trem=1.2 | 2:*");
        // Starts reached forward (b_dz 0.20) and leans back (b_dz -0.18) at impact.
        def(PULL, 1,
            "0.6o:ar_x=-98,ar_z=14,al_x=-98,al_z=-14,b_x=14,b_dz=0.20,hd_x=2" +
            " | 1i:ar_x=-24,ar_z=6,al_x=-24,al_z=-6,b_x=-14,b_dz=-0.18,hd_x=-4" +
            " | 1.5o:ar_x=-18,al_x=-18,b_x=-8,b_dz=-0.10 | 2:*");
        // CLAP (aplauso)
        def(CLAP, 1,
            "0.7o:ar_x=-20,ar_z=82,al_x=-20,al_z=-82,b_x=-10,hd_x=-10,b_dy=0.05" +
            " | 1p:ar_x=-82,ar_z=-8,al_x=-82,al_z=8,b_x=12,hd_x=6,b_dz=0.20,sq=0.04" +
            " | 1.5o:ar_x=-84,al_x=-84,b_x=10,b_dz=0.16 | 2:*");
        // BREAK
        def(BREAK, 1,
            "0.7o:ar_x=-160,ar_z=8,al_x=-160,al_z=-8,b_x=-16,hd_x=-10,b_dy=0.10,trem=0.3" +
            " | 1p:ar_x=-30,ar_z=-10,al_x=-34,al_z=10,b_x=30,hd_x=12,b_dy=-0.18,b_dz=0.20" +
            " | 1.25b:ar_x=-24,ar_z=62,al_x=-24,al_z=-62,hd_x=-40,b_x=-12,b_dy=0.06,trem=0.8" +
            " | 1.8:ar_x=-24,ar_z=66,al_x=-24,al_z=-66,hd_x=-42,b_x=-14,trem=1.0 | 2:*");
        // b_y twists from 34 to -26 through the impact to throw the body behind the forward arm.
        def(HURL_SWORD, 1,
            "0.7o:ar_x=58,ar_z=14,al_x=-84,al_z=-10,b_x=-8,b_y=34,hd_y=-20,b_dz=-0.15" +
            " | 1p:ar_x=-104,ar_z=0,al_x=20,al_z=-16,b_x=22,b_y=-26,hd_y=14,b_dz=0.36" +
            " | 1.4o:ar_x=-76,b_x=18,b_y=-20,b_dz=0.28 | 2:*");
        // ROOT (plantado y agachado, con temblor)
        def(ROOT, 1,
            "0.5o:b_x=14,b_dy=-0.22,ar_x=10,ar_z=26,al_x=10,al_z=-26,hd_x=12,lr_x=-14,ll_x=14" +
            " | 1:b_x=14,b_dy=-0.26,ar_z=30,al_z=-30,trem=0.35,hd_x=14" +
            " | 1.6:b_x=12,b_dy=-0.24,trem=0.3 | 2:*");
        // DUAL_X (cruce de ambos brazos)
        def(DUAL_X, 1,
            "0.7o:ar_x=-150,ar_z=56,al_x=-150,al_z=-56,b_x=-10,hd_x=-6,b_dy=0.06" +
            " | 1i:ar_x=-74,ar_y=-46,ar_z=-4,al_x=-74,al_y=46,al_z=4,b_x=18,hd_x=6,b_dz=0.26,b_dy=-0.08" +
            " | 1.5o:ar_x=-70,ar_y=-56,al_x=-70,al_y=56,b_x=14,b_dz=0.20 | 2:*");
        // ── DUAL_ALT (3 tajos que ALTERNAN el arma) ─────────────────────────
        final String dwr = "ar_x=-150,ar_z=34,al_x=-26,al_z=-24,b_y=22,b_x=-6";
        // dwl mirrors dwr so the three strikes alternate right, left, right.
        final String dwl = "ar_x=-26,ar_z=24,al_x=-150,al_z=-34,b_y=-22,b_x=-6";
        // Impact keys at 1, 2 and 3 each swing one arm while the other holds its wind-up values.
        def(DUAL_ALT, 3,
            "0.7o:" + dwr + " | 1i:ar_x=-62,ar_z=-6,ar_y=-34,al_x=-26,al_z=-24,b_y=-24,b_x=14,b_dz=0.20" +
            " | 1.6o:" + dwl + " | 2i:ar_x=-26,ar_y=0,ar_z=24,al_x=-62,al_z=6,al_y=34,b_y=24,b_x=14,b_dz=0.20" +
            " | 2.6o:" + dwr + " | 3i:ar_x=-62,ar_z=-6,ar_y=-34,al_x=-26,al_y=0,al_z=-24,b_y=-24,b_x=16,b_dz=0.24" +
            " | 3.5o:ar_x=-40,ar_y=-30,b_y=-16,b_x=12 | 4:*");
        // Two full turns: b_y hits 360 at the first impact and 720 at the second, overshoots to
        // 732, and '*' rounds back to 720.
        def(DUAL_WHIRL, 2,
            "0.5o:b_y=-40,ar_x=-76,ar_z=44,al_x=-76,al_z=-44,b_x=8,b_dy=-0.08" +
            " | 1i:b_y=360,ar_x=-84,ar_z=84,al_x=-84,al_z=-84,b_x=8,b_dy=0" +
            " | 2i:b_y=720,ar_z=88,al_z=-88,b_x=10 | 2.5o:b_y=732,ar_z=40,al_z=-40,ar_x=-40,al_x=-40 | 3:*");
        // ── PICK (inclinarse a recoger y alzar los brazos) ──────────────────
        def(PICK, 1,
            "0.6o:b_x=34,ar_x=24,ar_z=14,al_x=24,al_z=-14,hd_x=14,b_dy=-0.30,b_dz=0.25" +
            " | 1:b_x=36,ar_x=20,ar_z=6,al_x=20,al_z=-6,hd_x=14,b_dy=-0.34,b_dz=0.30" +
            " | 1.6o:b_x=4,ar_x=-100,ar_z=8,al_x=-100,al_z=-8,hd_x=-4,b_dy=0,b_dz=0 | 2:ar_x=-150,ar_z=10,al_x=-150,al_z=-10,b_x=-12,hd_x=-10,b_dy=0.08");
    }

    /**
     * A second call with the same id replaces the earlier definition.
     */
    private static void def(int id, int strikes, String spec) {
        DEFS[id] = new Def(strikes, spec);
    }

    /** Easing por clave. */
    private static float ease(char mode, float t) {
        // Clamps t to [0,1] so a stray progress value cannot extrapolate past a key.
        t = t < 0 ? 0 : Math.min(t, 1f);
        // At t=0.5: 'l' gives 0.5, 'i' 0.25, 'o' 0.75, 'p' 0.125 and the smoothstep default 0.5;
        // unknown letters also fall to smoothstep.
        return switch (mode) {
            case 'l' -> t;
            case 'i' -> t * t;
            case 'o' -> { float u = 1 - t; yield 1f - u * u; }
            case 'p' -> t * t * t;
            // Back-out curve that exceeds 1 before settling: t=0.5 gives about 1.088, so the pose
            // overshoots the key value and comes back.
            case 'b' -> { float c1 = 1.70158f, c3 = c1 + 1, u = t - 1;
                          yield 1f + c3 * u * u * u + c1 * u * u; }
            default  -> t * t * (3f - 2f * t);
        };
    }

    /** Convierte el tiempo tt en fase: entre los límites k y k+1 la fase va
     * de k a k+1. Los límites son 0, el impacto (hit), los huecos g1/g2 de
     * los golpes siguientes (g2 = g1 si no se da) y el final (dur). */
    public static float phase(int strikes, float tt, int hit, int g1, int g2, int dur) {
        // A strike count of 0 or less is treated as 1.
        int s = Math.max(1, strikes);
        // Boundaries b[0..s+1]: start, one per impact, and end.
        float[] b = new float[s + 2];
        b[0] = 0f;
        // A hit of 0, which is what an omitted row number gives, still leaves a one-tick span.
        b[1] = Math.max(1, hit);
        if (s >= 2) b[2] = b[1] + Math.max(1, g1);
        // With row "0M1=COMBO3 10 14 22" the boundaries are 0, 10, 24 and 46; when g2 is 0, the
        // gap g1 is reused.
        if (s >= 3) b[3] = b[2] + Math.max(1, g2 > 0 ? g2 : g1);
        // el final deja al menos 6 ticks de recuperación tras el último golpe
        float lastStrike = b[s];
        // The end is max(dur, last impact + 6): a dur of 40 after an impact at tick 46 becomes 52.
        b[s + 1] = Math.max(Math.max(1, dur), lastStrike + 6f);
        // Times at or before the start stay at the opening pose.
        if (tt <= 0f) return 0f;
        for (int k = 0; k <= s; k++) {
            if (tt < b[k + 1]) {
                // Linear within each span, e.g. with boundaries 24 and 46, tt=35 gives 1 + 11/22 =
                // 1.5; the 0.001 floor keeps a zero-width span from dividing by zero.
                return k + (tt - b[k]) / Math.max(0.001f, b[k + 1] - b[k]);
            }
        }
        // Past the end the phase stays at s+1, which is the last key time in these specs, so the
        // final pose holds.
        return s + 1f;
    }

    /** Valor del canal c en la fase u, interpolado entre sus claves; NaN si ninguna clave lo define. */
    private static float chan(Def d, int c, float u) {
        // Starting from value 0 at phase 0 makes the first key ease out of rest. For SLASH_DIAG
        // ar_x at u=0.35: 'o' at t=0.5 gives 0.75, so 0 + (-150)*0.75 = -112.5.
        float pt = 0f, pv = 0f;
        boolean any = false;
        for (int k = 0; k < d.times.length; k++) {
            float v = d.vals[k][c];
            // Keys that do not set this channel are skipped, so it interpolates only between its
            // own keys.
            if (Float.isNaN(v)) continue;
            any = true;
            float kt = d.times[k];
            if (u <= kt) {
                // A key at phase 0, or one sharing the previous key's time, snaps to its value;
                // this is how LIFT and THROW start already in their opening pose.
                if (kt <= pt) return v;
                // For SLASH_DIAG ar_x at u=1.2, pv=-62 at 1 and the next key is -38 at 1.4o: t=0.5
                // eases to 0.75, giving -62 + 24*0.75 = -44.
                return pv + (v - pv) * ease(d.modes[k], (u - pt) / (kt - pt));
            }
            pt = kt;
            pv = v;
        }
        // After the last key the channel holds that value; a channel with no keys returns NaN.
        return any ? pv : Float.NaN;
    }

    /**
     * Muestrea la pose de la animación id en el tiempo tt. NaN = el canal
     * no se modula. mirror refleja la pose de izquierda a derecha.
     */
    public static void sample(int id, float tt, int hit, int g1, int g2, int dur,
                              boolean mirror, float[] out) {
        // Every slot starts NaN, so an invalid id or a channel no key sets comes out as "not
        // modulated".
        Arrays.fill(out, Float.NaN);
        // NONE, out-of-range ids and ids with no def return here with the all-NaN pose.
        if (id <= NONE || id >= COUNT || DEFS[id] == null) return;
        Def d = DEFS[id];
        // The row timings shape the phase; the def's key times are fixed in phase units.
        float u = phase(d.strikes, tt, hit, g1, g2, dur);
        for (int c = 0; c < N; c++) out[c] = chan(d, c, u);
        // Mirroring runs after sampling, so NaN slots stay NaN after swapping and negating.
        if (mirror) mirrorPose(out);
    }

    public static int strikesOf(int id) {
        // NONE, out-of-range ids and ids without a def report one strike.
        return (id > NONE && id < COUNT && DEFS[id] != null) ? DEFS[id].strikes : 1;
    }

    /** Refleja la pose: intercambia brazos y piernas e invierte los giros laterales. */
    public static void mirrorPose(float[] p) {
        // X swings swap as they are, while Z and Y swap with a sign flip because the two arms use
        // opposite signs for the same motion: WIND_DIAG's ar_z=34, al_z=-24 becomes ar_z=24,
        // al_z=-34.
        swap(p, AR_X, AL_X, 1);
        swap(p, AR_Z, AL_Z, -1);
        swap(p, AR_Y, AL_Y, -1);
        swap(p, LR_X, LL_X, 1);
        // Head and body yaw and roll are negated; pitch, the body offsets, sq and trem are left as
        // they are.
        p[HD_Y] = -p[HD_Y];
        p[HD_Z] = -p[HD_Z];
        p[B_Y] = -p[B_Y];
        p[B_Z] = -p[B_Z];
    }

    /**
     * Reads p[a] first so both slots take the other's old value, each multiplied by sign.
     */
    private static void swap(float[] p, int a, int b, float sign) {
        float t = p[a];
        p[a] = p[b] * sign;
        p[b] = t * sign;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  SECUENCIAS DE ATAQUE por jefe: cada fila da las animaciones de un
    //  ataque y sus tiempos.
    // ════════════════════════════════════════════════════════════════════════

    /** Vector de una secuencia de ataque. */
    public static final class Row {
        public final int[] off;        // desplazamiento desde el inicio del ataque
        public final int[] anim;       // BossAnim id del golpe
        public final int[] hit;        // tiempo hasta el impacto
        public final int[] g1, g2;     // ventanas hasta el siguiente golpe
        public final boolean[] mirror; // golpe espejado

        /**
         * One slot per '|' segment in every array; off, hit and the gaps start at 0 and mirror at
         * false until row() fills them.
         */
        Row(int n) {
            off = new int[n]; anim = new int[n]; hit = new int[n];
            g1 = new int[n]; g2 = new int[n]; mirror = new boolean[n];
        }

        public int size() { return off.length; }
    }

    /**
     * Linear search over NAMES; the index found is the id because NAMES is in id order.
     */
    private static int idOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) return i;
        }
        throw new IllegalArgumentException("animacion desconocida: " + name);
    }

    /**
     * Parses "<boss><M|S><n>=seg|seg..."; the line needs an '=' and at least one segment.
     */
    private static void row(String line) {
        int eq = line.indexOf('=');
        String key = line.substring(0, eq).trim();
        // Only one character is read, so the boss number ranges over single digits.
        int boss = key.charAt(0) - '0';
        // 'S' marks a special; any other second character, such as 'M', gives a main attack.
        boolean special = key.charAt(1) == 'S';
        // The rest of the key is the attack number: "1S7" gives 7.
        int id = Integer.parseInt(key.substring(2));
        String[] segs = line.substring(eq + 1).split("\\|");
        Row r = new Row(segs.length);
        for (int i = 0; i < segs.length; i++) {
            String[] tk = segs[i].trim().split("\\s+");
            int p = 0;
            r.off[i] = 0;
            // A leading numeric token is the tick offset: "30 LIFT 8" gives offset 30, anim LIFT
            // and hit 8; without it the offset is 0.
            if (Character.isDigit(tk[0].charAt(0))) r.off[i] = Integer.parseInt(tk[p++]);
            r.anim[i] = idOf(tk[p++]);
            // Omitted numbers stay 0, which phase treats as a hit of 1 and a g2 equal to g1.
            int[] nums = new int[3];
            int ni = 0;
            while (p < tk.length) {
                // "m" may appear anywhere after the name; numeric tokens after the third are
                // ignored.
                if (tk[p].equals("m")) r.mirror[i] = true;
                else if (ni < 3) nums[ni++] = Integer.parseInt(tk[p]);
                p++;
            }
            r.hit[i] = nums[0]; r.g1[i] = nums[1]; r.g2[i] = nums[2];
        }
        // A repeated key overwrites the earlier row.
        ROWS.put(rowKey(boss, special, id), r);
    }

    private static int rowKey(int boss, boolean special, int id) {
        // Example: boss 1, special, id 7 gives 1000 + 500 + 7 = 1507. Keys stay distinct while ids
        // are below 500.
        return boss * 1000 + (special ? 500 : 0) + id;
    }

    public static Row rowFor(int boss, boolean special, int id) {
        // Returns null when no row was registered for that combination.
        return ROWS.get(rowKey(boss, special, id));
    }

    /** Animación y tiempo de impacto según el estado cuando no hay fila. */
    public static int[] fallbackFor(int state, int dur) {
        // Returns {animation id, impact tick}, with the tick at least 4: ATTACK with dur 20 gives
        // {SLASH_DIAG, 9}, and dur 6 gives 2.7, cut to 2, raised to 4.
        return switch (state) {
            case DungeonBoss.ATTACK -> new int[]{SLASH_DIAG, Math.max(4, (int) (dur * 0.45f))};
            case DungeonBoss.SLAM -> new int[]{SMASH, Math.max(4, (int) (dur * 0.50f))};
            case DungeonBoss.CAST -> new int[]{CHANNEL, Math.max(4, (int) (dur * 0.35f))};
            case DungeonBoss.ROAR -> new int[]{ROAR, Math.max(4, (int) (dur * 0.40f))};
            // Any other state gets NONE with a one-tick impact.
            default -> new int[]{NONE, 1};
        };
    }

    static {
        // Clave: jefe, M/S (especial) y número. Segmentos separados por '|':
        // [offset] ANIM impacto [gap1 [gap2]] [m(=espejo)].
        // gap2 = el mismo gap1 si se omite.

        // BOSS 0
        row("0M0=SLASH_DIAG 12");
        // Fed to phase, hit 10, g1 14 and g2 22 put the impacts at ticks 10, 24 and 46.
        row("0M1=COMBO3 10 14 22");
        row("0M2=THRUST 16");
        // Three segments: GRAB from tick 0 with impact 20, LIFT from 30 with impact 8, and
        // SLASH_VERT from 38 with impact 10.
        row("0M3=GRAB 20 | 30 LIFT 8 | 38 SLASH_VERT 10");
        // Two strikes with no third number, so g2 reuses g1: impacts at 18 and 32.
        row("0M4=SPIN2 18 14");
        row("0M5=DOUBLE 28 14");
        row("0S0=CHANNEL 20");
        row("0S1=STOMP 24");
        row("0S2=SUMMON 30");
        row("0S3=SPIN1 24");
        row("0S4=CHARGE 26");
        row("0S5=CHANNEL 14");
        row("0S6=CAST_SWEEP 16");
        // The second segment starts at tick 16 with its own impact 12 ticks after that offset.
        row("0S7=VANISH 12 | 16 SLASH_DIAG 12");
        row("0S8=ROAR 20");

        // BOSS 1
        row("1M0=PUNCH_SLAM 22");
        row("1M1=SWEEP 26");
        row("1M2=SMASH2 22 28");
        row("1M3=GRAB 22 | 34 LIFT 10 | 44 SMASH 8");
        row("1M4=STOMP 20");
        row("1S0=SUMMON 18");
        row("1S1=STOMP 26");
        row("1S2=SMASH 24");
        row("1S3=CHANNEL 12");
        row("1S4=CHARGE 28");
        row("1S5=LEAP 42");
        row("1S6=SMASH 28");
        // Equal gaps give impacts at 14, 23 and 32, with the end at least 38.
        row("1S7=BARRAGE 14 9 9");
        row("1S8=ROAR 12 | 26 STOMP 14");

        // BOSS 2
        row("2M0=SLASH_DIAG 10");
        row("2M1=COMBO3 9 10 17");
        row("2M2=THRUST 12");
        row("2M3=SPIN1 14");
        row("2M4=SLASH_DIAG 10 | 14 VANISH 6 | 24 CAST_FWD 16");
        row("2S0=CAST_FWD 24");
        row("2S1=CHANNEL 12");
        row("2S2=CHANNEL 42");
        row("2S3=VANISH 8 | 10 SLASH_DIAG 10");
        row("2S4=ROAR 12");
        row("2S5=CAST_SWEEP 20");
        row("2S6=CAST_SWEEP 20");
        row("2S7=BARRAGE 10 9 9");
        row("2S8=SUMMON 20");
        row("2S9=ROAR 20");

        // BOSS 3
        row("3M0=PUNCH_SLAM 18");
        row("3M1=COMBO3 14 14 20");
        row("3M2=PULL 30");
        row("3M3=SMASH2 16 18");
        row("3M4=CLAP 14");
        row("3S0=CHANNEL 40");
        row("3S1=CHANNEL 50");
        row("3S2=SUMMON 20");
        row("3S3=ROAR 20");
        row("3S4=SUMMON 12");
        row("3S5=CAST_SWEEP 30");
        row("3S6=VANISH 12 | 16 CHANNEL 32");
        row("3S7=BARRAGE 12 8 8");
        row("3S8=CHANNEL 20");
        row("3S9=CHANNEL 76");

        // BOSS 4
        row("4M0=PUNCH_SLAM 18");
        row("4M1=LASH 22");
        row("4M2=SMASH2 24 20");
        row("4M3=SUMMON 20");
        row("4M4=COMBO3 14 16 22");
        row("4M5=GRAB 20 | 30 CLAP 18");
        row("4S0=SMASH 20");
        row("4S1=ROAR 16");
        row("4S2=ROOT 30");
        row("4S3=LEAP 42");
        // Impacts at 16, 36 and 56, so the end falls no earlier than tick 62.
        row("4S4=SMASH3 16 20 20");
        row("4S5=CHARGE 24");
        row("4S6=SUMMON 16");
        row("4S7=ROOT 30");
        row("4S8=BARRAGE 12 7 7");
        row("4S9=ROAR 20");

        // BOSS 5
        row("5M0=JAB 14");
        row("5M1=JAB2 12 16");
        row("5M2=CLAP 16");
        row("5M3=GRAB 20 | 30 LIFT 8 | 38 SMASH 12");
        row("5M4=SWEEP 16");
        row("5M5=CHARGE 12");
        row("5S0=CHANNEL 16");
        row("5S1=CAST_FWD 12");
        row("5S2=CHANNEL 16");
        row("5S3=LEAP 30");
        row("5S4=CAST_FWD 20 | 30 CLAP 26");
        row("5S5=CHARGE 16");
        row("5S6=SUMMON 30");
        row("5S7=CAST_SWEEP 34");
        row("5S8=ROAR 20");

        // BOSS 6
        row("6M0=SLASH_DIAG 10");
        row("6M1=COMBO3 8 10 18");
        row("6M2=CHARGE 12");
        row("6M3=SPIN1 18");
        row("6M4=SLASH_DIAG 10 | 14 VANISH 6 | 26 CAST_FWD 8");
        row("6M5=PULL 20");
        row("6S0=CAST_FWD 12");
        row("6S1=CHANNEL 16");
        row("6S2=CAST_FWD 22");
        row("6S3=LASH 18 | 34 LASH 18");
        row("6S4=GRAB 22 | 32 CHANNEL 40");
        row("6S5=SUMMON 30");
        row("6S6=CHANNEL 26");
        row("6S7=CHANNEL 14");
        // Offset 16 with DOUBLE hit 30 and g1 14: the second segment's impacts fall 30 and 44
        // ticks after its start.
        row("6S8=VANISH 12 | 16 DOUBLE 30 14");
        row("6S9=ROAR 20");

        // BOSS 7
        row("7M0=SLASH_DIAG 12");
        row("7M1=COMBO3 10 14 22");
        row("7M2=THRUST 16");
        row("7M3=CLAP 16");
        // Same gap throughout: impacts every 12 ticks at 12, 24 and 36.
        row("7M4=COMBO3 12 12 12");
        row("7M5=SLASH_DIAG 10 | 14 VANISH 4 | 20 SLASH_DIAG 12");
        row("7S0=CHANNEL 14");
        row("7S1=CHANNEL 30");
        row("7S2=CHARGE 16");
        row("7S3=CHANNEL 20");
        row("7S4=VANISH 28");
        row("7S5=CHANNEL 24");
        row("7S6=CHANNEL 66");
        row("7S7=CHANNEL 12");
        // CHANNEL runs from 0 with impact 20, then DUAL_X starts at tick 28 with impact 18.
        row("7S8=CHANNEL 20 | 28 DUAL_X 18");
        row("7S9=ROAR 20");
    }

    /** Variante de dos armas de una animación; las demás quedan igual. */
    public static int dualOf(int anim) {
        // Single-sword slashes map to DUAL_X, spins and the sweep to DUAL_WHIRL, and the multi-hit
        // combos to DUAL_ALT; the strike counts match only for DOUBLE, since COMBO3's 3 strikes
        // become DUAL_ALT's 3 and DOUBLE's 2 also become 3.
        return switch (anim) {
            case SLASH_DIAG, SLASH_VERT, THRUST -> DUAL_X;
            case SWEEP, SPIN1, SPIN2 -> DUAL_WHIRL;
            case DOUBLE, COMBO3 -> DUAL_ALT;
            default -> anim;
        };
    }
}
