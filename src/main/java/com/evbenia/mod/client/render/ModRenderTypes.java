/*
 * Defines three static render types for position-color quad geometry, each built through
 * RenderType's protected create factory and composite state constants, with the same vertex format
 * and buffer size. Extending RenderType is what gives these static fields access to those
 * protected members. Only the static fields are meant for use: the class is final and its one
 * private constructor throws.
 */
package com.evbenia.mod.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Types de rendu propres aux couches d'effet.
 */
public final class ModRenderTypes extends RenderType {

    private ModRenderTypes(String n, VertexFormat fmt, VertexFormat.Mode mode, int buf, boolean crum, boolean sort,
            Runnable setup, Runnable clear) {
        super(n, fmt, mode, buf, crum, sort, setup, clear);
        // The throw comes right after super, which the Java constructor rules require, so any call
        // to this constructor fails and the class serves only as a holder for the static render
        // types.
        throw new IllegalStateException("No instanciable");
    }

    /**
     * Position–couleur en quads, additif (LIGHTNING_TRANSPARENCY), sans culling ni écriture de profondeur.
     */
    public static final RenderType GLOW = create(
            "evbenia_glow",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256 * 1024,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Position–couleur en quads, translucide, trié à l'envoi, sans culling ni écriture de profondeur.
     */
    public static final RenderType DARK = create(
            "evbenia_dark",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256 * 1024,
            false,
            true,
        CompositeState.builder()
            .setShaderState(POSITION_COLOR_SHADER)
            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
            .setCullState(NO_CULL)
            .setWriteMaskState(COLOR_WRITE)
            .createCompositeState(false));

    /**
     * Position–couleur en quads, opaque, sans culling.
     */
    public static final RenderType SOLID = create(
            "evbenia_solid",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256 * 1024,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));
}
