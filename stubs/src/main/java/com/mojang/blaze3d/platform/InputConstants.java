// Stand-in for Mojang's InputConstants: GLFW key codes, press/release actions and the keys mappings bind to.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int KEY_SPACE = 32;
    public static final int KEY_A = 65;
    public static final int KEY_B = 66;
    public static final int KEY_D = 68;
    public static final int KEY_F = 70;
    public static final int KEY_G = 71;
    public static final int KEY_K = 75;
    public static final int KEY_R = 82;
    public static final int KEY_S = 83;
    public static final int KEY_V = 86;
    public static final int KEY_W = 87;
    public static final int KEY_Z = 90;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_F3 = 292;
    public static final int KEY_F5 = 294;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;

    private InputConstants() {
    }

    /** A keyboard key by its name ("key.keyboard.escape", "key.keyboard.f3"); null for others. */
    public static Key getKey(String name) {
        // Only these two names are known here and any other gives null, unlike the game's
        // InputConstants, which knows every key name and throws for an unknown one.
        Integer code = Map.of("key.keyboard.escape", KEY_ESCAPE, "key.keyboard.f3", KEY_F3).get(name);
        return code == null ? null : Type.KEYSYM.getOrCreate(code);
    }

    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** A physical key or mouse button. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** Letters and digits show as themselves; other keys by name. */
        public Component getDisplayName() {
            if (type == Type.MOUSE) {
                return Component.literal(value == MOUSE_BUTTON_LEFT ? "Left Button"
                        : value == MOUSE_BUTTON_RIGHT ? "Right Button" : "Button " + (value + 1));
            }
            if (value >= '0' && value <= '9' || value >= 'A' && value <= 'Z') {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.literal(switch (value) {
                case KEY_SPACE -> "Space";
                case KEY_LSHIFT -> "Left Shift";
                case KEY_LCONTROL -> "Left Control";
                default -> "Key " + value;
            });
        }

        @Override
        public String toString() {
            return getDisplayName().getString();
        }
    }
}
