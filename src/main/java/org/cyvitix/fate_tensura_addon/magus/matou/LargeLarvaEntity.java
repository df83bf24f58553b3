package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Tier 1 larva grown for bulk rather than bite: sturdy and slow, the step before the Giant Larva.
 * Like the Giant Larva it keeps the fighting behaviour of MatouBugEntity.
 */
public class LargeLarvaEntity extends MatouBugEntity {
    public LargeLarvaEntity(EntityType<? extends LargeLarvaEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Roughly a third of the Giant Larva's 90 health, armour and knockback resistance.
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.MOVEMENT_SPEED, 0.17)
                .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    @Override
    public BugKind kind() {
        return BugKind.LARGE_LARVA;
    }
}
