// Stand-in for Minecraft's GameRenderer: picks what the crosshair is on and renders one frame in the game's order
// (camera and its angle/FOV events, the entities in view through their renderers, the level stages, the hands),
// returning the vertices drawn per render type and the final camera angles and FOV.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Picks the crosshair target, then renders one frame by posting the camera-angle and FOV events,
 * drawing the entities in view, posting the level-stage events around them and drawing the
 * first-person hands, and returns a Frame of the vertices drawn per render type, the particles,
 * the final camera angles and the FOV. renderFrame calls pick first, so the hit result is set
 * before any event of the frame is posted. Each stage and each entity gets its own pose stack, and
 * a false result from that stack's clear() throws IllegalStateException.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    /**
     * Block reach is fixed at 4.5 here, while the game reads it from the player's block
     * interaction range attribute, which defaults to 4.5.
     */
    private static final double BLOCK_REACH = 4.5;

    /** What a frame drew: vertices per render type, the particles by type, the camera's final yaw/pitch/roll, FOV. */
    public record Frame(Map<String, Integer> vertices, Map<String, Integer> particles, float yaw, float pitch,
            float roll, double fov) {
    }

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Sets the hit result: the nearest pickable entity within the player's reach, else the block within 4.5. */
    public void pick(float partialTick) {
        Entity e = minecraft.getCameraEntity();
        ClientLevel level = minecraft.level;
        if (e == null || level == null) return;
        Vec3 eye = e.getEyePosition(partialTick), look = e.getViewVector(partialTick);
        HitResult block = level.clip(new ClipContext(eye, eye.add(look.scale(BLOCK_REACH)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, e));
        double range = minecraft.player.serverPlayer().getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        double reach = block.getType() == HitResult.Type.MISS ? range
                : Math.min(range, block.getLocation().distanceTo(eye));
        Vec3 end = eye.add(look.scale(reach));
        Entity best = null;
        Vec3 bestAt = null;
        double bestD = reach * reach;
        AABB area = e.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        for (Entity t : level.getEntities(e, area, x -> !x.isSpectator() && x.isPickable())) {
            AABB box = t.getBoundingBox();
            if (box.contains(eye)) {
                best = t;
                bestAt = eye;
                bestD = 0;
                continue;
            }
            Vec3 at = box.clip(eye, end).orElse(null);
            if (at != null && eye.distanceToSqr(at) < bestD) {
                best = t;
                bestAt = at;
                bestD = eye.distanceToSqr(at);
            }
        }
        minecraft.hitResult = best != null ? new EntityHitResult(best, bestAt) : block;
    }

    /** Renders one frame; listeners see the events in the game's order. */
    public Frame renderFrame(DeltaTracker deltaTracker) {
        float pt = deltaTracker.getGameTimeDeltaPartialTick(true);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        buffers.drawn.clear();
        Entity camEntity = minecraft.getCameraEntity();
        ClientLevel level = minecraft.level;
        if (level == null || camEntity == null) {
            return new Frame(Map.of(), Map.of(), 0F, 0F, 0F, minecraft.options.fov().get());
        }
        pick(pt);
        CameraType type = minecraft.options.getCameraType();
        mainCamera.setup(level, camEntity, !type.isFirstPerson(), pt);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                this, mainCamera, pt, mainCamera.getYRot(), mainCamera.getXRot(), 0F));
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        double fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, mainCamera, pt,
                minecraft.options.fov().get(), true)).getFOV();
        Frustum frustum = new Frustum(mainCamera.getPosition(), mainCamera.getLookVector());
        Matrix4f modelView = new Matrix4f().rotationXYZ(mainCamera.getXRot() * Mth.DEG_TO_RAD,
                mainCamera.getYRot() * Mth.DEG_TO_RAD + Mth.PI, 0F);

        stage(RenderLevelStageEvent.Stage.AFTER_SKY, modelView, deltaTracker);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, modelView, deltaTracker);
        renderEntities(level, frustum, pt, buffers);
        for (RenderLevelStageEvent.Stage s : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
            stage(s, modelView, deltaTracker);
        }
        buffers.endBatch();

        LocalPlayer player = minecraft.player;
        boolean sleeping = camEntity instanceof LivingEntity le && le.isSleeping();
        if (type.isFirstPerson() && !sleeping && !minecraft.options.hideGui && player != null && !player.isSpectator()) {
            renderHands(player, level, pt, buffers);
        }
        buffers.endBatch();

        Map<String, Integer> vertices = new LinkedHashMap<>();
        buffers.drawn.forEach((t, n) -> vertices.merge(t.toString(), n, Integer::sum));
        return new Frame(vertices, level.particles(), mainCamera.getYRot(), mainCamera.getXRot(), angles.getRoll(),
                fov);
    }

    /** Every entity in view, except the camera's own when it is not detached. */
    private void renderEntities(ClientLevel level, Frustum frustum, float pt, MultiBufferSource.BufferSource buffers) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        Vec3 cam = mainCamera.getPosition();
        PoseStack ps = new PoseStack();
        for (Entity e : level.entitiesForRendering()) {
            if (e == mainCamera.getEntity() && !mainCamera.isDetached()) continue;
            if (!dispatcher.shouldRender(e, frustum, cam.x, cam.y, cam.z)) continue;
            double x = Mth.lerp(pt, e.xo, e.getX()) - cam.x;
            double y = Mth.lerp(pt, e.yo, e.getY()) - cam.y;
            double z = Mth.lerp(pt, e.zo, e.getZ()) - cam.z;
            dispatcher.render(e, x, y, z, Mth.lerp(pt, e.yRotO, e.getYRot()), pt, ps, buffers,
                    LevelRenderer.getLightColor(level, e.blockPosition()));
            if (!ps.clear()) throw new IllegalStateException("Pose stack not empty after rendering " + e);
        }
    }

    private void stage(RenderLevelStageEvent.Stage stage, Matrix4f modelView, DeltaTracker deltaTracker) {
        PoseStack ps = new PoseStack();
        ps.mulPose(modelView);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, ps, deltaTracker, mainCamera));
        if (!ps.clear()) throw new IllegalStateException("Pose stack not empty after level stage " + stage);
    }

    /** Each hand: RenderHandEvent, then (unless cancelled) the held item, or the bare main arm. */
    private void renderHands(LocalPlayer player, ClientLevel level, float pt, MultiBufferSource.BufferSource buffers) {
        int light = LevelRenderer.getLightColor(level, player.blockPosition());
        // Swing progress assumes a fixed six-tick swing, while the game's swing duration changes
        // with Haste and Mining Fatigue.
        float swing = player.swinging ? Math.min(1F, (player.swingTime + pt) / 6F) : 0F;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            PoseStack ps = new PoseStack();
            boolean main = hand == InteractionHand.MAIN_HAND;
            RenderHandEvent ev = NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, ps, buffers, light, pt,
                    hand == player.swingingArm ? swing : 0F, 0F));
            if (ev.isCanceled()) continue;
            if (!stack.isEmpty()) {
                minecraft.getItemRenderer().renderStatic(player, stack, main ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !main, ps, buffers, level, light,
                        OverlayTexture.NO_OVERLAY, player.getId());
            } else if (main && !player.isInvisible()) {
                ((PlayerRenderer) (Object) minecraft.getEntityRenderDispatcher().getRenderer(player))
                        .renderRightHand(ps, buffers, light, player);
            }
        }
    }
}
