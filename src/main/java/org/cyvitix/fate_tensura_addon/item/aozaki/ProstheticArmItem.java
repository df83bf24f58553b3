package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.body.Body;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * A prosthetic arm worn in body slot 1 or 2. It grips a weakened spirit in reach and holds it as
 * data on the item, releasing it again on the next grip.
 */
public class ProstheticArmItem extends TrinketItem {
    /** Grip threshold: health ratio at or below which a spirit may be taken. */
    public static final float GRAB_HP = 0.3F;
    /** How far the arm reaches, in blocks. */
    public static final double REACH = 4.0;

    /**
     * Holds the saved entity data; "SpiritName" is stored next to it for display.
     */
    private static final String SPIRIT = "Spirit";

    public ProstheticArmItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /** Does the entity carry the spirit trait? */
    public static boolean spirit(LivingEntity entity) {
        return FateTraits.has(entity, FateTrait.SPIRIT);
    }

    /** The arm worn in body slot 1 or 2, or an empty stack. */
    public static ItemStack worn(Player player) {
        Body body = Body.of(player);
        // Slot 1 is checked first, so if both slots hold an arm, slot 1 is used.
        for (int slot : new int[]{1, 2}) {
            if (body.items.get(slot).getItem() instanceof ProstheticArmItem) {
                return body.items.get(slot);
            }
        }
        return ItemStack.EMPTY;
    }

    /** Does the arm hold a spirit? */
    public static boolean holdsSpirit(ItemStack stack) {
        return held(stack).contains(SPIRIT);
    }

    /**
     * Returns a copy; changes must be set back on the stack.
     */
    private static CompoundTag held(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    /** Release the held spirit in front of the player, or grip the weakened spirit being looked at. */
    public static void grip(ServerPlayer player) {
        ItemStack arm = worn(player);
        if (arm.isEmpty()) {
            say(player, ChatFormatting.GRAY, "no_arm");
            return;
        }
        var level = player.serverLevel();
        CompoundTag tag = held(arm);
        // A full arm only releases; gripping is possible only once it is empty again.
        if (tag.contains(SPIRIT)) {
            //Release: the spirit appears where the reach ray ends, or beside the block it hits.
            var hit = level.clip(new net.minecraft.world.level.ClipContext(player.getEyePosition(),
                    player.getEyePosition().add(player.getLookAngle().scale(REACH)),
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            // On a miss the spirit appears at full reach. On a block hit it appears at the bottom
            // centre of the block beside the hit face.
            net.minecraft.world.phys.Vec3 at = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                    ? hit.getLocation() : net.minecraft.world.phys.Vec3.atBottomCenterOf(hit.getBlockPos().relative(hit.getDirection()));
            // Position is applied before the entity is added, so it never appears at its old saved
            // spot.
            var spirit = net.minecraft.world.entity.EntityType.loadEntityRecursive(tag.getCompound(SPIRIT), level,
                    e -> { e.moveTo(at.x, at.y, at.z, e.getYRot(), e.getXRot()); return e; });
            // Data is cleared only after a successful spawn. A failed spawn keeps the spirit in
            // the arm and sends no message.
            if (spirit != null && level.addFreshEntity(spirit)) {
                tag.remove(SPIRIT);
                tag.remove("SpiritName");
                if (tag.isEmpty()) arm.remove(DataComponents.CUSTOM_DATA);
                else arm.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
                level.playSound(null, at.x, at.y, at.z,
                        net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.2F);
                say(player, ChatFormatting.AQUA, "released", spirit.getDisplayName());
            }
            return;
        }
        var target = MagecraftHelper.lookTarget(player, REACH);
        if (target == null) {
            say(player, ChatFormatting.GRAY, "nothing");
            return;
        }
        // Needs the spirit trait, a Mob, and health at or below 30% of max; with 20 max health, 6
        // or less.
        if (!spirit(target) || !(target instanceof net.minecraft.world.entity.Mob mob)
                || target.getHealth() > target.getMaxHealth() * GRAB_HP) {
            say(player, ChatFormatting.GRAY, "cannot", target.getDisplayName());
            return;
        }
        CompoundTag saved = new CompoundTag();
        // If saving fails, nothing is stored and the mob stays in the world.
        if (!mob.save(saved)) return;
        // Riders stay in the world, so only the spirit itself is held.
        saved.remove("Passengers");
        tag.put(SPIRIT, saved);
        // Name is frozen as plain text at grip time for the tooltip and spiritName.
        tag.putString("SpiritName", target.getDisplayName().getString());
        // Data is written to the arm before the mob is discarded, so the spirit is never in
        // neither place.
        arm.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        mob.discard();
        level.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
        say(player, ChatFormatting.AQUA, "grabbed", target.getDisplayName());
    }

    private static void say(Player player, ChatFormatting colour, String key, Object... args) {
        player.displayClientMessage(Component.translatable("fate_tensura_addon.prosthetic_arm." + key, args)
                .withStyle(colour), true);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glint shows exactly when a spirit is held.
        return holdsSpirit(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, components, tooltipFlag);
        CompoundTag tag = held(stack);
        if (tag.contains(SPIRIT)) {
            components.add(Component.translatable("fate_tensura_addon.prosthetic_arm.holds",
                    tag.getString("SpiritName")).withStyle(ChatFormatting.AQUA));
        }
    }

    /** The held spirit's name, or null when the arm holds none. */
    @Nullable
    public static String spiritName(ItemStack stack) {
        CompoundTag tag = held(stack);
        return tag.contains(SPIRIT) ? tag.getString("SpiritName") : null;
    }
}
