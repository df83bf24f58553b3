// Stand-in for the host class io.github.manasmods.tensura.entity.magic.beam.BeamProjectile: only the members this project calls.
package io.github.manasmods.tensura.entity.magic.beam;

public class BeamProjectile {
}
