/*
 * Plans and carries out forge work for a workshop core. It scans the block entities in the forge
 * area and the castle interior to find furnaces, blast furnaces, the ledger, the alchemic furnace
 * and the blueprint fittings. nextSmithJob and nextEngineerJob each pick at most one Job by a
 * fixed priority order, and perform carries out a Job against the core's stores. perform re-reads
 * the world rather than trusting the planner, so a stale Job just returns false. Stock and Means
 * are rebuilt from the world on each call, and the class itself keeps no state beyond the slot
 * constants.
 */
package org.cyvitix.fate_tensura_addon.magus.work;

import io.github.manasmods.tensura.recipe.KilnMeltingRecipe;
import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;

import org.cyvitix.fate_tensura_addon.item.magus.CircuitItem;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.FurnaceMix;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

public final class ForgeWork {
    private ForgeWork() {}

    /**
     * Slot indexes of a vanilla furnace container: input, fuel, result.
     */
    private static final int IN = 0, FUEL = 1, OUT = 2;

    /**
     * Kinds of job; CRAFT is used for both crafting-table and smithing-bench steps, told apart by
     * the step's kind.
     */
    public enum Type {
        COLLECT,
        FUEL,
        LOAD,
        REPAIR,
        CRAFT,
        ALCHEMY,
        MELT
    }

    /**
     * One unit of work. at is the block the worker acts on; step carries the planned Smithing step
     * for CRAFT, ALCHEMY and recipe-driven LOAD; input and amount are read only by LOAD and MELT,
     * where amount caps how many items are taken.
     */
    public record Job(
            Type type,
            BlockPos at,
            @Nullable Smithing.Step step,
            @Nullable Item input,
            int amount) {}

    /**
     * Built level of the forge extension; zero or less means no forge, and fitting and both
     * next-job methods then return null.
     */
    public static int tier(WorkshopCoreBlockEntity core) {
        return core.extensionBuilt(WorkshopExtension.FORGE);
    }

    /**
     * The tier is raised to at least 1, so a core with no forge tier still gets the first-tier box
     * to scan.
     */
    public static AABB area(WorkshopCoreBlockEntity core) {
        return WorkshopExtension.FORGE.area(core.getBlockPos(), core.front(), Math.max(1, core.extensionTier(WorkshopExtension.FORGE)));
    }

    private static List<BlockEntity> blockEntities(ServerLevel level, AABB box) {
        List<BlockEntity> list = new ArrayList<>();
        // Block bounds become chunk coordinates by floor and a shift by 4 (16 blocks per chunk);
        // e.g. minX -5.5 floors to -6, and -6 >> 4 is -1. Chunks that are not loaded are skipped,
        // and a block entity counts only if its block centre lies inside the box.
        for (int cx = (int) Math.floor(box.minX) >> 4; cx <= (int) Math.floor(box.maxX) >> 4; cx++)
            for (int cz = (int) Math.floor(box.minZ) >> 4; cz <= (int) Math.floor(box.maxZ) >> 4; cz++)
                if (level.hasChunk(cx, cz))
                    for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values())
                        if (box.contains(be.getBlockPos().getCenter())) list.add(be);
        return list;
    }

    @Nullable
    public static ForgeLedgerBlockEntity ledger(ServerLevel level, WorkshopCoreBlockEntity core) {
        // Returns the first ledger met in chunk iteration order; any further ledgers in the area
        // are ignored.
        for (BlockEntity be : blockEntities(level, area(core)))
            if (be instanceof ForgeLedgerBlockEntity l) return l;
        return null;
    }

    /**
     * Only plain furnaces and blast furnaces are used; other AbstractFurnaceBlockEntity subclasses
     * such as smokers are left out.
     */
    private static List<AbstractFurnaceBlockEntity> cookers(ServerLevel level, WorkshopCoreBlockEntity core) {
        List<AbstractFurnaceBlockEntity> list = new ArrayList<>();
        for (BlockEntity be : blockEntities(level, area(core)))
            if (be instanceof FurnaceBlockEntity || be instanceof BlastFurnaceBlockEntity)
                list.add((AbstractFurnaceBlockEntity) be);
        return list;
    }

    /**
     * Walks the slots of the blueprint for the current forge tier and returns the world position
     * of the first slot of the given part whose block the part accepts, or null when none does.
     */
    @Nullable
    private static BlockPos fitting(ServerLevel level, WorkshopCoreBlockEntity core, WorkshopBlueprint.Part part) {
        if (tier(core) <= 0) return null;
        WorkshopBlueprint bp = WorkshopExtension.FORGE.blueprint(tier(core));
        for (WorkshopBlueprint.Slot slot : bp.slots()) {
            if (slot.part() != part) continue;
            BlockPos pos = bp.worldPos(core.getBlockPos(), core.front(), slot);
            if (part.accepts(level, pos, level.getBlockState(pos))) return pos;
        }
        return null;
    }

    @Nullable
    public static AlchemicFurnaceBlockEntity alchemicFurnace(ServerLevel level, WorkshopCoreBlockEntity core) {
        // A formed furnace in its blueprint slot wins; otherwise any formed alchemic furnace
        // inside the castle interior counts, with the grade clamped to 1..2 and the box grown by
        // one block.
        BlockPos built = fitting(level, core, WorkshopBlueprint.Part.ALCHEMIC);
        if (built != null && level.getBlockEntity(built) instanceof AlchemicFurnaceBlockEntity f && f.formed()) return f;
        AABB castle = WorkshopBlueprint.forGrade(Math.min(2, Math.max(1, core.grade()))).interior(core.getBlockPos()).inflate(1.0);
        for (BlockEntity be : blockEntities(level, castle))
            if (be instanceof AlchemicFurnaceBlockEntity f && f.formed()) return f;
        return null;
    }

    private static boolean blast(AbstractFurnaceBlockEntity cooker) {
        return cooker instanceof BlastFurnaceBlockEntity;
    }


    public static Smithing.Stock stock(ServerLevel level, WorkshopCoreBlockEntity core) {
        // Built fresh from the core's stores on every call, so counts reflect the containers as
        // they are right now.
        return new Smithing.Stock(WorkshopExtension.stores(level, core));
    }

    /**
     * Summarises what the workshop can do: crafting table, smithing bench, plain and blast
     * cooking, the alchemic furnace (looked up only when engineer is true) and the ledger's
     * schematics, or an empty list without a ledger.
     */
    private static Smithing.Means means(ServerLevel level, WorkshopCoreBlockEntity core, boolean engineer) {
        boolean smelt = false, blast = false;
        // Each cooker sets exactly one of the two flags, so one furnace of each kind is enough to
        // enable both.
        for (AbstractFurnaceBlockEntity c : cookers(level, core)) if (blast(c)) blast = true; else smelt = true;
        ForgeLedgerBlockEntity ledger = ledger(level, core);
        return new Smithing.Means(fitting(level, core, WorkshopBlueprint.Part.CRAFTING) != null,
                fitting(level, core, WorkshopBlueprint.Part.SMITHING) != null,
                smelt, blast, engineer ? alchemicFurnace(level, core) : null,
                ledger == null ? List.of() : ledger.schematics());
    }


    /**
     * Items a worker will put into a furnace's fuel slot: coals, coal blocks, blaze rods, burnable
     * logs and planks.
     */
    private static boolean fuel(ItemStack s) {
        return s.is(ItemTags.COALS) || s.is(Items.COAL_BLOCK) || s.is(Items.BLAZE_ROD)
                || s.is(ItemTags.LOGS_THAT_BURN) || s.is(ItemTags.PLANKS);
    }

    /**
     * Raw materials or ore blocks by the common tags; these are what the fallback LOAD job feeds
     * to cookers.
     */
    private static boolean ore(ItemStack s) {
        return s.is(Tags.Items.RAW_MATERIALS) || s.is(Tags.Items.ORES);
    }

    // Picks a cooker that can take the input, preferring a blast furnace.
    @Nullable
    private static AbstractFurnaceBlockEntity freeCooker(ServerLevel level, List<AbstractFurnaceBlockEntity> cookers, ItemStack input) {
        AbstractFurnaceBlockEntity best = null;
        for (AbstractFurnaceBlockEntity c : cookers) {
            ItemStack in = c.getItem(IN);
            // A cooker is skipped when its input holds a different item or components, or already
            // holds a full stack.
            if (!in.isEmpty() && (!ItemStack.isSameItemSameComponents(in, input) || in.getCount() >= in.getMaxStackSize())) continue;
            // Among cookers that can cook the input, the first one is kept until a blast furnace
            // appears, which then replaces a plain one; e.g. [plain A, plain B, blast C] picks A,
            // then C.
            if (!Smithing.cookable(level, input, blast(c)) || (best != null && (!blast(c) || blast(best)))) continue;
            best = c;
        }
        return best;
    }

    /**
     * Returns the most urgent forge job, in this order: empty a cooker's output, fuel an unlit
     * loaded cooker, repair a ledger item at the anvil, empty the alchemic furnace, work the
     * ledger's order lines, melt kiln-only ore, then load any ore into a cooker.
     */
    @Nullable
    public static Job nextSmithJob(ServerLevel level, WorkshopCoreBlockEntity core) {
        if (tier(core) <= 0) return null;
        List<AbstractFurnaceBlockEntity> cookers = cookers(level, core);
        Smithing.Stock stock = stock(level, core);
        for (AbstractFurnaceBlockEntity c : cookers) {
            // Outputs come first so a full result slot never stalls cooking.
            if (!c.getItem(OUT).isEmpty()) return new Job(Type.COLLECT, c.getBlockPos(), null, null, 0);
        }
        // Fuel is only fetched for a cooker that has input, an empty fuel slot, is not burning,
        // and when the stores hold at least one fuel item.
        for (AbstractFurnaceBlockEntity c : cookers)
            if (!c.getItem(IN).isEmpty() && c.getItem(FUEL).isEmpty() && !lit(c)
                    && stock.count(ForgeWork::fuel) > 0)
                return new Job(Type.FUEL, c.getBlockPos(), null, null, 0);
        ForgeLedgerBlockEntity ledger = ledger(level, core);
        BlockPos anvil = fitting(level, core, WorkshopBlueprint.Part.ANVIL);
        // Repair needs both a ledger (to hold the damaged item) and a built anvil fitting, plus a
        // valid repair material somewhere in the stores.
        if (ledger != null && anvil != null) {
            ItemStack worn = ledger.firstDamaged();
            if (worn != null && stock.count(m -> worn.getItem().isValidRepairItem(worn, m)) > 0)
                return new Job(Type.REPAIR, anvil, null, null, 0);
        }
        AlchemicFurnaceBlockEntity furnace = alchemicFurnace(level, core);
        // slot 5 is the alchemic furnace's output
        if (furnace != null && !furnace.items().getItem(5).isEmpty())
            return new Job(Type.COLLECT, furnace.getBlockPos(), null, null, 0);
        // Each of the six ledger lines gets a status every pass, even after a job is found; only
        // the first line's job is returned, later lines just report.
        if (ledger != null) {
                Smithing.Means means = means(level, core, true);
                Job first = null;
                for (int line = 0; line < 6; line++) {
                ItemStack template = ledger.templates().getItem(line);
                // Empty templates and lines with nothing left to make have their status cleared.
                if (template.isEmpty() || ledger.count(line) <= 0) { ledger.setStatus(line, null, null); continue; }
                Job job = jobFor(level, core, stock, cookers, template.getItem(), ledger.count(line), means, 3);
                if (job != null) {
                    // Status reads like "doing_load" or "doing_craft", with the registry id of the
                    // planned output when the step has one.
                    ItemStack out = job.step() != null ? job.step().output() : ItemStack.EMPTY;
                        ledger.setStatus(line, "doing_" + job.type().name().toLowerCase(Locale.ROOT),
                                out.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(out.getItem()).toString());
                    if (first == null) first = job;
                } else {
                    // With no job, a line whose plan exists but cannot be acted on yet (no station
                    // or free cooker) shows "waiting"; otherwise explain supplies the reason pair.
                    Smithing.Step step = Smithing.plan(level, stock, template.getItem(), means, 3);
                    String[] why = (step != null) ? new String[]{"waiting", null} : Smithing.explain(level, stock, template.getItem(), means);
                    ledger.setStatus(line, why[0], why[1]);
                }
            }
            if (first != null) return first;
        }
        // Melting needs a free input slot among slots 0 to 3; the first kiln-only ore stack in
        // store order is sent, up to 16 items.
        if (furnace != null && freeInput(furnace) >= 0) {
            for (Container c : stock.containers)
                for (int i = 0; i < c.getContainerSize(); i++) {
                    ItemStack s = c.getItem(i);
                    if (!s.isEmpty() && kilnOre(level, s)) return new Job(Type.MELT, furnace.getBlockPos(), null, s.getItem(), 16);
                }
        }
        // Last resort: the first ore stack in the stores that has a cooker able to take it is
        // loaded, up to a full stack of 64.
        for (Container c : stock.containers)
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (!s.isEmpty() && ore(s)) {
                    AbstractFurnaceBlockEntity cooker = freeCooker(level, cookers, s);
                    if (cooker != null) return new Job(Type.LOAD, cooker.getBlockPos(), null, s.getItem(), 64);
                }
            }
        return null;
    }

    // Ores that no furnace can cook but a kiln melting recipe accepts.
    private static boolean kilnOre(ServerLevel level, ItemStack s) {
        // Damageable items and anything a furnace or blast furnace can cook are excluded, so this
        // only picks up ores the vanilla cookers cannot handle.
        if (s.isDamageableItem() || Smithing.cookable(level, s, false) || Smithing.cookable(level, s, true)) return false;
        String path = BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
        // An item qualifies as ore by the common tags or by "_ore" in its registry path, and then
        // only if some kiln melting recipe's input accepts it.
        if (!ore(s) && !path.contains("_ore")) return false;
        for (RecipeHolder<KilnMeltingRecipe> h
                : level.getRecipeManager().getAllRecipesFor(TensuraRecipes.KILN_MELTING_TYPE.get()))
            if (h.value().getInput().test(s)) return true;
        return false;
    }

    /**
     * Slots 0 to 3 are the alchemic furnace's inputs; returns the first empty one, or -1 when all
     * four are taken.
     */
    private static int freeInput(AlchemicFurnaceBlockEntity furnace) {
        for (int i = 0; i < 4; i++) if (furnace.items().getItem(i).isEmpty()) return i;
        return -1;
    }

    /**
     * Blocks without the LIT property count as unlit rather than throwing.
     */
    private static boolean lit(AbstractFurnaceBlockEntity c) {
        return c.getBlockState().hasProperty(AbstractFurnaceBlock.LIT) && c.getBlockState().getValue(AbstractFurnaceBlock.LIT);
    }

    /**
     * Turns a plan for one wanted item into a job at the station its kind needs. Returns null when
     * there is no plan or the needed station, cooker or alchemic furnace is missing.
     */
    @Nullable
    private static Job jobFor(ServerLevel level, WorkshopCoreBlockEntity core, Smithing.Stock stock, List<AbstractFurnaceBlockEntity> cookers, Item want, int amount, Smithing.Means means, int depth) {
        Smithing.Step step = Smithing.plan(level, stock, want, means, depth);
        if (step == null) return null;
        switch (step.kind()) {
            case CRAFT -> {
                BlockPos table = fitting(level, core, WorkshopBlueprint.Part.CRAFTING);
                return table == null ? null : new Job(Type.CRAFT, table, step, null, 0);
            }
            case SMITH -> {
                BlockPos bench = fitting(level, core, WorkshopBlueprint.Part.SMITHING);
                return bench == null ? null : new Job(Type.CRAFT, bench, step, null, 0);
            }
            case COOK -> {
                // Only the recipe's first ingredient is matched, which covers single-input cooking
                // recipes.
                Ingredient ingredient = step.recipe().value().getIngredients().get(0);
                for (Container c : stock.containers)
                    for (int i = 0; i < c.getContainerSize(); i++) {
                        ItemStack s = c.getItem(i);
                        if (s.isEmpty() || !ingredient.test(s)) continue;
                        // The first store stack that matches and has a free cooker wins; the
                        // amount is clamped to 1..64, e.g. 100 wanted loads at most 64 and 0 still
                        // loads 1.
                        AbstractFurnaceBlockEntity cooker = freeCooker(level, cookers, s);
                        if (cooker != null) return new Job(Type.LOAD, cooker.getBlockPos(), step, s.getItem(),
                                Math.max(1, Math.min(64, amount)));
                    }
                return null;
            }
            case ALCHEMY -> {
                // ALCHEMY is only possible when Means was built with the alchemic furnace present.
                return means.alchemy() == null ? null : new Job(Type.ALCHEMY, means.alchemy().getBlockPos(), step, null, 0);
            }
        }
        return null;
    }


    /**
     * Works out what the idle cultivation tanks in the castle still lack and returns only the part
     * the stores cannot already cover.
     */
    public static List<ItemStack> engineerNeeds(ServerLevel level, WorkshopCoreBlockEntity core) {
        Map<Item, Integer> need = new LinkedHashMap<>();
        AABB castle = WorkshopBlueprint.forGrade(Math.min(2, Math.max(1, core.grade()))).interior(core.getBlockPos()).inflate(1.0);
        for (BlockEntity be : blockEntities(level, castle)) {
            // Tanks that have started growing (progress above 0) or have no plan are skipped.
            if (!(be instanceof CultivationTankBlockEntity tank) || tank.progress() > 0) continue;
            HomunculusPlan plan = tank.plan();
            if (plan == null) continue;
            Item circuit = plan.kind().circuit();
            ItemStack chips = tank.input().getItem(2);
            // Items sitting in the tank's input slots count as supplied; e.g. a plan of 4 circuits
            // with 1 loaded and 2 in slot 2 needs 1 more. Slot 2 only counts if it holds the
            // plan's circuit item.
            int circuits = plan.circuits() - tank.circuitsLoaded() - (chips.is(circuit) ? chips.getCount() : 0);
            // Needs for the same item from several tanks are summed; the LinkedHashMap keeps them
            // in the order tanks were found.
            if (circuits > 0) need.merge(circuit, circuits, Integer::sum);
            ItemStack heart = tank.input().getItem(3);
            int cores = tank.coresNeeded() - tank.coresLoaded() - (heart.is(MagusBlocks.HOMUNCULUS_CORE.get()) ? heart.getCount() : 0);
            if (cores > 0) need.merge(MagusBlocks.HOMUNCULUS_CORE.get(), cores, Integer::sum);
        }
        Smithing.Stock stock = stock(level, core);
        List<ItemStack> list = new ArrayList<>();
        need.forEach((item, n) -> {
            // Shortfall is the summed need minus what the stores hold; e.g. need 3, stores have 5,
            // nothing is listed.
            int short_ = n - stock.count(s -> s.is(item));
            if (short_ > 0) list.add(new ItemStack(item, short_));
        });
        return list;
    }

    /**
     * Engineer work: empties the alchemic furnace first, then tries each tank shortfall in order
     * with a deeper plan (depth 5) and returns the first that yields a job.
     */
    @Nullable
    public static Job nextEngineerJob(ServerLevel level, WorkshopCoreBlockEntity core) {
        if (tier(core) <= 0) return null;
        AlchemicFurnaceBlockEntity furnace = alchemicFurnace(level, core);
        if (furnace != null && !furnace.items().getItem(5).isEmpty())
            return new Job(Type.COLLECT, furnace.getBlockPos(), null, null, 0);
        List<ItemStack> needs = engineerNeeds(level, core);
        if (needs.isEmpty()) return null;
        Smithing.Means means = means(level, core, true);
        Smithing.Stock stock = stock(level, core);
        List<AbstractFurnaceBlockEntity> cookers = cookers(level, core);
        for (ItemStack need : needs) {
            Job job = jobFor(level, core, stock, cookers, need.getItem(), need.getCount(), means, 5);
            if (job != null) return job;
        }
        return null;
    }

    /**
     * Carries out a job and returns true only when something was done. The target block entity is
     * fetched again, so a job whose block changed since planning fails instead of acting on the
     * wrong block.
     */
    public static boolean perform(ServerLevel level, WorkshopCoreBlockEntity core, Job job, LivingEntity worker) {
        Smithing.Stock stock = stock(level, core);
        ForgeLedgerBlockEntity ledger = ledger(level, core);
        BlockEntity be = level.getBlockEntity(job.at());
        switch (job.type()) {
            case COLLECT -> {
                List<ItemStack> out = new ArrayList<>();
                // Takes up to 64 from the result slot of a furnace or from alchemic output slot 5;
                // any other block fails the job.
                if (be instanceof AbstractFurnaceBlockEntity cooker) out.add(cooker.removeItem(OUT, 64));
                else if (be instanceof AlchemicFurnaceBlockEntity furnace) out.add(furnace.items().removeItem(5, 64));
                else return false;
                for (ItemStack s : out) {
                    if (s.isEmpty()) continue;
                    // Each collected stack is reported to the ledger before it is stored.
                    if (ledger != null) ledger.made(s);
                    deliver(level, core, s, job.at());
                }
                level.playSound(null, job.at(), SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.5f, 1.0f);
                return true;
            }
            case FUEL -> {
                // Re-checks that the fuel slot is still empty, since another worker may have
                // filled it since planning.
                if (!(be instanceof AbstractFurnaceBlockEntity cooker) || !cooker.getItem(FUEL).isEmpty()) return false;
                List<ItemStack> fuel = stock.take(ForgeWork::fuel, 16);
                if (fuel.isEmpty()) return false;
                // take may return several stacks; only the first goes in the fuel slot and the
                // rest are handed back to the stores.
                cooker.setItem(FUEL, fuel.get(0));
                for (int i = 1; i < fuel.size(); i++) Smithing.deliverAny(stock.containers, fuel.get(i), level, job.at());
                return true;
            }
            case LOAD -> {
                if (!(be instanceof AbstractFurnaceBlockEntity cooker) || job.input() == null) return false;
                ItemStack in = cooker.getItem(IN);
                // Room is a full 64 for an empty slot, else what is left of the current stack,
                // e.g. 40 coal in a 64 stack leaves 24.
                int room = in.isEmpty() ? 64 : in.getMaxStackSize() - in.getCount();
                // When the slot already holds something, only stacks with the same item and
                // components are taken so they can merge.
                List<ItemStack> taken = stock.take(s -> s.is(job.input())
                        && (in.isEmpty() || ItemStack.isSameItemSameComponents(s, in)), Math.min(room, job.amount()));
                if (taken.isEmpty()) return false;
                // Each taken stack is placed, merged if it fits, or returned to the stores, so
                // nothing is lost if a stack overflows.
                for (ItemStack s : taken) {
                    ItemStack now = cooker.getItem(IN);
                    if (now.isEmpty()) cooker.setItem(IN, s);
                    else if (ItemStack.isSameItemSameComponents(now, s) && now.getCount() + s.getCount() <= now.getMaxStackSize()) now.grow(s.getCount());
                    else Smithing.deliverAny(stock.containers, s, level, job.at());
                }
                // A freshly loaded cooker with no fuel and no flame is fuelled in the same job, so
                // it starts without a separate FUEL job.
                if (cooker.getItem(FUEL).isEmpty() && !lit(cooker)) {
                    List<ItemStack> fuel = stock.take(ForgeWork::fuel, 16);
                    if (!fuel.isEmpty()) cooker.setItem(FUEL, fuel.get(0));
                    for (int i = 1; i < fuel.size(); i++) Smithing.deliverAny(stock.containers, fuel.get(i), level, job.at());
                }
                cooker.setChanged();
                level.playSound(null, job.at(), SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.4f, 1.4f);
                return true;
            }
            case REPAIR -> {
                if (ledger == null) return false;
                ItemStack worn = ledger.firstDamaged();
                if (worn == null) return false;
                // One repair consumes exactly one valid material item.
                List<ItemStack> material = stock.take(m -> worn.getItem().isValidRepairItem(worn, m), 1);
                if (material.isEmpty()) return false;
                // Repairs a quarter of max durability, at least 1, never below zero damage; e.g.
                // max 250 with 100 damage drops by 62 to 38.
                worn.setDamageValue(Math.max(0, worn.getDamageValue() - Math.max(1, worn.getMaxDamage() / 4)));
                // The item was changed in place, so the ledger's repair container is marked
                // changed to be saved.
                ledger.repairs().setChanged();
                level.playSound(null, job.at(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6f, 1.1f);
                return true;
            }
            case CRAFT -> {
                if (job.step() == null) return false;
                // Smithing.craft draws ingredients from the stock; an empty result means it could
                // not craft and the job fails.
                ItemStack made = Smithing.craft(level, stock, job.step());
                if (made.isEmpty()) return false;
                if (ledger != null) ledger.made(made);
                deliver(level, core, made, job.at());
                level.playSound(null, job.at(), job.step().kind() == Smithing.Kind.SMITH
                        ? SoundEvents.SMITHING_TABLE_USE : SoundEvents.VILLAGER_WORK_TOOLSMITH, SoundSource.BLOCKS, 0.7f, 1.0f);
                return true;
            }
            case ALCHEMY -> {
                if (!(be instanceof AlchemicFurnaceBlockEntity furnace) || job.step() == null || job.step().mix() == null) return false;
                // Needs the step's furnace mix; the feeding itself never fails once it starts.
                return feedAlchemy(level, stock, furnace, job.step().mix(), worker);
            }
            case MELT -> {
                if (!(be instanceof AlchemicFurnaceBlockEntity furnace) || job.input() == null) return false;
                // Re-checks for a free input slot, since the furnace may have filled since
                // planning.
                int slot = freeInput(furnace);
                if (slot < 0) return false;
                List<ItemStack> ore = stock.take(s -> s.is(job.input()), job.amount());
                if (ore.isEmpty()) return false;
                furnace.items().setItem(slot, ore.get(0));
                // Only the first taken stack fits the slot; extras go back to the stores.
                for (int i = 1; i < ore.size(); i++) Smithing.deliverAny(stock.containers, ore.get(i), level, job.at());
                level.playSound(null, job.at(), SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.6f, 1.0f);
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares the alchemic furnace for a mix: queues meltable material for each side that lacks
     * molten amount, fills the catalyst slot, tops up magicules from the worker, then orders the
     * mix. Always returns true.
     */
    private static boolean feedAlchemy(ServerLevel level, Smithing.Stock stock, AlchemicFurnaceBlockEntity furnace, FurnaceMix mix, LivingEntity worker) {
        SimpleContainer items = furnace.items();
        for (int side = 0; side < 2; side++) {
            ResourceLocation type = side == 0 ? mix.left() : mix.right();
            int amount = side == 0 ? mix.leftAmount() : mix.rightAmount();
            // A side is skipped when it has no material type or the furnace already holds enough
            // molten of it.
            if (type == null || furnace.molten().getOrDefault(type, 0.0d) >= amount) continue;
            Predicate<ItemStack> melt = Smithing.meltable(level, type);
            boolean queued = false;
            // If any input slot already holds material that melts into this type, the side counts
            // as queued and nothing more is added.
            for (int slot = 0; slot < 4 && !queued; slot++) {
                ItemStack in = items.getItem(slot);
                queued = !in.isEmpty() && melt.test(in);
            }
            if (queued) continue;
            // At most one empty input slot is filled per side per call, with up to 16 items; extra
            // returned stacks go back to the stores.
            for (int slot = 0; slot < 4; slot++) {
                if (!items.getItem(slot).isEmpty()) continue;
                List<ItemStack> taken = stock.take(melt, 16);
                if (taken.isEmpty()) break;
                items.setItem(slot, taken.get(0));
                for (int i = 1; i < taken.size(); i++) Smithing.deliverAny(stock.containers, taken.get(i), level, furnace.getBlockPos());
                break;
            }
        }
        // slot 4 holds the catalyst
        if (mix.catalyst() != null && !items.getItem(4).is(mix.catalyst()) && items.getItem(4).isEmpty()) {
            // The catalyst slot is filled with a single item, and only while it is empty.
            List<ItemStack> cat = stock.take(s -> s.is(mix.catalyst()), 1);
            if (!cat.isEmpty()) items.setItem(4, cat.get(0));
        }
        // the worker tops up the furnace's magicules from its own
        if (furnace.mp() < 260) {
            IExistence existence = TensuraStorages.getExistenceFrom(worker);
            if (existence != null && existence.getMagicule() > 200.0d) {
                int give = (int) Math.min(500.0d, existence.getMagicule() - 100.0d);
                // Only what the furnace actually accepted is taken from the worker.
                int took = furnace.pour(give);
                existence.setMagicule(existence.getMagicule() - took);
                existence.markDirty();
            }
        }
        // The mix is ordered even when materials are still short, so the furnace knows what to
        // make once they arrive.
        furnace.orderMix(mix.id());
        level.playSound(null, furnace.getBlockPos(), SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.6f, 1.0f);
        return true;
    }

    /**
     * Stores a finished item and drops it near the job block through deliverAny when no store
     * takes it.
     */
    private static void deliver(ServerLevel level, WorkshopCoreBlockEntity core, ItemStack stack, BlockPos at) {
        List<Container> into = new ArrayList<>();
        // Circuits and homunculus cores feed the cultivation tanks, so castle-interior stores are
        // put ahead of the forge stores in the list.
        boolean forTanks = stack.getItem() instanceof CircuitItem || stack.is(MagusBlocks.HOMUNCULUS_CORE.get());
        if (forTanks) {
            AABB castle = WorkshopBlueprint.forGrade(Math.min(2, Math.max(1, core.grade()))).interior(core.getBlockPos()).inflate(1.0);
            for (BlockEntity be : blockEntities(level, castle))
                if (WorkshopExtension.isStore(be)) into.add((Container) be);
        }
        into.addAll(WorkshopExtension.stores(level, core));
        Smithing.deliverAny(into, stack, level, at);
    }

    /**
     * Speeds up cooking by running extra furnace ticks paid from the core's pool, one pool unit
     * per tick.
     */
    public static void hurry(ServerLevel level, WorkshopCoreBlockEntity core, int ticks) {
        // Each cooker gets extra ticks only while it is burning, has input and the pool has at
        // least 1; e.g. 20 ticks with a pool of 5 gives the first cooker 5 ticks and the rest
        // none.
        for (AbstractFurnaceBlockEntity c : cookers(level, core))
            for (int i = 0; i < ticks && lit(c) && !c.getItem(IN).isEmpty() && core.pool() >= 1; i++) {
                core.draw(1);
                AbstractFurnaceBlockEntity.serverTick(level, c.getBlockPos(), level.getBlockState(c.getBlockPos()), c);
            }
    }
}
