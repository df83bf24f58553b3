// Stand-in for the host class net.minecraft.client.model.EntityModel: only the members this project calls.
package net.minecraft.client.model;

public abstract class EntityModel<T extends net.minecraft.world.entity.Entity> extends Model {
}
