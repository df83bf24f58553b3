// Stand-in for the host class net.minecraft.world.entity.ambient.Bat: only the members this project calls.
package net.minecraft.world.entity.ambient;

public class Bat extends net.minecraft.world.entity.Mob {
}
