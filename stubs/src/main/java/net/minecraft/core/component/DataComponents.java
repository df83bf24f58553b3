// Stand-in for the host class net.minecraft.core.component.DataComponents: only the members this project calls.
package net.minecraft.core.component;

public class DataComponents {
}
