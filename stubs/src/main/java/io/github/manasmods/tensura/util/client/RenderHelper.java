// Stand-in for the host class io.github.manasmods.tensura.util.client.RenderHelper: only the members this project calls.
package io.github.manasmods.tensura.util.client;

public class RenderHelper {
}
