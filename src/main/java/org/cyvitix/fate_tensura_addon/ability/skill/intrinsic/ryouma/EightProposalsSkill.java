/*
 * Analyses territory groups from the Proposals system and turns a finished analysis into a letter.
 * Holding the key without sneaking raises a 0-100 progress value for the targeted group about once
 * a second, and charges magicule per group member. Pressing the key while sneaking turns a group
 * at 100 into a letter item. Both paths find the group through target and read progress through
 * analysed. Progress lives in the skill instance's tag under the Analysed compound, keyed by group
 * or territory key.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.Proposals;

/**
 * Holding the skill analyses the targeted territory group over time, costing magicule each
 * second. Pressing it while sneaking writes a fully analysed group into a letter, using up
 * paper and magicule.
 */
public class EightProposalsSkill extends EmiyaSkill {
    /**
     * Used twice: as the overlay refresh interval in held ticks, and as the base progress gained
     * per analysis step before scaling by mastery and group size.
     */
    public static final int PER_SECOND = 5;
    /**
     * Charged per group member each second, so a three-member group costs 900 per second.
     */
    public static final double MP_PER_SECOND = 300.0;
    /** Magicule cost per group member for writing a proposal. */
    public static final double PROPOSAL_COST = 5_000.0;
    /**
     * Length in blocks of the look ray that target casts.
     */
    public static final double REACH = 48.0;
    /**
     * Search radius passed to Proposals.group around the point where the ray ends.
     */
    public static final double PICK = 32.0;

    public EightProposalsSkill() {
        super("eight_proposals", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Tag key for the compound that maps group and territory keys to progress integers.
     */
    private static final String ANALYSED = "Analysed";

    /** Progress 0-100 for one territory, stored on the instance. */
    public static int analysed(ManasSkillInstance instance, String key) {
        // A missing compound or key reads as 0, so an unseen territory has no progress.
        return instance.getOrCreateTag().getCompound(ANALYSED).getInt(key);
    }

    /** Pushes the player's analysis progress to the overlay. */
    public static void overlay(ServerPlayer player) {
        // Does nothing if the player lacks the skill. It passes a lookup from key to progress
        // rather than a fixed set of values.
        SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.EIGHT_PROPOSALS.get())
                .ifPresent(instance -> Proposals.overlay(player, key -> analysed(instance, key)));
    }

    /** The group you are on, if you're on one, otherwise the territory under your crosshair. */
    private static Proposals.Group target(ServerLevel level, LivingEntity entity) {
        // A group found within 0.5 of the player counts only if one of its members actually
        // contains the player's position; otherwise the crosshair is used.
        Proposals.Group here = Proposals.group(level, entity.position(), 0.5);
        if (here != null && here.members().stream().anyMatch(t -> t.contains().test(entity.position()))) {
            return here;
        }
        Vec3 eye = entity.getEyePosition();
        // The ray stops at the first solid block and ignores fluids. On a miss the location is the
        // ray's far end, so the search still runs 48 blocks out.
        Vec3 at = level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                .getLocation();
        return Proposals.group(level, at, PICK);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only sneaking server players write; presses without sneaking are left to the held
        // analysis.
        if (!(entity instanceof ServerPlayer player) || !player.isShiftKeyDown()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        Proposals.Group g = target(level, player);
        if (g == null) {
            message(player, "fate_tensura_addon.skill.eight_proposals.none", ChatFormatting.GRAY);
            return;
        }
        // Writing needs a finished analysis, then paper and magicule unless in creative mode.
        if (analysed(instance, g.key()) < 100) {
            message(player, "fate_tensura_addon.skill.eight_proposals.not_analysed", ChatFormatting.YELLOW,
                    analysed(instance, g.key()));
            return;
        }
        int n = g.members().size();
        // Creative players skip both the paper check and the magicule charge.
        boolean free = player.getAbilities().instabuild;
        if (!free && !player.getInventory().contains(new ItemStack(Items.PAPER))) {
            message(player, "fate_tensura_addon.skill.eight_proposals.no_paper", ChatFormatting.RED);
            return;
        }
        // A four-member group needs 20,000 magicule.
        if (!free && EnergyHelper.isOutOfEnergy(player, 0, PROPOSAL_COST * n)) {
            return;
        }
        if (!free) {
            // Removes exactly one paper, also searching the crafting grid slots.
            player.getInventory().clearOrCountMatchingItems(s -> s.is(Items.PAPER), 1,
                    player.inventoryMenu.getCraftSlots());
        }
        player.getInventory().placeItemBackInInventory(Proposals.letter(level, g));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 1.0F, 0.9F);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.eight_proposals.written",
                Proposals.describe(g, level)).withStyle(ChatFormatting.GOLD), true);
        // Progress is not reset here, so the same group can be written again.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Sneaking or a non-server entity ends the hold, since sneaking is reserved for writing.
        if (!(entity instanceof ServerPlayer player) || player.isShiftKeyDown()) {
            return false;
        }
        // The overlay refreshes every 5 held ticks, including ticks on which analysis does not
        // advance.
        if (heldTicks % PER_SECOND == 0) {
            overlay(player); // the hint kept up
        }
        // Analysis advances once per second.
        if (heldTicks % 20 != 19) {
            return true;
        }
        ServerLevel level = player.serverLevel();
        Proposals.Group g = target(level, player);
        if (g == null) {
            message(player, "fate_tensura_addon.skill.eight_proposals.none", ChatFormatting.GRAY);
            return false;
        }
        int n = g.members().size();
        int now = analysed(instance, g.key());
        // A finished group is reported without charging, and the hold continues.
        if (now >= 100) {
            message(player, "fate_tensura_addon.skill.eight_proposals.done", ChatFormatting.GOLD,
                    Proposals.describe(g, level));
            return true;
        }
        // Returning false when energy runs short ends the hold; a two-member group needs 600 per
        // second.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0,
                MP_PER_SECOND * n)) {
            return false;
        }
        // Larger groups are analysed more slowly; mastery speeds the analysis up.
        double mastery = Math.max(0.0, Math.min(1.0, instance.getMastery() / Math.max(1.0, instance.getMaxMastery())));
        // Examples: no mastery with 1 member gives 5, so 20 steps to finish. Half mastery with 2
        // members gives 3.75, rounded to 4. Full mastery with 30 members gives 0.33, which rounds
        // to 0 but is raised to 1.
        int gain = Math.max(1, (int) Math.round(PER_SECOND * (1.0 + mastery) / n));
        // Held ticks 59, 119 and so on fall on every third analysis step.
        if (heldTicks % 60 == 59) {
            instance.addMasteryPoint(player);
        }
        int next = Math.min(100, now + gain);
        // An absent compound comes back as a new, detached one, so it must be put back into the
        // tag at the end.
        CompoundTag all = instance.getOrCreateTag().getCompound(ANALYSED);
        all.putInt(g.key(), next);
        // A finished single-territory group also marks its one member as analysed.
        if (next >= 100 && n == 1) {
            // This marks the lone member's own key too, so reading progress for that territory
            // alone also gives 100.
            all.putInt(g.members().get(0).key(), 100);
        }
        instance.getOrCreateTag().put(ANALYSED, all);
        instance.markDirty();
        // Particles go only to this player, with the long-distance flag set, at each member's
        // anchor.
        for (Proposals.Territory t : g.members()) {
            level.sendParticles(player, ParticleTypes.ENCHANT, true, t.anchor().x, t.anchor().y + 1,
                    t.anchor().z, 8, 1, 1, 1, 0.5);
        }
        // Only the step that reaches 100 gives the bonus mastery and sound; later seconds stop at
        // the finished-group check.
        if (next >= 100) {
            instance.addMasteryPoint(player);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        message(player,
                next >= 100 ? "fate_tensura_addon.skill.eight_proposals.done"
                        : "fate_tensura_addon.skill.eight_proposals.progress",
                next >= 100 ? ChatFormatting.GOLD : ChatFormatting.AQUA, Proposals.describe(g, level), next);
        return true;
    }
}
