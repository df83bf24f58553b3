/*
 * Runs a server-side guard for a placed block. Every tenth game tick it checks that the recorded
 * owner is online, in the same level, within range and on the required path and stage; if any
 * check fails, it dismisses the cat it summoned. When a threat is near and no cat is guarding, it
 * charges the owner's magicules, summons a cat tied to the block and aims it at the nearest
 * threat. While the cat exists, it charges upkeep, retargets the cat, and dismisses it after a
 * long quiet spell. The owner and the cat's UUID carry state between ticks, but only the owner is
 * written to NBT.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.aozaki.EtherCatEntity;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.jetbrains.annotations.Nullable;

/**
 * 核心元器投影箱。
 *
 * <p>持有者在 96 格内且符合流派与阶段要求时，若箱子周围出现敌对目标，
 * 则消耗魔素召出一只 {@link EtherCatEntity} 守卫箱子，并按秒扣除维持费。</p>
 *
 * <p>服务端每 10 tick 执行一次逻辑。</p>
 */
public class ProjectorCaseBlockEntity extends BlockEntity {
    /** 持有者需处于此范围内，箱子才会运作。*/
    public static final double OWNER_RANGE = 96;
    /** 箱子周围搜索目标及约束猫活动的范围。*/
    public static final double RANGE = 16;
    /** 入侵判定半径：玩家离箱子 ≤ 此值才算「闯入」。*/
    public static final double INTRUDER = 12;
    /** 召出猫的魔素消耗。*/
    public static final double CAST_COST = 25_000;
    /** 维持费（每 20 tick 一扣）。*/
    public static final double UPKEEP = 2_500;
    /** 猫的伤害。*/
    public static final double DAMAGE = 18;
    /** 猫的体型。*/
    public static final float SIZE = 2.4f;

    /**
     * 持有者UUID。
     */
    @Nullable
    private UUID owner;
    /** 自己召出的猫的 UUID。 */
    @Nullable
    private UUID cat;
    /** 连续无目标的执行次数——超过 20 次（约 10 秒）则收回猫。 */
    private int quiet;

    public ProjectorCaseBlockEntity(BlockPos pos, BlockState state) {
        super(AozakiItems.PROJECTOR_BE.get(), pos, state);
    }

    /**
     * 登记持有者；若其不是 ILLEGITIMATE 流派则给出提示。
     */
    public void setOwner(Player player) {
        this.owner = player.getUUID();
        this.setChanged();

        // The owner is recorded whatever their path; a non-matching path only triggers this
        // notice, and tick later refuses to run for them.
        if (AozakiRace.pathOf(player) != AozakiPath.ILLEGITIMATE) {
            player.displayClientMessage(
                Component.translatable("fate_tensura_addon.projector_case.not_touko")
                    .withStyle(ChatFormatting.GRAY),
                true
            );
        }
    }

    /**
     * 向玩家回报箱子当前是否有猫在场。
     */
    public void report(Player player) {
        // Counts only whether the stored UUID resolves to an EtherCatEntity, not whether it is
        // alive; on a client level this is always false, so the idle message is shown.
        boolean active = this.cat != null
            && this.level instanceof ServerLevel serverLevel
            && serverLevel.getEntity(this.cat) instanceof EtherCatEntity;
        player.displayClientMessage(
            Component.translatable(active ? "fate_tensura_addon.projector_case.active"
                : "fate_tensura_addon.projector_case.idle")
                .withStyle(ChatFormatting.DARK_RED),
            true);
    }

    /**
     * 服务端每 10 tick 执行一次实际逻辑。
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ProjectorCaseBlockEntity be) {
        // Because work runs only on multiples of 10, the later checks against 20 and 100 fire on
        // every second and every tenth run respectively.
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() % 10L != 0L) return;
        be.tick(serverLevel);
    }

    // 服务端实际 tick
    private void tick(ServerLevel level) {
        // An offline owner resolves to null here, which sends the tick into the release branch
        // below.
        ServerPlayer owner0 = this.owner == null ? null : level.getServer().getPlayerList().getPlayer(this.owner);
        // The cat counts as absent when no UUID is stored, the entity cannot be found, it is not
        // an EtherCatEntity, or it is dead.
        EtherCatEntity cat0 = this.cat == null || !(level.getEntity(this.cat) instanceof EtherCatEntity cat1)
            || !cat1.isAlive() ? null : cat1;

        // 主宰不在本级/太远/非恰当流派+等级 → 直接释放
        if (owner0 == null || owner0.level() != level
            || owner0.distanceToSqr(Vec3.atCenterOf(this.worldPosition)) > OWNER_RANGE * OWNER_RANGE
            || !(MagusRace.of(owner0) instanceof AozakiRace race)
            || race.path() != AozakiPath.ILLEGITIMATE || race.stage() < 4) {

            // Clearing the UUID even when the cat is already gone means the next valid tick starts
            // a fresh summon.
            if (cat0 != null) cat0.fade();
            this.cat = null;
            return;
        }

        // 找周围最近的可以构成威胁的目标
        LivingEntity foe = this.foe(level, owner0);

        if (cat0 == null) {
            if (foe == null) return; // 目标不在射程内，不允许出战
            // Magicules are deducted before casting, which is why a failed cast below must refund
            // them.
            if (!pay(owner0, CAST_COST)) {
                // The no-magicule notice shows at most once per 100 ticks, that is, every tenth
                // run, rather than on every failed attempt.
                if (level.getGameTime() % 100L == 0L) {
                    owner0.displayClientMessage(
                        Component.translatable("fate_tensura_addon.projector_case.no_mp")
                            .withStyle(ChatFormatting.RED),
                        true);
                }
                return;
            }

            Vec3 pos = Vec3.atBottomCenterOf(this.worldPosition.above());
            cat0 = EtherCatEntity.cast(level, this.owner, pos, SIZE, DAMAGE);

            if (cat0 == null) {
                // 召唤失败则退还召唤消耗
                IExistence ep = TensuraStorages.getExistenceFrom(owner0);
                // The refund adds CAST_COST back directly, restoring exactly what pay removed.
                ep.setMagicule(ep.getMagicule() + CAST_COST);
                ep.markDirty();
                return;
            }

            cat0.tieTo(this.worldPosition, RANGE);
            cat0.setTarget(foe);
            this.cat = cat0.getUUID();
            this.quiet = 0;
            this.setChanged();
        } else {
            // The short-circuit evaluates pay only on multiples of 20, so upkeep is 2,500 per 20
            // ticks, not per run.
            if (level.getGameTime() % 20L == 0L && !pay(owner0, UPKEEP)) {
                // 付不起维持费则收回猫
                cat0.fade();
                this.cat = null;
                return;
            }

            if (foe == null) {
                // 目标不在射程内，待机计数，约 10 秒后收回猫
                if (++this.quiet > 20) {
                    cat0.fade();
                    this.cat = null;
                }
            } else {
                this.quiet = 0;
                // An existing live target is kept, so the cat finishes its current fight instead
                // of switching to whatever is nearest.
                if (cat0.getTarget() == null || !cat0.getTarget().isAlive()) cat0.setTarget(foe);
            }
        }
    }

    /**
     * Deducts all or nothing: with 2,000 magicules, a 2,500 charge returns false and leaves the
     * balance untouched.
     */
    private static boolean pay(LivingEntity owner, double amount) {
        IExistence ep = TensuraStorages.getExistenceFrom(owner);
        if (ep.getMagicule() < amount) return false;
        ep.setMagicule(ep.getMagicule() - amount);
        ep.markDirty();
        return true;
    }

    /**
     * 箱体周围最近的敌对生物。
     */
    @Nullable
    private LivingEntity foe(ServerLevel level, ServerPlayer owner) {
        // Inflating the one-block box by 16 reaches 16 blocks past each face; players must also be
        // within 12 blocks of the centre to count.
        AABB box = new AABB(this.worldPosition).inflate(RANGE);
        Vec3 c = Vec3.atCenterOf(this.worldPosition);

        return level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive()
                    && e != owner
                    && !(e instanceof EtherCatEntity)
                    && !e.isAlliedTo(owner) && !owner.isAlliedTo(e)
                    && foeOf(e, owner, c)
            )
            .stream()
            .min(Comparator.comparingDouble(e -> e.distanceToSqr(c)))
            .orElse(null);
    }

    private static boolean foeOf(LivingEntity e, ServerPlayer owner, Vec3 c) {
        // Players are decided by this line alone: those in creative or spectator mode are never
        // foes, and any others within 12 blocks are.
        if (e instanceof Player p) return !p.isCreative() && !p.isSpectator() && e.position().distanceTo(c) <= INTRUDER;

        // The owner's own tamed or owned creatures are excluded before the hostility checks.
        if (e instanceof OwnableEntity own && owner.getUUID().equals(own.getOwnerUUID())) return false;

        // A mob counts as a threat when targeting the owner or any player, even if its type is not
        // hostile.
        if (e instanceof Mob m && (m.getTarget() == owner || m.getTarget() instanceof Player)) return true;

        // Remaining entities qualify only by the Enemy interface or the MONSTER spawn category.
        return e instanceof Enemy || e.getType().getCategory() == MobCategory.MONSTER;
    }

    @Nullable
    public UUID owner() {
        return this.owner;
    }

    /**
     * Unlike setOwner(Player), this performs no path check and sends no message.
     */
    public void setOwner(UUID owner) {
        this.owner = owner;
        this.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // No key is written for a null owner, so loadAdditional reads the block back as ownerless.
        if (this.owner != null) tag.putUUID("Owner", this.owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
