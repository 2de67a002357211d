package com.evbenia.mod.dungeon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Puertas de mazmorra guardadas en el mundo: posición, tema, dimensión y bioma de cada una.
 */
public class GateData extends SavedData {

    /**
     * Dimensions are compared with String.equals, so stored and queried ids must match this exact
     * form.
     */
    public static final String OVERWORLD = "minecraft:overworld";

    /** Puerta registrada; sin dimensión se asume el Overworld y el bioma queda vacío. */
    public record Gate(BlockPos pos, int theme, String dim, String biome) {
        public Gate(BlockPos pos, int theme) { this(pos, theme, OVERWORLD, ""); }
    }

    /**
     * Changes made straight on this list skip setDirty, so they are saved only if something else
     * marks the data dirty.
     */
    public final List<Gate> gates = new ArrayList<>();

    /**
     * Each level keeps its own data storage, so callers must pass the same level every time or
     * they get a separate list. The null data-fix type means no upgrade runs on load.
     */
    public static GateData get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GateData::new, GateData::load, null), "evbenia_gates");
    }

    public static GateData load(CompoundTag tag, HolderLookup.Provider registries) {
        GateData data = new GateData();
        ListTag list = tag.getList("gates", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Missing fields fall back to defaults: pos 0 gives the origin, theme 0 is CATACOMBS,
            // dim is the Overworld and biome is "".
            data.gates.add(new Gate(
                    BlockPos.of(entry.getLong("pos")),
                    entry.getInt("theme"),
                    entry.contains("dim") ? entry.getString("dim") : OVERWORLD,
                    entry.getString("biome")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Gate g : gates) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", g.pos().asLong());
            entry.putInt("theme", g.theme());
            entry.putString("dim", g.dim());
            entry.putString("biome", g.biome());
            list.add(entry);
        }
        tag.put("gates", list);
        return tag;
    }

    /** Registra una puerta en el Overworld sin bioma. */
    public void add(BlockPos pos, int theme) {
        gates.add(new Gate(pos, theme));
        setDirty();
    }

    /** Registra una puerta con su dimensión y bioma. */
    public void add(BlockPos pos, int theme, String dim, String biome) {
        gates.add(new Gate(pos, theme, dim, biome));
        setDirty();
    }

    /** Cambia el tema de una puerta ya registrada (conserva posición, dimensión y bioma). */
    public void setTheme(Gate g, int theme) {
        // Record equality compares all four fields. With duplicates only the first match changes,
        // and an unknown gate is ignored without marking dirty.
        int i = gates.indexOf(g);
        if (i < 0) return;
        gates.set(i, new Gate(g.pos(), theme, g.dim(), g.biome()));
        setDirty();
    }

    /** Puerta más cercana EN ESA DIMENSIÓN; maxDist = radio máximo. */
    public Gate nearestIn(String dim, BlockPos from, double maxDist) {
        Gate best = null;
        // Compared squared to skip a square root: maxDist 16 allows distSqr up to 256. With <=, a
        // later gate at an equal distance replaces an earlier one. Returns null if none is in
        // range.
        double bd = maxDist * maxDist;
        for (Gate g : gates) {
            if (!g.dim().equals(dim)) continue;
            double d = g.pos().distSqr(from);
            if (d <= bd) { bd = d; best = g; }
        }
        return best;
    }

    /** Puerta de tema avanzado más cercana en esa dimensión. */
    public Gate nearestAdvancedIn(String dim, BlockPos from, double maxDist) {
        Gate best = null;
        double bd = maxDist * maxDist;
        for (Gate g : gates) {
            // HUNTER gates are never returned, since its advanced flag is false.
            if (!g.dim().equals(dim) || !DungeonTheme.byIndex(g.theme()).advanced) continue;
            double d = g.pos().distSqr(from);
            if (d <= bd) { bd = d; best = g; }
        }
        return best;
    }

    /** Puerta más cercana a la posición, sin mirar la dimensión. */
    public Gate nearest(BlockPos from, double maxDist) {
        Gate best = null;
        double bd = maxDist * maxDist;
        for (Gate g : gates) {
            double d = g.pos().distSqr(from);
            if (d <= bd) { bd = d; best = g; }
        }
        return best;
    }

    /** Puerta de tema avanzado más cercana, sin mirar la dimensión. */
    public Gate nearestAdvanced(BlockPos from, double maxDist) {
        Gate best = null;
        double bd = maxDist * maxDist;
        for (Gate g : gates) {
            if (!DungeonTheme.byIndex(g.theme()).advanced) continue;
            double d = g.pos().distSqr(from);
            if (d <= bd) { bd = d; best = g; }
        }
        return best;
    }
}
