/*
 * Checks that kills by a player who has learned Self Modification eventually drop a graft part.
 * The part waits on the ground through its pickup delay and then reaches the killer's inventory.
 * The killer stands on a stone block and slays rabbits placed at his feet until partsOnTheGround,
 * the probe for nearby graft part items, finds one. The test then ticks the server and watches the
 * part move into his inventory.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.item.GraftPartItem;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class HassanEventsTest {

    /**
     * Looks for graft part items within 4 blocks around the player's bounding box.
     */
    private static List<ItemEntity> partsOnTheGround(ServerPlayer player) {
        return Started.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4),
                e -> e.getItem().getItem() instanceof GraftPartItem);
    }

    @Test
    void aGraftPartDroppedByAKillAtTheHassansFeetIsPickedUp() {
        ServerLevel level = Started.level();
        // The stone under the player's feet gives the drop somewhere to rest within his reach.
        level.setBlock(new BlockPos(222000, 99, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer hassan = Started.player("hp_hassan", 222000.5, 100, 0.5);
        assertTrue(SkillAPI.getSkillsFrom(hassan).learnSkill(PersonalFateSkill.SELF_MODIFICATION.get()));
        hassan.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NETHERITE_SWORD));

        // A kill harvests a part only now and then: he strikes down rabbits at his feet, his sword
        // recharged each time, until one is severed.
        for (int kills = 0; kills < 200 && partsOnTheGround(hassan).isEmpty(); kills++) {
            // A netherite sword attacks 1.6 times a second, so its cooldown refills in 20 / 1.6 =
            // 12.5 ticks; 13 ticks give a full-strength blow that kills the rabbit in one hit.
            for (int t = 0; t < 13; t++) Started.server().tickServer(() -> true);
            Rabbit rabbit = EntityType.RABBIT.create(level);
            rabbit.moveTo(222000.5, 100, 0.5, 0, 0);
            level.addFreshEntity(rabbit);
            hassan.attack(rabbit);
            assertTrue(rabbit.isDeadOrDying());
        }
        assertFalse(partsOnTheGround(hassan).isEmpty(), "a part lies on the ground");
        assertFalse(hassan.getInventory().contains(s -> s.getItem() instanceof GraftPartItem));

        // Five ticks fall short of the pickup delay, and fifteen in total pass it.
        for (int i = 0; i < 5; i++) Started.server().tickServer(() -> true);
        assertFalse(partsOnTheGround(hassan).isEmpty(), "a fresh drop waits out its pickup delay");
        for (int i = 0; i < 10; i++) Started.server().tickServer(() -> true);
        assertTrue(hassan.getInventory().contains(s -> s.getItem() instanceof GraftPartItem), "standing on it, he has it");
        assertTrue(partsOnTheGround(hassan).isEmpty());
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);
        Started.server().getPlayerList().remove(hassan);
        hassan.discard();
    }
}
