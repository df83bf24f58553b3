/*
 * Item tied to one living entity: of() stamps a new stack with the target's UUID, display name and
 * an expiry game tick in custom data, and the other methods read that data back. On the server,
 * inventoryTick checks every 10 ticks and deletes the stack once the expiry passes or the target
 * is gone or dead. use() hands the stack to ZabaniyaSkill.crush on the server. Hearts cannot be
 * dropped, loop a beating animation and are named after their target.
 */
package org.cyvitix.fate_tensura_addon.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.hassan.ZabaniyaSkill;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ZabaniyaHeartItem extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Built once and shared by every stack; thenLoop replays the beat animation without end.
     */
    private static final RawAnimation BEAT = RawAnimation.begin().thenLoop("beat");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks; setAndContinue keeps the looping animation playing on each frame.
        controllers.add(new AnimationController(this, "beat", 0, state -> state.setAndContinue(BEAT)));
    }

    public ZabaniyaHeartItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC));
    }

    /** Builds a heart bound to {@code target}, with its name and an expiry tick. */
    public static ItemStack of(LivingEntity target, long expires) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Target", target.getUUID());
        // The name is stored as plain text at creation, so getName keeps showing it even if the
        // target is later renamed.
        tag.putString("Name", target.getName().getString());
        // Expires is an absolute game tick that inventoryTick compares with the server's game
        // time.
        tag.putLong("Expires", expires);
        ItemStack stack = new ItemStack(Fate_tensura_addon.ZABANIYA_HEART.get());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        // Missing data reads as an empty tag, so absent keys yield defaults such as an empty
        // string or 0 instead of null.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public static UUID target(ItemStack stack) {
        CompoundTag tag = data(stack);
        // Falls back to a fixed UUID when the tag has no Target entry.
        return tag.hasUUID("Target") ? tag.getUUID("Target") : new UUID(0L, 0L);
    }

    /** The first heart in the player's main inventory, else the offhand one, or EMPTY. */
    public static ItemStack find(Player player) {
        // Returns the live stack from the inventory list, so callers that change it change the
        // player's item; hotbar and main slots are searched before the offhand.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(Fate_tensura_addon.ZABANIYA_HEART.get()))
                return stack;
        }
        ItemStack off = player.getOffhandItem();
        return off.is(Fate_tensura_addon.ZABANIYA_HEART.get()) ? off : ItemStack.EMPTY;
    }

    @Override
    public Component getName(ItemStack stack) {
        String name = data(stack).getString("Name");
        // A heart without a stored name keeps the item's default name.
        return name.isEmpty() ? super.getName(stack)
                : Component.translatable("item.fate_tensura_addon.zabaniya_heart.of", name);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server runs crush; the client just reports success so the use registers on both
        // sides.
        if (!level.isClientSide)
            ZabaniyaSkill.crush(player, stack);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity holder, int slot, boolean selected) {
        // Checks run on the server once per 10 game ticks, for example at times 1000 and 1010 but
        // not 1005.
        if (!(level instanceof ServerLevel server) || server.getGameTime() % 10L != 0L)
            return;
        // getEntity looks only in this server level, so a target in another dimension or unloaded
        // is treated as gone.
        Entity target = server.getEntity(target(stack));
        if (server.getGameTime() > data(stack).getLong("Expires")
                || !(target instanceof LivingEntity living) || !living.isAlive()) {
            // Setting the count to zero empties the stack in place; with Expires at 2000, the
            // check at 2000 keeps it and the one at 2010 removes it.
            stack.setCount(0);
            if (holder instanceof Player player)
                player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.zabaniya.faded")
                        .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /** Hearts cannot be dropped. */
    @Override
    public boolean onDroppedByPlayer(ItemStack stack, Player player) {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.zabaniya_heart.tooltip").withStyle(ChatFormatting.DARK_RED));
    }
}
