/*
 * Checks a padoru's registered stats and what its death sets off. Killed by a player, it launches
 * PadoruArmy.WAVE missiles near the killer within one tick, and those missiles are gone one tick
 * after the killer leaves. Killed by a fall, it launches none. Missiles are counted in a box
 * around an entity, and each test uses its own z row.
 */
package org.cyvitix.fate_tensura_addon.entity.padoru;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A Padoru made from its registered type: its stats, and the vendetta its death calls down. */
class PadoruEntityTest {
    private static final double X = 4000.5;
    private static final double Y = 100.0;

    /**
     * The padoru goes at x 4001.5 on the given row, one block east of the player; no floor is laid
     * for it.
     */
    private static PadoruEntity padoru(double z) {
        ServerLevel level = Started.level();
        PadoruEntity padoru = AllEntities.PADORU.get().create(level);
        padoru.moveTo(X + 1, Y, z, 0, 0);
        level.addFreshEntity(padoru);
        return padoru;
    }

    /** One server tick. */
    private static void tick() {
        Started.server().tickServer(() -> true);
    }

    /**
     * Counts missiles in the block at the entity's position grown by 16 on every side, a cube 33
     * blocks across.
     */
    private static List<PadoruMissileEntity> missilesAround(Entity e) {
        return Started.level().getEntitiesOfClass(PadoruMissileEntity.class, new AABB(e.blockPosition()).inflate(16));
    }

    @Test
    void killingAPadoruLaunchesTheOpeningWaveAtTheKiller() {
        ServerPlayer killer = Started.player("padoruKiller", X, Y, 200.5);
        PadoruEntity padoru = padoru(200.5);
        // 20 health and 0.25 movement speed are the registered defaults.
        assertEquals(20.0F, padoru.getMaxHealth(), 1e-6);
        assertEquals(0.25, padoru.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);

        // 25 damage is more than the 20 health, and playerAttack names the killer as the source.
        assertTrue(padoru.hurt(padoru.damageSources().playerAttack(killer), 25.0F));
        assertTrue(padoru.isDeadOrDying());
        // One tick is enough for the opening wave to appear.
        tick();

        assertEquals(PadoruArmy.WAVE, missilesAround(killer).size());
        // the killer leaves; the vendetta waits for a target that is not loaded, and the missiles dissolve
        killer.discard();
        // After the discard, the box is still centred where the killer stood, because the position
        // is read from the discarded player.
        tick();
        assertEquals(0, missilesAround(killer).size());
    }

    @Test
    void aPadoruDyingWithoutAKillerCallsNoVendetta() {
        ServerPlayer bystander = Started.player("padoruBystander", X, Y, 230.5);
        PadoruEntity padoru = padoru(230.5);

        // Fall damage names no attacker, so there is no killer for a vendetta.
        assertTrue(padoru.hurt(padoru.damageSources().fall(), 25.0F));
        tick();

        assertEquals(0, missilesAround(bystander).size());
        bystander.discard();
    }
}
