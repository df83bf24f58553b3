// Stand-in for the host class net.minecraft.commands.Commands: only the members this project calls.
package net.minecraft.commands;

public class Commands {
}
