// Stand-in for Tensura's SmithingBenchMenu: forging a chosen recipe from up to five ingredient stacks.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.tensura.recipe.SmithingBenchRecipe;
import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;

/**
 * The player picks a recipe (a menu button); when the five input slots hold its ingredients the
 * result slot shows its output, and taking it uses the ingredients up. Only recipes whose
 * schematics the player knows are listed.
 */
public class SmithingBenchMenu extends AbstractContainerMenu {
    private static final int INPUTS = 5;

    public final Level level;
    private final Player player;
    private final SimpleContainer inputs = new SimpleContainer(INPUTS);
    private final ResultContainer resultContainer = new ResultContainer();
    private final List<RecipeHolder<SmithingBenchRecipe>> recipes = new ArrayList<>();
    private int selected = -1;

    public SmithingBenchMenu(int containerId, Inventory inventory) {
        // This stub passes a null menu type, so getType() throws, as vanilla AbstractContainerMenu
        // does for a menu without a type; Tensura's own bench menu is opened through a registered
        // menu type.
        super(null, containerId);
        this.player = inventory.player;
        this.level = player.level();
        // The result slot comes first: it is the menu's first anonymous class (SmithingBenchMenu$1).
        Slot result = new Slot(resultContainer, 0, 143, 20) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public ItemStack remove(int amount) {
                ItemStack taken = super.remove(getItem().getCount());
                if (!taken.isEmpty()) onTake(player, taken);
                return taken;
            }

            /** The forged item was taken: its ingredients are used up. */
            public void onTake(Player player, ItemStack stack) {
                consumeIngredients();
                setupResultSlot();
            }
        };
        for (int i = 0; i < INPUTS; i++) {
            addSlot(new Slot(inputs, i, 20 + i * 18, 20) {
                @Override
                public void setChanged() {
                    super.setChanged();
                    setupResultSlot();
                }
            });
        }
        addSlot(result);
        setupRecipeList();
    }

    protected void setupRecipeList() {
        recipes.clear();
        var known = TensuraStorages.getPlayerDataFrom(player).getKnownSchematics();
        for (RecipeHolder<SmithingBenchRecipe> holder : level.getRecipeManager().getAllRecipesFor(TensuraRecipes.SMITHING_BENCH_TYPE.get())) {
            if (known.containsAll(holder.value().getRequiredSchematics())) recipes.add(holder);
        }
    }

    private RecipeInput input() {
        return new RecipeInput() {
            @Override
            public ItemStack getItem(int index) { return inputs.getItem(index); }

            @Override
            public int size() { return INPUTS; }
        };
    }

    protected void setupResultSlot() {
        SmithingBenchRecipe recipe = selected >= 0 && selected < recipes.size() ? recipes.get(selected).value() : null;
        resultContainer.setItem(0, recipe != null && recipe.matches(input(), level) ? recipe.getOutput().copy() : ItemStack.EMPTY);
    }

    private void consumeIngredients() {
        SmithingBenchRecipe recipe = recipes.get(selected).value();
        Ingredient[] ingredients = {recipe.getIngredient1(), recipe.getIngredient2(), recipe.getIngredient3(), recipe.getIngredient4(), recipe.getIngredient5()};
        int[] amounts = {recipe.getAmount1(), recipe.getAmount2(), recipe.getAmount3(), recipe.getAmount4(), recipe.getAmount5()};
        for (int i = 0; i < ingredients.length; i++) {
            int left = ingredients[i] == null || ingredients[i].isEmpty() ? 0 : amounts[i];
            for (int slot = 0; slot < INPUTS && left > 0; slot++) {
                ItemStack stack = inputs.getItem(slot);
                if (!ingredients[i].test(stack)) continue;
                int used = Math.min(left, stack.getCount());
                stack.shrink(used);
                left -= used;
            }
        }
    }

    /** Button {@code id} chooses the id-th listed recipe. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= recipes.size()) return false;
        selected = id;
        setupResultSlot();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, inputs);
    }
}
