/*
 * Adds commands under tensura edit ability that grant, revoke or set mastery for Magecraft skills
 * on the selected entities. Each executor passes a per-entity lambda to forEach. forEach skips
 * entities that are not living, sends one feedback line per living entity and returns the summed
 * count as the command result. The lambdas read and change each entity's Skills through SkillAPI
 * and push changed instances back with updateSkill. The permission check sits on the ability node,
 * so every branch below it requires level 2.
 */
package org.cyvitix.fate_tensura_addon.magus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Op-level 2 commands under {@code /tensura edit ability} that grant, revoke or set the mastery of every
 * Magecraft skill on the targeted entities at once.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MagecraftCommands {

    private MagecraftCommands() {}

    /**
     * LOWEST priority runs this after listeners at higher priority. Brigadier merges literal nodes
     * that share a name, so these branches join an existing tensura tree instead of replacing it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The mastery branch takes either the literal max, which passes -1 as a sentinel, or a
        // double argument with a minimum of 0. A typed value therefore can never be negative and
        // never collides with the sentinel.
        dispatcher.register(
                Commands.literal("tensura")
                        .then(Commands.literal("edit")
                                .then(Commands.literal("ability")
                                        .requires(s -> s.hasPermission(2))
                                        .then(Commands.literal("grant")
                                                .then(target(Commands.literal("all")
                                                        .then(Commands.literal("magecraft").executes(MagecraftCommands::grantAll)))))
                                        .then(Commands.literal("revoke")
                                                .then(target(Commands.literal("all")
                                                        .then(Commands.literal("magecraft").executes(MagecraftCommands::revokeAll))))
                                                .then(target(Commands.literal("random")
                                                        .then(Commands.literal("magecraft").executes(MagecraftCommands::revokeRandom)))))
                                        .then(Commands.literal("mastery")
                                                .then(target(Commands.literal("all")
                                                        .then(Commands.literal("magecraft")
                                                                .then(Commands.literal("max").executes(c -> masteryAll(c, -1)))
                                                                .then(Commands.argument("mastery", DoubleArgumentType.doubleArg(0))
                                                                        .executes(c -> masteryAll(c, DoubleArgumentType.getDouble(c, "mastery")))))))))));
    }

    /**
     * The argument is named "entity", and forEach reads it back by that exact name, so the two
     * must stay in step.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> target(
            ArgumentBuilder<CommandSourceStack, ?> then) {
        return Commands.argument("entity", EntityArgument.entities()).then(then);
    }

    /** Every registered skill that is a Magecraft. */
    private static List<ManasSkill> allMagecraft() {
        // This scans the whole skill registry on every call, and grantAll calls it once per target
        // entity.
        return SkillAPI.getSkillRegistry().entrySet().stream()
                .map(e -> e.getValue())
                .filter(s -> s instanceof Magecraft)
                .toList();
    }

    /** Runs {@code action} for every matched living entity, reporting the count it returns. */
    private static int forEach(CommandContext<CommandSourceStack> ctx, Function<LivingEntity, Integer> action, String key)
            throws CommandSyntaxException {
        // Example: two targets whose lambdas return 3 and 0 send two feedback lines, and the
        // command returns 3.
        int total = 0;
        for (var entity : EntityArgument.getEntities(ctx, "entity")) {
            // Non-living entities from the selector are skipped without any feedback line.
            if (!(entity instanceof LivingEntity living)) continue;
            int n = action.apply(living);
            total += n;
            // The lambda captures n and living, which are fresh for each iteration. The true flag
            // lets the feedback also go to other operators.
            ctx.getSource().sendSuccess(() -> Component.translatable(key, n, living.getName())
                    .withStyle(ChatFormatting.DARK_GREEN), true);
        }
        return total;
    }

    /** Grants every magecraft, and raises held ones with negative mastery to zero. */
    private static int grantAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return forEach(ctx, living -> {
            Skills skills = SkillAPI.getSkillsFrom(living);
            int n = 0;
            for (ManasSkill skill : allMagecraft()) {
                Optional<ManasSkillInstance> held = skills.getSkill(skill);
                // An absent skill is created from its default instance, and a negative default
                // mastery is raised to 0 first, so it is learned usable.
                if (held.isEmpty()) {
                    ManasSkillInstance instance = skill.createDefaultInstance();
                    if (instance.getMastery() < 0) instance.setMastery(0);
                    // The || short-circuits. skills.learnSkill is tried only when
                    // SkillHelper.learnSkill returns false, so the skill is never learned twice. n
                    // counts only successful learns.
                    if (SkillHelper.learnSkill(living, instance) || skills.learnSkill(instance)) n++;
                } else {
                    ManasSkillInstance i = held.get();
                    // A held skill counts as granted only when its mastery was negative. Held
                    // skills at 0 or above are left alone and not counted.
                    if (i.getMastery() < 0) { i.setMastery(0); i.markDirty(); skills.updateSkill(i, true); n++; }
                }
            }
            // The storage is marked dirty even when n is 0.
            skills.markDirty();
            return n;
        }, "fate_tensura_addon.command.magecraft.granted_all");
    }

    /** Forgets every magecraft the target holds. */
    private static int revokeAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return forEach(ctx, living -> {
            Skills skills = SkillAPI.getSkillsFrom(living);
            int n = 0;
            // The learned skills are copied first because forgetSkill changes that collection
            // while the loop walks it.
            for (ManasSkillInstance instance : List.copyOf(skills.getLearnedSkills())) {
                if (!(instance.getSkill() instanceof Magecraft)) continue;
                skills.forgetSkill(instance.getSkill());
                n++;
            }
            return n;
        }, "fate_tensura_addon.command.magecraft.revoked_all");
    }

    /** Forgets one random magecraft the target holds. */
    private static int revokeRandom(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return forEach(ctx, living -> {
            Skills skills = SkillAPI.getSkillsFrom(living);
            // Stream.toList gives a separate list, so forgetting a skill below does not disturb
            // it.
            List<ManasSkillInstance> owned = skills.getLearnedSkills().stream()
                    .filter(i -> i.getSkill() instanceof Magecraft).toList();
            if (owned.isEmpty()) return 0;
            // nextInt(size) picks an index from 0 to size-1. With 3 owned skills, one of indices
            // 0, 1 or 2 is forgotten, and the entity reports 1.
            skills.forgetSkill(owned.get(living.getRandom().nextInt(owned.size())).getSkill());
            return 1;
        }, "fate_tensura_addon.command.magecraft.revoked_all");
    }

    /**
     * Sets the mastery of every held magecraft. A negative value (the {@code max} literal) selects each
     * skill's own cap; any other value is clamped to the cap.
     */
    private static int masteryAll(CommandContext<CommandSourceStack> ctx, double value) throws CommandSyntaxException {
        return forEach(ctx, living -> {
            Skills skills = SkillAPI.getSkillsFrom(living);
            int n = 0;
            for (ManasSkillInstance instance : List.copyOf(skills.getLearnedSkills())) {
                if (!(instance.getSkill() instanceof Magecraft)) continue;
                // For max (-1), the mastery becomes the skill's own cap. A typed 150 against a cap
                // of 100 becomes 100, and a typed 40 stays 40. Each held magecraft is counted,
                // even when its mastery does not change.
                instance.setMastery(value < 0 ? instance.getMaxMastery() : Math.min(value, instance.getMaxMastery()));
                instance.markDirty();
                skills.updateSkill(instance, true);
                n++;
            }
            return n;
        }, "fate_tensura_addon.command.magecraft.mastery_all");
    }
}
