/*
 * A soul magic with four modes cycled by nextMode, all entered through cast, which runs only on
 * the server and pads the cooldown list before it branches on the mode. Summon is split across
 * three methods that share the summoning set: cast checks the catalyst and adds the player's UUID,
 * onHeld finishes after SUMMON_CHANNEL ticks by re-checking and spawning the servant, and
 * onRelease aborts it if the UUID is still there. The other modes pick a living target within
 * range and go to soulCrush, the mark toggle or ensoul. In each mode the
 * EnergyHelper.isOutOfEnergy check comes after the mode's other refusals, and a mastery point
 * follows only a successful effect.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.item.servant.Catalyst;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.magic.HeavensFeel;
import org.cyvitix.fate_tensura_addon.magus.magic.SoulPreservation;
import org.cyvitix.fate_tensura_addon.network.RitualCirclePayloads;
import org.cyvitix.fate_tensura_addon.servant.Servants;
import org.jetbrains.annotations.Nullable;

/**
 * Heaven's Feel — an innate soul magic with four modes:
 * <ul>
 *   <li><b>mark</b> — toggle the caster's mark on the targeted entity,</li>
 *   <li><b>ensoul</b> — move the nearest preserved soul into the targeted body,</li>
 *   <li><b>soul crush</b> — wound the targeted entity's soul directly,</li>
 *   <li><b>summon</b> — channel a ritual circle and summon a servant answering the
 *       catalyst held in the offhand.</li>
 * </ul>
 */
public class HeavensFeelSkill extends Magecraft {

    // --- Mode indexes. ---

    public static final int MARK = 0;
    public static final int ENSOUL = 1;
    public static final int SOUL_CRUSH = 2;
    public static final int SUMMON = 3;
    /**
     * MODES is the count used by nextMode, getModeId and fitCooldowns, so it must match the length
     * of MODE_IDS and cover every mode index used as a cooldown slot.
     */
    public static final int MODES = 4;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGIC;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.SOUL;
    }

    /** Always the MAGIC tier, whatever the mode. */
    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MAGIC;
    }

    @Override
    public boolean isInnate() {
        // Because this returns true, MagicCrestSkill.record skips this skill and never stores its
        // mastery in a crest.
        return true;
    }

    /** Per-mode lang ids, indexed by mode. */
    private static final String[] MODE_IDS = {
            "heavens_feel.mark", "heavens_feel.ensoul", "heavens_feel.soul_crush", "heavens_feel.summon"
    };

    /** Summon cooldown. */
    public static final int SUMMON_COOLDOWN = 20 * 15;

    /** How long the summoning channel has to be held, in ticks. */
    public static final int SUMMON_CHANNEL = 60;

    /** Players mid-summon, for the hold/release abort path. */
    private final Set<UUID> summoning = new HashSet<>();

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Adding MODES before subtracting keeps the left operand non-negative, so % never yields
        // -1: reverse from MARK gives (0+4-1)%4 = 3 (SUMMON), and forward from SUMMON gives 4%4 =
        // 0.
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod maps any int, negatives included, into 0..3, so the array index stays in
        // bounds: -1 becomes 3 and 5 becomes 1.
        return MODE_IDS[Math.floorMod(mode, MODES)];
    }

    // --- Tuning. ---

    /** The crush: a share of the victim's unwounded maximum shp plus a flat amount. */
    public static final double CRUSH_SHARE = 0.60;
    /**
     * Worked example: a victim whose unwounded maximum shp is 1000 takes 1000 * 0.60 + 500 = 1100.
     */
    public static final double CRUSH_FLAT = 500.0;
    /** Targeting range for the mark and ensoul modes. */
    public static final double RANGE = 16.0;

    /**
     * Soul crush reaches twice as far as RANGE.
     */
    public static final double CRUSH_RANGE = 32.0;

    /**
     * At 20 ticks per second this is three seconds.
     */
    public static final int CRUSH_COOLDOWN = 20 * 3;

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MARK -> 2000.0;
            case ENSOUL -> 5000.0;
            case SOUL_CRUSH -> 50000.0;
            case SUMMON -> 100000.0;
            // Any index outside 0..3 is charged the same as ensoul.
            default -> 5000.0;
        };
    }

    // --- The modes. ---

    private void soulCrush(ManasSkillInstance instance, ServerPlayer player, LivingEntity target,
                           ServerLevel level) {
        // The cooldown is checked first, then immunity, then energy, so a refused crush costs
        // nothing and starts no cooldown.
        if (instance.onCoolDown(SOUL_CRUSH)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.heavens_feel.crush_cooldown",
                    instance.getCoolDown(SOUL_CRUSH)
            ).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (HeavensFeel.soulOfMagicien(target)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.heavens_feel.crush_immune"
            ).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, SOUL_CRUSH)) return;
        // The cooldown is set only once the energy check has passed.
        instance.setCoolDown(CRUSH_COOLDOWN, SOUL_CRUSH);

        // A bare soul takes an overwhelming amount; anything else a share of its shp.
        double amount = HeavensFeel.isSoul(target)
                ? Double.MAX_VALUE / 4.0
                : HeavensFeel.unwoundedMaxShp(target) * CRUSH_SHARE + CRUSH_FLAT;

        // A trail of soul particles from the target to the caster's eyes.
        double x = target.getX(), y = target.getY() + target.getBbHeight() * 0.6, z = target.getZ();
        double hx = player.getX(), hy = player.getEyeY() - 0.3, hz = player.getZ();
        // Thirteen points, t = 0, 1/12 … 1, interpolate linearly from 60% of the target's height
        // to 0.3 below the caster's eyes.
        for (int i = 0; i <= 12; i++) {
            double t = i / 12.0;
            level.sendParticles(ParticleTypes.SOUL,
                    x + (hx - x) * t, y + (hy - y) * t, z + (hz - z) * t,
                    2, 0.1, 0.1, 0.1, 0.0
            );
        }
        level.sendParticles(ParticleTypes.SCULK_SOUL, x, y, z, 30, 0.4, 0.5, 0.4, 0.05);
        level.sendParticles(ParticleTypes.SONIC_BOOM, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, target.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 2.0f, 0.6f);
        level.playSound(null, target.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 2.0f, 0.5f);

        // The cap is needed because Double.MAX_VALUE / 4 is far above Float.MAX_VALUE and would
        // become infinity when narrowed to float. The cap keeps the damage finite yet still
        // overwhelming.
        HeavensFeel.woundSoul(target, player, (float) Math.min(amount, Float.MAX_VALUE / 2.0));
        // A surviving target is left slowed, weakened and in darkness.
        if (target.isAlive()) {
            // Each effect lasts 60 ticks; amplifier 3 is Slowness IV and amplifier 1 is Weakness
            // II.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 1));
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
        }
        // Reached only after a crush that passed every check, whether or not the target survived.
        addMasteryPoint(instance, player);
    }

    /**
     * The catalyst to summon with — it must be in the offhand, the summon must be off cooldown,
     * some servant must answer it and the caster must have the magicules. Tells the player why
     * otherwise and returns null.
     */
    @Nullable
    private Catalyst summonable(ManasSkillInstance instance, ServerPlayer player) {
        // The pattern binds catalyst only when the offhand item is a Catalyst, and a catalyst that
        // lists no servants gets the same refusal as no catalyst.
        if (!(player.getOffhandItem().getItem() instanceof Catalyst catalyst) || catalyst.servants().isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.heavens_feel.need_catalyst"
            ).withStyle(ChatFormatting.RED), true);
            return null;
        }
        if (instance.onCoolDown(SUMMON)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.heavens_feel.summon_cooldown",
                    instance.getCoolDown(SUMMON)
            ).withStyle(ChatFormatting.GRAY), true);
            return null;
        }
        // Servants.summonable filters the catalyst's list, and an empty result means no listed
        // servant can answer.
        if (Servants.summonable(catalyst.servants()).isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.heavens_feel.no_answer"
            ).withStyle(ChatFormatting.GRAY), true);
            return null;
        }
        // Players with instabuild (creative) skip the magicule check. Everyone else needs at least
        // the SUMMON cost returned by getMagiculeCost.
        if (!player.getAbilities().instabuild
                && TensuraStorages.getExistenceFrom(player).getMagicule() < getMagiculeCost(player, instance, SUMMON)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.no_mp")
                    .withStyle(ChatFormatting.RED), true);
            return null;
        }
        return catalyst;
    }

    /** Where the servant appears — three blocks ahead of the player, on the horizontal. */
    private static Vec3 summonSpot(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // Zeroing y before normalizing keeps the spot a full three blocks away even when the
        // player looks up or down. For example, a look of (0.6, -0.8, 0) becomes (1, 0, 0), so the
        // spot is three blocks along x at the player's feet height.
        Vec3 ahead = new Vec3(look.x, 0.0, look.z).normalize();
        return new Vec3(player.getX() + ahead.x * 3.0, player.getY(), player.getZ() + ahead.z * 3.0);
    }

    /** The summon is a channel: it completes only once the key has been held long enough. */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The method acts only when the player's UUID is in summoning, which cast adds after
        // summonable passes, so holding any other mode or a refused summon does nothing here.
        if (mode != SUMMON || !(entity instanceof ServerPlayer player) || !summoning.contains(player.getUUID())) {
            return false;
        }
        ServerLevel sl = player.serverLevel();
        Vec3 spot = summonSpot(player);
        // charge runs from 0 to 1 across the channel and raises the hum's pitch from 0.8 to 1.8;
        // at heldTicks 40, charge is 0.667 and the pitch is about 1.47.
        double charge = heldTicks / (double) SUMMON_CHANNEL;
        if (heldTicks % 8 == 0) {
            sl.sendParticles(ParticleTypes.END_ROD, spot.x, spot.y + 0.3, spot.z, 2, 1.0, 0.2, 1.0, 0.02);
        }
        if (heldTicks % 20 == 0) {
            sl.playSound(null, player.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS,
                    1.2f, 0.8f + (float) charge
            );
        }
        // Returns true while the channel still needs ticks.
        if (heldTicks < SUMMON_CHANNEL) return true;
        // The UUID is removed before summoning, so a later release finds nothing in the set and
        // does not report a broken ritual.
        summoning.remove(player.getUUID());
        // summon's success flag is passed to the circle's stop.
        RitualCirclePayloads.stop(player, summon(instance, player));
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Set.remove returns false when the UUID is absent, so a release after completion, or
        // without a channel started, does nothing.
        if (mode != SUMMON || !(entity instanceof ServerPlayer player) || !summoning.remove(player.getUUID())) return;
        RitualCirclePayloads.stop(player, false);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.broken")
                .withStyle(ChatFormatting.RED), true);
    }

    private boolean summon(ManasSkillInstance instance, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Everything is checked again because the offhand item, cooldown and magicules can change
        // during the 60-tick channel.
        Catalyst catalyst = summonable(instance, player);
        if (catalyst == null) return false;
        var servants = Servants.summonable(catalyst.servants());
        // The servant is picked uniformly at random from those that answer, and Servants.npc may
        // give no entity type.
        EntityType<? extends ServantEntity> type = Servants.npc(
                servants.get(player.getRandom().nextInt(servants.size()))
        );
        ServantEntity servant = type == null ? null : type.create(level);
        if (servant == null) return false;
        // Magicules are only spent once the servant entity actually exists.
        if (EnergyHelper.isOutOfEnergy(player, instance, SUMMON)) return false;

        Vec3 at = summonSpot(player);
        // The servant is placed at the same spot the ritual circle marked, with its yaw turned 180
        // degrees from the player's so it faces back toward the caster.
        servant.moveTo(at.x, player.getY(), at.z, player.getYRot() + 180.0f, 0.0f);
        level.playSound(null, servant.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.2f, 1.4f);
        level.addFreshEntity(servant);
        servant.summonedBy(player, null, catalyst.loyaltyBonus());
        // Only catalysts marked consumed lose one item, and never for instabuild players. It is
        // the same offhand stack that summonable inspected.
        if (catalyst.consumed() && !player.getAbilities().instabuild) {
            player.getOffhandItem().shrink(1);
        }
        // The cooldown and mastery apply only after a servant was actually added to the world.
        instance.setCoolDown(SUMMON_COOLDOWN, SUMMON);
        addMasteryPoint(instance, player);
        player.displayClientMessage(Component.translatable(
                servant.free() ? "fate_tensura_addon.heavens_feel.summoned_free"
                        : "fate_tensura_addon.heavens_feel.summoned_bound",
                servant.profile().servantClass().displayName(), servant.getName()
        ).withStyle(servant.free() ? ChatFormatting.YELLOW : ChatFormatting.GOLD), false);
        return true;
    }

    /** Pad this skill's cooldown list to one entry per mode. */
    private static void fitCooldowns(ManasSkillInstance instance) {
        // Cooldowns are read by mode index (for example onCoolDown(SOUL_CRUSH) reads slot 2), so
        // the list needs at least MODES entries.
        List<Integer> current = instance.getCooldownList();
        if (current.size() >= MODES) return;
        List<Integer> grown = new ArrayList<>(current);
        while (grown.size() < MODES) grown.add(0);
        instance.setCoolDownList(grown);
        // markDirty flags the changed instance so the grown list is kept.
        instance.markDirty();
    }

    /** Server side only: starts the summon channel, or acts on the targeted entity for the other modes. */
    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // The method returns early on the client and for non-player casters, so no cooldown
        // padding or effect happens there.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // The padding must run before any mode reads or sets a cooldown slot.
        fitCooldowns(instance);

        if (mode == SUMMON) {
            // Any stale channel entry is cleared first, so a failed summonable check leaves no
            // channel for onHeld to finish.
            summoning.remove(player.getUUID());
            if (summonable(instance, player) != null) {
                summoning.add(player.getUUID());
                Vec3 spot = summonSpot(player);
                // The circle is drawn at the same summonSpot the servant will later use, and
                // SUMMON_CHANNEL is passed along with it.
                RitualCirclePayloads.start(player, spot.x, spot.y, spot.z, 2.2f, 0xFFF0C0, SUMMON_CHANNEL, 1);
            }
            return;
        }

        // Soul crush reaches further than the other modes.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(
                player, mode == SOUL_CRUSH ? CRUSH_RANGE : RANGE, false
        );
        // A dead target gets the same reply as no target.
        if (target == null || !target.isAlive()) {
            // Without a target, report whether the caster is in spiritual form.
            boolean self = TensuraStorages.getExistenceFrom(player).isSpiritualForm();
            player.displayClientMessage(Component.translatable(
                    self ? "fate_tensura_addon.heavens_feel.soul" : "fate_tensura_addon.heavens_feel.body"
            ).withStyle(ChatFormatting.GOLD), true);
            return;
        }
        ServerLevel sl = player.serverLevel();

        if (mode == SOUL_CRUSH) {
            soulCrush(instance, player, target, sl);
            return;
        }

        if (mode == MARK) {
            // marked is true unless this player's own mark is already on the target, so a target
            // marked by someone else is treated as unmarked here.
            boolean marked = !player.getUUID().equals(SoulPreservation.markedBy(target));
            // Removing one's own mark costs nothing; only placing one does.
            if (marked && EnergyHelper.isOutOfEnergy(player, instance, MARK)) return;
            // toggleMark's result, not marked, decides the particles, sound, message and mastery.
            boolean minted = SoulPreservation.toggleMark(target, player);
            sl.sendParticles(minted ? ParticleTypes.END_ROD : ParticleTypes.SMOKE,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 16, 0.3, 0.4, 0.3, 0.03);
            sl.playSound(null, target.blockPosition(),
                    minted ? SoundEvents.AMETHYST_BLOCK_RESONATE : SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.PLAYERS, 1.0f, 1.2f
            );
            player.displayClientMessage(Component.translatable(
                    minted ? "fate_tensura_addon.soul_preservation.marked"
                            : "fate_tensura_addon.soul_preservation.unmarked",
                    target.getName()
            ).withStyle(ChatFormatting.GOLD), true);
            // Only placing a mark earns mastery; removing one does not.
            if (minted) addMasteryPoint(instance, player);
            return;
        }

        // Mode 1 — ENSOUL: the body must fit, then a soul must be nearby, then the cost is paid.
        if (!SoulPreservation.fitBody(target, player)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.preserved_soul.bad_body"
            ).withStyle(ChatFormatting.RED), true);
            return;
        }
        // The found soul is only tested for null here; ensoul is called with the player and target
        // alone.
        var nearestSoul = SoulPreservation.nearestSoul(player, target);
        if (nearestSoul == null) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.soul_preservation.no_soul"
            ).withStyle(ChatFormatting.RED), true);
            return;
        }
        // The energy check comes last, so a body that doesn't fit or a missing soul costs nothing.
        if (EnergyHelper.isOutOfEnergy(player, instance, ENSOUL)) return;
        SoulPreservation.ensoul(player, target);
        addMasteryPoint(instance, player);
    }

    @Override
    public MagusAffinity affinity(LivingEntity entity) {
        // The affinity is the same for every entity.
        return MagusAffinity.SPECIALTY;
    }
}
