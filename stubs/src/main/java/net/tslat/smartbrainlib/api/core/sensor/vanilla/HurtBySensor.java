// Stand-in for the host class net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor: only the members this project calls.
package net.tslat.smartbrainlib.api.core.sensor.vanilla;

public class HurtBySensor {
}
