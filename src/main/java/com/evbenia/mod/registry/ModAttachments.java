/*
 * Registers the "rpg" attachment holding PlayerRpgData, serializable and copied onto the respawned
 * player.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.rpg.PlayerRpgData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** AttachmentTypes of the mod. The RPG data persists on death (copyOnDeath). */
public class ModAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "evbenia");

    /**
     * Other code reads a player's RPG data through this supplier.
     */
    public static final Supplier<AttachmentType<PlayerRpgData>> RPG =
        ATTACHMENTS.register("rpg",
            () -> AttachmentType.serializable(PlayerRpgData::new).copyOnDeath().build());

}
