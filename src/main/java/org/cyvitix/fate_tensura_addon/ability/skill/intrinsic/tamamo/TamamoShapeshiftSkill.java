package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.Shapeshifted;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.Shapeshift;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Tamamo's shapeshift: shift-press opens the race catalogue; a plain press takes on the looked-at
 * target's form and borrows its intrinsic skills, or reverts when nothing is targeted. Copied
 * skills are tagged so a revert forgets exactly them — own skills survive.
 */
public class TamamoShapeshiftSkill extends Skill {
    /**
     * Farthest distance, in blocks, at which a looked-at entity can be copied.
     */
    public static final double RANGE = 16.0;

    /** Energy drawn for each change of form. */
    public static final double COST = 5000.0;

    /**
     * Holds the registry ids of the skills granted by the current form. The key being present at
     * all is what marks a form as worn, even when the list is empty.
     */
    private static final String COPIED = "fate_copied_skills";
    /**
     * Keeps one held press from acting twice. It stays set until onRelease.
     */
    private static final String GUARD = "fate_shapeshift_guard";

    public TamamoShapeshiftSkill() { super(SkillType.INTRINSIC); }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only a server-side player can shift. Client calls and non-player entities do nothing.
        if (!(entity instanceof ServerPlayer player) || !(entity.level() instanceof ServerLevel level)) return;
        // Once per press: the guard is set here and cleared by onRelease.
        CompoundTag tag = instance.getOrCreateTag();
        if (tag.getBoolean(GUARD)) return;
        tag.putBoolean(GUARD, true);
        if (player.isShiftKeyDown()) {                          // SHIFT: open the race catalogue
            PacketDistributor.sendToPlayer(player, new TamamoPayloads.OpenRaces(races()));
            return;
        }
        LivingEntity eyes = MagecraftHelper.lookTarget(player, RANGE);
        if (eyes == null) {                                     // nothing in the way: revert if shifted
            if (shifted(instance)) {
                revert(player, instance);
                puff(level, player);
                MagecraftHelper.actionBar(player,
                        Component.translatable("fate_tensura_addon.shapeshift.revert").withStyle(ChatFormatting.GRAY));
            } else {
                MagecraftHelper.actionBar(player,
                        Component.translatable("fate_tensura_addon.shapeshift.no_target").withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        // Servants cannot be copied, whether they are marked by trait or by race.
        if (FateTraits.has(eyes, FateTrait.SERVANT) || raceOf(eyes) instanceof ServantRace) {
            MagecraftHelper.actionBar(player,
                    Component.translatable("fate_tensura_addon.skill.tamamo_shapeshift.servant")
                            .withStyle(ChatFormatting.RED));
            return;
        }
        // The cost is checked before reverting, so running short keeps the current form.
        if (EnergyHelper.isOutOfEnergy(player, 0, COST)) return;
        // Reverting first forgets the previous form's copies before borrow checks ownership. If
        // the new form grants one of those skills again, it is recorded again and will still be
        // forgotten on the next revert.
        revert(player, instance);                               // one form at a time

        // Take on the target's appearance: players and other entities are disguised differently.
        if (eyes instanceof Player other) {
            Shapeshift.asPlayer(player, other);
        } else {
            Shapeshift.asEntity(player, eyes);
        }

        // The set drops a skill listed twice while keeping grant order.
        Set<ManasSkill> grant = new LinkedHashSet<>();
        ManasRace race = raceOf(eyes);
        if (race != null) {
            grant.addAll(intrinsicOf(race, player));             // with a race: its intrinsic set
            // A race with no registry key passes null here.
            Shapeshifted.set(player, RaceAPI.getRaceRegistry().getKey(race)
                    .map(k -> k.location()).orElse(null));
        } else {
            grant.addAll(intrinsicOf(eyes));                     // without one: the intrinsics it has learned
        }
        borrow(player, instance, grant);
        puff(level, player);
        MagecraftHelper.actionBar(player,
                Component.translatable("fate_tensura_addon.shapeshift.became", eyes.getDisplayName()).withStyle(ChatFormatting.GOLD));
        // Mastery grows only when a form is taken, never on a revert.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /** Release always clears the once-per-press guard. */
    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        instance.getOrCreateTag().putBoolean(GUARD, false);
    }

    // ----- A race chosen from the catalogue -----

    public static void chooseRace(ServerPlayer player, ResourceLocation race) {
        // The instance is null when the player lacks this skill. Servant races are refused here
        // even if the catalogue somehow offers one.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.TAMAMO_SHAPESHIFT.get()).orElse(null);
        ManasRace picked = RaceAPI.getRaceRegistry().get(race);
        if (instance == null || picked == null || picked instanceof ServantRace || !(player.level() instanceof ServerLevel level))
            return;
        if (EnergyHelper.isOutOfEnergy(player, 0, COST)) return;
        // A new form: drop the old one, then take the chosen race.
        revert(player, instance);
        // Set after revert, because revert clears the remembered race.
        Shapeshifted.set(player, race);
        borrow(player, instance, new LinkedHashSet<>(intrinsicOf(picked, player)));
        puff(level, player);
        MagecraftHelper.actionBar(player,
                Component.translatable("fate_tensura_addon.skill.tamamo_shapeshift.race", picked.getName())
                        .withStyle(ChatFormatting.GOLD));
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    // ----- The races in the catalogue -----

    /** Every race by registry id, servants excluded, sorted. */
    public static List<String> races() {
        List<String> out = new ArrayList<>();
        for (ManasRace race : RaceAPI.getRaceRegistry()) {
            if (race instanceof ServantRace) continue;
            ResourceLocation id = RaceAPI.getRaceRegistry().getKey(race).map(k -> k.location()).orElse(null);
            if (id != null) out.add(id.toString());
        }
        out.sort(String::compareTo);
        return out;
    }

    // ----- Skill copying: grant / revert the copied set -----

    @Nullable
    private static ManasRace raceOf(LivingEntity entity) {
        // Null when the entity has no race.
        return RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
    }

    /** The race's intrinsic skills, plus its learnable intrinsics for Tensura races. */
    private static List<ManasSkill> intrinsicOf(ManasRace race, LivingEntity as) {
        List<ManasSkill> skills = new ArrayList<>();
        try {
            // A fresh default instance is used, so the skills come from the race itself rather
            // than from the target's own race state.
            ManasRaceInstance instance = race.createDefaultInstance();
            skills.addAll(race.getIntrinsicSkills(instance, as));
            if (race instanceof TensuraRace tensuraRace) skills.addAll(tensuraRace.getIntrinsicLearnable(instance, as));
        } catch (RuntimeException ignored) { /* a race that fails here grants nothing */ }
        return skills;
    }

    /** The intrinsic skills the entity has learned. */
    private static List<ManasSkill> intrinsicOf(LivingEntity target) {
        List<ManasSkill> skills = new ArrayList<>();
        for (ManasSkillInstance i : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            // Only tensura Skills of intrinsic type with non-negative mastery count.
            if (i.getSkill() instanceof Skill s && s.getType() == Skill.SkillType.INTRINSIC && i.getMastery() >= 0) skills.add(s);
        }
        return skills;
    }

    /** Grant the copied set as real learned skills, remembering exactly which were not already owned. */
    private static void borrow(Player player, ManasSkillInstance instance, Set<ManasSkill> skills) {
        Skills own = SkillAPI.getSkillsFrom(player);
        ListTag remember = new ListTag();
        for (ManasSkill skill : skills) {
            // This skill itself is never copied, so copying another Tamamo cannot make a revert
            // forget shapeshifting. Skills already owned go unrecorded, so revert leaves them.
            if (skill == PersonalFateSkill.TAMAMO_SHAPESHIFT.get() || own.getSkill(skill).isPresent()) continue; // owned: untouched
            ResourceLocation id = skill.getRegistryName();
            // A skill with no id could not be found again on revert, so it is not granted at all.
            if (id == null) continue;                                                          // cannot round-trip — leave it
            own.learnSkill(skill.createDefaultInstance());
            remember.add(StringTag.valueOf(id.toString()));
        }
        // Replaces any earlier list and is written even when empty, so shifted() is true after
        // every change of form.
        instance.getOrCreateTag().put(COPIED, remember);
        own.markDirty();
    }

    /** True while a form is worn. */
    public static boolean shifted(ManasSkillInstance instance) {
        // True for an empty list too, e.g. after copying a target whose skills were all already
        // owned.
        return instance.getOrCreateTag().contains(COPIED);
    }

    /** Drop the form: clear the disguise and the remembered race, and forget exactly the copied skills. */
    public static void revert(Player player, ManasSkillInstance instance) {
        // Only a server player's disguise is cleared.
        if (player instanceof ServerPlayer sp && Shapeshift.disguised(player)) {
            Shapeshift.clear(sp);
        }
        if (Shapeshifted.concealed(player)) {
            Shapeshifted.set(player, null);
        }
        Skills own = SkillAPI.getSkillsFrom(player);
        for (Tag tag : instance.getOrCreateTag().getList(COPIED, Tag.TAG_STRING)) {
            // Ids that no longer resolve to a registered skill are skipped.
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.tryParse(tag.getAsString()));
            if (skill != null) own.forgetSkill(skill);
        }
        // Removing the key is what ends the shifted state.
        instance.getOrCreateTag().remove(COPIED);
        own.markDirty();
    }

    private static void puff(ServerLevel level, Player player) {
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(0.5), player.getZ(), 30, 0.35, 0.8, 0.35, 0.02);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY(0.5), player.getZ(), 12, 0.35, 0.8, 0.35, 0.01);
        // A null player means everyone nearby hears the sound, the caster included.
        level.playSound(null, player.blockPosition(), SoundEvents.FOX_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
    }

    @Override
    public net.minecraft.resources.ResourceLocation getSkillIcon() {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/tamamo_shapeshift.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.tamamo_shapeshift");
    }

    @Override
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.tamamo_shapeshift.description");
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int modePoint) { return 0; }

    /**
     * This skill does nothing per tick.
     */
    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }

    @Override
    public double getDefaultAcquiringMagiculeCost() { return 0; }
}
