/*
 * Sends a mouse posted to a staffed burrow room into that room, gives it a display tool chosen by
 * the room's kind, and keeps it wandering within the room's box. The room lookup finds the piece
 * the mouse is posted to, and canUse clears the post when no such staffed piece exists in the
 * owner's burrow in this dimension. Once running, tick acts every fifth tick: outside the box it
 * paths to the box centre and teleports there when stuck; inside it walks to random spots away
 * from the walls between idle pauses.
 */
package org.cyvitix.fate_tensura_addon.entity.daikokuten;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowPieces;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.PieceKind;
import org.cyvitix.fate_tensura_addon.territory.burrow.Upgrades;
import org.jetbrains.annotations.Nullable;

/**
 * Staffing the room a mouse is posted to: it walks into the room, holds a tool
 * matching the room's kind, and potters about inside it.
 */
public class MouseStaffGoal extends Goal {
    private final DaikokuMouseEntity mouse;
    /** Game-ticks between checks of whether there is still a room to stand in. */
    private int cooldown;
    /** Ticks without real progress. */
    private int stuck;
    /** Ticks of pottering about before picking a new spot in the room. */
    private int idle;
    /**
     * Position at the previous acting tick, five game ticks earlier, used to judge movement.
     */
    private Vec3 last = Vec3.ZERO;

    public MouseStaffGoal(DaikokuMouseEntity mouse) {
        this.mouse = mouse;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private boolean willing() {
        // Wandering is not required here; a post is what makes the mouse willing.
        return mouse.getPost() != null && !mouse.isSwarm() && !mouse.isOrderedToSit()
                && mouse.getTarget() == null && mouse.getOwnerUUID() != null;
    }

    @Nullable
    private Burrows.Piece room(ServerLevel level) {
        Burrows.Burrow burrow = Burrows.of(level.getServer(), mouse.getOwnerUUID());
        if (burrow == null || !burrow.dimension.equals(Burrows.dimension(level))) {
            return null;
        }
        for (Burrows.Piece piece : burrow.pieces) {
            // The first matching piece wins; pieces with no type or a staff count of zero are
            // skipped, so a post to an unstaffed room counts as no room.
            if (mouse.postedTo(piece) && piece.type() != null && piece.type().staff() > 0) {
                return piece;
            }
        }
        return null;
    }

    @Override
    public boolean canUse() {
        // An unwilling mouse returns before cooldown is reset, so the count keeps falling and the
        // room search runs on the first call after it becomes willing.
        if (--cooldown > 0 || !willing() || !(mouse.level() instanceof ServerLevel level)) {
            return false;
        }
        cooldown = 20;
        if (room(level) == null) {
            // The posted room is gone; drop the post.
            mouse.setPost(null);
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Only willingness is rechecked; if the room vanishes, tick finds no room and does nothing
        // while the goal keeps running.
        return willing();
    }

    @Override
    public void start() {
        stuck = 0;
        idle = 0;
        // The tool is picked once per start, from the owner's upgrade levels at that moment.
        if (mouse.level() instanceof ServerLevel level) {
            Burrows.Piece room = room(level);
            if (room != null) {
                // The tool is for show and never drops.
                ItemStack tool = new ItemStack(tool(level, room.type()));
                mouse.setItemSlot(EquipmentSlot.MAINHAND, tool);
                mouse.setDropChance(EquipmentSlot.MAINHAND, 0f);
            }
        }
    }

    @Override
    public void stop() {
        // Cancels the remaining path; the held tool stays in hand.
        mouse.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private Item tool(ServerLevel level, PieceKind kind) {
        // Burrows.level is read with 3 for the hoe and 4 for the scythe, and each result selects
        // the upgrade item.
        int hoe = Burrows.level(level.getServer(), mouse.getOwnerUUID(), 3);
        return switch (kind) {
            // Even entity ids get a hoe and odd ids a scythe, so several mice in one paddy show a
            // mix of both.
            case RICE_PADDY -> mouse.getId() % 2 == 0 ? Upgrades.hoe(hoe)
                    : Upgrades.scythe(Burrows.level(level.getServer(), mouse.getOwnerUUID(), 4));
            case WORKSHOP -> Upgrades.pickaxe(Burrows.tools(level.getServer(), mouse.getOwnerUUID()));
            case BATHHOUSE -> Items.WATER_BUCKET;
            case INFIRMARY -> Items.GLASS_BOTTLE;
            case TREASURY -> Items.GOLD_NUGGET;
            default -> Items.AIR;
        };
    }

    @Override
    public void tick() {
        // Acting every fifth tick means the stuck and idle counters count 5-tick steps.
        if (!(mouse.level() instanceof ServerLevel level) || mouse.tickCount % 5 != 0) {
            return;
        }
        Burrows.Burrow burrow = Burrows.of(level.getServer(), mouse.getOwnerUUID());
        Burrows.Piece room = room(level);
        if (burrow == null || room == null) {
            return;
        }
        net.minecraft.world.phys.AABB box = BurrowPieces.box(burrow, room);
        PathNavigation nav = mouse.getNavigation();

        if (!box.contains(mouse.position().add(0, 0.1, 0))) {
            BlockPos to = BlockPos.containing(box.getCenter().x, box.minY + 1, box.getCenter().z);
            if (nav.isDone() || mouse.tickCount % 40 == 0) {
                nav.moveTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5, 1.0);
            }
            Path path = nav.getPath();
            boolean lost = path == null || !path.canReach();
            boolean moving = mouse.position().distanceToSqr(last) > 0.1 * 0.1;
            last = mouse.position();
            // Moving here means over 0.1 blocks per step; 32 is passed after 17 steps (85 ticks)
            // with no path, or 33 steps (165 ticks) stalled on a reachable path.
            stuck = moving && !lost ? 0 : stuck + (lost ? 2 : 1);
            if (stuck > 32) {
                mouse.teleportTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5);
                stuck = 0;
            }
            return;
        }

        // Cleared inside the room so a later trip out starts with a full budget.
        stuck = 0;
        // Idle only counts down while standing; 8 to 23 steps is 40 to 115 ticks of pause before
        // the next spot.
        if (nav.isDone() && --idle <= 0) {
            idle = 8 + mouse.getRandom().nextInt(16);
            // The spot keeps 1.5 blocks from each side; a 7-wide box gives x between minX + 1.5
            // and minX + 5.5, walked at 0.7 speed, slower than the 1.0 used to reach the room.
            double x = box.minX + 1.5 + mouse.getRandom().nextDouble() * (box.getXsize() - 3);
            double z = box.minZ + 1.5 + mouse.getRandom().nextDouble() * (box.getZsize() - 3);
            nav.moveTo(x, box.minY + 1, z, 0.7);
        }
    }
}
