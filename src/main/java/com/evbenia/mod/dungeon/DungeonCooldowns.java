package com.evbenia.mod.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Enfriamientos por jugador de las mazmorras. Cada entrada guarda cuándo
 * vuelve a estar disponible (game time del overworld).
 */
public final class DungeonCooldowns {
    /** Un día de juego (24 000 ticks). */
    public static final int TICKS = 24000;
    /**
     * Name of the list kept in the player's persistent data.
     */
    private static final String KEY = "evbenia_dungeon_cd";

    private DungeonCooldowns() {}

    /** Clave de una portada concreta. */
    public static String gateKey(BlockPos surface) {
        return "g" + surface.asLong();
    }

    /** Clave de un tema. */
    public static String themeKey(DungeonTheme theme) {
        return "t" + theme.key;
    }

    /**
     * Overworld time runs the cooldown on the same clock in every dimension the player is in.
     */
    private static long now(ServerPlayer p) {
        return p.server.overworld().getGameTime();
    }

    /** Ticks que faltan (>0 = en enfriamiento). */
    public static long remaining(ServerPlayer p, String key) {
        long now = now(p);
        long best = 0;
        ListTag cds = p.getPersistentData().getList(KEY, Tag.TAG_COMPOUND);
        for (int i = 0; i < cds.size(); i++) {
            CompoundTag e = cds.getCompound(i);
            if (!e.getString("k").equals(key)) continue;
            // If a key appears more than once, the latest "until" wins. An expired entry gives a
            // negative value, which is clamped to 0.
            best = Math.max(best, e.getLong("until") - now);
        }
        return Math.max(0, best);
    }

    /** Empieza el enfriamiento de una clave. */
    public static void start(ServerPlayer p, String key) {
        long now = now(p);
        ListTag old = p.getPersistentData().getList(KEY, Tag.TAG_COMPOUND);
        ListTag out = new ListTag();
        for (int i = 0; i < old.size(); i++) {
            CompoundTag e = old.getCompound(i);
            // Rebuilding the list drops expired entries and the earlier entry for this key, so
            // each key has at most one entry.
            if (e.getLong("until") <= now) continue;          // ya expirado: se limpia
            if (e.getString("k").equals(key)) continue;        // se rehace abajo
            out.add(e.copy());
        }
        CompoundTag e = new CompoundTag();
        e.putString("k", key);
        // At game time 1000 the key is free again at 25000.
        e.putLong("until", now + TICKS);
        out.add(e);
        p.getPersistentData().put(KEY, out);
    }

    /** Borra todos los enfriamientos; devuelve cuántos seguían activos. */
    public static int reset(ServerPlayer p) {
        long now = now(p);
        ListTag old = p.getPersistentData().getList(KEY, Tag.TAG_COMPOUND);
        int n = 0;
        // Only entries that have not expired are counted, but the whole list is removed.
        for (int i = 0; i < old.size(); i++) if (old.getCompound(i).getLong("until") > now) n++;
        p.getPersistentData().remove(KEY);
        return n;
    }

    /** "MM:SS" a partir de ticks. */
    public static String format(long ticks) {
        // Rounds up to whole seconds: 1 tick shows 00:01 and 1200 ticks show 01:00. Minutes have
        // no upper limit, so 72000 ticks show 60:00.
        long sec = (ticks + 19) / 20;
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }
}
