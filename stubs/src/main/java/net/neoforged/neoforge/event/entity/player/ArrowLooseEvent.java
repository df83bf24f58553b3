// Stand-in for NeoForge's ArrowLooseEvent: a player releases a drawn bow.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class ArrowLooseEvent extends PlayerEvent {
    public ArrowLooseEvent(Player player) {
        super(player);
    }
}
