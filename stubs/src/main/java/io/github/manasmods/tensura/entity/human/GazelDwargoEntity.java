// Stand-in for the host class io.github.manasmods.tensura.entity.human.GazelDwargoEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.human;

public class GazelDwargoEntity {
}
