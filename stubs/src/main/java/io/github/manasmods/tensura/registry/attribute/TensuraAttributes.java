// Stand-in for the host class io.github.manasmods.tensura.registry.attribute.TensuraAttributes: only the members this project calls.
package io.github.manasmods.tensura.registry.attribute;

public class TensuraAttributes {
}
