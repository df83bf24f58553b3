// Stand-in for the host class net.minecraft.world.entity.ExperienceOrb: only the members this project calls.
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {
}
