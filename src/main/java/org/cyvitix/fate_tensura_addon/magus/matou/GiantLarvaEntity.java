/*
 * Defines the giant larva as a Matou bug that differs from its base class only in its attribute
 * values and in the kind it reports. Everything else is inherited from MatouBugEntity.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A large, sturdy Matou larva. */
public class GiantLarvaEntity extends MatouBugEntity {

    public GiantLarvaEntity(EntityType<? extends GiantLarvaEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the Tensura mob defaults and adds a sturdy but slow profile: 90 health, 6
     * armour, 0.8 knockback resistance and a 0.16 movement speed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * Identifies this entity as BugKind.GIANT_LARVA to any code that asks a MatouBugEntity for its
     * kind.
     */
    @Override
    public BugKind kind() {
        return BugKind.GIANT_LARVA;
    }
}
