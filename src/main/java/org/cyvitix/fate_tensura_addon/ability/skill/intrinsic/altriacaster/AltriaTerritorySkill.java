package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.CamelotWalls;
import org.cyvitix.fate_tensura_addon.altriacaster.CasterTools;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** Territory creation: mode 0 gathers consecrated stone from the inventory
 *  into the skill, mode 1 raises a white wall sized by the stored stone (or
 *  lowers the standing one). Sneaking reports the stored stone and the widest
 *  wall it allows. Stone from a wall that comes back while its owner is away
 *  is held until they return. */
public class AltriaTerritorySkill extends EmiyaSkill {
    public static final int MIN_RADIUS = 6;
    public static final int MAX_RADIUS = 32;
    public static final int MAX_RADIUS_MASTERED = 48;
    public static final double COST = 5000.0;
    public static final String STONE = "fate_camelot_stone"; // stored stone, kept in the skill's tag

    public AltriaTerritorySkill() {
        super("altria_territory_creation", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /** Two modes: 0 gathers stone, 1 raises or lowers the wall. */
    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Flips between the two modes: 0 gives 1, 1 gives 0. floorMod folds a negative or
        // out-of-range mode into 0..1 first, so the result is always 0 or 1. With two modes,
        // reverse changes nothing.
        return 1 - Math.floorMod(mode, 2);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 1 ? "white_wall" : "gather_stone";
    }

    /** The stone that builds the walls. */
    public static boolean stone(ItemStack stack) {
        return stack.is(CasterTools.Kind.CONSECRATED_STONE.item());
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player))
            return;
        // A skill that has never stored stone has no such key, and getLong reads that as 0.
        long stored = instance.getOrCreateTag().getLong(STONE);
        int max = instance.isMastered(player) ? MAX_RADIUS_MASTERED : MAX_RADIUS;

        /* Sneaking in either mode reports the stored stone, the widest wall it
         * allows and the stone the smallest wall needs. */
        if (player.isShiftKeyDown()) {
            // A negative radius means the stored stone cannot pay even for MIN_RADIUS; the status
            // shows "-" in its place.
            int r = CamelotWalls.radiusFor(stored, MIN_RADIUS, max);
            message(player, "fate_tensura_addon.skill.altria_territory_creation.status",
                    ChatFormatting.WHITE, stored, r < 0 ? "-" : String.valueOf(r),
                    CamelotWalls.size(MIN_RADIUS));
            return;
        }
        if (mode == 0) { // gather: draw in the consecrated stone she carries
            long taken = 0;
            NonNullList<ItemStack> items = player.getInventory().items;
            // Only the main inventory list is scanned. Every matching stack is counted whole and
            // its slot emptied.
            for (int i = 0; i < items.size(); i++) {
                if (stone(items.get(i))) {
                    taken += items.get(i).getCount();
                    items.set(i, ItemStack.EMPTY);
                }
            }
            if (taken == 0) {
                message(player, "fate_tensura_addon.skill.altria_territory_creation.no_stone", ChatFormatting.GRAY);
                return;
            }
            // Written once after the scan, so the new stone is added to what was already stored.
            instance.getOrCreateTag().putLong(STONE, stored + taken);
            instance.markDirty();
            message(player, "fate_tensura_addon.skill.altria_territory_creation.gathered",
                    ChatFormatting.WHITE, taken, stored + taken);
            player.level().playSound(null, player.blockPosition(), SoundEvents.STONE_PLACE,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
            return;
        }

        ServerLevel level = player.serverLevel();
        CamelotWalls walls = CamelotWalls.get(level.getServer());
        CamelotWalls.Wall wall = walls.of(player.getUUID());

        // Lowering an existing wall comes before raising and ignores cooldown, stone and energy. A
        // second press while it is already lowering only reports that.
        if (wall != null) { // a wall already stands: lower it
            if (wall.lowering) {
                message(player, "fate_tensura_addon.skill.altria_territory_creation.lowering", ChatFormatting.GRAY);
                return;
            }
            walls.lower(player.getUUID());
            message(player, "fate_tensura_addon.skill.altria_territory_creation.lower", ChatFormatting.WHITE);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5f, 0.8f);
            return;
        }

        // The cooldown only gates raising a wall.
        if (instance.onCoolDown(mode))
            return;
        // The widest wall the stored stone pays for.
        int r = CamelotWalls.radiusFor(stored, MIN_RADIUS, max);
        if (r < 0) {
            message(player, "fate_tensura_addon.skill.altria_territory_creation.not_enough", ChatFormatting.RED,
                    CamelotWalls.size(MIN_RADIUS), stored);
            return;
        }
        // Creative players skip the energy check. Otherwise a player out of energy gets no
        // message, and stone and cooldown stay as they were.
        if (!(player.getAbilities().instabuild || !EnergyHelper.isOutOfEnergy(player, 0, COST)))
            return;
        walls.raise(level, player.getUUID(), player.blockPosition(), r);
        // Only the cost of the radius actually built is taken; any stone beyond size(r) stays
        // stored.
        instance.getOrCreateTag().putLong(STONE, stored - CamelotWalls.size(r));
        instance.setCoolDown(30, mode);
        instance.addMasteryPoint(player);
        instance.markDirty();
        message(player, "fate_tensura_addon.skill.altria_territory_creation.raise", ChatFormatting.WHITE, r);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 0.7f);
    }

    // ---- stone returned while the owner was away ---------------------------

    /** Stone owed to owners who were offline or without the skill. */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();

    /** Adds stone back to the owner's skill, or holds it until they return. */
    public static void refund(MinecraftServer server, UUID owner, long stone) {
        // Zero or negative amounts are ignored, so PENDING never holds a non-positive debt.
        if (stone <= 0)
            return;
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        ManasSkillInstance held = player == null ? null
                : SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.ALTRIA_TERRITORY_CREATION.get()).orElse(null);
        // Repeated refunds to the same absent owner add up through merge rather than replacing
        // each other.
        if (held == null) { // owner offline or without the skill
            PENDING.merge(owner, stone, Long::sum);
            return;
        }
        held.getOrCreateTag().putLong(STONE, held.getOrCreateTag().getLong(STONE) + stone);
        held.markDirty();
    }

    /** Pays out any stone held for this player. */
    public static void settle(ServerPlayer player) {
        // The debt is removed before paying. If the player still lacks the skill, refund puts it
        // back into PENDING, so it is neither lost nor paid twice.
        Long stone = PENDING.remove(player.getUUID());
        if (stone != null)
            refund(player.server, player.getUUID(), stone);
    }
}
