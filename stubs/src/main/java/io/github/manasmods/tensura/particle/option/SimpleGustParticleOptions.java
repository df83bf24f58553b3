// Stand-in for the host class io.github.manasmods.tensura.particle.option.SimpleGustParticleOptions: only the members this project calls.
package io.github.manasmods.tensura.particle.option;

public class SimpleGustParticleOptions {
}
