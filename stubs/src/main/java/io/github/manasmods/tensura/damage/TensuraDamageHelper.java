// Stand-in for the host class io.github.manasmods.tensura.damage.TensuraDamageHelper: only the members this project calls.
package io.github.manasmods.tensura.damage;

public class TensuraDamageHelper {
}
