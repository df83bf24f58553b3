package org.cyvitix.fate_tensura_addon.entity.padoru;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.registry.FateGameRules;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;

/**
 * Padoru: a small, harmless wandering Servant that now and then stops to sing its song. Killing
 * one declares a {@link PadoruArmy} vendetta upon the killer.
 */
public class PadoruEntity extends PathfinderMob {

    /**
     * The only traits a Padoru has; FateTraits answers every other trait false for it.
     */
    public static final Set<FateTrait> TRAITS = Collections.unmodifiableSet(
            EnumSet.of(FateTrait.SERVANT, FateTrait.ROMAN, FateTrait.KING, FateTrait.FEMALE));

    /** Ticks one song lasts. */
    public static final int SONG_TICKS = 100;
    /**
     * One chance in this many, each tick while quiet, to start singing: about once every 40
     * seconds.
     */
    public static final int SING_CHANCE = 800;

    /**
     * Ticks of song left, synced so every client plays the singing pose while it is positive.
     */
    private static final EntityDataAccessor<Integer> SINGING =
            SynchedEntityData.defineId(PadoruEntity.class, EntityDataSerializers.INT);

    public PadoruEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /**
     * Natural spawns need the spawnPadoru game rule on and solid ground under the spot.
     */
    public static boolean canSpawn(EntityType<PadoruEntity> type, ServerLevelAccessor level, MobSpawnType spawnType,
                                   BlockPos pos, RandomSource random) {
        return level.getLevel().getGameRules().getBoolean(FateGameRules.SPAWN_PADORU)
                && level.getBlockState(pos.below()).isSolid();
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SINGING, 0);
    }

    /** Ticks of song left; 0 while quiet. */
    public int singing() {
        return this.entityData.get(SINGING);
    }

    /** Starts a song from the beginning. */
    public void sing() {
        this.entityData.set(SINGING, SONG_TICKS);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), AllSounds.PADORU_SONG.get(),
                SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level)) return;
        int left = this.singing();
        if (left > 0) {
            // A singer stands still and sheds stars and snow every 5 ticks.
            this.getNavigation().stop();
            this.entityData.set(SINGING, left - 1);
            if (left % 5 == 0) {
                level.sendParticles(AllParticles.PADORU_STAR.get(), this.getX(), this.getY(1.1), this.getZ(),
                        2, 0.3, 0.2, 0.3, 0.02);
                level.sendParticles(AllParticles.PADORU_SNOW.get(), this.getX(), this.getY(1.1), this.getZ(),
                        2, 0.4, 0.2, 0.4, 0.01);
            }
        } else if (this.random.nextInt(SING_CHANCE) == 0) {
            this.sing();
        }
    }

    /** A Padoru slain by a living killer calls down the vendetta on it. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (this.level() instanceof ServerLevel level && source.getEntity() instanceof LivingEntity killer
                && killer != this) {
            PadoruArmy.declare(level, killer);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Singing", this.singing());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(SINGING, tag.getInt("Singing"));
    }
}
