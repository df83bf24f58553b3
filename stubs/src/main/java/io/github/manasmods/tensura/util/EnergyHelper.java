// Stand-in for the host class io.github.manasmods.tensura.util.EnergyHelper: only the members this project calls.
package io.github.manasmods.tensura.util;

public class EnergyHelper {
    public static class DrainType {
    }
    public static class GainType {
    }
}
