/*
 * Indexes the server's crafting-table, smithing-bench and cooking recipes by the item they
 * produce, then uses those indexes to choose, explain and carry out one production step at a time
 * toward a wanted item. A Means value says which stations the worker can use, and a Stock wraps
 * the containers it can reach. plan searches recipes for the item, then recursively for its
 * missing inputs, and returns the first step the stock already covers. explain produces a reason
 * key when nothing can be made, and craft consumes the inputs of a CRAFT or SMITH step and returns
 * the output. Availability checks reserve counts inside Stock without touching the containers, and
 * missing clears those reservations before and after each check.
 */
package org.cyvitix.fate_tensura_addon.magus.work;

import io.github.manasmods.tensura.recipe.KilnMeltingRecipe;
import io.github.manasmods.tensura.recipe.SmithingBenchRecipe;
import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

import org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.FurnaceMix;
import org.jetbrains.annotations.Nullable;

/**
 * Plans and performs crafting, smithing, cooking and alchemy steps, derived
 * from the game's own recipes.
 */
public final class Smithing {
    /**
     * Only static members are used; the class is never instantiated.
     */
    private Smithing() {
    }

    /**
     * CRAFT uses the crafting table, SMITH the smithing bench, COOK a blasting or smelting recipe,
     * and ALCHEMY a furnace mix; craft only performs CRAFT and SMITH.
     */
    public enum Kind { CRAFT, SMITH, COOK, ALCHEMY }

    /**
     * As built by plan, ALCHEMY steps carry a mix and no recipe, every other kind carries a recipe
     * and no mix, and output is always a copy of the result stack.
     */
    public record Step(
            Kind kind,
            @Nullable RecipeHolder<?> recipe,
            @Nullable FurnaceMix mix,
            ItemStack output
    ) {
        /**
         * Explicit accessors exist so the Nullable annotation reaches callers of the record
         * getters.
         */
        @Nullable
        public RecipeHolder<?> recipe() {
            return recipe;
        }

        @Nullable
        public FurnaceMix mix() {
            return mix;
        }
    }

    /** Where the worker is able to work, right now. */
    public record Means(
            boolean table,
            boolean bench,
            boolean smelt,
            boolean blast,
            @Nullable AlchemicFurnaceBlockEntity alchemy,
            List<ResourceLocation> schematics
    ) {
        @Nullable
        public AlchemicFurnaceBlockEntity alchemy() {
            return alchemy;
        }
    }

    /**
     * The materials available to the work, across every storage the worker may
     * reach. Reservations are tracked separately from the actual contents until
     * the materials are taken.
     */
    public static final class Stock {
        /**
         * Public so craft can return crafting remainders into the same storages the inputs came
         * from.
         */
        public final List<Container> containers;
        /**
         * Reserved counts per container, indexed by slot. Identity keys keep two distinct
         * containers apart even if they compare equal.
         */
        private final Map<Container, int[]> used = new IdentityHashMap<>();

        public Stock(List<Container> containers) {
            this.containers = containers;
        }

        /**
         * Units still free in a slot after reservations; this can go negative if the real stack
         * shrank after it was reserved, which count clamps to zero.
         */
        private int left(Container c, int slot) {
            int[] u = used.get(c);
            return c.getItem(slot).getCount() - (u == null ? 0 : u[slot]);
        }

        /**
         * The slot array is created on first use, sized to the container and starting at zero, so
         * later reservations just add to it.
         */
        private void use(Container c, int slot, int n) {
            used.computeIfAbsent(c, k -> new int[k.getContainerSize()])[slot] += n;
        }

        /**
         * Sums free units over every non-empty, undamaged, matching stack; for example, a slot
         * holding 10 with 4 reserved adds 6.
         */
        public int count(Predicate<ItemStack> wanted) {
            int n = 0;
            for (Container c : containers) {
                for (int i = 0; i < c.getContainerSize(); i++) {
                    ItemStack s = c.getItem(i);
                    if (!s.isEmpty() && usable(s) && wanted.test(s)) {
                        n += Math.max(0, left(c, i));
                    }
                }
            }
            return n;
        }

        /** Tentatively take: whether a whole batch exists, without touching anything. */
        public boolean reserve(Predicate<ItemStack> wanted, int n) {
            // Checking the total first makes a failed reserve change nothing. Otherwise it fills
            // greedily in container and slot order; for example, needing 5 from free slots of 3
            // and 4 reserves 3, then 2.
            if (count(wanted) < n) return false;
            for (Container c : containers) {
                for (int i = 0; i < c.getContainerSize() && n > 0; i++) {
                    ItemStack s = c.getItem(i);
                    if (s.isEmpty() || !usable(s) || !wanted.test(s)) continue;
                    int take = Math.min(n, left(c, i));
                    if (take > 0) {
                        use(c, i, take);
                        n -= take;
                    }
                }
            }
            return true;
        }

        /** Actually take them out of the storage. */
        public List<ItemStack> take(Predicate<ItemStack> wanted, int n) {
            // Splits real stacks and ignores reservations, counting full stack sizes. There is no
            // total check, so if fewer than n units match it takes what there is. Callers check
            // with missing first.
            List<ItemStack> taken = new ArrayList<>();
            for (Container c : containers) {
                for (int i = 0; i < c.getContainerSize() && n > 0; i++) {
                    ItemStack s = c.getItem(i);
                    if (s.isEmpty() || !usable(s) || !wanted.test(s)) continue;
                    int got = Math.min(n, s.getCount());
                    taken.add(s.split(got));
                    c.setChanged();
                    n -= got;
                }
            }
            return taken;
        }

        /**
         * Drops every reservation; container contents are untouched.
         */
        public void reset() {
            used.clear();
        }
    }

    /**
     * Damaged stacks are excluded from count, reserve and take alike.
     */
    private static boolean usable(ItemStack s) {
        return !s.isDamaged();
    }

    // ---------------------------------------------------------------------
    // The indexes — the non-special crafting, smithing bench and the two
    // cooking kinds, by what they make. Rebuilt when the recipes change.
    // ---------------------------------------------------------------------

    private static RecipeManager indexed;
    /**
     * -1 never equals a real recipe count, so the first index call always builds the tables.
     */
    private static int indexedSize = -1;
    /**
     * Each of these maps a result item to the recipes that produce it, in the order the recipe
     * manager lists them.
     */
    private static final Map<Item, List<RecipeHolder<CraftingRecipe>>> CRAFTING = new HashMap<>();
    private static final Map<Item, List<RecipeHolder<SmithingBenchRecipe>>> BENCH = new HashMap<>();
    private static final Map<Item, List<RecipeHolder<? extends AbstractCookingRecipe>>> COOKING = new HashMap<>();

    /**
     * Rebuilds only when the recipe manager instance or its total recipe count differs from the
     * last build; otherwise the static maps are reused across all callers.
     */
    private static void index(ServerLevel level) {
        RecipeManager manager = level.getRecipeManager();
        if (manager == indexed && manager.getRecipes().size() == indexedSize) return;
        indexed = manager;
        indexedSize = manager.getRecipes().size();
        CRAFTING.clear();
        BENCH.clear();
        COOKING.clear();
        RegistryAccess access = level.registryAccess();

        for (RecipeHolder<CraftingRecipe> h : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
            // Special crafting recipes are left out of the index, and recipes with an empty result
            // are skipped because they cannot be found by result.
            if (h.value().isSpecial()) continue;
            ItemStack out = h.value().getResultItem(access);
            if (out.isEmpty()) continue;
            CRAFTING.computeIfAbsent(out.getItem(), k -> new ArrayList<>()).add(h);
        }

        for (RecipeHolder<SmithingBenchRecipe> h : manager.getAllRecipesFor(TensuraRecipes.SMITHING_BENCH_TYPE.get())) {
            ItemStack out = h.value().getOutput();
            if (out.isEmpty()) continue;
            BENCH.computeIfAbsent(out.getItem(), k -> new ArrayList<>()).add(h);
        }

        // Blasting recipes are added before smelting ones, so plan and explain meet a blasting
        // recipe first when both make the same item.
        for (RecipeType<? extends AbstractCookingRecipe> type : List.of(RecipeType.BLASTING, RecipeType.SMELTING)) {
            for (RecipeHolder<? extends AbstractCookingRecipe> h : manager.getAllRecipesFor(type)) {
                ItemStack out = h.value().getResultItem(access);
                if (out.isEmpty()) continue;
                COOKING.computeIfAbsent(out.getItem(), k -> new ArrayList<>()).add(h);
            }
        }
    }

    /** Whether this stack can be cooked into something at all, by blasting or smelting. */
    public static boolean cookable(ServerLevel level, ItemStack input, boolean blast) {
        // Queries the recipe manager directly rather than the index, so it needs no prior index
        // call.
        RecipeType<? extends AbstractCookingRecipe> type = blast ? RecipeType.BLASTING : RecipeType.SMELTING;
        return level.getRecipeManager()
                .getRecipeFor(type, new SingleRecipeInput(input), level)
                .isPresent();
    }

    /**
     * A step toward {@code want} that the means allow and the stock covers,
     * either making it directly or making one of its missing inputs.
     * {@code null} means no such step was found.
     */
    @Nullable
    public static Step plan(ServerLevel level, Stock stock, Item want, Means means, int depth) {
        // Rebuild the index if the recipes changed, and clear leftover reservations so earlier
        // calls cannot hide items. depth counts this level: with depth 1, only recipes for want
        // itself are tried.
        index(level);
        stock.reset();
        return plan(level, stock, want, means, depth, new HashSet<>());
    }

    @Nullable
    private static Step plan(ServerLevel level, Stock stock, Item want, Means means, int depth, Set<Item> visiting) {
        // Stops when depth is used up or want is already on the current search path, which ends
        // cycles such as blocks made from ingots made from blocks. The finally block removes want
        // again so sibling branches may still visit it.
        if (depth <= 0 || !visiting.add(want)) return null;
        try {
            // First a recipe the stock already covers; otherwise remember what
            // each candidate lacks so its inputs can be planned.
            List<List<Ingredient>> missingSets = new ArrayList<>();
            List<Step> candidates = new ArrayList<>();

            if (means.table()) {
                for (RecipeHolder<CraftingRecipe> h : CRAFTING.getOrDefault(want, List.of())) {
                    List<Ingredient> ingredients = h.value().getIngredients().stream()
                            .filter(i -> !i.isEmpty()).toList();
                    // Skips recipes that consume the wanted item itself, which would need the
                    // result in order to make it.
                    if (ingredients.stream().anyMatch(i -> i.test(new ItemStack(want)))) continue;
                    // With no amounts, each non-empty ingredient counts as one unit. Reservations
                    // build up within the call, so three plank slots need three planks; with two
                    // in stock, the third is reported missing.
                    List<Ingredient> missing = missing(stock, ingredients, null);
                    Step step = new Step(Kind.CRAFT, h, null, h.value().getResultItem(level.registryAccess()).copy());
                    // The first fully covered recipe wins at once, so index order decides which
                    // recipe is preferred.
                    if (missing.isEmpty()) return step;
                    missingSets.add(missing);
                    candidates.add(step);
                }
            }
            if (means.bench()) {
                for (RecipeHolder<SmithingBenchRecipe> h : BENCH.getOrDefault(want, List.of())) {
                    SmithingBenchRecipe r = h.value();
                    // A bench recipe is considered only if every schematic it requires is among
                    // the worker's known schematics.
                    if (!new HashSet<>(means.schematics()).containsAll(r.getRequiredSchematics())) continue;
                    List<Ingredient> ingredients = new ArrayList<>();
                    List<Integer> amounts = new ArrayList<>();
                    benchIngredients(r, ingredients, amounts);
                    List<Ingredient> missing = missing(stock, ingredients, amounts);
                    Step step = new Step(Kind.SMITH, h, null, r.getOutput().copy());
                    if (missing.isEmpty()) return step;
                    missingSets.add(missing);
                    candidates.add(step);
                }
            }
            for (RecipeHolder<? extends AbstractCookingRecipe> h : COOKING.getOrDefault(want, List.of())) {
                // The recipe's type decides which station the worker needs. Cooking has a single
                // input, so only the first ingredient is checked.
                boolean blast = h.value().getType() == RecipeType.BLASTING;
                if (blast ? !means.blast() : !means.smelt()) continue;
                List<Ingredient> ingredients = List.of(h.value().getIngredients().get(0));
                List<Ingredient> missing = missing(stock, ingredients, null);
                Step step = new Step(Kind.COOK, h, null, h.value().getResultItem(level.registryAccess()).copy());
                if (missing.isEmpty()) return step;
                missingSets.add(missing);
                candidates.add(step);
            }
            // An alchemy mix is returned only when alchemyPossible passes; failing mixes are not
            // queued for the descent below.
            if (means.alchemy() != null) {
                for (FurnaceMix mix : FurnaceMix.all(level)) {
                    if (mix.output().getItem() != want) continue;
                    if (alchemyPossible(level, stock, means.alchemy(), mix)) {
                        return new Step(Kind.ALCHEMY, null, mix, mix.output().copy());
                    }
                }
            }
            // Descend into the missing parts of the first few candidates.
            for (List<Ingredient> missing : missingSets.subList(0, Math.min(4, missingSets.size()))) {
                for (Ingredient lack : missing) {
                    ItemStack[] options = lack.getItems();
                    for (int o = 0; o < Math.min(3, options.length); o++) {
                        ItemStack option = options[o];
                        if (option.isEmpty()) continue;
                        Step sub = plan(level, stock, option.getItem(), means, depth - 1, visiting);
                        if (sub != null) return sub;
                    }
                }
            }
            return null;
        } finally {
            visiting.remove(want);
        }
    }

    /**
     * The reason {@code want} cannot be made: a reason key and an optional
     * detail, such as a missing item or schematic id.
     */
    public static String[] explain(ServerLevel level, Stock stock, Item want, Means means) {
        // Returns a pair of key and detail. The checks run in order, so an item made only by the
        // bench reports bench, then schematic, then missing before any other case is tried.
        index(level);
        List<RecipeHolder<CraftingRecipe>> crafting = CRAFTING.getOrDefault(want, List.of());
        List<RecipeHolder<SmithingBenchRecipe>> bench = BENCH.getOrDefault(want, List.of());
        List<RecipeHolder<? extends AbstractCookingRecipe>> cooking = COOKING.getOrDefault(want, List.of());
        boolean mix = FurnaceMix.all(level).stream().anyMatch(m -> m.output().getItem() == want);
        if (crafting.isEmpty() && bench.isEmpty() && cooking.isEmpty() && !mix) return new String[]{"none", null};
        if (!bench.isEmpty() && crafting.isEmpty() && cooking.isEmpty() && !mix) {
            if (!means.bench()) return new String[]{"bench", null};
            RecipeHolder<SmithingBenchRecipe> known = null;
            ResourceLocation lacking = null;
            for (RecipeHolder<SmithingBenchRecipe> h : bench) {
                List<ResourceLocation> need = h.value().getRequiredSchematics();
                if (new HashSet<>(means.schematics()).containsAll(need)) {
                    known = h;
                    break;
                }
                // lacking is overwritten on each pass, so it ends as the last unknown schematic of
                // the last recipe examined.
                for (ResourceLocation id : need) if (!means.schematics().contains(id)) lacking = id;
            }
            if (known == null) return new String[]{"schematic", lacking == null ? "?" : lacking.toString()};
            List<Ingredient> ingredients = new ArrayList<>();
            List<Integer> amounts = new ArrayList<>();
            benchIngredients(known.value(), ingredients, amounts);
            // Names a missing ingredient of the first recipe whose schematics are all known.
            return lack(stock, ingredients, amounts);
        }
        // Reports a lacking table only when crafting is the sole way to make the item.
        if (!crafting.isEmpty() && cooking.isEmpty() && bench.isEmpty() && !mix && !means.table()) {
            return new String[]{"table", null};
        }
        if (mix && crafting.isEmpty() && cooking.isEmpty() && bench.isEmpty()
                && means.alchemy() == null) {
            return new String[]{"alchemy", null};
        }
        // Only the first crafting recipe is examined, and only its first missing ingredient is
        // named.
        if (!crafting.isEmpty() && means.table()) {
            List<Ingredient> ingredients = crafting.get(0).value().getIngredients().stream()
                    .filter(i -> !i.isEmpty()).toList();
            return lack(stock, ingredients, null);
        }
        // Reports the first cooking recipe's input whether or not a furnace is available.
        if (!cooking.isEmpty()) {
            return lack(stock, List.of(cooking.get(0).value().getIngredients().get(0)), null);
        }
        // Reached when a mix makes the item but none of the earlier cases applied.
        if (mix) return new String[]{"molten", null};
        // Reached, for example, when bench and crafting recipes exist but there is no table and no
        // cooking recipe or mix.
        return new String[]{"none", null};
    }

    /**
     * Names the first missing ingredient by the registry id of its first item option, skipping
     * ingredients that list no items. If nothing is missing, the detail is null.
     */
    private static String[] lack(Stock stock, List<Ingredient> ingredients, @Nullable List<Integer> amounts) {
        for (Ingredient i : missing(stock, ingredients, amounts)) {
            ItemStack[] options = i.getItems();
            if (options.length > 0) {
                return new String[]{"missing", BuiltInRegistries.ITEM.getKey(options[0].getItem()).toString()};
            }
        }
        return new String[]{"missing", null};
    }

    /**
     * Resetting before and after makes the answer depend only on the container contents and leaves
     * no reservations behind, including any a caller held. Within one call, reservations add up so
     * shared items are not counted twice.
     */
    private static List<Ingredient> missing(Stock stock, List<Ingredient> ingredients, @Nullable List<Integer> amounts) {
        stock.reset();
        List<Ingredient> missing = new ArrayList<>();
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ing = ingredients.get(i);
            int n = amounts == null ? 1 : amounts.get(i);
            if (!stock.reserve(ing, n)) missing.add(ing);
        }
        stock.reset();
        return missing;
    }

    /**
     * Reads the recipe's five fixed ingredient slots. Null, empty or non-positive slots are
     * skipped together, so the two output lists stay index-aligned.
     */
    private static void benchIngredients(SmithingBenchRecipe r, List<Ingredient> ingredients, List<Integer> amounts) {
        Ingredient[] ings = {r.getIngredient1(), r.getIngredient2(), r.getIngredient3(), r.getIngredient4(), r.getIngredient5()};
        int[] ams = {r.getAmount1(), r.getAmount2(), r.getAmount3(), r.getAmount4(), r.getAmount5()};
        for (int i = 0; i < 5; i++) {
            if (ings[i] == null || ings[i].isEmpty() || ams[i] <= 0) continue;
            ingredients.add(ings[i]);
            amounts.add(ams[i]);
        }
    }

    // ---------------------------------------------------------------------
    // Metallurgy — melts read from the kiln melting recipes.
    // ---------------------------------------------------------------------

    /** Kiln melting recipes producing the named molten. */
    public static List<KilnMeltingRecipe> meltsInto(ServerLevel level, ResourceLocation molten) {
        // Scans every kiln melting recipe on each call; there is no index for these.
        List<KilnMeltingRecipe> list = new ArrayList<>();
        for (RecipeHolder<KilnMeltingRecipe> h : level.getRecipeManager()
                .getAllRecipesFor(TensuraRecipes.KILN_MELTING_TYPE.get())) {
            if (molten.equals(h.value().getMoltenType())) list.add(h.value());
        }
        return list;
    }

    /** Stackable, non-damageable items that melt down into this molten. */
    public static Predicate<ItemStack> meltable(ServerLevel level, ResourceLocation molten) {
        List<KilnMeltingRecipe> recipes = meltsInto(level, molten);
        // The recipe list is captured once, so the predicate keeps using the recipes present when
        // it was made.
        return s -> {
            if (s.isDamageableItem()) return false;
            if (s.getMaxStackSize() <= 1) return false;
            return recipes.stream().anyMatch(r -> r.getInput().test(s));
        };
    }

    /**
     * The furnace must be formed. Each named side passes if the furnace already holds enough of
     * that molten, or if the stock has at least one meltable unit of it; the size of the shortfall
     * is not compared. For example, needing 100 with 40 held passes if any meltable item is
     * stored.
     */
    private static boolean alchemyPossible(ServerLevel level, Stock stock, AlchemicFurnaceBlockEntity furnace, FurnaceMix mix) {
        if (!furnace.formed()) return false;
        for (int side = 0; side < 2; side++) {
            ResourceLocation type = side == 0 ? mix.left() : mix.right();
            int amount = side == 0 ? mix.leftAmount() : mix.rightAmount();
            if (type == null) continue;
            double have = furnace.molten().getOrDefault(type, 0.0);
            if (have < amount && stock.count(meltable(level, type)) == 0) return false;
        }
        // The catalyst is satisfied by having none, by furnace slot 4 holding it, or by at least
        // one matching stack in the stock.
        return mix.catalyst() == null
                || furnace.items().getItem(4).is(mix.catalyst())
                || stock.count(s -> s.is(mix.catalyst())) > 0;
    }

    /**
     * Consume the step's inputs from the stock and produce the output. Returns
     * empty when the materials are not, after all, there.
     */
    public static ItemStack craft(ServerLevel level, Stock stock, Step step) {
        // Bench steps use the recipe's per-slot amounts, and crafting steps use one unit per
        // non-empty ingredient. Any other kind, or a step without a matching recipe, yields an
        // empty result.
        List<Ingredient> ingredients = new ArrayList<>();
        List<Integer> amounts = new ArrayList<>();
        if (step.kind() == Kind.SMITH
                && step.recipe() != null
                && step.recipe().value() instanceof SmithingBenchRecipe r) {
            benchIngredients(r, ingredients, amounts);
        } else if (step.kind() == Kind.CRAFT
                && step.recipe() != null
                && step.recipe().value() instanceof CraftingRecipe r) {
            for (Ingredient i : r.getIngredients()) {
                if (i.isEmpty()) continue;
                ingredients.add(i);
                amounts.add(1);
            }
        } else {
            return ItemStack.EMPTY;
        }
        // The reservation pass runs first, so nothing is removed unless every input is present
        // together.
        if (!missing(stock, ingredients, amounts).isEmpty()) return ItemStack.EMPTY;
        List<ItemStack> leftovers = new ArrayList<>();
        for (int i = 0; i < ingredients.size(); i++) {
            for (ItemStack used : stock.take(ingredients.get(i), amounts.get(i))) {
                // Each consumed unit that has a crafting remainder adds one copy of it; for
                // example, three milk buckets taken as one stack yield three empty buckets.
                ItemStack rest = used.getCraftingRemainingItem();
                for (int k = 0; k < used.getCount() && !rest.isEmpty(); k++) leftovers.add(rest.copy());
            }
        }
        // No position is passed, so a remainder that fits in no container is not placed anywhere.
        leftovers.forEach(l -> deliverAny(stock.containers, l, level, null));
        // A copy is returned so the Step's own output stack is never handed out.
        return step.output().copy();
    }

    /** Put a stack into the containers; what does not fit drops above {@code at}, if given. */
    public static void deliverAny(List<Container> into, ItemStack stack, ServerLevel level,
                                  @Nullable BlockPos at) {
        // Works on a copy so the caller's stack is not changed.
        ItemStack left = stack.copy();
        for (Container c : into) {
            for (int i = 0; i < c.getContainerSize() && !left.isEmpty(); i++) {
                // Slots that refuse the item are skipped. An empty slot takes the whole remaining
                // stack, while a matching stack of the same item and components is topped up to
                // its maximum size.
                if (!c.canPlaceItem(i, left)) continue;
                ItemStack in = c.getItem(i);
                if (in.isEmpty()) {
                    c.setItem(i, left.copy());
                    left = ItemStack.EMPTY;
                } else if (ItemStack.isSameItemSameComponents(in, left) && in.getCount() < in.getMaxStackSize()) {
                    int move = Math.min(left.getCount(), in.getMaxStackSize() - in.getCount());
                    in.grow(move);
                    left.shrink(move);
                }
            }
            // Containers are filled one at a time in list order, and each container visited is
            // marked changed even if nothing moved into it.
            c.setChanged();
            if (left.isEmpty()) return;
        }
        // Whatever is left spawns as an item entity centred on the block, one block above it.
        if (!left.isEmpty() && at != null) {
            level.addFreshEntity(new ItemEntity(
                    level, at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5, left));
        }
    }
}
