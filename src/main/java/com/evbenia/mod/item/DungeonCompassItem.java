/*
 * Server-side locator that works only outside dungeon levels. It asks DungeonGates for the gate
 * nearest the player and reports the gate's theme, optional biome, one of eight directions and
 * horizontal distance on the action bar. A successful report plays a hum and starts a 20-tick
 * cooldown. Being inside a dungeon, or finding no gate, fails without a cooldown.
 */
package com.evbenia.mod.item;

import com.evbenia.mod.dungeon.DungeonBiomes;
import com.evbenia.mod.dungeon.DungeonGates;
import com.evbenia.mod.dungeon.DungeonManager;
import com.evbenia.mod.dungeon.DungeonTheme;
import com.evbenia.mod.dungeon.GateData;
import com.evbenia.mod.util.Snd;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Brújula de gates: indica el tema, la dirección y la distancia del gate más cercano.
 */
public class DungeonCompassItem extends Item {

    /**
     * Indexed by the rounded angle divided by 45, so index 0 is south, 2 is west, 4 is north and 6
     * is east.
     */
    private static final String[] DIRS = {"S", "SO", "O", "NO", "N", "NE", "E", "SE"};

    public DungeonCompassItem(Item.Properties p) { super(p); }

    @Override public boolean isFoil(ItemStack st) { return true; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack st = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            if (DungeonManager.isDungeon(level)) {
                sp.displayClientMessage(Component.translatable("dungeon.evbenia.compass_inside"), true);
                return InteractionResultHolder.fail(st);
            }
            GateData.Gate g = DungeonGates.nearestGate(sp.serverLevel(), sp.blockPosition());
            if (g == null) {
                sp.displayClientMessage(Component.translatable("dungeon.evbenia.none_found"), true);
                return InteractionResultHolder.fail(st);
            }
            // Offsets target the block centre and ignore height, so dist is the horizontal
            // distance, truncated toward zero.
            double dx = g.pos().getX() + 0.5 - sp.getX();
            double dz = g.pos().getZ() + 0.5 - sp.getZ();
            int dist = (int) Math.sqrt(dx * dx + dz * dz);
            // dirección cardinal (Minecraft: +Z es sur, +X es este)
            double deg = Math.toDegrees(Math.atan2(-dx, dz));
            // atan2(-dx, dz) is 0 for a gate due south and 90 for due west; for example dx -10 and
            // dz 10 give 45 degrees, index 1, SO, while -90 wraps through floorMod to 6, E.
            int idx = Math.floorMod((int) Math.round(deg / 45.0), 8);
            // byIndex turns the gate's stored theme number into a theme whose key names the lang
            // entry.
            DungeonTheme theme = DungeonTheme.byIndex(g.theme());
            MutableComponent themeName = Component.translatable("dungeon.evbenia.theme." + theme.key);
            // An empty biome string selects the shorter message without a biome argument.
            if (g.biome().isEmpty()) {
                sp.displayClientMessage(Component.translatable("dungeon.evbenia.compass",
                        themeName, DIRS[idx], dist), true);
            } else {
                sp.displayClientMessage(Component.translatable("dungeon.evbenia.compass_biome",
                        themeName, Component.translatable(DungeonBiomes.biomeLangKey(g.biome())), DIRS[idx], dist), true);
            }
            Snd.play(level, sp.blockPosition(), "sigil_hum", 0.9f, 1.2f);
            // Cooldown is only set after a successful report.
            sp.getCooldowns().addCooldown(this, 20);
        }
        return InteractionResultHolder.sidedSuccess(st, level.isClientSide());
    }
}
