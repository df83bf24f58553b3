// Stand-in for the host class io.github.manasmods.tensura.particle.TensuraParticleUtils: only the members this project calls.
package io.github.manasmods.tensura.particle;

public class TensuraParticleUtils {
}
