// Stand-in for Minecraft's DamageTypeTags: the damage groups the mod asks about.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    /**
     * Tags hold only these keys, a small part of Minecraft's.
     */
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            TagKey.of("bypasses_invulnerability", Set.of(DamageTypes.GENERIC_KILL));
    public static final TagKey<DamageType> BYPASSES_ARMOR =
            TagKey.of("bypasses_armor", Set.of(DamageTypes.GENERIC_KILL, DamageTypes.FALL, DamageTypes.ON_FIRE));
    public static final TagKey<DamageType> IS_FIRE = TagKey.of("is_fire", Set.of(DamageTypes.ON_FIRE));

    private DamageTypeTags() {
    }
}
