package com.evbenia.mod.client;

import com.evbenia.mod.network.PetActionPayload;
import com.evbenia.mod.pet.PetEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side touch for a pet each tick: while its owner rides it, sends the climb/sprint input (PetAction kind 5). */
public final class PetClientFx {
    private PetClientFx() {}

    /** Re-send held input this often; the pet drops input older than 40 ticks. */
    private static final int RESEND_TICKS = 10;

    private static int lastFlags = -1;
    private static int sinceSent;

    public static void tick(PetEntity pet) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Off any pet, the flags reset to −1, so the first tick of the next ride always sends,
        // even flags 0.
        if (p == null || !(p.getVehicle() instanceof PetEntity)) lastFlags = -1; // a new ride starts afresh
        if (p == null || p.getVehicle() != pet) return;
        // Only the owner's client sends input; other riders send nothing.
        if (pet.ownerId() == null || !pet.ownerId().equals(p.getUUID())) return;
        // With a screen open, both inputs count as released.
        boolean free = mc.screen == null;
        boolean climb = free && p.input.jumping;                 // bit 0: jump held
        boolean sprint = free && mc.options.keySprint.isDown();  // bit 1: sprint held
        int flags = (climb ? 1 : 0) | (sprint ? 2 : 0);
        sinceSent++;
        // Sends on any change, and repeats every 10 ticks while something is held, inside the
        // pet's 40-tick limit. A release (0) is sent once.
        if (flags != lastFlags || (flags != 0 && sinceSent >= RESEND_TICKS)) {
            PacketDistributor.sendToServer(new PetActionPayload(5, flags, 0));
            lastFlags = flags;
            sinceSent = 0;
        }
    }
}
