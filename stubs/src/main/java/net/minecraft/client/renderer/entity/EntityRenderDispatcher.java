// Stand-in for Minecraft's EntityRenderDispatcher: finds each entity's renderer (registered providers, the player
// renderer, a plain humanoid renderer for other living entities) and draws it at its camera-relative position.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final PlayerRenderer playerRenderer;
    private final LivingRenderer livingRenderer;

    public EntityRenderDispatcher(ItemRenderer itemRenderer) {
        this.context = new EntityRendererProvider.Context(this, itemRenderer);
        this.playerRenderer = new PlayerRenderer(context, false);
        this.livingRenderer = new LivingRenderer(context);
    }

    /** The renderer for the entity, or null when nothing draws it. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Always the wide-armed model; the game picks a wide or slim renderer from the skin.
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderer;
        // Built lazily per type, unlike the game, which builds all renderers at resource reload; a
        // missing provider stores nothing and is retried each call.
        EntityRenderer<?> r = renderers.computeIfAbsent(entity.getType(), t -> {
            EntityRendererProvider<?> p = EntityRenderers.PROVIDERS.get(t);
            return p == null ? null : p.create(context);
        });
        if (r == null && entity instanceof LivingEntity) r = livingRenderer;
        return (EntityRenderer<? super T>) r;
    }

    public <T extends Entity> boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super T> r = getRenderer(entity);
        return r != null && r.shouldRender(entity, frustum, camX, camY, camZ);
    }

    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack ps, MultiBufferSource buffers, int light) {
        EntityRenderer<? super T> r = getRenderer(entity);
        ps.pushPose();
        // Only translates; the game also adds the render offset and draws shadow, fire and
        // hitboxes.
        ps.translate(x, y, z);
        r.render(entity, yaw, partialTick, ps, buffers, light);
        ps.popPose();
    }

    /** The game's renderer for a living entity type the mod does not register (zombies, skeletons...). */
    private static final class LivingRenderer extends LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> {
        LivingRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new HumanoidModel<>(), 0.5F);
        }

        @Override
        public ResourceLocation getTextureLocation(LivingEntity e) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            return ResourceLocation.fromNamespaceAndPath(id == null ? "minecraft" : id.getNamespace(),
                    "textures/entity/" + (id == null ? "unknown" : id.getPath()) + ".png");
        }
    }
}
