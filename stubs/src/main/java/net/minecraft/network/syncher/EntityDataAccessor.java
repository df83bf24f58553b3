// Stand-in for the host class net.minecraft.network.syncher.EntityDataAccessor: only the members this project calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
