/*
 * Launches a sun fireball whose flight is driven tick by tick from a static list shared by every
 * instance and level. onPressed runs only on the server and checks the spear, the mode's cooldown
 * and energy before it sets the cooldown, breaks the armor and enqueues a Fireball. tickFireballs
 * moves each of a level's fireballs forward and tests for blocks and nearby targets. When a
 * fireball hits something, runs out of time or loses its owner, it is removed; burst runs only if
 * the owner can still be found. burst applies distance falloff damage and fire, then a
 * luck-adjusted death roll.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;

/**
 * Vasavi Shakti: Abide to Death.
 *
 * Requires holding the Vasavi spear. Launches a fireball along the caster's gaze
 * that bursts when it hits a block or a non-friendly entity, or after
 * {@link #MAX_TICKS} ticks. The burst deals up to {@link #DAMAGE} damage within
 * {@link #RADIUS} blocks (falling off to half at the edge) and sets victims on fire.
 * Each surviving victim rolls a luck-adjusted death chance: 10% when it is the only
 * victim, 3% otherwise.
 *   Cooldown: 600 s, 300 s once mastered; also breaks Kavacha and Kundala
 *   Cost: 500,000
 */
public class AbideToDeathSkill extends Skill {

    /**
     * Energy that EnergyHelper.isOutOfEnergy must find available. The check comes before the
     * cooldown is set, so a press that fails for lack of energy costs no cooldown.
     */
    public static final double COST = 500_000.0;
    public static final int COOLDOWN_SECONDS = 600; // halved once mastered
    public static final double SPEED = 1.6;          // blocks per tick
    /**
     * Age is counted after each step, so a fireball that hits nothing bursts after 60 steps of 1.6
     * blocks. That is 96 blocks beyond its start point.
     */
    public static final int MAX_TICKS = 60;          // ~3 s of flight
    public static final double RADIUS = 16.0;
    public static final float DAMAGE = 1_200f;
    public static final float ANTI_DIVINE = 2f;
    public static final double SINGLE_DEATH_PERCENT = 10.0; // death chance with a single victim
    public static final double MULTI_DEATH_PERCENT = 3.0;

    /**
     * Records have final fields, so age and position sit in one-element arrays that tickFireballs
     * can update in place. The owner is kept as a UUID and looked up again on every tick, and
     * level lets each call handle only its own fireballs.
     */
    private record Fireball(ServerLevel level, UUID owner, Vec3 direction, int[] age, Vec3[] position) {
    }

    /**
     * Shared by all instances and levels; onPressed adds entries and tickFireballs removes them.
     */
    private static final List<Fireball> FIREBALLS = new ArrayList<>();

    public AbideToDeathSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses do nothing; all effects and state changes happen in the server
        // level.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Requires the Vasavi spear.
        if (!VasaviShaktiSkill.isHolding(entity)) {
            message(entity, "fate_tensura_addon.skill.vasavi_shakti_abide_to_death.no_spear");
            return;
        }
        if (instance.onCoolDown(mode)) {
            message(entity, "fate_tensura_addon.skill.vasavi_shakti_abide_to_death.cooldown");
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) {
            return;
        }

        // Mastery halves the cooldown.
        int cd = instance.isMastered(entity) ? 300 : COOLDOWN_SECONDS;
        // Using the spear breaks Kavacha and Kundala for the cooldown's length.
        KavachaAndKundalaSkill.breakArmor(entity, cd);
        // Sets the cooldown only for the pressed mode, using the same cd that was passed to
        // breakArmor.
        instance.setCoolDown(cd, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        // The fireball flies along the gaze and bursts on impact.
        Vec3 start = entity.getEyePosition().add(entity.getLookAngle().scale(2.0));
        // The look angle is captured once, so the fireball flies straight even if the caster
        // turns. It starts 2 blocks in front of the eyes.
        FIREBALLS.add(new Fireball(level, entity.getUUID(), entity.getLookAngle(), new int[]{0}, new Vec3[]{start}));
        level.sendParticles(ParticleTypes.FLASH, start.x, start.y, start.z, 2, 0, 0, 0, 0);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 2f, 0.5f);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 4f, 0.4f);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 3f, 1.2f);
    }

    /**
     * Advance every flying fireball in the given level by one server tick.
     */
    public static void tickFireballs(ServerLevel level) {
        // An explicit iterator lets it.remove() drop finished fireballs while the list is being
        // walked.
        Iterator<Fireball> it = FIREBALLS.iterator();
        while (it.hasNext()) {
            Fireball fb = it.next();
            // Fireballs from other levels are skipped but kept for their own level's call.
            if (fb.level() != level) {
                continue;
            }
            // Null when the owner is not in this level or is not living. That fireball is then
            // removed below without bursting.
            LivingEntity owner = level.getEntity(fb.owner()) instanceof LivingEntity le ? le : null;

            Vec3 from = fb.position()[0];
            Vec3 to = from.add(fb.direction().scale(SPEED));
            fb.age()[0]++;

            FateColoredParticleOptions flame = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), KarnaFire.SUN, 2.0f);
            level.sendParticles(flame, to.x, to.y, to.z, 8, 0.8, 0.8, 0.8, 0.02);
            level.sendParticles(ParticleTypes.FLAME, to.x, to.y, to.z, 30, 1.0, 1.0, 1.0, 0.05);
            level.sendParticles(ParticleTypes.LAVA, to.x, to.y, to.z, 2, 0.8, 0.8, 0.8, 0.0);

            // Traces only the segment covered this tick, 1.6 blocks, against block collision
            // shapes and ignores fluids. Any result other than MISS counts as blocked.
            boolean blocked = level.clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner))
                    .getType() != HitResult.Type.MISS;
            // Looks for any living, non-owner entity in a 3-block cube around the new point. When
            // there is no owner, the friendliness filter is skipped.
            boolean struck = !level.getEntitiesOfClass(LivingEntity.class,
                            new AABB(to, to).inflate(1.5),
                            e -> e != owner && e.isAlive() && (owner == null || !ArquebusVolley.isFriendly(owner, e)))
                    .isEmpty();

            // The burst centre is the step's end point to, not the exact impact point the clip
            // found.
            if (blocked || struck || fb.age()[0] >= MAX_TICKS || owner == null) {
                if (owner != null) {
                    burst(level, owner, to);
                }
                it.remove();
            } else {
                // Position advances only for fireballs that keep flying.
                fb.position()[0] = to;
            }
        }
    }

    private static void burst(ServerLevel level, LivingEntity owner, Vec3 centre) {
        DamageSource source = KarnaFire.source(owner, NoblePhantasmFateSkill.VASAVI_SHAKTI_ABIDE_TO_DEATH.get());
        // The box is a cube of half-size RADIUS, and the distance filter trims it to a sphere.
        // Friendly entities and the owner are excluded.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(RADIUS),
                e -> e != owner && e.isAlive()
                        && !ArquebusVolley.isFriendly(owner, e)
                        && e.position().distanceTo(centre) <= RADIUS);
        // A lone victim has a higher death chance than a crowd.
        double deathChance = victims.size() == 1 ? SINGLE_DEATH_PERCENT : MULTI_DEATH_PERCENT;
        // The death chance depends on how many victims there were before any damage. One victim
        // gives 10, two or more give 3, and no victims means the loop never runs.
        for (LivingEntity victim : victims) {
            // Linear falloff: a victim at 0 blocks takes 1200, at 8 blocks 1200*(1-0.5*8/16)=900,
            // and at the 16-block edge 600.
            float dmg = (float) (DAMAGE * (1.0 - 0.5 * victim.position().distanceTo(centre) / RADIUS));
            victim.invulnerableTime = 0; // let the whole burst connect
            // The falloff amount goes through KarnaFire.antiDivine with ANTI_DIVINE before it is
            // applied.
            victim.hurt(source, KarnaFire.antiDivine(victim, dmg, ANTI_DIVINE));
            victim.igniteForSeconds(15f);
            // Luck-adjusted instant death roll on every surviving victim.
            if (victim.isAlive() && owner.getRandom().nextDouble() * 100.0
                    < FateLuck.applyAgainst(victim, FateLuck.applyForSelf(owner, deathChance))) {
                // The roll passes when nextDouble*100 is below the adjusted chance. With an
                // unadjusted chance of 10, a roll of 7.3 kills and one of 12 does not. Health is
                // forced to zero before die so the entity ends up dead.
                victim.setHealth(0f);
                victim.die(source);
            }
        }
        // Four flash particles are sent at the centre.
        for (int strike = 0; strike < 4; strike++) {
            level.sendParticles(ParticleTypes.FLASH, centre.x, centre.y, centre.z, 1, 0, 0, 0, 0);
        }
        // The explosion spread is sized as fractions of an 8- or 16-block radius.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centre.x, centre.y, centre.z, 8, 8 * 0.7, 2, 8 * 0.7, 0);
        level.sendParticles(ParticleTypes.FLAME, centre.x, centre.y, centre.z, 800, 16 * 0.45, 3, 16 * 0.45, 0.3);
        FateColoredParticleOptions sunBurst = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), KarnaFire.SUN, 2.2f);
        level.sendParticles(sunBurst, centre.x, centre.y, centre.z, 150, 16 * 0.4, 3, 16 * 0.4, 0.3);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 8f, 0.4f);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 6f, 0.6f);
    }

    /**
     * Only players get feedback, shown on the action bar in gold; other casters fail silently.
     */
    private static void message(LivingEntity entity, String key) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.GOLD), true);
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/vasavi_shakti_abide_to_death.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.vasavi_shakti_abide_to_death");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.vasavi_shakti_abide_to_death.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    /**
     * The instance does no per-tick work; the fireballs advance only through the static
     * tickFireballs.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
