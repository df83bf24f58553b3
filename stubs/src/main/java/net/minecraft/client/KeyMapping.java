// Stand-in for the host class net.minecraft.client.KeyMapping: only the members this project calls.
package net.minecraft.client;

public class KeyMapping {
}
