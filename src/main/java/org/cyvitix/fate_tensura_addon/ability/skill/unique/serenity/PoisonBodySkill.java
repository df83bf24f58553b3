/*
 * Implements a two-mode unique skill: an aimed strike that teleports behind a target, pins it and
 * hits it after a short delay, and a scatter burst that strikes every foe in a radius and then
 * kills the caster. In the aimed mode, pressing the key only queues the strike in a static map
 * keyed by target UUID. The static tick method releases each queued strike once its level's game
 * time reaches the stored deadline. Both modes end in kiss, which adds poison, heavy damage and a
 * luck-adjusted roll for instant death.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.serenity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.serenity.PoisonMistEntity;
import org.cyvitix.fate_tensura_addon.event.SerenityEvents;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.joml.Vector3f;

public class PoisonBodySkill extends Skill {
    /**
     * Mode indices; MODES is the count that nextMode wraps around and getModes reports.
     */
    public static final int KISS = 0;
    public static final int SCATTER = 1;
    public static final int MODES = 2;

    public static final double KISS_RANGE = 8.0;
    public static final double KISS_COST = 80000.0;
    public static final double SCATTER_RADIUS = 14.0;
    public static final float KISS_DAMAGE = 120.0f;
    /**
     * A percentage: kiss compares it, after bonuses, against nextDouble() * 100.
     */
    public static final int DEATH_CHANCE = 60;
    public static final int KISS_COOLDOWN = 20;
    public static final int SCATTER_COOLDOWN = 600;
    /**
     * Delay in ticks between the key press and the queued kiss; hold keeps the bound effect on for
     * two ticks longer so it outlasts the wait.
     */
    public static final int HOLD_TICKS = 20;
    public static final int KISS_POISON = 4;
    public static final int KISS_POISON_TICKS = 400;

    /**
     * Multipliers on SCATTER_RADIUS, so 14 becomes 21 with wind manipulation or 28 with wind
     * domination.
     */
    public static final double WIND_MANIPULATION = 1.5;
    public static final double WIND_DOMINATION = 2.0;

    /**
     * SCATTER_TYPE is used only for the caster's own lethal hit at the end of scatter; DAMAGE_TYPE
     * is used for every hit on targets.
     */
    public static final ResourceKey<DamageType> SCATTER_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "zabaniya_scatter"));
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "zabaniya_poison"));
    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(0.95f, 0.35f, 0.7f), 1.6f);
    private static final DustParticleOptions VIOLET = new DustParticleOptions(new Vector3f(0.45f, 0.2f, 0.75f), 2.0f);
    /**
     * Static and shared by all instances and levels, with at most one entry per target; a second
     * kiss on the same target replaces the first, so only the later caster's strike fires.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * at is the absolute game time at which the strike fires.
     */
    private record Pending(LivingEntity caster, LivingEntity target, long at) { }

    public PoisonBodySkill() {
        super(SkillType.UNIQUE);
    }

    /**
     * The owner is both the direct and the causing entity; getHolderOrThrow throws if the damage
     * type is missing from the registry.
     */
    public static DamageSource source(LivingEntity owner) {
        return new DamageSource(owner.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE_TYPE), owner, owner);
    }

    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps in both directions: forward from 1 gives (1 + 1) % 2 = 0, reverse from 0 gives (0
        // + 2 - 1) % 2 = 1.
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than KISS maps to the scatter id.
        return mode == KISS ? "zabaniya_poison_body.death_kiss" : "zabaniya_poison_body.scatter";
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // The aimed strike's price is checked in onPressed through EnergyHelper instead.
        return 0;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only on the server, and never while the chosen mode is cooling down.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;

        if (mode == SCATTER) {
            // The cooldown is set before scatter runs, because scatter ends by killing the caster.
            instance.setCoolDown(SCATTER_COOLDOWN, mode);
            scatter(level, entity, instance);
            return;
        }
        // Finds the aimed entity within KISS_RANGE blocks; with no target, no energy check runs
        // and no cooldown is set.
        LivingEntity target = AgeOfBabylonSkill.aimed(entity, KISS_RANGE);
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.age_of_babylon.no_target").withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        // Checked only after a target is found; on failure the method returns before the cooldown
        // is set.
        if (EnergyHelper.isOutOfEnergy(entity, KISS_COST, 0)) return;

        mist(level, entity.position());
        // Flattens the target's look vector to horizontal and steps 0.8 blocks against it: a
        // target facing +X places the caster at x minus 0.8.
        Vec3 back = target.position().subtract(target.getLookAngle().multiply(1.0, 0.0, 1.0).normalize().scale(0.8));
        entity.teleportTo(back.x, target.getY(), back.z);
        entity.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // Cloud puffs mark both the departure point and the arrival point.
        mist(level, entity.position());

        hold(target, entity);
        // Queues the strike HOLD_TICKS ticks ahead; the kiss cooldown equals that delay.
        PENDING.put(target.getUUID(), new Pending(entity, target, level.getGameTime() + HOLD_TICKS));
        level.playSound(null, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 0.6f);
        instance.setCoolDown(KISS_COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    private static void hold(LivingEntity target, LivingEntity caster) {
        target.addEffect(new MobEffectInstance(AllEffects.BOUND, HOLD_TICKS + 2, 0, false, false, true), caster);
        // Clearing velocity stops momentum from carrying the target away during the hold.
        target.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }

    public static void tick(ServerLevel level) {
        if (PENDING.isEmpty()) return;
        Iterator<Pending> it = PENDING.values().iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            // Entries for other levels stay queued until this method is called with their own
            // level.
            if (p.target().level() != level) continue;
            if (level.getGameTime() < p.at()) {
                // While the strike waits, violet dust appears on every fourth game tick.
                if (level.getGameTime() % 4L == 0L) {
                    level.sendParticles(VIOLET, p.target().getX(), p.target().getY(0.6), p.target().getZ(), 4, 0.4, 0.5, 0.4, 0.0);
                }
                continue;
            }
            // Removed through the iterator so the entry is gone before kiss runs and cannot fire
            // twice.
            it.remove();
            // If either side has died meanwhile, the strike is dropped without effect.
            if (p.target().isAlive() && p.caster().isAlive()) kiss(level, p.caster(), p.target());
        }
    }

    public static void kiss(ServerLevel level, LivingEntity caster, LivingEntity target) {
        level.sendParticles(PINK, target.getX(), target.getY(0.6), target.getZ(), 40, 0.6, 0.7, 0.6, 0.0);
        level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY(0.6), target.getZ(), 30, 0.5, 0.6, 0.5, 0.1);
        level.playSound(null, target.blockPosition(), SoundEvents.WITCH_DRINK, SoundSource.PLAYERS, 1.0f, 0.7f);
        // Poison is applied before the damage, so it is already in place when the damage lands.
        SerenityEvents.poison(target, caster, KISS_POISON, KISS_POISON_TICKS);
        target.hurt(source(caster), KISS_DAMAGE);
        // A target killed by the damage gets no death roll.
        if (!target.isAlive()) return;

        // The bonus is a fraction scaled to percent, so a bonus of 0.15 gives 60 + 15 = 75; the
        // caster's luck is applied first, then the target's.
        double chance = DEATH_CHANCE + SerenityEvents.deathBonus(target) * 100.0;
        chance = FateLuck.applyAgainst(target, FateLuck.applyForSelf(caster, chance));
        // Creative and spectator players skip only the death roll, not the damage above.
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return;
        // With chance 75, a roll of 0.70 gives 70 < 75 and kills; a chance of 100 or more always
        // kills.
        if (caster.getRandom().nextDouble() * 100.0 < chance) {
            level.sendParticles(ParticleTypes.SQUID_INK, target.getX(), target.getY(0.5), target.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
            level.playSound(null, target.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.4f, 2.0f);
            target.hurt(source(caster), Float.MAX_VALUE);
        }
    }

    public static double scatterRadius(LivingEntity caster) {
        SkillStorage skills = SkillAPI.getSkillsFrom(caster);
        // Domination is checked first, so a caster with both wind skills gets 28 rather than 21.
        if (skills.getSkill(ExtraSkills.WIND_DOMINATION.get()).isPresent()) return SCATTER_RADIUS * WIND_DOMINATION;
        if (skills.getSkill(ExtraSkills.WIND_MANIPULATION.get()).isPresent()) return SCATTER_RADIUS * WIND_MANIPULATION;
        return SCATTER_RADIUS;
    }

    private static void scatter(ServerLevel level, LivingEntity caster, ManasSkillInstance instance) {
        instance.addMasteryPoint(caster);
        instance.markDirty();
        double radius = scatterRadius(caster);
        Vec3 at = caster.position();

        // Six cloud puffs scattered with a Gaussian spread of 3 blocks around the caster.
        for (int k = 0; k < 6; k++) {
            mist(level, at.add(level.random.nextGaussian() * 3.0, 0.5, level.random.nextGaussian() * 3.0));
        }
        // Particle counts and spread scale with the radius: at radius 28 the counts become 400
        // pink and 300 violet.
        level.sendParticles(PINK, at.x, at.y + 1.0, at.z, (int)(200 * radius / SCATTER_RADIUS), radius / 3.0, 1.5, radius / 3.0, 0.0);
        level.sendParticles(VIOLET, at.x, at.y + 1.0, at.z, (int)(150 * radius / SCATTER_RADIUS), radius / 3.0, 1.5, radius / 3.0, 0.0);
        SimpleParticleType gore = AllParticles.SERENITY_GORE.get();
        for (int k = 0; k < 140; k++) {
            double a = level.random.nextDouble() * Math.PI * 2.0;
            double up = 0.15 + level.random.nextDouble() * 0.6;
            double speed = 0.25 + level.random.nextDouble() * 0.55;
            // With a count of 0, sendParticles uses the offsets as a velocity, so each gore
            // particle flies outward at a random angle, upward speed and horizontal speed.
            level.sendParticles(gore, at.x, at.y + 1.0, at.z, 0, Math.cos(a) * speed, up, Math.sin(a) * speed, 1.0);
        }
        SimpleParticleType mistPuff = AllParticles.POISON_MIST.get();
        level.sendParticles(mistPuff, at.x, at.y + 1.0, at.z, 60, 1.2, 0.8, 1.2, 0.02);
        level.playSound(null, caster.blockPosition(), SoundEvents.SLIME_BLOCK_BREAK, SoundSource.PLAYERS, 2.0f, 0.5f);
        level.playSound(null, caster.blockPosition(), SoundEvents.HONEY_BLOCK_BREAK, SoundSource.PLAYERS, 2.0f, 0.6f);
        level.playSound(null, caster.blockPosition(), SoundEvents.MUD_BREAK, SoundSource.PLAYERS, 1.8f, 0.5f);
        level.playSound(null, caster.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.2f, 0.5f);

        // The inflated box gives a rough search, and the distance check trims it to a sphere; the
        // caster, dead entities and non-foes are skipped.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(radius),
                candidate -> candidate != caster && candidate.isAlive() && candidate.distanceTo(caster) <= radius && AgeOfBabylonSkill.foe(caster, candidate))) {
            hold(e, caster);
            // Foes are pinned and struck at once, not queued, so scatter never touches PENDING.
            kiss(level, caster, e);
        }

        PoisonMistEntity mist = AllEntities.POISON_MIST.get().create(level);
        // create can return null, and in that case no mist entity is spawned; otherwise its
        // strength is the radius ratio, such as 2.0 at radius 28.
        if (mist != null) {
            mist.release(caster, radius / SCATTER_RADIUS);
            level.addFreshEntity(mist);
        }

        // Resetting hurt invulnerability makes sure the lethal self-hit is not absorbed because
        // the caster was hurt moments earlier.
        caster.invulnerableTime = 0;
        caster.hurt(new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(SCATTER_TYPE), caster, caster), Float.MAX_VALUE);
    }

    private static void mist(ServerLevel level, Vec3 at) {
        // Raised one block so the cloud sits around the body rather than at the feet.
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 1.0, at.z, 30, 0.5, 0.8, 0.5, 0.02);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // No per-instance ticking; queued strikes advance only through the static tick.
        return false;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/zabaniya_poison_body.png");
    }

    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.zabaniya_poison_body");
    }

    public MutableComponent getColoredName() {
        // Colours the name with the chat formatting of the skill's type.
        return getName().withStyle(this.getType().getChatFormatting());
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.zabaniya_poison_body.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        // Zero acquiring cost and zero learning requirement.
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
