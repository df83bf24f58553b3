// Stand-in for Tensura's TensuraStorages: the Tensura data attached to each entity (and level).
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.labyrinth.ILabyrinth;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.storage.spirit.ISpiritWielder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Each storage is made the first time it is asked for and lives as long as its holder. */
public final class TensuraStorages {
    private TensuraStorages() {}

    private static final Map<Object, IExistence> EXISTENCE = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, IEffect> EFFECT = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, IAbility> ABILITY = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, ITensuraPlayer> PLAYER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, ISpiritWielder> SPIRIT = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, ILabyrinth> LABYRINTH = Collections.synchronizedMap(new WeakHashMap<>());

    private static <K, V> V of(Map<Object, V> map, K holder, Function<K, V> make) {
        synchronized (map) {
            V value = map.get(holder);
            if (value == null) {
                value = make.apply(holder);
                map.put(holder, value);
            }
            return value;
        }
    }

    public static IExistence getExistenceFrom(LivingEntity entity) {
        return of(EXISTENCE, entity, IExistence::new);
    }

    public static IEffect getEffectFrom(LivingEntity entity) {
        return of(EFFECT, entity, e -> new IEffect());
    }

    public static IAbility getAbilityFrom(LivingEntity entity) {
        return of(ABILITY, entity, e -> new IAbility());
    }

    public static ITensuraPlayer getPlayerDataFrom(Player player) {
        return of(PLAYER, player, p -> new ITensuraPlayer());
    }

    public static ISpiritWielder getSpiritFrom(Player player) {
        return of(SPIRIT, player, p -> new ISpiritWielder());
    }

    public static ILabyrinth getLabyrinthFrom(ServerLevel level) {
        return of(LABYRINTH, level, l -> new ILabyrinth());
    }
}
