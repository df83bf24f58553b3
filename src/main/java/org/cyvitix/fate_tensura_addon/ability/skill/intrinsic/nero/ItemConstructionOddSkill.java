/*
 * A static crafting hook that, on the server, gives a crafted stack one random enchantment at its
 * maximum level, provided the crafting player has this skill. Candidates come from the
 * `tensura:engraving` tag. Entries in `tensura:inheritance_engraving` and entries the stack cannot
 * take are dropped, and the rest are split into curses and non-curses. A non-curse is always
 * applied. Then, with a chance that depends on mastery, one curse from the same pool is added. A
 * successful run adds mastery and shows an action-bar message.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * [Item Construction (Odd)] — при крафте предмета игроком накладывает один случайный
 * подходящий энчант из тега {@code tensura:engraving} (кроме {@code tensura:inheritance_engraving})
 * максимального уровня. С вероятностью 25% (10% при мастерстве) добавляется и проклятие
 * ({@link EnchantmentTags#CURSE}) из того же тега.
 */
public class ItemConstructionOddSkill extends NeroSkill {
    /** Шанс проклятия при крафте, %. */
    public static final int CURSE_PERCENT = 25;
    /** Шанс проклятия при мастерстве, %. */
    public static final int CURSE_MASTERED = 10;

    /**
     * Enchantment tag key for the candidate pool, `tensura:engraving`.
     */
    private static final TagKey<Enchantment> ENGRAVING =
            TagKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("tensura", "engraving"));
    /**
     * Enchantment tag key whose members are always excluded, curse or not.
     */
    private static final TagKey<Enchantment> INHERITANCE =
            TagKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("tensura", "inheritance_engraving"));

    public ItemConstructionOddSkill() {
        super("item_construction_odd", Skill.SkillType.INTRINSIC);
    }

    /** Хук: вызывается при крафте предмета игроком; работает только на сервере. */
    public static void onCrafted(Player player, ItemStack stack) {
        // Client-side calls and empty stacks are ignored, so only the server changes the item.
        if (player.level().isClientSide() || stack.isEmpty()) {
            return;
        }
        // A player without the skill gets an unchanged stack and no message.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.ITEM_CONSTRUCTION_ODD.get()).orElse(null);
        if (instance == null) {
            return;
        }

        // `registryOrThrow` throws if the enchantment registry is absent, instead of returning
        // null.
        Registry<Enchantment> registry = player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        List<Holder<Enchantment>> good = new ArrayList<>();
        List<Holder<Enchantment>> cursed = new ArrayList<>();
        // Подходящие предмету гравировки, кроме наследуемых; проклятия отдельно.
        registry.getTag(ENGRAVING).ifPresent(set -> set.forEach(holder -> {
            // The inheritance exclusion is checked before the curse split, so an inherited curse
            // never reaches either list.
            if (holder.is(INHERITANCE) || !holder.value().canEnchant(stack)) {
                return;
            }
            (holder.is(EnchantmentTags.CURSE) ? cursed : good).add(holder);
        }));
        // Nothing is applied when only curses qualify, so a curse never appears without a
        // non-curse enchantment.
        if (good.isEmpty()) {
            return;
        }

        RandomSource random = player.getRandom();
        // Uniform choice: each qualifying non-curse has a 1 in n chance.
        Holder<Enchantment> pick = good.get(random.nextInt(good.size()));
        stack.enchant(pick, pick.value().getMaxLevel());

        // Mastered instances use 10 percent, others 25 percent.
        int curseChance = instance.isMastered(player) ? CURSE_MASTERED : CURSE_PERCENT;
        // `nextInt(100)` gives 0 to 99, so with 25 the values 0 to 24 trigger, which is 25 in 100.
        // An empty curse list skips the roll because `&&` short-circuits.
        boolean curse = !cursed.isEmpty() && random.nextInt(100) < curseChance;
        if (curse) {
            Holder<Enchantment> c = cursed.get(random.nextInt(cursed.size()));
            stack.enchant(c, c.value().getMaxLevel());
        }

        instance.addMasteryPoint(player);
        instance.markDirty();
        // The `true` argument sends the text to the action bar. It names only the non-curse pick,
        // even on the cursed path, and the translation key and colour change with `curse`.
        player.displayClientMessage(Component.translatable(
                        curse ? "fate_tensura_addon.skill.item_construction_odd.cursed"
                              : "fate_tensura_addon.skill.item_construction_odd.engraved",
                        Enchantment.getFullname(pick, pick.value().getMaxLevel()))
                .withStyle(curse ? ChatFormatting.DARK_PURPLE : ChatFormatting.GOLD), true);
    }
}
