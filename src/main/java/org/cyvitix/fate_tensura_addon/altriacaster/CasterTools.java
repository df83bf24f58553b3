/*
 * Lets a player who has Item Construction turn carried materials into tools, gated by mastery,
 * Avalon and Mana, and lets four Carnwennan items become a learned Noble Phantasm. Kind lists each
 * tool's cost, yield and materials, and each material is a Need. make checks every gate in turn,
 * then takes the materials, gives the tool, adds a mastery point and shows effects. After each
 * Carnwennan is made, make calls gather, which counts the lances and trades four of them for the
 * skill.
 */
package org.cyvitix.fate_tensura_addon.altriacaster;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.HolySwordCreationSkill;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * Item Construction for Altria Caster: makes tools from materials she carries, paid for
 * in Mana, and banks Item Construction mastery.
 */
public final class CasterTools {
    private CasterTools() {}

    /**
     * A material matched by a test rather than a single item, so that "any stone" accepts
     * any kind of stone she carries.
     */
    public record Need(Predicate<ItemStack> test, Supplier<Component> name, int count) {
        /** An exact item, resolved lazily. */
        Need(Supplier<Item> item, int count) {
            // The item supplier runs on every test and on every name lookup, so the registry
            // object is read when a stack is matched, not when the enum is built.
            this(stack -> stack.is(item.get()), () -> item.get().getDescription(), count);
        }

        /** How much of it she carries in her main inventory. */
        int carried(ServerPlayer player) {
            // Only the main inventory list is scanned, so materials in the offhand or armor slots
            // do not count toward a recipe.
            int total = 0;
            for (ItemStack stack : player.getInventory().items) {
                if (test.test(stack)) total += stack.getCount();
            }
            return total;
        }

        /** Consume exactly {@link #count} of it, spread across the matching stacks. */
        void take(ServerPlayer player) {
            // Callers check carried first. If fewer are present, this takes every matching item
            // and stops without error. Stacks are drained in inventory slot order, so with 40
            // stone in one slot and 30 in a later one, a count of 64 leaves the later slot with 6.
            int left = count;
            for (ItemStack stack : player.getInventory().items) {
                if (left <= 0) break;
                if (!test.test(stack)) continue;
                int taken = Math.min(left, stack.getCount());
                stack.shrink(taken);
                left -= taken;
            }
        }
    }

    /**
     * Every tool she can make, with its Mana cost, whether it needs Item Construction
     * mastered, how many one making yields, whether it needs Avalon, and its materials.
     */
    public enum Kind {
        /**
         * Sixty-four blocks of any mix of stone accepted by plainStone make a batch of 64.
         */
        CONSECRATED_STONE("consecrated_stone", 3200, false, 64, List.of(
                new Need(CasterTools::plainStone, () -> Component.translatable(
                        "fate_tensura_addon.caster_tools.any_stone"), 64))),
        HEALING_CHARM("healing_charm", 4000, false, List.of(
                new Need(() -> Items.PAPER, 1), new Need(() -> Items.GLISTERING_MELON_SLICE, 1))),
        WARDING_TALISMAN("warding_talisman", 6000, false, List.of(
                new Need(() -> Items.PAPER, 1), new Need(() -> Items.IRON_INGOT, 1))),
        FLASH_BELL("flash_bell", 5000, false, List.of(
                new Need(() -> Items.GOLD_NUGGET, 2), new Need(() -> Items.GLOWSTONE_DUST, 1))),
        BLINK_FEATHER("blink_feather", 10000, true, List.of(
                new Need(() -> Items.FEATHER, 1), new Need(() -> Items.ENDER_PEARL, 1))),
        MANA_AMPOULE("mana_ampoule", 15000, true, List.of(
                new Need(() -> Items.GLASS_BOTTLE, 1), new Need(() -> Items.LAPIS_LAZULI, 2))),
        BINDING_THREAD("binding_thread", 12500, true, List.of(
                new Need(() -> Items.STRING, 3), new Need(() -> Items.GOLD_INGOT, 1))),
        // Made from Tensura materials; four of these become the Carnwennan Noble Phantasm.
        CARNWENNAN("carnwennan", 150000, false, 1, true, List.of(
                new Need(() -> CasterTools.tensura("hihiirokane_ingot"), 3),
                new Need(() -> CasterTools.tensura("unicorn_horn"), 1),
                new Need(() -> CasterTools.tensura("elemental_essence"), 2),
                new Need(() -> CasterTools.tensura("magic_stone"), 1)));

        public final String id;
        /**
         * Mana cost, passed to EnergyHelper.isOutOfEnergy in make.
         */
        public final double mp;
        /**
         * When true, make refuses unless the Item Construction skill is mastered or the player is
         * in creative mode.
         */
        public final boolean mastered;
        public final List<Need> needs;
        /** Per batch. */
        public final int count;
        /** Only she can make it while she has Avalon. */
        public final boolean avalon;

        /**
         * Short form for single-item tools that do not need Avalon, such as HEALING_CHARM.
         */
        Kind(String id, double mp, boolean mastered, List<Need> needs) {
            this(id, mp, mastered, 1, needs);
        }

        Kind(String id, double mp, boolean mastered, int count, List<Need> needs) {
            this(id, mp, mastered, count, false, needs);
        }

        /**
         * Only CARNWENNAN calls this directly, to set avalon to true.
         */
        Kind(String id, double mp, boolean mastered, int count, boolean avalon, List<Need> needs) {
            this.avalon = avalon;
            this.id = id;
            this.mp = mp;
            this.mastered = mastered;
            this.count = count;
            this.needs = needs;
        }

        /**
         * Looks up the registered item for this kind in AltriaCasterItems.TOOLS, keyed by the enum
         * constant.
         */
        public Item item() {
            return AltriaCasterItems.TOOLS.get(this).get();
        }
    }

    /** An item in Tensura's namespace. */
    static Item tensura(String id) {
        // Builds the key in the "tensura" namespace and reads it from the item registry when
        // called.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", id));
    }

    /**
     * RGB color of the particles shown when a tool is made.
     */
    private static final Vector3f GOLD = new Vector3f(1.0f, 0.85f, 0.45f);

    /**
     * Number of Carnwennan items gather needs before the Noble Phantasm is learned.
     */
    public static final int LANCES = 4;

    /** Makes the tool at {@code kindIndex} of {@link Kind} for a player with Item Construction. */
    public static void make(ServerPlayer player, int kindIndex) {
        // If the player lacks Item Construction, the method returns without any message.
        var opt = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.ALTRIA_ITEM_CONSTRUCTION.get());
        // kindIndex is the enum ordinal. Reordering Kind changes which tool each index makes.
        // Out-of-range values are ignored.
        if (opt.isEmpty() || kindIndex < 0 || kindIndex >= Kind.values().length) return;
        Kind kind = Kind.values()[kindIndex];

        // Creative players skip the mastery, material and Mana requirements.
        boolean sandbox = player.getAbilities().instabuild;

        if (kind.mastered && !opt.get().isMastered(player) && !sandbox) {
            message(player, "fate_tensura_addon.caster_tools.needs_mastery", ChatFormatting.RED);
            return;
        }

        // Creative mode does not waive Avalon, so CARNWENNAN still requires it.
        if (kind.avalon && !AltriaCasterRace.avalon(player)) {
            message(player, "fate_tensura_addon.caster_tools.needs_avalon", ChatFormatting.RED);
            return;
        }

        // Once the Noble Phantasm is learned, no more lances are made.
        if (kind == Kind.CARNWENNAN
                && SkillAPI.getSkillsFrom(player).getSkill(NoblePhantasmFateSkill.CARNWENNAN.get()).isPresent()) {
            message(player, "fate_tensura_addon.caster_tools.carnwennan_had", ChatFormatting.GRAY);
            return;
        }

        // Every material is checked before any is taken. A shortage leaves the inventory
        // untouched, and the message names only the first missing need.
        if (!sandbox) {
            for (Need need : kind.needs) {
                if (need.carried(player) < need.count()) {
                    message(player, "fate_tensura_addon.caster_tools.needs_material", ChatFormatting.RED,
                            need.count(), need.name().get());
                    return;
                }
            }
        }
        // Mana is checked only after all materials are present. If EnergyHelper reports the player
        // out of energy, the method returns with no message.
        if (!sandbox && EnergyHelper.isOutOfEnergy(player, 0, kind.mp)) return;

        // Consume the components, pay, grant the instrument.
        if (!sandbox) kind.needs.forEach(need -> need.take(player));

        // One making yields kind.count items, for example 64 consecrated stone.
        ItemStack out = new ItemStack(kind.item(), kind.count);
        if (HolySwordCreationSkill.has(player)) HolySwordCreationSkill.mark(out);
        // The name is read before placeItemBackInInventory, which can merge the stack into the
        // inventory and leave it empty.
        Component name = out.getHoverName();
        player.getInventory().placeItemBackInInventory(out);
        // A mastery point is added on every successful make, in creative mode too. The skill
        // instance is then marked dirty.
        opt.get().addMasteryPoint(player);
        opt.get().markDirty();

        ServerLevel level = player.serverLevel();
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), GOLD, 0.3f),
                player.getX(), player.getY() + 1.2, player.getZ(), 20, 0.4, 0.5, 0.4, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.3f);
        message(player, "fate_tensura_addon.caster_tools.made", ChatFormatting.GOLD, name);

        // Each new lance triggers a count. Only the fourth one completes the Noble Phantasm.
        if (kind == Kind.CARNWENNAN) gather(player);
    }

    /**
     * Once she holds {@link #LANCES} Carnwennan items across her inventory and offhand, they
     * are consumed and she learns the Carnwennan Noble Phantasm; otherwise she is told how
     * many she has.
     */
    public static void gather(ServerPlayer player) {
        net.minecraft.world.item.Item lance = Kind.CARNWENNAN.item();
        int have = 0;
        // Lances are counted in both the main inventory and the offhand, unlike Need.carried.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(lance)) have += stack.getCount();
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(lance)) have += stack.getCount();
        }
        if (have < LANCES) {
            player.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.caster_tools.carnwennan_count", have, LANCES)
                    .withStyle(ChatFormatting.AQUA));
            return;
        }

        int left = LANCES;
        // Offhand is drained before the main inventory. With one lance in the offhand and three in
        // the main slots, all four are removed.
        for (var list : List.of(player.getInventory().offhand, player.getInventory().items)) {
            for (ItemStack stack : list) {
                if (left <= 0 || !stack.is(lance)) continue;
                int taken = Math.min(left, stack.getCount());
                stack.shrink(taken);
                left -= taken;
            }
        }
        // The lances are consumed before the skill is learned. The Carnwennan check in make then
        // blocks further lances.
        SkillAPI.getSkillsFrom(player).learnSkill(NoblePhantasmFateSkill.CARNWENNAN.get());

        ServerLevel level = player.serverLevel();
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                        new Vector3f(0.5f, 1.0f, 0.9f), 0.45f),
                player.getX(), player.getY() + 1.2, player.getZ(), 60, 0.6, 0.8, 0.6, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.2f);
        player.sendSystemMessage(Component.translatable(
                "fate_tensura_addon.caster_tools.carnwennan_np")
                .withStyle(ChatFormatting.AQUA));
    }

    /** Whether the stack is a block item of plain stone. */
    public static boolean plainStone(ItemStack stack) {
        // Non-block items are rejected first, so any item in a stone tag still has to be a
        // placeable block.
        if (stack.isEmpty() || !(stack.getItem() instanceof net.minecraft.world.item.BlockItem)) return false;
        return stack.is(net.neoforged.neoforge.common.Tags.Items.STONES)
                || stack.is(net.neoforged.neoforge.common.Tags.Items.COBBLESTONES)
                || stack.is(net.minecraft.tags.ItemTags.STONE_BRICKS)
                || stack.is(net.minecraft.tags.ItemTags.STONE_CRAFTING_MATERIALS)
                || stack.is(net.minecraft.world.item.Items.SMOOTH_STONE)
                || stack.is(net.minecraft.world.item.Items.CALCITE)
                || stack.is(net.minecraft.world.item.Items.TUFF);
    }

    static void message(ServerPlayer player, String key, ChatFormatting colour, Object... args) {
        // The true flag shows the text above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
    }
}
