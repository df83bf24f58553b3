// Stand-in for the host class io.github.manasmods.tensura.recipe.RefiningRecipe: only the members this project calls.
package io.github.manasmods.tensura.recipe;

public class RefiningRecipe {
}
