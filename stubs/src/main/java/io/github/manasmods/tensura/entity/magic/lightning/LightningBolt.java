// Stand-in for Tensura's LightningBolt: a magic lightning strike dealing its own damage within a radius.
package io.github.manasmods.tensura.entity.magic.lightning;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the vanilla bolt it sets nothing alight: on its first tick, unless visual only, it
 * hurts the living things within its radius (not its caster) by its damage.
 */
public class LightningBolt extends net.minecraft.world.entity.LightningBolt {
    private boolean harmless;
    private float damage = 5.0F;
    private float radius = 3.0F;
    @Nullable
    private LivingEntity caster;
    @Nullable
    private TensuraSkill skill;
    @Nullable
    private ManasSkillInstance instance;
    private int mode;
    private boolean struck;

    public LightningBolt(EntityType<? extends net.minecraft.world.entity.LightningBolt> type, Level level) {
        super(type, level);
        super.setVisualOnly(true);
    }

    public LightningBolt(Level level, @Nullable LivingEntity caster) {
        this(MiscEntityTypes.LIGHTNING_BOLT.get(), level);
        this.caster = caster;
    }

    @Override
    public void setVisualOnly(boolean visualOnly) { this.harmless = visualOnly; }

    public void setTensuraDamage(float damage) { this.damage = damage; }

    public void setRadius(float radius) { this.radius = radius; }

    /** The caster and skill the strike is credited to. */
    public void setSkill(LivingEntity caster, ManasSkillInstance instance, TensuraSkill skill, int mode) {
        this.caster = caster;
        this.instance = instance;
        this.skill = skill;
        this.mode = mode;
    }

    @Override
    public void tick() {
        if (!struck && !harmless && !level().isClientSide()) {
            struck = true;
            DamageSource source = skill != null && caster != null
                    ? skill.createSource(instance, caster, TensuraDamageTypes.LIGHTNING_ELEMENTAL, mode)
                    : TensuraDamageTypes.getIndirectEntityDamageSource(level(), TensuraDamageTypes.LIGHTNING_ELEMENTAL, this, caster);
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                    e -> e != caster && e.distanceToSqr(this) <= radius * radius)) {
                target.hurt(source, damage);
            }
        }
        super.tick();
    }
}
