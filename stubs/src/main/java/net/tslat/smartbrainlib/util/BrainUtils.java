// Stand-in for the host class net.tslat.smartbrainlib.util.BrainUtils: only the members this project calls.
package net.tslat.smartbrainlib.util;

public class BrainUtils {
}
