// Stand-in for the host class net.minecraft.client.resources.model.BakedModel: only the members this project calls.
package net.minecraft.client.resources.model;

public class BakedModel {
}
