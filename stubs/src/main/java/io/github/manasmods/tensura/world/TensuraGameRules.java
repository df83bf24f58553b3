// Stand-in for Tensura's TensuraGameRules: the game rules Tensura adds.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class TensuraGameRules {
    private TensuraGameRules() {}

    /** Reincarnating players start without a unique skill. */
    public static final GameRules.Key<GameRules.BooleanValue> NO_UNIQUE_START =
            GameRules.register("noUniqueStart", GameRules.Category.PLAYER, GameRules.BooleanValue.create(false));
    /** How many skills a reset keeps. */
    public static final GameRules.Key<GameRules.IntegerValue> RESET_PER_SKILL_LOCK =
            GameRules.register("resetPerSkillLock", GameRules.Category.PLAYER, GameRules.IntegerValue.create(0));
    /** Whether skills taken from mobs leave them. */
    public static final GameRules.Key<GameRules.BooleanValue> SKILL_STEAL =
            GameRules.register("skillSteal", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));

    public static boolean canStealSkill(Level level) {
        return level.getGameRules().getBoolean(SKILL_STEAL);
    }
}
