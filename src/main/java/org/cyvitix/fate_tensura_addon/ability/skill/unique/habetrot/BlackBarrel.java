package org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * The Black Barrel strike: damage amplified by how close the target is to
 * immortality, followed by the Unspooled effect on survivors.
 */
public final class BlackBarrel {

    /** Damage type of the strike. */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "wheel_of_time"));

    /** Marker set on the target's persistent data while a lethal strike is forced through. */
    public static final String KILL = "fate_black_barrel_kill";

    /** Extra damage multiplier per point of immortality. */
    public static final double PER_POINT = 0.75;
    /**
     * Cap on the score. With PER_POINT 0.75 the largest multiplier is 1 + 0.75 × 6 = 5.5.
     */
    public static final double MAX_SCORE = 6.0;

    /**
     * Substrings matched against the lowercased skill id. Each skill adds at most 1.0, however
     * many keys it contains.
     */
    private static final String[] UNDYING = {
            "regenerat", "battle_continuation", "god_hand", "undying", "immortal",
            "resurrect", "reviv", "guts", "indomitable", "belt_of_bertilak", "daredevil",
            "soul_preservation", "infinite", "eternal"};

    /** Targets currently being struck, with the strike amount. */
    private static final Map<UUID, Float> FORCED = new ConcurrentHashMap<>();

    private BlackBarrel() {}

    /**
     * Scores how close a being is to immortality, on a scale of 0..{@link #MAX_SCORE},
     * from traits, held totems, guts, regeneration effects and learned skills.
     */
    public static double immortality(LivingEntity target) {
        double score = 0;
        // Each source adds a fixed amount: 1.0 each for this trait, a held totem in either hand
        // and the guts flag.
        if (FateTraits.has(target, FateTrait.DIVINE)) score += 1.0;
        if (target.getMainHandItem().is(Items.TOTEM_OF_UNDYING)
                || target.getOffhandItem().is(Items.TOTEM_OF_UNDYING)) score += 1.0;
        if (target.getPersistentData().getBoolean("fate_bride_guts")) score += 1.0;
        for (var effect : target.getActiveEffects())
            if (effect.getEffect().getRegisteredName().contains("regenerat")) {
                // Regeneration adds 0.5 once, however many matching effects are active.
                score += 0.5;
                break;
            }
        for (var skill : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            // String.valueOf turns a null id into "null" instead of throwing. Locale.ROOT keeps
            // the lowercasing independent of the system locale.
            String id = String.valueOf(skill.getSkillId()).toLowerCase(Locale.ROOT);
            // A nullification skill adds only 0.25. It is never also checked against the UNDYING
            // keys.
            if (id.contains("nullification")) {
                score += 0.25;
                continue;
            }
            for (String key : UNDYING)
                if (id.contains(key)) {
                    score += 1.0;
                    break;
                }
        }
        return Math.min(MAX_SCORE, score);
    }

    /** Whether this target is currently being struck. */
    public static boolean forced(LivingEntity target) {
        return FORCED.containsKey(target.getUUID());
    }

    public static float forcedAmount(LivingEntity target) {
        return FORCED.getOrDefault(target.getUUID(), 0f);
    }

    /**
     * Strikes a target with damage amplified by its immortality score, then
     * applies Unspooled if it survives.
     *
     * @return the amplified strike amount
     */
    public static float strike(ServerLevel level, LivingEntity owner, LivingEntity target,
                               float base, int unspoolSeconds) {
        double score = immortality(target);
        // Example: base 1500 with score 2 gives 1500 × (1 + 0.75 × 2) = 3750.
        float amount = (float) (base * (1.0 + PER_POINT * score));
        DamageSource source = new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE),
                owner, owner);
        // Lethality is judged before hurt(), against health plus absorption. Any reduction inside
        // hurt() cannot save a target this says should die.
        boolean willDie = amount >= target.getHealth() + target.getAbsorptionAmount();
        // The entry exists only during this call, so forced() is true only inside the hurt() and
        // die() below.
        FORCED.put(target.getUUID(), amount);
        try {
            // Clears the recent-hit cooldown so hurt() is not ignored because of an earlier hit.
            target.invulnerableTime = 0;
            target.hurt(source, amount);
            // A strike that should have been lethal but left the target alive
            // is finished off, with the kill marker set during the death.
            if (willDie && target.isAlive()) {
                target.getPersistentData().putBoolean(KILL, true);
                target.setHealth(0f);
                target.die(source);
            }
        } finally {
            // Runs even if hurt() or die() throws, so no entry or kill marker outlives the strike.
            FORCED.remove(target.getUUID());
            target.getPersistentData().remove(KILL);
        }
        if (target.isAlive())
            target.addEffect(new MobEffectInstance(AllEffects.UNSPOOLED,
                    unspoolSeconds * 20, 0, false, true, true), owner);
        // The caster is told the score only when it reaches 1.0.
        if (owner instanceof Player player && score >= 1.0)
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.skill.wheel_of_time.immortal",
                            target.getDisplayName(), String.format(Locale.ROOT, "%.1f", score))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return amount;
    }
}
