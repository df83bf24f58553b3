/*
 * Rice ball item that stores its maker's UUID and a boon count in the stack's custom data: make
 * writes both, and maker and boons read them back. Eating it through finishUsingItem, or being fed
 * it through feed, applies that many distinct random effects via bless and credits the maker
 * through Virtue.credit. The outstanding variant doubles the base credit and also calls
 * MeritoriousServiceSkill.served. Feeding keeps the last feed time in the target's persistent data
 * to pace itself, heals, plays sound and particles, and uses up one item from the stack.
 */
package org.cyvitix.fate_tensura_addon.item.daikokuten;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.MeritoriousServiceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.Virtue;
import org.jetbrains.annotations.Nullable;

/**
 * A rice ball that remembers its maker and may carry a number of random boons. Eating it,
 * or feeding it to another entity, credits the maker with Virtue; the outstanding form
 * credits double and also counts as Meritorious Service.
 * <p>Feeding heals the target and is paced to once every 10 s per target.
 */
public class RiceBallItem extends Item {
    
    /**
     * Key for the maker's UUID; maker() returns null when a stack lacks it, for example one not
     * built through make.
     */
    public static final String MAKER = "fate_rice_maker";
    /** Number of boons granted to the eater on consumption. */
    public static final String BOONS = "fate_rice_boons";
    
    /** The boon pool: effect, duration seconds, amplifier. */
    private static final List<Object[]> POOL = List.of(
            new Object[]{MobEffects.REGENERATION, 12, 0},
            new Object[]{MobEffects.MOVEMENT_SPEED, 45, 0},
            new Object[]{MobEffects.DIG_SPEED, 45, 0},
            new Object[]{MobEffects.DAMAGE_BOOST, 30, 0},
            new Object[]{MobEffects.DAMAGE_RESISTANCE, 30, 0},
            new Object[]{MobEffects.LUCK, 90, 0},
            new Object[]{MobEffects.ABSORPTION, 60, 0},
            new Object[]{MobEffects.NIGHT_VISION, 90, 0},
            new Object[]{MobEffects.JUMP, 45, 0},
            new Object[]{MobEffects.FIRE_RESISTANCE, 45, 0},
            new Object[]{MobEffects.WATER_BREATHING, 90, 0},
            new Object[]{MobEffects.HEALTH_BOOST, 60, 0}
    );
    
    /**
     * Fixed per item instance; it picks the doubled Virtue credit, the 10 rather than 4 heal on
     * feeding, and the extra service call.
     */
    private final boolean outstanding;
    
    public RiceBallItem(Properties properties, boolean outstanding) {
        super(properties);
        this.outstanding = outstanding;
    }
    
    public static ItemStack make(Item item, int count, LivingEntity maker, int boons) {
        return make(item, count, maker.getUUID(), boons);
    }
    
    /**
     * The boon key is written only for a positive count, so zero or negative leaves it absent and
     * boons() then reads 0 from getInt's default.
     */
    public static ItemStack make(Item item, int count, UUID maker, int boons) {
        ItemStack stack = new ItemStack(item, count);
        CompoundTag nbt = new CompoundTag();
        nbt.putUUID(MAKER, maker);
        if (boons > 0) nbt.putInt(BOONS, boons);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
        return stack;
    }
    
    @Nullable
    public static UUID maker(ItemStack stack) {
        CompoundTag nbt = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return nbt.hasUUID(MAKER) ? nbt.getUUID(MAKER) : null;
    }
    
    public static int boons(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(BOONS);
    }
    
    public boolean outstanding() {
        return outstanding;
    }
    
    /** Grants {@code count} distinct boons picked at random from the pool. */
    @SuppressWarnings("unchecked")
    public static void bless(LivingEntity eater, int count) {
        RandomSource random = eater.getRandom();
        // Removing from a mutable copy keeps the chosen boons distinct without touching the shared
        // immutable list; a count above the pool's 12 entries stops once the copy is empty.
        List<Object[]> pool = new ArrayList<>(POOL);
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            Object[] boon = pool.remove(random.nextInt(pool.size()));
            Holder<MobEffect> effect =
                    (Holder<MobEffect>) boon[0];
            // Durations are stored in seconds and converted at 20 ticks each, so Regeneration's 12
            // becomes 240 ticks.
            eater.addEffect(new MobEffectInstance(effect, (int) boon[1] * 20, (int) boon[2]));
        }
    }
    
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity eater) {
        // Boons and credit are applied only on the server, which also makes the ServerLevel casts
        // below hold; on the client only the superclass runs.
        if (!level.isClientSide) {
            int boons = boons(stack);
            if (boons > 0) bless(eater, boons);
            // The maker earns Virtue for the meal.
            Virtue.credit(((ServerLevel) level).getServer(), maker(stack), eater, outstanding ? 2.0 : 1.0);
            if (outstanding)
                MeritoriousServiceSkill.served(((ServerLevel) level).getServer(), maker(stack), eater);
        }
        return super.finishUsingItem(stack, level, eater);
    }
    
    // ── A rice ball fed to another entity ──
    
    public boolean feed(ItemStack stack, LivingEntity target, LivingEntity feeder) {
        // On a client level nothing is done and true is returned; all effects run server side.
        if (!(target.level() instanceof ServerLevel level)) return true;
        long now = level.getGameTime();
        // Per-target pacing: at most once every 200 ticks.
        if (now - target.getPersistentData().getLong("fate_rice_fed") < 200) return false;
        // The timestamp is written before any effect, so a refused feed never resets the wait.
        target.getPersistentData().putLong("fate_rice_fed", now);
        
        // Checked before healing so the bonus reflects the target's state before the meal; an
        // outstanding ball fed to a hurt target credits 2 + 1 = 3.
        boolean hurt = target.getHealth() < target.getMaxHealth();
        target.heal(outstanding ? 10.0F : 4.0F);
        int boons = boons(stack);
        if (boons > 0) bless(target, boons);
        
        level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.8F, 1.1F);
        level.sendParticles(ParticleTypes.HEART, target.getX(), target.getY(1.0), target.getZ(),
                3, 0.3, 0.2, 0.3, 0.0);
        // Feeding is worth Virtue to the maker; one more if the target was hurt.
        Virtue.credit(level.getServer(), maker(stack), target, (outstanding ? 2 : 1) + (hurt ? 1 : 0));
        if (outstanding) MeritoriousServiceSkill.served(level.getServer(), maker(stack), target);
        
        // One item is consumed unless the feeder is a player with the instabuild ability;
        // non-player feeders always consume.
        if (!(feeder instanceof Player player && player.getAbilities().instabuild)) stack.shrink(1);
        return true;
    }
    
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int boons = boons(stack);
        // The boon line appears only for a positive count, while the feeding hint is always added.
        if (boons > 0) tooltip.add(Component.translatable("item.fate_tensura_addon.rice_ball.boons", boons)
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("item.fate_tensura_addon.rice_ball.feed")
                .withStyle(ChatFormatting.GRAY));
    }
}
