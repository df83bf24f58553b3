package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.ability.magecraft.HeavensFeelSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** A servant summoned through Heaven's Feel is taken into contract by the Contract Ritual. */
class ContractRitualSkillTest {
    private static final int X = 50000;
    private static final int Y = 100;
    private static final int Z = 100;

    private static void tick(int times) {
        for (int i = 0; i < times; i++) Started.server().tickServer(() -> true);
    }

    /** Holds the slot's key down for the given ticks, then lets go. */
    private static void hold(ServerPlayer player, int slot, int ticks) {
        SkillKeys.press(player, slot);
        tick(ticks);
        SkillKeys.release(player, slot);
    }

    /**
     * A player on the floor who knows both skills (Heaven's Feel on key 0, in its summon mode; the
     * ritual on key 1), with the Durandal catalyst in his off hand.
     */
    private static ServerPlayer summoner(String name) {
        ServerPlayer player = Started.player(name, X + 0.5, Y, Z + 0.5);
        EnergyHelper.setMaxMagicule(player, 100_000_000);
        TensuraStorages.getExistenceFrom(player).setMagicule(100_000_000);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(MagecraftSkills.HEAVENS_FEEL.get()));
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(MagecraftSkills.CONTRACT_RITUAL.get()));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(MagecraftSkills.HEAVENS_FEEL.get(), 0);
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(MagecraftSkills.CONTRACT_RITUAL.get(), 1);
        SkillKeys.switchMode(player, 0, true);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(MagusBlocks.DURANDAL.get()));
        return player;
    }

    @Test
    void aSummonedServantStaysOnTheFloorThroughTheRitualAndIsSealed() {
        ServerLevel level = Started.level();
        for (int x = X - 8; x <= X + 8; x++)
            for (int z = Z - 8; z <= Z + 8; z++) level.setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);

        // The summon channel is held to its end. A servant binds himself to his summoner by a small
        // chance; then he and his summoner leave and another summoner tries.
        ServerPlayer master = null;
        ServantEntity servant = null;
        for (int attempt = 0; attempt < 5 && servant == null; attempt++) {
            master = summoner("ph_master" + attempt);
            hold(master, 0, HeavensFeelSkill.SUMMON_CHANNEL + 2);
            servant = level.getEntitiesOfClass(ServantEntity.class, new AABB(master.blockPosition()).inflate(6)).stream()
                    .findFirst().orElse(null);
            assertNotNull(servant, master.getReceivedMessages().toString());
            if (!servant.free()) {
                servant.discard();
                servant = null;
                master.discard();
            }
        }
        assertNotNull(servant);
        tick(20);
        assertEquals(Y, servant.getY(), 1e-6);

        // The master turns to the servant and holds the ritual's key.
        master.lookAt(EntityAnchorArgument.Anchor.EYES, servant.getEyePosition());
        hold(master, 1, 20 * 10 + 2);

        assertEquals(Y, servant.getY(), 1e-6);
        assertTrue(servant.onGround());
        assertEquals(master.getUUID(), servant.getOwnerUUID(), master.getReceivedMessages().toString());
        assertTrue(master.getReceivedMessages().stream().anyMatch(m -> m.getString().startsWith("fate_tensura_addon.ritual.contract.sealed")));
        servant.discard();
        master.discard();
    }
}
