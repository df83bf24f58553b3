// Stand-in for the host class net.minecraft.client.model.geom.builders.CubeDeformation: only the members this project calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
}
