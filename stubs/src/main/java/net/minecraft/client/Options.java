// Stand-in for the host class net.minecraft.client.Options: only the members this project calls.
package net.minecraft.client;

public class Options {
}
