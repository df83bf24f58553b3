/*
 * A staff item that casts the one spell fixed at construction, spending one charge per cast;
 * sneak-use instead refills charges from a magic stone in the player's inventory. The charge count
 * lives under the CHARGES key in the stack's custom data, is read through charges and written
 * through setCharges, and is shared by use, reload and the tooltip. Casting, decrementing and
 * reloading happen only on the server, while the empty check and the cooldown run on both sides.
 */
package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import io.github.manasmods.tensura.entity.projectile.magic.FireBoltProjectile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.event.GateCombatEvents;

/**
 * A staff that casts one spell (fire bolts, a thunder strike or a gale burst) per charge.
 * Sneak-use reloads charges by consuming a magic stone.
 */
public class GateStaffItem extends TreasureItem {

    public static final String CHARGES = "fate_staff_charges";
    public static final int MAX_CHARGES = 16;
    public static final int PER_STONE = 8;
    public static final int COOLDOWN = 20;
    public static final float FIRE_BOLT_DAMAGE = 12f;
    private static final net.minecraft.resources.ResourceLocation MAGIC_STONE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("tensura", "magic_stone");

    public enum Spell { FLAME, THUNDER, GALE }

    private final Spell spell;

    public GateStaffItem(Spell spell) {
        this.spell = spell;
    }

    /**
     * A missing custom data component or a missing key yields PER_STONE, so a new staff shows 8
     * charges and its first stone takes it to 16.
     */
    public static int charges(ItemStack stack) {
        net.minecraft.world.item.component.CustomData data = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().contains(CHARGES) ? data.copyTag().getInt(CHARGES) : PER_STONE;
    }

    /**
     * CustomData.update edits the existing tag in place, so other keys already stored in the
     * stack's custom data are kept.
     */
    private static void setCharges(ItemStack stack, int value) {
        net.minecraft.world.item.component.CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(CHARGES, value));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Sneaking always takes this branch, even with zero charges, and it never casts or starts
        // the cooldown.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide()) reload(level, player, stack);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        int charges = charges(stack);
        // This check runs on the client too, so an empty staff gets the message and a failed use
        // without contacting the server's cast.
        if (charges <= 0) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.staff.empty").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // The client skips the cast but still adds the cooldown below, so both sides lock the item
        // for 20 ticks, one second.
        if (level instanceof ServerLevel server) {
            cast(server, player);
            setCharges(stack, charges - 1);
        }
        player.getCooldowns().addCooldown(this, COOLDOWN);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private static void reload(Level level, Player player, ItemStack staff) {
        // A full staff returns before the inventory scan, so no stone is used and no message is
        // shown.
        if (charges(staff) >= MAX_CHARGES) return;
        net.minecraft.world.item.Item stone = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(MAGIC_STONE);
        // Only the main inventory list is scanned, and only the first matching stack is used. The
        // top-up is capped, so at 12 charges a stone gives 12 + 8 = 20, clamped to 16, and the
        // extra 4 are lost; creative players keep the stone.
        for (ItemStack s : player.getInventory().items) {
            if (!s.is(stone)) continue;
            if (!player.getAbilities().instabuild) s.shrink(1);
            setCharges(staff, Math.min(MAX_CHARGES, charges(staff) + PER_STONE));
            level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.2f);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.staff.reloaded", charges(staff), MAX_CHARGES).withStyle(ChatFormatting.GOLD), true);
            return;
        }
        // Reached only when no slot held a magic stone.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.staff.no_stone").withStyle(ChatFormatting.RED), true);
    }

    private void cast(ServerLevel level, Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        switch (spell) {
            case FLAME -> {
                // Three bolts fan out at yaw offsets of -0.12, 0 and 0.12 radians around the look
                // direction, all spawned from the same point.
                for (int k = -1; k <= 1; k++) {
                    Vec3 dir = look.yRot(k * 0.12f);
                    FireBoltProjectile bolt = new FireBoltProjectile(level, player);
                    bolt.setDamage(FIRE_BOLT_DAMAGE);
                    bolt.setSpeed(2.0f);
                    // Start the bolt just in front of and slightly below the eyes.
                    bolt.setPos(eye.add(look.scale(0.8)).add(0.0, -0.2, 0.0));
                    bolt.shootFromRot(dir);
                    level.addFreshEntity(bolt);
                }
                level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1f, 1f);
            }
            case THUNDER -> {
                // Aims at an entity within 32 blocks if there is one, otherwise at the aim point;
                // the strike and damage are centred there.
                var target = AgeOfBabylonSkill.aimed(player, 32.0);
                Vec3 at = target != null ? target.position() : AgeOfBabylonSkill.aimPoint(player, 32.0);
                GateCombatEvents.strike(level, at);
                // Inflating a zero-size box by 2.5 gives a 5-block cube around the strike point,
                // and each foe in it takes 18 magic damage.
                for (var foe : level.getEntitiesOfClass(
                        net.minecraft.world.entity.LivingEntity.class,
                        new net.minecraft.world.phys.AABB(at, at).inflate(2.5),
                        e -> AgeOfBabylonSkill.foe(player, e))) {
                    foe.hurt(level.damageSources().indirectMagic(player, player), 18f);
                }
                level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.5f, 1.4f);
            }
            case GALE -> {
                for (var foe : level.getEntitiesOfClass(
                        net.minecraft.world.entity.LivingEntity.class,
                        player.getBoundingBox().inflate(8.0),
                        e -> AgeOfBabylonSkill.foe(player, e))) {
                    Vec3 to = foe.position().subtract(player.position());
                    // The box is a cube, so the distance test trims it to an 8-block sphere, and a
                    // dot product below 0.5 drops foes more than 60 degrees off the look
                    // direction.
                    if (to.length() > 8.0 || to.normalize().dot(look) < 0.5) continue;
                    foe.hurt(level.damageSources().indirectMagic(player, player), 6f);
                    foe.setDeltaMovement(look.scale(1.6).add(0.0, 0.4, 0.0));
                    // Marking the foe as hurt makes the server send the new knockback velocity to
                    // clients.
                    foe.hurtMarked = true;
                }
                // Thirty cloud particles are spread around a point 2 blocks ahead of the eyes and
                // 0.3 below them.
                level.sendParticles(ParticleTypes.CLOUD, eye.x + look.x * 2, eye.y + look.y * 2 - 0.3,
                        eye.z + look.z * 2, 30, 1.2, 0.6, 1.2, 0.15);
                level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.2f, 0.8f);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("fate_tensura_addon.staff.charges", charges(stack), MAX_CHARGES).withStyle(ChatFormatting.AQUA));
    }
}
