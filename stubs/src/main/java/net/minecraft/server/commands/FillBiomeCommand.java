// Stand-in for the host class net.minecraft.server.commands.FillBiomeCommand: only the members this project calls.
package net.minecraft.server.commands;

public class FillBiomeCommand {
}
