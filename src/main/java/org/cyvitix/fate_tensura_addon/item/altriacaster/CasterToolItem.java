/*
 * Implements consumable caster tools whose effect is chosen by the Kind given to the constructor:
 * a heal, a damage ward, an area blinding flash, a short teleport, a magicule refill and a
 * targeted bind. use acts only on the server and calls apply. Only when apply reports success does
 * it take one item (outside creative) and start a one-second cooldown. The ward lives in the
 * entity's persistent data as a hit count and an absolute expiry game time. ward, a static method
 * not called within this class, reads and spends those entries for an incoming damage amount.
 */
package org.cyvitix.fate_tensura_addon.item.altriacaster;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.altriacaster.CasterTools;
import org.cyvitix.fate_tensura_addon.altriacaster.LightGuard;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/** Consumable caster tool; its effect depends on its {@link CasterTools.Kind}. */
public class CasterToolItem extends Item {

    /**
     * Fraction of max health restored by the healing charm; with 20 max health that is 6.
     */
    public static final float HEAL_SHARE = 0.30F;
    /**
     * Number of incoming hits the ward halves before it is used up.
     */
    public static final int WARD_HITS = 3;
    /**
     * Ward lifetime in seconds, converted to ticks at 20 per second when stored.
     */
    public static final int WARD_SECONDS = 60;
    /**
     * Blocks the player's bounding box grows on every side when gathering flash targets.
     */
    public static final int FLASH_RADIUS = 8;
    /**
     * Longest blink, in blocks, along the look direction.
     */
    public static final int BLINK = 12;
    /**
     * Reach of the binding thread in blocks; its square is the entity search distance.
     */
    public static final int BIND_RANGE = 16;
    public static final int BIND_SECONDS = 6;
    /**
     * Magicules the ampoule adds, capped at the player's maximum.
     */
    public static final double AMPOULE_MP = 10_000;

    /**
     * Persistent-data keys shared by apply, which writes the ward, and ward, which spends it.
     */
    public static final String WARD = "fate_ward_hits";
    public static final String WARD_UNTIL = "fate_ward_until";

    private final CasterTools.Kind kind;

    public CasterToolItem(CasterTools.Kind kind) {
        super(new Item.Properties().stacksTo(16));
        this.kind = kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client the call reports success and does nothing else; the effect, item use and
        // cooldown happen only on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(stack);
        }
        // A failed effect returns before anything is consumed, so the item and the cooldown are
        // both kept.
        if (!apply(server, sp)) return InteractionResultHolder.fail(stack);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        // The 20-tick cooldown is placed on this item, so it covers every stack of it.
        player.getCooldowns().addCooldown(this, 20);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Runs the effect for this kind and returns whether it happened. Every branch that reaches the
     * end assigns colour for the shared burst below. Binding returns early with its own particles,
     * and the default returns false.
     */
    private boolean apply(ServerLevel level, ServerPlayer player) {
        Vector3f colour;
        switch (kind) {
            case HEALING_CHARM -> {
                player.heal(player.getMaxHealth() * HEAL_SHARE);
                colour = new Vector3f(0.5F, 1.0F, 0.6F);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                        SoundSource.PLAYERS, 1.0F, 1.4F);
            }
            case WARDING_TALISMAN -> {
                player.getPersistentData().putInt(WARD, WARD_HITS);
                // Expiry is an absolute game time: used at time 1000, the ward lasts until 1000 +
                // 60 * 20 = 2200. A new talisman overwrites any ward that is still running.
                player.getPersistentData().putLong(WARD_UNTIL, level.getGameTime() + WARD_SECONDS * 20L);
                colour = new Vector3f(0.6F, 0.8F, 1.0F);
                level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_GOLD.value(),
                        SoundSource.PLAYERS, 1.0F, 1.2F);
            }
            case FLASH_BELL -> {
                // The filter leaves out the user, dead entities and allies in either direction.
                List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(FLASH_RADIUS),
                        e -> e != player && e.isAlive() && !e.isAlliedTo(player) && !player.isAlliedTo(e));
                for (LivingEntity foe : hit) {
                    // The base of 100 ticks goes through LightGuard.duration for each foe; a
                    // result of zero or less leaves that foe untouched.
                    int ticks = LightGuard.duration(foe, 100);
                    if (ticks <= 0) continue;
                    foe.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks, 0), player);
                    // Amplifier 2 is Slowness III, lasting as long as the blindness.
                    foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 2), player);
                }
                colour = new Vector3f(1.0F, 0.95F, 0.6F);
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), colour, 1.5F),
                        player.getX(), player.getY() + 1.2, player.getZ(), 60, 3.0, 1.5, 3.0, 0.05);
                level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS,
                        2.0F, 1.6F);
            }
            case BLINK_FEATHER -> {
                Vec3 eye = player.getEyePosition();
                Vec3 end = eye.add(player.getLookAngle().scale(BLINK));
                // The ray stops at the first collidable block and ignores fluids. When nothing is
                // hit, the location is the ray end, 12 blocks out.
                BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
                // Stepping back 0.6 blocks toward the player keeps the landing point out of the
                // block that was hit.
                Vec3 to = hit.getLocation().subtract(player.getLookAngle().scale(0.6));
                colour = new Vector3f(0.9F, 0.9F, 1.0F);
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), colour, 0.4F),
                        player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
                // On the top face of a block the feet stand on the hit point. Otherwise the hit
                // point is at eye level; taking off eye height puts the feet there, 0.1 higher.
                // With eye height 1.62 the feet land 1.52 below it.
                boolean floor = hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP;
                player.teleportTo(to.x, floor ? hit.getLocation().y : to.y - player.getEyeHeight() + 0.1, to.z);
                // Clearing fall distance means a blink made mid-fall does not deal the fall damage
                // built up before it.
                player.fallDistance = 0.0F;
                level.playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT,
                        SoundSource.PLAYERS, 0.8F, 1.4F);
            }
            case MANA_AMPOULE -> {
                IExistence existence = TensuraStorages.getExistenceFrom(player);
                // Without existence storage the ampoule fails and is not consumed.
                if (existence == null) return false;
                // Adds AMPOULE_MP and caps the sum at the maximum: 95,000 of 100,000 becomes
                // 100,000, not 105,000.
                existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(player),
                        existence.getMagicule() + AMPOULE_MP));
                existence.markDirty();
                colour = new Vector3f(0.4F, 0.6F, 1.0F);
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS,
                        1.0F, 1.0F);
            }
            case BINDING_THREAD -> {
                Vec3 eye = player.getEyePosition();
                Vec3 end = eye.add(player.getLookAngle().scale(BIND_RANGE));
                // Takes the nearest living entity other than the player whose box meets the
                // eye-to-end segment. The search is limited to the ray's box grown by one block
                // and to a squared distance of 16 * 16 = 256.
                EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                        new AABB(eye, end).inflate(1.0),
                        e -> e instanceof LivingEntity && e != player, BIND_RANGE * (double) BIND_RANGE);
                // With no target, the player sees a grey action-bar message and the false result
                // keeps the thread unused.
                if (hit == null || !(hit.getEntity() instanceof LivingEntity target)) {
                    player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.caster_tools.no_target").withStyle(ChatFormatting.GRAY), true);
                    return false;
                }
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.WEBBED),
                        BIND_SECONDS * 20, 0), player);
                // Amplifier 9 is Slowness X, applied alongside webbed for 6 * 20 = 120 ticks.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, BIND_SECONDS * 20, 9), player);
                colour = new Vector3f(1.0F, 0.85F, 0.4F);
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), colour, 0.3F),
                        target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(),
                        30, 0.4, 0.6, 0.4, 0.01);
                level.playSound(null, target.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS,
                        1.0F, 1.2F);
                // Returning here skips the shared burst around the player, since this branch draws
                // its particles at the target.
                return true;
            }
            default -> {
                return false;
            }
        }
        // Shared burst around the player in the colour the branch chose.
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), colour, 0.35F),
                player.getX(), player.getY() + 1.0, player.getZ(), 24, 0.4, 0.6, 0.4, 0.02);
        return true;
    }

    /** Warding Talisman: cut damage in half and burn a hit while hits remain. */
    public static float ward(LivingEntity entity, float amount) {
        // A missing key reads as 0, so entities that never used a talisman take unchanged damage.
        CompoundTag data = entity.getPersistentData();
        int left = data.getInt(WARD);
        if (left <= 0) return amount;
        // Expiry is checked only while hits remain. With 2 hits left and expiry 2200, a hit at
        // time 2201 drops the count and deals full damage.
        if (data.getLong(WARD_UNTIL) < entity.level().getGameTime()) {
            data.remove(WARD); // expired
            return amount;
        }
        // Each halved hit spends one: three hits of 10 become 5, 5 and 5, and the fourth deals 10.
        data.putInt(WARD, left - 1);
        return amount * 0.5F;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key puts kind.id between the mod prefix and ".tooltip", so each kind needs its own
        // translation entry.
        tooltip.add(Component.translatable("item.fate_tensura_addon." + kind.id + ".tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
