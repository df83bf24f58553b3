// Stand-in for ManasCore's EntityEvents: living-entity events the host fires and skills listen to.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * In the host ManasCore's mixins fire these from the living entity's tick, hurt, effect and
 * targeting code; here they are fired from the NeoForge events that code posts (EntityTickEvent.Post,
 * LivingIncomingDamageEvent, LivingDamageEvent.Pre, MobEffectEvent.Applicable,
 * LivingChangeTargetEvent). A listener that interrupts with false cancels what was about to
 * happen. ManasCore's own listeners (skill ticking, the skills' hooks) are registered first, when
 * this class loads.
 */
public final class EntityEvents {
    private EntityEvents() {}

    public static final Event<LivingTick> LIVING_POST_TICK = Event.of(LivingTick.class);
    public static final Event<EntityEvent.LivingHurt> LIVING_PRE_DAMAGED = Event.of(EntityEvent.LivingHurt.class);
    public static final Event<LivingDamageEvent> LIVING_DAMAGE = Event.of(LivingDamageEvent.class);
    public static final Event<LivingEffectAddedEvent> LIVING_EFFECT_ADDED = Event.of(LivingEffectAddedEvent.class);
    public static final Event<LivingChangeTarget> LIVING_CHANGE_TARGET = Event.of(LivingChangeTarget.class);

    static {
        SkillStorage.listen();
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) LIVING_POST_TICK.invoker().tick(living);
        });
        bus.addListener(LivingIncomingDamageEvent.class, event -> {
            if (LIVING_PRE_DAMAGED.invoker().hurt(event.getEntity(), event.getSource(), event.getAmount()).isFalse()) event.setCanceled(true);
        });
        bus.addListener(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre.class, event -> {
            Changeable<Float> amount = Changeable.of(event.getNewDamage());
            boolean cancelled = LIVING_DAMAGE.invoker().damage(event.getEntity(), event.getSource(), amount).isFalse();
            event.setNewDamage(cancelled ? 0 : amount.get());
        });
        bus.addListener(MobEffectEvent.Applicable.class, event -> {
            MobEffectInstance incoming = event.getEffectInstance();
            Changeable<MobEffectInstance> effect = Changeable.of(incoming);
            boolean refused = LIVING_EFFECT_ADDED.invoker().addEffect(event.getEntity(), event.getEffectSource(), effect).isFalse();
            if (refused || effect.get() != incoming) event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            // A listener that replaced the effect gets its replacement applied instead.
            if (!refused && effect.get() != null && effect.get() != incoming) event.getEntity().forceAddEffect(effect.get(), event.getEffectSource());
        });
        bus.addListener(LivingChangeTargetEvent.class, event -> {
            Changeable<LivingEntity> target = Changeable.of(event.getNewAboutToBeSetTarget());
            if (LIVING_CHANGE_TARGET.invoker().changeTarget(event.getEntity(), target).isFalse()) event.setCanceled(true);
            else event.setNewAboutToBeSetTarget(target.get());
        });
    }

    @FunctionalInterface
    public interface LivingTick {
        void tick(LivingEntity entity);
    }

    /** Damage about to be applied; listeners may change the amount. */
    @FunctionalInterface
    public interface LivingDamageEvent {
        EventResult damage(LivingEntity target, DamageSource source, Changeable<Float> amount);
    }

    @FunctionalInterface
    public interface LivingEffectAddedEvent {
        EventResult addEffect(LivingEntity target, @Nullable Entity source, Changeable<MobEffectInstance> effect);
    }

    @FunctionalInterface
    public interface LivingChangeTarget {
        EventResult changeTarget(LivingEntity entity, Changeable<LivingEntity> target);
    }
}
