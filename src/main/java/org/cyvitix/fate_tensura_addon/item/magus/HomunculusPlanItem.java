/*
 * Renders a homunculus plan stored on a stack as tooltip lines. appendHoverText reads the plan
 * through HomunculusPlan.of and shows a single blank-plan line if the stack holds none. Otherwise
 * it lists the kind and the optional engraved name. Lesser kinds then get a single task, plus a
 * role if that task fights, while other kinds get their ordered tasks and a compact design
 * summary. Every plan ends with the circuit line and a requirements line.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;

/**
 * A homunculus plan. The tooltip shows the kind, the engraved name, the tasks and design,
 * then the circuit and cost lines — see
 * {@link org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan}.
 */
public class HomunculusPlanItem extends Item {
    public HomunculusPlanItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // A null plan means the stack carries no plan data, so only the blank line is shown.
        HomunculusPlan p = HomunculusPlan.of(stack);
        if (p == null) {
            tip.add(Component.translatable("fate_tensura_addon.plan.blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        tip.add(HomunculusPlan.name(p.kind()).withStyle(ChatFormatting.LIGHT_PURPLE));
        // Names that are empty or only whitespace are skipped rather than shown as empty quotes.
        if (!p.name().isBlank()) {
            tip.add(Component.literal("\"" + p.name() + "\"").withStyle(ChatFormatting.WHITE));
        }

        if (p.kind() == HomunculusPlan.Kind.LESSER) {
            tip.add(Component.translatable("fate_tensura_addon.plan.task",
                    HomunculusPlan.name(p.task())).withStyle(ChatFormatting.GRAY));
            // The role line appears only when the chosen task has its fights flag set.
            if (p.task().fights) tip.add(Component.translatable("fate_tensura_addon.plan.role",
                    HomunculusPlan.name(p.role())).withStyle(ChatFormatting.GRAY));
        } else {
            // Tasks are joined in list order with " > ", so three tasks A, B and C read "A > B >
            // C", and an empty list gives an empty task value.
            MutableComponent order = Component.empty();
            for (int i = 0; i < p.tasks().size(); i++) {
                order.append(i > 0 ? " > " : "").append(HomunculusPlan.name(p.tasks().get(i)));
            }
            tip.add(Component.translatable("fate_tensura_addon.plan.task", order).withStyle(ChatFormatting.GRAY));
            // the design, compressed: only raised stats and present mods
            MutableComponent design = Component.empty();
            for (HomunculusPlan.Stat s : HomunculusPlan.Stat.values()) {
                // Only stats above level 0 are listed, each as its translated short name followed
                // by the level, with two spaces between entries.
                if (p.design().level(s) > 0) design.append(Component.translatable(
                        "fate_tensura_addon.plan.stat." + s.name().toLowerCase(Locale.ROOT)))
                        .append(" " + p.design().level(s) + "  ");
            }
            for (HomunculusPlan.Mod m : HomunculusPlan.Mod.values()) {
                if (p.design().has(m)) design.append(Component.translatable(
                        "fate_tensura_addon.plan.mod_short." + m.name().toLowerCase(Locale.ROOT)))
                        .append("  ");
            }
            // If no stat is raised and no mod is present, nothing was appended, so the design line
            // is left out.
            if (!design.getSiblings().isEmpty()) tip.add(design.withStyle(ChatFormatting.GOLD));
        }

        tip.add(Component.translatable("fate_tensura_addon.plan.circuits",
                p.circuits(), p.maxMp()).withStyle(ChatFormatting.AQUA));
        // The key is chosen by core count first: more than one core uses the plural key, exactly
        // one needed core the singular key, and otherwise the plain key. All four arguments are
        // passed every time, whether or not the chosen key uses them.
        tip.add(Component.translatable(p.kind().cores > 1 ? "fate_tensura_addon.plan.needs_cores"
                : p.kind().needsCore ? "fate_tensura_addon.plan.needs_core" : "fate_tensura_addon.plan.needs",
                p.kind().matter, p.circuits(), p.kind().mp, p.kind().cores)
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
