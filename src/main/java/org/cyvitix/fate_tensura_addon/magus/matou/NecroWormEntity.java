/*
 * A tamable Matou bug that attacks as an infester: when its owner is set and its target can host a
 * worm, the bite implants a worm carrying the owner's UUID instead of dealing damage. It also
 * spawns from risen hosts when they die.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class NecroWormEntity extends MatouBugEntity {
    public NecroWormEntity(EntityType<? extends NecroWormEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    public BugKind kind() {
        return BugKind.NECRO_WORM;
    }

    @Override
    protected float chaseSpeed() {
        return 1.5f;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // With no owner or an unfit target, it falls back to a normal attack. On success the worm
        // discards itself, which uses it up, and returns true as a landed hit.
        if (level() instanceof ServerLevel level && getOwnerUUID() != null
                && target instanceof LivingEntity prey && NecroWorm.canHost(prey)) {
            NecroWorm.implant(level, prey, getOwnerUUID());
            discard();
            return true;
        }
        return super.doHurtTarget(target);
    }
}
