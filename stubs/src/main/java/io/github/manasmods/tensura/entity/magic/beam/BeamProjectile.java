// Stand-in for Tensura's BeamProjectile: a ray from its owner's eyes that hurts everything along it each tick.
package io.github.manasmods.tensura.entity.magic.beam;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * The ray runs from the beam's position along its facing for its range, stopping at the first
 * solid block unless it pierces blocks (blocks it may destroy are broken). Every living thing the
 * ray passes through (not the owner) takes the damage once per tick; the beam lasts its life.
 */
public abstract class BeamProjectile extends TensuraProjectile {
    /** Layers the renderer draws: colour and relative width. */
    protected final Map<Color, Float> beamColorAndSize = new LinkedHashMap<>();
    private boolean elementalAttack;
    private boolean followingOwner;
    private int life = 40;
    private float damage;
    private float size = 1.0F;
    private float range = 32.0F;
    private int mode;
    @Nullable
    private ManasSkillInstance skill;

    protected BeamProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setElementalAttack(boolean elemental) { this.elementalAttack = elemental; }

    public void setFollowingOwner(boolean following) { this.followingOwner = following; }

    public void setLife(int life) { this.life = life; }

    public void setDamage(float damage) { this.damage = damage; }

    public void setSize(float size) { this.size = size; }

    public float getVisualSize() { return size; }

    public void setRange(float range) { this.range = range; }

    public void setSkill(ManasSkillInstance instance) { this.skill = instance; }

    public void setMode(int mode) { this.mode = mode; }

    /** Faces where the entity looks. */
    public void updateAngle(LivingEntity entity) {
        setYRot(entity.getYRot());
        setXRot(entity.getXRot());
    }

    public boolean piercingBlock() { return false; }

    protected boolean canDestroyBlock(BlockPos pos) { return false; }

    /** How far past the range the ray checks for blocks. */
    protected double getBlockInteractionRangeMultiplier() { return 1.0; }

    /** Hurts one target; false when it was not hurt. */
    protected boolean dealDamage(Entity target, float primaryDamage, float otherDamage) {
        DamageSource source = getDamageSource(getDamageType(), 0);
        ((TensuraDamageSource) source).tensura$setAbilityInstance(skill);
        ((TensuraDamageSource) source).tensura$setAbilityMode(mode);
        return target.hurt(source, primaryDamage);
    }

    /** Visual hooks for subclasses; the stand-in draws nothing. */
    public void rayParticles(Vec3 pos, int i) {
    }

    public void startParticles(Vec3 start) {
    }

    public void hitParticles(double x, double y, double z) {
    }

    @Override
    public void tick() {
        baseTick();
        if (followingOwner && getOwner() instanceof LivingEntity owner) {
            setPos(owner.getEyePosition());
            updateAngle(owner);
        }
        if (!level().isClientSide()) fire();
        if (tickCount >= life) discard();
    }

    private void fire() {
        Vec3 start = position();
        Vec3 dir = Vec3.directionFromRotation(getXRot(), getYRot());
        Vec3 end = start.add(dir.scale(range));
        double reach = range * getBlockInteractionRangeMultiplier();
        for (int i = 1; i <= Math.ceil(reach); i++) {
            Vec3 at = start.add(dir.scale(i));
            BlockPos pos = BlockPos.containing(at);
            if (!level().getBlockState(pos).isAir()) {
                if (canDestroyBlock(pos)) level().destroyBlock(pos, false);
                else if (!piercingBlock()) {
                    end = at;
                    hitParticles(at.x, at.y, at.z);
                    break;
                }
            }
            rayParticles(at, i);
        }
        startParticles(start);
        AABB area = new AABB(start, end).inflate(size);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, area, e -> e != getOwner() && e.isAlive())) {
            if (target.getBoundingBox().inflate(size / 2).clip(start, end).isPresent()) dealDamage(target, damage, damage);
        }
    }
}
