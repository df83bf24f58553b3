// Stand-in for the host class io.github.manasmods.tensura.registry.recipe.TensuraRecipes: only the members this project calls.
package io.github.manasmods.tensura.registry.recipe;

public class TensuraRecipes {
}
