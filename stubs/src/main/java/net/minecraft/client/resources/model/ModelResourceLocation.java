// Stand-in for the host class net.minecraft.client.resources.model.ModelResourceLocation: only the members this project calls.
package net.minecraft.client.resources.model;

public class ModelResourceLocation {
}
