/*
 * Registers every custom payload at mod setup, pairing each packet type with its codec and with
 * the handler on the receiving side. Client-to-server packets go to ServerHandlers,
 * EmblemReadServer, TargetManager or DodgeManager. Server-to-client packets go to
 * ClientPayloadHandler, except DodgeStartPayload, which goes to DodgeClient. A payload sent
 * without being registered here has no codec or handler to use.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.client.ClientPayloadHandler;
import com.evbenia.mod.client.dodge.DodgeClient;
import com.evbenia.mod.dodge.DodgeManager;
import com.evbenia.mod.dodge.DodgeRequestPayload;
import com.evbenia.mod.dodge.DodgeStartPayload;
import com.evbenia.mod.target.TargetFacePayload;
import com.evbenia.mod.target.TargetManager;
import com.evbenia.mod.target.TargetRequestPayload;
import com.evbenia.mod.target.TargetSyncPayload;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * RegisterPayloadHandlersEvent fires on the mod event bus, so this subscriber has to name Bus.MOD
 * for register to be called.
 */
@EventBusSubscriber(modid = "evbenia", bus = EventBusSubscriber.Bus.MOD)
public final class ModNetwork {
    private ModNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares the network version "1". NeoForge compares this version
        // between the two sides when they connect.
        PayloadRegistrar r = event.registrar("1");

        // client -> server
        r.playToServer(ChooseClassPayload.TYPE, ChooseClassPayload.CODEC, ServerHandlers::chooseClass);
        // playToServer means the packet is only accepted from the client and is handled on the
        // server.
        r.playToServer(SpendPointPayload.TYPE, SpendPointPayload.CODEC, ServerHandlers::spendPoint);
        r.playToServer(CastSkillPayload.TYPE, CastSkillPayload.CODEC, ServerHandlers::castSkill);
        r.playToServer(ClaimWeaponPayload.TYPE, ClaimWeaponPayload.CODEC, ServerHandlers::claimWeapon);
        r.playToServer(FriendlyFirePayload.TYPE, FriendlyFirePayload.CODEC, ServerHandlers::friendlyFire);
        // Emblem reading is handled by its own class, which keeps the per-player map, instead of
        // by ServerHandlers.
        r.playToServer(EmblemReadPayload.TYPE, EmblemReadPayload.CODEC, EmblemReadServer::handle);
        // The pet action is handed over whole, so the handler reads kind, index and amount as each
        // action needs them.
        r.playToServer(PetActionPayload.TYPE, PetActionPayload.CODEC, ServerHandlers::petAction);
        r.playToServer(TargetRequestPayload.TYPE,
                TargetRequestPayload.CODEC,
                TargetManager::handleRequest);
        // The dodge request is sent from the client and handled by DodgeManager, which pairs with
        // the DodgeStartPayload registered further down.
        r.playToServer(DodgeRequestPayload.TYPE,
                DodgeRequestPayload.CODEC,
                DodgeManager::handle);

        // server -> client
        r.playToClient(OpenScreenPayload.TYPE, OpenScreenPayload.CODEC, ClientPayloadHandler::openScreen);
        // Delivers the presence updates that EmblemReadServer broadcasts and replays to new
        // viewers.
        r.playToClient(EmblemReadSyncPayload.TYPE, EmblemReadSyncPayload.CODEC, ClientPayloadHandler::emblemRead);
        r.playToClient(SyncRpgPayload.TYPE, SyncRpgPayload.CODEC, ClientPayloadHandler::syncRpg);
        r.playToClient(VfxPayload.TYPE, VfxPayload.CODEC, ClientPayloadHandler::vfx);
        r.playToClient(CinematicPayload.TYPE, CinematicPayload.CODEC, ClientPayloadHandler::cinematic);
        r.playToClient(IntroPayload.TYPE, IntroPayload.CODEC, ClientPayloadHandler::bossIntro);
        // Delivers AnimPayload, whose anim field is a packed AnimKind value.
        r.playToClient(AnimPayload.TYPE, AnimPayload.CODEC, ClientPayloadHandler::anim);
        // Delivers ScreenFxPayload, whose kind field holds a ScreenFxKind constant.
        r.playToClient(ScreenFxPayload.TYPE, ScreenFxPayload.CODEC, ClientPayloadHandler::screenFx);
        r.playToClient(DamageNumberPayload.TYPE, DamageNumberPayload.CODEC, ClientPayloadHandler::damageNumber);
        r.playToClient(ComboPayload.TYPE, ComboPayload.CODEC, ClientPayloadHandler::combo);
        r.playToClient(TargetSyncPayload.TYPE, TargetSyncPayload.CODEC, ClientPayloadHandler::targetSync);
        r.playToClient(TargetFacePayload.TYPE, TargetFacePayload.CODEC, ClientPayloadHandler::targetFace);
        // The dodge start is the one client-bound packet handled outside ClientPayloadHandler.
        r.playToClient(DodgeStartPayload.TYPE, DodgeStartPayload.CODEC, DodgeClient::onStart);
    }
}
