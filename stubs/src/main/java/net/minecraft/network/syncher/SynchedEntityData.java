// Stand-in for the host class net.minecraft.network.syncher.SynchedEntityData: only the members this project calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
    public static class DataValue {
    }
}
