// Stand-in for Minecraft's ServerLevelAccessor: a server-side level handed to spawn code.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends BlockGetter {
}
