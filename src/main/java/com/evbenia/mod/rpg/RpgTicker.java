package com.evbenia.mod.rpg;

import com.evbenia.mod.pet.PetManager;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;

public final class RpgTicker {
    private RpgTicker() {}

    public static void tick(ServerPlayer p) {
        PlayerRpgData d = RpgManager.data(p);
        // pets tick even when the player has no class
        if (p.tickCount % 20 == 7) PetManager.tick(p);
        ClassType type = d.classType();
        // With no class or no forged starter, energy, cooldowns and lock never count down.
        if (type == null || !d.starterForged) return;
        // test mode: full energy and no cooldowns
        if (RpgManager.isTestMode(p)) {
            d.energy = d.maxEnergy();
            Arrays.fill(d.cooldowns, 0);
        }
        float max = d.maxEnergy();
        if (d.energy < max) d.energy = Math.min(max, d.energy + d.energyRegen());
        for (int i = 0; i < d.cooldowns.length; i++)
            if (d.cooldowns[i] > 0) d.cooldowns[i]--;
        if (d.lockTicks > 0) d.lockTicks--;

        // class passives
        if (type == ClassType.FLAME && p.isOnFire() && p.tickCount % 2 == 0) p.clearFire();

        // periodically refresh the weapon tier
        if (p.tickCount % 40 == 11) RpgManager.refreshWeaponTier(p);

        if (p.tickCount % 10 == 0) RpgManager.sync(p);
    }
}
