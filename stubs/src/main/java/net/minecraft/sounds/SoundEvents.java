// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Direct holders here; Minecraft's are registry references.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.armor.equip_netherite")));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));

    private SoundEvents() {
    }
}
