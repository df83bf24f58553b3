// Stand-in for the host class net.minecraft.world.level.entity.EntityTypeTest: only the members this project calls.
package net.minecraft.world.level.entity;

public class EntityTypeTest {
}
