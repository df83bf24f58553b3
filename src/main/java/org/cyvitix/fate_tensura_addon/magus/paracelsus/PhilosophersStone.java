package org.cyvitix.fate_tensura_addon.magus.paracelsus;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.EventHooks;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;
import org.jetbrains.annotations.Nullable;

/**
 * The Philosopher's Stone. Its stored MP mends its holder's health, tops up low magicule, can
 * refuse a death, and can be drawn out as greater jewels for {@code DRAW} MP each. Emptied, it
 * crumbles.
 */
public final class PhilosophersStone {
    private PhilosophersStone() {
    }

    public static final String KEY = "fate_philosopher";
    public static final String DRAW_KEY = "fate_philosopher_draw";

    /**
     * Indexed by grade. grade() clamps to 0..1, so the index stays in range.
     */
    public static final double[] CAPACITY = {1_000_000D, 10_000_000D};
    /** MP demanded per point of HP mended, by grade. Grade 0 is the expensive one. */
    public static final double[] MP_PER_HP = {200D, 100D};
    /** The price of one greater jewel draw. */
    public static final double DRAW = 50_000D;

    public static boolean is(ItemStack stack) {
        return stack.is(ParacelsusItems.PHILOSOPHERS_STONE.get());
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy. Changes reach the stack only through write(). A missing key gives an
        // empty tag.
        return cd == null ? new CompoundTag() : cd.copyTag().getCompound(KEY);
    }

    private static void write(ItemStack stack, CompoundTag data) {
        // Other custom data keys on the stack are kept; only KEY is replaced.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put(KEY, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static double mp(ItemStack stack) {
        return data(stack).getDouble("MP");
    }

    /** The stone's grade, clamped to 0..1. */
    public static int grade(ItemStack stack) {
        // For example, a stored grade of 5 reads as 1 and -1 reads as 0.
        return Math.min(1, Math.max(0, data(stack).getInt("Grade")));
    }

    public static double capacity(ItemStack stack) {
        return CAPACITY[grade(stack)];
    }

    public static void setMp(ItemStack stack, double mp) {
        CompoundTag data = data(stack);
        // MP is clamped to 0..capacity. At grade 0, setting 1,500,000 stores 1,000,000.
        data.putDouble("MP", Math.max(0D, Math.min(capacity(stack), mp)));
        write(stack, data);
    }

    public static void setGrade(ItemStack stack, int grade) {
        CompoundTag data = data(stack);
        data.putInt("Grade", grade);
        write(stack, data);
    }

    /**
     * The stone this player is working from: the offhand stone if it holds MP, otherwise the least
     * full non-empty one in the inventory, or null.
     */
    @Nullable
    public static ItemStack carried(Player player) {
        ItemStack offhand = player.getOffhandItem();
        // The offhand stone wins even when a fuller stone is in the inventory.
        if (is(offhand) && mp(offhand) > 0D) {
            return offhand;
        }
        ItemStack best = null;
        for (ItemStack stack : player.getInventory().items) {
            // The least full stone is used first. On a tie, the earlier inventory slot is kept.
            // Only the main inventory is scanned here.
            if (is(stack) && mp(stack) > 0D && (best == null || mp(stack) < mp(best))) {
                best = stack;
            }
        }
        return best;
    }

    /** How many jewel draws the carried stone can pay for right now. */
    public static int draws(Player player) {
        ItemStack stone = carried(player);
        // Rounds down: 120,000 MP pays for 2 draws.
        return stone == null ? 0 : (int) (mp(stone) / DRAW);
    }

    /** Takes up to [amount] from the stone, destroying it if that empties it. Returns what it gave. */
    public static double drain(Player player, ItemStack stone, double amount) {
        double had = mp(stone);
        double given = Math.min(had, amount);
        setMp(stone, had - given);
        // 0.5 MP or less left counts as empty. One stone is removed from the stack.
        if (had - given <= 0.5D) {
            crumble(player, stone);
        }
        return given;
    }

    private static void crumble(Player player, ItemStack stone) {
        stone.shrink(1);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.philosophers_stone.crumbled")
                .withStyle(ChatFormatting.DARK_RED), false);
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CRIMSON_SPORE, player.getX(), player.getY(1.0), player.getZ(),
                    40, 0.4, 0.6, 0.4, 0.05D);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.0F, 0.5F);
        }
    }

    /**
     * Mends the player's missing health (not counting severed health) from the stone, as far as
     * its MP covers. The heal event can still reduce the amount.
     */
    public static void heal(Player player) {
        if (!player.isAlive()) {
            return;
        }
        IEffect effects = TensuraStorages.getEffectFrom(player);
        float severed = effects == null ? 0F : effects.getSeveranceAmount();
        // For example, max 40, severed 10 and health 20 leave 10 missing.
        float missing = player.getMaxHealth() - severed - player.getHealth();
        if (missing <= 0F) {
            return;
        }
        ItemStack stone = carried(player);
        if (stone == null) {
            return;
        }
        // The heal event may lower the amount. The min stops it from raising it.
        float allowed = Math.min(missing, EventHooks.onLivingHeal(player, missing));
        if (allowed <= 0F) {
            return;
        }
        double per = MP_PER_HP[grade(stone)];
        // At grade 0, 10 HP costs 2,000 MP. A stone holding 1,000 heals 5 HP and then crumbles.
        double want = allowed * per;
        double got = drain(player, stone, want) / per;
        player.setHealth(player.getHealth() + (float) got);
        // Particles only every fourth tick and only for at least one point healed.
        if (got >= 1D && player.tickCount % 4 == 0 && player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY(1.0), player.getZ(),
                    3, 0.3, 0.5, 0.3, 0D);
        }
    }

    /** Below 30% magicule, feeds up to 5% of the maximum from the stone. */
    public static void tick(Player player) {
        ItemStack stone = carried(player);
        if (stone == null) {
            return;
        }
        IExistence ep = TensuraStorages.getExistenceFrom(player);
        if (ep == null) {
            return;
        }
        double max = EnergyHelper.getMaxMagicule(player);
        double now = ep.getMagicule();
        // For example, max 10,000 and current 2,000 is under the 3,000 threshold. The stone gives
        // min(500, 8,000) = 500.
        if (max <= 0D || now >= max * 0.3D) {
            return;
        }
        double give = drain(player, stone, Math.min(max * 0.05D, max - now));
        if (give > 0D) {
            EnergyHelper.gainMagicule(player, give, EnergyHelper.GainType.NORMAL);
        }
    }

    /**
     * The last refusal: the stone pays, at its grade's MP_PER_HP price, for as much health as it
     * can up to the full maximum. Death is refused only if that buys at least one point.
     *
     * @return whether death was refused
     */
    public static boolean refuseDeath(Player player) {
        ItemStack stone = carried(player);
        if (stone == null) {
            return false;
        }
        double per = MP_PER_HP[grade(stone)];
        // For example, max 20 health at grade 1 asks for 2,000 MP.
        double need = player.getMaxHealth() * per;
        // The MP is taken before the one-point test. A refusal that fails still takes what the
        // stone held.
        double got = drain(player, stone, need);
        if (got / per < 1D) {
            return false;
        }
        // Health is set, not added, capped at the maximum.
        player.setHealth((float) Math.min(player.getMaxHealth(), got / per));
        player.removeAllEffects();
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY(1.0), player.getZ(),
                    40, 0.4, 0.8, 0.4, 0.3D);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 0.6F);
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.philosophers_stone.refused")
                .withStyle(ChatFormatting.RED), true);
        return true;
    }

    // --- Jewel draws ---------------------------------------------------------------------------

    /**
     * Spends {@link #DRAW} MP from the carried stone for one greater jewel of the first kind
     * [wanted] accepts. The returned stack carries {@link #DRAW_KEY}, so {@link #dissolveDraws}
     * can turn it back into MP.
     */
    @Nullable
    public static ItemStack drawAsJewel(Player player, Predicate<GemKind> wanted) {
        ItemStack stone = carried(player);
        // Requires the full price up front, so a draw never costs less than DRAW.
        if (stone == null || mp(stone) < DRAW) {
            return null;
        }
        GemKind chosen = null;
        // The first accepted kind in GemKind declaration order is used.
        for (GemKind kind : GemKind.values()) {
            if (wanted.test(kind)) {
                chosen = kind;
                break;
            }
        }
        if (chosen == null) {
            return null;
        }
        // A stone holding up to DRAW + 0.5 MP crumbles on this draw.
        drain(player, stone, DRAW);
        ItemStack jewel = new ItemStack(chosen.greaterJewel());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(DRAW_KEY, true);
        // The jewel's custom data holds only the draw marker.
        jewel.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return jewel;
    }

    /** Whether this item is one of the draw tokens [drawAsJewel] mints. */
    public static boolean isDraw(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd != null && cd.copyTag().getBoolean(DRAW_KEY);
    }

    /** Turns any draw tokens in the inventory back into stone MP, or into magicule if no stone is carried. */
    public static void dissolveDraws(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || !isDraw(stack)) {
                continue;
            }
            // The whole stack is refunded: 3 tokens return 150,000 MP.
            double back = DRAW * stack.getCount();
            player.getInventory().setItem(i, ItemStack.EMPTY);
            // The carried stone is looked up again for each token stack. setMp caps the refund at
            // the stone's capacity.
            ItemStack stone = carried(player);
            if (stone != null) {
                setMp(stone, mp(stone) + back);
            } else {
                // No stone to take it back: return it as magicule.
                EnergyHelper.gainMagicule(player, back, EnergyHelper.GainType.NORMAL);
            }
        }
    }
}
