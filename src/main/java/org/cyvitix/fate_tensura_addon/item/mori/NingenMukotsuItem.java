/*
 * Defines a GeckoLib-animated netherite sword that stores a two-way form flag and a lock deadline
 * in the stack's custom data component. On the server, use first hands the stack to the burst
 * handler. Only if that returns false and the game time has reached the stored lock does it flip
 * the form, clear the lock, play a form-specific sound and show the new form on the action bar.
 * The static cross and setCross methods read and write the same flag and lock for other code, and
 * the tooltip reads the flag to show the current form. Durability loss, repair items and the
 * durability tooltip are handed to the shared relic durability helper.
 */
package org.cyvitix.fate_tensura_addon.item.mori;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

import org.cyvitix.fate_tensura_addon.item.gilgamesh.RelicDurability;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Relic sword with extra reach; using it toggles between the thrust and cross forms stored on the stack. */
public class NingenMukotsuItem extends SwordItem implements GeoItem {
    /**
     * Custom-data key for the form flag: true means cross, while false or a missing key means
     * thrust.
     */
    public static final String FORM = "fate_mukotsu_cross";
    /**
     * Custom-data key for the game-time tick before which use refuses to toggle the form.
     */
    public static final String LOCK = "fate_mukotsu_lock";

    /**
     * Identifier of the reach modifier that withReach adds.
     */
    private static final ResourceLocation REACH = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "mukotsu_reach");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NingenMukotsuItem() {
        // Attack bonus 9 and speed -2.9 go through the tier's attribute builder, then withReach
        // adds reach on top; the durability of 4000 matches what getMaxDamage returns.
        super(Tiers.NETHERITE, new Item.Properties().stacksTo(1).fireResistant()
                .rarity(net.minecraft.world.item.Rarity.EPIC)
                .durability(4000)
                .attributes(withReach(SwordItem.createAttributes(Tiers.NETHERITE, 9, -2.9f))));
    }

    private static ItemAttributeModifiers withReach(ItemAttributeModifiers base) {
        // Adds a flat 1.5 to entity interaction range, applied only while the item is held in the
        // main hand, alongside the sword's damage and speed modifiers.
        return base.withModifierAdded(
                net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(REACH, 1.5, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
    }

    public static boolean cross(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or without the key, reads as thrust, because getBoolean
        // returns false for a missing key.
        return data != null && data.copyTag().getBoolean(FORM);
    }

    public static void setCross(ItemStack stack, boolean cross, long lockUntil) {
        // Copies the existing tag, or an empty one, so that other keys in the custom data survive.
        // Both keys are always written, and the rebuilt component is set back on the stack, since
        // changing the copy alone would not reach the stack.
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(FORM, cross);
        tag.putLong(LOCK, lockUntil);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static long lock(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // Missing data or a missing key gives 0, so a fresh stack is unlocked at any non-negative
        // game time.
        return data == null ? 0L : data.copyTag().getLong(LOCK);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; the toggle, sound and message happen on the server.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);
        // A burst takes priority: when it returns true, the form is left as it is and the lock is
        // not checked.
        if (NingenMukotsu.burst(player, stack)) return InteractionResultHolder.success(stack);
        // Example: with a lock of 1200, use is refused at game time 1199 and allowed from 1200
        // onward.
        if (level.getGameTime() < lock(stack)) {
            player.displayClientMessage(Component.translatable(
                    "item.fate_tensura_addon.ningen_mukotsu.locked").withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        boolean nextCross = !cross(stack);
        // Passing 0 clears any existing lock, so a manual toggle leaves no lock behind.
        setCross(stack, nextCross, 0L);
        // A null player sends the sound to every nearby listener, including the user; the pitch is
        // 1.2 for cross and 0.9 for thrust.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                nextCross ? SoundEvents.TRIDENT_RIPTIDE_1.value() : SoundEvents.ARMOR_EQUIP_IRON.value(),
                SoundSource.PLAYERS, 0.8f, nextCross ? 1.2f : 0.9f);
        player.displayClientMessage(Component.translatable(nextCross
                ? "item.fate_tensura_addon.ningen_mukotsu.cross"
                : "item.fate_tensura_addon.ningen_mukotsu.thrust").withStyle(ChatFormatting.DARK_RED), true);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility abilityAction) {
        // Blocks sweep attacks in both forms and keeps every other ability that the parent sword
        // allows.
        return abilityAction != ItemAbilities.SWORD_SWEEP && super.canPerformAction(stack, abilityAction);
    }

    /**
     * The value returned by the relic helper is used as the damage taken, in place of the incoming
     * amount.
     */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
            Consumer<net.minecraft.world.item.Item> onBroken) { return RelicDurability.cap(stack, amount); }

    /**
     * Only the relic helper decides which items repair the sword; the netherite tier plays no
     * part.
     */
    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return RelicDurability.repairs(repair); }

    // The tiered parent sets the tier's durability after the given properties.
    @Override
    public int getMaxDamage(ItemStack stack) { return 4000; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
            net.minecraft.world.item.TooltipFlag flag) {
        // Shows the current form using the same translation keys as the action-bar message in use.
        tooltip.add(Component.translatable(cross(stack)
                ? "item.fate_tensura_addon.ningen_mukotsu.cross"
                : "item.fate_tensura_addon.ningen_mukotsu.thrust").withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.translatable("item.fate_tensura_addon.ningen_mukotsu.tooltip")
                .withStyle(ChatFormatting.GRAY));
        RelicDurability.tooltip(stack, tooltip);
    }

    /**
     * No animation controllers are registered.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
