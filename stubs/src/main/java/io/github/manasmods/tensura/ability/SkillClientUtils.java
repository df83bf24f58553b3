// Stand-in for Tensura's SkillClientUtils: the x-ray outlines skills ask the client to draw.
package io.github.manasmods.tensura.ability;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public final class SkillClientUtils {
    private SkillClientUtils() {}

    /** Blocks matching the predicate within the radius are outlined in the colour (drawing does nothing here). */
    public record XrayType(Predicate<BlockState> blocks, int radius, float red, float green, float blue, float alpha) {
    }

    /** Each entry gives the outline a player currently sees, or null for none. */
    public static final List<Function<Player, XrayType>> XRAY_TYPES = new CopyOnWriteArrayList<>();
}
