/*
 * Turns server-side skill events into client effects: positional visuals go to players near a
 * point, screen effects go to chosen players, and sounds play through the level. Each method
 * builds one payload or sound call and returns, keeping nothing between calls.
 */
package com.evbenia.mod.util;

import com.evbenia.mod.network.CinematicPayload;
import com.evbenia.mod.network.ScreenFxPayload;
import com.evbenia.mod.network.VfxPayload;
import com.evbenia.mod.registry.ModSounds;
import com.evbenia.mod.rpg.ClassType;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Small helpers to spawn client effects (VFX, screen) from server skill code. */
public final class Fx {

	private Fx() {
	}

	public static void vfx(Level level, double x, double y, double z, int kind,
			float a, float b, float c, int color) {
		// Only a server level can send packets, so on a client level the call does nothing.
		if (level instanceof ServerLevel sl) {
			// A null excluded player means the caster receives the effect too; only players within
			// 128 blocks get it.
			PacketDistributor.sendToPlayersNear(sl, null, x, y, z, 128.0,
					new VfxPayload(kind, x, y, z, a, b, c, color));
		}
	}

	public static void vfx(Level level, Vec3 p, int kind, float a, float b, float c, int color) {
		vfx(level, p.x, p.y, p.z, kind, a, b, c, color);
	}

	public static void screen(ServerPlayer player, int kind, float intensity, int duration, int color) {
		PacketDistributor.sendToPlayer(player, new ScreenFxPayload(kind, intensity, duration, color));
	}

	/** One call showers a screen effect on every nearby player, scaled by distance (closer = stronger). */
	public static void screenNear(ServerLevel level, Vec3 pos, double radius, int kind, float intensity,
			int duration, int color) {
		for (ServerPlayer p : level.players()) {
			double d = p.position().distanceTo(pos);
			if (d <= radius) {
				// f falls from 1 at the centre to 0 at the edge; radius 10 at distance 5 gives f
				// 0.5, so intensity is scaled by 0.675, and the edge still gets 0.35.
				float f = (float) (1.0 - d / radius);
				PacketDistributor.sendToPlayer(p, new ScreenFxPayload(kind, intensity * (0.35f + 0.65f * f),
						duration, color));
			}
		}
	}

	/** Same but NOT distance-scaled — full strength to everyone in range. */
	public static void screenNearFlat(ServerLevel level, Vec3 pos, double radius, int kind, float intensity,
			int duration, int color) {
		for (ServerPlayer p : level.players()) {
			if (p.position().distanceTo(pos) <= radius) {
				PacketDistributor.sendToPlayer(p, new ScreenFxPayload(kind, intensity, duration, color));
			}
		}
	}

	public static void modSound(Level level, Vec3 p, String name, float volume, float pitch) {
		DeferredHolder<SoundEvent, SoundEvent> holder = ModSounds.get(name);
		// A name with no registered holder is skipped silently.
		if (holder != null) {
			sound(level, p, holder.get(), volume, pitch);
		}
	}

	public static void sound(Level level, Vec3 p, SoundEvent sound, float volume, float pitch) {
		// A null player plays the sound for everyone in range, including the caster.
		level.playSound(null, p.x, p.y, p.z, sound, SoundSource.PLAYERS, volume, pitch);
	}

	public static void sound(Level level, Vec3 p, Holder<SoundEvent> sound, float volume, float pitch) {
		sound(level, p, sound.value(), volume, pitch);
	}

	/** Send the class's cinematic camera payload, anchored at the player, to that player. */
	public static void cinematic(ServerPlayer player, ClassType type, int ticks) {
		// The class ordinal identifies the class on the client, so reordering the enum changes
		// which cinematic plays; position and yaw are taken at send time.
		PacketDistributor.sendToPlayer(player, new CinematicPayload(type.ordinal(),
				player.getX(), player.getY(), player.getZ(), player.getYRot(), ticks));
	}
}
