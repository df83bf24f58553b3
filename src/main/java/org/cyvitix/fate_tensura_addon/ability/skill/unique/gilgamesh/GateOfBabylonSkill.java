package org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.enkidu.BabylonWeaponProjectile;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.GatePortalEntity;
import org.cyvitix.fate_tensura_addon.gate.Treasury;
import org.cyvitix.fate_tensura_addon.gate.TreasuryMenu;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Gate of Babylon. Two modes.
 *
 * Treasury (mode 0): a press opens the Treasury menu ({@link TreasuryMenu}).
 *
 * Doors (mode 1): hold to keep rows of Gate Portals open behind the caster and fire weapons
 * from them at the aimed target or point. Each shot costs magicules; some shots carry a named
 * treasure from the barrage pool for extra damage.
 */
public class GateOfBabylonSkill extends Skill {
    public static final int TREASURY = 0;
    public static final int DOORS = 1;
    public static final int MODES = 2;

    /** Magicules per shot; reduced while the retrieval treasure is held. */
    public static final double SHOT_COST = 800;
    public static final double RETRIEVAL_DISCOUNT = 0.7;
    public static final double RANGE = 96.0;
    public static final float[] WEAPON_DAMAGE = {35.0F, 45.0F, 60.0F};

    /**
     * Open doors per caster, kept across the ticks of a hold and keyed by UUID.
     */
    private static final Map<UUID, List<GatePortalEntity>> OPEN = new HashMap<>();
    /**
     * Next fire time, in game ticks, for each door. Indices match the list in OPEN for the same
     * caster.
     */
    private static final Map<UUID, long[]> NEXT = new HashMap<>();

    /** Base ticks between shots of one door. */
    public static final int CYCLE = 24;
    /** Upper limit on open doors. */
    public static final int MAX_GATES = 40;
    /** Doors per row. */
    public static final int PER_ROW = 8;

    /** Chance that a shot carries a named treasure, and its damage multiplier. */
    public static final float NAMED_SHARE = 0.35F;
    public static final float NAMED_DAMAGE = 1.3F;

    public GateOfBabylonSkill() {
        super(SkillType.UNIQUE);
    }

    /** Treasury rank of a player; non-players count as rank 4. */
    public static int rank(LivingEntity entity) {
        return entity instanceof Player player ? Treasury.rank(player) : 4;
    }

    /**
     * Doors in the wheel: one per ten treasury points over a two-door floor, capped at
     * {@link #MAX_GATES}. Non-players count as 200 points.
     */
    public static int gates(LivingEntity entity) {
        int points = entity instanceof Player player ? Treasury.points(player) : 200;
        // Examples: 0 points gives 2 doors, 55 gives 7, 380 or more hits the cap of 40, and
        // non-players get 22.
        return Math.max(2, Math.min(MAX_GATES, 2 + points / 10));
    }

    /** Ticks between shots per door — faster at high rank. */
    public static int interval(int rank) {
        // Rank 0 gives 8 ticks and rank 4 gives 4. Rank 6 and above stay at the floor of 2.
        return Math.max(2, 8 - rank);
    }

    /** Damage multiplier over base, growing with rank. */
    public static float power(int rank) {
        // Rank 0 gives 0.6x, rank 4 gives 1.6x, and rank 8 gives 2.6x.
        return 0.6F + 0.25F * rank;
    }

    /** Whether the shot discount applies: always for non-players, otherwise when the retrieval treasure is stored. */
    private static boolean retrieval(LivingEntity entity) {
        return !(entity instanceof Player player)
                || Treasury.holds(player, MagusBlocks.RETRIEVAL_TREASURE.get());
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Going in reverse adds MODES - 1 instead of subtracting 1, so the modulo never sees a
        // negative number.
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == TREASURY ? "gate_of_babylon.treasury" : "gate_of_babylon.doors";
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (mode != DOORS) {
            return 0;
        }
        // Example: 800 × 0.7 = 560 with the retrieval treasure, and 280 once mastered as well. The
        // Treasury mode costs nothing.
        double cost = SHOT_COST * (retrieval(entity) ? RETRIEVAL_DISCOUNT : 1.0);
        // Mastery halves the cost.
        return instance.isMastered(entity) ? cost / 2.0 : cost;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Treasury mode opens the Treasury menu.
        if (mode == TREASURY && entity instanceof ServerPlayer player) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new TreasuryMenu(id, inv), Component.translatable("fate_tensura_addon.treasury.title")),
                    buf -> {
                    });
            player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8F, 1.6F);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != DOORS || !(entity.level() instanceof ServerLevel level)) {
            return true;
        }
        int rank = rank(entity);
        // Aim at the targeted entity, or at the looked-at point when there is none.
        LivingEntity target = AgeOfBabylonSkill.aimed(entity, RANGE);
        // Aims at the centre of the target's box, or at the looked-at point up to RANGE.
        Vec3 aim = target != null ? target.getBoundingBox().getCenter() : AgeOfBabylonSkill.aimPoint(entity, RANGE);

        // Doors are kept in place on every held tick, including the first three, so they appear
        // before any shot.
        List<GatePortalEntity> gates = keepGates(level, entity, aim);

        if (heldTicks == 1) {
            level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2F, 1.4F);
        }
        // No shots during the first three held ticks.
        if (heldTicks < 4 || gates.isEmpty()) {
            return true;
        }

        long now = level.getGameTime();
        long[] next = NEXT.get(entity.getUUID());
        // The schedule is rebuilt on tick 4 or whenever the door count changed, keeping it aligned
        // with the list. Example: 8 doors get offsets 0, 3, 6 … 21 within the 24-tick cycle.
        if (heldTicks == 4 || next == null || next.length != gates.size()) {
            // Staggered first volleys: a shower, not a simultaneous spawn.
            next = new long[gates.size()];
            for (int i = 0; i < next.length; i++) {
                next[i] = now + (long) i * CYCLE / next.length;
            }
            NEXT.put(entity.getUUID(), next);
        }

        for (int i = 0; i < gates.size(); i++) {
            if (now < next[i]) {
                continue;
            }
            // A door is rescheduled before the energy check, 24 to 27 ticks ahead. A door stopped
            // by low energy still waits a full cycle.
            next[i] = now + CYCLE + entity.getRandom().nextInt(4);
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                // Once energy runs out, no further door fires this tick.
                break;
            }
            GatePortalEntity gate = gates.get(i);
            BabylonWeaponProjectile weaponEntity = AllEntities.BABYLON_WEAPON.get().create(level);
            if (weaponEntity == null) {
                continue;
            }
            int kind = entity.getRandom().nextInt(3);
            // Example at rank 4: plain shots deal 56, 72 or 96. A named shot deals 96 × 1.3 =
            // 124.8 whatever kind was rolled.
            float damage = WEAPON_DAMAGE[kind] * power(rank);
            // A chance to fire a named treasure from the barrage pool at 1.3x the top tier's damage.
            List<Item> named = barrage(entity);
            // The roll only happens when the pool has at least one item.
            if (!named.isEmpty() && entity.getRandom().nextFloat() < NAMED_SHARE) {
                weaponEntity.treasure(named.get(entity.getRandom().nextInt(named.size())));
                damage = WEAPON_DAMAGE[2] * power(rank) * NAMED_DAMAGE;
            }
            weaponEntity.emerge(entity, gate.position(), gate.facing(), target, aim, 3 + kind, damage);
            level.addFreshEntity(weaponEntity);
            level.playSound(null, gate.getX(), gate.getY(), gate.getZ(), SoundEvents.TRIDENT_THROW.value(),
                    SoundSource.PLAYERS, 0.7F, 1.1F + entity.getRandom().nextFloat() * 0.3F);
            level.playSound(null, gate.getX(), gate.getY(), gate.getZ(), SoundEvents.ARROW_SHOOT,
                    SoundSource.PLAYERS, 0.4F, 0.5F);

            // About one shot in twelve earns a mastery point.
            if (entity.getRandom().nextInt(12) == 0) {
                instance.addMasteryPoint(entity);
                instance.markDirty();
            }
        }

        return true;
    }

    /** The named-shot pool: the player's treasury barrage, or every item in the barrage tag otherwise. */
    private static List<Item> barrage(LivingEntity king) {
        if (king instanceof Player player) {
            return Treasury.barrage(player);
        }
        List<Item> all = new ArrayList<>();
        // Non-players draw from the whole barrage tag. An empty tag means no named shots.
        BuiltInRegistries.ITEM.getTagOrEmpty(Treasury.BARRAGE_TAG).forEach(holder -> all.add(holder.value()));
        return all;
    }

    /** Keep the right number of doors hovering in rows behind the caster, aimed at the target. */
    private static List<GatePortalEntity> keepGates(ServerLevel level, LivingEntity king, Vec3 aim) {
        List<GatePortalEntity> gates = OPEN.computeIfAbsent(king.getUUID(), id -> new ArrayList<>());
        // Drops doors that were removed or left behind in another level before counting.
        gates.removeIf(gate -> gate.isRemoved() || gate.level() != level);

        int count = gates(king);
        while (gates.size() > count) {
            // Extra doors are taken off the end of the list and discarded, which leaves earlier
            // indices unchanged.
            gates.remove(gates.size() - 1).discard();
        }
        while (gates.size() < count) {
            GatePortalEntity gate = AllEntities.GATE_PORTAL.get().create(level);
            if (gate == null) {
                // If creation fails, the caster simply has fewer doors this tick.
                break;
            }
            gate.setPos(king.position());
            level.addFreshEntity(gate);
            gates.add(gate);
        }

        double yaw = Math.toRadians(king.getYRot());
        // Yaw 0 gives a forward of (0, 0, 1) and a right of (-1, 0, 0).
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        int n = gates.size();
        // Ceiling division. 20 doors make 3 rows, and the last row holds 4.
        int rows = (n + PER_ROW - 1) / PER_ROW;
        for (int i = 0; i < n; i++) {
            int r = i / PER_ROW;
            int perRow = r == rows - 1 ? n - r * PER_ROW : PER_ROW;
            int j = i % PER_ROW;
            // s runs from -0.5 to 0.5 across a row. A single-door row is centred.
            double s = perRow == 1 ? 0 : (double) j / (perRow - 1) - 0.5;
            // Wider rows spread further. Example: a full row of 8 in row 0 spans 1.6 + 12.8 = 14.4
            // blocks.
            double spread = 1.6 + perRow * 1.6 + r * 0.8;
            // Each row sits 1.9 higher, every other door is raised 0.5, and doors drop toward the
            // row ends.
            double height = 1.8 + r * 1.9 + (j % 2) * 0.5 - Math.abs(s) * 0.8;
            // Doors sit behind the caster and curve back at the row ends, with higher rows set
            // further back.
            Vec3 at = king.position().add(right.scale(s * spread))
                    .add(forward.scale(-1.6 - Math.abs(s) * 1.2 - r * 0.7))
                    .add(0, height, 0);
            gates.get(i).keep(at, aim, 1.1F);
        }
        return gates;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/gate_of_babylon.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.gate_of_babylon");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.gate_of_babylon.description");
    }
}
