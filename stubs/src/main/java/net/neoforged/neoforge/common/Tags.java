// Stand-in for the host class net.neoforged.neoforge.common.Tags: only the members this project calls.
package net.neoforged.neoforge.common;

public class Tags {
    public static class Blocks {
    }
    public static class EntityTypes {
    }
    public static class Items {
    }
}
