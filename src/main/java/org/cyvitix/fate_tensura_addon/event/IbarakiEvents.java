package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.Shapeshifted;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.ShapeshiftingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki.GreatFlameSkill;
import org.cyvitix.fate_tensura_addon.effect.OoeBurnEffect;
import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.IbarakiRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Ibaraki plumbing:
 *
 * <ul>
 *   <LI><B>Height</B> — an Ibaraki is scaled down through {@code Attributes.SCALE} under its own
 *   modifier id, which is removed again once the player is no longer an Ibaraki.
 *   <LI><B>Shapeshifting</B> — kept applied every second.
 *   <LI><B>Oni-Kind Demon</B> — ticked by hand; unless concealed, nearby haters are provoked.
 *   <LI><B>Great Flame</B> — fire damage dealt with the skill slotted burns the target.
 *   <LI><B>Oni Riot</B> — hits under the effect may deal double damage.
 *   <LI><B>Madness</B> — without Oni-Kind Demon an Ibaraki can't trade and only speaks gibberish.
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class IbarakiEvents {
    /**
     * A fixed id lets setHeight find, replace or remove exactly this one modifier.
     */
    private static final ResourceLocation HEIGHT_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ibaraki_height");

    /**
     * The amount in setHeight is 1.5 / 1.8 − 1, written out as a literal. Change both together.
     */
    public static final double HEIGHT = 1.5;

    /**
     * Entity types that hate onis in addition to those with the human or otherworlder trait.
     */
    public static final TagKey<EntityType<?>> HATES_ONI = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "hates_oni"));

    private IbarakiEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Server only, once every 20 ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;

        if (!IbarakiRace.isIbaraki(player)) {
            // No longer an Ibaraki: drop the disguise and the height modifier.
            if (Shapeshifted.concealed(player)) Shapeshifted.set(player, null);
            setHeight(player, false);
            return;
        }
        IbarakiRace.evolveDisengage(player);
        setHeight(player, true);

        var shape = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.ONI_SHAPESHIFTING.get());
        shape.ifPresent(instance -> ShapeshiftingSkill.apply(instance, player));

        // Oni-Kind Demon is ticked here; while not concealed, nearby haters are provoked.
        var demonKing = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.ONI_KIND_DEMON.get());
        demonKing.ifPresent(instance -> {
            ((OniKindDemonSkill) instance.getSkill()).tick(instance, player);
            if (!Shapeshifted.concealed(player)) provokeHumans(player);
        });
    }

    /**
     * Applies or strips the Ibaraki height modifier. The modifier is only replaced when it is
     * missing or has a different amount.
     */
    public static void setHeight(LivingEntity entity, boolean ibaraki) {
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale == null) return;
        if (!ibaraki) {
            scale.removeModifier(HEIGHT_ID);
            return;
        }
        // -1/6 of the base scale: the default 1.8-block height becomes HEIGHT.
        if (scale.getModifier(HEIGHT_ID) == null
                || Math.abs(scale.getModifier(HEIGHT_ID).amount() - -0.16666666666666674) > 1.0E-6) {
            scale.removeModifier(HEIGHT_ID);
            // A permanent modifier is saved with the entity, so it has to be removed explicitly
            // once the player is no longer an Ibaraki.
            scale.addPermanentModifier(new AttributeModifier(HEIGHT_ID, -0.16666666666666674,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Every living mob within {@link #HATRED_RADIUS} that hates the oni lowers the oni player's
     * reputation with its type to {@link #REPUTATION}; non-villagers that can see the oni are
     * angered at it and, unless already busy with a living target, made to target it. Creative and
     * spectator players are ignored.
     */
    public static void provokeHumans(LivingEntity oni) {
        if (oni instanceof Player player && (player.isCreative() || player.isSpectator())) return;
        // Non-player onis change no reputation but still provoke mobs.
        ITensuraPlayer data = oni instanceof Player people
                ? TensuraStorages.getPlayerDataFrom(people) : null;
        boolean dirty = false;
        // The inflated box is a cube reaching 24 blocks along each axis, so its corners reach
        // further than 24.
        for (Mob mob : oni.level().getEntitiesOfClass(Mob.class, oni.getBoundingBox().inflate(HATRED_RADIUS),
                mob -> mob.isAlive() && hates(mob, oni))) {
            // Reputation is only ever lowered. Anything above −100 is set to −100; lower values
            // are kept.
            if (data != null && data.getReputation(mob.getType()) > REPUTATION) {
                data.setReputation(mob.getType(), REPUTATION);
                dirty = true;
            }
            // Villagers, and mobs without line of sight, lose reputation but are never angered or
            // retargeted.
            if (mob instanceof AbstractVillager || !mob.hasLineOfSight(oni)) continue;
            if (mob instanceof NeutralMob neutral) {
                neutral.setPersistentAngerTarget(oni.getUUID());
                // 400 ticks is 20 seconds.
                neutral.setRemainingPersistentAngerTime(400);
            }
            // Mobs already fighting a living target keep it.
            LivingEntity current = mob.getTarget();
            if (current == null || !current.isAlive()) {
                // The target is set through SmartBrainLib so that brain-driven mobs pick it up as
                // well.
                BrainUtils.setTargetOfEntity(mob, oni);
            }
        }
        // The player data is marked dirty at most once per call. data is non-null whenever dirty
        // is true.
        if (dirty) data.markDirty();
    }

    public static final double HATRED_RADIUS = 24.0;

    public static final double REPUTATION = -100.0;

    public static boolean hates(LivingEntity hunter, LivingEntity oni) {
        // Mobs with the human or otherworlder trait, or with the tag, hate onis. Other onis and
        // allies of this oni never do.
        return (FateTraits.has(hunter, FateTrait.HUMAN)
                || FateTraits.has(hunter, FateTrait.OTHERWORLDER)
                || hunter.getType().is(HATES_ONI)) && !FateTraits.has(hunter, FateTrait.ONI) && !OniKindDemonSkill.isAlly(oni, hunter);
    }

    /** Great Flame: fire damage dealt by an attacker with the skill slotted sets the victim burning. */
    @SubscribeEvent
    public static void onFireHit(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker.level().isClientSide() || attacker == event.getEntity()) return;
        // Damage from the burn or the flame slash itself never triggers another burn.
        if (OoeBurnEffect.burning
                || GreatFlameSkill.slashing) return;
        if (GreatFlameSkill.isFire(event.getSource())
                && GreatFlameSkill.slotted(attacker)) {
            GreatFlameSkill.burn(attacker, event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Great Flame is ticked once per server level per tick.
            GreatFlameSkill.tick(level);
        }
    }

    /** Chance that a blow under Oni Riot deals double damage. */
    public static final float RIOT_CRIT = 0.4F;

    /**
     * Oni Riot: hits by an attacker under the effect deal double damage with a
     * {@link #RIOT_CRIT} chance, shown with crit particles.
     */
    @SubscribeEvent
    public static void onRiotHit(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker.level().isClientSide()
                || !attacker.hasEffect(AllEffects.OOE_RIOT)
                || attacker.getRandom().nextFloat() >= RIOT_CRIT) return;
        event.setAmount(event.getAmount() * 2.0F);
        if (attacker.level() instanceof ServerLevel level) {
            LivingEntity victim = event.getEntity();
            level.sendParticles(ParticleTypes.CRIT,
                    victim.getX(), victim.getY(0.6), victim.getZ(), 15, 0.3, 0.4, 0.3, 0.3);
        }
    }

    /** An Ibaraki without Oni-Kind Demon: can't trade and speaks only gibberish. */
    private static boolean mad(Player player) {
        return IbarakiRace.isIbaraki(player)
                && SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.ONI_KIND_DEMON.get()).isEmpty();
    }

    @SubscribeEvent
    public static void onTrade(PlayerInteractEvent.EntityInteract event) {
        // Heracles' handler cancels villager interaction independently, so either malus alone is
        // enough to block trading.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof AbstractVillager) {
            if (!mad(player)) return;
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Replacing the message changes what every recipient sees.
        if (!mad(event.getPlayer())) return;
        RandomSource random = event.getPlayer().getRandom();
        StringBuilder text = new StringBuilder();
        // Same scramble as for Mad Enhancement: the length is kept, with at least one character.
        for (int i = 0; i < Math.max(1, event.getRawText().length()); i++) {
            text.append("!@#$%^&*?~<>/\\|=+-_".charAt(random.nextInt("!@#$%^&*?~<>/\\|=+-_".length())));
        }
        event.setMessage(Component.literal(text.toString()));
    }
}
