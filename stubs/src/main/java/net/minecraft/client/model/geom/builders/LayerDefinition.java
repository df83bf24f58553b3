// Stand-in for the host class net.minecraft.client.model.geom.builders.LayerDefinition: only the members this project calls.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
