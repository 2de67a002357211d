/*
 * Checks the mod's entity rendering by running dev-host commands, then reading the `frame` dump
 * and two maps filled by a render listener. The listener records, per entity id, the 3x3
 * rotation/scale of the pose stack and, for humanoid models, the right and left arm poses, so
 * tests can compare poses after they are drawn. Both maps are static and cleared before each test,
 * so a lookup only sees entities drawn by that test's own frames. Item vertex counts are compared
 * against a baseline taken first, so what was already drawn cancels out.
 */
package com.evbenia.mod.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import com.evbenia.mod.network.EmblemReadPayload;
import com.evbenia.mod.network.EmblemReadServer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.HumanoidModel.ArmPose;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 28: boss and pet (dragon) renderers; skill poses, hit recoil, two-hand pose, emblem book on another player. */
class EntityRenderJobsTest extends ClientTest {
    /** Per entity id, as its model is about to be drawn (after the mod's render hooks): the pose's rotation/scale. */
    private static final Map<Integer, Matrix3f> TURN = new HashMap<>();
    /**
     * Per entity id, the humanoid model's right then left arm pose as last drawn; entities whose
     * model is not a HumanoidModel get no entry, so ARMS.get on them returns null.
     */
    private static final Map<Integer, ArmPose[]> ARMS = new HashMap<>();

    static {
        // Registered once, when the class loads. LOWEST priority makes it run after listeners of
        // higher priority on the same bus, so the matrix it reads already carries their pose
        // changes.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderLivingEvent.Pre.class, e -> {
            // get3x3 copies into a fresh Matrix3f, so the stored value stays fixed when the pose
            // stack is pushed or popped later. A later draw of the same id overwrites it, so the
            // map holds the last frame's pose.
            TURN.put(e.getEntity().getId(), e.getPoseStack().last().pose().get3x3(new Matrix3f()));
            if (e.getRenderer().getModel() instanceof HumanoidModel<?> m) {
                // The two fields are read at the moment of drawing and kept in a new array.
                ARMS.put(e.getEntity().getId(), new ArmPose[] {m.rightArmPose, m.leftArmPose});
            }
        });
    }

    /**
     * Without this, a pose left from an earlier test could satisfy or break the checks of the next
     * one.
     */
    @BeforeEach
    void clearSeen() {
        TURN.clear();
        ARMS.clear();
    }

    @Test
    void petDragonIsDrawn() {
        // Item vertices drawn before any pet exists, subtracted from both later counts.
        int hand = frame().of("item");
        run("/evbenia setclass Dev paladin", "/evbenia pet unlock", "tick 5");
        int wisp = frame().of("item") - hand;
        run("/evbenia pet dragon", "tick 80");
        int dragon = frame().of("item") - hand;
        // The wisp needs over 100 item vertices and the dragon over five times that; a 120-vertex
        // wisp needs a dragon above 600.
        assertTrue(wisp > 100 && dragon > 5 * wisp, wisp + " -> " + dragon);
    }

    @Test
    void everyBossModelIsDrawn() {
        int hand = frame().of("item");
        // Boss indices 0 to 8, nine in all; each must be drawn 170 ticks into its intro and gone
        // 130 ticks later.
        for (int boss = 0; boss <= 8; boss++) {
            run("/evbenia intro " + boss, "tick 170");
            assertTrue(frame().of("item") - hand > 150, "boss " + boss);
            run("tick 130");
            // the boss model is gone; a weapon it threw may still be flying
            assertTrue(frame().of("item") - hand < 150, "boss " + boss + " gone after its preview");
        }
    }

    @Test
    void castsPoseTheCasterAndHitsMakeTheTargetRecoil() {
        run("/evbenia setclass Dev paladin", "craft evbenia:forge_start_paladin", "/evbenia addxp Dev 6000",
                "key key.evbenia.menu", "click + 9", "click Close", "slot 1");
        // The spawn reply carries the new entity's id after a '#'; the (?s) flag lets .* span
        // newlines, so the whole output reduces to those digits.
        int zombie = Integer.parseInt(run("spawn minecraft:zombie").replaceAll("(?s).*#(\\d+).*", "$1"));
        // Draws one frame so the zombie has a TURN entry; upright would fail on a null matrix
        // otherwise.
        run("frame");
        assertTrue(upright(zombie));
        run("key key.evbenia.skill1");
        boolean recoiled = false;
        // Fifteen single ticks, each with a frame, OR-ing any tilted pose, so a recoil shown in
        // only some of those frames still counts.
        for (int i = 0; i < 15; i++) {
            run("tick");
            frame();
            recoiled |= !upright(zombie);
        }
        assertTrue(recoiled, "the lance's hit shudders the zombie");
        run("tick 30", "frame");
        assertTrue(upright(zombie));
        run("key key.evbenia.skill4", "tick 40", "frame");
        int dev = dev().getId();
        assertFalse(upright(dev), "the caster leans and twists");
        assertArrayEquals(new ArmPose[] {ArmPose.THROW_SPEAR, ArmPose.THROW_SPEAR}, ARMS.get(dev));
        // At most 30 ticks, stopping as soon as HitStop reports frozen; the assertion below fails
        // if it never froze.
        for (int i = 0; i < 30 && !HitStop.frozen(); i++) run("tick"); // the ultimate's climax stops the frame
        run("frame");
        // The pose on a frozen frame, compared exactly with the next tick's frame below.
        Matrix3f held = TURN.get(dev);
        run("tick", "frame");
        assertTrue(HitStop.frozen());
        assertEquals(held, TURN.get(dev), "a hit-stop holds the pose");
    }

    @Test
    void twoHandWeaponsPoseTheOffArm() {
        run("/evbenia setclass Dev paladin", "/evbenia weapon Dev all", "login Bob", "as Dev",
                "/evbenia setclass Bob paladin", "/evbenia weapon Bob all", "as Bob", "goto 0 64 4", "slot 2", "as Dev",
                "slot 2", "tick");
        // Bob's entity id, the key for both maps.
        int bob = HOST.server.getPlayerList().getPlayerByName("Bob").getId();
        Frame sword = frame();
        // With slot 2 Bob's right arm holds the item and the left is empty; after slot 3 the left
        // arm turns to BLOCK.
        assertArrayEquals(new ArmPose[] {ArmPose.ITEM, ArmPose.EMPTY}, ARMS.get(bob));
        run("as Bob", "slot 3", "as Dev", "slot 3", "tick");
        Frame zweihander = frame();
        assertArrayEquals(new ArmPose[] {ArmPose.ITEM, ArmPose.BLOCK}, ARMS.get(bob));
        // Prefix of the render types for player skin textures; in Dev's own frame, more vertices
        // under it mean more arm is drawn.
        String skin = "entity_cutout_no_cull(minecraft:textures/entity/player";
        assertTrue(zweihander.of(skin) > sword.of(skin), "first person: the left arm grips the weapon");
    }

    @Test
    void anotherPlayerReadingTheEmblemHoldsAnOpenBook() throws InterruptedException {
        run("login Bob", "goto 0 64 4", "as Dev", "/evbenia setclass Bob paladin", "tick");
        ServerPlayer bob = HOST.server.getPlayerList().getPlayerByName("Bob");
        Frame before = frame();
        assertEquals(ArmPose.ITEM, ARMS.get(bob.getId())[0]);
        // Calls the server handler directly with Bob as the sender, skipping the network; the
        // false payload below closes the book.
        EmblemReadServer.handle(new EmblemReadPayload(true), () -> bob); // as Bob's client does when his screen opens
        run("tick");
        Thread.sleep(600); // the book opens over wall-clock time
        Frame reading = frame();
        assertArrayEquals(new ArmPose[] {ArmPose.CROSSBOW_HOLD, ArmPose.CROSSBOW_HOLD}, ARMS.get(bob.getId()));
        // The frame's toString as the message dumps every count if the cover texture drew nothing.
        assertTrue(reading.of("entity_cutout_no_cull(evbenia:textures/gui/emblem_cover.png") > 0, reading.toString());
        assertTrue(reading.of("evbenia_glow") > before.of("evbenia_glow"));
        EmblemReadServer.handle(new EmblemReadPayload(false), () -> bob);
        run("tick");
        Thread.sleep(600);
        run("tick", "frame");
        // Once closed, Bob's right arm goes back to holding the item.
        assertEquals(ArmPose.ITEM, ARMS.get(bob.getId())[0]);
    }

    /** Whether the entity's pose had no rotation or scale from the mod's hooks. */
    private static boolean upright(int id) {
        // Compares with the identity within 1e-4 per element, so float noise still counts as
        // upright.
        return TURN.get(id).equals(new Matrix3f(), 1e-4F);
    }
}
