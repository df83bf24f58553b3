// Stand-in for the host class io.github.manasmods.tensura.handler.client.OverlayHandler: only the members this project calls.
package io.github.manasmods.tensura.handler.client;

public class OverlayHandler {
}
