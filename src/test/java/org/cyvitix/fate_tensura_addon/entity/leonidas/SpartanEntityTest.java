/*
 * Spawns spartans from their registered type, binds each to a player king through answer, and then
 * checks three things: the bond, a charge and a death. The helpers spawn and spartanOf share the
 * fixed X and Y. Each test works on its own z row (400.5, 420.5 or 440.5) and discards what it
 * made at the end.
 */
package org.cyvitix.fate_tensura_addon.entity.leonidas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Leonidas's spartans, made from their registered type: bound to their king, charging his foes. */
class SpartanEntityTest {
    /**
     * X sits half a block into a block, so entities stand at block centres; with Y at 100 the
     * floor goes at y 99.
     */
    private static final double X = 4000.5;
    private static final double Y = 100.0;

    /**
     * Creates the entity, places it at (x, Y, z) with zero yaw and pitch, and only then adds it to
     * the shared level, so it joins the world at that spot.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        ServerLevel level = Started.level();
        T e = type.create(level);
        e.moveTo(x, Y, z, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    private static SpartanEntity spartanOf(ServerPlayer king, double z) {
        ServerLevel level = Started.level();
        // Lays a 15 by 5 stone floor at y 99, x 3998 to 4012 and z within two of the row (for z
        // 420.5 that is 418 to 422), so the spartan and the padorus east of it have ground under
        // them.
        for (int x = 3998; x <= 4012; x++)
            for (int zz = (int) z - 2; zz <= (int) z + 2; zz++)
                level.setBlock(new BlockPos(x, (int) Y - 1, zz), Blocks.STONE.defaultBlockState(), 3);
        // The spartan stands two blocks east of the king, at x 4002.5.
        SpartanEntity spartan = spawn(AllEntities.SPARTAN.get(), X + 2, z);
        // answer binds the spartan to the king with a front along +x; the charge test's check on
        // rising x depends on that direction.
        spartan.answer(king, new Vec3(1, 0, 0));
        return spartan;
    }

    @Test
    void spartanServesTheKingWhoCalledIt() {
        ServerPlayer king = Started.player("spartanKing", X, Y, 400.5);
        SpartanEntity spartan = spartanOf(king, 400.5);

        // 150 health and 16 armour come straight from the registered type.
        assertEquals(150.0F, spartan.getMaxHealth(), 1e-6);
        assertEquals(16.0, spartan.getAttributeValue(Attributes.ARMOR), 1e-6);
        // The king must show up as owner, as king, as Tensura subordinate master and as ally, and
        // the fresh spartan must report holding.
        assertSame(king, spartan.getOwner());
        assertSame(king, spartan.king());
        assertTrue(SubordinateHelper.isSubordinate(king, spartan));
        assertTrue(SubordinateHelper.isAlly(king, spartan));
        assertTrue(spartan.isAlliedTo(king));
        assertTrue(spartan.holding());
        // Both are discarded so they do not linger in the shared level.
        spartan.discard();
        king.discard();
    }

    @Test
    void chargeTramplesEachFoeOnceAndSparesTheRest() {
        ServerPlayer king = Started.player("chargeKing", X, Y, 420.5);
        SpartanEntity spartan = spartanOf(king, 420.5);
        // a foe: it has the king in its sights; sturdy enough to show it is hit only once
        PadoruEntity foe = spawn(AllEntities.PADORU.get(), X + 4, 420.5);
        // Max health is raised before health is set, because setHealth clamps to the maximum and
        // 200 would otherwise drop to the default 20.
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        foe.setHealth(200.0F);
        // Targeting the king is what makes this padoru a foe; the bystander differs only in having
        // no target.
        foe.setTarget(king);
        // a bystander in the same path, aiming at no one
        PadoruEntity bystander = spawn(AllEntities.PADORU.get(), X + 6, 420.5);

        spartan.charge();
        // Ten server ticks give the charge time to pass the foe at x 4004.5 and the bystander at x
        // 4006.5.
        for (int i = 0; i < 10; i++) Started.server().tickServer(() -> true);

        // Beyond X + 7, that is x 4007.5, the spartan has run past both padorus.
        assertTrue(spartan.getX() > X + 7, "the spartan rushed forward along its front: " + spartan.getX());
        // Exactly one CHARGE_DAMAGE off 200 shows the foe was struck once over ten ticks, not once
        // per tick.
        assertEquals(200.0F - SpartanEntity.CHARGE_DAMAGE, foe.getHealth(), 1e-4);
        // 20 is full health for both the padoru and the player, so neither the bystander nor the
        // king took anything.
        assertEquals(20.0F, bystander.getHealth(), 1e-4);
        assertEquals(20.0F, king.getHealth(), 1e-4);
        foe.discard();
        bystander.discard();
        spartan.discard();
        king.discard();
    }

    @Test
    void slainSpartanLeavesNothingAndNoLongerServes() {
        ServerPlayer king = Started.player("fallenKing", X, Y, 440.5);
        SpartanEntity spartan = spartanOf(king, 440.5);

        // 10,000 genericKill damage far exceeds the 150 health, and hurt must report the damage as
        // taken.
        assertTrue(spartan.hurt(spartan.damageSources().genericKill(), 10_000F));

        assertTrue(spartan.isDeadOrDying());
        // Death clears the owner UUID, so the fallen spartan no longer serves anyone.
        assertNull(spartan.getOwnerUUID());
        // The search box is the block at the body grown by 3 on each side, and it must hold no
        // item entities at all.
        assertEquals(0, Started.level().getEntitiesOfClass(ItemEntity.class,
                new AABB(spartan.blockPosition()).inflate(3)).size());
        spartan.discard();
        king.discard();
    }
}
