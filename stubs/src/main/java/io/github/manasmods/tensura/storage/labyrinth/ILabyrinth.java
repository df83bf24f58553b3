// Stand-in for the host class io.github.manasmods.tensura.storage.labyrinth.ILabyrinth: only the members this project calls.
package io.github.manasmods.tensura.storage.labyrinth;

public class ILabyrinth {
}
