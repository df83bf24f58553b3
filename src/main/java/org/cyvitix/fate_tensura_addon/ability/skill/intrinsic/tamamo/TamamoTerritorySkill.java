/*
 * Raises and fades a territory and writes talismans at its table, all through one skill instance
 * that holds the shared cooldown and mastery. A plain press checks the block ahead, asks for
 * energy, then hands the spot to TamamoTerritories.raise, draws a ring and sets the cooldown; a
 * sneaking press fades the territory instead. The static write method is the other entry point: it
 * is given a table position and a rank, accepts only the centre of the player's own territory, and
 * swaps paper plus rank ink for talismans.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.item.tamamo.TalismanRanks;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.curse.Talismans;
import org.cyvitix.fate_tensura_addon.magus.curse.TamamoTerritories;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Territory Creation: a press raises the writing table in the block ahead and claims the territory
 * around it; shift-press fades the territory. Talismans are written at the table.
 */
public class TamamoTerritorySkill extends Skill {
    /**
     * Shared by raising (set on the pressed mode) and writing (set and checked on mode 0), so a
     * raise in mode 0 also holds back writing.
     */
    public static final int COOLDOWN = 3;

    /**
     * Energy asked for each raise, only after the spot has passed its checks.
     */
    public static final double RAISE_COST = 2000;

    /** How far from the table a player may stand to write. */
    public static final double TABLE_REACH = 6;

    public TamamoTerritorySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The cooldown check comes before the sneak branch, so fading is also refused while on
        // cooldown.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        if (entity.isShiftKeyDown()) {
            // SHIFT-press: fade the territory.
            TamamoTerritories.fade(level.getServer(), entity.getUUID());
            MagecraftHelper.actionBar(entity,
                    Component.translatable("fate_tensura_addon.skill.tamamo_territory_creation.faded"));
            return;
        }
        // Spot: the block ahead, replaceable and with something beneath it.
        BlockPos table = entity.blockPosition().relative(entity.getDirection());
        // Refused when the block ahead cannot be replaced (a solid block, say) or when the block
        // under it is air, so the table never floats.
        if (!level.getBlockState(table).canBeReplaced() || level.getBlockState(table.below()).isAir()) {
            MagecraftHelper.actionBar(entity,
                    Component.translatable("fate_tensura_addon.skill.tamamo_territory_creation.no_room"));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0, RAISE_COST)) return;
        // Mastery is passed on, so a mastered skill may raise a different territory.
        TamamoTerritories.raise(level, entity, table, instance.isMastered(entity));
        show(level, table, 64);                               // end rods ringing the raised circle
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.6f);
        MagecraftHelper.actionBar(entity,
                Component.translatable("fate_tensura_addon.skill.tamamo_territory_creation.raised"));
        // Only a successful raise starts the cooldown and earns mastery; fading, no room and
        // running short of energy leave both alone.
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    // =================================================================
    // The table: write talismans here
    // =================================================================

    /**
     * Write talismans at the player's own table: must be within reach and have paper plus ink of
     * that rank, both consumed unless in creative. Stack size depends on mastery.
     */
    public static void write(ServerPlayer player, BlockPos table, int rank) {
        // Ranks run 0 to 4; anything else returns before WRITE_COST[rank] or the rank's ink is
        // looked up.
        if (rank < 0 || rank >= 5 || !(player.level() instanceof ServerLevel level)) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.TAMAMO_TERRITORY_CREATION.get()).orElse(null);
        TamamoTerritories.Territory mine = TamamoTerritories.of(level.getServer(), player.getUUID());
        // The table must be this player's own territory centre, and 36 is the squared reach, so a
        // player 6 blocks from the block's centre can still write but one 6.1 away cannot.
        if (instance == null || mine == null || !mine.centre.equals(table)
                || player.distanceToSqr(Vec3.atCenterOf(table)) > 36) return;
        if (instance.onCoolDown(0)) return;

        Inventory inv = player.getInventory();
        // A negative slot index means no stack matched, which the check below treats as missing.
        int paper = inv.findSlotMatchingItem(new ItemStack(Items.PAPER));
        int ink = inv.findSlotMatchingItem(new ItemStack(TalismanRanks.ink(rank)));
        boolean free = player.getAbilities().instabuild;       // creative: materials unneeded
        if (!free && (paper < 0 || ink < 0)) {
            MagecraftHelper.actionBar(player,
                    Component.translatable("fate_tensura_addon.talisman_table.missing"));
            return;
        }
        // The cost (by rank) is asked before anything is spent, so running short keeps the paper.
        if (EnergyHelper.isOutOfEnergy(player, 0, Talismans.WRITE_COST[rank])) return;
        if (!free) {
            // One paper and one ink per write, whatever the rank.
            inv.getItem(paper).shrink(1);
            inv.getItem(ink).shrink(1);
        }
        // A mastered skill yields 4 talismans per write, otherwise 2.
        ItemStack talismans = new ItemStack(TalismanRanks.talisman(rank), instance.isMastered(player) ? 4 : 2);
        // Whatever does not fit in the inventory is dropped at the player's feet, so nothing
        // written is lost.
        if (!player.addItem(talismans)) player.drop(talismans, false);

        level.sendParticles(ParticleTypes.ENCHANT, table.getX() + 0.5, table.getY() + 1.0, table.getZ() + 0.5,
                30, 0.4, 0.3, 0.4, 0.6);
        level.playSound(null, table, SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.PLAYERS, 1f, 1.2f);
        // Cooldown and mastery come only after the talismans are handed out.
        instance.setCoolDown(COOLDOWN, 0);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /** Draws a circle of end-rod particles with radius 5 around the centre. */
    public static void show(ServerLevel level, BlockPos centre, int points) {
        // The radius is fixed, so points only sets density: with 64 points, i = 16 gives a = π/2,
        // putting that rod 5 blocks toward positive z from the block's centre.
        int r = 5;
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            level.sendParticles(ParticleTypes.END_ROD,
                    centre.getX() + 0.5 + Math.cos(a) * r, centre.getY() + 0.2,
                    centre.getZ() + 0.5 + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/tamamo_territory_creation.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.tamamo_territory_creation");
    }

    @Override
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.tamamo_territory_creation.description");
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int modePoint) { return 0; }

    /**
     * Acquiring the skill costs no magicules.
     */
    @Override
    public double getDefaultAcquiringMagiculeCost() { return 0; }
}
