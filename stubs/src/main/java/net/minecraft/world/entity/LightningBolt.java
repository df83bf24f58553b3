// Stand-in for the host class net.minecraft.world.entity.LightningBolt: only the members this project calls.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
