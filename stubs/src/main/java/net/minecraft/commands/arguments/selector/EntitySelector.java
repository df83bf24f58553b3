// Stand-in for Minecraft's EntitySelector: a parsed target (@s, @p, @a, @r, @e, a player name or a UUID) resolved against a source.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String token;

    public EntitySelector(String token) {
        this.token = token;
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        switch (token) {
            case "@s":
                return source.getEntity() == null ? List.of() : List.of(source.getEntity());
            case "@a":
                return new ArrayList<>(players);
            case "@p":
                return players.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).map(List::of).orElse(List.of());
            case "@r":
                return players.isEmpty() ? List.of() : List.of(players.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(players.size())));
            case "@e": {
                List<Entity> all = new ArrayList<>();
                for (ServerLevel level : source.getServer().getAllLevels())
                    for (Entity e : level.getAllEntities()) if (e.isAlive()) all.add(e);
                return all;
            }
            default:
                break;
        }
        UUID id = uuid(token);
        if (id != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity e = level.getEntity(id);
                if (e != null) return List.of(e);
            }
            return List.of();
        }
        List<Entity> out = new ArrayList<>();
        // Names match case-sensitively here, while Minecraft looks players up by name ignoring
        // case.
        for (ServerPlayer p : players) if (p.getName().getString().equals(token)) out.add(p);
        return out;
    }

    private static UUID uuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
