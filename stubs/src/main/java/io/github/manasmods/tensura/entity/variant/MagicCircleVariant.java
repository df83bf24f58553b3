// Stand-in for the host class io.github.manasmods.tensura.entity.variant.MagicCircleVariant: only the members this project calls.
package io.github.manasmods.tensura.entity.variant;

public class MagicCircleVariant {
}
