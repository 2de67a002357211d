// Stand-in for Minecraft's ArmorItem: worn in its slot by use; gives armour from its material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /** The material is read lazily: it may be registered after the item. */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.name);
        // Only armor is granted; Minecraft also adds the material's toughness and knockback
        // resistance.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, material.value().getDefense(type),
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.bySlot(type.slot))
                .build();
    }

    /** Swaps the held piece with what is worn in its slot. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Swaps with no checks, where Minecraft refuses when the worn piece has Curse of Binding
        // or is identical to the held one.
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(type.slot);
        player.setItemSlot(type.slot, held.copy());
        player.setItemInHand(hand, worn.isEmpty() ? ItemStack.EMPTY : worn.copy());
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"), CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"), BOOTS(EquipmentSlot.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final int durability;
        private final String name;

        Type(EquipmentSlot slot, int durability, String name) {
            this.slot = slot;
            this.durability = durability;
            this.name = name;
        }

        public int getDurability(int multiplier) {
            return durability * multiplier;
        }
    }
}
