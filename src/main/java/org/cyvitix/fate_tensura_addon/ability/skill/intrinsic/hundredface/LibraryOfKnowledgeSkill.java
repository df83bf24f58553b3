package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.jetbrains.annotations.Nullable;

/** Library of Knowledge: engraves skills into a list on the instance tag. Every tick the holder rolls,
 *  for each engraved skill they do not have, a chance to start learning it. */
public class LibraryOfKnowledgeSkill extends HundredFaceSkill {
    public static final String KEY = "fate_library";

    /** Base percent chance per engraved skill and per tick, before Luck and the unique malus. */
    public static final double CHANCE = 1.0, LUCK_SHARE = 0.1, MASTERED = 1.5, UNIQUE = 0.2;

    /** When the list is full, the oldest entry is dropped for a new one. */
    public static final int MAX_ENGRAVED = 4_096;

    // The unique skills that may be engraved once the library is mastered.
    private static final java.util.List<java.util.function.Supplier<? extends ManasSkill>> COPYABLE_UNIQUES = java.util.List.of(
            UniqueSkills.BEWILDER, UniqueSkills.CHEF, UniqueSkills.COMMANDER, UniqueSkills.FIGHTER,
            UniqueSkills.MARTIAL_MASTER, UniqueSkills.MURDERER, UniqueSkills.REAPER, UniqueSkills.SHADOW_STRIKER,
            UniqueSkills.SNIPER, UniqueSkills.THROWER, UniqueSkills.MUSICIAN);

    public LibraryOfKnowledgeSkill() {
        super("library_of_knowledge", SkillType.INTRINSIC);
    }

    @Nullable
    public static ManasSkillInstance of(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.LIBRARY_OF_KNOWLEDGE.get()).orElse(null);
    }

    private static boolean unique(ManasSkill skill) {
        // Compares by identity with the registered skill objects.
        for (var copyable : COPYABLE_UNIQUES) if (copyable.get() == skill) return true;
        return false;
    }

    // Intrinsic and ultimate skills are never engraved; uniques only from the copyable list and only
    // with a mastered library.
    public static boolean engravable(ManasSkill skill, boolean mastered) {
        // A ManasSkill that is not a Skill has no type and is never engravable.
        if (!(skill instanceof Skill typed)) return false;
        return switch (typed.getType()) {
            case INTRINSIC, ULTIMATE -> false;
            case UNIQUE -> mastered && unique(skill);
            default -> true;
        };
    }

    public static java.util.Set<ResourceLocation> engraved(ManasSkillInstance library) {
        // Keeps engraving order, oldest first, and drops repeated ids.
        var ids = new java.util.LinkedHashSet<ResourceLocation>();
        for (Tag tag : library.getOrCreateTag().getList(KEY, Tag.TAG_STRING))
            ids.add(ResourceLocation.parse(tag.getAsString()));
        return ids;
    }

    /** Engraves the skill into the entity's library, if it has one and the skill is engravable. */
    public static void engrave(LivingEntity entity, ManasSkill skill) {
        engrave(entity, skill, false);
    }

    /** A silent engraving gives no mastery point and no message. */
    public static void engrave(LivingEntity entity, ManasSkill skill, boolean silent) {
        var library = of(entity);
        // Mastery is judged at engraving time. A unique offered before mastery is rejected, not
        // kept for later.
        if (library == null || !engravable(skill, library.isMastered(entity))) return;
        ResourceLocation id = skill.getRegistryName();
        if (id == null) return;
        ListTag list = library.getOrCreateTag().getList(KEY, Tag.TAG_STRING);
        // An already engraved skill returns here, so it gives no mastery point and no message.
        for (Tag tag : list) if (tag.getAsString().equals(id.toString())) return;
        // Index 0 is the oldest entry, since new ones are appended.
        if (list.size() >= MAX_ENGRAVED) list.remove(0);
        list.add(StringTag.valueOf(id.toString()));
        // getList hands back a new empty list when the key is absent, so the list must be put
        // back.
        library.getOrCreateTag().put(KEY, list);
        library.markDirty();
        if (silent) return;
        library.addMasteryPoint(entity);
        message(entity, "fate_tensura_addon.skill.library_of_knowledge.engraved",
                ChatFormatting.DARK_AQUA, skill.getName());
    }

    public static void tick(LivingEntity entity) {
        var library = of(entity);
        if (library == null) return;
        var skills = SkillAPI.getSkillsFrom(entity);
        boolean mastered = library.isMastered(entity);
        double base = (CHANCE + FateLuck.getLuckPercent(entity) * LUCK_SHARE) * (mastered ? MASTERED : 1.0);
        for (ResourceLocation id : engraved(library)) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            // Owned, unregistered or no longer engravable skills, such as a unique after mastery
            // is lost, are skipped but stay in the list.
            if (skill == null || skills.getSkill(skill).isPresent() || !engravable(skill, mastered)) continue;
            double chance = base * (unique(skill) ? UNIQUE : 1.0);
            // Succeeds when the roll is below the chance. A chance of 100 or more always succeeds.
            if (entity.getRandom().nextDouble() * 100.0 >= chance) continue;
            // If learning fails, nothing is shown and the skill is rolled again next tick.
            if (!(skill instanceof TensuraSkill tensura) || !SkillHelper.learnSkill(entity, tensura.createLearningInstance(entity)))
                continue;
            skills.markDirty();
            message(entity, "fate_tensura_addon.skill.library_of_knowledge.learning", ChatFormatting.AQUA, skill.getName());
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        java.util.Set<ResourceLocation> ids = engraved(instance);
        if (ids.isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.library_of_knowledge.empty")
                    .withStyle(ChatFormatting.GRAY), false);
            return;
        }
        var skills = SkillAPI.getSkillsFrom(player);
        // Header with the count, then one line per engraved skill: owned ones dark grey, the rest aqua.
        MutableComponent line = Component.translatable("fate_tensura_addon.skill.library_of_knowledge.list", ids.size())
                .withStyle(ChatFormatting.DARK_AQUA);
        for (ResourceLocation id : ids) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill == null) continue;
            line.append(Component.literal("\n - ").withStyle(ChatFormatting.GRAY))
                    .append(skill.getName().copy().withStyle(skills.getSkill(skill).isPresent()
                            ? ChatFormatting.DARK_GRAY : ChatFormatting.AQUA));
        }
        // Sent to the chat rather than the action bar, because the list spans several lines.
        player.displayClientMessage(line, false);
    }
}
