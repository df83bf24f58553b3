// Stand-in for the host class net.minecraft.client.model.geom.builders.MeshDefinition: only the members this project calls.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
