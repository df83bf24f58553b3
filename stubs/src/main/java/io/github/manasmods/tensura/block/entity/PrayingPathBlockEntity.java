// Stand-in for the host class io.github.manasmods.tensura.block.entity.PrayingPathBlockEntity: only the members this project calls.
package io.github.manasmods.tensura.block.entity;

public class PrayingPathBlockEntity {
}
