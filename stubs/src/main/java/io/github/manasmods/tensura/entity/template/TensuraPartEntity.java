// Stand-in for the host class io.github.manasmods.tensura.entity.template.TensuraPartEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.template;

public class TensuraPartEntity {
}
