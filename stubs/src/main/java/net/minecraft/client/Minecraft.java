// Stand-in for the host class net.minecraft.client.Minecraft: only the members this project calls.
package net.minecraft.client;

public class Minecraft {
}
