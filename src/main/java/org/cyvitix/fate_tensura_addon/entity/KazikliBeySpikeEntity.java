package org.cyvitix.fate_tensura_addon.entity;

import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Kazikli Bey: an impaling stake that bursts from the ground. Rising, piercing and sinking come
 * from Tensura's {@link MagicSpikeEntity}; this class adds the caster, the stake texture and the
 * GeckoLib "start" animation the spawners trigger. Kills are recognised by the spike being the
 * direct entity of the damage source.
 */
public class KazikliBeySpikeEntity extends MagicSpikeEntity implements GeoEntity {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/misc/kazikli_bey_spike.png");

    /**
     * Played once when the stake erupts, through triggerAnim("controller", "start").
     */
    private static final RawAnimation START = RawAnimation.begin().thenPlay("animation.kazikli_bey_spike.start");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public KazikliBeySpikeEntity(EntityType<? extends MagicSpikeEntity> type, Level level) {
        super(type, level);
    }

    /** A stake of the Kazikli Bey type owned by {@code caster}; position, damage and life are set by the spawner. */
    public KazikliBeySpikeEntity(Level level, LivingEntity caster) {
        this(AllEntities.KAZIKLI_BEY_SPIKE.get(), level);
        this.setOwner(caster);
    }

    @Override
    public ResourceLocation getTexture() {
        return TEXTURE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Stays stopped until the spawner triggers "start".
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.STOP)
                .triggerableAnim("start", START));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
