package org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.unique.HealerSkill;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.jetbrains.annotations.Nullable;

/**
 * Severed circuits: while the effect is active, spell-type skills cannot be activated and
 * spell entities cast by the afflicted entity are cancelled as they spawn. Drinking a full
 * potion removes it, and activating a Healer skill clears it from the healer and from
 * entities in front of them.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class CircuitLock {
    /** Severed-circuit duration from a knife, baseline / mastered, ticks. */
    public static final int KNIFE_TICKS = 100;
    public static final int KNIFE_TICKS_MASTERED = 160;
    private static final String MAGIC_ENTITIES = "io.github.manasmods.tensura.entity.magic.";

    private CircuitLock() {}

    /** Seals or refreshes; never shortens an existing longer or infinite seal. */
    public static void lock(LivingEntity target, int ticks) {
        MobEffectInstance old = target.getEffect(AllEffects.SEVERED_CIRCUITS);
        // A request of -1 means infinite. An infinite old seal is never touched. A finite request
        // is dropped if the old seal lasts at least as long: 120 left with a 100 request keeps
        // 120, while a 160 request replaces it. A -1 request always replaces a finite seal.
        if (old != null && (old.isInfiniteDuration() || ticks != -1 && old.getDuration() >= ticks)) return;

        target.addEffect(new MobEffectInstance(AllEffects.SEVERED_CIRCUITS, ticks, 0, false, true, true));
    }

    public static boolean locked(LivingEntity entity) {
        return entity.hasEffect(AllEffects.SEVERED_CIRCUITS);
    }

    /** Tensura magic and Magecraft count as spells. */
    public static boolean isSpell(@Nullable ManasSkill skill) {
        return skill instanceof Magic || skill instanceof Magecraft;
    }

    /**
     * Hooks skill activation: a Healer skill cures severed circuits, and a locked entity is
     * refused any spell.
     */
    public static void init() {
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            if (instance.get() == null) return EventResult.pass();
            ManasSkill skill = instance.get().getSkill();
            // The cure runs before the lock check, so a Healer activation clears the seal first.
            // The cure happens only on the server.
            if (!entity.level().isClientSide() && isHealer(skill)) cure(entity);
            if (locked(entity) && isSpell(skill)) {
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.severed_circuits.blocked")
                            .withStyle(ChatFormatting.DARK_RED), true);
                }
                // Cancels the activation itself, not just the effect.
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    @SubscribeEvent
    public static void onSpawn(EntityJoinLevelEvent event) {
        // Entities loaded from disk are left alone, so saved spells are not deleted when chunks
        // load.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) return;

        Entity e = event.getEntity();
        String name = e.getClass().getName();
        // Only Tensura magic entities are cancelled; disintegration, holy fields and haki are exempt.
        if (!name.startsWith(MAGIC_ENTITIES)
                || name.contains("Disintegration") || name.contains("HolyField") || name.contains("Haki")) return;

        // A spell with no resolvable owner is never cancelled.
        if (owner(e) instanceof LivingEntity caster && locked(caster)) {
            event.setCanceled(true);
            if (event.getLevel() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY(), e.getZ(), 8, 0.2, 0.2, 0.2, 0.02);
            }
        }
    }

    private static final Map<Class<?>, Method> OWNER = new ConcurrentHashMap<>();

    @Nullable
    private static Entity owner(Entity e) {
        if (e instanceof Projectile p) return p.getOwner();
        if (e instanceof TraceableEntity t) return t.getOwner();
        // Other entities have no common base: look up their getter once per class,
        // getOwner or getCaster, whichever returns an entity.
        var m = OWNER.computeIfAbsent(e.getClass(), c -> {
            for (String n : new String[] {"getOwner", "getCaster"}) {
                try {
                    // getMethod sees only public methods, inherited ones included. getOwner wins
                    // over getCaster when both return entities.
                    var found = c.getMethod(n);
                    if (Entity.class.isAssignableFrom(found.getReturnType())) return found;
                } catch (NoSuchMethodException ignored) {
                }
            }
            return null;
        });
        if (m == null) return null;
        try {
            return (Entity) m.invoke(e);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static boolean isHealer(ManasSkill skill) {
        return skill instanceof HealerSkill;
    }

    /** Clears severed circuits from the healer and from entities within 8 blocks along their look. */
    private static void cure(LivingEntity healer) {
        healer.removeEffect(AllEffects.SEVERED_CIRCUITS);
        Vec3 look = healer.getLookAngle();
        Vec3 eye = healer.getEyePosition();
        for (LivingEntity e : healer.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye.add(look.scale(8.0))).inflate(1.5))) {
            if (e != healer) e.removeEffect(AllEffects.SEVERED_CIRCUITS);
        }
    }

    @SubscribeEvent
    public static void onDrink(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity().level().isClientSide()) return;

        // The item is matched by its registry id, so no Tensura item class is needed here.
        if (BuiltInRegistries.ITEM.getKey(event.getItem().getItem()).toString()
                .equals("tensura:full_potion")) {
            event.getEntity().removeEffect(AllEffects.SEVERED_CIRCUITS);
        }
    }
}
