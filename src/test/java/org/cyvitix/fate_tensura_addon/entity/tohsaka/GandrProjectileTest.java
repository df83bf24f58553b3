/*
 * Fires Gandr bolts east with GandrProjectile.fire from a player caster and ticks the server with
 * fly until each bolt is removed. In the first test, the victim six blocks east must lose exactly
 * the given 7 damage and gain weakness lasting CURSE_TICKS, while the caster stays unhurt. In the
 * second, a blade worm born to the caster sits in the line and must come through untouched, while
 * a victim eight blocks away still loses 5. Each test has its own z row, with a stone strip laid
 * by floor.
 */
package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.matou.BladeWormEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A Gandr bolt fired through its registered type: it flies, strikes and curses. */
class GandrProjectileTest {
    private static final double X = 4000.5;
    private static final double Y = 100.0;
    /**
     * This unit vector along +x is the direction every bolt here flies.
     */
    private static final Vec3 EAST = new Vec3(1, 0, 0);

    /** A stone floor for caster and victim to stand on along the bolt's line. */
    private static void floor(int z) {
        // Lays one row of stone, x 3999 to 4010, at y 99 on the given z.
        for (int x = 3999; x <= 4010; x++) Started.level().setBlock(new BlockPos(x, (int) Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Server ticks until the bolt is spent, at most its life. */
    private static void fly(GandrProjectile bolt) {
        // The loop runs at most LIFE + 2 ticks and ends once the bolt is removed, so a bolt that
        // hits early stops it and one that never hits runs out its life.
        for (int i = 0; i <= GandrProjectile.LIFE + 1 && !bolt.isRemoved(); i++) Started.server().tickServer(() -> true);
    }

    @Test
    void boltStrikesForTheDamageItWasGivenAndCurses() {
        ServerLevel level = Started.level();
        floor(300);
        ServerPlayer caster = Started.player("gandrCaster", X, Y, 300.5);
        ServerPlayer victim = Started.player("gandrVictim", X + 6, Y, 300.5);

        // The bolt carries 7 damage at the LESSER tier, with null as the last argument.
        GandrProjectile bolt = GandrProjectile.fire(level, caster, EAST, 7.0F, FateMagicTier.LESSER, null);
        fly(bolt);

        assertTrue(bolt.isRemoved());
        // 20 minus 7 leaves 13: the full given damage and no more.
        assertEquals(13.0F, victim.getHealth(), 1e-4);
        // Weakness is the curse, and its duration must equal CURSE_TICKS.
        MobEffectInstance curse = victim.getEffect(MobEffects.WEAKNESS);
        assertNotNull(curse);
        assertEquals(GandrProjectile.CURSE_TICKS, curse.getDuration());
        // The caster keeps all 20 health.
        assertEquals(20.0F, caster.getHealth(), 1e-4);
        caster.discard();
        victim.discard();
    }

    @Test
    void boltPassesThroughTheCastersAllies() {
        ServerLevel level = Started.level();
        floor(320);
        ServerPlayer caster = Started.player("gandrAllyCaster", X, Y, 320.5);
        ServerPlayer victim = Started.player("gandrAllyVictim", X + 8, Y, 320.5);
        // the caster's own worm hovers in the bolt's line
        BladeWormEntity worm = AllEntities.BLADE_WORM.get().create(level);
        // The worm hovers three blocks east and 1.2 blocks up, between the caster and the victim.
        worm.moveTo(X + 3, Y + 1.2, 320.5, 0, 0);
        level.addFreshEntity(worm);
        // bornTo ties the worm to the caster, which is what makes it his ally here.
        worm.bornTo(caster);

        fly(GandrProjectile.fire(level, caster, EAST, 5.0F, FateMagicTier.LESSER, null));

        // The worm is still at full health, so the bolt passed through it.
        assertEquals(worm.getMaxHealth(), worm.getHealth(), 1e-4);
        // 5 off 20 leaves 15, so the bolt still reached the victim beyond the worm.
        assertEquals(15.0F, victim.getHealth(), 1e-4);
        worm.discard();
        caster.discard();
        victim.discard();
    }
}
