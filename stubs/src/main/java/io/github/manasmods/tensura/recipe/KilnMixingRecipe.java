// Stand-in for the host class io.github.manasmods.tensura.recipe.KilnMixingRecipe: only the members this project calls.
package io.github.manasmods.tensura.recipe;

public class KilnMixingRecipe {
}
