// Stand-in for NeoForge's PayloadRegistrar: records type -> codec -> handler for each direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /**
     * These static maps are shared by every registrar, unlike NeoForge, whose registrar hands each
     * payload to its network registry.
     */
    public static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();
    public static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();

    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, new Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, new Entry<>(codec, handler));
        return this;
    }

    private static void put(Map<ResourceLocation, Entry<?>> map, CustomPacketPayload.Type<?> type, Entry<?> e) {
        if (map.putIfAbsent(type.id(), e) != null) throw new IllegalStateException("Duplicate payload " + type.id());
    }
}
