// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to the players added to it; they get its boss event
// packets (added, changed, removed) while it is visible.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final UUID id = UUID.randomUUID();
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        if (visible) for (ServerPlayer p : players) send(p, false);
    }

    @Override
    public void setProgress(float progress) {
        if (progress == this.progress) return;
        super.setProgress(progress);
        if (visible) for (ServerPlayer p : players) send(p, false);
    }

    public void addPlayer(ServerPlayer p) {
        if (players.contains(p)) return;
        players.add(p);
        if (visible) send(p, false);
    }

    public void removePlayer(ServerPlayer p) {
        if (players.remove(p) && visible) send(p, true);
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : List.copyOf(players)) removePlayer(p);
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer p : players) send(p, !visible);
    }

    private void send(ServerPlayer p, boolean remove) {
        // Removal is sent as a packet with a null name here; the game sends a separate remove
        // operation.
        p.connection.send(new ClientboundBossEventPacket(id, remove ? null : name, progress));
    }
}
