// Stand-in for the host class net.minecraft.commands.arguments.EntityAnchorArgument: only the members this project calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public static class Anchor {
    }
}
