// Stand-in for the host class net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor: only the members this project calls.
package net.tslat.smartbrainlib.api.core.sensor;

public class ExtendedSensor<T> {
}
