// Stand-in for Tensura's ExplosionCircle: a large circle raised at a point, growing with a spell's charge.
package io.github.manasmods.tensura.entity.magic;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExplosionCircle extends MagicCircle {
    private float progress;

    public ExplosionCircle(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Plays an animation of the circle's renderer; the stand-in draws nothing. */
    public void triggerAnim(String controller, String animation) {
    }

    /** Keeps (or opens) the circle whose id the tag holds under {@code key}, at {@code pos}. */
    public static void castMagicCircle(String key, float size, float progress, int lifetime, Vec3 pos, LivingEntity owner,
                                       CompoundTag tag, ManasSkillInstance instance, int mode, Pair<Double, Double> costs) {
        ExplosionCircle circle = keep(MiscEntityTypes.EXPLOSION_CIRCLE.get(), key, size, lifetime, pos, owner, tag);
        if (circle != null) {
            circle.setPos(pos);
            circle.progress = progress;
        }
    }
}
