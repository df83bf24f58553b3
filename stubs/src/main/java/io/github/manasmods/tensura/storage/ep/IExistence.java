// Stand-in for the host class io.github.manasmods.tensura.storage.ep.IExistence: only the members this project calls.
package io.github.manasmods.tensura.storage.ep;

public class IExistence {
}
