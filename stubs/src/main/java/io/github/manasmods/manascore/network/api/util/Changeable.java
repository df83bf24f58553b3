// Stand-in for the host class io.github.manasmods.manascore.network.api.util.Changeable: only the members this project calls.
package io.github.manasmods.manascore.network.api.util;

public class Changeable<T> {
}
