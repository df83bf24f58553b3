// Stand-in for the host class io.github.manasmods.tensura.handler.DamagingHandler: only the members this project calls.
package io.github.manasmods.tensura.handler;

public class DamagingHandler {
}
