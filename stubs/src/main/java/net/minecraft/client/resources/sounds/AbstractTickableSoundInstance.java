// Stand-in for the host class net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
