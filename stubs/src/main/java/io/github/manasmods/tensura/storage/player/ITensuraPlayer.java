// Stand-in for the host class io.github.manasmods.tensura.storage.player.ITensuraPlayer: only the members this project calls.
package io.github.manasmods.tensura.storage.player;

public class ITensuraPlayer {
}
