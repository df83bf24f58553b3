// Stand-in for the host class net.minecraft.util.valueproviders.UniformInt: only the members this project calls.
package net.minecraft.util.valueproviders;

public class UniformInt {
}
