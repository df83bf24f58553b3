/*
 * Defines the basic larva: a MatouBugEntity whose kind() is LARVA, with 4 health, no attack
 * damage, 0.16 speed and 16 follow range, and with fights() returning false.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LarvaEntity extends MatouBugEntity {
    public LarvaEntity(EntityType<? extends LarvaEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    public BugKind kind() {
        return BugKind.LARVA;
    }

    @Override
    protected boolean fights() {
        return false;
    }
}
