// Stand-in for the host class io.github.manasmods.tensura.event.TensuraEntityEvents: only the members this project calls.
package io.github.manasmods.tensura.event;

public class TensuraEntityEvents {
}
