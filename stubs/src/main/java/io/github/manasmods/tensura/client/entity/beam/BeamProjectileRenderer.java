// Stand-in for the host class io.github.manasmods.tensura.client.entity.beam.BeamProjectileRenderer: only the members this project calls.
package io.github.manasmods.tensura.client.entity.beam;

public class BeamProjectileRenderer {
}
