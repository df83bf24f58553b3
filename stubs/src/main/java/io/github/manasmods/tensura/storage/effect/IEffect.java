// Stand-in for the host class io.github.manasmods.tensura.storage.effect.IEffect: only the members this project calls.
package io.github.manasmods.tensura.storage.effect;

public class IEffect {
}
