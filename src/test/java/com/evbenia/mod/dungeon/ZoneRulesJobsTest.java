/*
 * Checks the zone rules in the dungeon and the arena, each entered and left by its pair of
 * commands in ZONES. Breaking, placing and foreign spawns go through host verbs, while explosions,
 * mob drops and XP drops are posted straight to the NeoForge bus and judged by whether handlers
 * cancel them or empty their block list. Bucket use is seen through a static listener that records
 * the final cancelled state of each bucket right-click. The same checks also run outside any zone,
 * where nothing may be refused.
 */
package com.evbenia.mod.dungeon;

import static com.evbenia.mod.dungeon.DungeonRunJobsTest.minions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenia.mod.HostTest;
import com.evbenia.mod.arena.ArenaManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.junit.jupiter.api.Test;

/** Job 20: in the dungeon and the arena nothing is broken or placed, foreign mobs stay out, no loot, no blasts, no buckets. */
class ZoneRulesJobsTest extends HostTest {
    /** Whether each bucket use (client and server side) was refused, as the game sees it after the mod. */
    private static final List<Boolean> BUCKET = new ArrayList<>();

    static {
        // LOWEST priority with receiveCanceled set to true makes the listener run after the other
        // handlers and see canceled events too, so it records the final verdict.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayerInteractEvent.RightClickItem.class, e -> {
            if (e.getItemStack().getItem() instanceof BucketItem) BUCKET.add(e.isCanceled());
        });
    }

    private static final String[][] ZONES = {
            {"/evbenia dungeon enter catacumbas", "/evbenia dungeon leave"}, {"/evbenia arena start", "/evbenia arena leave"}};

    private static String xyz(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    @Test
    void zonesRefuseBreakingPlacingAndForeignMobs() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin");
        // Outside a zone the same actions succeed, which shows that the refusals below come from
        // the zones.
        String out = run("break 0 63 0", "place minecraft:stone 0 64 2", "spawn minecraft:zombie");
        assertTrue(out.contains("broke minecraft:stone") && out.contains("placed minecraft:stone"), out);
        assertTrue(out.contains("spawned minecraft:zombie"), out);
        for (String[] zone : ZONES) {
            run(zone[0]);
            BlockPos feet = dev().blockPosition();
            out = run("break " + xyz(feet.below()), "place minecraft:stone " + xyz(feet.offset(0, 0, -2)),
                    "spawn minecraft:zombie", "spawn minecraft:vex");
            assertTrue(out.contains("break refused") && out.contains("place refused"), zone[0] + out);
            assertTrue(out.contains("spawn refused: minecraft:zombie") && out.contains("spawned minecraft:vex"), zone[0] + out);
            run(zone[1]);
        }
    }

    /**
     * Posts to the global bus and returns the cancel flag that the handlers left on the event.
     */
    private static <T extends Event & ICancellableEvent> boolean cancelled(T e) {
        return NeoForge.EVENT_BUS.post(e).isCanceled();
    }

    /** Explosions keep their blocks, buckets are refused and zone mobs drop nothing, in zones only. */
    private static void assertZoneRules(Level level, LivingEntity zoneMob, LivingEntity outsider, boolean zone) {
        // A hand-built Detonate event carries the block under the player; inside a zone a handler
        // must empty the list, outside it the list must keep the block.
        ExplosionEvent.Detonate boom = new ExplosionEvent.Detonate(level);
        boom.getAffectedBlocks().add(dev().blockPosition().below());
        NeoForge.EVENT_BUS.post(boom);
        assertTrue(boom.getAffectedBlocks().isEmpty() == zone, level.dimension().toString());
        BUCKET.clear();
        // One use with the bucket fires RightClickItem on both client and server, so BUCKET must
        // hold two entries, each equal to zone.
        run("use");
        assertEquals(List.of(zone, zone), BUCKET);
        // zoneMob is null outside a zone, so drop and XP events for it are posted only inside one.
        if (zone) {
            assertTrue(cancelled(new LivingDropsEvent(zoneMob, dev().damageSources().playerAttack(dev()))));
            assertTrue(cancelled(new LivingExperienceDropEvent(zoneMob, dev(), 5)));
        }
        // The outsider zombie is created but never added to a level, and its drops must never be
        // cancelled, in a zone or out.
        assertFalse(cancelled(new LivingDropsEvent(outsider, dev().damageSources().playerAttack(dev()))));
    }

    @Test
    void zonesCancelExplosionsBucketsAndMobLoot() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "give minecraft:water_bucket",
                "slot 2");
        LivingEntity outsider = EntityType.ZOMBIE.create(dev().level());
        assertZoneRules(dev().level(), null, outsider, false);

        // The 70 ticks let the first wave spawn, so minions() has a zone mob to test; the arena
        // gets 100 ticks for its mobs.
        run("/evbenia dungeon enter catacumbas", "tick 70");
        assertZoneRules(dev().level(), minions().get(0), outsider, true);
        run("/evbenia dungeon leave", "/evbenia arena start", "tick 100");
        Mob arenaMob = null;
        // The last mob carrying ArenaManager.TAG is kept as the arena's zone mob.
        for (Entity e : dev().serverLevel().getAllEntities())
            if (e instanceof Mob m && m.getTags().contains(ArenaManager.TAG)) arenaMob = m;
        assertZoneRules(dev().level(), arenaMob, outsider, true);
    }
}
