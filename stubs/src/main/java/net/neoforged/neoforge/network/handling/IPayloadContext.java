// Stand-in for NeoForge's IPayloadContext: who a payload came to or from; work runs at once.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
