/*
 * Keeps one puppet entity as saved entity NBT inside the stack's custom data, so the entity leaves
 * the world while carried and is rebuilt from that NBT when set down. pack writes the Puppet and
 * PuppetName keys, plus SimulacrumOf for a simulacrum; useOn reads them back, spawns the entity
 * and clears them through empty. For a simulacrum, useOn first asks Simulacra.waiting whether its
 * maker still expects it, and both useOn and inventoryTick report to Simulacra.carried, so that
 * record follows the case. Each read goes through held, which hands out a copy, so any change
 * counts only once it is written back to the stack.
 */
package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.aozaki.Simulacra;

/**
 * A case that holds one puppet — a simulacrum or a lesser puppet — as data. The owner packs a
 * puppet into it and sets it down again by using the full case on a block. While a simulacrum is
 * carried, its position is reported to Simulacra every second from the holder's safe footing.
 */
public class PuppetCaseItem extends TrinketItem {
    /**
     * Key for the saved entity NBT; its presence alone decides whether the case counts as full in
     * full, useOn, isFoil and the tooltip.
     */
    private static final String PUPPET = "Puppet";
    private static final String NAME = "PuppetName";
    //The owning magus's UUID, present only when the held puppet is a simulacrum.
    private static final String OWNER = "SimulacrumOf";

    public PuppetCaseItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Returns a copy of the custom data, or a new empty tag when the stack has none, so callers
     * must write their edits back with set or empty.
     */
    private static CompoundTag held(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    /** Is this case holding a puppet? */
    public static boolean full(ItemStack stack) {
        return held(stack).contains(PUPPET);
    }

    /**
     * Pack a puppet — lesser puppet or simulacrum — into the case the player holds. Refuses a full
     * case, simulacrum corpses and puppets the player does not own.
     */
    public static InteractionResult pack(Player player, InteractionHand hand, LivingEntity target) {
        if (!(target instanceof org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity)
                && !(target instanceof org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity)) {
            // Any other entity type gets PASS, leaving the interaction to other handling.
            return InteractionResult.PASS;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            // The client only reports success; the packing happens on the server.
            return InteractionResult.SUCCESS;
        }
        LivingEntity puppet = target;
        ItemStack held = player.getItemInHand(hand);
        // A case holds at most one puppet, so a second pack is refused before anything is saved.
        if (full(held)) {
            say(player, ChatFormatting.GRAY, "full");
            return InteractionResult.FAIL;
        }
        boolean simulacrum = puppet instanceof org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity;
        //Corpses may not be packed.
        if (simulacrum && ((org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity) puppet).corpse()) {
            // A corpse gets PASS, not FAIL, and no message.
            return InteractionResult.PASS;
        }
        //Lesser puppets answer to their owner, simulacra to their maker.
        boolean yours = simulacrum
                ? ((org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity) puppet).owner()
                        .map(player.getUUID()::equals).orElse(false)
                : ((org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity) puppet).isOwnedBy(player);
        // A simulacrum with no recorded maker gives an empty Optional, which orElse(false) turns
        // into a refusal here.
        if (!yours) {
            say(player, ChatFormatting.RED, "not_yours");
            return InteractionResult.FAIL;
        }
        //Dismount before saving so the stored puppet carries no riders or mount.
        puppet.ejectPassengers();
        puppet.stopRiding();
        CompoundTag saved = new CompoundTag();
        // If save fails, nothing has been written or discarded yet, so the puppet stays in the
        // world and the case stays empty.
        if (!puppet.save(saved)) {
            return InteractionResult.FAIL;
        }
        CompoundTag tag = held(held);
        tag.put(PUPPET, saved);
        // Every simulacrum is stored under the same translated name, not its own display name;
        // this string is what the tooltip and the unpacked message show.
        tag.putString(NAME, simulacrum
                ? net.minecraft.network.chat.Component.translatable("entity.fate_tensura_addon.simulacrum").getString()
                : puppet.getDisplayName().getString());
        if (simulacrum) {
            // Only simulacra get this key, and because ownership was checked above it always
            // equals the maker; useOn and inventoryTick use it to tell a simulacrum from a lesser
            // puppet.
            tag.putUUID(OWNER, player.getUUID());
        }
        held.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        puppet.discard();
        level.playSound(null, player.blockPosition(), SoundEvents.CHEST_CLOSE,
                SoundSource.PLAYERS, 0.8F, 1.3F);
        say(player, ChatFormatting.AQUA, "packed", tag.getString(NAME));
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        CompoundTag tag = held(stack);
        // An empty case does nothing when used on a block.
        if (!tag.contains(PUPPET)) {
            return InteractionResult.PASS;
        }
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        //A simulacrum its maker no longer waits for crumbles to dust instead of unpacking.
        if (tag.hasUUID(OWNER) && !Simulacra.waiting(level.getServer(),
                tag.getUUID(OWNER), tag.getCompound(PUPPET).getUUID("UUID"))) {
            // waiting gets the maker's UUID and the UUID stored in the puppet's NBT; when it
            // answers false, the case is emptied and no entity is spawned.
            empty(stack, tag);
            if (context.getPlayer() != null) {
                say(context.getPlayer(), ChatFormatting.GRAY, "dust");
            }
            return InteractionResult.CONSUME;
        }
        // Bottom centre of the block beside the clicked face: clicking the top of the block at 10,
        // 64, -3 gives 10.5, 65.0, -2.5.
        Vec3 at = Vec3.atBottomCenterOf(context.getClickedPos().relative(context.getClickedFace()));
        var puppet = net.minecraft.world.entity.EntityType.loadEntityRecursive(tag.getCompound(PUPPET), level,
                entity -> {
                    // Adding 180 to the user's yaw turns the puppet to face back toward whoever
                    // set it down, with level pitch.
                    entity.moveTo(at.x, at.y, at.z, context.getRotation() + 180, 0);
                    return entity;
                });
        // When loading or spawning fails, the tag is left as it was, so the puppet is still in the
        // case.
        if (puppet == null || !level.addFreshEntity(puppet)) {
            return InteractionResult.FAIL;
        }
        if (puppet instanceof org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity lesser) {
            //A lesser puppet guards the spot where it was set down.
            lesser.setGuardPost(puppet.blockPosition());
        }
        // The respawned simulacrum keeps the UUID saved in its NBT, and carried is told its new
        // dimension, position and yaw.
        if (puppet instanceof org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity simulacrum
                && tag.hasUUID(OWNER)) {
            Simulacra.carried(level.getServer(), tag.getUUID(OWNER), simulacrum.getUUID(),
                    level.dimension(), simulacrum.position(), simulacrum.getYRot());
        }
        // The name is read before empty removes it from the tag.
        String name = tag.getString(NAME);
        empty(stack, tag);
        level.playSound(null, context.getClickedPos(), SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 0.8F, 1.3F);
        if (context.getPlayer() != null) {
            say(context.getPlayer(), ChatFormatting.AQUA, "unpacked", name);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Only the three puppet keys are cleared, so any other custom data survives; when nothing is
     * left, the component is removed instead of leaving an empty one.
     */
    private static void empty(ItemStack stack, CompoundTag tag) {
        tag.remove(PUPPET);
        tag.remove(NAME);
        tag.remove(OWNER);
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        // Runs on the server every 20 ticks of the holder's own tick count, and only while a
        // player carries the case.
        if (!(level instanceof ServerLevel server) || holder.tickCount % 20 != 0 || !(holder instanceof Player player)) {
            return;
        }
        CompoundTag tag = held(stack);
        // Lesser puppets have no owner key, so only simulacra are reported; skipping airborne,
        // lava, fire and water ticks keeps the last report at a spot where the holder stood on
        // ground.
        if (!tag.hasUUID(OWNER) || !player.onGround() || player.isInLava()
                || player.isOnFire() || player.isInWater()) {
            return;
        }
        // The holder's position and yaw are reported as the simulacrum's, under the UUID read from
        // the saved NBT.
        Simulacra.carried(server.getServer(), tag.getUUID(OWNER),
                tag.getCompound(PUPPET).getUUID("UUID"), server.dimension(), player.position(), player.getYRot());
    }

    private static void say(Player player, ChatFormatting colour, String key, Object... args) {
        player.displayClientMessage(Component.translatable("fate_tensura_addon.puppet_case." + key, args)
                .withStyle(colour), true);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // A full case shows the enchantment glint; an empty one never does.
        return full(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, components, tooltipFlag);
        CompoundTag tag = held(stack);
        if (tag.contains(PUPPET)) {
            components.add(Component.translatable("fate_tensura_addon.puppet_case.holds",
                    tag.getString(NAME)).withStyle(ChatFormatting.AQUA));
        }
    }
}
