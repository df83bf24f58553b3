// Stand-in for the host class net.tslat.smartbrainlib.api.core.SmartBrainProvider: only the members this project calls.
package net.tslat.smartbrainlib.api.core;

public class SmartBrainProvider {
}
