// Stand-in for the host class io.github.manasmods.tensura.handler.DeathHandler: only the members this project calls.
package io.github.manasmods.tensura.handler;

public class DeathHandler {
}
