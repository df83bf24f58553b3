/*
 * Implements a charged self-sacrifice skill. Each held tick passes a growing value to
 * ConsortYuAbsorptionHelper.consume. On the sixtieth call, explode damages every other living
 * entity near the caster, sets the caster's health to a quarter of its maximum, and records a zone
 * in the instance's tag. That record sits under ZONE_TAG_KEY and holds the block position, the
 * server game time at detonation and the caster's UUID. Mastery and the cooldown are applied only
 * inside explode.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.consortyu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.ConsortYuAbsorptionHelper;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.joml.Vector3f;

public class EternalLamentSkill extends Skill {

    private static final int MODE = 0;
    private static final int COOLDOWN_SECONDS = 600; //10 minutes
    private static final int HOLD_TICKS = 60; //3s
    /**
     * Halved to 500,000 once the skill is mastered; servants pay SERVANT_NPC_COST instead,
     * whatever their mastery.
     */
    private static final double MAGICULE_COST = 1_000_000.0;

    // Cost when cast by a servant
    public static final double SERVANT_NPC_COST = 150_000.0;
    private static final double EXPLOSION_RADIUS = 8.0;
    private static final float EXPLOSION_DAMAGE = 40.0f;
    /**
     * After detonation the caster's health becomes max health divided by this, so a max of 40
     * gives 10, whether that raises or lowers the current value.
     */
    public static final int SELF_REVIVE_HEALTH_FRACTION_DENOM = 4;

    // Explosion particles
    private static final Vector3f EXPLOSION_PARTICLE_COLOR = new Vector3f(0.55f, 0.02f, 0.04f);
    private static final int EXPLOSION_PARTICLE_COUNT = 80;

    // Rain
    public static final double RAIN_RADIUS = 20.0;
    public static final float RAIN_DAMAGE_PER_HIT = 3.0f;
    public static final int RAIN_DAMAGE_INTERVAL_TICKS = 10;
    public static final int RAIN_DURATION_TICKS = 200;

    public static final int RAIN_CURSE_AMPLIFIER = 2;
    public static final int GROUND_START_TICKS = 40;
    public static final int GROUND_DURATION_TICKS = 200;
    public static final int GROUND_CURSE_AMPLIFIER = 1;
    public static final int EFFECT_CHECK_INTERVAL_TICKS = 10;

    // Zone Persistence
    public static final String ZONE_TAG_KEY = "fate_eternal_lament_zone";
    private static final String ZONE_X = "x";
    private static final String ZONE_Y = "y";
    private static final String ZONE_Z = "z";
    private static final String ZONE_START_TICK = "start";
    private static final String ZONE_OWNER = "owner";

    public EternalLamentSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/eternal_lament.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.eternal_lament");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.eternal_lament.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity livingEntity, int i) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (entity instanceof ServantEntity) return SERVANT_NPC_COST;
        return instance.isMastered(entity) ? MAGICULE_COST * 0.5 : MAGICULE_COST;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Only the server runs the charge; on a client the hold ends at once by returning false.
        if (!(entity.level() instanceof ServerLevel level)) return false;


        // Check energy only on the first held tick
        if (heldTicks == 0 && EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

        BlockPos center = entity.blockPosition();
        // The charge grows linearly with held time and caps at EXPLOSION_RADIUS: at heldTicks 29
        // it is 8 * 30 / 60 = 4.0, and at heldTicks 59 it reaches 8.0.
        double energy = EXPLOSION_RADIUS * Math.min(1.0, (heldTicks + 1) / (double) HOLD_TICKS);
        ConsortYuAbsorptionHelper.consume(level, center, energy);

        // Returning true keeps the hold going, so heldTicks 0 through 58 only charge; the call
        // with heldTicks 59 is the first where heldTicks + 1 reaches HOLD_TICKS and detonates.
        if (heldTicks + 1 < HOLD_TICKS) return true;

        explode(instance, entity, level, center);
        return false;
    }

    private void explode(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, BlockPos center) {
        // AABB(center) is the one-block box at the caster's position, so inflating it by 8 gives a
        // 17-block cube around it.
        AABB area = new AABB(center).inflate(EXPLOSION_RADIUS);
        DamageSource source = entity.damageSources().magic();

        // The predicate leaves out the caster, so only other living entities take the magic
        // damage.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != entity)) {
            target.hurt(source, EXPLOSION_DAMAGE);
        }
        entity.setHealth(entity.getMaxHealth() / SELF_REVIVE_HEALTH_FRACTION_DENOM);

        DustParticleOptions red = new DustParticleOptions(EXPLOSION_PARTICLE_COLOR, 1.5f);
        // Particles are centred at mid-body and spread by the caster's width horizontally and by
        // half its height vertically.
        level.sendParticles(red, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                EXPLOSION_PARTICLE_COUNT, entity.getBbWidth(), entity.getBbHeight() * 0.5, entity.getBbWidth(), 0.05);

        CompoundTag zone = new CompoundTag();
        zone.putInt(ZONE_X, center.getX());
        zone.putInt(ZONE_Y, center.getY());
        zone.putInt(ZONE_Z, center.getZ());
        zone.putLong(ZONE_START_TICK, level.getGameTime());
        zone.putUUID(ZONE_OWNER, entity.getUUID());
        // put replaces any zone stored earlier under the same key, so each instance keeps only its
        // latest detonation.
        instance.getOrCreateTag().put(ZONE_TAG_KEY, zone);

        // A hold released before HOLD_TICKS never reaches this point, so it earns no mastery and
        // starts no cooldown.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(COOLDOWN_SECONDS, MODE);
    }
}
