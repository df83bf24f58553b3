package org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.enkidu.BabylonWeaponProjectile;
import org.cyvitix.fate_tensura_addon.entity.enkidu.ClaySpearSpikeEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.EnumaElishFieldEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.EnumaElishLanceEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.HeavenChainEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * <b>Enuma Elish</b>. Casting it spends 400,000 magicule.
 *
 * <p>Flow: hold to charge (a seal field opens on the first held tick),
 * then release to fire the lance at the aimed target or crosshair point.
 * See {@link #impact} for the full payload.</p>
 */
public class EnumaElishSkill extends Skill {
    public static final double COST = 400_000;
    public static final double RANGE = 128;
    public static final double SPLASH_RADIUS = 7.0;
    /** Charge window. Mastery shortens it (see {@link #charge}). */
    public static final int CHARGE = 40;
    public static final int COOLDOWN = 600;
    public static final int BIND_TICKS = 100;
    public static final int RAIN = 16;
    public static final float DAMAGE = 1500f;
    public static final float SPLASH = 600f;
    public static final float RAIN_DAMAGE = 110f;
    public static final float SPIKE_DAMAGE = 300f;
    /* Tag key holding the game time until which the skill counts as charging. */
    private static final String CHARGING = "ChargingUntil";

    public EnumaElishSkill() {
        super(SkillType.UNIQUE);
    }

    /**
     * Damage multiplier: threats to humanity, true demon lords and divine
     * beings or bosses take more. The highest applicable factor wins.
     */
    public static float counterForce(LivingEntity target) {
        float mult = 1.0f;
        // Factors are combined with max, not multiplied. A divine true demon lord gets 2.5, not 5.
        if (FateTraits.has(target, FateTrait.THREAT_TO_HUMANITY)) mult = Math.max(mult, 3.0f);
        IExistence ep = TensuraStorages.getExistenceFrom(target);
        if (ep != null && ep.isTrueDemonLord()) mult = Math.max(mult, 2.5f);
        if (FateTraits.has(target, FateTrait.DIVINE)
                || target instanceof EnderDragon
                || target instanceof WitherBoss) mult = Math.max(mult, 2.0f);
        return mult;
    }

    /**
     * True if this entity is mid-charge (the hold timer is alive).
     */
    public static boolean charging(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity)
                .getSkill(NoblePhantasmFateSkill.ENUMA_ELISH.get())
                .map(i -> i.getOrCreateTag().getLong(CHARGING) >= entity.level().getGameTime())
                .orElse(false);
    }

    /** Mastery shortens the chant: 20 ticks instead of 40 (1 s vs 2 s). */
    private static int charge(ManasSkillInstance instance, LivingEntity entity) {
        // Integer division gives 40 / 2 = 20 ticks.
        return instance.isMastered(entity) ? CHARGE / 2 : CHARGE;
    }

    @Override public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return COST; }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        // Returning false while on cooldown means no charge flag, field or effects.
        if (instance.onCoolDown(mode)) return false;

        // Read before the tag is refreshed below. Reading it afterwards would always report
        // charging, and the seal field would never spawn.
        boolean freshCharge = !charging(entity);
        // Charging flag: refreshed every tick the player holds, expires shortly after.
        instance.getOrCreateTag().putLong(CHARGING, level.getGameTime() + 3);

        // Spawn the seal field on the very first held tick.
        if (freshCharge) {
            EnumaElishFieldEntity field = AllEntities.ENUMA_ELISH_FIELD.get().create(level);
            if (field != null) {
                field.setup(entity, entity.position(), false);
                level.addFreshEntity(field);
            }
            level.playSound(null, entity.blockPosition(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 0.6f);
        }

        int charge = charge(instance, entity);
        // Heavy slowdown while charging.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 4, false, false, false));

        // Lightweight gold-petal trickle, every few ticks while held.
        if (heldTicks % 3 == 0) {
            level.sendParticles(AllParticles.ENKIDU_PETAL.get(),
                    entity.getX(), entity.getY(1.0) + 0.5, entity.getZ(),
                    3, 0.8, 0.4, 0.8, 0.0);
        }
        // Chain clicks as the charge builds.
        if (heldTicks % 8 == 0) {
            level.playSound(null, entity.blockPosition(),
                    SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.0f, 0.6f + entity.getRandom().nextFloat() * 0.4f);
        }
        // First tick at full charge — clear audible cue that the next release fires.
        if (heldTicks == charge) {
            level.playSound(null, entity.blockPosition(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0f, 1.4f);
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("fate_tensura_addon.enuma_elish.ready")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // Always clear the charging flag on release.
        instance.getOrCreateTag().putLong(CHARGING, 0L);

        if (instance.onCoolDown(mode)) return;

        // Holding for exactly charge() ticks is enough, which matches the tick the ready cue plays
        // on. For example, 20 held ticks fires when mastered and 39 does not when unmastered.
        if (heldTicks < charge(instance, entity)) {
            // Released too early. Tell the player why nothing fired.
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("fate_tensura_addon.enuma_elish.not_ready")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }

        // An early release or an active cooldown returns before this energy check.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // Aim point: the aimed enemy or the ground the crosshair lands on.
        LivingEntity aimed = AgeOfBabylonSkill.aimed(entity, RANGE);
        Vec3 dest = aimed != null ? aimed.getBoundingBox().getCenter()
                : AgeOfBabylonSkill.aimPoint(entity, RANGE);

        EnumaElishLanceEntity lance = AllEntities.ENUMA_ELISH_LANCE.get().create(level);
        if (lance == null) return;
        lance.launch(entity, aimed, dest);
        level.addFreshEntity(lance);
        // The owner mounts the lance only after it is in the level, and rides it to the impact.
        entity.startRiding(lance, true);

        // Firing FX: flash, chant, and the chain breaking the seals.
        level.sendParticles(ParticleTypes.FLASH, entity.getX(), entity.getY(1.0), entity.getZ(), 1, 0, 0, 0, 0);
        level.playSound(null, entity.blockPosition(),
                AllSounds.ENUMA_ELISH_CRY.get(), SoundSource.PLAYERS, 4.0f, 1.0f);
        level.playSound(null, entity.blockPosition(),
                SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 3.0f, 0.5f);
        level.playSound(null, entity.blockPosition(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 2.0f, 0.5f);

        if (entity instanceof Player p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.enuma_elish.fired")
                    .withStyle(ChatFormatting.GOLD), true);
        }

        // The cooldown is 600 ticks, or 300 when mastered. Mastery points are granted only on a
        // successful fire.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Resolves the lance impact at {@code at}: full damage on the target
     * (with a chain-bind), splash damage around the impact, a ring of golden
     * spikes, a rain of falling weapons, and a fresh seal field.
     */
    public static void impact(ServerLevel level, LivingEntity owner, Vec3 at, @Nullable LivingEntity target) {
        ManasSkillInstance inst = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.ENUMA_ELISH.get()).orElse(null);
        DamageSource source = TensuraDamageHelper.getAbilityDamageSource(
                TensuraDamageTypes.LIGHT_ELEMENTAL, owner,
                new AbilitySlot(NoblePhantasmFateSkill.ENUMA_ELISH.get(), 0));

        // Direct hit on the target if it is close to the impact point.
        if (target != null && AgeOfBabylonSkill.foe(owner, target)
                && target.distanceToSqr(at) < 25.0) {
            strike(level, owner, target, source, DAMAGE);
        }
        // Splash around the impact.
        List<LivingEntity> splash = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(SPLASH_RADIUS), e ->
                        (e != target || e.distanceToSqr(at) >= 25.0) && AgeOfBabylonSkill.foe(owner, e)
                                && e.distanceToSqr(at) < SPLASH_RADIUS * SPLASH_RADIUS);
        for (LivingEntity e : splash) {
            strike(level, owner, e, source, SPLASH);
            // hurtMarked makes the upward knock reach the client.
            e.push(0, 0.6, 0);
            e.hurtMarked = true;
        }

        Vec3 ground = AgeOfBabylonSkill.ground(level, at, at.y);

        // Ring of golden spikes around the landing point.
        if (inst != null) {
            for (int i = 0; i < 10; i++) {
                // Ten spikes sit 36° apart on a circle of radius SPLASH_RADIUS - 2.5 = 4.5 blocks.
                // Each one is snapped to the ground separately.
                double a = (Math.PI * 2 * i) / 10;
                Vec3 spot = AgeOfBabylonSkill.ground(level,
                        ground.add(Math.cos(a) * (SPLASH_RADIUS - 2.5), 0, Math.sin(a) * (SPLASH_RADIUS - 2.5)), ground.y);
                spike(level, owner, inst, spot);
            }
        }

        // Weapon rain over the landing zone, aimed at random foes nearby.
        List<LivingEntity> stormTargets = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(10.0),
                e -> AgeOfBabylonSkill.foe(owner, e));
        for (int i = 0; i < RAIN; i++) {
            BabylonWeaponProjectile rain = AllEntities.BABYLON_WEAPON.get().create(level);
            if (rain == null) continue;
            // Picks are drawn independently, so one foe can draw several weapons. With no foes,
            // each weapon aims at a random ground point within ±8 blocks.
            LivingEntity pick = stormTargets.isEmpty() ? null
                    : stormTargets.get(owner.getRandom().nextInt(stormTargets.size()));
            Vec3 aim = pick != null ? pick.getBoundingBox().getCenter()
                    : ground.add((owner.getRandom().nextDouble() - 0.5) * 16.0, 0,
                                 (owner.getRandom().nextDouble() - 0.5) * 16.0);
            // Weapons start within ±8 blocks horizontally of the impact and 18 to 28 blocks above
            // it.
            Vec3 sky = at.add((owner.getRandom().nextDouble() - 0.5) * 16.0,
                    18 + owner.getRandom().nextDouble() * 10,
                    (owner.getRandom().nextDouble() - 0.5) * 16.0);
            // nextInt(3) gives 0..2, so this argument ranges from 3 to 5.
            rain.fall(owner, sky, pick, aim, 3 + owner.getRandom().nextInt(3), RAIN_DAMAGE);
            level.addFreshEntity(rain);
        }

        // A fresh seal field over the impact area.
        EnumaElishFieldEntity field = AllEntities.ENUMA_ELISH_FIELD.get().create(level);
        if (field != null) {
            field.setup(owner, ground, true);
            level.addFreshEntity(field);
        }

        level.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 3, 0.5, 0.5, 0.5, 0);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 2, 1.0, 0.5, 1.0, 0);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1.0, at.z, 150, 3.0, 2.0, 3.0, 0.4);
        level.sendParticles(AllParticles.ENKIDU_PETAL.get(), at.x, at.y + 4.0, at.z, 60, 6.0, 2.0, 6.0, 0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 6.0f, 0.7f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 6.0f, 0.8f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 4.0f, 0.6f);
    }

    /** Ground position below the given point. */
    public static Vec3 landing(ServerLevel level, Vec3 at) {
        return AgeOfBabylonSkill.ground(level, at, at.y);
    }

    /** Damage scaled by {@link #counterForce}, then a binding chain on survivors (2× longer for divine targets). */
    private static void strike(ServerLevel level, LivingEntity owner, LivingEntity target,
                               DamageSource source, float damage) {
        target.hurt(source, damage * counterForce(target));
        // Only survivors are chained.
        if (!target.isAlive()) return;
        HeavenChainEntity chain = AllEntities.HEAVEN_CHAIN.get().create(level);
        if (chain == null) return;
        boolean divine = FateTraits.has(target, FateTrait.DIVINE);
        // A fresh chain replaces any existing bind on the target.
        for (HeavenChainEntity old : level.getEntitiesOfClass(HeavenChainEntity.class,
                target.getBoundingBox().inflate(8.0))) {
            // Chains are matched to the target by reference.
            if (old.target() == target) old.discard();
        }
        // The bind lasts 100 ticks, or 200 for divine targets.
        chain.bind(owner, target, BIND_TICKS * (divine ? 2 : 1), divine);
        level.addFreshEntity(chain);
    }

    /** Spawns a golden clay spear spike at the given position. */
    private static void spike(ServerLevel level, LivingEntity owner,
                              ManasSkillInstance inst, Vec3 at) {
        ClaySpearSpikeEntity pillar = AllEntities.CLAY_SPEAR_SPIKE.get().create(level);
        if (pillar == null) return;
        pillar.setOwner(owner);
        pillar.setPos(at.x, at.y, at.z);
        pillar.setDamage(SPIKE_DAMAGE);
        pillar.setHeight(7.0f);
        pillar.setLife(70);
        // The cast relies on the instance's skill being a Skill.
        pillar.setSkill(owner, inst, (Skill) inst.getSkill(), 0);
        pillar.setGolden(true);
        level.addFreshEntity(pillar);
        pillar.triggerAnim("controller", "start");
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/enuma_elish.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.enuma_elish");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.enuma_elish.description");
    }
}
