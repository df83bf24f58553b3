// Stand-in for the host class net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget: only the members this project calls.
package net.tslat.smartbrainlib.api.core.behaviour.custom.look;

public class LookAtTarget {
}
