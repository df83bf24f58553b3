// Stand-in for the host class io.github.manasmods.tensura.entity.template.TensuraTamableEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.template;

public class TensuraTamableEntity {
}
