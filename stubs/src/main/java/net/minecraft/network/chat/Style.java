// Stand-in for Minecraft's Style: colour, bold/italic and click/hover events of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public TextColor getColor() {
        return color;
    }

    public Style withColor(TextColor c) {
        return new Style(c, bold, italic, clickEvent, hoverEvent);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(ChatFormatting f) {
        return f != null && f.isColor() ? withColor(f.getColor()) : this;
    }

    public Style withBold(Boolean b) {
        return new Style(color, b, italic, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean i) {
        return new Style(color, bold, i, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, bold, italic, e, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, bold, italic, clickEvent, e);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            // Here RESET and underline-like formats change nothing; Minecraft applies them, with
            // RESET giving EMPTY.
            default -> withColor(f);
        };
    }
}
