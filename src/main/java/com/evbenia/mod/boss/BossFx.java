package com.evbenia.mod.boss;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Shared packing/placement helpers for boss VFX payloads. */
public final class BossFx {
    private BossFx() {}

    /** Debris mode. */
    public static final int D_ARC = 0;
    public static final int D_PULL = 1;
    public static final int D_ROLL = 2;

    /**
     * Pack a debris-dust descriptor: blockstate id (18b) + life ticks (8b) + size 0-7
     * (3b) + mode (2b) → a single payload int.
     */
    public static int packDebris(BlockState st, int dur, int size, int mode) {
        // Only the low 18 bits of the state id are kept, so larger ids decode as a different
        // state.
        int id = Block.getId(st) & 0x3FFFF;
        // Layout: id bits 0-17, life 18-25, size 26-28, mode 29-30, bit 31 clear. Clamps keep each
        // field in its width, e.g. size 9 packs as 7.
        return id | (Mth.clamp(dur, 1, 255) << 18)
                | (Mth.clamp(size, 0, 7) << 26)
                | ((mode & 3) << 29);
    }

    /** Recover the block the debris was sampled from. */
    public static BlockState debrisState(int packed) {
        BlockState st = Block.stateById(packed & 0x3FFFF);
        // An id with no state, or one that maps to air, falls back to cobblestone.
        return st == null || st.isAir() ? Blocks.COBBLESTONE.defaultBlockState() : st;
    }

    public static int debrisDur(int packed) {
        return (packed >>> 18) & 0xFF;
    }

    public static int debrisSize(int packed) {
        return (packed >>> 26) & 7;
    }

    public static int debrisMode(int packed) {
        return (packed >>> 29) & 3;
    }

    /** Scale for a 0-7 debris size code (0.55..3.49). */
    public static float sizeScale(int code) {
        // Each code step adds 0.42: code 0 gives 0.55, code 7 gives 3.49.
        return 0.55f + code * 0.42f;
    }

    /** Send a captured debris chunk arc-ing / being drawn from one point to another. */
    public static void debris(DungeonBoss b, Vec3 from, Vec3 to, BlockState st,
                              int dur, int size, int mode) {
        b.vfx2(39, from, (float) to.x, (float) to.y, (float) to.z,
                packDebris(st, dur, size, mode));
    }

    /**
     * The floor block at the point's x/z, scanning down a few blocks from the boss's home
     * height, else cobblestone.
     */
    public static BlockState floorBlock(DungeonBoss b, Vec3 p) {
        // Checks four levels, from floor(home.y) down to three below it. The point's own y is
        // ignored.
        for (int dy = 0; dy >= -3; dy--) {
            BlockPos bp = BlockPos.containing(p.x,
                    Math.floor(b.home.y) - 1.0 + dy + 1.0, p.z);
            BlockState st = b.level().getBlockState(bp);
            // Skips blocks that draw no plain model or that hold any fluid, such as waterlogged
            // ones.
            if (!st.isAir() && st.getRenderShape() == RenderShape.MODEL && st.getFluidState().isEmpty()) {
                return st;
            }
        }
        return Blocks.COBBLESTONE.defaultBlockState();
    }

    /**
     * Pack a boss projectile-VFX descriptor: boss id, out / stay / back ticks, and a
     * chain flag.
     */
    public static int packProj(int boss, int out, int stay, int back, boolean chain) {
        // Layout: boss bits 0-2, out 3-9, stay 10-15, back 16-22, chain 23. Boss ids above 7 wrap.
        return (boss & 7)
                | (Mth.clamp(out, 1, 127) << 3)
                | (Mth.clamp(stay, 0, 63) << 10)
                | (Mth.clamp(back, 0, 127) << 16)
                | (chain ? 1 << 23 : 0);
    }

    /** Send a boss projectile effect from one point to another. */
    public static void proj(DungeonBoss b, Vec3 from, Vec3 to, int out, int stay, int back, boolean chain) {
        b.vfx2(40, from, (float) to.x, (float) to.y, (float) to.z,
                packProj(b.bossId(), out, stay, back, chain));
    }

    /**
     * Send a boss afterimage for client rendering at {@code pos}: packs the boss id, the
     * {@code anim} timeline, its total ticks {@code tt} and {@code hit}, with {@code life}
     * ticks and the boss colour carried alongside.
     */
    public static void ghost(DungeonBoss b, Vec3 pos, float yaw, int life, int anim, int tt, int hit) {
        // Layout: boss bits 0-2, anim 3-8, tt 9-16, hit 17-22. Anim wraps past 63, while tt and
        // hit are clamped.
        int c = (b.bossId() & 7)
                | ((anim & 63) << 3)
                | (Mth.clamp(tt, 0, 255) << 9)
                | (Mth.clamp(hit, 1, 63) << 17);
        b.vfx2(41, pos, yaw, life, c, b.color());
    }
}
