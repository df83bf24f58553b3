// Stand-in for the host class io.github.manasmods.tensura.entity.template.subclass.ILivingPartEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.template.subclass;

public class ILivingPartEntity {
}
