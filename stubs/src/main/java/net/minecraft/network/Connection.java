// Stand-in for Minecraft's Connection: a network connection (only named as a parameter type; the stand-in has no network).
package net.minecraft.network;

public class Connection {
}
