package com.evbenia.mod.util;

import com.evbenia.mod.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Centralized sound helper for registered mod sounds. */
public final class Snd {
	private Snd() {
	}

	private static SoundEvent ev(String name) {
		DeferredHolder<SoundEvent, SoundEvent> h = ModSounds.get(name);
		// Null for unregistered names. Every play path then does nothing.
		return h == null ? null : h.get();
	}

	/** Play a registered sound at a point (all nearby players). */
	public static void play(Level level, Vec3 p, String name, float vol, float pitch) {
		play(level, p, name, vol, pitch, SoundSource.PLAYERS);
	}

	public static void play(Level level, Vec3 p, String name, float vol, float pitch, SoundSource src) {
		SoundEvent e = ev(name);
		if (level == null || e == null) {
			return;
		}
		level.playSound(null, p.x, p.y, p.z, e, src, vol, pitch);
	}

	public static void play(Level level, BlockPos pos, String name, float vol, float pitch) {
		play(level, Vec3.atCenterOf(pos), name, vol, pitch, SoundSource.PLAYERS);
	}

	public static void play(Level level, BlockPos pos, String name, float vol, float pitch, SoundSource src) {
		play(level, Vec3.atCenterOf(pos), name, vol, pitch, src);
	}

	/** Play only for one player. */
	public static void to(ServerPlayer p, String name, float vol, float pitch) {
		SoundEvent e = ev(name);
		if (p == null || e == null) {
			return;
		}
		// playNotifySound is heard only by this player.
		p.playNotifySound(e, SoundSource.PLAYERS, vol, pitch);
	}

	/** Boss sound at a point. */
	public static void boss(Level level, double x, double y, double z, String name, float vol, float pitch) {
		// HOSTILE category, so boss sounds follow the hostile-creature volume setting.
		play(level, new Vec3(x, y, z), name, vol, pitch, SoundSource.HOSTILE);
	}

	/** Class skill wind-up + impact, auto-delayed. */
	public static void sk(Level level, Vec3 p, String cls, int n, float vol) {
		play(level, p, "sk_" + cls + "_" + n + "_wind", vol * 0.75f, 1f);
		// The impact sound plays 4 ticks after the wind-up. p is captured, so it plays where the
		// skill started even if the caster moves.
		Scheduler.later(4, () -> play(level, p, "sk_" + cls + "_" + n, vol, 1f));
	}

	/** Class skill wind-up + a 2nd (hit/detonate) sound after {@code hitDelay} extra ticks. */
	public static void sk(Level level, Vec3 p, String cls, int n, float vol, int hitDelay) {
		sk(level, p, cls, n, vol);
		// Timed from the same start as the wind-up: hitDelay 6 plays it at tick 10, at 90% volume.
		Scheduler.later(4 + hitDelay, () -> skHit(level, p, cls, n, vol * 0.9f));
	}

	/** The "_hit" sound of a class skill move. */
	public static void skHit(Level level, Vec3 p, String cls, int n, float vol) {
		play(level, p, "sk_" + cls + "_" + n + "_hit", vol, 1f);
	}

	/** Class ultimate stage sound. */
	public static void ult(Level level, Vec3 p, String cls, int stage, float vol) {
		play(level, p, "ult_" + cls + "_" + stage, vol, 1f);
	}
}
