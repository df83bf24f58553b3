/*
 * Each server-side AI step, the bug keeps its live target 8 to 12 blocks away by setting or
 * clearing its walk-target memory. Every 50 ticks it may spawn one Wasp Worm aimed at an enemy:
 * its own live target, or else whoever recently fought its owner. The brood list of spawned UUIDs
 * is pruned and extended in aiStep and written to and read from NBT, so the six-servant cap
 * survives a reload.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/** A bug that keeps mid range from its target and periodically brews a capped number of
 *  Wasp Worm servants to swarm alongside it. */
public class HiveWormEntity extends MatouBugEntity {

    /**
     * Cap on tracked servants, checked after pruning, so dead wasps free their slots.
     */
    public static final int MAX_BROOD = 6;
    /**
     * Ticks between spawn attempts; broodTimer resets on every attempt, even one that spawns
     * nothing.
     */
    public static final int BROOD_TICKS = 50;

    /**
     * Spawned wasps by UUID; an entry stays only while it resolves in this level to a living
     * WaspWormEntity.
     */
    private final List<UUID> brood = new ArrayList<>();
    private int broodTimer;

    public HiveWormEntity(EntityType<? extends HiveWormEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 220.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.13D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    public BugKind kind() {
        return BugKind.HIVE_WORM;
    }

    @Override
    public BrainActivityGroup<? extends MatouBugEntity> getFightTasks() {
        // Combat tasks only drop invalid targets; movement while fighting comes from keepDistance.
        return BrainActivityGroup.fightTasks(new InvalidateAttackTarget());
    }

    // ===== Mid-range hold =====

    public static final double KEEP_MIN = 8.0;
    public static final double KEEP_MAX = 12.0;

    private void keepDistance(LivingEntity prey) {
        getLookControl().setLookAt(prey, 30.0F, 30.0F);
        // Repaths once every 10 ticks, while the look direction updates every tick.
        if (tickCount % 10 != 0) return;
        double d = this.distanceTo(prey);
        Vec3 spot = null;
        int close = 1;
        if (d < KEEP_MIN) {
            // Horizontal direction away from the prey; Y is zeroed so the retreat point stays at
            // this height.
            Vec3 away = this.position().subtract(prey.position()).multiply(1, 0, 1);
            // When almost straight above or below the prey, a random horizontal direction stops
            // normalize from getting a near-zero vector.
            if (away.lengthSqr() < 1.0E-4) away = new Vec3(this.random.nextDouble() - 0.5, 0, this.random.nextDouble() - 0.5);
            // Moves KEEP_MIN - d + 3 blocks further out: at d = 5 that is 6 blocks, ending about
            // 11 blocks from the prey, inside the band.
            spot = this.position().add(away.normalize().scale(KEEP_MIN - d + 3.0));
        } else if (d > KEEP_MAX) {
            spot = prey.position();
            // With close distance 9, the walk counts as done within 9 blocks of the prey, so the
            // approach stops in the band instead of at melee range.
            close = 9;
        }
        if (spot != null) {
            BrainUtils.setMemory(this, MemoryModuleType.WALK_TARGET,
                    new WalkTarget(BlockPos.containing(spot), 1.2F, close));
        } else {
            // Inside the band, any walk target is dropped and movement stops.
            BrainUtils.clearMemory(this, MemoryModuleType.WALK_TARGET);
            this.getNavigation().stop();
        }
    }

    // ===== Brood: spit out Wasp Worm servants =====

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level)) return;

        LivingEntity prey = this.getTarget();
        if (prey != null && prey.isAlive() && !this.isOrderedToSit()) keepDistance(prey);

        // The timer advances whether or not there is prey.
        if (++broodTimer < BROOD_TICKS) return;
        broodTimer = 0;

        // Prune dead brood.
        brood.removeIf(id -> !(level.getEntity(id) instanceof WaspWormEntity wasp) || !wasp.isAlive());

        LivingEntity enemy = enemy();
        // Pruning happens first, so the cap counts only living wasps.
        if (enemy == null || brood.size() >= MAX_BROOD) return;
        if (this.distanceToSqr(enemy) > 32 * 32) return; // don't brew toward far-off foes

        WaspWormEntity wasp = AllEntities.WASP_WORM.get().create(level);
        if (wasp == null) return;
        // Spawns at head height, offset randomly by up to 0.3 of the bug's width on X and Z.
        wasp.moveTo(this.getX() + (this.random.nextDouble() - 0.5) * this.getBbWidth() * 0.6,
                this.getY() + this.getBbHeight(),
                this.getZ() + (this.random.nextDouble() - 0.5) * this.getBbWidth() * 0.6,
                this.random.nextFloat() * 360.0F, 0.0F);
        // Wasps take the owner and tame state only when this bug has an owner; otherwise they
        // spawn untamed.
        if (this.getOwnerUUID() != null) {
            wasp.setOwnerUUID(this.getOwnerUUID());
            wasp.setTame(true, false);
        }
        wasp.setTarget(enemy);
        level.addFreshEntity(wasp);
        brood.add(wasp.getUUID());
        level.sendParticles(ParticleTypes.FALLING_HONEY, wasp.getX(), wasp.getY(), wasp.getZ(), 6, 0.2, 0.1, 0.2, 0.0);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.BEEHIVE_EXIT, SoundSource.NEUTRAL, 1.0F, 0.7F);
    }

    private LivingEntity enemy() {
        LivingEntity t = this.getTarget();
        if (t != null && t.isAlive()) return t;
        if (this.getOwner() instanceof LivingEntity owner) {
            LivingEntity prey = owner.getLastHurtByMob() != null ? owner.getLastHurtByMob() : owner.getLastHurtMob();
            // The prey must be alive, must not be this bug and must not be allied to it, and the
            // newer of the owner's two hurt timestamps must be under 200 ticks old.
            if (prey != null && prey.isAlive() && prey != this && !this.isAlliedTo(prey) && owner.tickCount - Math.max(owner.getLastHurtByMobTimestamp(), owner.getLastHurtMobTimestamp()) < 200) {
                return prey;
            }
        }
        return null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag list = new ListTag();
        for (UUID id : brood) list.add(NbtUtils.createUUID(id));
        tag.put("Brood", list);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clearing first makes a load replace the brood rather than append to it.
        brood.clear();
        // Type 11 is the int-array tag that createUUID writes; a missing key gives an empty list.
        ListTag list = tag.getList("Brood", 11);
        for (Tag t : list) brood.add(NbtUtils.loadUUID(t));
    }
}
