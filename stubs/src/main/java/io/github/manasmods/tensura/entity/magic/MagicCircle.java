// Stand-in for Tensura's MagicCircle: the circle shown while a spell is cast, kept up as long as the cast goes on.
package io.github.manasmods.tensura.entity.magic;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A circle lives until its life (in ticks of age) runs out; casting again keeps it alive. */
public class MagicCircle extends Entity {
    private MagicCircleVariant variant = MagicCircleVariant.MISC;
    private float size = 1.0F;
    private int life = 20;

    public MagicCircle(EntityType<?> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setVariant(MagicCircleVariant variant) { this.variant = variant; }

    public void setSize(float size) { this.size = size; }

    public int getAge() { return tickCount; }

    public void setLife(int life) { this.life = life; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && tickCount >= life) discard();
    }

    /**
     * Keeps the circle whose id the tag holds under {@code key} alive for {@code lifetime} more
     * ticks, or opens a new one at {@code pos} and stores its id there.
     */
    protected static <C extends MagicCircle> C keep(EntityType<C> type, String key, float size, int lifetime, Vec3 pos,
                                                   LivingEntity owner, CompoundTag tag) {
        Level level = owner.level();
        Entity known = level.getEntity(tag.getInt(key));
        @SuppressWarnings("unchecked")
        C circle = known != null && known.getType() == type && known.isAlive() ? (C) known : null;
        if (circle == null) {
            circle = type.create(level);
            if (circle == null) return null;
            circle.setPos(pos);
            level.addFreshEntity(circle);
            tag.putInt(key, circle.getId());
        }
        circle.setSize(size);
        circle.setLife(circle.getAge() + lifetime);
        return circle;
    }

    /** The casting circle in front of the caster, offset from its eyes; its id goes under "MagicCircleID". */
    public static void castMagicCircle(float size, int lifetime, MagicCircleVariant variant, LivingEntity owner, CompoundTag tag,
                                       float distance, Vec3 offset, ManasSkillInstance instance, int mode, Pair<Double, Double> costs) {
        Vec3 pos = owner.getEyePosition().add(owner.getLookAngle().scale(distance)).add(offset);
        MagicCircle circle = keep(MiscEntityTypes.MAGIC_CIRCLE.get(), "MagicCircleID", size, lifetime, pos, owner, tag);
        if (circle != null) circle.setVariant(variant);
    }
}
