// Stand-in for the host class net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid: only the members this project calls.
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

public class FloatToSurfaceOfFluid<T> {
}
