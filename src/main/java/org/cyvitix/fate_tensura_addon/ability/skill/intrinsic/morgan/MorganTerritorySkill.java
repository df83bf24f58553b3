package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.morgan.MorganThrones;

/**
 * Territory Creation (intrinsic) – two modes on one skill. "throne" raises a
 * throne under the feet for RAISE_COST Magicule (one per player), shows its
 * status, or lowers it on shift. "throne_offering" pours up to POUR Magicule
 * per held tick into the own throne while within REACH blocks of its seat.
 */
public class MorganTerritorySkill extends EmiyaSkill {

    public static final double RAISE_COST = 50_000;
    public static final double POUR = 5_000;
    public static final double REACH = 8;

    public MorganTerritorySkill() {
        super("morgan_territory_creation", Skill.SkillType.INTRINSIC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/territory_creation.png");
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Toggles between 0 and 1 whichever way the key cycles. floorMod keeps an out-of-range
        // mode valid: -1 gives floorMod 1, so the next mode is 0.
        return 1 - Math.floorMod(currentMode, 2);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int modeIndex) {
        return modeIndex == 1 ? "throne_offering" : "throne";
    }

    // Mode 0 "throne": with a throne, shift lowers it and a plain press shows its
    // status; without one, raises a fresh throne under the feet for RAISE_COST
    // Magicule (free in creative), steps the player in front of it and grants a
    // Mastery point.
    // Mode 1 "throne_offering": a shift press shows the status; pouring happens
    // while the key is held.
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int modeIndex) {
        // Only server players act, since throne data is read from the server.
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return;
        MorganThrones data = MorganThrones.get(level.getServer());
        // Null when the player has no throne. status() handles null by showing the "none" message.
        MorganThrones.Throne throne = data.of(player.getUUID());
        if (modeIndex == 1) {
            // Offering mode on press only gives the status: shift shows it,
            // plain press is inert (pouring is done in onHeld).
            if (player.isShiftKeyDown()) status(player, throne);
            return;
        }
        // A player holds at most one throne, so a press with one never raises another.
        if (throne != null) {
            if (player.isShiftKeyDown()) {
                data.lower(level.getServer(), player.getUUID());
                message(player, "fate_tensura_addon.morgan.throne.lowered", ChatFormatting.DARK_AQUA);
            } else {
                status(player, throne);
            }
            return;
        }
        // The ground check runs before the energy check, so nothing is charged for an attempt in
        // midair.
        if (!player.onGround()) {
            message(player, "fate_tensura_addon.morgan.throne.ground", ChatFormatting.RED);
            return;
        }
        // Creative players skip the energy check. When it reports too little energy, nothing is
        // raised and no message is sent.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, RAISE_COST)) return;
        Direction facing = player.getDirection();
        BlockPos base = player.blockPosition();
        data.raise(level, player.getUUID(), base, facing);
        // Puts the player block-centred three blocks ahead of base in the facing direction, clear
        // of where the throne was placed. For example, facing north from z=10 lands at z=7.5.
        player.teleportTo(base.getX() + 0.5 + facing.getStepX() * 3,
                base.getY(),
                base.getZ() + 0.5 + facing.getStepZ() * 3);
        instance.addMasteryPoint(player);
        instance.markDirty();
        message(player, "fate_tensura_addon.morgan.throne.raised", ChatFormatting.AQUA);
    }

    // Held pour: moves up to POUR Magicule per tick into the throne (free in
    // creative). Every 10 ticks shows particles and progress; every 100 ticks
    // grants a Mastery point.
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticks, int modeIndex) {
        if (modeIndex != 1 || !(entity instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)) return false;
        if (player.isShiftKeyDown()) return false; // shift-hold stays free for status reading
        MorganThrones.Throne throne = MorganThrones.get(level.getServer()).of(player.getUUID());
        // A throne entry that is not yet built counts as no throne for pouring.
        if (throne == null || !throne.built()) {
            message(player, "fate_tensura_addon.morgan.throne.none", ChatFormatting.RED);
            return false;
        }
        // The dimension is checked first because the seat coordinates only mean something in the
        // throne's own dimension. Squared distances avoid a root: REACH 8 compares against 64.
        if (!throne.dim.equals(level.dimension())
                || player.distanceToSqr(throne.seat.getCenter()) > REACH * REACH) {
            message(player, "fate_tensura_addon.morgan.throne.too_far", ChatFormatting.RED);
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence == null) return false;
        // Outside creative the pour is capped by the Magicule on hand. With 3,200 left, 3,200 is
        // poured and the pool drops to 0.
        double give = player.getAbilities().instabuild ? POUR : Math.min(POUR, existence.getMagicule());
        // With nothing to give, no Magicule or throne state changes.
        if (give <= 0) {
            message(player, "fate_tensura_addon.morgan.throne.empty_mp", ChatFormatting.RED);
            return false;
        }
        if (!player.getAbilities().instabuild) {
            existence.setMagicule(existence.getMagicule() - give);
        }
        throne.stored += give;
        // Marks the saved data as changed so the new stored total is written out.
        MorganThrones.get(level.getServer()).setDirty();
        // Particles and the progress message come every 10 ticks. Mastery is nested inside, so it
        // only lands on multiples of 100.
        if (ticks % 10 == 0) {
            level.sendParticles(ParticleTypes.GLOW, throne.seat.getX() + 0.5, throne.seat.getY() + 3,
                    throne.seat.getZ() + 0.5, 12, 1, 1, 1, 0.02);
            if (ticks % 100 == 0) {
                instance.addMasteryPoint(player);
            }
            message(player, "fate_tensura_addon.morgan.throne.pouring", ChatFormatting.AQUA,
                    (long) throne.stored, throne.radius());
        }
        return true;
    }

    /**
     * Shows one status line for the throne, or the "none" message when the player has none.
     */
    private static void status(ServerPlayer player, MorganThrones.Throne throne) {
        if (throne == null) {
            message(player, "fate_tensura_addon.morgan.throne.none", ChatFormatting.RED);
            return;
        }
        // Amounts are shown as whole numbers; upkeep is shown per 60 units.
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.morgan.throne.status",
                (long) throne.stored, throne.radius(),
                (long) (throne.upkeep() * 60), throne.lastPayers,
                (long) throne.lastIncome,
                throne.seat.toShortString(),
                throne.lastPlayers, throne.lastCreatures).withStyle(ChatFormatting.AQUA), false);
    }
}
