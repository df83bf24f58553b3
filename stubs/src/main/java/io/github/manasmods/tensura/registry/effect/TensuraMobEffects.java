// Stand-in for the host class io.github.manasmods.tensura.registry.effect.TensuraMobEffects: only the members this project calls.
package io.github.manasmods.tensura.registry.effect;

public class TensuraMobEffects {
}
