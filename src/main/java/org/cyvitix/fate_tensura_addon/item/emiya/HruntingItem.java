/*
 * A netherite sword that marks the living entity under the crosshair as prey for 60 seconds. It
 * stores that entity's id and an expiry game time in the player's persistent data and makes the
 * target glow. prey() reads that mark to choose a target for homing sword arrows: the marked
 * entity while it is live and alive, then whatever is being aimed at, then ArrowHoming.findTarget.
 * lookedAt is the ray search that both use and prey() share.
 */
package org.cyvitix.fate_tensura_addon.item.emiya;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.arjuna.ArrowHoming;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HruntingItem extends SwordItem implements GeoItem {
    /** Reach of the prey-marking look. */
    public static final double RANGE = 160.0;
    /** How long a prey mark lasts, in seconds. */
    public static final int PREY_SECONDS = 60;
    /**
     * Holds the marked entity's runtime id as an int. It is resolved through the player's current
     * level.
     */
    public static final String PREY = "fate_hrunting_prey";
    /**
     * Absolute game time, in ticks, after which the mark is ignored. The mark is never removed
     * when it expires.
     */
    public static final String PREY_UNTIL = "fate_hrunting_prey_until";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HruntingItem() {
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 12, -2.6F))
                .rarity(Rarity.EPIC).stacksTo(1));
    }

    /** The living entity under the crosshair out to RANGE, else null. */
    @Nullable
    public static LivingEntity lookedAt(Player player) {
        Vec3 eye = player.getEyePosition();
        // Passing false leaves fluids out, so the ray ends at the first solid block or at RANGE.
        Vec3 end = player.pick(RANGE, 1.0F, false).getLocation();
        // The search box spans the look ray up to the first block in the way. The last argument is the squared reach.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && e != player, RANGE * RANGE);
        // A hit on anything other than a living entity, or no hit at all, yields null.
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** Prey for homing sword arrows: the marked entity while the mark lasts, else the one
     * under the crosshair, else ArrowHoming.findTarget. */
    @Nullable
    public static Entity prey(Player player) {
        CompoundTag data = player.getPersistentData();
        // A missing or expired mark falls through to aiming. The strict > means the mark is
        // already dead on its expiry tick.
        if (data.contains(PREY) && data.getLong(PREY_UNTIL) > player.level().getGameTime()) {
            // This is null when the entity is not in this level, and a dead entity is skipped as
            // well, so both cases fall through to aiming.
            Entity marked = player.level().getEntity(data.getInt(PREY));
            if (marked != null && marked.isAlive()) return marked;
        }
        LivingEntity aimed = lookedAt(player);
        return aimed != null ? aimed : ArrowHoming.findTarget(player, 96, 25);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        LivingEntity prey = lookedAt(player);
        // With no target, the use passes without setting a cooldown, so other handling of the
        // click can still run.
        if (prey == null) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide()) {
            player.getPersistentData().putInt(PREY, prey.getId());
            // 60 × 20 = 1200 ticks, so the mark expires 1200 ticks from now. The glowing effect
            // below lasts the same 1200 ticks, which keeps the visible outline in step with the
            // mark.
            player.getPersistentData().putLong(PREY_UNTIL, level.getGameTime() + PREY_SECONDS * 20L);
            prey.addEffect(new MobEffectInstance(MobEffects.GLOWING, PREY_SECONDS * 20, 0, false, false, true), player);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WOLF_GROWL, SoundSource.PLAYERS, 0.8F, 0.7F);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.hrunting.prey", prey.getDisplayName()).withStyle(ChatFormatting.DARK_RED), true);
        }
        // Runs on both sides, only after a target was found, and blocks remarking for 10 ticks.
        player.getCooldowns().addCooldown(this, 10);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.hrunting.tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // no animations
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
