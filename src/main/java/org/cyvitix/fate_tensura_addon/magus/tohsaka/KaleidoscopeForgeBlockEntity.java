/*
 * Runs a block that turns one qualifying stone of each gem kind into a jewel sword paid for in
 * Magicule. A player calls forge, which checks family, stage, workshop ownership, blueprint count,
 * stones and an empty output slot. It then takes one of each stone and records the forger, a zero
 * pour and a cost scaled by their jewel affinity. serverTick drains that forger each tick while
 * they are within reach, draws effects, and once the pour reaches the cost puts the sword in the
 * output slot and clears the job. The forger, pour and cost are shared by forge, serverTick, the
 * menu data view and saving.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.item.magus.JewelSwordZelretchItem;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Forges the jewel sword from one stone of each kind, draining Magicule from the forger each tick
 * while they stand near the forge until the full cost has been poured in.
 */
public class KaleidoscopeForgeBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * One input slot per gem kind, in declaration order, so slot i takes GemKind.values()[i]; the
     * output slot sits right after them.
     */
    public static final int STONES = GemKind.values().length;
    public static final int SLOT_OUT = STONES;
    /**
     * Base Magicule cost before the affinity multiplier; at the full pour of 1,500 per tick and a
     * multiplier of 1 it takes 200 ticks.
     */
    public static final double FORGE_COST = 300_000.0;
    private static final double POUR = 1_500.0;
    /**
     * Distance in blocks from the point above the forge within which the forger pays; it is
     * compared squared, so against 64.
     */
    private static final double REACH = 8.0;

    /**
     * Forwards every content change to the block entity so the chunk is marked for saving.
     */
    private final SimpleContainer items = new SimpleContainer(STONES + 1) {
        @Override
        public void setChanged() {
            super.setChanged();
            KaleidoscopeForgeBlockEntity.this.setChanged();
        }
    };
    /**
     * Set only while a forge job runs; null means idle, and forge refuses to start a second job
     * while it is set.
     */
    @Nullable
    private UUID forger;
    private double poured;
    private double cost;

    /**
     * Read-only view for the menu. Values are divided by 100 to fit ints: a cost of 300,000 shows
     * as 3,000 and 1,500 poured shows as 15. The cost slot is kept at least 1, so an idle forge
     * reports 1, and slot 2 is 1 while a job runs. Writes through set are ignored.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int slot) {
            return switch (slot) {
                case 0 -> (int) (poured / 100.0);
                case 1 -> (int) Math.max(1, cost / 100.0);
                case 2 -> forger == null ? 0 : 1;
                default -> 0;
            };
        }

        @Override
        public void set(int slot, int value) {
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public KaleidoscopeForgeBlockEntity(BlockPos pos, BlockState state) {
        super(TohsakaItems.KALEIDOSCOPE_FORGE_BE.get(), pos, state);
    }

    public SimpleContainer items() {
        return items;
    }

    public ContainerData data() {
        return data;
    }

    /**
     * Static so it can also serve as a slot filter. The output index and anything above it always
     * fail; an input must be that slot's kind, tier 2 or more and not charged.
     */
    public static boolean fits(int slot, ItemStack stack) {
        return slot < STONES
                && Gems.kind(stack) == GemKind.values()[slot]
                && Gems.tier(stack) >= 2
                && !Gems.charged(stack);
    }

    /**
     * Requires a Tohsaka of stage 4 or more, and requires the forge to lie inside a Tohsaka
     * workshop of grade 4 or more owned by that same player; no workshop at this position means
     * refusal.
     */
    private boolean allowed(ServerPlayer player) {
        if (MagusRace.familyOf(player) != MagusFamily.TOHSAKA || MagusRace.stageOf(player) < 4) {
            return false;
        }
        Workshops.Entry entry = Workshops.containing((ServerLevel) level, worldPosition);
        return entry != null
                && entry.family() == MagusFamily.TOHSAKA
                && entry.grade() >= 4
                && entry.owner().equals(player.getUUID());
    }

    /**
     * Checks run in a fixed order, and each failure sends its own red action-bar message and
     * returns.
     */
    public void forge(ServerPlayer player) {
        if (forger != null) {
            return;
        }
        if (!allowed(player)) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.kaleidoscope_forge.not_here")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (MagusProgress.count(player, "zelretch_blueprint") < 2) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.kaleidoscope_forge.no_blueprint")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        for (int i = 0; i < STONES; i++) {
            if (!fits(i, items.getItem(i))) {
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.kaleidoscope_forge.no_stones")
                                .withStyle(ChatFormatting.RED), true);
                return;
            }
        }
        if (!items.getItem(SLOT_OUT).isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.workbench.full")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Stones are taken only after every check has passed, one from each input slot, so any
        // refusal above costs nothing.
        for (int i = 0; i < STONES; i++) {
            items.getItem(i).shrink(1);
        }
        forger = player.getUUID();
        poured = 0;
        // Example: an affinity multiplier of 0.5 halves the job to 150,000 Magicule.
        cost = FORGE_COST * MagusRace.affinity(player, MagecraftField.JEWEL).costMultiplier;
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 0.8F);
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.kaleidoscope_forge.begun")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Does nothing while idle or off the server. The forger is looked up each tick, so progress
     * halts without being lost while they are offline, in another dimension or out of reach; the
     * ambient effects still play.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, KaleidoscopeForgeBlockEntity forge) {
        if (forge.forger == null || !(level instanceof ServerLevel server)) {
            return;
        }
        ServerPlayer player = server.getServer().getPlayerList().getPlayer(forge.forger);
        double tx = pos.getX() + 0.5;
        double ty = pos.getY() + 1.2;
        double tz = pos.getZ() + 0.5;
        if (player != null && player.level() == level && player.distanceToSqr(tx, ty, tz) <= REACH * REACH) {
            // The forger pays while standing within reach, a bounded amount per tick.
            IExistence ep = TensuraStorages.getExistenceFrom(player);
            // The drain is the smallest of the per-tick cap, what the player holds and what
            // remains; for example 800 Magicule held against 300,000 remaining drains 800, and a
            // player with none pays nothing that tick.
            double drain = Math.min(POUR, Math.min(ep.getMagicule(), forge.cost - forge.poured));
            if (drain > 0) {
                ep.setMagicule(ep.getMagicule() - drain);
                forge.poured += drain;
                forge.setChanged();
                // On paying ticks whose game time divides by 4, four enchant particles appear at
                // random points on the line from one block above the player's feet to the forge.
                if (level.getGameTime() % 4 == 0) {
                    Vec3Like from = new Vec3Like(player.getX(), player.getY() + 1.0, player.getZ());
                    for (int p = 0; p < 4; p++) {
                        double f = level.random.nextDouble();
                        server.sendParticles(
                                ParticleTypes.ENCHANT,
                                from.x + (tx - from.x) * f,
                                from.y + (ty - from.y) * f,
                                from.z + (tz - from.z) * f,
                                1,
                                0.05, 0.05, 0.05, 0.0);
                    }
                }
            }
        }
        long t = level.getGameTime();
        if (t % 3 == 0) {
            // Every third tick one dust particle circles the forge at radius 0.6, its colour
            // stepping through the sword's rainbow table; the packed RGB int is split into three 0
            // to 1 floats.
            int c = JewelSwordZelretchItem.RAINBOW[(int) ((t / 3) % JewelSwordZelretchItem.RAINBOW.length)];
            double a = t * 0.2;
            server.sendParticles(
                    new DustParticleOptions(
                            new Vector3f(((c >> 16) & 0xFF) / 255.0F, ((c >> 8) & 0xFF) / 255.0F, (c & 0xFF) / 255.0F),
                            1.0F),
                    tx + Math.cos(a) * 0.6, ty, tz + Math.sin(a) * 0.6,
                    1, 0.0, 0.1, 0.0, 0.0);
        }
        if (t % 30 == 0) {
            server.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS,
                    0.3F, 1.6F + level.random.nextFloat() * 0.3F);
        }
        // Completion is checked on every tick once the pour reaches the cost.
        if (forge.poured < forge.cost) {
            return;
        }
        // Needs the forger online in any dimension; if they are absent or the sword comes back
        // empty, the full job is kept and retried next tick.
        ItemStack sword = player != null ? JewelSword.forge(player) : ItemStack.EMPTY;
        if (sword.isEmpty()) {
            return;
        }
        forge.items.setItem(SLOT_OUT, sword);
        server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 2.0F, 0.5F);
        server.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.5F, 1.2F);
        server.sendParticles(ParticleTypes.FLASH, tx, ty, tz, 1, 0.0, 0.0, 0.0, 0.0);
        server.sendParticles(ParticleTypes.END_ROD, tx, ty, tz, 60, 0.3, 0.6, 0.3, 0.2);
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.kaleidoscope_forge.made")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        GemCasting.conversionMasteryPoints(player, 200);
        // Clearing the job returns the forge to idle so forge can start again.
        forge.forger = null;
        forge.poured = 0;
        forge.cost = 0;
        forge.setChanged();
    }

    private record Vec3Like(double x, double y, double z) {
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.fate_tensura_addon.kaleidoscope_forge");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new KaleidoscopeForgeMenu(id, inventory, this);
    }

    /**
     * Progress is written only while a job runs; on load, missing keys read back as zero and a
     * null forger.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.createTag(registries));
        if (forger != null) {
            tag.putUUID("Forger", forger);
            tag.putDouble("Poured", poured);
            tag.putDouble("Cost", cost);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), registries);
        forger = tag.hasUUID("Forger") ? tag.getUUID("Forger") : null;
        poured = tag.getDouble("Poured");
        cost = tag.getDouble("Cost");
    }
}
