/*
 * Channels magicule over many held ticks to turn the caster's current chunk into a Takeda
 * territory, and lets a sneaking press abandon the territory the caster already holds. While the
 * key is held without sneaking, onHeld runs channel every server tick. channel stops if the caster
 * already owns a territory or if blocked finds a problem in the surrounding 3x3 chunks; otherwise
 * it drains a slice of a fixed cost and adds it to the progress. Progress, cost and the chunk that
 * cost belongs to live in the skill instance tag between ticks, so moving to another chunk
 * restarts the charge.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;
import org.cyvitix.fate_tensura_addon.territory.TakedaTerritories;

/**
 * Takeda Territory Creation — claim the current chunk as a Takeda territory (rules in
 * {@link TakedaTerritories}). Hold the key to channel; sneak-press to abandon the territory.
 */
public class TakedaTerritorySkill extends EmiyaSkill {

    /**
     * The cost is spread over this many ticks, so a fully funded charge takes 1200 ticks, or 600
     * once mastered because each tick drains twice as much.
     */
    public static final int CHANNEL_TICKS = 1200;
    public static final int CHANNEL_TICKS_MASTERED = 600;
    /**
     * The cost is a third of maximum magicule, raised to at least MIN_COST: a maximum of 9000
     * costs 3000, while a maximum of 3000 gives 1000, which is raised to 2000.
     */
    public static final double MP_SHARE = 1.0 / 3.0;
    public static final double MIN_COST = 2000;
    public static final float BOOST = 1.25f;
    public static final float BOOST_MASTERED = 1.4f;

    /**
     * Keys in the instance tag; CX and CZ record the chunk that the stored cost and progress were
     * computed for.
     */
    private static final String PROGRESS = "fate_takeda_progress";
    private static final String COST = "fate_takeda_cost";
    private static final String CX = "fate_takeda_cx";
    private static final String CZ = "fate_takeda_cz";
    private static final String GUARD = "fate_takeda_guard";

    public TakedaTerritorySkill() {
        super("takeda_territory_creation", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (entity.isShiftKeyDown()) {
            CompoundTag tag = instance.getOrCreateTag();
            // The guard is set here and cleared only on release, so one press abandons at most
            // once even if press events repeat before the key is let go.
            if (tag.getBoolean(GUARD)) return;
            tag.putBoolean(GUARD, true);
            boolean had = TakedaTerritories.get(level).abandon(level, entity.getUUID());
            message(entity, "fate_tensura_addon.skill.takeda_territory_creation."
                    + (had ? "abandoned" : "none"), ChatFormatting.GRAY);
        }
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        instance.getOrCreateTag().putBoolean(GUARD, false);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return true;
        // A sneaking hold does nothing here and returns true, so it never channels.
        if (entity.isShiftKeyDown()) return true;
        return channel(instance, entity, level);
    }

    /** Shared channel tick; the territory is raised when the charge completes. */
    public static boolean channel(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        TakedaTerritories data = TakedaTerritories.get(level);
        ChunkPos centre = new ChunkPos(entity.blockPosition());

        TakedaTerritories.Territory mine = data.of(entity.getUUID());
        // Owning any territory ends the channel: the caster is told whether they stand inside it,
        // or is given its chunk coordinates if it lies elsewhere.
        if (mine != null) {
            if (mine.contains(level.dimension(), centre))
                message(entity, "fate_tensura_addon.skill.takeda_territory_creation.inside", ChatFormatting.GRAY);
            else
                message(entity, "fate_tensura_addon.skill.takeda_territory_creation.already",
                        ChatFormatting.RED, mine.cx(), mine.cz());
            return false;
        }

        String blocked = blocked(level, centre, entity.getUUID());
        if (blocked != null) {
            message(entity, "fate_tensura_addon.skill.takeda_territory_creation." + blocked, ChatFormatting.RED);
            return false;
        }

        CompoundTag tag = instance.getOrCreateTag();
        // The charge restarts when no cost is stored or the caster has moved to another chunk. For
        // example, stepping from chunk (3,5) to (4,5) resets progress to 0 and recomputes the
        // cost, and magicule already spent is not refunded.
        if (!tag.contains(COST) || tag.getInt(CX) != centre.x || tag.getInt(CZ) != centre.z) {
            tag.putDouble(PROGRESS, 0);
            tag.putDouble(COST, Math.max(MIN_COST, EnergyHelper.getMaxMagicule(entity) * MP_SHARE));
            tag.putInt(CX, centre.x);
            tag.putInt(CZ, centre.z);
        }
        double cost = tag.getDouble(COST);

        // With a cost of 3000 the drain is 2.5 per tick, or 5 per tick when mastered.
        double drain = cost / (instance.isMastered(entity) ? CHANNEL_TICKS_MASTERED : CHANNEL_TICKS);
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence == null) return false;
        // Running short ends this hold but keeps PROGRESS and COST, so holding again in the same
        // chunk resumes where the charge stopped.
        if (existence.getMagicule() < drain) {
            message(entity, "fate_tensura_addon.skill.takeda_territory_creation.out_of_mp", ChatFormatting.RED);
            return false;
        }
        existence.setMagicule(existence.getMagicule() - drain);

        double progress = tag.getDouble(PROGRESS) + drain;
        tag.putDouble(PROGRESS, progress);
        instance.markDirty();
        // Every fourth tick two particles appear 1.5 blocks out, and the angle advances 0.3
        // radians per tick, so the particles circle the caster.
        if (entity.tickCount % 4 == 0) {
            double a = entity.tickCount * 0.3;
            level.sendParticles(AllParticles.KAI_BORDER.get(),
                    entity.getX() + Math.cos(a) * 1.5, entity.getY() + 0.2, entity.getZ() + Math.sin(a) * 1.5,
                    2, 0.05, 0.4, 0.05, 0.0);
        }
        // The shown percentage is truncated, so 2999 of 3000 still reads 99.
        if (progress < cost) {
            message(entity, "fate_tensura_addon.skill.takeda_territory_creation.progress",
                    ChatFormatting.GOLD, (int) (progress / cost * 100));
            return true;
        }

        data.raise(level, entity.getUUID(), centre);
        // Removing COST forces the next channel to recompute the cost from the caster's maximum
        // magicule at that time.
        tag.remove(PROGRESS);
        tag.remove(COST);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 0.8f, 1.1f);
        message(entity, "fate_tensura_addon.skill.takeda_territory_creation.raised", ChatFormatting.GOLD);
        return false;
    }

    /**
     * Returns the reason the {@code centre} chunk may not be raised — a chunk of the 3x3
     * around it owned by someone else, or a domain touching it — or {@code null} when free.
     */
    public static String blocked(ServerLevel level, ChunkPos centre, UUID owner) {
        // The nine chunks are checked one by one, and for each chunk ownership is tested before
        // the domain. The first problem in dx-then-dz order decides which reason is returned.
        // Chunks the caster owns never block.
        ChunkClaims claims = ChunkClaims.get(level);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ChunkPos pos = new ChunkPos(centre.x + dx, centre.z + dz);
                UUID o = claims.getOwner(level.dimension(), pos);
                if (o != null && !o.equals(owner)) return "owned";
                if (Workshops.domainTouches(level, pos)) return "domain";
            }
        }
        return null;
    }
}
