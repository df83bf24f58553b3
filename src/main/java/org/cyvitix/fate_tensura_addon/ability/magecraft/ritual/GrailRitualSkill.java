package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.magus.GrailVesselEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.magic.GrailWar;
import org.cyvitix.fate_tensura_addon.magus.matou.CommandSeals;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.servant.Servants;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a Grail War from a grail: seven servants are summoned from the pool,
 * the first in front of the caster, the rest scattered around them.
 *
 * <p>The first servant is bound to the caster if they have Command Seals, or
 * given a weaker bond if a grail vessel is near.
 */
public class GrailRitualSkill extends RitualMagecraft {
    /**
     * Number of summon attempts. A pool name with no entity type is skipped, so fewer may appear,
     * and called.size() reports the real count.
     */
    public static final int SERVANTS = 7;
    public static final double GRAIL_NEAR = 8.0;
    /** How near an owned grail vessel has to be. */
    public static final double VESSEL_NEAR = 16.0;
    /** Bond of the caster's own servant when a vessel is near. */
    public static final double VESSEL_LOYALTY = 0.2;
    /** Range of distances the other servants are scattered to. */
    public static final double SCATTER_MIN = 60.0;
    /**
     * Other servants land 60 to 160 blocks from the caster.
     */
    public static final double SCATTER_MAX = 160.0;

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public double learningDifficulty() {
        return 4.0;
    }

    /**
     * Needs magus stage 4 or higher, and either a grail carried or an owned
     * grail vessel in the level.
     */
    @Override
    public boolean canStartLearning(Player player) {
        if (MagusRace.stageOf(player) < 4) {
            return false;
        }
        if (holdsGrail(player)) {
            return true;
        }
        // Off the server this is false unless a grail is carried.
        return player.level() instanceof ServerLevel level
                && GrailVesselEntity.find(level) instanceof GrailVesselEntity vessel
                && vessel.isOwnedBy(player);
    }

    @Override protected int colour() { return 0xF4D27A; }
    /**
     * 1200 ticks, one minute.
     */
    @Override protected int channelTicks() { return 20 * 60; }
    @Override protected double totalCost() { return 500_000.0; }
    @Override protected int chantLines() { return 10; }

    /** Whether the player carries a Holy Grail in the inventory or the offhand. */
    private static boolean holdsGrail(Player player) {
        // Only the main inventory list is searched; the offhand is checked separately below.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(Fate_tensura_addon.HOLY_GRAIL.get())) {
                return true;
            }
        }
        return player.getOffhandItem().is(Fate_tensura_addon.HOLY_GRAIL.get());
    }

    /** A grail block placed near the player. */
    private static boolean grailSetDown(ServerPlayer player) {
        BlockPos near = player.blockPosition();
        // Scans a box of ±8 blocks horizontally and ±3 vertically: 17 × 7 × 17 = 2023 positions.
        int r = 8;
        for (BlockPos pos : BlockPos.betweenClosed(near.offset(-r, -3, -r), near.offset(r, 3, r))) {
            if (player.serverLevel().getBlockState(pos).is(Fate_tensura_addon.SAINT_GRAIL_BLOCK.get())) {
                return true;
            }
        }
        return false;
    }

    /** The first living grail vessel owned by the player within {@link #VESSEL_NEAR}, or null. */
    @Nullable
    private static GrailVesselEntity vesselNear(ServerPlayer player) {
        // The search area is a cube, so a vessel near a corner can be up to about 28 blocks away.
        for (GrailVesselEntity vessel : player.serverLevel().getEntitiesOfClass(
                GrailVesselEntity.class, new AABB(player.blockPosition()).inflate(VESSEL_NEAR),
                v -> v.isAlive() && v.isOwnedBy(player))) {
            return vessel;
        }
        return null;
    }

    @Override
    protected boolean ready(ServerPlayer player) {
        // Only one war at a time.
        if (GrailWar.get(player.server).active()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.grail.war_on")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // An empty pool would make nextInt(0) throw in complete().
        if (Servants.all().isEmpty()) {
            return false;
        }
        // Needs a vessel, a carried grail or a placed grail block.
        if (vesselNear(player) == null && !holdsGrail(player) && !grailSetDown(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.grail.no_grail")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    @Override
    protected void complete(ServerPlayer player, ManasSkillInstance instance) {
        ServerLevel level = player.serverLevel();
        // The vessel is looked up again at completion; one present only at the start does not
        // count.
        boolean vessel = vesselNear(player) != null;
        UUID war = UUID.randomUUID();
        List<String> pool = Servants.all();

        // Insertion order is kept, so the caster's servant is entered first.
        Map<UUID, String> called = new LinkedHashMap<>();
        ServantEntity own = null;
        // A random rotation of the ring of scattered servants.
        double turn = player.getRandom().nextDouble() * Math.PI * 2.0;
        for (int i = 0; i < SERVANTS; i++) {
            // Picks with replacement, so the same servant can be called twice. If the first pick
            // fails, the caster gets no servant.
            EntityType<? extends ServantEntity> type = Servants.npc(pool.get(player.getRandom().nextInt(pool.size())));
            ServantEntity servant = type == null ? null : type.create(level);
            if (servant == null) {
                continue;
            }
            Vec3 at;
            if (i == 0) {
                Vec3 look = player.getLookAngle();
                // Looking straight up or down gives a zero horizontal vector, and the servant then
                // spawns on the caster.
                Vec3 flat = new Vec3(look.x, 0.0, look.z).normalize();
                at = new Vec3(player.getX() + flat.x * 3.0, player.getY(), player.getZ() + flat.z * 3.0);
            } else {
                // Servants 1 to 6 are spaced 60° apart, plus up to ±0.3 rad of jitter. For
                // example, with turn 0, servant 1 lands between about 43° and 77°.
                double angle = turn + i * Math.PI * 2.0 / (SERVANTS - 1) + (player.getRandom().nextDouble() - 0.5) * 0.6;
                double distance = SCATTER_MIN + player.getRandom().nextDouble() * (SCATTER_MAX - SCATTER_MIN);
                int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
                int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
                // Load the chunk so the height lookup is valid.
                level.getChunk(x >> 4, z >> 4);
                // Placed on the highest motion-blocking non-leaf block, centred in the column.
                at = new Vec3(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
            }
            servant.moveTo(at.x, at.y, at.z, player.getRandom().nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(servant);
            // Only the first servant is tied to the caster.
            double bond = i == 0 && CommandSeals.total(player) > 0
                    ? 1.0
                    : i == 0 && vessel ? VESSEL_LOYALTY : 0.0;
            // Command Seals give bond 1.0, a near vessel gives 0.2, otherwise 0. Every servant
            // after the first gets no owner.
            servant.summonedBy(i == 0 ? player : null, war, bond);
            called.put(servant.getUUID(), servant.getName().getString());
            if (i == 0) {
                own = servant;
            }
        }

        GrailWar.get(player.server).begin(war, called);
        player.server.getPlayerList().broadcastSystemMessage(
                Component.translatable("fate_tensura_addon.grail_war.begins", called.size())
                        .withStyle(ChatFormatting.GOLD), false);
        // own stays null when the first summon failed.
        if (own != null) {
            player.displayClientMessage(Component.translatable(
                            own.free() ? "fate_tensura_addon.heavens_feel.summoned_free"
                                       : "fate_tensura_addon.heavens_feel.summoned_bound",
                            own.profile().servantClass().displayName(), own.getName())
                    .withStyle(own.free() ? ChatFormatting.YELLOW : ChatFormatting.GOLD), false);
        }
    }
}
