// Stand-in for Tensura's TensuraProjectile: a projectile fired by a skill, flying straight and hitting what it meets.
package io.github.manasmods.tensura.entity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Each tick it moves by its motion (falling unless it has no gravity) and hits the first thing in its way. */
public abstract class TensuraProjectile extends Projectile {
    private static final int MAX_AGE = 200;
    @Nullable
    private ManasSkillInstance skill;
    private int mode;

    protected TensuraProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** The shooter and the skill (and mode) the hits are credited to. */
    public void setSkill(LivingEntity owner, @Nullable ManasSkillInstance instance, @Nullable TensuraSkill skill, int mode) {
        setOwner(owner);
        this.skill = instance;
        this.mode = mode;
    }

    /** The skill instance its hits are credited to, or null. */
    @Nullable
    public ManasSkillInstance getSkill() { return skill; }

    /** The damage type of its hits. */
    public ResourceKey<DamageType> getDamageType() { return TensuraDamageTypes.MAGIC_GENERIC; }

    /** A source of that type from this projectile on behalf of its owner, carrying its skill. */
    public DamageSource getDamageSource(ResourceKey<DamageType> type, float bonus) {
        DamageSource source = TensuraDamageTypes.getIndirectEntityDamageSource(level(), type, this, getOwner());
        ((TensuraDamageSource) source).tensura$setAbilityInstance(skill);
        ((TensuraDamageSource) source).tensura$setAbilityMode(mode);
        return source;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) onHit(hit);
            if (tickCount > MAX_AGE) discard();
        }
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        if (!isNoGravity()) setDeltaMovement(motion.add(0, -0.05, 0));
    }
}
