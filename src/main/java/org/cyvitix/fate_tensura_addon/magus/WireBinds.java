/*
 * Tracks wire binds on the server, each tying an entity either to another living entity or to a
 * block, and advances every bind once per call to tick. tie stores a bind and replaces any older
 * bind on the same entity, while grapple turns a bind on the caster into a pull toward a block. A
 * bind ends when its ends are gone or dead, when its tick count runs out, or when onDamaged wears
 * its health down to zero. Each change is broadcast to all players in the bind's level through
 * WireBindPayload, and a tick count of zero tells clients to stop drawing it.
 */
package org.cyvitix.fate_tensura_addon.magus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.network.WireBindPayload;
import org.jetbrains.annotations.Nullable;

/**
 * 线的束缚：每条线独立追踪，同步给同一世界的所有玩家——
 * 被缚者拴在另一实体或一个方块上，超距时互相拉拽并减速；耐久耗尽即断。
 */
public final class WireBinds {
    /** 线两端的最大距离，超出则互相拉拽。 */
    public static final double MAX_DISTANCE = 3.0;
    /** 线的耐久：任一端挨打都会扣减。 */
    public static final float WIRE_HEALTH = 20.0F;

    /**
     * One wire: ticks counts down to expiry, health falls with damage to either end, and the block
     * anchor is used as the far end only when other is null.
     */
    private static final class Bind {
        final ServerLevel level;
        final UUID caster;
        final UUID bound;
        /** 另一端：null 则系在世界上。 */
        @Nullable
        final UUID other;
        @Nullable
        final BlockPos anchor;
        int ticks;
        float health = WIRE_HEALTH;
        boolean grapple;

        Bind(ServerLevel level, UUID caster, UUID bound, @Nullable UUID other, @Nullable BlockPos anchor, int ticks) {
            this.level = level;
            this.caster = caster;
            this.bound = bound;
            this.other = other;
            this.anchor = anchor;
            this.ticks = ticks;
        }
    }

    private static final List<Bind> BINDS = new ArrayList<>();
    public static final int GRAPPLE_TICKS = 60;

    private WireBinds() {
    }

    /** 新线顶掉同一被缚者身上的旧线。 */
    public static void tie(ServerLevel level, UUID caster, UUID bound, @Nullable UUID other,
                           @Nullable BlockPos anchor, int ticks) {
        // Because older binds are removed first, each bound UUID has at most one bind, so release
        // stops at the first match.
        BINDS.removeIf(b -> b.bound.equals(bound));
        var bind = new Bind(level, caster, bound, other, anchor, ticks);
        BINDS.add(bind);
        if (level.getEntity(bound) instanceof LivingEntity boundEntity) {
            // The bind is stored even when the bound entity can't be resolved here, and the first
            // tick then drops it without a snap.
            sync(bind, boundEntity, other == null ? null : level.getEntity(other) instanceof LivingEntity o ? o : null);
        }
    }

    /** 摔落保护宽限: 牵引中的实体在这个刻度之前受摔落保护。 */
    private static final Map<UUID, Long> FALL_GRACE = new HashMap<>();

    /**
     * This stays true while game time is at or before the stored tick, which grapple keeps setting
     * 40 ticks ahead.
     */
    public static boolean fallProtected(LivingEntity entity) {
        var until = FALL_GRACE.get(entity.getUUID());
        return until != null && until >= entity.level().getGameTime();
    }

    /** 用线把行线者拽向系点,靠近或潜行即熄线。 */
    public static void grapple(ServerLevel level, LivingEntity caster, BlockPos anchor) {
        // The caster is both ends' owner and the bound entity, and other is null, so the far end
        // is the block.
        tie(level, caster.getUUID(), caster.getUUID(), null, anchor, GRAPPLE_TICKS);
        // This can only flag the bind that tie just added, since tie removed every other bind for
        // this UUID.
        BINDS.stream().filter(b -> b.bound.equals(caster.getUUID())).forEach(b -> b.grapple = true);
    }

    /** 主动释放行线者自己发起的牵引。 */
    public static boolean release(LivingEntity caster) {
        Iterator<Bind> it = BINDS.iterator();
        while (it.hasNext()) {
            var bind = it.next();
            if (bind.grapple && bind.bound.equals(caster.getUUID())) {
                // ticks is zeroed before sync so that the payload carries 0 and clients drop the
                // wire.
                bind.ticks = 0;
                sync(bind, caster, null);
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** 线的任一端挨打都扣耐久，耗尽即断。 */
    public static void onDamaged(LivingEntity entity, float amount) {
        var it = BINDS.iterator();
        while (it.hasNext()) {
            var bind = it.next();
            // A null other never equals a UUID, so binds to a block match only on the bound
            // entity.
            if (!entity.getUUID().equals(bind.bound) && !entity.getUUID().equals(bind.other)) continue;
            bind.health -= amount;
            if (bind.health <= 0.0F) {
                // For example, hits of 8 take health from 20 to 12, then 4, then -4, and the wire
                // snaps on the third hit.
                snap(bind, entity.position());
                it.remove();
            }
        }
    }

    public static void tick() {
        var it = BINDS.iterator();
        while (it.hasNext()) {
            var bind = it.next();
            var bound = bind.level.getEntity(bind.bound) instanceof LivingEntity b && b.isAlive() ? b : null;
            var other = bind.other == null ? null
                    : bind.level.getEntity(bind.other) instanceof LivingEntity o && o.isAlive() ? o : null;
            // Because of short-circuiting, ticks only counts down while both ends are valid, so a
            // bind tied with ticks 1 ends on its first tick.
            if (bound == null || (bind.other != null && other == null) || --bind.ticks <= 0) {
                if (bound != null) snap(bind, bound.position());
                it.remove();
                continue;
            }
            // The distance is measured between body midpoints, using half the bounding-box height.
            var anchorPos = bound.position().add(0, bound.getBbHeight() * 0.5, 0);
            var otherPos = other != null ? other.position().add(0, other.getBbHeight() * 0.5, 0)
                    : Vec3.atCenterOf(bind.anchor);
            var delta = otherPos.subtract(anchorPos);
            var dist = delta.length();
            if (bind.grapple) {
                // 牵引:逐 tick 把行线者拽向系点,期间持续垫落伤,
                // 靠近或潜行即熄线。
                bound.fallDistance = 0;
                // The grace is refreshed every tick, so fall protection outlasts the pull by 40
                // ticks.
                FALL_GRACE.put(bound.getUUID(), bound.level().getGameTime() + 40L);
                if (dist < 1.6 || bound.isShiftKeyDown()) {
                    bind.ticks = 0;
                    sync(bind, bound, null);
                    it.remove();
                    continue;
                }
                // The pull strength is 0.35 plus 0.12 times the distance, capped at 1.3. At a
                // distance of 5 it is 0.95, and from about 7.9 onward it is 1.3.
                var pull = delta.normalize().scale(Math.min(1.3, 0.35 + dist * 0.12));
                // Keeping only 30% of the old velocity lets the pull dominate, and the small
                // upward push helps lift the caster off the ground.
                bound.setDeltaMovement(bound.getDeltaMovement().scale(0.3).add(pull).add(0, 0.06, 0));
                bound.hurtMarked = true;
                if (bind.ticks % 5 == 0) sync(bind, bound, null);
                continue;
            }
            if (dist > MAX_DISTANCE) {
                // 拽近而非禁锢：超距只给一个向另一端的拉力。
                var pull = delta.normalize().scale(Math.min(0.6, (dist - MAX_DISTANCE) * 0.3));
                bound.setDeltaMovement(bound.getDeltaMovement().add(pull));
                bound.hurtMarked = true;
                if (other != null) {
                    other.setDeltaMovement(other.getDeltaMovement().subtract(pull));
                    other.hurtMarked = true;
                }
            }
            // 缠身的减速（每半秒续，断了效果自然消散）
            if (bind.ticks % 10 == 0) {
                // This applies a 15-tick Slowness II every 10 ticks, and the 5-tick overlap keeps
                // it unbroken.
                bound.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 1, false, false, true));
                if (other != null) {
                    other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 1, false, false, true));
                }
            }
            if (bind.ticks % 10 == 0) sync(bind, bound, other);
        }
    }

    /**
     * The payload encodes a missing other end as -1 and a missing anchor as 0, and it clamps the
     * tick count to be no less than 0.
     */
    private static void sync(Bind bind, LivingEntity bound, @Nullable LivingEntity other) {
        var payload = new WireBindPayload(bound.getId(), other == null ? -1 : other.getId(),
                bind.anchor == null ? 0 : bind.anchor.asLong(), Math.max(0, bind.ticks));
        for (ServerPlayer player : bind.level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /** 断了：撤全场渲染 + 一下碎裂的粒子与声音。 */
    private static void snap(Bind bind, Vec3 at) {
        // The particles and sound play even when the bound entity can no longer be resolved, but
        // then no clear packet is sent.
        if (bind.level.getEntity(bind.bound) instanceof LivingEntity b) {
            bind.ticks = 0;
            sync(bind, b, null);
        }
        bind.level.sendParticles(WireFamiliarEntity.WIRE_DUST, at.x, at.y + 1.0, at.z, 15, 0.3, 0.3, 0.3, 0.05);
        bind.level.playSound(null, at.x, at.y, at.z, SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /**
     * This empties the list without syncing, and it leaves the fall grace entries in place.
     */
    public static void clear() {
        BINDS.clear();
    }
}
