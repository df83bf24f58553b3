/*
 * Registers three boolean world game rules with the vanilla GameRules registry as soon as this
 * class loads. The empty init() exists only to trigger that class loading. Callers read a rule's
 * value through its key.
 */
package org.cyvitix.fate_tensura_addon.registry;

import net.minecraft.world.level.GameRules;

/** Fate-specific GameRules. */
public final class FateGameRules {

    private FateGameRules() {}

    /**
     * Off by default. The three keys register in field order: two under PLAYER and one under
     * SPAWNING.
     */
    public static final GameRules.Key<GameRules.BooleanValue> NO_SERVANT_UNIQUE_START =
            GameRules.register("noServantUniqueStart", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(false));

    /**
     * This is the only rule of the three that defaults to true.
     */
    public static final GameRules.Key<GameRules.BooleanValue> SPAWN_PADORU =
            GameRules.register("spawnPadoru", GameRules.Category.SPAWNING,
                    GameRules.BooleanValue.create(true));

    public static final GameRules.Key<GameRules.BooleanValue> UNIQUE_SERVANTS =
            GameRules.register("uniqueServants", GameRules.Category.PLAYER,
                    GameRules.BooleanValue.create(false));

    /** Force static-init. */
    public static void init() {}
}
