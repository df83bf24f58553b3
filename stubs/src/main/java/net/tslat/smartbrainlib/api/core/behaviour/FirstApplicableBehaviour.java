// Stand-in for the host class net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour: only the members this project calls.
package net.tslat.smartbrainlib.api.core.behaviour;

public class FirstApplicableBehaviour<T> {
}
