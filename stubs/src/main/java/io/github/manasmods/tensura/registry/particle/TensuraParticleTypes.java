// Stand-in for the host class io.github.manasmods.tensura.registry.particle.TensuraParticleTypes: only the members this project calls.
package io.github.manasmods.tensura.registry.particle;

public class TensuraParticleTypes {
}
