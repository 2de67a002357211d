package com.evbenia.mod.util;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Server helpers for world-impact visual effects (craters, trenches); no blocks are changed. */
public final class Terrain {

	private Terrain() {
	}

	/** VFX-only impact: no block damage. */
	public static void impact(ServerLevel level, Vec3 c, double radius, int depth, double keepInner, int cracks, double crackLength, int color) {
		// opening ring + a smaller, slightly delayed second ring
		Fx.vfx(level, c, 3, (float) (radius + 2), (int) Math.min(160, 40 + radius * 10), 0.8f, color);
		// Radius 5 gives a second ring of radius 3 with count 45. The count is capped at 90.
		Scheduler.later(4, () -> Fx.vfx(level, c, 3, (float) (radius * 0.6), (int) Math.min(90, 20 + radius * 5), 1.15f, color));
		// crack rays evenly spaced from a random base angle
		float base = level.random.nextFloat() * 360f;
		for (int i = 0; i < cracks; i++) {
			// Rays are spaced 360/cracks apart: 4 cracks gives 90°. With 0 cracks the loop never
			// runs.
			Fx.vfx(level, c, 4, base + i * (360f / cracks), (float) crackLength, 60f, color);
		}
	}

	/** VFX-only crater. */
	public static void crater(ServerLevel level, Vec3 c, double radius, int depth, double keepInner, int startDelay) {
		// Radius 3 and depth 2 give 18 + 27 + 12 = 57. The count stays within 20 to 120.
		final int count = (int) Mth.clamp(18.0 + radius * 9.0 + depth * 6, 20, 120);
		final float rad = (float) (radius + 1.0);
		Runnable r = () -> {
			Fx.vfx(level, c, 3, rad, count, 0.55f + depth * 0.08f, 0xFFFFFF);
			Fx.vfx(level, c, 35, Math.min(8f, rad), 90f, 0f, 0xFFB060);
		};
		// Zero or negative delays run immediately, within the caller's tick.
		if (startDelay <= 0) {
			r.run();
		} else {
			Scheduler.later(startDelay, r);
		}
	}

	/** VFX-only linear trench along {@code yaw}, starting {@code skipFirst} blocks out; no blocks. */
	public static void trench(ServerLevel level, Vec3 start, float yaw, double length, int width, int depth,
			int startDelay, double ticksPerBlock, double skipFirst) {
		Vec3 dir = Vec3.directionFromRotation(0, yaw);
		Vec3 from = start.add(dir.scale(skipFirst));
		// At least one block long, even when skipFirst reaches or exceeds length.
		final float len = (float) Math.max(1, length - skipFirst);
		// 10 blocks at 2 ticks per block gives 40 ticks. The result is clamped to 20 to 120.
		int dur = (int) Mth.clamp(len * ticksPerBlock + 20, 20, 120);
		Runnable r = () -> Fx.vfx(level, from, 4, yaw, len, dur, 0xFFFFFF);
		if (startDelay <= 0) {
			r.run();
		} else {
			Scheduler.later(startDelay, r);
		}
	}

	/** Nothing to restore: terrain effects are visual only. */
	public static void restoreAll(MinecraftServer server) {
	}
}
