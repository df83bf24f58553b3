package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.servant.melusine.MelusineRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Effects of standing in a Spiritual Land: extra magicule regeneration and a cost discount in one's own
 * land, enter/leave messages, and the land outline sent to the client.
 */
public final class AozakiLand {

    /**
     * A single fixed id, so re-adding the modifier replaces it instead of stacking.
     */
    private static final ResourceLocation REGEN_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_land");

    /** Magicule regeneration bonus while inside one's own land. */
    public static final double OWN_REGEN = 1.0;

    /** Cost multiplier while inside one's own land. */
    public static final double DISCOUNT = 0.75;

    /** Last land region each player stood in; kept in memory only. */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private AozakiLand() {}

    /** Whether {@code entity} stands inside a Spiritual Land it owns. */
    public static boolean inOwnLand(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        SpiritualLands.Land land = SpiritualLands.at(level, entity.blockPosition());
        if (land == null) return false;
        return entity.getUUID().equals(SpiritualLands.get(level.getServer()).owner(land));
    }

    /** The cost multiplier — {@code DISCOUNT} on one's own land, full price anywhere else. */
    public static double discount(LivingEntity entity) {
        return inOwnLand(entity) ? DISCOUNT : 1.0;
    }

    /** Updates the regeneration bonus, announces land changes and refreshes the land view. */
    public static void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        SpiritualLands.Land land = SpiritualLands.at(level, player.blockPosition());
        boolean own = land != null
                && player.getUUID().equals(SpiritualLands.get(level.getServer()).owner(land));

        AttributeInstance regen = player.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (regen != null) {
            if (own) {
                // Transient, so it is not saved; ADD_MULTIPLIED_TOTAL with 1.0 doubles the final
                // regeneration.
                regen.addOrUpdateTransientModifier(new AttributeModifier(
                        REGEN_ID, OWN_REGEN, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else {
                regen.removeModifier(REGEN_ID);
            }
        }

        // Announce only when the region changes, and only to magi and Melusines.
        long region = land == null ? Long.MIN_VALUE : land.region();
        // The first tick for a player, or the first after forget, has no previous region and
        // announces nothing.
        Long last = LAST.put(player.getUUID(), region);
        if (last != null && last != region
                && (MagusRace.of(player) != null || MelusineRace.isMelusine(player))) {
            if (land != null) {
                SpiritualLands lands = SpiritualLands.get(level.getServer());
                String owner = lands.ownerName(land);
                player.displayClientMessage((owner.isEmpty()
                        ? Component.translatable("fate_tensura_addon.spiritual_land.enter")
                        : Component.translatable("fate_tensura_addon.spiritual_land.enter_owned", owner))
                        .withStyle(ChatFormatting.AQUA), true);
            } else {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.spiritual_land.leave")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }

        view(player, level);
    }

    /** What each player was last sent, so only changes go over the network. */
    private static final Map<UUID, Long> SHOWN = new ConcurrentHashMap<>();
    private static final int SEE = 4;

    /** Sends the nearest land within {@code SEE} chunks of the player, or none. */
    private static void view(ServerPlayer player, ServerLevel level) {
        SpiritualLands.Land seen = null;
        if (level.dimension() == Level.OVERWORLD) {
            ChunkPos here = player.chunkPosition();
            // Regions are 48 by 48 chunks; floorDiv keeps negatives right, so chunk -1 is in
            // region -1, not 0.
            int rx = Math.floorDiv(here.x, 48);
            int rz = Math.floorDiv(here.z, 48);
            double best = Double.MAX_VALUE;
            // Looks at lands in the 3 by 3 block of regions around the player.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    SpiritualLands.Land land = SpiritualLands.ofRegion(level, rx + dx, rz + dz);
                    if (land == null) continue;
                    for (int cx = -SEE; cx <= SEE; cx++) {
                        for (int cz = -SEE; cz <= SEE; cz++) {
                            if (!land.contains(new ChunkPos(here.x + cx, here.z + cz))) continue;
                            // Squared chunk distance; on a tie the land found first is kept.
                            double d = cx * cx + cz * cz;
                            if (d < best) { best = d; seen = land; }
                        }
                    }
                }
            }
        }
        boolean sees = MagusRace.stageOf(player) >= 2 || MelusineRace.isMelusine(player)
                || SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.FAIRY_EYES.get()).isPresent();
        // Packs region and sight flag, e.g. region 5 with sight gives 11, so a change in either
        // triggers a re-send.
        long key = seen == null ? Long.MIN_VALUE : seen.region() * 2L + (sees ? 1 : 0);
        Long was = SHOWN.put(player.getUUID(), key);
        // Same key as last time, so nothing is sent; an ownership change alone does not change the
        // key.
        if (was != null && was == key) return;

        if (seen == null) {
            // An empty view clears the client's land outline.
            PacketDistributor.sendToPlayer(player,
                    new AozakiPayloads.LandView(BlockPos.ZERO, List.of(), false, false));
            return;
        }
        boolean own = player.getUUID().equals(SpiritualLands.get(level.getServer()).owner(seen));
        PacketDistributor.sendToPlayer(player, new AozakiPayloads.LandView(
                seen.heartPos(level), List.copyOf(seen.chunks()), own, sees));
    }

    /** Forces the land view to be re-sent to every player. */
    public static void refresh() {
        // With no stored keys, every player's next tick sends its view again.
        SHOWN.clear();
    }

    /** Drops the tracked state for a player. */
    public static void forget(ServerPlayer player) {
        // After this the next tick neither announces a region change nor skips the view send.
        LAST.remove(player.getUUID());
        SHOWN.remove(player.getUUID());
    }
}
