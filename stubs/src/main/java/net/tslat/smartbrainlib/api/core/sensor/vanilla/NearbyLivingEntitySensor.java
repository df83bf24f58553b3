// Stand-in for the host class net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor: only the members this project calls.
package net.tslat.smartbrainlib.api.core.sensor.vanilla;

public class NearbyLivingEntitySensor<T> {
}
