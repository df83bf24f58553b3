// Stand-in for the host class net.minecraft.world.damagesource.DamageSource: only the members this project calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
