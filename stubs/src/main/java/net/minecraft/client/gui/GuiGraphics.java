// Stand-in for Minecraft's GuiGraphics: 2D drawing that records the texts drawn (where they land on screen);
// fills, sprites and colours draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** A text drawn, with the screen position of its centre. */
    public record Text(String text, float x, float y) {
    }

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<float[]> scissors = new ArrayDeque<>();
    /** Every text drawn so far, in order. */
    public final List<Text> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** The texts drawn so far, as plain strings. */
    public List<String> strings() {
        return texts.stream().map(Text::text).toList();
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void setColor(float r, float g, float b, float a) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) {
    }

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uWidth, int vHeight,
            int texWidth, int texHeight) {
    }

    /** Clips what follows to the rectangle (in the current pose), inside any enclosing clip. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector3f a = pose.last().pose().transformPosition(x1, y1, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x2, y2, 0, new Vector3f());
        float[] r = {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
        float[] outer = scissors.peekLast();
        if (outer != null) {
            r = new float[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]), Math.min(r[2], outer[2]),
                    Math.min(r[3], outer[3])};
        }
        scissors.addLast(r);
    }

    public void disableScissor() {
        scissors.pollLast();
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int w = font.width(text);
        record(text, x + w / 2F, y + font.lineHeight / 2F);
        return x + w + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.toString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the item's model as a 16 px icon. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        pose.translate(x + 8F, y + 8F, 150F);
        pose.scale(16F, -16F, 16F);
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, bufferSource, minecraft.level, 0);
        pose.popPose();
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        renderComponentTooltip(font, List.of(stack.getHoverName()), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x + 12, y - 12 + i * 10, -1);
    }

    private void record(String text, float cx, float cy) {
        Vector3f p = pose.last().pose().transformPosition(cx, cy, 0, new Vector3f());
        float[] s = scissors.peekLast();
        if (s != null && (p.x < s[0] || p.x >= s[2] || p.y < s[1] || p.y >= s[3])) return;
        texts.add(new Text(text, p.x, p.y));
    }
}
