// Stand-in for the host class io.github.manasmods.tensura.ability.magic.aspectual.recovery.FullRecoveryMagic: only the members this project calls.
package io.github.manasmods.tensura.ability.magic.aspectual.recovery;

public class FullRecoveryMagic {
}
