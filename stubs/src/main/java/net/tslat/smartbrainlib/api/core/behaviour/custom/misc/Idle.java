// Stand-in for the host class net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle: only the members this project calls.
package net.tslat.smartbrainlib.api.core.behaviour.custom.misc;

public class Idle<T> {
}
