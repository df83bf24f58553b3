// Stand-in for GeckoLib's data ticket: a typed key for extra data on an AnimationState.
package software.bernie.geckolib.constant;

public record DataTicket<D>(String id, Class<? extends D> objectType) {
}
