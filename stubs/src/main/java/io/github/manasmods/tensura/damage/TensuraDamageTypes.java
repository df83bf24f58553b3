// Stand-in for the host class io.github.manasmods.tensura.damage.TensuraDamageTypes: only the members this project calls.
package io.github.manasmods.tensura.damage;

public class TensuraDamageTypes {
}
