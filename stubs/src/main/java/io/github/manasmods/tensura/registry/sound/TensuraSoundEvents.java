// Stand-in for the host class io.github.manasmods.tensura.registry.sound.TensuraSoundEvents: only the members this project calls.
package io.github.manasmods.tensura.registry.sound;

public class TensuraSoundEvents {
}
