// Stand-in for Minecraft's ServerPlayer: the server's player, its connection and moves between levels.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Sets the game mode; false if it already was. */
    public boolean setGameMode(GameType mode) {
        // Only the field changes here; the game also updates abilities and tells clients.
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** The player as a command source, at the permission level the server gives the player's profile. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getProfilePermissions(getGameProfile()));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.show(actionBar ? "actionbar" : "chat", message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.show("chat", message);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.send(new ClientboundSoundPacket(sound, source, getX(), getY(), getZ(), volume, pitch));
    }

    /** Moves to a level and position; a change of level posts PlayerChangedDimensionEvent. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (from != level) {
            ejectPassengers();
            stopRiding();
            from.removePlayer(this);
            setLevel(level);
        }
        moveTo(x, y, z, yRot, xRot);
        setDeltaMovement(Vec3.ZERO);
        resetFallDistance();
        if (from != level) {
            level.addPlayer(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(),
                    level.dimension()));
        }
        return true;
    }

    public DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory,
            DimensionTransition.PostDimensionTransition post) {
        // Always the overworld spawn here; the game first tries the player's own respawn point.
        ServerLevel o = server.overworld();
        BlockPos s = o.getSharedSpawnPos();
        return new DimensionTransition(o, Vec3.atBottomCenterOf(s), Vec3.ZERO, 0F, 0F, post);
    }

    /** Back to life after death: full health, no effects, attachments not copied on death are reset. */
    public void respawnAfterDeath() {
        clearAttachmentsOnDeath();
        removeAllEffects();
        setHealth(getMaxHealth());
        dead = false;
        deathTime = 0;
        clearFire();
    }

    /** Dead players stay until they respawn (the player list handles it). */
    @Override
    protected void tickDeath() {
    }
}
