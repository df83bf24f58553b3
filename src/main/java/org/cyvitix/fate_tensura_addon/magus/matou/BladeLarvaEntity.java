package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Tier 1 combat larva with a bladed jaw: it bites faster and chases harder than the plain larva
 * it grew out of, and grows into the Blade Worm.
 */
public class BladeLarvaEntity extends MatouBugEntity {
    public BladeLarvaEntity(EntityType<? extends BladeLarvaEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Between the harmless larva (4 health, no damage) and the Blade Worm (24 health, 9
        // damage).
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public BugKind kind() {
        return BugKind.BLADE_LARVA;
    }

    /**
     * 15 ticks between bites, against the default 20.
     */
    @Override
    protected int attackInterval() {
        return 15;
    }

    @Override
    protected float chaseSpeed() {
        return 1.4F;
    }
}
