/*
 * Resolves gun volleys as instant hitscan damage plus particles and sound. fireAt sends every
 * muzzle at one target's centre and hits it once with the gun count. fireBarrage casts one ray per
 * muzzle across a yaw fan and tallies hits per entity; only after all rays are cast does it damage
 * each struck entity once with its bullet count. Both paths go through hit, which deals base
 * bullet damage and then a separate bonus scaled by the target's energy, divinity, trait and
 * mount. isFriendly, isHostile and hasLineOfSight are public helpers for callers that pick
 * targets.
 */
package org.cyvitix.fate_tensura_addon.entity.arquebus;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.CaligulaMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.trait.DivinityHelper;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.joml.Vector3f;

public final class ArquebusVolley {

    /**
     * Bullet damage is guns times this value, so a 12-gun volley deals 12 before the bonus.
     */
    public static final float BASE_DAMAGE_PER_GUN = 1.0F;
    /**
     * Factor applied to the square root of max EP; see bonusPerGun.
     */
    private static final double BONUS_SCALE = 0.012;
    /**
     * Id of the temporary RESISTANCE_DEGRADATION modifier added to the owner during a bonus hit.
     */
    private static final ResourceLocation DEGRADATION_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "arquebus_degradation");

    private static final int TRACERS_PER_VOLLEY = 3;
    private static final Vector3f TRACER_COLOR = new Vector3f(1.0f, 0.55f, 0.12f);

    private static final ResourceKey<DamageType> BULLET = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("tensura", "bullet"));
    private static final ResourceKey<DamageType> ARQUEBUS_BONUS = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "arquebus_bonus"));

    private ArquebusVolley() {}

    /**
     * owner must be non-null, since hit reads its attributes. No range or line-of-sight check
     * happens here; the target is hit wherever the tracers end.
     */
    public static void fireAt(ServerLevel level, Entity shooter, LivingEntity owner, Vec3[] muzzles, LivingEntity target, int guns) {
        Vec3 aim = target.getBoundingBox().getCenter();
        effects(level, shooter, muzzles, aim);
        hit(level, shooter, owner, target, guns);
    }

    public static void fireBarrage(ServerLevel level, Entity shooter, LivingEntity owner, Vec3[] muzzles, Vec3 direction, double spreadYawDeg, double spreadPitchDeg, double range) {
        Map<LivingEntity, Integer> hits = new HashMap<>();
        FateColoredParticleOptions tracer = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), TRACER_COLOR, 0.18f);
        // Converts direction to Minecraft yaw and pitch: for direction (0, 0, 1), atan2 gives 90
        // degrees, so yaw becomes 0. Pitch is negated because positive pitch looks down.
        float baseYaw = (float) (Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG) - 90F;
        float basePitch = (float) -(Mth.atan2(direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z)) * Mth.RAD_TO_DEG);
        for (int i = 0; i < muzzles.length; i++) {
            Vec3 from = muzzles[i];
            // Spreads muzzles evenly from -1 to 1: with five muzzles, across is -1, -0.5, 0, 0.5
            // and 1, so the outer ones aim at plus or minus spreadYawDeg, with up to 0.4 degrees
            // of jitter. A single muzzle fires straight.
            double across = muzzles.length > 1 ? ((double) i / (muzzles.length - 1)) * 2.0 - 1.0 : 0.0;
            float yaw = baseYaw + (float) (across * spreadYawDeg + (level.random.nextDouble() - 0.5) * 0.8);
            // Pitch is random within plus or minus spreadPitchDeg, with no even spread.
            float pitch = basePitch + (float) ((level.random.nextDouble() - 0.5) * 2.0 * spreadPitchDeg);
            Vec3 to = from.add(Vec3.directionFromRotation(pitch, yaw).scale(range));
            // The ray stops at the first block collider, so entities behind walls are not hit;
            // fluids are ignored.
            Vec3 blockHit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter)).getLocation();
            // Searches only up to the block hit, inside the segment box inflated by 0.5 and with
            // entity boxes grown by 0.4. Dead entities, the owner and friendly entities are
            // skipped.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, shooter, from, blockHit, new AABB(from, blockHit).inflate(0.5),
                    e -> e instanceof LivingEntity living && living.isAlive() && living != owner && !isFriendly(owner, living), 0.4f);
            Vec3 impact = entityHit != null ? entityHit.getLocation() : blockHit;
            // Bullets are counted per entity, so each target later takes one hurt call with all
            // its bullets summed.
            if (entityHit != null) hits.merge((LivingEntity) entityHit.getEntity(), 1, Integer::sum);
            else if (i % 3 == 0) level.sendParticles(ParticleTypes.SMOKE, impact.x, impact.y, impact.z, 2, 0.1, 0.1, 0.1, 0.01);
            level.sendParticles(ParticleTypes.FLAME, from.x, from.y, from.z, 1, 0.02, 0.02, 0.02, 0.01);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, from.x, from.y, from.z, 1, 0.05, 0.05, 0.05, 0.01);
            if (i % 4 == 0) tracer(level, tracer, from, impact);
        }
        playVolley(level, shooter);
        // Damage is applied after every ray is cast, so a target dying mid-volley does not change
        // which rays connect.
        hits.forEach((target, bullets) -> hit(level, shooter, owner, target, bullets));
    }

    private static void hit(ServerLevel level, Entity shooter, LivingEntity owner, LivingEntity target, int guns) {
        // Cleared before each hurt so that both the bullet damage and the bonus after it land
        // despite invulnerability frames from earlier hits.
        target.invulnerableTime = 0;
        target.hurt(source(level, BULLET, shooter, owner), guns * BASE_DAMAGE_PER_GUN);
        double bonusPerGun = bonusPerGun(target);
        // The bonus is skipped when the bullets already killed the target or when it earns no
        // bonus.
        if (bonusPerGun > 0 && target.isAlive()) {
            AttributeInstance degradation = owner.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
            // The +1 modifier is added only when the owner has the attribute and does not already
            // carry this id, and removed only in that case, so a modifier present beforehand is
            // left alone. The finally block removes it even if hurt throws.
            boolean added = degradation != null && !degradation.hasModifier(DEGRADATION_ID);
            if (added) degradation.addTransientModifier(new AttributeModifier(DEGRADATION_ID, 1.0, AttributeModifier.Operation.ADD_VALUE));
            try {
                target.invulnerableTime = 0;
                target.hurt(source(level, ARQUEBUS_BONUS, shooter, owner), (float) (guns * bonusPerGun));
            } finally {
                if (added) degradation.removeModifier(DEGRADATION_ID);
            }
        }
    }

    /**
     * Adds 0.012 times the square root of the mount's max EP for a living mount. It also adds
     * target power times divinity level over 6, plus target power again for MYSTERY. Example: max
     * EP 10,000 gives power 1.2; divinity 3 adds 0.6 and MYSTERY adds 1.2, for 1.8 per gun.
     * Negative EP counts as 0, and with no divinity, trait or mount the bonus is 0 at any EP.
     */
    public static double bonusPerGun(LivingEntity target) {
        double bonus = 0;
        if (target.getVehicle() instanceof LivingEntity mount) {
            bonus += BONUS_SCALE * Math.sqrt(Math.max(0, EnergyHelper.getMaxEP(mount)));
        }
        double targetPower = BONUS_SCALE * Math.sqrt(Math.max(0, EnergyHelper.getMaxEP(target)));
        int divinityLevel = DivinityHelper.getDivinityLevel(target);
        if (divinityLevel > 0) bonus += targetPower * divinityLevel / 6.0;
        if (FateTraits.has(target, FateTrait.MYSTERY)) bonus += targetPower;
        return bonus;
    }

    private static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, Entity direct, LivingEntity owner) {
        // The shooter is the direct entity and the owner the attacker; the OrThrow lookups throw
        // if the damage type is not registered.
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type), direct, owner);
    }

    private static void effects(ServerLevel level, Entity shooter, Vec3[] muzzles, Vec3 target) {
        FateColoredParticleOptions tracer = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), TRACER_COLOR, 0.18f);
        // Draws roughly TRACERS_PER_VOLLEY tracers: with 10 muzzles the step is 3, so muzzles 0,
        // 3, 6 and 9 get one. With fewer than 3 muzzles the step is 1 and every muzzle gets one.
        int step = Math.max(1, muzzles.length / TRACERS_PER_VOLLEY);
        for (int i = 0; i < muzzles.length; i++) {
            Vec3 m = muzzles[i];
            level.sendParticles(ParticleTypes.FLAME, m.x, m.y, m.z, 1, 0.02, 0.02, 0.02, 0.01);
            if (i % 2 == 0) level.sendParticles(ParticleTypes.SMOKE, m.x, m.y, m.z, 1, 0.05, 0.05, 0.05, 0.01);

            if (i % step == 0) tracer(level, tracer, m, target);
        }
        playVolley(level, shooter);
    }

    private static void playVolley(ServerLevel level, Entity shooter) {
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(), AllSounds.ARQUEBUS_VOLLEY.get(),
                SoundSource.PLAYERS, 2.0F, 0.9F + level.random.nextFloat() * 0.2F);
    }

    private static void tracer(ServerLevel level, FateColoredParticleOptions tracer, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // One point per 1.5 blocks, capped at 40 and truncated: 9 blocks gives 6 points at sixths
        // of the path, starting past the muzzle and ending on the target. Under 1.5 blocks nothing
        // is drawn.
        int points = (int) Math.min(40, length / 1.5);
        for (int p = 1; p <= points; p++) {
            Vec3 at = from.add(delta.scale((double) p / points));
            level.sendParticles(tracer, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Order matters: self and a servant owner's allies are always friendly. When
     * CaligulaMadEnhancementSkill.ignoresAlly holds, the subordinate and tamed-pet checks are
     * skipped and the candidate counts as unfriendly.
     */
    public static boolean isFriendly(LivingEntity owner, LivingEntity candidate) {
        if (candidate == owner) return true;
        if (owner instanceof ServantEntity servant && servant.isAlliedTo(candidate)) return true;
        if (CaligulaMadEnhancementSkill.ignoresAlly(owner, candidate)) return false;
        if (SubordinateHelper.isSubordinate(owner, candidate)) return true;
        return candidate instanceof TamableAnimal tame && tame.isOwnedBy(owner);
    }

    public static boolean isHostile(LivingEntity owner, LivingEntity candidate) {
        // Dead or friendly candidates are never hostile. A servant owner decides by wouldHunt and
        // trivial alone, while any other owner counts recent combat in either direction, mobs
        // targeting it, and Enemy types other than players.
        if (!candidate.isAlive() || isFriendly(owner, candidate)) return false;
        if (owner instanceof ServantEntity servant) return servant.wouldHunt(candidate) && !servant.trivial(candidate);
        if (owner.getLastHurtByMob() == candidate || owner.getLastHurtMob() == candidate) return true;
        if (candidate instanceof Mob mob && mob.getTarget() == owner) return true;
        return candidate instanceof Enemy && !(candidate instanceof Player);
    }

    public static boolean hasLineOfSight(ServerLevel level, Vec3 from, Vec3 to, Entity shooter) {
        // True only when no block collider lies between the points; fluids and entities do not
        // block.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter)).getType() == HitResult.Type.MISS;
    }
}
