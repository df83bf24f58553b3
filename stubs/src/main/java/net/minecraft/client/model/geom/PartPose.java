// Stand-in for the host class net.minecraft.client.model.geom.PartPose: only the members this project calls.
package net.minecraft.client.model.geom;

public class PartPose {
}
