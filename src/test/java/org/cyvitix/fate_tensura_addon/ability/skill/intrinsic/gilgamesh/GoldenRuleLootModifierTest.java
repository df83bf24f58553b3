package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Golden Rule (Wealth): stone broken by its holder now and then yields a rare material as well. */
class GoldenRuleLootModifierTest {

    /** What a player gets from breaking stone at (x, 64, z) with an iron pickaxe, break after break. */
    private static List<Item> mineStone(ServerPlayer player, int x, int z, int breaks) {
        BlockPos pos = new BlockPos(x, 64, z);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        List<Item> got = new ArrayList<>();
        for (int i = 0; i < breaks; i++) {
            Started.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            assertTrue(player.gameMode.destroyBlock(pos));
            for (ItemEntity drop : Started.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))) {
                got.add(drop.getItem().getItem());
                drop.discard();
            }
        }
        return got;
    }

    /**
     * Tensura's materials among the Golden Rule's rare finds (its diamond, emerald and amethyst also come
     * from Tohsaka's gem finds in stone, which anyone with a pickaxe gets).
     */
    private static long tensuraMaterials(List<Item> drops) {
        Set<Item> materials = Set.of(TensuraMaterialItems.RAW_SILVER.get(), TensuraMaterialItems.MAGIC_ORE.get(),
                TensuraMaterialItems.MAGIC_STONE.get(), TensuraMaterialItems.MITHRIL_NUGGET.get(),
                TensuraMaterialItems.ORICHALCUM_NUGGET.get(), TensuraMaterialItems.ADAMANTITE_NUGGET.get());
        return drops.stream().filter(materials::contains).count();
    }

    @Test
    void stoneBrokenByTheKingSometimesYieldsARareMaterialAndByOthersNone() {
        ServerPlayer king = Started.player("lt_king", 30000, 65, 30000);
        SkillAPI.getSkillsFrom(king).learnSkill(PersonalFateSkill.GOLDEN_RULE_WEALTH.get());
        ServerPlayer commoner = Started.player("lt_commoner", 30010, 65, 30000);

        List<Item> kings = mineStone(king, 30000, 30000, 1500);
        List<Item> commoners = mineStone(commoner, 30010, 30000, 1500);

        assertEquals(1500, kings.stream().filter(i -> i == Items.STONE).count());
        assertEquals(1500, commoners.stream().filter(i -> i == Items.STONE).count());
        assertTrue(tensuraMaterials(kings) > 0, "no rare material in 1500 breaks: " + kings.stream().distinct().toList());
        assertEquals(0, tensuraMaterials(commoners));
    }
}
