/*
 * Undoes a player's Morgan-linked effects once `MorganRace.isMorgan` no longer holds for them, and
 * returns at once for anyone who still is. It lowers their throne and removes their mirror,
 * Norwich and wall-tower blocks from the shared saved-data stores. It also lowers their innocent
 * gardens, ends every lost-garden trap they own, dismisses their spear and takes the Rhongomyniad
 * skill. Armament is stripped only when the throne or skill showed they had been Morgan.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.item.morgan.MorganArmament;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.MorganRace;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

public final class MorganCleanup {

    private MorganCleanup() {
    }

    // If the player is no longer Morgan, undo everything they left behind in the world.
    public static void check(ServerPlayer player) {
        if (MorganRace.isMorgan(player)) {
            return;
        }
        MinecraftServer server = player.server;
        UUID id = player.getUUID();

        MorganThrones thrones = MorganThrones.get(server);
        MorganThrones.Throne t = thrones.of(id);
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Decided before anything is removed: a standing throne or the Rhongomyniad skill
        // marks a former Morgan.
        boolean wasMorgan = (t != null && !t.lowering)
                || skills.getSkill(MagecraftSkills.RHONGOMYNIAD.get()).isPresent();
        // Lower a throne that is still standing.
        if (t != null && !t.lowering) {
            thrones.lower(server, id);
        }

        MorganMirrors mirrors = MorganMirrors.get(server);
        // Each mirror record is removed first; the two-tall water mirror and the single-block
        // monitor mirror are both tried at the same position, and only the one actually there is
        // removed.
        for (MorganMirrors.Mirror m : mirrors.of(id)) {
            mirrors.remove(m.dim(), m.pos());
            clear(server, GlobalPos.of(m.dim(), m.pos()), MorganBlocks.WATER_MIRROR.get(), true);
            clear(server, GlobalPos.of(m.dim(), m.pos()), MorganBlocks.MONITOR_MIRROR.get(), false);
        }

        // The Norwich block is cleared, then its placement record is dropped.
        Norwich.get(server).placed(id).ifPresent(p -> {
            clear(server, p, MorganBlocks.NORWICH.get(), false);
            Norwich.get(server).removed(p.dimension(), p.pos());
        });

        // Only the two-tall tower block is cleared here.
        WallOfLight.get(server).tower(id)
                .ifPresent(p -> clear(server, p, MorganBlocks.WALL_TOWER.get(), true));

        InnocentGardens.get(server).lowerAll(server, id);
        // This only zeroes the deadlines; `LostGardens.tick` returns the victims within 10 ticks.
        LostGardens.get(server).releaseAll(id);

        if (player.level() instanceof ServerLevel level) {
            RhongomyniadSpearEntity.dismiss(level, player);
        }

        // Only Rhongomyniad is taken away; other skills stay.
        if (skills.getSkill(MagecraftSkills.RHONGOMYNIAD.get()).isPresent()) {
            skills.forgetSkill(MagecraftSkills.RHONGOMYNIAD.get());
        }
        // A player who had neither a standing throne nor the skill keeps their inventory
        // untouched.
        if (!wasMorgan) {
            return;
        }

        // Strip Morgan's armament from the main inventory, offhand and armour slots.
        Inventory inv = player.getInventory();
        for (NonNullList<ItemStack> slots : List.of(inv.items, inv.offhand, inv.armor)) {
            for (int i = 0; i < slots.size(); i++) {
                if (MorganArmament.is(slots.get(i))) {
                    slots.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    /**
     * Does nothing if the dimension is not loaded on the server or the block at the position is
     * not the expected one. For tall blocks, the upper half is removed first, and only if it is
     * the same block.
     */
    private static void clear(MinecraftServer server, GlobalPos at, Block block, boolean tall) {
        ServerLevel level = server.getLevel(at.dimension());
        if (level == null) {
            return;
        }
        BlockPos pos = at.pos();
        if (!level.getBlockState(pos).is(block)) {
            return;
        }
        if (tall && level.getBlockState(pos.above()).is(block)) {
            level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
