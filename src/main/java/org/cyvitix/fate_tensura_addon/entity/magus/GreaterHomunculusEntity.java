/*
 * Supplies the strongest tier's numbers to the stat building in HomunculusEntity: base stats,
 * per-point tuning, spirit and toughness arrays, and the dig flag. The parent's applyDesign reads
 * these hooks instead of its own, so the constants here set the body before any design points are
 * spent.
 */
package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The Greater Homunculus – the strongest tier. It only sets its own baseline
 * and per-point tuning, and can dig; everything else lives in the shared
 * {@link HomunculusEntity} behaviour.
 */
public class GreaterHomunculusEntity extends HomunculusEntity {

    public static final double BASE_HEALTH = 140.0F;
    public static final double BASE_ATTACK = 10.0F;
    public static final double BASE_SPEED = 0.32;
    public static final double BASE_ARMOUR = 10.0F;

    public GreaterHomunculusEntity(EntityType<? extends GreaterHomunculusEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK)
                .add(Attributes.MOVEMENT_SPEED, BASE_SPEED)
                .add(Attributes.ARMOR, BASE_ARMOUR)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0F)
                .add(Attributes.ATTACK_SPEED, 4.0F)
                .add(Attributes.FOLLOW_RANGE, 40.0F);
    }

    @Override
    protected double[] baseStats() {
        return new double[]{BASE_HEALTH, BASE_ATTACK, BASE_SPEED, BASE_ARMOUR};
    }

    @Override
    protected double[] perLevel() {
        // Same index order as baseStats (health, attack, speed, armour); three health points give
        // 140 + 3 × 50 = 290 max health.
        return new double[]{50.0, 3.0, 0.02, 2.5};
    }

    @Override
    protected double[] spirit() {
        // Spirit base and amount per health point; two health points give 300 + 2 × 350 = 1000 max
        // spiritual health.
        return new double[]{300.0, 350.0};
    }

    @Override
    protected double[] toughness() {
        // Toughness base and amount per armour point; two armour points give 4 + 2 × 1.5 = 7.
        return new double[]{4.0, 1.5};
    }

    @Override
    protected boolean canDig() {
        return true;
    }

}
