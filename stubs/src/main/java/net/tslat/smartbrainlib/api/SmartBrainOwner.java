// Stand-in for the host class net.tslat.smartbrainlib.api.SmartBrainOwner: only the members this project calls.
package net.tslat.smartbrainlib.api;

public interface SmartBrainOwner<T> {
}
