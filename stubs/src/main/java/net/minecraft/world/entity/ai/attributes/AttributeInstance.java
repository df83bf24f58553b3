// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeInstance: only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
