package org.cyvitix.fate_tensura_addon.magus.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.TimeAlterSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/// Time Dilation fields: mobs inside only tick on every third game tick, projectiles inside are
/// slowed, and players inside receive the Time Dilated effect. Time-immune entities are untouched.
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class TimeDilation {

    private TimeDilation() {}

    /// World ticks per simulated tick inside a dilated field.
    public static final int SKIP = 3;
    /// Projectile speed factor inside a dilated field.
    public static final double PROJECTILE_FACTOR = 0.2;

    /// Persistent-data key holding a slowed projectile's original speed.
    private static final String SPEED = "fate_dilated_speed";

    /// Charged Time Dilation fields per level, rebuilt each tick by [#onLevelTickPre].
    private static final Map<ServerLevel, List<BoundedField>> ACTIVE = new HashMap<>();
    /// Levels where a field just dropped, owing a projectile speed restore.
    private static final Set<ServerLevel> SWEEP = new HashSet<>();

    /// Is this entity inside a charged Time Dilation field.
    public static boolean inside(Entity e) {
        if (!(e.level() instanceof ServerLevel level)) return false;
        for (BoundedField f : ACTIVE.getOrDefault(level, List.of())) {
            if (f.contains(e.position())) return true;
        }
        return false;
    }

    /// True on the ticks a non-immune entity inside a charged field is held back.
    public static boolean heldBack(LivingEntity e) {
        return e.level() instanceof ServerLevel level
                && !ACTIVE.getOrDefault(level, List.of()).isEmpty()
                && level.getGameTime() % SKIP != 0
                && !TimeAlterSkill.timeImmune(e)
                && inside(e);
    }

    /// Rebuilds the ACTIVE map before entities tick; a level that loses a field is queued
    /// in SWEEP so its projectiles get their speed back.
    @SubscribeEvent
    public static void onLevelTickPre(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        List<BoundedField> fields = new ArrayList<>();
        for (BoundedField f : BoundedFields.in(level)) {
            if (f.type == FieldType.TIME_DILATION && f.charged()) fields.add(f);
        }
        if (fields.isEmpty()) {
            if (ACTIVE.remove(level) != null) SWEEP.add(level);
        } else {
            List<BoundedField> prev = ACTIVE.put(level, fields);
            if (prev != null && !fields.containsAll(prev)) SWEEP.add(level);
        }
    }

    /// The tick gate: a living, non-player, non-passenger, non-immune entity inside a field only
    /// ticks on its `% SKIP` ticks; the rest are cancelled.
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        Entity e = event.getEntity();
        if (!(e.level() instanceof ServerLevel level)
                || ACTIVE.getOrDefault(level, List.of()).isEmpty()) return;
        if (!(e instanceof LivingEntity living) || e instanceof Player
                || e.isPassenger()
                || TimeAlterSkill.timeImmune(living)) return;
        if (level.getGameTime() % SKIP != 0 && inside(e)) event.setCanceled(true);
    }

    /// Slows projectiles inside fields, restores the speed of those that left, and every five
    /// ticks applies the Time Dilated effect to players inside.
    @SubscribeEvent
    public static void onLevelTickPost(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        List<BoundedField> fields = ACTIVE.getOrDefault(level, List.of());
        if (fields.isEmpty() && !SWEEP.contains(level)) return;
        for (Projectile p : dilatedOrNear(level, fields)) {
            CompoundTag data = p.getPersistentData();
            boolean in = false;
            for (BoundedField f : fields) {
                if (f.contains(p.position())) in = true;
            }
            Vec3 v = p.getDeltaMovement();
            if (in) {
                if (!data.contains(SPEED)) {
                    data.putDouble(SPEED, v.length());
                    p.setDeltaMovement(v.scale(PROJECTILE_FACTOR));
                } else {
                    double cap = data.getDouble(SPEED) * PROJECTILE_FACTOR;
                    // give back most of this tick's gravity, then cap to the slowed speed
                    Vec3 eased = v.add(0, p.getGravity() * 0.8, 0);
                    double s = eased.length();
                    p.setDeltaMovement(s > cap && s > 1.0e-6 ? eased.scale(cap / s) : eased);
                }
                // flag the new motion so clients re-sync it
                p.hasImpulse = true;
            } else if (data.contains(SPEED)) {
                double s = v.length();
                if (s > 1.0e-6) p.setDeltaMovement(v.scale(data.getDouble(SPEED) / s));
                data.remove(SPEED);
                p.hasImpulse = true;
            }
        }
        if (!fields.isEmpty() && level.getGameTime() % 5 == 0) {
            for (BoundedField field : fields) {
                AABB box = new AABB(field.center).inflate(field.radius);
                for (Player player : level.getEntitiesOfClass(Player.class, box,
                        e -> e.isAlive() && field.contains(e.position()))) {
                    if (TimeAlterSkill.timeImmune(player)) continue;
                    player.addEffect(new MobEffectInstance(AllEffects.TIME_DILATED, 15, 0, false, true, true));
                }
            }
        }
    }

    /// Projectiles near any live field, plus, when a level's field just dropped, every
    /// projectile still carrying a stored speed.
    private static List<Projectile> dilatedOrNear(ServerLevel level, List<BoundedField> fields) {
        List<Projectile> out = new ArrayList<>();
        for (BoundedField f : fields) {
            out.addAll(level.getEntitiesOfClass(Projectile.class,
                    new AABB(f.center).inflate(f.radius + 8), p -> true));
        }
        if (SWEEP.remove(level)) {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Projectile p && p.getPersistentData().contains(SPEED)) out.add(p);
            }
        }
        return out.stream().distinct().toList();
    }
}
