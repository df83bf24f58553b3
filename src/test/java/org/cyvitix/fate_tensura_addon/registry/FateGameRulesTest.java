/*
 * Obtains Padoru's spawn predicate by posting a fresh RegisterSpawnPlacementsEvent on the mod bus,
 * then checks that it follows the spawnPadoru game rule. With the rule on, the predicate accepts a
 * natural spawn on stone and rejects one in mid-air. With the rule off, it rejects even the solid
 * spot. A finally block turns the rule back on, so later tests on the same server find it at its
 * default.
 */
package org.cyvitix.fate_tensura_addon.registry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The spawnPadoru game rule gates Padoru's natural spawns. */
class FateGameRulesTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void spawnPadoruTurnsPadoruNaturalSpawnsOnAndOff() {
        // The placement the add-on registers with the loader.
        RegisterSpawnPlacementsEvent event = Started.get().modBus().post(new RegisterSpawnPlacementsEvent());
        EntityType type = AllEntities.PADORU.get();
        SpawnPlacements.SpawnPredicate rule = event.getPlacements().get(type).predicate();
        var level = Started.level();
        BlockPos ground = new BlockPos(5000, 64, 6000);
        // ground stands on the stone placed one block below it; air is two blocks east and six up,
        // and nothing is placed beneath it.
        BlockPos air = new BlockPos(5002, 70, 6000);
        level.setBlockAndUpdate(ground.below(), Blocks.STONE.defaultBlockState());
        // A fixed seed keeps any randomness inside the predicate repeatable across runs.
        RandomSource random = RandomSource.create(1);
        var spawnPadoru = level.getGameRules().getRule(FateGameRules.SPAWN_PADORU);

        assertTrue(spawnPadoru.get(), "on by default");
        assertTrue(rule.test(type, level, MobSpawnType.NATURAL, ground, random));
        assertFalse(rule.test(type, level, MobSpawnType.NATURAL, air, random), "needs solid ground");
        try {
            spawnPadoru.set(false, Started.server());
            assertFalse(rule.test(type, level, MobSpawnType.NATURAL, ground, random));
        } finally {
            spawnPadoru.set(true, Started.server());
        }
    }
}
