// Stand-in for the host class io.github.manasmods.tensura.particle.option.SimpleBubbleParticleOptions: only the members this project calls.
package io.github.manasmods.tensura.particle.option;

public class SimpleBubbleParticleOptions {
}
