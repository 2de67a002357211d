/*
 * Receives every server-to-client payload listed here and passes it on to the client system that
 * acts on it: screens, emblem and skill animations, visual and screen effects, cinematic and intro
 * cameras, damage numbers, the combo HUD, target lock and the synced RPG data. Each method ignores
 * the network context and forwards either the whole payload or a few of its fields. Only
 * openScreen chooses between targets.
 */
package com.evbenia.mod.client;

import com.evbenia.mod.client.anim.EmblemReadAnim;
import com.evbenia.mod.client.anim.SkillAnims;
import com.evbenia.mod.client.hud.ComboHud;
import com.evbenia.mod.client.intro.IntroCamera;
import com.evbenia.mod.client.screen.CharacterScreen;
import com.evbenia.mod.client.screen.ClassSelectScreen;
import com.evbenia.mod.client.screen.CreditsScreen;
import com.evbenia.mod.client.screen.PetScreen;
import com.evbenia.mod.client.target.ClientTargeting;
import com.evbenia.mod.client.vfx.DamageNumbers;
import com.evbenia.mod.client.vfx.VfxManager;
import com.evbenia.mod.network.AnimPayload;
import com.evbenia.mod.network.CinematicPayload;
import com.evbenia.mod.network.ComboPayload;
import com.evbenia.mod.network.DamageNumberPayload;
import com.evbenia.mod.network.EmblemReadSyncPayload;
import com.evbenia.mod.network.IntroPayload;
import com.evbenia.mod.network.OpenScreenPayload;
import com.evbenia.mod.network.ScreenFxPayload;
import com.evbenia.mod.network.SyncRpgPayload;
import com.evbenia.mod.network.VfxPayload;
import com.evbenia.mod.target.TargetFacePayload;
import com.evbenia.mod.target.TargetSyncPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client side of the server→client payloads; signatures stay free of client-only types. */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    public static void openScreen(OpenScreenPayload p, IPayloadContext ctx) {
        // Ids 1, 2 and 3 open the character, pet and credits screens; any other id, 0 or unknown,
        // opens class selection, replacing whatever screen is open.
        Minecraft.getInstance().setScreen(switch (p.screen()) {
            case 1 -> new CharacterScreen();
            case 2 -> new PetScreen();
            case 3 -> new CreditsScreen();
            default -> new ClassSelectScreen();
        });
    }

    public static void emblemRead(EmblemReadSyncPayload p, IPayloadContext ctx) {
        // Only the entity id, reading flag and colour are passed on.
        EmblemReadAnim.onSync(p.entityId(), p.reading(), p.color());
    }

    public static void syncRpg(SyncRpgPayload p, IPayloadContext ctx) {
        // The synced object replaces the old one as a whole rather than being merged, so a
        // reference kept to the previous DATA stops reflecting later syncs.
        ClientRpgState.DATA = p.data();
    }

    public static void vfx(VfxPayload p, IPayloadContext ctx) {
        VfxManager.spawn(p);
    }

    public static void cinematic(CinematicPayload p, IPayloadContext ctx) {
        Cinematics.start(p);
    }

    public static void bossIntro(IntroPayload p, IPayloadContext ctx) {
        IntroCamera.start(p);
    }

    public static void anim(AnimPayload p, IPayloadContext ctx) {
        // The animation runs on the entity with this id for the payload's tick count.
        SkillAnims.start(p.entityId(), p.anim(), p.ticks());
    }

    public static void screenFx(ScreenFxPayload p, IPayloadContext ctx) {
        ScreenFx.apply(p);
    }

    public static void damageNumber(DamageNumberPayload p, IPayloadContext ctx) {
        DamageNumbers.add(p);
    }

    public static void combo(ComboPayload p, IPayloadContext ctx) {
        ComboHud.receive(p);
    }

    public static void targetSync(TargetSyncPayload p, IPayloadContext ctx) {
        // Only the entity id crosses over; the client looks the entity up itself.
        ClientTargeting.setTarget(p.entityId());
    }

    public static void targetFace(TargetFacePayload p, IPayloadContext ctx) {
        // Yaw and pitch come from the server in degrees as sent; the client side decides how to
        // face them.
        ClientTargeting.onFace(p.yaw(), p.pitch());
    }
}
