/*
 * Defines the heart worm entity as a weak Matou bug with 8 health. It reports the HEART_WORM kind
 * and returns false from the inherited fights hook.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A tiny, non-fighting worm. */
public class HeartWormEntity extends MatouBugEntity {

    public HeartWormEntity(EntityType<? extends HeartWormEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Adds no attack damage of its own, only health, a slow speed and a short follow range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.14)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    public BugKind kind() {
        return BugKind.HEART_WORM;
    }

    @Override
    protected boolean fights() {
        return false;
    }
}
