package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.aozaki.MagicBulletProjectile;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * Overload, a toggled mode held open by the {@link AllEffects#OVERLOAD} effect.
 * While open it drains magicule on each {@link #tick}, allows magicule-paid
 * dashes and charged blows, and folds itself shut once the drain would push
 * magicule below a tenth of the maximum.
 *
 * <p>Other code checks whether Overload is open through {@link #active}.
 */
public class OverloadSkill extends Magecraft {

    // Magicule drain per tick call, as a fraction of max magicule.
    public static final double DRAIN_SHARE = 0.02;

    // One-time magicule cost of a dash, as a fraction of max magicule.
    public static final double DASH_SHARE = 0.01;

    public static final double GUARD = 0.75;

    public static final double DASH_SPEED = 1.8;

    // Charged-blow melee damage multiplier and beam length.
    public static final double CHARGED_MELEE = 2.5;
    /**
     * Beam length in blocks from the target centre, cut short at the first block collider.
     */
    public static final double CHARGED_BEAM = 16.0;

    // Action codes accepted by {@link #input}.
    public static final int DASH = 0;
    /**
     * JUMP is routed to the same dash as DASH.
     */
    public static final int JUMP = 1;
    public static final int CHARGED_CUE = 2;
    public static final int CHARGED_BLOW = 3;

    /**
     * Server-side handler for an action code. Does nothing unless Overload is
     * open; routes a dash on {@link #DASH} / {@link #JUMP}, sound and particles
     * on {@link #CHARGED_CUE}, and the charged blow on {@link #CHARGED_BLOW}.
     */
    public static void input(Player player, int action) {
        // Every action code is ignored unless Overload is open.
        if (!active(player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        switch (action) {
            case DASH, JUMP -> dash(player);
            case CHARGED_CUE -> {
                level.playSound(null, player.blockPosition(), AllSounds.AOKO_DRAW_CHARGE.get(),
                        SoundSource.PLAYERS, 0.8F, 1.5F);
                Vec3 hand = AozakiArm.hand(player, 1.0F);
                level.sendParticles(new FateColoredParticleOptions(
                        AllParticles.FATE_GLOW.get(), new Vector3f(0.4F, 0.7F, 1.0F), 0.8F),
                        hand.x, hand.y, hand.z, 8, 0.15, 0.15, 0.15, 0.03);
            }
            case CHARGED_BLOW -> chargedBlow(player, level);
            // Unknown action codes are ignored.
            default -> {}
        }
    }

    private static void chargedBlow(Player player, ServerLevel level) {
        // Reach is the interaction range plus 0.6 blocks.
        double range = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE) + 0.6;
        LivingEntity target = MagecraftHelper.lookTarget(player, range);
        // The swing plays even on a whiff.
        player.swing(InteractionHand.MAIN_HAND, true);
        if (target == null) {
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_NODAMAGE,
                    SoundSource.PLAYERS, 1.0F, 0.7F);
            return;
        }
        blow(player, target, true);
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.NUMEROLOGY;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.EXPLOSION, MagecraftField.REINFORCEMENT);
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean forbidden(Player player) {
        // Only the LEGITIMATE path may use Overload.
        return AozakiRace.pathOf(player) != AozakiPath.LEGITIMATE;
    }

    public static boolean active(LivingEntity entity) {
        // The open state is the effect itself, so when the effect runs out Overload is closed with
        // no message or sound.
        return entity.hasEffect(AllEffects.OVERLOAD);
    }

    // True if paying the cost still leaves at least a tenth of max magicule.
    private static boolean aboveFloor(LivingEntity entity, double cost) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // The floor is a tenth of max: with 10000 max and a 200 drain, magicule must be at least
        // 1200. Expects the entity to have an existence.
        return existence.getMagicule() - cost >= EnergyHelper.getMaxMagicule(entity) * 0.1;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Pressing while open closes it.
        if (active(entity)) {
            // Manual close is blocked while Redshift is active.
            if (Redshift.active(entity)) return;
            close(entity, "closed");
            return;
        }
        // Opening needs room for three drain ticks above the floor.
        if (!aboveFloor(entity, EnergyHelper.getMaxMagicule(entity) * DRAIN_SHARE * 3)) {
            say(entity, ChatFormatting.RED, "too_little");
            return;
        }
        // The effect lasts 50 ticks and is hidden except for its icon. Only tick refreshes it, so
        // Overload lapses 50 ticks after the last refresh.
        entity.addEffect(new MobEffectInstance(AllEffects.OVERLOAD, 50, 0, false, false, true));
        heartbeat(entity);
        level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.2F, 1.4F);
        level.playSound(null, entity.blockPosition(), AllSounds.AOKO_DRAW_CHARGE.get(),
                SoundSource.PLAYERS, 1.0F, 1.3F);
        say(entity, ChatFormatting.AQUA, "opened");
        // One mastery point per opening.
        instance.addMasteryPoint(entity);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public static void close(LivingEntity entity, String why) {
        // Closing refunds nothing.
        entity.removeEffect(AllEffects.OVERLOAD);
        entity.level().playSound(null, entity.blockPosition(), SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 1.0F, 1.4F);
        say(entity, ChatFormatting.GRAY, why);
    }

    private static void say(LivingEntity entity, ChatFormatting colour, String key) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.overload." + key).withStyle(colour), true);
        }
    }

    /** Sends the Overload payload to the entity and every client tracking it. */
    public static void heartbeat(LivingEntity entity) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new AozakiPayloads.Overload(entity.getId()));
    }

    /** Drain and floor check; closes Overload when the floor would be breached. */
    public static void tick(Player player) {
        if (!active(player)) return;
        // 2 percent of max per call. From full magicule the floor allows about 45 calls before it
        // closes.
        double drain = EnergyHelper.getMaxMagicule(player) * DRAIN_SHARE;
        // The check runs before the drain, so this drain never takes magicule below the floor.
        if (!aboveFloor(player, drain)) {
            close(player, "spent");
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(existence.getMagicule() - drain);
        existence.markDirty();
        // Refresh the effect and resend the heartbeat.
        player.addEffect(new MobEffectInstance(AllEffects.OVERLOAD, 50, 0, false, false, true));
        heartbeat(player);
    }

    /** Pays the dash cost, clears fall distance and plays the dash sound and particles. */
    public static void dash(Player player) {
        if (!active(player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        double cost = EnergyHelper.getMaxMagicule(player) * DASH_SHARE;
        // A dash that would breach the floor is skipped silently and does not close Overload.
        if (!aboveFloor(player, cost)) return;
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(existence.getMagicule() - cost);
        existence.markDirty();
        // Height built up before the dash no longer counts toward fall damage.
        player.resetFallDistance();
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_JUMP,
                SoundSource.PLAYERS, 1.0F, 1.3F);
        level.sendParticles(new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), new Vector3f(0.3F, 0.6F, 1.0F), 1.2F),
                player.getX(), player.getY() + 0.8, player.getZ(), 6, 0.3, 0.5, 0.3, 0.02);
    }

    /**
     * Strikes {@code target}. Charged: a melee hit plus a magic-bullet burst and a
     * beam along the look vector; otherwise a small magic-bullet burst. Damage
     * scales with Magic Bullet mastery and destruction.
     */
    public static void blow(Player player, LivingEntity target, boolean charged) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Allies in either direction take nothing.
        if (target.isAlliedTo(player) || player.isAlliedTo(target)) return;
        ManasSkillInstance bullet = SkillAPI.getSkillsFrom(player)
                .getSkill(MagecraftSkills.MAGIC_BULLET.get()).orElse(null);
        // Magic Bullet mastery as a 0 to 1 fraction, or 0.5 when the skill is absent. Math.max(1,
        // ...) keeps a zero max mastery from dividing by zero. Example: 500 of 1000 gives 0.5.
        double m = bullet == null ? 0.5
                : Math.max(0, Math.min(1, bullet.getMastery() / Math.max(1, bullet.getMaxMastery())));
        double destruction = MagicBulletSkill.destruction(player);
        Vec3 at = target.getBoundingBox().getCenter();
        if (charged) {
            float melee = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * CHARGED_MELEE);
            // Clears hurt immunity so the melee hit lands even right after another hit.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), melee);
            // Beam: bursts on the target, then hits every non-allied body near the
            // line behind it, up to the first block.
            float damage = (float) ((60 + 75 * m) * destruction);
            // With m = 0.5 and destruction 1 the burst deals 97.5, and each body behind takes 78.
            MagicBulletProjectile.burst(level, player, player, at, 3.0, damage, bullet, 1);
            Vec3 dir = player.getLookAngle();
            Vec3 end = at.add(dir.scale(CHARGED_BEAM));
            // Stops at block colliders and passes through fluids.
            BlockHitResult hit = level.clip(new ClipContext(
                    at, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            end = hit.getLocation();
            DamageSource source =
                    MagecraftHelper.source(bullet, player, player, TensuraDamageTypes.MAGIC_GENERIC, 1);
            // The box is a coarse filter; the line test below decides who is hit.
            for (LivingEntity behind : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, end).inflate(1.5),
                    e -> e != player && e != target && e.isAlive()
                            && !e.isAlliedTo(player) && !player.isAlliedTo(e))) {
                Vec3 c = behind.getBoundingBox().getCenter();
                // t is the projection of the body's centre onto the segment, clamped to its ends.
                // 1e-6 guards a zero-length beam when the clip stops at the target.
                double t = Math.max(0, Math.min(1, c.subtract(at).dot(end.subtract(at))
                        / Math.max(1e-6, end.subtract(at).lengthSqr())));
                // A body is hit only if the closest point on the segment lies within its box grown
                // by 1 block.
                if (!behind.getBoundingBox().inflate(1.0).contains(at.add(end.subtract(at).scale(t)))) continue;
                // Cleared so the beam lands even if the body was just hurt, for example by the
                // burst.
                behind.invulnerableTime = 0;
                behind.hurt(source, damage * 0.8F);
                behind.push(dir.x * 0.8, 0.2, dir.z * 0.8);
            }
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player, new AozakiPayloads.DrawBeam(player.getId(),
                            at.toVector3f(), end.toVector3f(), 1.0F));
            level.playSound(null, at.x, at.y, at.z, AllSounds.AOKO_DRAW_BEAM.get(),
                    SoundSource.PLAYERS, 1.4F, 1.2F);
            target.push(dir.x * 1.4, 0.45, dir.z * 1.4);
            // Marks the target so its new velocity is sent to clients.
            target.hurtMarked = true;
        } else {
            // Example: m = 0.5 and destruction 1 gives (10 + 5) * 1.5 = 22.5.
            float damage = (float) ((10 + 10 * m) * 1.5 * destruction);
            MagicBulletProjectile.burst(level, player, player, at, 1.2, damage, bullet, 0);
            level.playSound(null, at.x, at.y, at.z, AllSounds.AOKO_SNAP.get(),
                    SoundSource.PLAYERS, 0.6F, 1.0F);
        }
    }
}
