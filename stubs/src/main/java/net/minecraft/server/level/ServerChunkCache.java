// Stand-in for Minecraft's ServerChunkCache: tells which chunks of a level are loaded.
package net.minecraft.server.level;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return level.hasChunk(x, z);
    }
}
