/*
 * Three-mode press skill backed by MorganMirrors saved data on the server. Mode 0 sends an
 * OpenWorks packet to the client carrying the mastery flag. Mode 1 opens or closes all of the
 * player's door mirrors together. Mode 2 steps a KaleidoscopeSight through the player's monitor
 * mirrors; nextMirror reaches the same step from outside. The rotation position lives in the
 * player's persistent data under NEXT. WATCH_COST is paid through MorganWorks only when a new
 * sight starts.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;

public class MorganItemConstructionSkill extends EmiyaSkill {

    /** Energy paid to start watching through a monitor mirror. */
    public static final double WATCH_COST = 5_000;

    /**
     * Holds the next monitor index. It only ever grows by one and is wrapped with floorMod when
     * read, so adding or removing monitors just shifts the rotation.
     */
    private static final String NEXT = "fate_morgan_watch_next";

    public MorganItemConstructionSkill() {
        super("morgan_item_construction", Skill.SkillType.INTRINSIC);
    }

    @Override
    public net.minecraft.resources.ResourceLocation getSkillIcon() {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon", "textures/skill/intrinsic/item_construction.png");
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Must agree with the modulus in nextMode and the cases 0 to 2 in getModeId and onPressed.
        return 3;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps both ways: forward from 2 gives 0, and reverse from 0 gives floorMod(-1, 3) = 2.
        return Math.floorMod(mode + (reverse ? -1 : 1), 3);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "water_mirror_doors";
            case 2 -> "water_mirror_watch";
            // Mode 0 and any out-of-range mode fall to morgan_works, matching the default in
            // onPressed.
            default -> "morgan_works";
        };
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        switch (mode) {
            case 1 -> doors(player);
            case 2 -> watch(player, instance);
            default -> PacketDistributor.sendToPlayer(player,
                    new MorganPayloads.OpenWorks(instance.isMastered(player)));
        }
    }

    /**
     * Opens or closes all of the player's door mirrors at once. If any loaded door is open,
     * every door is closed; otherwise every door with a target is opened.
     */
    private static void doors(ServerPlayer player) {
        java.util.List<org.cyvitix.fate_tensura_addon.morgan.MorganMirrors.Mirror> doors =
                org.cyvitix.fate_tensura_addon.morgan.MorganMirrors.get(player.server)
                        .doors(player.getUUID());
        if (doors.isEmpty()) {
            message(player, "fate_tensura_addon.water_mirror.none", ChatFormatting.RED);
            return;
        }
        // This first pass only reads. A door counts as open only if its level exists, its chunk is
        // already loaded, and the block there is still a WaterMirrorBlock with OPEN set. A door in
        // an unloaded chunk therefore never causes the batch to close.
        boolean anyOpen = false;
        for (var m : doors) {
            ServerLevel level = player.server.getLevel(m.dim());
            if (level != null && level.isLoaded(m.pos())
                    && level.getBlockState(m.pos()).getBlock() instanceof org.cyvitix.fate_tensura_addon
                    .block.morgan.WaterMirrorBlock
                    && level.getBlockState(m.pos()).getValue(org.cyvitix.fate_tensura_addon.block
                    .morgan.WaterMirrorBlock.OPEN)) anyOpen = true;
        }
        // n counts the doors acted on, for the result message.
        int n = 0;
        org.cyvitix.fate_tensura_addon.morgan.MorganMirrors data = org.cyvitix.fate_tensura_addon
                .morgan.MorganMirrors.get(player.server);
        for (var m : doors) {
            ServerLevel level = player.server.getLevel(m.dim());
            if (level == null) continue;
            // When opening, doors without a linked target are skipped.
            if (!anyOpen && data.target(m) == null) continue;
            if (!level.isLoaded(m.pos())) level.getChunk(m.pos()); // load the chunk so the door still changes
            // Every door gets the same new state, !anyOpen. With two doors, one of them open, both
            // are closed and n is 2. When closing, doors without a target are closed too.
            org.cyvitix.fate_tensura_addon.block.morgan.WaterMirrorBlock.setOpen(level, m.pos(), !anyOpen);
            n++;
        }
        message(player, anyOpen ? "fate_tensura_addon.water_mirror.closed_all"
                        : "fate_tensura_addon.water_mirror.opened_all", ChatFormatting.AQUA, n);
    }

    /**
     * Moves an active mirror sight on to the next monitor mirror.
     */
    public static void nextMirror(ServerPlayer player) {
        // Does nothing unless a sight is already at a mirror, so this path never charges
        // WATCH_COST; a player without the skill is skipped by ifPresent.
        if (!org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight.atMirror(player)) return;
        SkillAPI.getSkillsFrom(player)
                .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.MORGAN_ITEM_CONSTRUCTION.get())
                .ifPresent(instance -> watch(player, instance));
    }

    /**
     * Shift ends a mirror sight. Otherwise the sight moves to the player's monitor mirrors in
     * turn; starting a new sight costs {@link #WATCH_COST}, moving an existing one is free.
     */
    private static void watch(ServerPlayer player, ManasSkillInstance instance) {
        if (player.isShiftKeyDown()) {
            // Shift ends only a mirror sight; any other kind of sight is left running.
            if (org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight.atMirror(player)) {
                org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight.end(player);
            }
            return;
        }
        java.util.List<org.cyvitix.fate_tensura_addon.morgan.MorganMirrors.Mirror> eyes =
                org.cyvitix.fate_tensura_addon.morgan.MorganMirrors.get(player.server)
                        .monitors(player.getUUID());
        if (eyes.isEmpty()) {
            message(player, "fate_tensura_addon.water_mirror.no_monitor", ChatFormatting.RED);
            return;
        }
        // If a KaleidoscopeSight is running but not at a mirror, watching is refused outright
        // rather than replacing it.
        if (org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight.active(player)
                && !org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight.atMirror(player)) return;
        // Payment is taken only when starting fresh; on refusal the cost and the player's purse
        // are shown as whole numbers.
        if (!org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight.atMirror(player)
                && !org.cyvitix.fate_tensura_addon.morgan.MorganWorks.pay(player, WATCH_COST)) {
            message(player, "fate_tensura_addon.morgan_works.too_dear", ChatFormatting.RED,
                    (long) WATCH_COST, (long) org.cyvitix.fate_tensura_addon.morgan.MorganWorks.purse(player));
            return;
        }
        // Example: a stored 5 with 3 monitors gives index 2 and stores 3, so the next press lands
        // on index 0.
        int next = Math.floorMod(player.getPersistentData().getInt(NEXT), eyes.size());
        // The index advances before the level lookup, so a monitor whose level is missing is
        // passed over on the next press.
        player.getPersistentData().putInt(NEXT, next + 1);
        org.cyvitix.fate_tensura_addon.morgan.MorganMirrors.Mirror m = eyes.get(next);
        ServerLevel level = player.server.getLevel(m.dim());
        if (level == null) return;
        BlockPos p = m.pos();
        // The viewpoint is the mirror block's centre, pushed 0.45 blocks out along its facing and
        // lowered by eye height minus 0.2, which puts the eyes 0.2 above the centre; the facing's
        // yaw sets the view direction.
        Vec3 at = Vec3.atCenterOf(p).add(m.facing().getStepX() * 0.45,
                -player.getEyeHeight() + 0.2, m.facing().getStepZ() * 0.45);
        org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight
                .startMirror(player, level, at, m.facing().toYRot());
        // Shown counting from one: index 0 of 3 monitors reads as 1 of 3.
        message(player, "fate_tensura_addon.water_mirror.watching_n", ChatFormatting.AQUA,
                next + 1, eyes.size());
        // Every successful start or move earns mastery, including free moves between mirrors.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }
}
