/*
 * Declares the mod's six key mappings under one controls category and registers them during
 * mod-bus client setup. Other code reads the public fields, for example the client tick that
 * drains skill and menu clicks.
 */
package com.evbenia.mod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** The mod's key mappings (character menu, target lock, four skills), on keys vanilla leaves free. */
@EventBusSubscriber(modid = "evbenia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Keys {
    private Keys() {}

    private static final String CATEGORY = "key.categories.evbenia";

    /**
     * Default binding: K for the menu, R for target lock; players can rebind both.
     */
    public static final KeyMapping MENU = new KeyMapping("key.evbenia.menu", InputConstants.KEY_K, CATEGORY);
    public static final KeyMapping TARGET = new KeyMapping("key.evbenia.target", InputConstants.KEY_R, CATEGORY);
    /**
     * Array position is the skill slot sent to the server: Z, G, V and B cast slots 0 to 3.
     */
    public static final KeyMapping[] SKILLS = {
            new KeyMapping("key.evbenia.skill1", InputConstants.KEY_Z, CATEGORY),
            new KeyMapping("key.evbenia.skill2", InputConstants.KEY_G, CATEGORY),
            new KeyMapping("key.evbenia.skill3", InputConstants.KEY_V, CATEGORY),
            new KeyMapping("key.evbenia.skill4", InputConstants.KEY_B, CATEGORY),
    };

    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent e) {
        e.register(MENU);
        e.register(TARGET);
        // A mapping left out here would not appear in the controls screen.
        for (KeyMapping k : SKILLS) e.register(k);
    }
}
