// Stand-in for the host class io.github.manasmods.tensura.storage.TensuraStorages: only the members this project calls.
package io.github.manasmods.tensura.storage;

public class TensuraStorages {
}
