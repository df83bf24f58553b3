/*
 * Runs a single cast on a tick-count timeline. Each server tick it re-finds the owner by UUID,
 * roots them and moves this entity along the sun's path: it rises from the hand to the apex, holds
 * there, then falls back. It then burns the blade and sweeps a damaging arc forward until END. The
 * client side only records, in the static ALOFT map, when the sun was last seen up, and draws
 * flame particles sized by sunSize. launch must be called before the entity joins the level,
 * because a null owner makes the first server tick discard it.
 */
package org.cyvitix.fate_tensura_addon.entity.gawain;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.chacha.DazzlingCastleSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Galatine: the sun rises above Gawain, holds at full size, and falls back to his hand; the blade
 * then burns until Gawain releases a forward slash of sunlight.
 *
 * <p>Gawain is rooted for the whole cast. Flat tick-count animation.</p>
 */
public class GalatineSunEntity extends Entity {
    /** Tick at which the sun reaches its apex and begins to grow. */
    public static final int RISE = 30;
    /**
     * Tick at which the sun stops holding at the apex and starts shrinking back toward the hand;
     * sunSize uses its own literal 60 for the end of growth.
     */
    public static final int SUN_END = 100;
    /** The sun is back in the hand; the blade burns until the slash. */
    public static final int CATCH = 125;
    /** The wind-up ends and the slashing ray flies. */
    public static final int SLASH_AT = 172;
    /**
     * Number of ticks the arc advances; the last step is 15, so the front ends 3 * (15 + 1) = 48
     * blocks from slashOrigin.
     */
    public static final int SLASH_TICKS = 16;
    /**
     * Discard tick; the last slash step runs at age 187, so four more ticks pass before removal.
     */
    public static final int END = 192;
    /** Apex height above Gawain. */
    public static final double APEX = 7.0;
    /** Distance the slashing ray advances per tick. */
    public static final double SLASH_STEP = 3.0;
    /**
     * Slash damage is BASE_DAMAGE + ATTACK_SCALE * attack: an attack of 10 gives 600 + 200 = 800,
     * and 1200 against an UNDEAD foe.
     */
    public static final double BASE_DAMAGE = 600.0;
    public static final double ATTACK_SCALE = 20.0;
    public static final double UNDEAD_BONUS = 1.5;

    /**
     * Synced entity id of the owner, so client copies, which never learn the UUID, can key ALOFT;
     * it stays -1 until launch.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(GalatineSunEntity.class, EntityDataSerializers.INT);
    /** Client side: owner entity id -> last game time their sun was still up. */
    private static final Map<Integer, Long> ALOFT = new HashMap<>();
    /**
     * One id serves both the speed and the jump modifier, so each tick's addOrUpdate replaces the
     * modifier rather than stacking it, and remove strips both by the same key.
     */
    private static final ResourceLocation ROOT = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "galatine_root");

    /**
     * Kept as a UUID and resolved through level.getEntity every tick, so a missing or dead owner
     * ends the cast.
     */
    @Nullable private UUID owner;
    /**
     * The entity last passed to root; remove reads it to take the modifiers off again.
     */
    @Nullable private LivingEntity rooted;
    /**
     * Fixed once at SLASH_AT, so the arc keeps its line even if the owner turns during the slash.
     */
    private Vec3 slashOrigin = Vec3.ZERO;
    private Vec3 slashDir = Vec3.ZERO;
    /**
     * UUIDs already struck by the slash, so each foe takes its damage at most once across all 16
     * steps.
     */
    private final Set<UUID> hit = new HashSet<>();

    public GalatineSunEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Position comes only from setPos in tick, so no collision or gravity may move it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Sets the server-side UUID and the synced id, then places the entity at the hand facing the
     * owner's yaw with zero pitch.
     */
    public void launch(LivingEntity owner) {
        this.owner = owner.getUUID();
        this.entityData.set(OWNER, owner.getId());
        Vec3 hand = hand(owner);
        this.moveTo(hand.x, hand.y, hand.z, owner.getYRot(), 0.0f);
    }

    /**
     * True while a client sun for this entity was seen before CATCH within 2 game ticks: seen at
     * 1000, it is true at 1002 and false at 1003. Only client ticks fill ALOFT, so on the server
     * this stays false.
     */
    public static boolean aloft(LivingEntity entity) {
        Long seen = ALOFT.get(entity.getId());
        return seen != null && Math.abs(entity.level().getGameTime() - seen) <= 2L;
    }

    /** World-scale factor for the sun body, keyed to age (0 = invisible, 1 = full size). */
    public static float sunSize(float age) {
        // Growth is linear from RISE to 60: age 45 gives (45 - 30) / 30 = 0.5.
        if (age < RISE) return 0.0f;
        if (age < 60.0f) return (age - RISE) / 30.0f;
        if (age < SUN_END) return 1.0f;
        // Shrinks linearly over the 25 ticks to CATCH: age 110 gives 1 - 10 / 25 = 0.6.
        if (age < CATCH) return 1.0f - (age - SUN_END) / 25.0f;
        return 0.0f;
    }

    /**
     * A point 0.6 blocks ahead along the look vector from the eyes, dropped 0.4 blocks.
     */
    private static Vec3 hand(LivingEntity owner) {
        return owner.getEyePosition().add(owner.getLookAngle().scale(0.6)).add(0.0, -0.4, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel level) {
            // The owner must resolve, be a LivingEntity and be alive; anything else ends the cast
            // at once.
            LivingEntity gawain = this.owner != null && level.getEntity(this.owner) instanceof LivingEntity living && living.isAlive() ? living : null;
            if (gawain == null) {
                this.discard();
                return;
            }
            // Reapplied every tick, because the owner may move or have their velocity changed
            // between ticks.
            this.root(gawain);
            int age = this.tickCount;
            Vec3 apex = gawain.position().add(0.0, APEX, 0.0);
            Vec3 target;
            if (age <= RISE) {
                double t = age / (double) RISE;
                // Ease-out rise: at t = 0.5 the fraction is 1 - 0.25 = 0.75 of the way to the
                // apex.
                target = hand(gawain).lerp(apex, 1.0 - (1.0 - t) * (1.0 - t));
            } else if (age <= SUN_END) {
                target = apex;
            } else if (age <= CATCH) {
                double t = (age - SUN_END) / (double) (CATCH - SUN_END);
                // Ease-in fall: at age 115, t = 15 / 25 = 0.6, so the sun is only 0.36 of the way
                // back to the hand.
                target = apex.lerp(hand(gawain), t * t);
            } else {
                target = hand(gawain);
            }
            this.setPos(target);

            if (age == 1) {
                level.playSound(null, gawain.getX(), gawain.getY(), gawain.getZ(), AllSounds.GALATINE_CAST.get(), SoundSource.PLAYERS, 3.0f, 1.0f);
            }
            // Runs only while the sun is visible between RISE and CATCH, and passes the current
            // size on.
            if (age > RISE && age < CATCH) {
                this.kindle(level, gawain, sunSize(age));
            }
            if (age == CATCH) {
                level.playSound(null, gawain.getX(), gawain.getY(), gawain.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 2.0f, 0.7f);
                level.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY(), this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(AllParticles.SOLAR_CORE.get(), this.getX(), this.getY(), this.getZ(), 3, 0.2, 0.2, 0.2, 0.0);
            }
            // Covers the wind-up from the catch up to the tick the slash begins.
            if (age >= CATCH && age < SLASH_AT) {
                this.blaze(level, gawain);
            }
            if (age == SLASH_AT) {
                // The arc starts half a block below eye level.
                this.slashOrigin = gawain.getEyePosition().add(0.0, -0.5, 0.0);
                this.slashDir = gawain.getLookAngle().normalize();
                level.playSound(null, gawain.getX(), gawain.getY(), gawain.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.5f, 0.6f);
                level.playSound(null, gawain.getX(), gawain.getY(), gawain.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 3.0f, 0.5f);
            }
            // Passes step 0 through 15; each step moves the arc one SLASH_STEP further.
            if (age >= SLASH_AT && age < SLASH_AT + SLASH_TICKS) {
                this.slash(level, gawain, age - SLASH_AT);
            }
            if (age >= END) {
                this.discard();
            }
        } else {
            // Recording stops at CATCH, so aloft turns false about two ticks after the sun is
            // caught.
            if (this.tickCount < CATCH) {
                ALOFT.put(this.entityData.get(OWNER), this.level().getGameTime());
            }
            float size = sunSize(this.tickCount);
            // Particles are drawn only above a size of 0.2, which means after age 36 while
            // growing.
            if (size > 0.2f) {
                // Each tick places four flames on a sphere of radius 2.4 * size, each moving
                // outward along its radius with a slight upward drift.
                for (int i = 0; i < 4; i++) {
                    double angle = this.random.nextDouble() * Mth.TWO_PI;
                    double lat = (this.random.nextDouble() - 0.5) * Mth.PI;
                    double radius = 2.4 * size;
                    double dx = Math.cos(angle) * Math.cos(lat);
                    double dy = Math.sin(lat);
                    double dz = Math.sin(angle) * Math.cos(lat);
                    this.level().addParticle(
                            AllParticles.SOLAR_FLAME.get(),
                            this.getX() + dx * radius, this.getY() + dy * radius, this.getZ() + dz * radius,
                            dx * 0.04, dy * 0.04 + 0.02, dz * 0.04);
                }
                // Roughly one tick in three adds a spark.
                if (this.random.nextInt(3) == 0) {
                    this.level().addParticle(AllParticles.SOLAR_SPARK.get(),
                            this.getX(), this.getY(), this.getZ(),
                            (this.random.nextDouble() - 0.5) * 0.6, this.random.nextDouble() * 0.3, (this.random.nextDouble() - 0.5) * 0.6);
                }
            }
        }
    }

    private void root(LivingEntity gawain) {
        this.rooted = gawain;
        AttributeInstance speed = gawain.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_TOTAL at -1 multiplies the final value by zero, so the owner can
            // neither walk nor jump.
            speed.addOrUpdateTransientModifier(new AttributeModifier(ROOT, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance jump = gawain.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) {
            jump.addOrUpdateTransientModifier(new AttributeModifier(ROOT, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Cancel horizontal and upward motion; falling still continues.
        gawain.setDeltaMovement(0.0, Math.min(0.0, gawain.getDeltaMovement().y), 0.0);
        // Flags the velocity change so it is sent to the owner's client.
        gawain.hurtMarked = true;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // rooted is only set by server ticks, so a client copy or an entity that never ticked
        // removes nothing.
        if (this.rooted != null) {
            AttributeInstance speed = this.rooted.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.removeModifier(ROOT);
            }
            AttributeInstance jump = this.rooted.getAttribute(Attributes.JUMP_STRENGTH);
            if (jump != null) {
                jump.removeModifier(ROOT);
            }
        }
        super.remove(reason);
    }

    private void kindle(ServerLevel level, LivingEntity gawain, float size) {
        // A core particle every fourth tick, spread in proportion to size.
        if (this.tickCount % 4 == 0) {
            level.sendParticles(AllParticles.SOLAR_CORE.get(), this.getX(), this.getY(), this.getZ(), 1,
                    size * 0.3, size * 0.3, size * 0.3, 0.0);
        }
        // Every 10 ticks while size exceeds 0.5, which is roughly ages 46 to 112, it sets fire to
        // non-friendly living things within 8 blocks across and 9 up or down of the sun.
        if (this.tickCount % 10 == 0 && size > 0.5f) {
            for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(this.position(), this.position()).inflate(8.0, 9.0, 8.0),
                    e -> e != gawain && e.isAlive() && !ArquebusVolley.isFriendly(gawain, e))) {
                foe.igniteForSeconds(3.0f);
            }
        }
    }

    private void blaze(ServerLevel level, LivingEntity gawain) {
        Vec3 look = gawain.getLookAngle();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 base = hand(gawain);
        // Six flames stacked 0.4 apart, from 0.3 to 2.3 blocks above a point just ahead of the
        // hand.
        for (int i = 0; i < 6; i++) {
            Vec3 p = base.add(look.scale(0.3)).add(up.scale(0.3 + i * 0.4));
            level.sendParticles(AllParticles.SOLAR_FLAME.get(), p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.01);
        }
        if (this.tickCount % 3 == 0) {
            level.sendParticles(AllParticles.SOLAR_SPARK.get(), base.x, base.y + 1.2, base.z, 2, 0.2, 0.8, 0.2, 0.15);
        }
    }

    private void slash(ServerLevel level, LivingEntity gawain, int step) {
        Vec3 flat = new Vec3(this.slashDir.x, 0.0, this.slashDir.z);
        // A horizontal vector at right angles to the slash; when looking almost straight up or
        // down it falls back to +X.
        Vec3 side = flat.lengthSqr() < 1e-4 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(-flat.z, 0.0, flat.x).normalize();
        // Half-width grows from 2 at step 0 to 5.75 at step 15.
        double half = 2.0 + step * 0.25;  // the arc swells as it travels
        Vec3 center = this.slashOrigin.add(this.slashDir.scale(SLASH_STEP * (step + 1)));
        // Blocks burn only when the mobGriefing rule is on; damage does not depend on it.
        boolean grief = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);

        // Samples the arc every 0.5 blocks across; the ends bend back by x² / half * 0.6, so with
        // half 2 the tips trail 1.2 blocks behind the center.
        for (double x = -half; x <= half; x += 0.5) {
            double bow = x * x / half * 0.6;  // sunlight flies in an arc
            Vec3 p = center.add(side.scale(x)).subtract(this.slashDir.scale(bow));
            level.sendParticles(AllParticles.SOLAR_CORE.get(), p.x, p.y, p.z, 1, 0.1, 0.3, 0.1, 0.0);
            level.sendParticles(AllParticles.SOLAR_FLAME.get(), p.x, p.y - 0.6, p.z, 3, 0.3, 0.7, 0.3, 0.03);
            if (level.random.nextInt(3) == 0) {
                level.sendParticles(AllParticles.SOLAR_SPARK.get(), p.x, p.y, p.z, 2, 0.2, 0.3, 0.2, 0.25);
            }
            if (grief) {
                burn(level, p);
            }
        }
        if (step % 4 == 0) {
            level.playSound(null, center.x, center.y, center.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 2.0f, 0.6f);
        }

        // Without this skill, the vanilla on-fire source is used and no mastery is granted.
        ManasSkillInstance noblePhantasm = SkillAPI.getSkillsFrom(gawain)
                .getSkill(NoblePhantasmFateSkill.SWORD_OF_REVOLVING_VICTORY.get()).orElse(null);
        DamageSource source = noblePhantasm != null
                ? KarnaFire.source(gawain, noblePhantasm.getSkill())
                : level.damageSources().onFire();
        // An owner without an attack attribute counts as 0, leaving only BASE_DAMAGE.
        double attack = gawain.getAttribute(Attributes.ATTACK_DAMAGE) == null ? 0.0
                : gawain.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float damage = (float) (BASE_DAMAGE + ATTACK_SCALE * attack);
        // The search box is a coarse prefilter, reaching half + 1 to each side, 3 up and down, and
        // 3 behind the front; the checks below narrow it.
        AABB box = new AABB(center, center).inflate(half + 1.0, 3.0, half + 1.0).expandTowards(this.slashDir.scale(-3.0));
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != gawain && e.isAlive() && !this.hit.contains(e.getUUID()))) {
            // Only what the arc has actually reached: behind the front, within ~1.5 ahead of it.
            Vec3 rel = foe.position().add(0.0, foe.getBbHeight() / 2.0f, 0.0).subtract(center);
            // Measured from the foe's mid-height along the slash direction; only -4 to 1.5 counts.
            double along = rel.dot(this.slashDir);
            if (along < -4.0 || along > 1.5) {
                continue;
            }
            // Sideways reach widens by half the foe's width; height is checked in world y, not
            // along the slash.
            if (Math.abs(rel.dot(side)) > half + foe.getBbWidth() / 2.0f || Math.abs(rel.y) > 3.0) {
                continue;
            }
            if (ArquebusVolley.isFriendly(gawain, foe)) {
                continue;
            }
            // Recorded before hurt, so a foe whose damage is refused is still skipped on later
            // steps.
            this.hit.add(foe.getUUID());
            foe.invulnerableTime = 0;  // the hit lands even right after other damage
            foe.hurt(source, FateTraits.has(foe, FateTrait.UNDEAD) ? (float) (damage * UNDEAD_BONUS) : damage);
            foe.igniteForSeconds(10.0f);
            foe.push(this.slashDir.x * 1.2, 0.4, this.slashDir.z * 1.2);
        }
        // Mastery is granted once per cast, on the first slash step only.
        if (noblePhantasm != null && step == 0) {
            noblePhantasm.addMasteryPoint(gawain);
            noblePhantasm.markDirty();
        }
    }

    /** Scorches blocks down the column until one stays solid. */
    private static void burn(ServerLevel level, Vec3 p) {
        // Scans from 2 blocks above the arc point to 5 below, skipping unloaded positions, air and
        // blocks with block entities.
        BlockPos column = BlockPos.containing(p);
        for (int dy = 2; dy >= -5; dy--) {
            BlockPos pos = column.offset(0, dy, 0);
            if (!level.isLoaded(pos) || level.getBlockEntity(pos) != null || level.getBlockState(pos).isAir()) {
                continue;
            }
            DazzlingCastleSkill.scorch(level, pos);
            // The column is checked again after scorch, so a block that scorch turned to air or a
            // non-solid block lets the scan carry on downward.
            if (!level.getBlockState(pos).isAir() && level.getBlockState(pos).isSolid()) {
                return;  // a solid block remains: the arc stops burning this column
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage never affects the sun.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered within 160 blocks, compared as squared distance.
        return distance < 160.0 * 160.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
