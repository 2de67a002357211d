// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to the players added to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /** Every bar that exists, so a client can list the ones its player sees. */
    public static final List<ServerBossEvent> ALL = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
        ALL.add(this);
    }

    public void addPlayer(ServerPlayer p) {
        if (!players.contains(p)) players.add(p);
    }

    public void removePlayer(ServerPlayer p) {
        players.remove(p);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
