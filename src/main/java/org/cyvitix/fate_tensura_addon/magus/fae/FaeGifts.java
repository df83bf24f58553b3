/*
 * Implements the Fae gift abilities for entities that have learned the matching skills. The active
 * check decides whether a gift applies, and the gift code and event handlers consult it before
 * acting. The used gifts have a cost table, a cooldown table, a target gate in canUse and the
 * effect itself in use, while the passive gifts run from NeoForge handlers for player ticks,
 * incoming and dealt damage, deaths and tooltips. Timed curses share two static lists: TIMED holds
 * attribute-modifier expiries and DISCORD holds maddened mobs, and onServerTick drains both
 * against the overworld game time. Crafting bonuses are written into an item's custom data by
 * onMade and read back by wornLuck and the tooltip handler.
 */
package org.cyvitix.fate_tensura_addon.magus.fae;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.FaeGiftSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.Rampage;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;

/**
 * Behaviour of the Fae gifts: gating, the activatable gifts and the passive ones.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class FaeGifts {

    /**
     * Holds only static members and is never instantiated.
     */
    private FaeGifts() {}

    /**
     * Builds an id under the mod's namespace, and every modifier id below comes from here.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /**
     * Custom-data key holding an item's rolled luck bonus. It is written by onMade and read by
     * wornLuck and onTooltip, and its presence also blocks a second roll.
     */
    public static final String LUCK_TAG = "fate_luck_bonus";
    /**
     * Custom-data flag marking an item that already received the Sound of the Forge modifiers, so
     * onMade running again on the same stack does not stack them.
     */
    public static final String FORGE_TAG = "fate_forge_bonus";

    // -------------------------------------------------------------------
    // Gating
    // -------------------------------------------------------------------

    /** A gift is active once learned and either toggled on or one of the used gifts. */
    public static boolean active(LivingEntity entity, String lineage) {
        // Bounded-field lineages are never active gifts.
        if (lineage.equals("peaceful_rain_cairn") || lineage.equals("fae_domain")) return false;
        // An unknown lineage has no entry in the gift map and comes out as inactive here.
        RegistrySupplier<FaeGiftSkill> skill = MagecraftSkills.FAE_GIFTS.get(lineage);
        if (skill == null) return false;
        // Yields false when the skill is not learned. For the three used gifts, learning alone is
        // enough; the toggle only matters for the others.
        return SkillAPI.getSkillsFrom(entity).getSkill(skill.get())
                .map(i -> USED.contains(lineage) || i.isToggled()).orElse(false);
    }

    /** Whether the entity holds the heart gift matching the element. */
    public static boolean heartOf(LivingEntity entity, Element element) {
        // Each heart answers only for its own element, so any other element yields false.
        return (element == Element.WIND && active(entity, "heart_of_the_wind"))
                || (element == Element.EARTH && active(entity, "heart_of_the_earth"))
                || (element == Element.WATER && active(entity, "heart_of_the_rain"));
    }

    /** Teaches the skill for the lineage if it isn't learned yet. */
    public static void grant(ServerPlayer player, String lineage) {
        ManasSkill skill;
        // The two bounded-field lineages resolve through the field map by type and the gifts
        // through the gift map. Any other string leaves without teaching anything.
        if (lineage.equals("peaceful_rain_cairn")) skill = MagecraftSkills.BOUNDED_FIELDS.get(FieldType.PEACEFUL_RAIN_CAIRN).get();
        else if (lineage.equals("fae_domain")) skill = MagecraftSkills.BOUNDED_FIELDS.get(FieldType.FAE_DOMAIN).get();
        else if (MagecraftSkills.FAE_GIFTS.containsKey(lineage)) skill = MagecraftSkills.FAE_GIFTS.get(lineage).get();
        else return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Learning only when the skill is absent keeps a repeat grant from calling learnSkill on a
        // skill the player already has.
        if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
    }

    // -------------------------------------------------------------------
    // Activatable gifts (cost + cooldown)
    // -------------------------------------------------------------------

    /** The gifts that are used rather than toggled. */
    public static final Set<String> USED = Set.of(
            "transfiguration", "shrinking_world", "voice_of_the_wind");

    /**
     * Names of the four Voice of the Wind modes. Only the array's length is used here, as the
     * modulus that folds any mode number into 0..3, and the cost and cooldown tables follow this
     * order.
     */
    public static final String[] VOICE = {"discord", "never_her", "all_will_be_fine", "you_die"};

    /**
     * Returns the cost of one use, and lineages outside the three used gifts cost 0. The voice
     * entry indexes a table in VOICE order: mode 5 folds to 1 and costs 20,000, and mode -1 folds
     * to 3 and costs 300,000.
     */
    public static double activeCost(String lineage, int mode) {
        return switch (lineage) {
            case "transfiguration" -> 3_000;
            case "shrinking_world" -> 6_000;
            // indexed by voice mode
            case "voice_of_the_wind" -> new double[] {50_000, 20_000, 80_000, 300_000}[
                    Math.floorMod(mode, VOICE.length)];
            default -> 0;
        };
    }

    /**
     * Cooldown in seconds, folded the same way as activeCost: discord 60, never her 120, all will
     * be fine 90, you die 600. Unknown lineages give 0.
     */
    public static int cooldownSeconds(String lineage, int mode) {
        return switch (lineage) {
            case "transfiguration" -> 30;
            case "shrinking_world" -> 45;
            case "voice_of_the_wind" -> new int[] {60, 120, 90, 600}[Math.floorMod(mode, VOICE.length)];
            default -> 0;
        };
    }

    /** Server-side gate: "you die" needs mastery and a target, transfiguration a target. */
    public static boolean canUse(ServerPlayer player, String lineage, int mode, boolean mastered) {
        // Mode 3 of the voice is you die. It needs the mastered flag and a living entity within 32
        // blocks of the look, which is the same range use searches.
        if (lineage.equals("voice_of_the_wind") && Math.floorMod(mode, VOICE.length) == 3) {
            if (!mastered) {
                // The true flag shows the message on the action bar rather than in chat.
                player.displayClientMessage(Component.translatable("fate_tensura_addon.fae.voice.unlearned")
                        .withStyle(ChatFormatting.RED), true);
                return false;
            }
            if (!(MagecraftHelper.lookTarget(player, 32) instanceof LivingEntity)) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.fae.gift_no_target")
                        .withStyle(ChatFormatting.RED), true);
                return false;
            }
        }
        // Transfiguration needs a living target within 16 blocks. The shrinking world has no
        // target check because it hits an area.
        if (lineage.equals("transfiguration")
                && !(MagecraftHelper.lookTarget(player, 16) instanceof LivingEntity)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.fae.gift_no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Every other lineage and mode passes here, including ones use does not know; use then
        // rejects those by returning false.
        return true;
    }

    /**
     * Looks the target up again instead of reusing canUse's result, so a target lost in between
     * makes this return false. A resisted curse still returns true; false comes only from a
     * missing target or an unknown lineage.
     */
    public static boolean use(ServerPlayer player, String lineage, double mastery, int mode) {
        ServerLevel level = player.serverLevel();
        switch (lineage) {
            case "voice_of_the_wind" -> {
                // The mode is folded to 0..3 before dispatch, so voice's default branch is exactly
                // mode 3.
                return voice(player, level, Math.floorMod(mode, VOICE.length), mastery);
            }
            case "transfiguration" -> {
                LivingEntity target = MagecraftHelper.lookTarget(player, 16);
                if (target == null) return false;
                // A transfiguration is a curse: nullification blocks it,
                // resistance halves the odds.
                if (!curseLands(player, target, 40 + 30 * mastery)) {
                    // The base chance grows 30 points per mastery unit: mastery 1 gives 70 and
                    // mastery 2 gives 100, before luck and resistances. Smoke marks a miss.
                    level.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY(0.5),
                            target.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
                    player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.fae.curse_resisted", target.getDisplayName())
                            .withStyle(ChatFormatting.GRAY), true);
                    return true;
                }
                // Only a landed curse reaches transfigure, which starts its own timer.
                transfigure(level, target);
                return true;
            }
            case "shrinking_world" -> {
                // Counts only the entities the curse landed on, for the message below.
                int shrunk = 0;
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(10), e -> e != player && e.isAlive()
                                && !ally(player, e))) {
                    // Each entity rolls separately with base 65 + 25 × mastery, so mastery 1 gives
                    // 90 percent before luck and resistances.
                    if (!curseLands(player, e, 65 + 25 * mastery)) continue;
                    // All three modifiers share the SHRINK id, so unmodify clears them together.
                    // With ADD_MULTIPLIED_TOTAL, -0.4 leaves 60% of the size and -0.25 leaves 75%
                    // of damage and armour.
                    modify(e, Attributes.SCALE, SHRINK, -0.4, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                    modify(e, Attributes.ATTACK_DAMAGE, SHRINK, -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                    modify(e, Attributes.ARMOR, SHRINK, -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                    // Dropping the old entry first gives a re-shrunk entity a fresh 600-tick
                    // timer. Otherwise there would be two entries, and the earlier one would end
                    // the effect early.
                    TIMED.removeIf(t -> t.entity().equals(e.getUUID()) && t.modifier().equals(SHRINK));
                    TIMED.add(new Timed(e.getUUID(), SHRINK, level.getGameTime() + SHRINK_TICKS));
                    level.sendParticles(ParticleTypes.WITCH, e.getX(), e.getY(0.5), e.getZ(),
                            12, 0.3, 0.4, 0.3, 0.02);
                    shrunk++;
                }
                // The cast sound and message play even when nothing was shrunk, reporting 0.
                level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL,
                        SoundSource.PLAYERS, 1.0F, 1.4F);
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.fae.shrunk", shrunk)
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * The Gift of the Voice of the Wind: one press, one of four modes.
     */
    private static boolean voice(ServerPlayer player, ServerLevel level, int mode, double mastery) {
        // Every mode that completes falls through to the shared sound at the end. Only you die
        // without a target returns early, and it does so silently.
        switch (mode) {
            case 0 -> { // discord: nearby enemies are maddened
                int maddened = 0;
                // Allies are excluded, and each other entity in a 16-block box rolls its own mind
                // check with base 65 + 20 × mastery.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(16), e -> e != player && e.isAlive()
                                && !ally(player, e))) {
                    if (!mindLands(player, e, 65 + 20 * mastery)) continue;
                    madden(level, e);
                    maddened++;
                }
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.fae.voice.discord", maddened)
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
            case 1 -> { // never her: back to the respawn point, or world spawn
                // Both the respawn level and the position must be present. If either is missing,
                // the player is sent to the overworld's shared spawn instead.
                ServerLevel home = player.server.getLevel(player.getRespawnDimension());
                BlockPos at = player.getRespawnPosition();
                if (home == null || at == null) {
                    home = player.server.overworld();
                    at = home.getSharedSpawnPos();
                }
                // The particles mark the departure point in the current level before the teleport
                // moves the player.
                level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(0.5),
                        player.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
                // The 0.5 offsets centre the player on the block, and 0.1 lifts them just above
                // it.
                player.teleportTo(home, at.getX() + 0.5, at.getY() + 0.1, at.getZ() + 0.5,
                        player.getYRot(), player.getXRot());
            }
            case 2 -> { // all will be fine: heal your side
                // The ally test counts the player itself, so the caster is healed too.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(16), e -> e.isAlive() && ally(player, e))) {
                    // Heals 30% of each ally's own maximum, for example 6 of 20. Regeneration
                    // amplifier 3 is level IV, lasting 300 ticks, which is fifteen seconds.
                    e.heal(e.getMaxHealth() * 0.3F);
                    e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 3));
                    level.sendParticles(ParticleTypes.HEART, e.getX(), e.getY(1.0), e.getZ(),
                            4, 0.3, 0.3, 0.3, 0.0);
                }
            }
            default -> { // you die
                // The 32-block range matches canUse. The base chance is a flat 50 with no mastery
                // term.
                LivingEntity target = MagecraftHelper.lookTarget(player, 32);
                if (target == null) return false;
                if (!curseLands(player, target, 50)) {
                    player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.fae.curse_resisted", target.getDisplayName())
                            .withStyle(ChatFormatting.GRAY), true);
                } else {
                    level.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY(0.5),
                            target.getZ(), 30, 0.4, 0.6, 0.4, 0.05);
                    // A landed curse kills outright through kill() rather than by dealing damage.
                    target.kill();
                }
            }
        }
        // One shared sound for all four modes.
        level.playSound(null, player.blockPosition(), SoundEvents.ALLAY_ITEM_GIVEN,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    // -------------------------------------------------------------------
    // Madness and curse rolls
    // -------------------------------------------------------------------

    static void madden(ServerLevel level, LivingEntity e) {
        // Sets the entity rampaging; mobs are also tracked for retargeting.
        Rampage.set(e, 1, DISCORD_TICKS);
        // Only mobs enter DISCORD, since discord retargets them through Mob methods. Other
        // entities get only the Rampage call.
        if (e instanceof Mob) DISCORD.add(new Timed(e.getUUID(), null, level.getGameTime() + DISCORD_TICKS));
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, e.getX(), e.getY(1.0), e.getZ(),
                3, 0.3, 0.2, 0.3, 0.0);
    }

    /**
     * Drops expired madness, then points each maddened mob at the nearest
     * living entity around it.
     */
    private static void discord(MinecraftServer server, long now) {
        // Runs every 20 ticks from onServerTick, so an entry is removed at most 19 ticks after its
        // deadline, and never retargeted once removed.
        DISCORD.removeIf(t -> now >= t.until());
        for (Timed t : DISCORD) {
            // The record keeps only a UUID, so every level is searched for it.
            for (ServerLevel level : server.getAllLevels()) {
                if (!(level.getEntity(t.entity()) instanceof Mob mob) || !mob.isAlive()) continue;
                // Combat targeting conditions reject the mob as its own target. The nearest other
                // living thing within 16 blocks is chosen, ally or not, with line of sight
                // ignored.
                LivingEntity prey = level.getNearestEntity(LivingEntity.class,
                        TargetingConditions.forCombat().ignoreLineOfSight(), mob,
                        mob.getX(), mob.getY(), mob.getZ(), mob.getBoundingBox().inflate(16));
                // Skipping an unchanged target avoids resetting the mob's target, memory and last
                // attacker every second.
                if (prey == null || prey == mob.getTarget()) continue;
                mob.setTarget(prey);
                // Brain-driven mobs steer by the attack-target memory, not only by the goal
                // target. The memory is set only when the brain registers that module.
                if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
                    mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, prey);
                }
                // Recording the prey as the last attacker also turns hurt-by retaliation toward
                // it.
                mob.setLastHurtByMob(prey);
            }
        }
    }

    /** A choice over a mind: nullification stops it, resistance halves it (Voice of the Wind). */
    public static boolean mindLands(LivingEntity caster, LivingEntity target, double basePercent) {
        // Reads the target's skills once and uses them for both checks.
        SkillStorage skills = SkillAPI.getSkillsFrom(target);
        if (skills.getSkill(ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get()).isPresent()) {
            return false;
        }
        // The base chance passes first through the caster's FateLuck adjustment and then through
        // the target's. The resistance halving comes last.
        double chance = FateLuck.applyAgainst(target, FateLuck.applyForSelf(caster, basePercent));
        if (skills.getSkill(ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.get()).isPresent()) chance *= 0.5;
        // nextDouble()*100 lies in [0, 100), so a chance of 100 or more always lands and 0 or less
        // never does. Example: a base of 85 that luck leaves unchanged, halved by resistance,
        // gives 42.5 and lands on rolls below that.
        return caster.getRandom().nextDouble() * 100 < chance;
    }

    /**
     * A curse — a transfiguration, a shrinking: either nullification stops it,
     * each resistance halves the odds.
     */
    public static boolean curseLands(LivingEntity caster, LivingEntity target, double basePercent) {
        // Either nullification skill alone gives immunity.
        SkillStorage skills = SkillAPI.getSkillsFrom(target);
        // Nullification immunity, no rolls.
        if (skills.getSkill(ResistanceSkills.DARKNESS_ATTACK_NULLIFICATION.get()).isPresent()
                || skills.getSkill(ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get()).isPresent()) {
            return false;
        }
        double chance = FateLuck.applyAgainst(target, FateLuck.applyForSelf(caster, basePercent));
        // The two resistances stack multiplicatively. A base of 70 that luck leaves unchanged
        // becomes 35 with one resistance and 17.5 with both.
        if (skills.getSkill(ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get()).isPresent()) chance *= 0.5;
        if (skills.getSkill(ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.get()).isPresent()) chance *= 0.5;
        return caster.getRandom().nextDouble() * 100 < chance;
    }

    // -------------------------------------------------------------------
    // Transfiguration and shrinking
    // -------------------------------------------------------------------

    public static final int TRANSFIGURATION_TICKS = 400;
    /**
     * Shrink lasts 600 ticks, which is 30 seconds at 20 ticks per second; transfiguration lasts
     * 400 ticks, or 20 seconds.
     */
    public static final int SHRINK_TICKS = 600;

    /**
     * Fixed modifier ids let each effect be replaced or removed by id without keeping the modifier
     * object. Effects with different ids stack independently.
     */
    private static final ResourceLocation OVERLORD = id("fae_overlord");
    private static final ResourceLocation SHRINK = id("fae_shrinking_world");
    private static final ResourceLocation TRANSFIGURED = id("fae_transfiguration");
    private static final ResourceLocation STONE = id("fae_stone_body");
    private static final ResourceLocation CITADEL = id("fae_immortal_citadel");
    private static final ResourceLocation FORGE = id("fae_sound_of_the_forge");

    /**
     * A pending expiry records the entity, the modifier id to strip and the game time it ends at.
     * DISCORD entries leave the modifier null.
     */
    private record Timed(java.util.UUID entity, ResourceLocation modifier, long until) {}
    /**
     * Pending modifier expiries from shrinking and transfiguration, drained by onServerTick. Being
     * static fields, they live only in memory for the running server.
     */
    private static final java.util.List<Timed> TIMED = new java.util.ArrayList<>();
    /** Maddened mobs and when their madness ends. */
    private static final java.util.List<Timed> DISCORD = new java.util.ArrayList<>();
    /**
     * Length of madness in ticks, passed both to Rampage and to the DISCORD deadline.
     */
    public static final int DISCORD_TICKS = 400;

    /**
     * Applies a transfiguration to a target that has already passed its curse roll, and makes no
     * roll of its own.
     */
    static void transfigure(ServerLevel level, LivingEntity target) {
        level.sendParticles(ParticleTypes.POOF, target.getX(), target.getY(0.5), target.getZ(),
                30, 0.4, 0.5, 0.4, 0.05);
        level.playSound(null, target.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.PLAYERS, 1.0F, 1.2F);
        // Scales the target down to about 0.4 blocks tall, at most by 95%.
        double scale = Math.max(-0.95, 0.4 / Math.max(0.4, target.getBbHeight()) - 1.0);
        // The scale comes from the target's height. A target 1.8 tall gives 0.4/1.8 − 1 ≈ −0.78,
        // leaving about 0.4. Anything 0.4 or shorter gives 0 and keeps its size. A target 20 tall
        // gives −0.98, which is clamped to −0.95.
        modify(target, Attributes.SCALE, TRANSFIGURED, scale, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Under the same TRANSFIGURED id, damage falls to 10% and armour to 20%.
        modify(target, Attributes.ATTACK_DAMAGE, TRANSFIGURED, -0.9, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modify(target, Attributes.ARMOR, TRANSFIGURED, -0.8, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Jump Boost amplifier 2 is level III, lasting the full duration.
        target.addEffect(new MobEffectInstance(MobEffects.JUMP, TRANSFIGURATION_TICKS, 2));
        // Clearing a mob's target drops its current attack.
        if (target instanceof net.minecraft.world.entity.Mob mob) mob.setTarget(null);
        // Replacing any earlier entry restarts the 400-tick timer on a repeat cast.
        TIMED.removeIf(t -> t.entity().equals(target.getUUID()) && t.modifier().equals(TRANSFIGURED));
        TIMED.add(new Timed(target.getUUID(), TRANSFIGURED, level.getGameTime() + TRANSFIGURATION_TICKS));
        // Sends the entity id and the duration to clients tracking the target, and to the target
        // if it is a player. onServerTick sends 0 when the effect ends.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new org.cyvitix.fate_tensura_addon.network.TransfigurationPayload(
                        target.getId(), TRANSFIGURATION_TICKS));
    }

    /**
     * Applies one transient modifier by id. It removes any existing modifier with that id first,
     * so a repeat cast replaces the amount instead of colliding with the same id. Entities without
     * the attribute are skipped.
     */
    private static void modify(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                               ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = e.getAttribute(attr);
        if (instance == null) return;
        instance.removeModifier(id);
        instance.addTransientModifier(new AttributeModifier(id, amount, op));
    }

    /**
     * Removes the id from the same three attributes that modify is called with here. Removing a
     * modifier that is absent does nothing.
     */
    private static void unmodify(LivingEntity e, ResourceLocation id) {
        for (net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> a : java.util.List.of(
                Attributes.SCALE, Attributes.ATTACK_DAMAGE, Attributes.ARMOR)) {
            AttributeInstance instance = e.getAttribute(a);
            if (instance != null) instance.removeModifier(id);
        }
    }

    /**
     * Runs once per server tick, after the game update, and compares every deadline against the
     * overworld's game time.
     */
    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.overworld().getGameTime();
        if (now % 20 == 0) discord(server, now);
        // An explicit iterator allows entries to be removed while walking the list.
        var it = TIMED.iterator();
        while (it.hasNext()) {
            Timed t = it.next();
            if (now < t.until()) continue;
            // The entry is dropped before the search, so it is gone whether or not the entity
            // turns up in a loaded level.
            it.remove();
            for (ServerLevel level : server.getAllLevels()) {
                if (level.getEntity(t.entity()) instanceof LivingEntity e) {
                    unmodify(e, t.modifier());
                    // Only transfiguration sends a client payload and a puff of smoke; a shrink
                    // ends silently.
                    if (t.modifier().equals(TRANSFIGURED)) {
                        net.neoforged.neoforge.network.PacketDistributor
                                .sendToPlayersTrackingEntityAndSelf(e,
                                        new org.cyvitix.fate_tensura_addon.network
                                                .TransfigurationPayload(e.getId(), 0));
                        level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY(0.5), e.getZ(),
                                20, 0.4, 0.5, 0.4, 0.05);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------
    // Passive gifts
    // -------------------------------------------------------------------

    private static boolean ally(Player owner, LivingEntity e) {
        // An entity counts as an ally if it is the owner itself, shares a team alliance with them,
        // is tamed with the owner's UUID, or names the owner as permanent owner in its Tensura
        // existence storage. Callers that want only others add e != owner.
        return e == owner || e.isAlliedTo(owner)
                || (e instanceof net.minecraft.world.entity.OwnableEntity o
                && owner.getUUID().equals(o.getOwnerUUID()))
                || owner.getUUID().equals(
                TensuraStorages.getExistenceFrom(e).getPermanentOwner());
    }

    /** Owner of the domain at a position — workshop or claimed chunk. */
    public static java.util.UUID domainOwner(ServerLevel level, BlockPos pos) {
        // A workshop domain takes precedence. Chunk claims are consulted only when no workshop
        // owns the position, and the result is null when neither does.
        java.util.UUID owner = org.cyvitix.fate_tensura_addon.magus.workshop.Workshops
                .domainOwnerAt(level, pos);
        return owner != null ? owner : org.cyvitix.fate_tensura_addon.territory.ChunkClaims.get(level)
                .getOwner(level.dimension(), new net.minecraft.world.level.ChunkPos(pos));
    }

    /**
     * Called every 10 ticks. While the gift is active it adds flat +6 armour, +4 toughness and
     * +0.4 knockback resistance, and it strips them when the gift is off.
     */
    private static void stoneBody(Player player) {
        boolean on = active(player, "stone_body");
        stone(player, Attributes.ARMOR, 6, on);
        stone(player, Attributes.ARMOR_TOUGHNESS, 4, on);
        stone(player, Attributes.KNOCKBACK_RESISTANCE, 0.4, on);
    }

    private static void stone(Player player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                              double amount, boolean on) {
        AttributeInstance instance = player.getAttribute(attr);
        if (instance == null) return;
        // The hasModifier check stops the every-10-ticks call from adding the modifier again.
        // Since the amount is fixed, leaving the existing one in place is enough.
        if (on && !instance.hasModifier(STONE)) {
            instance.addTransientModifier(new AttributeModifier(STONE, amount, AttributeModifier.Operation.ADD_VALUE));
        }
        if (!on) instance.removeModifier(STONE);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled, and only on every 10th tick. The 20- and 60-tick checks
        // below are multiples of 10, so they still fire.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 10 != 0) return;
        ServerLevel level = player.serverLevel();

        stoneBody(player);

        if (active(player, "loveless")) {
            // Loveless: buffs while no ally is within 16 blocks.
            boolean alone = level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(16),
                    e -> e != player && e.isAlive() && ally(player, e)).isEmpty();
            // Each effect lasts 40 ticks and is refreshed every 10, so it never lapses while the
            // player is alone, and it ends within two seconds of an ally arriving. The effects are
            // ambient, show no particles and display their icon.
            if (alone) {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1, true, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, true, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, true, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 40, 0, true, false, true));
            }
        }

        // Every 60 ticks an 80-tick glow is applied, so a wounded entity glows without gaps. Below
        // 30% means, for example, under 6 of 20 health.
        if (active(player, "soul_hound") && player.tickCount % 60 == 0) {
            // Soul Hound: nearby entities below 30% health glow.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(24),
                    e -> e != player && e.getHealth() < e.getMaxHealth() * 0.3F)) {
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, false, false));
            }
        }

        // Both run every second even when the gift is off, so the off pass strips modifiers left
        // over from earlier.
        if (player.tickCount % 20 == 0) {
            citadel(level, player, active(player, "immortal_citadel"));
            overlord(level, player, active(player, "overlord"));
        }
    }

    /** Immortal Citadel: allies standing inside the owner's domain gain armour. */
    private static void citadel(ServerLevel level, ServerPlayer owner, boolean on) {
        // The 96-block box includes the owner. An ally's bonus is on only while the gift is active
        // and the block the ally stands in lies in a domain owned by this player.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(96), e -> ally(owner, e))) {
            AttributeInstance armour = e.getAttribute(Attributes.ARMOR);
            if (armour == null) continue;
            boolean inside = on && owner.getUUID().equals(domainOwner(level, e.blockPosition()));
            if (inside && !armour.hasModifier(CITADEL)) {
                // A flat +30 armour, added once and kept while the ally stays inside.
                armour.addTransientModifier(new AttributeModifier(CITADEL, 30, AttributeModifier.Operation.ADD_VALUE));
            }
            if (!inside) armour.removeModifier(CITADEL);
        }
    }

    /**
     * Overlord of the Forest: hostile fae targeting the owner stand down, and
     * nearby allies receive 10% of the owner's health, attack and armour.
     */
    private static void overlord(ServerLevel level, ServerPlayer owner, boolean on) {
        // Hostile fae within 32 blocks that target the owner and are not owned by them lose that
        // target and get Slowness II for three seconds.
        if (on) {
            for (org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity fae : level.getEntitiesOfClass(
                    org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity.class,
                    owner.getBoundingBox().inflate(32),
                    f -> f.getTarget() == owner && !f.isOwnedBy(owner))) {
                fae.setTarget(null);
                fae.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            }
        }
        // Each share is 10% of the owner's current value, modifiers included, recomputed every
        // second; for example, 20 max health gives +2.
        double hp = owner.getAttributeValue(Attributes.MAX_HEALTH) * 0.1;
        double atk = owner.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.1;
        double armour = owner.getAttributeValue(Attributes.ARMOR) * 0.1;
        // The box reaches 24 blocks, but the share needs 16 or closer. Allies between 16 and 24
        // blocks are visited and lose it, while allies beyond 24 are not visited.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(24),
                e -> e != owner && ally(owner, e))) {
            // Only allies within 16 blocks receive the share; the rest lose it.
            boolean near = on && e.distanceTo(owner) <= 16.0F;
            share(e, Attributes.MAX_HEALTH, hp, near);
            share(e, Attributes.ATTACK_DAMAGE, atk, near);
            share(e, Attributes.ARMOR, armour, near);
        }
    }

    /**
     * Removes and then re-adds the modifier, so the amount follows the owner's changing values. A
     * zero or negative share only removes it.
     */
    private static void share(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                              double amount, boolean on) {
        AttributeInstance instance = e.getAttribute(attr);
        if (instance == null) return;
        instance.removeModifier(OVERLORD);
        if (on && amount > 0) {
            instance.addTransientModifier(new AttributeModifier(OVERLORD, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // --- Lungs of the Planet / Fang Lineage (incoming) ----------------------

    /**
     * Whether the damage comes from a projectile or from a held weapon that is
     * not one of the exempt materials or relics.
     */
    static boolean humanTool(net.minecraft.world.damagesource.DamageSource source) {
        Entity direct = source.getDirectEntity();
        // A projectile always counts, whoever fired it.
        if (direct instanceof Projectile) return true;
        // Melee counts only when the attacker is both the direct and the causing entity.
        if (!(direct instanceof LivingEntity attacker) || direct != source.getEntity()) return false;
        var weapon = attacker.getMainHandItem();
        if (weapon.isEmpty()) return false; // bare fists are not tools
        // Exemption checks for substrings in the item's registry path. Any path containing one of
        // the four words is not a tool; for example, a path ending in pure_magisteel_sword is
        // exempt.
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getKey(weapon.getItem()).getPath();
        return !id.contains("pure_magisteel") && !id.contains("hihiirokane")
                && !id.contains("excalibur") && !id.contains("relic");
    }

    /**
     * Runs before damage is applied, in this order: Lungs of the Planet cancels, Peaceful Cairn
     * cancels, Fang raises the amount, then Immortal Citadel reduces it, so the fist bonus is also
     * reduced.
     */
    @SubscribeEvent
    public static void onIncoming(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Only the server side acts.
        if (!(victim.level() instanceof ServerLevel level)) return;

        // Damage tagged as bypassing invulnerability ignores both of the cancelling protections
        // below.
        if (victim instanceof Player holder && active(holder, "lungs_of_the_planet")
                && !event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (humanTool(event.getSource())) {
                // Cancelling stops the hit entirely, and the return skips every later rule.
                event.setCanceled(true);
                level.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY(0.6), victim.getZ(),
                        6, 0.3, 0.4, 0.3, 0.1);
                return;
            }
        }

        // Peaceful "Rain" Cairn: nothing takes damage inside its range.
        if (org.cyvitix.fate_tensura_addon.magus.field.BoundedFields.peaceful(level, victim.position())
                && !event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
            return;
        }

        // Fang lineage: bare fists hit harder.
        if (event.getSource().getEntity() instanceof Player attacker
                && event.getSource().getDirectEntity() == attacker
                && attacker.getMainHandItem().isEmpty()
                && active(attacker, "fang_lineage")) {
            // A flat +8 added before any reduction, so a 1-damage fist hits for 9.
            event.setAmount(event.getAmount() + 8.0F);
        }

        // Immortal Citadel: allies inside the lord's domain take reduced damage.
        java.util.UUID owner = domainOwner(level, victim.blockPosition());
        // The domain owner must be online in this server's player list, so an offline owner's
        // domain gives no reduction. The victim must also be the lord's ally, and the lord itself
        // qualifies.
        if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer lord
                && active(lord, "immortal_citadel") && ally(lord, victim)) {
            // Example: 13 becomes 13 × 0.8 − 2 = 8.4. Anything 2.5 or less becomes 0.
            event.setAmount(Math.max(0.0F, event.getAmount() * 0.8F - 2.0F));
        }
    }

    @SubscribeEvent
    public static void onDamaged(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        // Only direct player hits count; projectiles and other indirect damage are ignored.
        if (!(event.getSource().getEntity() instanceof Player attacker)
                || event.getSource().getDirectEntity() != attacker) return;
        // getNewDamage is the amount after reductions, so heals follow what was actually dealt. A
        // fully absorbed hit gives 0 and nothing happens.
        float dealt = event.getNewDamage();
        if (dealt <= 0) return;

        // Bare-handed hits heal 20% of the damage dealt.
        if (attacker.getMainHandItem().isEmpty() && active(attacker, "fang_lineage")) {
            // Fang and Devour stack: a bare-handed 10-damage hit with both gifts heals 2 + 1.5 =
            // 3.5.
            attacker.heal(dealt * 0.2F);
        }

        // Devour: heals 15% of the damage dealt.
        if (active(attacker, "devour")) {
            attacker.heal(dealt * 0.15F);
        }

        // Soul Hound: a 15% chance per hit of a visual lightning strike that
        // deals 4 lightning damage.
        if (active(attacker, "soul_hound") && attacker.getRandom().nextFloat() < 0.15F
                && attacker.level() instanceof ServerLevel level) {
            LivingEntity target = event.getEntity();
            net.minecraft.world.entity.LightningBolt bolt =
                    net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(target.getX(), target.getY(), target.getZ());
                // The bolt is visual only, so it deals no damage itself; the 4 damage comes from
                // the hurt call below.
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            // Zeroing the invulnerability frames from the hit that just landed lets the extra
            // damage through.
            target.invulnerableTime = 0;
            // The lightning source carries no attacker entity, so this handler's opening check
            // returns on it and cannot chain.
            target.hurt(attacker.damageSources().lightningBolt(), 4);
        }
    }

    @SubscribeEvent
    public static void onDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof Player killer
                && active(killer, "soul_hound")) {
            // Heals 20% of the killer's max health for any kill credited to a player with the
            // gift. Only the causing entity is checked, so indirect kills count too.
            killer.heal(killer.getMaxHealth() * 0.2F);
            if (killer.level() instanceof ServerLevel level) {
                LivingEntity dead = event.getEntity();
                level.sendParticles(ParticleTypes.SCULK_SOUL, dead.getX(), dead.getY(0.5),
                        dead.getZ(), 8, 0.3, 0.3, 0.3, 0.02);
            }
        }
    }

    // --- Sound of the Forge + Lucky Spinning: item apotheosis ---------------

    /**
     * Applies the crafting bonuses to a freshly made item.
     * <ul>
     *   <li>Sound of the Forge: +2 attack damage on tiered items,
     *       +1 armour/toughness on armour.</li>
     *   <li>Lucky Spinning: armour and clothing get a hidden 1–6 luck
     *       bonus.</li>
     * </ul>
     */
    public static void onMade(Player player, net.minecraft.world.item.ItemStack made) {
        // Does nothing without a player, on the client, or for an empty stack.
        if (player == null || player.level().isClientSide() || made.isEmpty()) return;
        // copyTag returns a copy, so edits stay local until the custom data is set again at the
        // end.
        var tag = made.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        boolean changed = false;

        // The flag is set only when a modifier was added, so items that are neither armour nor
        // tiered stay unflagged.
        if (active(player, "sound_of_the_forge") && !tag.getBoolean(FORGE_TAG)) {
            // Adds to the item's current modifiers rather than rebuilding them.
            var mods = made.getAttributeModifiers();
            boolean forged = false;
            if (made.getItem() instanceof net.minecraft.world.item.ArmorItem armour) {
                EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(armour.getEquipmentSlot());
                String slot = armour.getEquipmentSlot().getName();
                // Armour ids carry the slot name, so each piece of a set gets distinct ids. Each
                // modifier applies only in its piece's own slot group.
                mods = mods
                        .withModifierAdded(Attributes.ARMOR, new AttributeModifier(
                                id("fae_forge_armour_" + slot), 1, AttributeModifier.Operation.ADD_VALUE), group)
                        .withModifierAdded(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
                                id("fae_forge_toughness_" + slot), 1, AttributeModifier.Operation.ADD_VALUE), group);
                forged = true;
            } else if (made.getItem() instanceof net.minecraft.world.item.TieredItem) {
                // Tiered items get +2 attack damage, active in the main hand only.
                mods = mods.withModifierAdded(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(FORGE, 2, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND);
                forged = true;
            }
            if (forged) {
                made.set(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS, mods);
                tag.putBoolean(FORGE_TAG, true);
                changed = true;
            }
        }

        // Luck is rolled once per item. An existing key blocks any reroll, and only armour or
        // ClothingItem qualify.
        if (active(player, "lucky_spinning") && !tag.contains(LUCK_TAG)
                && (made.getItem() instanceof net.minecraft.world.item.ArmorItem
                || made.getItem() instanceof org.cyvitix.fate_tensura_addon.item.magus.ClothingItem)) {
            // a 1–6 roll, read back through wornLuck
            tag.putInt(LUCK_TAG, 1 + player.getRandom().nextInt(6));
            changed = true;
        }

        // Writing back only on a change leaves untouched stacks without a custom data component.
        if (changed) made.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.of(tag));
    }

    /** Sum of the luck bonuses on the worn armour slots. */
    public static double wornLuck(LivingEntity entity) {
        // getInt returns 0 when the key is absent, so unrolled pieces add nothing. For example, a
        // helmet with 3 and boots with 5 give 8.
        double sum = 0;
        for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                net.minecraft.world.entity.EquipmentSlot.HEAD,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS,
                net.minecraft.world.entity.EquipmentSlot.FEET}) {
            var worn = entity.getItemBySlot(slot);
            if (worn.isEmpty()) continue;
            sum += worn.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.EMPTY).copyTag().getInt(LUCK_TAG);
        }
        return sum;
    }

    @SubscribeEvent
    public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
        // Reads the keys onMade writes. getBoolean returns false when the forge key is absent, so
        // unforged items get no forge line.
        var tag = event.getItemStack().getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        if (tag.contains(LUCK_TAG)) {
            event.getToolTip().add(Component.translatable(
                    "fate_tensura_addon.fae.luck_tooltip", tag.getInt(LUCK_TAG))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (tag.getBoolean(FORGE_TAG)) {
            event.getToolTip().add(Component.translatable(
                    "fate_tensura_addon.fae.forge_tooltip").withStyle(ChatFormatting.GOLD));
        }
    }
}
