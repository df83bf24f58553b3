package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Blood Worm: the grown Blood Larva. It keeps the larva's bleeding, magicule-draining bite, its
 * weakness to fire and its burning in sunlight, but drains far more with each bite.
 */
public class BloodWormEntity extends BloodLarvaEntity {
    /**
     * The most magicule one bite can drain, three times the larva's 40.
     */
    public static final double MP_STOLEN = 120.0;

    public BloodWormEntity(EntityType<? extends BloodWormEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 26)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    public BugKind kind() {
        return BugKind.BLOOD_WORM;
    }

    @Override
    protected double mpStolen() {
        return MP_STOLEN;
    }
}
