// Stand-in for the host class io.github.manasmods.tensura.effect.FatalPoisonEffect: only the members this project calls.
package io.github.manasmods.tensura.effect;

public class FatalPoisonEffect {
}
