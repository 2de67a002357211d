// Stand-in for Minecraft's Player: inventory, abilities, cooldowns, melee attack and the player tick events.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int totalExperience;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public HumanoidArm getMainArm() {
        // Always the right arm here; in Minecraft it follows the player's main-hand setting.
        return HumanoidArm.RIGHT;
    }

    public boolean isCreative() {
        // Always false in this stub; in Minecraft it depends on the game mode.
        return false;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void sendSystemMessage(Component message) {
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - 2);
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - 2, stack);
            default -> { }
        }
    }

    /** A melee hit with the attack-damage attribute; on a hit the held item's hurtEnemy runs. */
    public void attack(Entity target) {
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Minecraft's crit also needs a charged swing and no sprinting, water or climbing, and it
        // adds charge scaling and enchantment damage; none of that happens here.
        boolean crit = fallDistance > 0 && !onGround() && !isPassenger() && target instanceof LivingEntity;
        if (crit) dmg *= 1.5F;
        ItemStack held = getMainHandItem();
        swing(InteractionHand.MAIN_HAND);
        if (!target.hurt(damageSources().playerAttack(this), dmg)) return;
        if (target instanceof LivingEntity le) {
            le.knockback(0.4, getX() - target.getX(), getZ() - target.getZ());
            if (!held.isEmpty()) held.hurtEnemy(le, this);
        }
        setLastHurtMob(target);
    }

    public void giveExperiencePoints(int amount) {
        PlayerXpEvent.XpChange ev = NeoForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(this, amount));
        // Only the total grows; Minecraft also raises the level and its progress.
        if (!ev.isCanceled()) totalExperience += ev.getAmount();
    }

    public ItemStack drop(ItemStack stack, boolean randomly) {
        // Spawns nothing and hands back the stack, where Minecraft drops an item entity and
        // returns that.
        return stack;
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        cooldowns.tick();
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
