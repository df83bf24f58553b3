// Stand-in for the host class net.minecraft.client.model.OcelotModel: only the members this project calls.
package net.minecraft.client.model;

public class OcelotModel<T extends net.minecraft.world.entity.Entity> extends EntityModel<T> {
}
