/*
 * Handles a single press of the territory skill for a server player in the Overworld, choosing a
 * path by the shift key and by where the player stands. Shift reports how far the lake job on the
 * player's own Land has spread. Outside any Land, it points toward the nearest unowned Land.
 * Inside another player's Land, it refuses. At the heart of the player's own lake, it extends the
 * lake job. Otherwise it guides the player to the heart, or, within six blocks of it, pays COST,
 * claims the Land, refreshes AozakiLand and starts the lake. SpiritualLands keeps ownership and
 * MelusineLake keeps one job per region; both are fetched from the server.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiLand;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLandSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLands;
import org.cyvitix.fate_tensura_addon.melusine.MelusineLake;

/**
 * <p>Press at the heart of an unclaimed Land to claim it and found a lake there; press at
 * the heart of your own lake to extend it. Away from any Land, points to the nearest free one.
 * <em>Shift</em>-press reports how far your lake has spread.</p>
 */
public class MelusineTerritorySkill extends EmiyaSkill {

    /** Energy paid once to found the lake. */
    public static final double COST = 5_000;

    /**
     * Search range handed to SpiritualLands.nearest when the player stands in no Land at all.
     */
    public static final int SEARCH_REGIONS = 3;

    public MelusineTerritorySkill() {
        super("melusine_territory_creation", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Press-only skill: it never stays on, so every effect happens inside onPressed.
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server players go on, because the saved land and lake data are read from the
        // server.
        if (!(entity instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        // Players in any other dimension get only a gray notice; nothing is read or charged.
        if (level.dimension() != Level.OVERWORLD) {
            message(player, "fate_tensura_addon.melusine.lake.overworld", ChatFormatting.GRAY);
            return;
        }
        SpiritualLands lands = SpiritualLands.get(level.getServer());
        MelusineLake lakes = MelusineLake.get(level.getServer());

        // The shift path only reads status; it never claims, charges or extends.
        if (player.isShiftKeyDown()) {
            SpiritualLands.Land mine = lands.landOf(level, player.getUUID());
            // No Land owned, or an owned Land with no job in its region, both count as having no
            // lake.
            MelusineLake.Job job = mine == null ? null : lakes.of(mine.region());
            if (job == null) {
                message(player, "fate_tensura_addon.melusine.lake.none", ChatFormatting.GRAY);
                return;
            }
            BlockPos heart = mine.heartPos(level);
            int left = job.pendingCount();
            int all = mine.chunks().size();
            // Percent done is (chunks - pending) * 100 / chunks in integer math, so 10 chunks with
            // 3 pending shows 70; Math.max keeps a Land with no chunks from dividing by zero and
            // shows 0.
            message(player, "fate_tensura_addon.melusine.lake.status", ChatFormatting.AQUA,
                    heart.getX(), heart.getZ(), ((all - left) * 100 / Math.max(1, all)));
            return;
        }

        SpiritualLands.Land land = SpiritualLands.at(level, player.blockPosition());
        if (land == null) {
            // Only Lands with no owner qualify as targets.
            SpiritualLands.Land near = SpiritualLands.nearest(level, player.blockPosition(),
                    SEARCH_REGIONS, l -> lands.owner(l) == null);
            if (near == null) {
                message(player, "fate_tensura_addon.melusine.lake.far", ChatFormatting.GRAY);
                return;
            }
            BlockPos heart = near.heartPos(level);
            double dx = heart.getX() - player.getX();
            double dz = heart.getZ() - player.getZ();
            // Distance is the horizontal straight line to the heart, cut to whole blocks: dx 30
            // and dz 40 give 50. The direction key comes from compass.
            message(player, "fate_tensura_addon.melusine.lake.nearest", ChatFormatting.AQUA,
                    (int) Math.sqrt(dx * dx + dz * dz), Component.translatable("fate_tensura_addon.direction." + compass(dx, dz)));
            SpiritualLandSkill.trail(level, player, heart);
            return;
        }
        UUID owner = lands.owner(land);
        // A Land held by someone else is refused and its owner's name is shown; nothing is
        // charged.
        if (owner != null && !owner.equals(player.getUUID())) {
            message(player, "fate_tensura_addon.melusine.lake.held", ChatFormatting.RED, lands.ownerName(land));
            return;
        }
        MelusineLake.Job job = lakes.of(land.region());
        // Extending needs an owned Land plus a job whose owner is this player. If the player owns
        // the Land but no job of theirs is found there, control falls through to the founding path
        // below.
        if (owner != null && job != null && player.getUUID().equals(job.ownerId())) {
            // Standing within six blocks of your own lake's heart extends it instead.
            BlockPos h = land.heartPos(level);
            // Offsets are measured to the centre of the heart block, hence the +0.5.
            double ax = h.getX() + 0.5 - player.getX();
            double az = h.getZ() + 0.5 - player.getZ();
            // 36.0 is six squared, so the squared distance is compared without a square root.
            // Farther out, added stays 0 and the player gets the same "already" message as when
            // nothing new was added.
            int added = ax * ax + az * az <= 36.0 ? lakes.extend(level, land, job) : 0;
            if (added > 0) {
                message(player, "fate_tensura_addon.melusine.lake.extended", ChatFormatting.AQUA, added);
            } else {
                message(player, "fate_tensura_addon.melusine.lake.already", ChatFormatting.AQUA);
            }
            return;
        }

        // Founding requires standing within six blocks of the Land's heart.
        BlockPos heart = land.heartPos(level);
        double hx = heart.getX() + 0.5 - player.getX();
        double hz = heart.getZ() + 0.5 - player.getZ();
        // Too far from the heart: the player is told the heart's coordinates, the distance in
        // whole blocks and the direction, then the method returns before any cost is taken.
        if (hx * hx + hz * hz > 36.0) {
            message(player, "fate_tensura_addon.melusine.lake.to_heart", ChatFormatting.AQUA,
                    heart.getX(), heart.getZ(), (int) Math.sqrt(hx * hx + hz * hz),
                    Component.translatable("fate_tensura_addon.direction." + compass(hx, hz)));
            SpiritualLandSkill.trail(level, player, heart);
            return;
        }
        // Creative players (instabuild) skip the energy check. Otherwise a true result from
        // isOutOfEnergy stops everything before the claim.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, COST)) return;
        // The claim is written first, then AozakiLand is refreshed, and only then is the lake job
        // started for the region.
        lands.claim(land, player.getUUID(), player.getGameProfile().getName());
        AozakiLand.refresh();
        lakes.start(level, land, player.getUUID());
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.PLAYERS, 1.2f, 0.6f);
        message(player, "fate_tensura_addon.melusine.lake.claimed", ChatFormatting.AQUA);
        // Mastery is earned only when a lake is founded, not from status checks or extensions.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    private static String compass(double dx, double dz) {
        String[] names = {"south", "south_west", "west", "north_west", "north", "north_east", "east", "south_east"};
        // atan2(-dx, dz) gives 0 degrees toward +z (south) and 90 toward -x (west). For example,
        // dx -10 and dz 0 give 90, and 90/45 = 2 picks "west".
        double degrees = Math.toDegrees(Math.atan2(-dx, dz)); // minecraft south is +z
        // floorMod folds negative sectors into 0..7. East (dx 10, dz 0) gives -90, which is -2,
        // which maps to index 6, "east". North (dx 0, dz -10) gives -180, which is -4, which maps
        // to index 4.
        return names[Math.floorMod(Math.round(degrees / 45), 8)];
    }
}
