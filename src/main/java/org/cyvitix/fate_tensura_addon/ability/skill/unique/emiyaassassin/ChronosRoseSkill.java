package org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.magecraft.TimeAlterSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.ScapegoatSkill;
import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.AfterimageEntity;
import org.cyvitix.fate_tensura_addon.event.ConsortYuPresenceConcealmentHandler;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.ContenderItem;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.mixin.LivingEntityAttackAccessor;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Chronos Rose: a multi-strike barrage on the looked-at target. Each strike
 * teleports the user to a free spot around the target, leaving an afterimage and
 * rose petals behind, and attacks with whatever is held (Calico volley, Contender
 * knife, or a melee hit). When the strikes are spent the user returns to the
 * starting position and is put under Presence Concealment.
 */
public class ChronosRoseSkill extends EmiyaSkill {
    /** Targeting range, blocks. */
    public static final double RANGE = 24.0D;
    /** Magicule baseline / mastered cost. */
    public static final double COST = 40000.0D;
    public static final double COST_MASTERED = 30000.0D;

    /** Baseline / mastered number of strikes. */
    public static final int STRIKES = 6;
    public static final int STRIKES_MASTERED = 8;
    /** Ticks between strikes. */
    public static final int INTERVAL = 3;

    /** Cooldown baseline / mastered. */
    public static final int COOLDOWN = 90;
    public static final int COOLDOWN_MASTERED = 60;

    private static final DustParticleOptions ROSE =
            new DustParticleOptions(new Vector3f(0.20F, 0.35F, 0.95F), 1.1F);
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(0.95F, 0.78F, 0.30F), 0.8F);

    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /** One live barrage: its target, the return position, strikes left and the next strike tick. */
    private record Run(UUID target, Vec3 origin, int strikes, long next) {
        Run next(long at) {
            return new Run(target, origin, strikes - 1, at);
        }
    }

    public ChronosRoseSkill() {
        super("chronos_rose", Skill.SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.isMastered(entity) ? COST_MASTERED : COST;
    }

    /** True while a barrage is in progress. */
    public static boolean running(LivingEntity entity) {
        return RUNS.containsKey(entity.getUUID());
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The skill acts only on the server; on the client the key press does nothing.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Only one barrage per entity: a second press while one runs is ignored, even off
        // cooldown.
        if (instance.onCoolDown(mode) || running(entity)) return;

        LivingEntity target = ScapegoatSkill.lookedAt(entity, RANGE);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.chronos_rose.nothing", ChatFormatting.GRAY);
            return;
        }
        // Energy is checked only after a target is found, so a press with nothing in sight costs
        // nothing.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        boolean mastered = instance.isMastered(entity);
        // The first strike is due this very tick, so the next tick() strikes at once. Cooldown and
        // mastery are granted on the press, not on completion.
        RUNS.put(entity.getUUID(), new Run(target.getUUID(), entity.position(),
                mastered ? STRIKES_MASTERED : STRIKES, level.getGameTime()));
        instance.setCoolDown(mastered ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 2.0F);
        message(entity, "fate_tensura_addon.skill.chronos_rose.cry", ChatFormatting.DARK_RED);
    }

    /** Advances one run: strikes when due, or ends the barrage once it can no longer continue. */
    public static void tick(LivingEntity entity) {
        Run run = RUNS.get(entity.getUUID());
        if (run == null || !(entity.level() instanceof ServerLevel level)) return;

        long now = level.getGameTime();
        // With INTERVAL 3 and 6 strikes started at tick t, strikes land at t, t+3, ..., t+15, and
        // the run finishes at t+18 (t+24 when mastered).
        if (now < run.next()) return;

        Entity e = level.getEntity(run.target());
        // Any failed check ends the barrage early: user dead, strikes spent, or target gone, dead
        // or in another level.
        if (entity.isAlive() && run.strikes() > 0 && e instanceof LivingEntity target
                && target.isAlive() && target.level() == level) {
            Vec3 spot = spot(entity, target);

            // The old position is where the afterimage stays.
            afterimage(level, entity);
            face(entity, target, spot);
            // Cleared on every jump so the repeated teleports never build up fall damage.
            entity.fallDistance = 0.0F;
            strike(entity, target);

            level.sendParticles(petal(), target.getX(), target.getY(0.6),
                    target.getZ(), 14, 0.4, 0.5, 0.4, 0.02);
            level.sendParticles(ROSE, target.getX(), target.getY(0.6),
                    target.getZ(), 6, 0.3, 0.4, 0.3, 0.0);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY(0.6),
                    target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.PLAYERS, 0.4F, 1.9F);

            // Each strike spends one strike and schedules the next one INTERVAL ticks later.
            RUNS.put(entity.getUUID(), run.next(now + INTERVAL));
            return;
        }

        // A surviving target gets a final Contender shot from the current position.
        if (entity.isAlive() && e instanceof LivingEntity last && last.isAlive()
                && entity instanceof Player player
                && player.getMainHandItem().getItem() instanceof ContenderItem) {
            // The entity turns in place, since the spot passed is its own position.
            face(entity, last, entity.position());
            ContenderItem.fireHand(player, InteractionHand.MAIN_HAND, true);
        }
        finish(entity, run, level);
    }

    /** Moves the entity to spot and turns it to face the target. */
    private static void face(LivingEntity entity, LivingEntity target, Vec3 spot) {
        // Minecraft yaw 0 faces +Z, hence the -90. A target due east (+X) gives atan2 = 0 and yaw
        // -90, which faces +X.
        float yaw = (float) (Mth.atan2(target.getZ() - spot.z, target.getX() - spot.x)
                * (180.0D / Math.PI)) - 90.0F;
        double dy = target.getY(0.6) - (spot.y + entity.getEyeHeight());
        // The sign is negated because negative pitch looks up. The aim is at 60% of the target's
        // height, measured from the eye at the new spot.
        float pitch = (float) -(Mth.atan2(dy, Math.hypot(target.getX() - spot.x,
                target.getZ() - spot.z)) * (180.0D / Math.PI));
        if (entity instanceof ServerPlayer player) {
            // Players are moved through their connection so the client follows the jump.
            player.connection.teleport(spot.x, spot.y, spot.z, yaw, pitch);
        } else {
            entity.moveTo(spot.x, spot.y, spot.z, yaw, pitch);
        }
        entity.setYRot(yaw);
        entity.setXRot(pitch);
        entity.setYHeadRot(yaw);
    }

    private static SimpleParticleType petal() {
        return AllParticles.BLUE_ROSE_PETAL.get();
    }

    /** A collision-free point on the circle around target, starting from a random angle. */
    private static Vec3 spot(LivingEntity entity, LivingEntity target) {
        // For a target 0.6 wide the ring radius is 0.3 + 1.3 = 1.6 blocks.
        double r = target.getBbWidth() / 2.0D + 1.3D;
        double base = entity.getRandom().nextDouble() * Math.PI * 2.0D;
        // Eight tries, 45 degrees apart. If all collide, the current position is returned and the
        // entity does not move.
        for (int i = 0; i < 8; i++) {
            double a = base + (i * Math.PI / 4.0D);
            Vec3 p = new Vec3(target.getX() + Math.cos(a) * r, target.getY(),
                    target.getZ() + Math.sin(a) * r);
            if (entity.level().noCollision(entity, entity.getBoundingBox().move(p.subtract(entity.position())))) {
                return p;
            }
        }
        return entity.position();
    }

    /** Strikes with whatever is held: Calico, Contender, or anything else as melee. */
    private static void strike(LivingEntity entity, LivingEntity target) {
        ItemStack main = entity.getMainHandItem();
        if (entity instanceof Player player) {
            if (main.getItem() instanceof CalicoItem) {
                // A small volley per strike.
                for (int i = 0; i < 3; i++) {
                    CalicoItem.fireOnce(player, main, InteractionHand.MAIN_HAND);
                }
                return;
            }
            if (main.getItem() instanceof ContenderItem) {
                knifeStrike(player, target);
                return;
            }
            // Anything else: a full charge melee strike, the attack charge reset first.
            ((LivingEntityAttackAccessor) player).fate$setAttackStrengthTicker(100);
            // Strikes are only 3 ticks apart, so hurt-immunity is cleared or most hits would be
            // absorbed.
            target.invulnerableTime = 0;
            player.attack(target);
            player.swing(InteractionHand.MAIN_HAND, true);
        } else {
            // A non-player simply swings.
            target.invulnerableTime = 0;
            entity.doHurtTarget(target);
            entity.swing(InteractionHand.MAIN_HAND, true);
        }
    }

    /**
     * Melee strike with the last knife found in the inventory, adding its attack to the
     * player's damage. The knife is flagged as out only for the duration of the hit.
     */
    private static void knifeStrike(Player player, LivingEntity target) {
        ItemStack knife = ItemStack.EMPTY;
        // The loop keeps the last match, so with several knives the one furthest into the
        // inventory is used.
        for (ItemStack s : player.getInventory().items) {
            if (MysteryBisectionSkill.isKnife(s)) knife = s;
        }
        // For example, an attack damage of 4.0 plus a knife attack of 5.0 deals 9.0. With no
        // knife, only the attribute counts.
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                + (knife.isEmpty() ? 0.0D : Projection.attack(knife));
        if (!knife.isEmpty()) MysteryBisectionSkill.KNIFE_OUT.add(player.getUUID());
        try {
            target.invulnerableTime = 0;
            target.hurt(Strikes.melee(player, target,
                    player.damageSources().playerAttack(player)), (float) damage);
        } finally {
            MysteryBisectionSkill.KNIFE_OUT.remove(player.getUUID());
        }
        player.swing(InteractionHand.OFF_HAND, true);
    }

    /** Leaves an afterimage with gold and petal particles where the entity stood. */
    private static void afterimage(ServerLevel level, LivingEntity entity) {
        AfterimageEntity.leave(entity, entity.getRandom().nextFloat());
        level.sendParticles(GOLD, entity.getX(), entity.getY() + 1.0, entity.getZ(), 8, 0.25, 0.5, 0.25, 0.0);
        level.sendParticles(petal(), entity.getX(), entity.getY() + 1.0, entity.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
    }

    private static void finish(LivingEntity entity, Run run, ServerLevel level) {
        // The run is dropped first, so running() is false afterwards even when the entity died.
        RUNS.remove(entity.getUUID());
        // A dead entity is neither returned to the origin nor concealed.
        if (!entity.isAlive()) return;
        afterimage(level, entity);
        // Back to the initial position, then concealed.
        Vec3 o1 = run.origin();
        if (entity instanceof ServerPlayer player) {
            // The player keeps its current facing when sent back.
            player.connection.teleport(o1.x, o1.y, o1.z, player.getYRot(), player.getXRot());
        } else {
            entity.moveTo(o1.x, o1.y, o1.z);
        }
        entity.fallDistance = 0.0F;
        TimeAlterSkill.forget(entity);
        conceal(entity);
        level.playSound(null, o1.x, o1.y, o1.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    private static void conceal(LivingEntity entity) {
        // The tag flag is set only if the Hassan Presence Concealment skill is owned. The effect
        // below is applied either way.
        ManasSkillInstance pc = SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get()).orElse(null);
        if (pc != null) {
            pc.getOrCreateTag().putBoolean("fate_consort_yu_presence_concealment_active", true);
            pc.markDirty();
        }
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT),
                140, ConsortYuPresenceConcealmentHandler.amplifier(entity), false, false, true));
    }

    /** The position the running barrage started from, or null when none is running. */
    @Nullable
    public static Vec3 origin(LivingEntity entity) {
        Run run = RUNS.get(entity.getUUID());
        return run == null ? null : run.origin();
    }
}
