// Stand-in for the host class net.minecraft.client.resources.DefaultPlayerSkin: only the members this project calls.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
