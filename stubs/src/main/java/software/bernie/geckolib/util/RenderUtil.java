// Stand-in for the host class software.bernie.geckolib.util.RenderUtil: only the members this project calls.
package software.bernie.geckolib.util;

public class RenderUtil {
}
