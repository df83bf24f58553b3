// Stand-in for the host class io.github.manasmods.tensura.entity.magic.misc.HazyBlossomEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.magic.misc;

public class HazyBlossomEntity {
}
