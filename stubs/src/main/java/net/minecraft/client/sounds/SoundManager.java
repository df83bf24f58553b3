// Stand-in for Minecraft's SoundManager: tracks which sounds are playing; ticking sounds play until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    private final List<TickableSoundInstance> playing = new ArrayList<>();

    /**
     * Offers the sound to PlaySoundEvent handlers (which may swap or silence it), then plays it: a one-shot
     * sound is over at once (nothing is heard), a ticking one stays on until it stops.
     */
    public void play(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        NeoForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) {
            playing.add(tickable);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Ticks the playing sounds and drops those that stopped. */
    public void tick() {
        for (TickableSoundInstance sound : List.copyOf(playing)) {
            sound.tick();
        }
        playing.removeIf(TickableSoundInstance::isStopped);
    }
}
