// Stand-in for Minecraft's AbstractClientPlayer: a client-side player, here a mirror of a server player that is
// re-synced every client tick (position, rotation, motion, health, armour, effects, inventory, swing, shift...).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN =
            new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));
    protected final ServerPlayer source;

    protected AbstractClientPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.blockPosition(), source.getYRot(), source.getGameProfile());
        this.source = source;
        setId(source.getId());
        syncFromServer();
    }

    /** The server player this mirrors. */
    public ServerPlayer serverPlayer() {
        return source;
    }

    public PlayerSkin getSkin() {
        // Always the default wide skin here; the game uses the skin fetched for the player's
        // profile.
        return DEFAULT_SKIN;
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        // Always true here; the game reads the parts the player chose to show.
        return true;
    }

    /** Copies the server player's state, as the game's entity packets bring it to the client. */
    public void syncFromServer() {
        Player s = source;
        ClientLevel.copyState(s, this);
        fallDistance = s.fallDistance;
        tickCount = s.tickCount;
        setShiftKeyDown(s.isShiftKeyDown());
        setSprinting(s.isSprinting());
        setAbsorptionAmount(s.getAbsorptionAmount());
        getAttribute(Attributes.ARMOR).setBaseValue(s.getArmorValue());
        removeAllEffects();
        s.getActiveEffects().forEach(this::addEffect);
        getAbilities().flying = s.getAbilities().flying;
        Inventory from = s.getInventory(), to = getInventory();
        for (int i = 0; i < from.items.size(); i++) to.items.set(i, from.items.get(i).copy());
        for (int i = 0; i < from.armor.size(); i++) to.armor.set(i, from.armor.get(i).copy());
        to.offhand.set(0, from.offhand.get(0).copy());
        to.selected = from.selected;
    }

    /** The client tick of a player: the tick events around its own (input) step; the server moves it. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        aiStep();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
    }

    @Override
    public boolean isPassenger() {
        return source.isPassenger();
    }

    @Override
    public boolean isSpectator() {
        return source.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return source.isCreative();
    }
}
