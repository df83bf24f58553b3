package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.UrukBallistaEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** King's Territory: ballistas on the walls of a claimed chunk, up to the territory's cap. */
class KingsTerritorySkillTest {

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Started.server().tickServer(() -> true);
    }

    private static void press(ServerPlayer king) {
        SkillKeys.press(king, 0);
        SkillKeys.release(king, 0);
    }

    @Test
    void ballistasStillCountWhileTheKingIsInAnotherDimension() {
        ServerLevel level = Started.level();
        int x0 = 150_000, z0 = 150_000; // the corner of the chunk he claims
        for (int x = -2; x < 18; x++) for (int z = -2; z < 18; z++)
            level.setBlock(new BlockPos(x0 + x, 99, z0 + z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer king = Started.player("kt_king", x0 + 8.5, 100, z0 + 8.5);
        assertTrue(SkillAPI.getSkillsFrom(king).learnSkill(PersonalFateSkill.KINGS_TERRITORY.get()));
        TensuraStorages.getAbilityFrom(king).setAbilityInActivePreset(PersonalFateSkill.KINGS_TERRITORY.get(), 0);
        EnergyHelper.setMaxMagicule(king, 200_000);
        TensuraStorages.getExistenceFrom(king).setMagicule(200_000);

        // Claim: held while looking down at the chunk, at 50 a tick for a first chunk's 5000.
        king.setXRot(90);
        SkillKeys.press(king, 0);
        tick(110);
        SkillKeys.release(king, 0);
        // Walls along its four open sides, raised 10 columns a tick.
        SkillKeys.switchMode(king, 0, false);
        press(king);
        tick(30);
        assertTrue(level.getBlockState(new BlockPos(x0 + 8, 101, z0 + 2)).is(
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.URUK_WALL.get()), "the wall stands");

        // Ballistas on the north wall he faces, up to the cap of 4 for four edges.
        SkillKeys.switchMode(king, 0, false);
        king.setYRot(180);
        king.setXRot(0);
        for (int i = 0; i < 5; i++) press(king);
        AABB land = new AABB(x0 - 4, 90, z0 - 4, x0 + 20, 120, z0 + 20);
        assertEquals(4, level.getEntitiesOfClass(UrukBallistaEntity.class, land).size());

        // A press in another dimension finds no wall to aim at there; back home the cap still holds.
        ServerLevel away = Started.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "compressed_space")));
        away.setBlock(new BlockPos(0, 99, 0), Blocks.STONE.defaultBlockState(), 3);
        king.teleportTo(away, 0.5, 100, 0.5, 180, 0);
        press(king);
        king.teleportTo(level, x0 + 8.5, 100, z0 + 8.5, 180, 0);
        press(king);
        assertEquals(4, level.getEntitiesOfClass(UrukBallistaEntity.class, land).size(), "no ballista past the cap");

        // Dismantle takes down every ballista with the walls.
        SkillKeys.switchMode(king, 0, false);
        press(king);
        assertEquals(0, level.getEntitiesOfClass(UrukBallistaEntity.class, land).size());
        Started.server().getPlayerList().remove(king);
        king.discard();
    }
}
