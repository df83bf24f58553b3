// Stand-in for the host class net.minecraft.commands.arguments.EntityArgument: only the members this project calls.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
