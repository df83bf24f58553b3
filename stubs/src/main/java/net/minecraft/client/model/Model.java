// Stand-in for the host class net.minecraft.client.model.Model: only the members this project calls.
package net.minecraft.client.model;

public abstract class Model {
}
