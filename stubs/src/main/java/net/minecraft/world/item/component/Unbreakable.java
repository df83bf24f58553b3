// Stand-in for the host class net.minecraft.world.item.component.Unbreakable: only the members this project calls.
package net.minecraft.world.item.component;

public class Unbreakable {
}
