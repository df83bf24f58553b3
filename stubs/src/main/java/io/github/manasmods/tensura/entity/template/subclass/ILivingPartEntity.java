// Stand-in for Tensura's ILivingPartEntity: marks an entity that is one part of a larger living body.
package io.github.manasmods.tensura.entity.template.subclass;

public interface ILivingPartEntity {
}
