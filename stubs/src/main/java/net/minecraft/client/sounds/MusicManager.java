// Stand-in for Minecraft's MusicManager: the background music track, of which there is none here.
package net.minecraft.client.sounds;

public class MusicManager {
    public void stopPlaying() {
    }
}
