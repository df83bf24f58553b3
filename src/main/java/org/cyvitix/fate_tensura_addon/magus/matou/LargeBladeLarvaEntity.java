/*
 * Defines the large blade larva: a MatouBugEntity whose kind() is LARGE_BLADE_LARVA, with 50
 * health, 9 attack damage, 6 armor, 0.4 knockback resistance, 0.22 speed and 24 follow range.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LargeBladeLarvaEntity extends MatouBugEntity {
    public LargeBladeLarvaEntity(EntityType<? extends LargeBladeLarvaEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Each add sets one attribute on the base builder, replacing any earlier value for it.
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public BugKind kind() {
        return BugKind.LARGE_BLADE_LARVA;
    }
}
