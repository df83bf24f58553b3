package org.cyvitix.fate_tensura_addon.magus.curse;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CurseMagecraftSkill;
import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;
import org.jetbrains.annotations.Nullable;

/**
 * Curse-talismans on the server: stickers a caster places on targets,
 * and active binds that strike a stuck target once a second until their
 * strikes run out or the bind is lifted.
 *
 * A sticker lasts 5 minutes unless a bind still holds it. Stickers are
 * synced to the players tracking the target.
 */
public final class Talismans {
    /** Sticker life. */
    public static final int          STUCK_TICKS = 6000;   // 5 minutes
    /** Talisman reach. */
    public static final double       RANGE       = 32.0;
    /** Past this distance an active bind is dropped. */
    public static final double       KEEP_RANGE  = 48.0;
    /** Strikes each bind delivers; index = rank. */
    public static final int[]        DURABILITY  = {8, 12, 24, 40,  64};
    /** Curse power per rank. */
    public static final double[]     POTENCY     = {1.0, 1.25, 1.6, 2.2, 3.0};
    /** EP cost of writing a talisman; index = rank. */
    public static final double[]     WRITE_COST  = {100, 300, 1500, 5000, 20000};

    /** A sticker: who placed it, its rank and when it expires. */
    public static final class Stuck {
        final UUID caster;
        final int  tier;
        final long until;
        Stuck(UUID caster, int tier, long until) {
            this.caster = caster;
            this.tier   = tier;
            this.until  = until;
        }

        public int tier() { return this.tier; }
    }

    /**
     * An ongoing bind: strikes the target with the given skill once a
     * second until its strikes are spent or it is lifted.
     */
    public static final class Active {
        final UUID         caster;
        final UUID         target;
        final CurseMagecraftSkill skill;
        final int mode;
        final int tier;
        int strikes;

        Active(UUID caster, UUID target, CurseMagecraftSkill skill, int mode, int tier) {
            this.caster = caster;
            this.target = target;
            this.skill  = skill;
            this.mode   = mode;
            this.tier   = tier;
            this.strikes = durability(tier);
        }
    }

    /** Target → casters stuck on them. */
    private static final Map<UUID, Map<UUID, Stuck>> STUCK = new HashMap<>();

    /** Ongoing binds, ticked server-side. */
    private static final List<Active> ACTIVE = new ArrayList<>();

    private Talismans() {}

    /**
     * Out-of-range ranks clamp to the nearest end of the table. Rank -1 reads as rank 0 (8
     * strikes, potency 1.0), and rank 9 reads as rank 4 (64 strikes, potency 3.0).
     */
    public static int durability(int tier)    { return DURABILITY[Math.max(0, Math.min(DURABILITY.length - 1, tier))]; }
    public static double potency(int tier)    { return POTENCY[Math.max(0, Math.min(POTENCY.length - 1, tier))]; }

    /** Place the caster's sticker on the target, replacing any earlier one. */
    public static void stick(LivingEntity caster, LivingEntity target, int tier) {
        if (!(target.level() instanceof ServerLevel level)) return;
        // Each caster has at most one sticker per target. Sticking again replaces it and restarts
        // the 6000-tick life from the current game time.
        STUCK.computeIfAbsent(target.getUUID(), k -> new HashMap<>())
                .put(caster.getUUID(), new Stuck(caster.getUUID(), tier, level.getGameTime() + STUCK_TICKS));
        level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY(0.6), target.getZ(),
                20, 0.3, 0.4, 0.3, 0.5);
        sync(target);
    }

    /** The caster's sticker on the target, or null. */
    @Nullable
    public static Stuck stuck(LivingEntity caster, LivingEntity target) {
        Map<UUID, Stuck> on = STUCK.get(target.getUUID());
        return on == null ? null : on.get(caster.getUUID());
    }

    /** Every living target carrying the caster's sticker within range. */
    public static List<LivingEntity> stuckTargets(ServerLevel level, LivingEntity caster, double range) {
        List<LivingEntity> out = new ArrayList<>();
        for (Map.Entry<UUID, Map<UUID, Stuck>> e : STUCK.entrySet()) {
            if (!e.getValue().containsKey(caster.getUUID())) continue;
            // Only entities in this level are found. Stickers on targets in other dimensions are
            // skipped here but not removed.
            if (!(level.getEntity(e.getKey()) instanceof LivingEntity target)) continue;
            if (target.isAlive() && target.distanceTo(caster) <= range) out.add(target);
        }
        return out;
    }

    /** Remove the caster's sticker from the target. */
    public static void unstick(LivingEntity caster, LivingEntity target) {
        Map<UUID, Stuck> on = STUCK.get(target.getUUID());
        // Trackers are synced only when a sticker was actually removed.
        if (on != null && on.remove(caster.getUUID()) != null) sync(target);
    }

    /** The hand holding a talisman, main first. */
    @Nullable
    public static net.minecraft.world.InteractionHand heldHand(LivingEntity caster) {
        // When both hands hold a talisman, the main hand wins.
        if (caster.getMainHandItem().getItem() instanceof org.cyvitix.fate_tensura_addon.item.tamamo.TalismanItem)
            return net.minecraft.world.InteractionHand.MAIN_HAND;
        if (caster.getOffhandItem().getItem() instanceof org.cyvitix.fate_tensura_addon.item.tamamo.TalismanItem)
            return net.minecraft.world.InteractionHand.OFF_HAND;
        return null;
    }

    /** The talisman held, or empty. */
    public static net.minecraft.world.item.ItemStack held(LivingEntity caster) {
        net.minecraft.world.InteractionHand hand = heldHand(caster);
        return hand == null ? net.minecraft.world.item.ItemStack.EMPTY : caster.getItemInHand(hand);
    }

    /**
     * Use up the held talisman (creative players keep it) and show it
     * burning. Returns its rank, or -1 if none was held.
     */
    public static int spendHeld(LivingEntity caster) {
        net.minecraft.world.item.ItemStack stack = held(caster);
        // Returns before burning, so nothing burns when no talisman is held.
        if (!(stack.getItem() instanceof org.cyvitix.fate_tensura_addon.item.tamamo.TalismanItem talisman)) return -1;
        // Non-players always lose one talisman. Players keep it only in instabuild mode.
        if (!(caster instanceof net.minecraft.world.entity.player.Player player) || !player.getAbilities().instabuild)
            stack.shrink(1);
        burn(caster);
        return talisman.tier();
    }

    /** Flame and ash particles with a fizzing sound. */
    public static void burn(Entity at) {
        if (!(at.level() instanceof ServerLevel level)) return;
        level.sendParticles(ParticleTypes.FLAME, at.getX(), at.getY(0.6), at.getZ(), 10, 0.2, 0.3, 0.2, 0.02);
        level.sendParticles(ParticleTypes.ASH, at.getX(), at.getY(0.6), at.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, at.getX(), at.getY(), at.getZ(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    @Nullable
    private static Active on(LivingEntity caster, LivingEntity target) {
        // Linear scan. start refuses a second bind for the same pair, so the first match is the
        // only one.
        for (Active a : ACTIVE) if (a.caster.equals(caster.getUUID()) && a.target.equals(target.getUUID())) return a;
        return null;
    }

    /** The skill of the active bind, or null. */
    @Nullable
    public static CurseMagecraftSkill running(LivingEntity caster, LivingEntity target) {
        Active a = on(caster, target);
        return a == null ? null : a.skill;
    }

    /**
     * Begin a bind at the lower of the held and stuck ranks; false if there
     * is no sticker or a bind is already running.
     */
    public static boolean start(LivingEntity caster, LivingEntity target, CurseMagecraftSkill skill, int mode, int heldTier) {
        Stuck st = stuck(caster, target);
        // Both checks come before adding, so each caster-target pair holds at most one bind.
        if (st == null || on(caster, target) != null) return false;
        // The sticker caps the bind's rank. Held rank 4 on a rank-1 sticker runs at rank 1, with
        // 12 strikes and potency 1.25.
        ACTIVE.add(new Active(caster.getUUID(), target.getUUID(), skill, mode, Math.min(heldTier, st.tier)));
        return true;
    }

    /** End the bind, remove its sticker and burn it off the target. */
    public static void lift(LivingEntity caster, LivingEntity target) {
        Active a = on(caster, target);
        if (a == null) return;
        ACTIVE.remove(a);
        unstick(caster, target);
        burn(target);
    }

    /** One bind's second: strike, or drop it once it can no longer hold. */
    private static void tick(Active a, ServerLevel level) {
        // A bind whose caster or target is not found in this level is paused, not struck.
        LivingEntity caster = level.getEntity(a.caster) instanceof LivingEntity c ? c : null;
        LivingEntity target = level.getEntity(a.target) instanceof LivingEntity t ? t : null;
        if (caster == null || target == null) {
            // The bind is dropped only when the caster is neither online nor loaded in any level
            // and the target is loaded in no level either. If just one of them is missing, the bind waits.
            if (!loaded(level, a.caster) && !loaded(level, a.target))
                ACTIVE.remove(a);
            return;
        }
        // The caster must still own the skill, or the bind ends.
        ManasSkillInstance inst = SkillAPI.getSkillsFrom(caster).getSkill(a.skill).orElse(null);
        // These drops leave the sticker on and do not burn. Only a bind that runs out of strikes
        // removes its sticker.
        if (!caster.isAlive() || !target.isAlive() || stuck(caster, target) == null || inst == null || caster.distanceTo(target) > KEEP_RANGE) {
            ACTIVE.remove(a);
            return;
        }
        a.skill.strike(inst, caster, target, a.mode, a.tier);
        // The count drops after each strike, so a rank-0 bind strikes 8 times. The sticker is
        // removed and burnt only if this call was the one that took the bind out of the list.
        if (--a.strikes <= 0 && ACTIVE.remove(a)) {
            unstick(caster, target);
            burn(target);
        }
    }

    private static boolean loaded(ServerLevel level, UUID id) {
        for (ServerLevel l : level.getServer().getAllLevels()) if (l.getEntity(id) != null) return true;
        return false;
    }

    /** Run every bind, and drop expired stickers no bind still holds. */
    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        // Runs once every 20 game ticks. Strikes and sticker expiry happen only on these ticks, so
        // expiry can lag by up to 19 ticks.
        if (now % 20 != 0) return;   // every second

        // Iterates over a copy because binds are removed during the pass. The contains check skips
        // binds already dropped earlier in the same pass.
        for (Active a : new ArrayList<>(ACTIVE)) {
            if (ACTIVE.contains(a)) tick(a, level);
        }

        for (Map.Entry<UUID, Map<UUID, Stuck>> e : STUCK.entrySet()) {
            // A sticker past its time whose bind still runs survives. It goes on the first pass
            // after the bind ends.
            boolean dropped = e.getValue().values().removeIf(s ->
                    s.until < now
                    // A sticker held by an active bind does not expire.
                    && ACTIVE.stream().noneMatch(a -> a.caster.equals(s.caster) && a.target.equals(e.getKey())));
            // Only targets found in this level are synced.
            if (dropped && level.getEntity(e.getKey()) instanceof LivingEntity target) sync(target);
        }
        // Keeps targets with no stickers left out of the map.
        STUCK.values().removeIf(Map::isEmpty);
    }

    /** The target left the world; its stickers and binds go with it. */
    public static void forget(LivingEntity entity) {
        if (STUCK.remove(entity.getUUID()) != null) sync(entity);
        // Binds this entity cast on others are kept. Only binds targeting it go.
        ACTIVE.removeIf(a -> a.target.equals(entity.getUUID()));
    }

    /**
     * True while any caster's sticker remains, including an expired one not yet swept.
     */
    public static boolean marked(LivingEntity entity) {
        Map<UUID, Stuck> on = STUCK.get(entity.getUUID());
        return on != null && !on.isEmpty();
    }

    /**
     * Sends ranks only, without casters, in HashMap order. An unmarked target sends an empty list.
     */
    public static TamamoPayloads.Stuck payload(LivingEntity target) {
        Map<UUID, Stuck> on = STUCK.get(target.getUUID());
        java.util.List<Integer> ranks = new java.util.ArrayList<>();
        if (on != null) for (Stuck s : on.values()) ranks.add(s.tier);
        return new TamamoPayloads.Stuck(target.getId(), ranks);
    }

    public static void sync(LivingEntity target) {
        // Does nothing on the client side. The server sends to trackers and, for a player target,
        // to the target itself.
        if (!target.level().isClientSide())
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, payload(target));
    }
}
