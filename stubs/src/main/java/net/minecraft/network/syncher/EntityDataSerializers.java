// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializers: only the members this project calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
