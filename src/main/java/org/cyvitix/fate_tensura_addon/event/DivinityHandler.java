package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.DivinitySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.trait.DivinityHelper;
import org.jetbrains.annotations.Nullable;

/**
 * Divinity handling. Players of a divine-tagged race are granted Divinity at a
 * rank chosen by race and lose it again when the race no longer matches.
 * Hinata Sakaguchi is granted Divinity on join, and incoming damage from
 * attackers without Divinity is reduced, except Arquebus bonus damage.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class DivinityHandler {

    /** Rank for divine-tagged races; God Slime gets its own rank. */
    public static final FateClassSkillRank DIVINE_RACE_RANK = FateClassSkillRank.B;
    /**
     * Chosen instead of DIVINE_RACE_RANK when the race id is tensura:god_slime.
     */
    public static final FateClassSkillRank GOD_SLIME_RANK = FateClassSkillRank.A;
    /** Rank granted to Hinata Sakaguchi. */
    public static final FateClassSkillRank HINATA_RANK = FateClassSkillRank.A;
    private static final ResourceLocation HINATA =
            ResourceLocation.fromNamespaceAndPath("tensura", "hinata_sakaguchi");
    private static final ResourceLocation GOD_SLIME =
            ResourceLocation.fromNamespaceAndPath("tensura", "god_slime");

    private static final int RACE_CHECK_TICKS = 100;
    /** Marks a Divinity granted by the race check. */
    private static final String GRANTED_KEY = "fate_race_divinity";

    private static final ResourceKey<DamageType> ARQUEBUS_BONUS = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "arquebus_bonus"));

    private DivinityHandler() {}

    /** Divinity resistance: incoming damage from an attacker without
     *  Divinity is cut by the resistance of the defender's best Divinity.
     *  Arquebus bonus damage is exempt. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity defender = event.getEntity();
        // Arquebus bonus damage is exempt, and the client side is skipped.
        if (defender.level().isClientSide() || event.getSource().is(ARQUEBUS_BONUS)) return;
        // Damage with no living attacker, such as the environment, and self-inflicted damage are
        // not reduced.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == defender) return;
        DivinitySkill skill = bestDivinitySkill(defender);
        // Only attackers without Divinity are resisted. A defender without any Divinity skill
        // takes full damage.
        if (skill == null || DivinityHelper.hasDivinity(attacker)) return;
        // The amount is scaled by (1 - resistance percent / 100). At 30 percent, 10 damage becomes
        // 7.
        event.setAmount((float) (event.getAmount() * (1.0 - skill.getResistancePercent() / 100.0)));
    }

    @Nullable
    private static DivinitySkill bestDivinitySkill(LivingEntity entity) {
        DivinitySkill best = null;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            // A larger rank ordinal counts as better. On ties, the first skill found is kept.
            if (instance.getSkill() instanceof DivinitySkill divinity
                    && (best == null || divinity.getRank().ordinal() > best.getRank().ordinal())) {
                best = divinity;
            }
        }
        return best;
    }

    /** Grant Divinity to a newly joined Hinata Sakaguchi. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        // Matched by entity type id, so every tensura:hinata_sakaguchi entity qualifies each time
        // it joins.
        if (!HINATA.equals(BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()))) return;
        // Any existing Divinity, of any rank, skips the grant, so joins do not stack ranks.
        if (bestDivinitySkill(living) != null) return;
        SkillAPI.getSkillsFrom(living).learnSkill(IntrinsicFateSkill.DIVINITY.get(HINATA_RANK).get());
    }

    /** Sync the race-granted divinity to the current race, on a throttle. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on the server every 100 ticks of the player's tick count.
        if (player.level().isClientSide() || player.tickCount % RACE_CHECK_TICKS != 0) return;

        ManasRaceInstance raceInstance = RaceAPI.getRaceFrom(player).getRace().orElse(null);
        TagKey<ManasRace> divineTag = TagKey.create(RaceAPI.getRaceRegistryKey(),
                ResourceLocation.fromNamespaceAndPath("tensura", "divine"));
        // Stays null for a race that is not divine or is missing, and then every race-granted
        // Divinity is dropped below.
        FateClassSkillRank wanted = null;
        if (raceInstance != null && raceInstance.is(divineTag)) {
            ResourceLocation raceId = RaceAPI.getRaceRegistry()
                    .getKey(raceInstance.getRace()).map(ResourceKey::location)
                    .orElse(null);
            // A race id that cannot be resolved falls back to DIVINE_RACE_RANK.
            wanted = GOD_SLIME.equals(raceId) ? GOD_SLIME_RANK : DIVINE_RACE_RANK;
        }

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        boolean hasWanted = false;
        // Keep the race-granted Divinity matching the race; drop the others.
        for (ManasSkillInstance instance : List.copyOf(skills.getLearnedSkills())) {
            if (!(instance.getSkill() instanceof DivinitySkill divinity)) continue;
            // Only Divinity marked as race-granted is touched. Divinity learned any other way is
            // kept.
            if (!instance.getOrCreateTag().getBoolean(GRANTED_KEY)) continue;
            if (divinity.getRank() == wanted) hasWanted = true;
            else skills.forgetSkill(divinity);
        }
        if (wanted != null && !hasWanted) {
            DivinitySkill skill = IntrinsicFateSkill.DIVINITY.get(wanted).get();
            // If the wanted rank is already learned without the mark, it is not learned or marked
            // again. It stays unmarked, so a later race change will not remove it.
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
                skills.getSkill(skill).ifPresent(i -> {
                    // The mark lets later checks find and remove this skill. markDirty flags the
                    // change so it is saved and synced.
                    i.getOrCreateTag().putBoolean(GRANTED_KEY, true);
                    i.markDirty();
                });
            }
        }
    }
}
