package org.cyvitix.fate_tensura_addon.block.steam;

import io.github.manasmods.tensura.recipe.RefiningRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.item.steam.SteamModuleItem;
import org.cyvitix.fate_tensura_addon.item.steam.SteamRecipes;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Angrboda - the steam engine hub.
 * <p>
 * It links the working stations and locomotive depots of its owner within
 * range and runs them from one inventory: it makes charcoal, smelts, grinds,
 * cooks, composts, brews potions from tensura refining recipes, and builds
 * Helter Skelters, which it posts as couriers, workers and guards. Fitted
 * modules add speed, storage, reach and the assembly lines for the Silver and
 * Gold grades.
 */
public class AngrbodaBlockEntity extends BlockEntity implements GeoBlockEntity {

    /** Slots added per Storage module. */
    public static final int PAGE = 54;
    /** The fixed trash buffer: 27 slots, echoing a chest. */
    public static final int TRASH_SLOTS = 27;
    /** Leaves per bone meal. */
    public static final int LEAVES_PER_BONE_MEAL = 8;
    /** Storage before any module. */
    public static final int BASE_STORAGE = 108;
    /** Storage ceiling with every Storage module. */
    public static final int MAX_STORAGE = BASE_STORAGE + PAGE * 4;
    /** Ticks per unit of engine work (charcoal, grinding, cooking, compost). */
    public static final int CHARCOAL_TICKS = 40;
    /** Blocks the throne links without the network module. */
    public static final int LINK_RADIUS = 48;
    /** Extra blocks of reach each network module adds. */
    public static final int NETWORK_RANGE = 32;
    /** Most couriers the hub wants at once. */
    public static final int MAX_COURIERS = 8;
    /** Ticks per production attempt for a new Helter Skelter. */
    public static final int PRODUCE_TICKS = 1200;
    /** Ticks per brew cycle, with the base Medicine module. */
    public static final int BREW_TICKS = 200;

    /** The engine's module slots, each with the most that can be fitted. */
    public enum Module {
        FURNACE(4),
        MEDICINE(4),
        STORAGE(4),
        NETWORK(4),
        COOKING(1),
        GRINDING(1),
        COMPOST(1),
        SILVER_ASSEMBLY(1),
        GOLD_ASSEMBLY(1),
        TRASH(1);

        public final int max;

        Module(int max) {
            this.max = max;
        }
    }

    private static final TagKey<Item> RAW_MATERIALS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "raw_materials"));
    private static final TagKey<Item> ORES = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "ores"));

    @Nullable
    private UUID owner;
    /** Modules per {@link Module}. */
    private final int[] modules = new int[Module.values().length];
    /** The grade the queen is currently building. */
    private HelterSkelterEntity.Grade buildGrade = HelterSkelterEntity.Grade.BRONZE;
    private final List<UUID> crew = new ArrayList<>();
    private final List<BlockPos> stations = new ArrayList<>();
    private int produceTimer;
    private int furnaceTimer;
    private int workTimer;
    private int brewTimer;
    /** What is keeping the throne from building, for its screen. */
    private String produceBlocker = "";
    /** What is keeping idle couriers undeployed, for its screen. */
    private String staffBlocker = "";

    /**
     * The container always has MAX_STORAGE (108 + 54 * 4 = 324) slots. capacity() decides how many
     * of them every loop here reads, so slots past it are never counted, filled or purged.
     */
    private final SimpleContainer storage = new SimpleContainer(MAX_STORAGE) {
        @Override
        public boolean stillValid(Player player) {
            // 100.0 is 10 blocks squared, measured from the centre of the engine block.
            return !isRemoved() && player.distanceToSqr(AngrbodaBlockEntity.this.worldPosition.getCenter()) < 100.0;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding marks the block entity dirty, so changes to the contents get saved with
            // the chunk.
            AngrbodaBlockEntity.this.setChanged();
        }
    };

    /** The Trash module's filter: whatever it holds is dumped when it arrives. */
    private final SimpleContainer trashFilter = new SimpleContainer(TRASH_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            AngrbodaBlockEntity.this.setChanged();
        }
    };

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AngrbodaBlockEntity(BlockPos pos, BlockState state) {
        super(AllBlocks.ANGRBODA_BLOCK_ENTITY.get(), pos, state);
    }

    @Nullable
    public UUID getOwner() {
        return this.owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        this.setChanged();
    }

    public int modules(Module module) {
        return this.modules[module.ordinal()];
    }

    public boolean hasMedicine() {
        return this.modules(Module.MEDICINE) > 0;
    }

    /** The module an item supplies, or {@code null}. */
    @Nullable
    public static Module moduleOf(ItemStack stack) {
        if (stack.is(Fate_tensura_addon.MEDICINE_MODULE.get())) {
            return Module.MEDICINE;
        }
        if (stack.getItem() instanceof SteamModuleItem item) {
            return item.engineModule();
        }
        return null;
    }

    /** The item that installs one module. */
    public static ItemStack itemOf(Module module) {
        Item item = switch (module) {
            case FURNACE -> Fate_tensura_addon.FURNACE_MODULE.get();
            case MEDICINE -> Fate_tensura_addon.MEDICINE_MODULE.get();
            case STORAGE -> Fate_tensura_addon.STORAGE_MODULE.get();
            case NETWORK -> Fate_tensura_addon.NETWORK_MODULE.get();
            case COOKING -> Fate_tensura_addon.COOKING_MODULE.get();
            case GRINDING -> Fate_tensura_addon.GRINDING_MODULE.get();
            case COMPOST -> Fate_tensura_addon.COMPOST_MODULE.get();
            case SILVER_ASSEMBLY -> Fate_tensura_addon.SILVER_ASSEMBLY_MODULE.get();
            case GOLD_ASSEMBLY -> Fate_tensura_addon.GOLD_ASSEMBLY_MODULE.get();
            case TRASH -> Fate_tensura_addon.TRASH_MODULE.get();
        };
        return new ItemStack(item);
    }

    /**
     * Why a module cannot be fitted, or {@code null} if it can. The Gold
     * assembly line needs the Silver one first.
     */
    @Nullable
    public String cannotFit(Module module) {
        // Both reasons are translation keys for the screen.
        if (this.modules(module) >= module.max) {
            return "fate_tensura_addon.angrboda.module_full";
        }
        if (module == Module.GOLD_ASSEMBLY && this.modules(Module.SILVER_ASSEMBLY) == 0) {
            return "fate_tensura_addon.angrboda.needs_silver";
        }
        return null;
    }

    /**
     * Limits are not checked here; callers must consult cannotFit first.
     */
    public void fit(Module module) {
        this.modules[module.ordinal()]++;
        if (module == Module.STORAGE && this.level != null) {
            // The slot count seen through capabilities depends on capacity(), so cached handlers
            // must be dropped when a Storage module is fitted.
            this.level.invalidateCapabilities(this.worldPosition);
        }
        this.setChanged();
    }

    public HelterSkelterEntity.Grade buildGrade() {
        return this.buildGrade;
    }

    /** Bronze is always built; the better metals need their assembly line. */
    public boolean canBuild(HelterSkelterEntity.Grade grade) {
        return switch (grade) {
            case BRONZE -> true;
            case SILVER -> this.modules(Module.SILVER_ASSEMBLY) > 0;
            case GOLD -> this.modules(Module.GOLD_ASSEMBLY) > 0;
        };
    }

    public void setBuildGrade(HelterSkelterEntity.Grade grade) {
        // Grades without their assembly line are ignored silently.
        if (!this.canBuild(grade)) {
            return;
        }
        this.buildGrade = grade;
        this.setChanged();
    }

    public int linkRadius() {
        return LINK_RADIUS + NETWORK_RANGE * this.modules(Module.NETWORK);
    }

    /** Ticks per furnace cycle - starts at the charcoal interval, each Furnace module halves it. */
    public int furnaceInterval() {
        // Shifting halves the interval: 40, 20, 10, 5, then 40 >> 4 = 2, which the floor raises to
        // 3. So four Furnace modules give a cycle every 3 ticks.
        return Math.max(3, CHARCOAL_TICKS >> this.modules(Module.FURNACE));
    }

    /** Ticks per brew cycle - the first Medicine module runs at the base, each further one halves it. */
    public int brewInterval() {
        // The first module adds no shift. One to four modules give 200, 100, 50 and 25 ticks. At
        // the cap of four, the floor of 20 does not come into play.
        return Math.max(BREW_TICKS / 10, BREW_TICKS >> Math.max(0, this.modules(Module.MEDICINE) - 1));
    }

    public List<BlockPos> stations() {
        return this.stations;
    }

    public List<UUID> crew() {
        return this.crew;
    }

    public String produceBlocker() {
        return this.produceBlocker;
    }

    public String staffBlocker() {
        return this.staffBlocker;
    }

    public SimpleContainer storage() {
        return this.storage;
    }

    public SimpleContainer trashFilter() {
        return this.trashFilter;
    }

    /** Whether an item is on the trash filter (ignores components and counts). */
    public boolean isTrash(ItemStack stack) {
        // Without a Trash module nothing is trash, whatever the filter holds. Empty stacks never
        // match.
        if (this.modules(Module.TRASH) == 0 || stack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < TRASH_SLOTS; i++) {
            if (ItemStack.isSameItem(this.trashFilter.getItem(i), stack)) {
                return true;
            }
        }
        return false;
    }

    /** Dumps whatever in storage has been moved onto the filter. */
    private void purge() {
        boolean changed = false;
        for (int i = 0; i < this.capacity(); i++) {
            // This also clears filtered items that reached a slot without going through insert.
            if (this.isTrash(this.storage.getItem(i))) {
                this.storage.setItem(i, ItemStack.EMPTY);
                changed = true;
            }
        }
        if (changed) {
            this.storage.setChanged();
        }
    }

    public int capacity() {
        return BASE_STORAGE + PAGE * this.modules(Module.STORAGE);
    }

    /** Counts stored items matching a predicate. */
    public int count(Predicate<ItemStack> filter) {
        int total = 0;
        for (int i = 0; i < this.capacity(); i++) {
            ItemStack s = this.storage.getItem(i);
            if (!s.isEmpty() && filter.test(s)) {
                total += s.getCount();
            }
        }
        return total;
    }

    /** Removes up to {@code amount} of items matching a predicate, returning what was taken. */
    public List<ItemStack> take(Predicate<ItemStack> filter, int amount) {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < this.capacity() && amount > 0; i++) {
            ItemStack s = this.storage.getItem(i);
            if (!s.isEmpty() && filter.test(s)) {
                // split shrinks the stored stack in place, so a slot can be left empty. The result
                // may be several pieces taken from different slots.
                ItemStack got = s.split(Math.min(amount, s.getCount()));
                amount -= got.getCount();
                out.add(got);
            }
        }
        if (!out.isEmpty()) {
            this.storage.setChanged();
        }
        return out;
    }

    /** Stores as much as fits, returning the leftover. */
    public ItemStack insert(ItemStack stack) {
        // Filtered items are destroyed on arrival.
        if (this.isTrash(stack)) {
            // A filtered item counts as fully accepted, so the caller sees no leftover and the
            // item is gone.
            return ItemStack.EMPTY;
        }

        // The caller's stack is never changed; the remainder is returned as a separate stack.
        ItemStack left = stack.copy();
        // Pass 0 tops up matching stacks that are not full. Pass 1 puts the rest into the first
        // empty slot, so existing stacks fill before new slots are opened.
        for (int pass = 0; pass < 2 && !left.isEmpty(); pass++) {
            for (int i = 0; i < this.capacity() && !left.isEmpty(); i++) {
                ItemStack here = this.storage.getItem(i);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, left)
                        && here.getCount() < here.getMaxStackSize()) {
                    int moved = Math.min(left.getCount(), here.getMaxStackSize() - here.getCount());
                    here.grow(moved);
                    left.shrink(moved);
                } else if (pass == 1 && here.isEmpty()) {
                    this.storage.setItem(i, left);
                    left = ItemStack.EMPTY;
                }
            }
        }
        this.storage.setChanged();
        return left;
    }

    /** Whether {@link #insert} could take {@code stack} at all. */
    public boolean hasRoomFor(ItemStack stack) {
        for (int i = 0; i < this.capacity(); i++) {
            // True as soon as there is an empty slot or one matching stack with room for the whole
            // count. Room spread across several part-filled stacks is not added up.
            ItemStack here = this.storage.getItem(i);
            if (here.isEmpty()) {
                return true;
            }
            if (ItemStack.isSameItemSameComponents(here, stack)
                    && here.getCount() + stack.getCount() <= here.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /** Item/block pairs the hub packs and unpacks on demand. */
    private static final Item[][] PACKS = {
            {Items.IRON_INGOT, Items.IRON_BLOCK},
            {Items.GOLD_INGOT, Items.GOLD_BLOCK},
            {Items.COPPER_INGOT, Items.COPPER_BLOCK},
            {Items.COAL, Items.COAL_BLOCK},
            {Items.REDSTONE, Items.REDSTONE_BLOCK},
            {Items.DIAMOND, Items.DIAMOND_BLOCK},
    };

    /**
     * Packs and unpacks materials so each shortfall can be met from either form
     * in the pool.
     */
    private void prepare(List<SteamRecipes.Cost> costs) {
        for (SteamRecipes.Cost cost : costs) {
            Item wanted = cost.item().get();
            for (Item[] pack : PACKS) {
                // The shortfall is recounted for every pair, so a cost met by an earlier
                // conversion stops the loop at once.
                int missing = cost.count() - this.count(cost::matches);
                if (missing <= 0) {
                    break;
                }
                if (wanted == pack[1]) {
                    // Blocks wanted, ingots on hand: pack what is needed.
                    while (missing > 0 && this.count(s -> s.is(pack[0])) >= 9
                            && this.hasRoomFor(new ItemStack(pack[1]))) {
                        this.take(s -> s.is(pack[0]), 9);
                        this.insert(new ItemStack(pack[1]));
                        missing--;
                    }
                } else if (wanted == pack[0]) {
                    // Ingots wanted, blocks on hand: unpack what is needed.
                    while (missing > 0 && this.count(s -> s.is(pack[1])) >= 1
                            && this.hasRoomFor(new ItemStack(pack[0], 9))) {
                        this.take(s -> s.is(pack[1]), 1);
                        this.insert(new ItemStack(pack[0], 9));
                        // Unpacking works in whole blocks, so the shortfall can go below zero. For
                        // example, 4 ingots wanted with 0 on hand gives missing 4; one block is
                        // unpacked, 9 ingots land and missing becomes -5.
                        missing -= 9;
                    }
                }
            }
        }
    }

    private boolean hasAll(List<SteamRecipes.Cost> costs) {
        for (SteamRecipes.Cost cost : costs) {
            if (this.count(cost::matches) < cost.count()) {
                return false;
            }
        }
        return true;
    }

    private void takeAll(List<SteamRecipes.Cost> costs) {
        for (SteamRecipes.Cost cost : costs) {
            this.take(cost::matches, cost.count());
        }
    }

    /** One conversion: takes from the pool and materializes the output. */
    private boolean convert(Predicate<ItemStack> input, int amount, ItemStack output) {
        // Input amount and room for the output are both checked before anything is taken, so a
        // failed conversion changes nothing.
        if (output.isEmpty() || this.count(input) < amount || !this.hasRoomFor(output)) {
            return false;
        }
        this.take(input, amount);
        this.insert(output.copy());
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AngrbodaBlockEntity hub) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // Charcoal and smelting, run entirely off the pool.
        if (++hub.furnaceTimer >= hub.furnaceInterval()) {
            hub.furnaceTimer = 0;
            // Charcoal is made even with no Furnace module; smelting needs at least one.
            hub.convert(s -> s.is(ItemTags.LOGS_THAT_BURN), 1, new ItemStack(Items.CHARCOAL));
            if (hub.modules(Module.FURNACE) > 0) {
                hub.smelt(server);
            }
        }

        // Grinding, cooking, composting and bottle making share one slower cadence.
        if (++hub.workTimer >= CHARCOAL_TICKS) {
            hub.workTimer = 0;
            if (hub.modules(Module.GRINDING) > 0) {
                hub.convert(s -> s.is(Items.COBBLESTONE) || s.is(Items.STONE) || s.is(Items.GRAVEL)
                        || s.is(Items.COBBLED_DEEPSLATE), 1, new ItemStack(Items.SAND));
            }
            if (hub.modules(Module.COOKING) > 0) {
                hub.cook(server);
            }
            if (hub.modules(Module.COMPOST) > 0) {
                hub.convert(s -> s.is(ItemTags.LEAVES), LEAVES_PER_BONE_MEAL, new ItemStack(Items.BONE_MEAL));
            }
            // Blows bottles from glass while fewer than 16 are stored.
            if (hub.hasMedicine() && hub.count(s -> s.is(Items.GLASS_BOTTLE)) < 16) {
                hub.convert(s -> s.is(Items.GLASS), 3, new ItemStack(Items.GLASS_BOTTLE, 3));
            }
        }
        // The brew timer only advances while a Medicine module is fitted, because the && skips the
        // increment otherwise.
        if (hub.hasMedicine() && ++hub.brewTimer >= hub.brewInterval()) {
            hub.brewTimer = 0;
            hub.brew(server);
        }

        // Scan, prune and staff run in this order, so staffing sees fresh station lists and no
        // dead crew.
        if (server.getGameTime() % 100 == 0) {
            hub.scanStations(server);
            hub.pruneCrew(server);
            hub.staff(server);
        }
        if (++hub.produceTimer >= PRODUCE_TICKS) {
            hub.produceTimer = 0;
            hub.produce(server);
        }

        // Ambient rumbling and chimney smoke.
        if (server.getGameTime() % 30 == 0) {
            hub.rumble(server);
        }
        // The trash module dumps on arrival.
        if (server.getGameTime() % 20 == 0) {
            hub.purge();
        }
        if (server.getGameTime() % 20 == 0) {
            for (int[] c : CHIMNEYS) {
                server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        pos.getX() + 0.5 + c[0], pos.getY() + 3.2, pos.getZ() + 0.5 + c[1],
                        1, 0.1, 0.1, 0.1, 0.01);
            }
        }
    }

    /** Pistons cycling, fire crackling, and now and then a boiler venting. */
    private void rumble(ServerLevel level) {
        RandomSource random = level.random;
        level.playSound(null, this.worldPosition,
                random.nextBoolean() ? SoundEvents.PISTON_EXTEND : SoundEvents.PISTON_CONTRACT,
                SoundSource.BLOCKS, 0.5F, 0.45F + random.nextFloat() * 0.1F);
        // The crackle plays on one cycle in three and the vent on one in five; the piston pitch
        // varies between 0.45 and 0.55.
        if (random.nextInt(3) == 0) {
            level.playSound(null, this.worldPosition, SoundEvents.BLASTFURNACE_FIRE_CRACKLE,
                    SoundSource.BLOCKS, 1.2F, 0.6F);
        }
        if (random.nextInt(5) == 0) {
            level.playSound(null, this.worldPosition.above(2), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.35F, 0.6F + random.nextFloat() * 0.2F);
        }
    }

    /** The four chimney tops, as offsets from the Engine block. */
    private static final int[][] CHIMNEYS = {{-2, -2}, {2, -2}, {-2, 2}, {2, 2}};

    /** Smelts one ore, raw material or glass-making item by its smelting recipe. */
    private void smelt(ServerLevel level) {
        for (int i = 0; i < this.capacity(); i++) {
            ItemStack s = this.storage.getItem(i);
            // Only raw materials, ores and glass-making items are smelted, one item per cycle. The
            // first slot whose conversion succeeds ends the cycle.
            if (s.isEmpty() || !(s.is(RAW_MATERIALS) || s.is(ORES) || s.is(ItemTags.SMELTS_TO_GLASS))) {
                continue;
            }
            Optional<ItemStack> result = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(s), level)
                    .map(h -> h.value().getResultItem(level.registryAccess()));
            // The input matches by item and ignores components, so the unit can come from any
            // stack of that item.
            if (result.isPresent() && this.convert(x -> ItemStack.isSameItem(x, s), 1, result.get())) {
                return;
            }
        }
    }

    /** Cooks one food item by its smoking recipe. */
    private void cook(ServerLevel level) {
        for (int i = 0; i < this.capacity(); i++) {
            ItemStack s = this.storage.getItem(i);
            if (s.isEmpty()) {
                continue;
            }
            Optional<ItemStack> result = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMOKING, new SingleRecipeInput(s), level)
                    .map(h -> h.value().getResultItem(level.registryAccess()));
            if (result.isPresent() && this.convert(x -> ItemStack.isSameItem(x, s), 1, result.get())) {
                return;
            }
        }
        // Plain fallback: wheat always finds a hearth.
        this.convert(s -> s.is(Items.WHEAT), 3, new ItemStack(Items.BREAD));
    }

    /**
     * Brews one potion per cycle: finds a tensura refining recipe with a potion
     * output whose inputs are all in the pool, and materializes the output.
     */
    @SuppressWarnings("unchecked")
    private void brew(ServerLevel level) {
        // The recipe type is looked up by id each cycle. If it is not registered, no brewing
        // happens.
        RecipeType<RefiningRecipe> type = (RecipeType<RefiningRecipe>) BuiltInRegistries.RECIPE_TYPE
                .get(ResourceLocation.fromNamespaceAndPath("tensura", "refining"));
        if (type == null) {
            return;
        }
        for (RecipeHolder<RefiningRecipe> holder : level.getRecipeManager().getAllRecipesFor(type)) {
            RefiningRecipe recipe = holder.value();
            ItemStack output = recipe.getOutput();
            // Only outputs whose item id path contains "potion" are brewed.
            if (output.isEmpty() || !BuiltInRegistries.ITEM.getKey(output.getItem()).getPath().contains("potion")) {
                continue;
            }
            ItemStack input = recipe.getInput();
            List<Ingredient> extras = new ArrayList<>();
            for (Ingredient i : List.of(recipe.getIngredient1(), recipe.getIngredient2(),
                    recipe.getIngredient3(), recipe.getIngredient4(), recipe.getIngredient5())) {
                if (i != null && !i.isEmpty()) {
                    extras.add(i);
                }
            }
            if (!input.isEmpty() && this.count(s -> ItemStack.isSameItem(s, input)) < input.getCount()) {
                continue;
            }
            // Every input and the output room are checked before anything is taken, so a recipe
            // that fails consumes nothing. At most one potion is made per cycle.
            boolean ok = this.canCover(input, extras);
            if (!ok || !this.hasRoomFor(output)) {
                continue;
            }
            if (!input.isEmpty()) {
                this.take(s -> ItemStack.isSameItem(s, input), input.getCount());
            }
            for (Ingredient i : extras) {
                this.take(i, 1);
            }
            this.insert(output.copy());
            level.playSound(null, this.worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.8F, 0.9F);
            return;
        }
    }

    /** Whether the pool holds the input and one item per ingredient at once, taken in slot order. */
    private boolean canCover(ItemStack input, List<Ingredient> extras) {
        List<ItemStack> pool = new ArrayList<>();
        for (int k = 0; k < this.capacity(); k++) {
            pool.add(this.storage.getItem(k).copy());
        }
        int need = input.isEmpty() ? 0 : input.getCount();
        for (ItemStack s : pool) {
            if (need > 0 && !s.isEmpty() && ItemStack.isSameItem(s, input)) {
                int n = Math.min(need, s.getCount());
                s.shrink(n);
                need -= n;
            }
        }
        if (need > 0) {
            return false;
        }
        for (Ingredient i : extras) {
            boolean found = false;
            for (ItemStack s : pool) {
                if (!s.isEmpty() && i.test(s)) {
                    s.shrink(1);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private void scanStations(ServerLevel level) {
        // Both lists are rebuilt from scratch every scan, so a station that moved out of range or
        // changed owner is unlinked.
        this.stations.clear();
        this.depots.clear();
        int r = this.linkRadius();
        // Arithmetic shift by 4 turns block coordinates into chunk coordinates and rounds
        // negatives down, so the box covers every chunk the radius can reach.
        for (int cx = (this.worldPosition.getX() - r) >> 4; cx <= (this.worldPosition.getX() + r) >> 4; cx++) {
            for (int cz = (this.worldPosition.getZ() - r) >> 4; cz <= (this.worldPosition.getZ() + r) >> 4; cz++) {
                // getChunkNow does not load chunks. Stations and depots in unloaded chunks drop
                // out of the lists until the next scan finds them loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    // Depots of the same owner within range.
                    if (be instanceof LocomotiveDepotBlockEntity depot
                            && this.owner != null && this.owner.equals(depot.getOwner())
                            && be.getBlockPos().distSqr(this.worldPosition) <= (double) r * r) {
                        this.depots.add(be.getBlockPos());
                    }
                    if (!(be instanceof WorkingStationBlockEntity station)) {
                        continue;
                    }
                    // Only linked within range, only the same owner's stations.
                    if (this.owner != null && this.owner.equals(station.getOwner())
                            && be.getBlockPos().distSqr(this.worldPosition) <= (double) r * r) {
                        this.stations.add(be.getBlockPos());
                        station.setHub(this.worldPosition);
                    }
                }
            }
        }
    }

    private void pruneCrew(ServerLevel level) {
        if (this.crew.removeIf(id -> {
            // Only crew that are loaded and dead are dropped. An id whose entity is not loaded
            // stays in the crew.
            if (level.getEntity(id) instanceof HelterSkelterEntity hs && !hs.isAlive()) {
                return true;
            }
            return false;
        })) {
            this.setChanged();
        }
    }

    /** Loaded crew members posted as couriers at this hub. */
    public List<HelterSkelterEntity> couriers(ServerLevel level) {
        List<HelterSkelterEntity> out = new ArrayList<>();
        for (UUID id : this.crew) {
            if (level.getEntity(id) instanceof HelterSkelterEntity hs
                    && hs.getRole() == HelterSkelterEntity.Role.COURIER
                    && this.worldPosition.equals(hs.getStation())) {
                out.add(hs);
            }
        }
        return out;
    }

    private int wantedCouriers() {
        // At least one courier even with no stations, and at most eight. For example, 3 stations
        // want 3 and 12 stations want 8.
        return Math.min(MAX_COURIERS, Math.max(1, this.stations.size()));
    }

    /** Open worker places across the linked stations, or open guard places if no workers are missing. */
    private int missingHands(ServerLevel level) {
        int workers = 0;
        int guards = 0;
        for (BlockPos p : this.stations) {
            WorkingStationBlockEntity station = WorkingStationBlockEntity.at(level, p);
            if (station == null) {
                continue;
            }
            workers += Math.max(0, station.maxWorkers() - station.count(level, HelterSkelterEntity.Role.WORK));
            guards += Math.max(0, guardsWanted(station) - station.count(level, HelterSkelterEntity.Role.GUARD));
        }
        // Guard places only count once no worker place is open anywhere.
        return workers > 0 ? workers : guards;
    }

    private static int guardsWanted(WorkingStationBlockEntity station) {
        return station.job() == WorkingStationBlock.Job.GUARD ? station.maxGuards() : 1;
    }

    /** The materials of a Helter Skelter body: its core recipe without the steam reactor. */
    public static List<SteamRecipes.Cost> body(HelterSkelterEntity.Grade grade) {
        SteamRecipes.Recipe core = SteamRecipes.byId("helter_skelter_core_" + grade.name().toLowerCase(Locale.ROOT));
        List<SteamRecipes.Cost> out = new ArrayList<>();
        if (core != null) {
            for (SteamRecipes.Cost cost : core.materials()) {
                // Every cost that accepts a steam reactor is left out of the body.
                if (!cost.matches(new ItemStack(Fate_tensura_addon.STEAM_REACTOR.get()))) {
                    out.add(cost);
                }
            }
        }
        return out;
    }

    /** Forges a Helter Skelter when short of couriers. */
    private void produce(ServerLevel level) {
        if (this.owner == null) {
            return;
        }
        // The target is the wanted couriers plus the open posts they would fill.
        int wanted = this.wantedCouriers() + this.missingHands(level);
        if (this.couriers(level).size() >= wanted
                || this.crew.size() >= MAX_COURIERS + this.stations.size() * 2 * MAX_COURIERS) {
            this.produceBlocker = "";
            return;
        }

        // This falls back to Bronze if the chosen grade's assembly line is not fitted.
        HelterSkelterEntity.Grade grade = this.canBuild(this.buildGrade) ? this.buildGrade : HelterSkelterEntity.Grade.BRONZE;
        List<SteamRecipes.Cost> body = body(grade);
        this.prepare(body);
        if (!this.hasAll(body)) {
            this.produceBlocker = "fate_tensura_addon.angrboda.blocked." + grade.name().toLowerCase(Locale.ROOT);
            return;
        }

        HelterSkelterEntity hs = AllEntities.HELTER_SKELTER.get().create(level, null,
                this.worldPosition.relative(Direction.NORTH, 3), MobSpawnType.MOB_SUMMONED, false, false);
        // If the entity cannot be created, the materials have not been taken yet, so nothing is
        // lost.
        if (hs == null) {
            return;
        }
        // Materials are only consumed once the new entity exists.
        this.takeAll(body);
        hs.setGrade(grade);
        Player player = level.getPlayerByUUID(this.owner);
        // An online owner is bound as the player; otherwise only by UUID.
        if (player != null) {
            hs.bindTo(player);
        } else {
            hs.bindTo(this.owner);
        }
        hs.setHub(this.worldPosition);
        hs.postTo(this.worldPosition, HelterSkelterEntity.Role.COURIER);
        level.addFreshEntity(hs);
        this.crew.add(hs.getUUID());
        this.produceBlocker = "";
        level.sendParticles(ParticleTypes.CLOUD, hs.getX(), hs.getY() + 1.0, hs.getZ(), 16, 0.5, 0.6, 0.5, 0.03);
        level.playSound(null, this.worldPosition, SoundEvents.IRON_GOLEM_REPAIR, SoundSource.BLOCKS, 1.0F, 0.7F);
        this.setChanged();
    }

    /** Posts idle couriers as workers and guards across the linked stations. */
    private void staff(ServerLevel level) {
        List<HelterSkelterEntity> idle = new ArrayList<>(this.couriers(level));
        // Couriers carrying cargo are not counted as idle.
        idle.removeIf(HelterSkelterEntity::hasCargo);
        this.staffBlocker = "";

        // Workers first; one idle courier is always kept back for hauling.
        boolean workersShort = false;
        for (BlockPos p : this.stations) {
            WorkingStationBlockEntity station = WorkingStationBlockEntity.at(level, p);
            if (station == null) {
                continue;
            }
            while (station.count(level, HelterSkelterEntity.Role.WORK) < station.maxWorkers()
                    && station.hasRoomFor(level, HelterSkelterEntity.Role.WORK)) {
                // This is set whenever a station lacks workers and has room, even if nobody could
                // be sent. That alone keeps the guard loop below from running.
                workersShort = true;
                // Keeping one courier back means a single idle courier is never posted away.
                if (idle.size() <= 1 || !this.send(level, idle, station, HelterSkelterEntity.Role.WORK)) {
                    break;
                }
            }
        }
        if (workersShort) {
            return;
        }
        // Guards only once no station lacks workers.
        for (BlockPos p : this.stations) {
            WorkingStationBlockEntity station = WorkingStationBlockEntity.at(level, p);
            if (station == null) {
                continue;
            }
            // The whole loop runs in its condition, one guard per pass, until a check fails.
            while (station.count(level, HelterSkelterEntity.Role.GUARD) < guardsWanted(station)
                    && station.hasRoomFor(level, HelterSkelterEntity.Role.GUARD)
                    && idle.size() > 1
                    && this.send(level, idle, station, HelterSkelterEntity.Role.GUARD)) {
                // sent
            }
        }
    }

    /** Sends one suitable idle train to one station, commissioning a tool if need be. */
    private boolean send(ServerLevel level, List<HelterSkelterEntity> idle, WorkingStationBlockEntity station,
            HelterSkelterEntity.Role role) {
        for (HelterSkelterEntity hs : idle) {
            if (station.job().canPost(hs.getTool(), role)) {
                // Removing from the list inside the for-each is only safe because the method
                // returns straight after; any further iteration would fail.
                idle.remove(hs);
                hs.postTo(station.getBlockPos(), role);
                station.addWorker(hs.getUUID());
                return true;
            }
        }
        // Nobody suitable: build the tool for the last idle courier.
        String tool = role == HelterSkelterEntity.Role.GUARD ? "steam_power_sword"
                : switch (station.job()) {
                    case MINING -> "steam_drill";
                    case LUMBER -> "steam_chainsaw";
                    case FARMING -> "steam_tractor";
                    case GUARD -> "steam_power_sword";
                };
        SteamRecipes.Recipe recipe = SteamRecipes.byId(tool);
        if (recipe == null) {
            return false;
        }
        this.prepare(recipe.materials());
        if (!this.hasAll(recipe.materials())) {
            // The blocker records the item id of the tool that could not be built.
            this.staffBlocker = BuiltInRegistries.ITEM.getKey(recipe.result().get()).toString();
            return false;
        }
        this.takeAll(recipe.materials());
        // The caller keeps more than one courier idle, so the list is not empty here.
        HelterSkelterEntity hs = idle.remove(idle.size() - 1);
        // The old tool goes back into storage.
        if (!hs.getMainHandItem().isEmpty()) {
            ItemStack left = this.insert(hs.getMainHandItem().copy());
            if (!left.isEmpty()) {
                hs.spawnAtLocation(left);
            }
        }
        hs.fit(new ItemStack(recipe.result().get()));
        hs.postTo(station.getBlockPos(), role);
        station.addWorker(hs.getUUID());
        level.sendParticles(ParticleTypes.CLOUD, hs.getX(), hs.getY() + 1.0, hs.getZ(), 8, 0.3, 0.4, 0.3, 0.02);
        return true;
    }

    /** Current reservations - station to the courier holding it. */
    private final Map<BlockPos, UUID> claims = new HashMap<>();
    /** When each reservation was made, so a vanished courier cannot hold one. */
    private final Map<BlockPos, Long> claimedAt = new HashMap<>();

    /**
     * A courier claims a station for the errand it is about to run, so two
     * couriers do not serve the same station at once. Reservations lapse after
     * 1200 ticks, whatever became of their holder.
     *
     * @return whether the reservation is the courier's
     */
    public boolean claim(BlockPos station, UUID courier) {
        // Claims are kept only in memory and are not saved, so a reload clears them.
        long now = this.level == null ? 0L : this.level.getGameTime();
        UUID holder = this.claims.get(station);
        // A different holder blocks the station only within 1200 ticks of its claim. The same
        // courier claiming again refreshes the timestamp.
        if (holder != null && !holder.equals(courier)
                && now - this.claimedAt.getOrDefault(station, 0L) < 1200) {
            return false;
        }
        this.claims.put(station, courier);
        this.claimedAt.put(station, now);
        return true;
    }

    public void unclaim(BlockPos station, UUID courier) {
        // Only the holder can release a claim.
        if (courier.equals(this.claims.get(station))) {
            this.claims.remove(station);
            this.claimedAt.remove(station);
        }
    }

    /** Takes a Helter Skelter into the crew as a courier of this hub. */
    public void enlist(HelterSkelterEntity hs) {
        hs.setHub(this.worldPosition);
        hs.postTo(this.worldPosition, HelterSkelterEntity.Role.COURIER);
        // Enlisting twice does not duplicate the crew entry.
        if (!this.crew.contains(hs.getUUID())) {
            this.crew.add(hs.getUUID());
        }
        this.setChanged();
    }

    public void crewLost(UUID id) {
        if (this.crew.remove(id)) {
            this.setChanged();
        }
    }

    /** Linked locomotive depots of the same owner. */
    private final List<BlockPos> depots = new ArrayList<>();

    public List<BlockPos> depots() {
        return this.depots;
    }

    /**
     * The owned throne nearest {@code pos} for {@code owner}, or {@code null}
     * if none covers it.
     */
    @Nullable
    public static AngrbodaBlockEntity nearestOwned(ServerLevel level, BlockPos pos, UUID owner) {
        // The search box uses the widest reach any hub can have (48 + 32 * 4 = 176 blocks). Each
        // hub is then held to its own linkRadius.
        int r = LINK_RADIUS + NETWORK_RANGE * Module.NETWORK.max;
        AngrbodaBlockEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int cx = (pos.getX() - r) >> 4; cx <= (pos.getX() + r) >> 4; cx++) {
            for (int cz = (pos.getZ() - r) >> 4; cz <= (pos.getZ() + r) >> 4; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof AngrbodaBlockEntity hub) || !owner.equals(hub.getOwner())) {
                        continue;
                    }
                    double d = be.getBlockPos().distSqr(pos);
                    if (d <= (double) hub.linkRadius() * hub.linkRadius() && d < bestDistance) {
                        bestDistance = d;
                        best = hub;
                    }
                }
            }
        }
        return best;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.owner != null) {
            tag.putUUID("Owner", this.owner);
        }
        CompoundTag mods = new CompoundTag();
        for (Module m : Module.values()) {
            // Modules are stored by name, so reordering the enum keeps saved counts.
            mods.putInt(m.name(), this.modules(m));
        }
        tag.put("Modules", mods);
        // The grade is stored by its position in the enum, so reordering HelterSkelterEntity.Grade
        // would change saved grades.
        tag.putInt("BuildGrade", this.buildGrade.ordinal());
        // Only the production timer is saved; the furnace, work and brew timers restart at zero
        // after a reload.
        tag.putInt("ProduceTimer", this.produceTimer);
        ListTag list = new ListTag();
        for (UUID id : this.crew) {
            list.add(NbtUtils.createUUID(id));
        }
        tag.put("Crew", list);
        CompoundTag items = new CompoundTag();
        ContainerHelper.saveAllItems(items, this.storage.getItems(), registries);
        tag.put("Storage", items);
        CompoundTag trash = new CompoundTag();
        ContainerHelper.saveAllItems(trash, this.trashFilter.getItems(), registries);
        tag.put("Trash", trash);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        CompoundTag mods = tag.getCompound("Modules");
        for (Module m : Module.values()) {
            // Missing keys read as 0, and counts above a module's maximum are clamped.
            this.modules[m.ordinal()] = Math.min(m.max, mods.getInt(m.name()));
        }
        // Older saves store furnaces and medicine as separate fields; read them too.
        if (tag.contains("Furnaces")) {
            // An old Furnaces field overrides the count read from Modules.
            this.modules[Module.FURNACE.ordinal()] = Math.min(Module.FURNACE.max, tag.getInt("Furnaces"));
        }
        if (tag.getBoolean("Medicine")) {
            this.modules[Module.MEDICINE.ordinal()] = Math.max(1, this.modules(Module.MEDICINE));
        }
        this.buildGrade = HelterSkelterEntity.Grade.of(tag.getInt("BuildGrade"));
        this.produceTimer = tag.getInt("ProduceTimer");
        this.crew.clear();
        // UUIDs are stored as int arrays, so the list is read with that element type.
        for (Tag t : tag.getList("Crew", Tag.TAG_INT_ARRAY)) {
            this.crew.add(NbtUtils.loadUUID(t));
        }
        // Clearing first means slots absent from the tag do not keep items from before the load.
        this.storage.getItems().clear();
        ContainerHelper.loadAllItems(tag.getCompound("Storage"), this.storage.getItems(), registries);
        this.trashFilter.getItems().clear();
        ContainerHelper.loadAllItems(tag.getCompound("Trash"), this.trashFilter.getItems(), registries);
    }

    @Nullable
    public static AngrbodaBlockEntity at(Level level, @Nullable BlockPos pos) {
        // The isLoaded check keeps this lookup from loading a chunk.
        if (pos == null || !level.isLoaded(pos)) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof AngrbodaBlockEntity hub ? hub : null;
    }

    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(RUN)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
