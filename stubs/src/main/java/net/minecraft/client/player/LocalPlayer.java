// Stand-in for Minecraft's LocalPlayer: the client's own player. It mirrors the server player; each tick it reads
// the movement keys into its Input (MovementInputUpdateEvent) and sends back what the client changed (rotation,
// motion, fall distance, movement input), as the game's movement and input packets do.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    private final Minecraft minecraft;
    private float syncedYRot, syncedXRot, syncedHeadRot, syncedFall;
    private Vec3 syncedMotion;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer source) {
        super(level, source);
        this.minecraft = minecraft;
    }

    @Override
    public void syncFromServer() {
        super.syncFromServer();
        syncedYRot = getYRot();
        syncedXRot = getXRot();
        syncedHeadRot = yHeadRot;
        syncedFall = fallDistance;
        syncedMotion = getDeltaMovement();
    }

    /** Reads the movement keys (sneaking slows the impulses), then lets listeners change the input. */
    @Override
    public void aiStep() {
        Options o = minecraft.options;
        input.up = o.keyUp.isDown();
        input.down = o.keyDown.isDown();
        input.left = o.keyLeft.isDown();
        input.right = o.keyRight.isDown();
        input.forwardImpulse = input.up == input.down ? 0F : input.up ? 1F : -1F;
        input.leftImpulse = input.left == input.right ? 0F : input.left ? 1F : -1F;
        input.jumping = o.keyJump.isDown();
        input.shiftKeyDown = o.keyShift.isDown();
        // A fixed 0.3 here; the game scales by the player's sneaking speed attribute, which
        // defaults to 0.3.
        if (input.shiftKeyDown) {
            input.forwardImpulse *= 0.3F;
            input.leftImpulse *= 0.3F;
        }
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
    }

    /** What the client changed since the last sync goes to the server player; the input always does. */
    public void sendPosition() {
        // Position is not sent; the game's movement packets carry it from the client.
        if (getYRot() != syncedYRot || getXRot() != syncedXRot) {
            source.setYRot(getYRot());
            source.setXRot(getXRot());
        }
        if (yHeadRot != syncedHeadRot) source.setYHeadRot(yHeadRot);
        if (!getDeltaMovement().equals(syncedMotion)) source.setDeltaMovement(getDeltaMovement());
        if (fallDistance != syncedFall) source.fallDistance = fallDistance;
        source.xxa = input.leftImpulse;
        source.zza = input.forwardImpulse;
        source.jumping = input.jumping;
    }

    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
        source.swing(hand);
    }

    /** Shown on this client's screen: the chat or the action bar. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        ServerGamePacketListenerImpl.clientView.accept(source, (actionBar ? "actionbar" : "chat") + "\t"
                + message.getString());
    }
}
