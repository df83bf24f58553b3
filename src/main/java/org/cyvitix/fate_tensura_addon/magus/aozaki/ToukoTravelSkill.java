/*
 * A magecraft skill that lets a server player save their position and dimension in the skill
 * instance's tag, then fly in a straight line back to that spot. onPressed either writes the
 * anchor or puts the player into the static FLYING map with gravity switched off. Each call to
 * tick moves a player in that map one step toward the stored target and charges upkeep once every
 * 20 ticks. land ends a trip on arrival, abort or exhausted magicule, while forget only drops the
 * map entry and restores gravity. The map is shared by all players and keyed by UUID.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.joml.Vector3f;

/**
 * {@code touko_travel}: space-travel to a stored anchor. Two modes:
 * <ul>
 *   <li><b>ANCHOR</b> - press to bind the current position/world as the anchor.</li>
 *   <li><b>TRAVEL</b> - press to fly towards the anchor in a straight line (not
 *       across dimensions), costing magicule per second. Press again to abort
 *       mid-trip; the trip ends on arrival or when magicule runs out.</li>
 * </ul>
 */
public class ToukoTravelSkill extends Magecraft {

    /**
     * Mode numbers are indexes into MODE_IDS; MODES is their count and is used for cycling.
     */
    public static final int ANCHOR = 0;
    public static final int TRAVEL = 1;
    public static final int MODES = 2;
    private static final String[] MODE_IDS = {"touko_travel.anchor", "touko_travel.travel"};
    /**
     * Tag key for the anchor compound, which holds doubles "x", "y", "z" and the dimension string
     * "dim".
     */
    private static final String KEY = "touko_anchor";

    /** Travel speed in blocks/tick. */
    public static final double SPEED = 1.1;
    /** Travel speed in blocks/tick once mastered. */
    public static final double MASTERED_SPEED = 1.7;

    /** Players currently mid-journey → their anchor position. */
    private static final Map<UUID, Vec3> FLYING = new ConcurrentHashMap<>();

    @Override public MagecraftCategory category() { return MagecraftCategory.MAGECRAFT; }
    @Override public MagecraftField field() { return MagecraftField.SPACE; }
    @Override public FateMagicTier magicTier(int mode) { return FateMagicTier.MEDIUM; }
    @Override public boolean isInnate() { return true; }

    @Override public int getModes(ManasSkillInstance instance) { return MODES; }
    /**
     * The forward flag is ignored; with two modes every call toggles, 0 gives 1 and 1 gives 0.
     */
    @Override public int nextMode(LivingEntity holder, ManasSkillInstance instance, int currentMode, boolean forward) {
        return (currentMode + 1) % MODES;
    }
    /**
     * floorMod keeps any mode inside the array, so -1 maps to index 1 and 2 maps to index 0.
     */
    @Override public String getModeId(ManasSkillInstance instance, int mode) { return MODE_IDS[Math.floorMod(mode, MODES)]; }

    /** Flight upkeep per second (constant while en route). */
    public static double perSecond(LivingEntity user) {
        // Upkeep grows with capacity, for example a maximum of 10000 magicule costs 30 + 40 = 70
        // per second.
        return 30.0 + EnergyHelper.getMaxMagicule(user) * 0.004;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity holder, int keyNumber, int currentMode) {
        if (!(holder instanceof ServerPlayer player)) return;

        // Press again mid-trip to abort.
        if (FLYING.remove(player.getUUID()) != null) {
            land(player, false);
            return;
        }

        CompoundTag data = instance.getOrCreateTag();
        if (currentMode == ANCHOR) {
            CompoundTag anchor = new CompoundTag();
            anchor.putDouble("x", player.getX());
            anchor.putDouble("y", player.getY());
            anchor.putDouble("z", player.getZ());
            // The dimension is kept as its resource location string, which TRAVEL compares by
            // string equality.
            anchor.putString("dim", player.level().dimension().location().toString());
            data.put(KEY, anchor);
            // Flags the instance as changed after its tag was modified in place.
            instance.markDirty();
            player.displayClientMessage(Component.translatable("fate_tensura_addon.touko_travel.anchored",
                    (int) player.getX(), (int) player.getY(), (int) player.getZ()).withStyle(ChatFormatting.AQUA), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.LODESTONE_COMPASS_LOCK, SoundSource.PLAYERS, 0.8F, 1.2F);
            return;
        }

        // TRAVEL
        if (!data.contains(KEY)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.touko_travel.no_anchor")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        CompoundTag anchor = data.getCompound(KEY);
        if (!anchor.getString("dim").equals(player.level().dimension().location().toString())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.touko_travel.other_world")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The trip is refused when one second of upkeep already reports the player out of energy;
        // the same check repeats every 20 ticks during flight.
        if (EnergyHelper.isOutOfEnergy(player, 0.0, perSecond(player))) return;

        // The target is read once here and stays fixed for the whole trip.
        FLYING.put(player.getUUID(), new Vec3(anchor.getDouble("x"), anchor.getDouble("y"), anchor.getDouble("z")));
        player.setNoGravity(true);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.touko_travel.flying")
                .withStyle(ChatFormatting.AQUA), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.5F, 1.4F);
        instance.addMasteryPoint(player);
    }

    /** Moves a player mid-journey one tick towards the anchor. */
    public static void tick(ServerPlayer player) {
        Vec3 target = FLYING.get(player.getUUID());
        if (target == null) return;
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(player).getSkill(MagecraftSkills.TOUKO_TRAVEL.get()).orElse(null);
        // Losing the skill, dying or becoming a spectator ends the flight silently, restoring
        // gravity without the landing message or braking.
        if (skill == null || !player.isAlive() || player.isSpectator()) { FLYING.remove(player.getUUID()); player.setNoGravity(false); return; }

        Vec3 at = player.position();
        Vec3 dir = target.subtract(at);
        double dist = dir.length();
        // Arrival counts within 1.5 blocks, so the player stops near the anchor rather than
        // exactly on it.
        if (dist < 1.5) { FLYING.remove(player.getUUID()); land(player, true); return; }
        // The upkeep check runs on every 20th tick of the player's tick counter, so the first
        // check can come up to 20 ticks after take-off.
        if (player.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(player, 0.0, perSecond(player))) {
            FLYING.remove(player.getUUID()); land(player, false); return;
        }

        // Capping at the remaining distance only matters for the mastered speed, for example at
        // 1.6 blocks a mastered step is 1.6 instead of 1.7.
        double speed = Math.min(dist, skill.isMastered(player) ? MASTERED_SPEED : SPEED);
        Vec3 move = dir.normalize().scale(speed);
        // The 0.6 upward boost is added after scaling, so a blocked step is slightly longer than
        // the travel speed.
        if (player.horizontalCollision) move = move.add(0, 0.6, 0); // nudge up over obstacles
        player.setDeltaMovement(move);
        // Marking the player hurt makes the server send the new velocity to the client, which
        // otherwise would not follow the forced motion.
        player.hurtMarked = true;
        // Resetting every tick keeps fall damage from building up during the flight and on
        // landing.
        player.fallDistance = 0.0F;

        // Particles are spawned every other tick, about 0.9 blocks above the feet.
        if (player.level() instanceof ServerLevel level && player.tickCount % 2 == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                    new Vector3f(0.85F, 0.55F, 0.35F), 0.7F), at.x, at.y + 0.9, at.z, 2, 0.2, 0.3, 0.2, 0.0);
        }
    }

    private static void land(ServerPlayer player, boolean arrived) {
        player.setNoGravity(false);
        // Keeping a tenth of the current velocity brakes the player instead of letting them coast
        // past the anchor.
        player.setDeltaMovement(player.getDeltaMovement().scale(0.1));
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        player.displayClientMessage(Component.translatable(arrived
                ? "fate_tensura_addon.touko_travel.arrived"
                : "fate_tensura_addon.touko_travel.stopped").withStyle(ChatFormatting.AQUA), true);
    }

    /** Whether the entity is currently mid-journey. */
    public static boolean flying(LivingEntity player) { return FLYING.containsKey(player.getUUID()); }

    /** Drop flight state for a player. */
    public static void forget(ServerPlayer player) {
        // Gravity is restored only if the player was actually in flight, and no message or
        // velocity change follows.
        if (FLYING.remove(player.getUUID()) != null) player.setNoGravity(false);
    }
}
