package com.evbenia.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evbenia.mod.pet.DragonDefs;
import com.evbenia.mod.pet.PetDefs;
import com.evbenia.mod.pet.PetEntity;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.rpg.PlayerRpgData;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

/** Renderiza la mascota como un montaje de ítems 3D (cada pieza elegida por CustomModelData). Una
 *  sola entidad; la especie la da el índice de clase. Se anima con el contador de la entidad
 *  (tickCount + partial). Las mascotas con dragón dibujan la transformación y el dragón. */
public class PetRenderer extends EntityRenderer<PetEntity> {
    /** ItemStack por ModelData (180 posibles), creados bajo demanda. */
    private static final ItemStack[] STACKS = new ItemStack[180];

    public PetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(PetEntity e) {
        // Textura de relleno: las piezas se dibujan como ítems con su propia textura.
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }

    /**
     * The model must be in 0..179, the size of STACKS. Each stack is created on first use and
     * shared by every later draw.
     */
    private static ItemStack stack(int model) {
        ItemStack s = STACKS[model];
        if (s == null) {
            s = new ItemStack(ModItems.PET_PART.get());
            s.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(model));
            STACKS[model] = s;
        }
        return s;
    }

    // ===== Transformación al dragón =====
    // Estado por entidad: animación del dragón, entradas del animador y el rugido tras transformarse.
    private static final class DState {
        final DragonAnim.State anim = new DragonAnim.State();
        final DragonAnim.In in = new DragonAnim.In();
        boolean sawTransform;
        float roarUntil = -1000f;
    }
    /**
     * Weak keys let the state of a removed entity be dropped without explicit cleanup.
     */
    private static final Map<PetEntity, DState> DSTATES =
            new WeakHashMap<>();

    /**
     * Smoothstep. Clamping first makes inputs past 1, such as p / 0.55, hold at 1.
     */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Dibuja el dragón y, mientras dura la transformación (60 ticks), el recluta encogiéndose y el
     *  dragón creciendo con un temblor. Al terminar, el dragón ruge durante 40 ticks. */
    private void renderDragon(PetEntity e, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        DragonDefs.Dragon def = e.dragonDef();
        DState ds = DSTATES.computeIfAbsent(e, k -> new DState());
        float t = e.tickCount + partial;
        int tt = e.transformTicks();
        // Progress runs from 0 to 1 as transformTicks counts down, and subtracting partial smooths
        // it between ticks. For example, with TRANSFORM_TICKS at 60, tt 30 and partial 0 give p =
        // 0.5. Outside a transformation p is 1.
        float p = tt > 0 ? Mth.clamp(1f - (tt - partial) / (float) PetEntity.TRANSFORM_TICKS, 0f, 1f) : 1f;
        if (tt > 0) {
            ds.sawTransform = true;
        } else if (ds.sawTransform) {
            ds.sawTransform = false;
            ds.roarUntil = t + 40f;
        }
        // The recruit shrinks from 1 to 0 by p = 0.55. For example, p = 0.275 gives smooth(0.5) =
        // 0.5.
        float small = tt > 0 ? 1f - smooth(p / 0.55f) : 0f;
        // The dragon stays hidden until p = 0.35, then appears at 0.2 and grows to 1 at p = 1.
        // Between 0.35 and 0.55 both figures are drawn.
        float big = tt > 0 ? (p < 0.35f ? 0f : 0.2f + 0.8f * smooth((p - 0.35f) / 0.65f)) : 1f;
        float rot = Mth.rotLerp(partial, e.yRotO, e.getYRot());
        // Block and sky light are raised to at least 9, so the model is never drawn darker than
        // that.
        int l = LightTexture.pack(Math.max(LightTexture.block(light), 9), Math.max(LightTexture.sky(light), 9));
        ps.pushPose();
        ps.mulPose(Axis.YP.rotationDegrees(-rot));
        if (tt > 0) { // temblor que crece con la carga
            float sh = 0.02f + 0.1f * p * p;
            ps.translate(Mth.sin(t * 2.7f) * sh, Mth.sin(t * 3.3f + 1f) * sh * 0.6f, Mth.cos(t * 2.3f) * sh);
        }
        if (small > 0.01f) { // el recluta encogiéndose en el centro del temblor
            ps.pushPose();
            ps.scale(small, small, small);
            // The recruit is drawn at full block light and at the maximum pet level. Its intensity
            // rises from 2.4 to 4.4 with p.
            drawPet(ps, buf, LightTexture.pack(15, Math.max(LightTexture.sky(light), 9)), e.classIndex(),
                    PlayerRpgData.MAX_PET_LEVEL, t, 2.4f + 2.0f * p, false);
            ps.popPose();
        }
        if (big > 0.01f) { // dragón creciendo desde el centro + su anim-state
            DragonAnim.In in = ds.in;
            in.t = t;
            in.landed = e.isLanded();
            in.mounted = e.isVehicle();
            in.state = e.state();
            in.spdTick = (float) Math.hypot(e.getX() - e.xo, e.getZ() - e.zo);
            in.vyTick = (float) (e.getY() - e.yo);
            // Wrapping keeps a turn across ±180° from reading as a jump of about 360°.
            in.yawDelta = Mth.wrapDegrees(e.getYRot() - e.yRotO);
            in.gui = false;
            // rugido: al final de la transformación y durante 40 ticks después
            in.roarBoost = tt > 0 ? Mth.clamp((p - 0.6f) * 2.5f, 0f, 1f)
                    : Mth.clamp((ds.roarUntil - t) / 40f, 0f, 1f);
            LocalPlayer me = Minecraft.getInstance().player;
            float ly = 0f, lp = 0f;
            if (e.state() >= PetEntity.ATTACK) { // estados >= 2: usar su propio pitch, no mirar al jugador
                lp = e.getXRot();
            } else if (me != null && !e.isVehicle() && me.distanceToSqr(e) < 24 * 24) { // mirar al jugador
                double dx = me.getX() - e.getX();
                double dz = me.getZ() - e.getZ();
                double dy = me.getEyeY() - (e.getY() + def.mouth()[1]);
                // The world yaw toward the player becomes a head yaw relative to the body, limited
                // to ±70°. Pitch is limited to -25..35°.
                float wy = (float) (Mth.atan2(-dx, dz) * 180.0 / Math.PI);
                ly = Mth.clamp(-Mth.wrapDegrees(wy - rot), -70f, 70f);
                lp = Mth.clamp((float) (-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI),
                        -25f, 35f);
            }
            in.lookYaw = ly;
            in.lookPitch = lp;
            ps.pushPose();
            if (e.isVehicle()) { // montada: pitch sobre el lomo + banqueo al girar
                // Pitch and bank pivot 2.2 blocks up rather than at the feet.
                ps.translate(0.0, 2.2, 0.0);
                ps.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partial, e.xRotO, e.getXRot())));
                // Bank is 2.2° per degree of yaw change this tick, capped at ±28°. For example, a
                // 10° turn banks 22°.
                float bank = Mth.clamp(Mth.wrapDegrees(e.getYRot() - e.yRotO) * 2.2f, -28f, 28f);
                ps.mulPose(Axis.ZP.rotationDegrees(bank));
                ps.translate(0.0, -2.2, 0.0);
            }
            if (big != 1f) {
                ps.scale(big, big, big);
            }
            DragonRenderer.draw(ps, buf, l, def, ds.anim, in);
            ps.popPose();
        }
        ps.popPose();
    }

    @Override
    public void render(PetEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        if (e.dragonCapable() && e.dragonDef() != null) {
            renderDragon(e, partial, ps, buf, light);
            // el nombre se dibuja si no está montada; sobre el dragón, o a la altura normal
            // mientras dura la transformación.
            if (!e.isVehicle()) {
                // During the transformation the name keeps its normal height. Afterwards it moves
                // by nameHeight − 2.9.
                float lift = e.transformTicks() > 0 ? 0f : (e.dragonDef().nameHeight() - 2.4f - 0.5f);
                ps.pushPose();
                ps.translate(0f, lift, 0f);
                super.render(e, yaw, partial, ps, buf, light);
                ps.popPose();
            }
            return;
        }
        float t = e.tickCount + partial;
        int st = e.state();
        // Each state gets a fixed intensity. Mounting raises it to at least 2.4.
        float intensity = st == PetEntity.MOVING ? 1.45f : st == PetEntity.ATTACK ? 1.9f : st == PetEntity.ABILITY ? 2.3f : 1f;
        if (e.isVehicle()) {
            intensity = Math.max(intensity, 2.4f); // montada: animación más intensa
        }
        float lunge = st == PetEntity.ATTACK ? 1.08f : st == PetEntity.ABILITY ? 1.14f : 1f;
        float rot = Mth.rotLerp(partial, e.yRotO, e.getYRot());

        ps.pushPose();
        ps.mulPose(Axis.YP.rotationDegrees(-rot));
        if (e.isVehicle()) { // montada: pitch + banqueo al girar
            ps.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partial, e.xRotO, e.getXRot())));
            float bank = Mth.clamp(Mth.wrapDegrees(e.getYRot() - e.yRotO) * 2.2f, -28f, 28f);
            ps.mulPose(Axis.ZP.rotationDegrees(bank));
        }
        ps.scale(lunge, lunge, lunge);
        int l = LightTexture.pack(Math.max(LightTexture.block(light), 9), Math.max(LightTexture.sky(light), 9));
        drawPet(ps, buf, l, e.classIndex(), e.petLevel(), t, intensity, false);
        ps.popPose();
        if (!e.isVehicle()) { // el nombre no tapa al jugador montado
            super.render(e, yaw, partial, ps, buf, light);
        }
    }

    /** Dibuja el dragón de la clase con el estado de animación `st`. Si la clase no tiene dragón,
     *  no hace nada. */
    public static void drawDragon(PoseStack ps, MultiBufferSource buf, int light, int classIdx, float t,
            DragonAnim.State st, DragonAnim.In in) {
        DragonDefs.Dragon def = DragonDefs.has(classIdx) ? DragonDefs.DRAGONS[classIdx] : null;
        if (def == null) {
            return;
        }
        in.t = t;
        // GUI drawing always shows the dragon airborne.
        in.gui = true;
        in.landed = false;
        DragonRenderer.draw(ps, buf, light, def, st, in);
    }

    public static void drawPet(PoseStack ps, MultiBufferSource buf, int light, int classIdx, int level,
            float t, float intensity, boolean gui) {
        // An out-of-range class index falls back to the first or last pet.
        PetDefs.Pet def = PetDefs.PETS[Mth.clamp(classIdx, 0, PetDefs.PETS.length - 1)];
        // Each level adds 1.2% to the size, and outside the GUI the pet is drawn at 0.62. For
        // example, level 10 in the world gives scale × 0.62 × 1.12.
        float sc = def.scale() * (gui ? 1f : 0.62f) * (1f + 0.012f * level);
        ItemRenderer ir = Minecraft.getInstance().getItemRenderer();
        ps.pushPose();
        ps.scale(sc, sc, sc);
        for (PetDefs.Part p : def.parts()) {
            ps.pushPose();
            ps.translate(p.ox(), p.oy(), p.oz());
            // `intensity` amplifica/acelera la animación manteniendo el mismo estilo
            float a = t * p.speed() * (0.85f + 0.15f * intensity) + p.phase();
            switch (p.kind()) {
                case 1: // salto vertical
                    // Amplitudes are in sixteenths of a block.
                    ps.translate(0f, Mth.sin(a) * p.amp() / 16f, 0f);
                    break;
                case 2: // vaivén alrededor del pivote
                    // The swing amplitude grows with intensity but is capped at 1.5×.
                    rotAbout(ps, p, p.axis(), Mth.sin(a * (0.8f + 0.2f * intensity)) * p.amp() * Math.min(1.5f, intensity));
                    break;
                case 3: // giro continuo
                    rotAbout(ps, p, p.axis(), (float) Math.toDegrees(t * p.speed() * (0.8f + 0.2f * intensity) + p.phase()));
                    break;
                case 4: // órbita flotante
                    ps.translate(Mth.cos(a) * p.amp() / 16f, Mth.sin(a * 1.7f) * p.amp() / 16f * 0.25f,
                            Mth.sin(a) * p.amp() / 16f);
                    break;
                case 5: { // respiración (escala sobre el pivote)
                    // The breathing amplitude is capped at 2× intensity.
                    float s = 1f + Mth.sin(a) * p.amp() * Math.min(2f, intensity);
                    ps.translate(p.px(), p.py(), p.pz());
                    ps.scale(s, s, s);
                    ps.translate(-p.px(), -p.py(), -p.pz());
                    break;
                }
                default:
                    break;
            }
            ir.renderStatic(stack(p.model()), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
                    ps, buf, Minecraft.getInstance().level, 0);
            ps.popPose();
        }
        ps.popPose();
    }

    /** Gira `deg` ° sobre (px,py,pz) en torno al eje local (0 X · 1 Y · 2 Z). */
    private static void rotAbout(PoseStack ps, PetDefs.Part p, int axis, float deg) {
        ps.translate(p.px(), p.py(), p.pz());
        var qaxis = axis == 0 ? Axis.XP : axis == 1 ? Axis.YP : Axis.ZP;
        ps.mulPose(qaxis.rotationDegrees(deg));
        ps.translate(-p.px(), -p.py(), -p.pz());
    }
}
