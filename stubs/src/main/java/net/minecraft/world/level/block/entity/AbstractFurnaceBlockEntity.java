// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input, fuel and result slots; each server tick
// burns fuel and cooks the input by the level's cooking recipes of the furnace's kind.
package net.minecraft.world.level.block.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    private static final int SLOT_INPUT = 0;
    private static final int SLOT_FUEL = 1;
    private static final int SLOT_RESULT = 2;

    private final RecipeType<AbstractCookingRecipe> recipeType;
    /**
     * Here one cook time serves every recipe; Minecraft takes each recipe's own cooking time.
     */
    private final int cookTime;
    private int litTime;
    private int cookingProgress;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         RecipeType<AbstractCookingRecipe> recipeType, int cookTime) {
        super(type, pos, state, 3);
        this.recipeType = recipeType;
        this.cookTime = cookTime;
    }

    private boolean isLit() { return litTime > 0; }

    /** Ticks the fuel burns for (0 for anything that is not fuel). */
    private static int burnDuration(ItemStack fuel) {
        // These values match Minecraft's, but Minecraft burns many more fuels, such as wooden
        // tools and dried kelp blocks, which give 0 here.
        if (fuel.isEmpty()) return 0;
        if (fuel.is(Items.COAL_BLOCK)) return 16000;
        if (fuel.is(Items.LAVA_BUCKET)) return 20000;
        if (fuel.is(Items.BLAZE_ROD)) return 2400;
        if (fuel.is(ItemTags.COALS)) return 1600;
        if (fuel.is(ItemTags.LOGS_THAT_BURN) || fuel.is(ItemTags.PLANKS)) return 300;
        if (fuel.is(Items.STICK)) return 100;
        return 0;
    }

    /** One tick: burn, cook one step, and light or put out the block. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        if (furnace.isLit()) furnace.litTime--;
        ItemStack input = furnace.getItem(SLOT_INPUT);
        Optional<RecipeHolder<AbstractCookingRecipe>> recipe = input.isEmpty() ? Optional.empty()
                : level.getRecipeManager().getRecipeFor(furnace.recipeType, new SingleRecipeInput(input), level);
        ItemStack result = recipe.map(r -> r.value().getResultItem(level.registryAccess())).orElse(ItemStack.EMPTY);
        boolean canCook = !result.isEmpty() && furnace.fits(result);
        if (!furnace.isLit() && canCook) {
            ItemStack fuel = furnace.getItem(SLOT_FUEL);
            int burn = burnDuration(fuel);
            if (burn > 0) {
                furnace.litTime = burn;
                ItemStack remainder = fuel.getCraftingRemainingItem();
                fuel.shrink(1);
                if (fuel.isEmpty() && !remainder.isEmpty()) furnace.setItem(SLOT_FUEL, remainder);
            }
        }
        if (furnace.isLit() && canCook) {
            if (++furnace.cookingProgress >= furnace.cookTime) {
                furnace.cookingProgress = 0;
                ItemStack out = furnace.getItem(SLOT_RESULT);
                if (out.isEmpty()) furnace.setItem(SLOT_RESULT, result.copy());
                else out.grow(result.getCount());
                // Unlike Minecraft, no experience is recorded for the cooked item here.
                input.shrink(1);
            }
        } else if (!canCook) {
            furnace.cookingProgress = 0;
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, furnace.cookingProgress - 2);
        }
        if (wasLit != furnace.isLit() && state.hasProperty(AbstractFurnaceBlock.LIT)) {
            level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit()), Block.UPDATE_ALL);
        }
        furnace.setChanged();
    }

    /** Whether the result stack can go into the result slot. */
    private boolean fits(ItemStack result) {
        ItemStack out = getItem(SLOT_RESULT);
        if (out.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(out, result) && out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("BurnTime", litTime);
        tag.putInt("CookTime", cookingProgress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        litTime = tag.getInt("BurnTime");
        cookingProgress = tag.getInt("CookTime");
    }
}
