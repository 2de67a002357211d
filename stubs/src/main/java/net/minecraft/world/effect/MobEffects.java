// Stand-in for Minecraft's MobEffects: the vanilla effects the mod applies, as holders.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /**
     * Direct holders here; Minecraft's effect holders are registry references.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = effect("speed", true);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect("slowness", false);
    public static final Holder<MobEffect> DIG_SPEED = effect("haste", true);
    public static final Holder<MobEffect> DAMAGE_BOOST = effect("strength", true);
    public static final Holder<MobEffect> REGENERATION = effect("regeneration", true);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = effect("resistance", true);
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance", true);
    public static final Holder<MobEffect> INVISIBILITY = effect("invisibility", true);
    public static final Holder<MobEffect> BLINDNESS = effect("blindness", false);
    public static final Holder<MobEffect> WEAKNESS = effect("weakness", false);
    public static final Holder<MobEffect> POISON = effect("poison", false);
    public static final Holder<MobEffect> WITHER = effect("wither", false);
    /**
     * Glowing is neutral in Minecraft; the stub's flag can only mark it not beneficial.
     */
    public static final Holder<MobEffect> GLOWING = effect("glowing", false);
    public static final Holder<MobEffect> LEVITATION = effect("levitation", false);
    public static final Holder<MobEffect> SLOW_FALLING = effect("slow_falling", true);
    public static final Holder<MobEffect> DARKNESS = effect("darkness", false);

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name, boolean good) {
        return Holder.direct(new MobEffect("effect.minecraft." + name, good));
    }
}
