package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.GoldenRuleBodySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.MedbAllies;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MyRedMeadSkill;
import org.cyvitix.fate_tensura_addon.item.medb.MedbRelics;
import org.cyvitix.fate_tensura_addon.race.servant.medb.MedbRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.Gender;

/** Queen Medb's passives that sit outside one skill: the golden mend, the aura feeding her allies'
 *  magicule, and riding humanoids. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MedbEvents {
    private MedbEvents() {}

    private static final String HEALED = "fate_golden_rule_healed"; // healing accumulated toward the next mastery point

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only runs on the server, and only for Medb.
        if (!(player.level() instanceof ServerLevel level) || !MedbRace.isMedb(player)) return;
        // Steering is the only per-tick work; the rest runs once a second.
        steer(player);
        if (player.tickCount % 20 != 0) return;

        MedbRace.onEvolved(player);
        MedbRelics.scan(player);
        MedbRace.grantUnlocked(player);
        MyRedMeadSkill.restore(level);

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Queen Substance takes precedence over Golden Rule Body. Both are used as
        // GoldenRuleBodySkill below, and the aura depends on queenSubstance().
        ManasSkillInstance rule = skills.getSkill(PersonalFateSkill.QUEEN_SUBSTANCE.get())
                .or(() -> skills.getSkill(PersonalFateSkill.GOLDEN_RULE_BODY.get())).orElse(null);
        if (rule == null) return;

        mend(player, rule);
        if (((GoldenRuleBodySkill) rule.getSkill()).queenSubstance()) aura(level, player);
    }

    /** Golden Rule Body: heals a share of her maximum health and, until mastered, turns the healing into
     *  mastery points. */
    private static void mend(Player player, ManasSkillInstance rule) {
        // At full health or while dying, nothing is healed and no mastery is earned.
        if (player.getHealth() >= player.getMaxHealth() || player.isDeadOrDying()) return;
        boolean queen = rule.isMastered(player);
        // One percent of her maximum health per second, two once mastered, at least half a point.
        float gain = queen ? 0.02F : 0.01F;
        // The heal is capped by the missing health. At 40 max health it is 0.4, raised to 0.5;
        // with only 0.3 missing it heals 0.3.
        float healed = Math.min(player.getMaxHealth() - player.getHealth(), Math.max(0.5F, player.getMaxHealth() * gain));
        player.heal(healed);
        // Once mastered, the counter stops changing and any remainder stays stored.
        if (queen) return;
        // Every 20 health healed earns a mastery point.
        CompoundTag tag = rule.getOrCreateTag();
        float total = tag.getFloat(HEALED) + healed;
        // Multiple points can be earned in one call, and the rest carries over: 19.5 stored plus
        // 1.0 healed gives one point and stores 0.5.
        while (total >= 20.0f) { total -= 20.0f; rule.addMasteryPoint(player); }
        tag.putFloat(HEALED, total);
        rule.markDirty();
    }

    /** Queen Substance: refills nearby allies' magicule by a share of their maximum, scaled to their gender. */
    private static void aura(ServerLevel level, Player medb) {
        for (LivingEntity ally : MedbAllies.around(medb, 16.0)) {
            Gender g = Gender.of(ally);
            // Male allies get 1% of their maximum per second and undefined ones 0.5%; at a maximum
            // of 1000 that is 10 and 5.
            double share = g == Gender.MALE ? 0.01 : g == Gender.UNDEFINED ? 0.005 : 0.0;
            if (share <= 0) continue; // neither male nor undefined: nothing
            // Entities without the max magicule attribute are skipped before its value is read.
            if (ally.getAttribute(TensuraAttributes.MAX_MAGICULE) == null) continue;
            IExistence existence = TensuraStorages.getExistenceFrom(ally);
            if (existence == null) continue;
            double max = ally.getAttributeValue(TensuraAttributes.MAX_MAGICULE);
            // Allies already at full magicule are skipped, so they show no particles either.
            if (existence.getMagicule() >= max) continue;
            existence.setMagicule(Math.min(max, existence.getMagicule() + max * share));
            existence.markDirty();
            // Particles appear on one refill in three, chosen at random.
            if (medb.getRandom().nextInt(3) == 0)
                level.sendParticles(ParticleTypes.ENCHANT, ally.getX(), ally.getY(1.0), ally.getZ(),
                        4, 0.3, 0.4, 0.3, 0.2);
        }
    }

    /** The humanoid forms she can ride: players, villagers, illagers, witches, piglins, zombies, skeletons,
     *  servants and Tensura humanoids; Fae except black dogs, human-eating fairies and wing fairies; and any
     *  living thing with the human or oni trait. */
    public static boolean isHumanoid(net.minecraft.world.entity.Entity e) {
        if (e instanceof net.minecraft.world.entity.player.Player
                || e instanceof net.minecraft.world.entity.npc.AbstractVillager
                || e instanceof net.minecraft.world.entity.monster.AbstractIllager
                || e instanceof net.minecraft.world.entity.monster.Witch
                || e instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin
                || e instanceof net.minecraft.world.entity.monster.Zombie
                || e instanceof net.minecraft.world.entity.monster.AbstractSkeleton
                || e instanceof org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity
                || e instanceof io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity) return true;
        // A Fae returns here, so an excluded kind is never accepted through the human or oni trait
        // below.
        if (e instanceof org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity fae) {
            var kind = fae.kind();
            return kind != org.cyvitix.fate_tensura_addon.magus.fae.FaeKind.BLACK_DOG
                    && kind != org.cyvitix.fate_tensura_addon.magus.fae.FaeKind.HUMAN_EATING_FAIRY
                    && kind != org.cyvitix.fate_tensura_addon.magus.fae.FaeKind.WING_FAIRY;
        }
        return e instanceof LivingEntity living
                && (org.cyvitix.fate_tensura_addon.trait.FateTraits.has(living, org.cyvitix.fate_tensura_addon.trait.FateTrait.HUMAN)
                || org.cyvitix.fate_tensura_addon.trait.FateTraits.has(living, org.cyvitix.fate_tensura_addon.trait.FateTrait.ONI));
    }

    /** Lets her mount a humanoid with an empty main hand; handled at the highest priority and cancels the
     *  interaction when she mounts. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (tryMount(event.getEntity(), event.getTarget(), event.getHand())) {
            // Cancelling stops the target's own interaction, such as trading. Reporting success on
            // both sides keeps client and server in step.
            event.setCancellationResult(net.minecraft.world.InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (tryMount(event.getEntity(), event.getTarget(), event.getHand())) {
            event.setCancellationResult(net.minecraft.world.InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
            event.setCanceled(true);
        }
    }

    private static boolean tryMount(Player medb, net.minecraft.world.entity.Entity target,
                                    net.minecraft.world.InteractionHand hand) {
        // Only the main-hand event may mount, so the off-hand event cannot repeat it. Sneaking,
        // riding already or holding an item keep the normal interaction.
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND || !medb.getMainHandItem().isEmpty()
                || medb.isPassenger() || medb.isShiftKeyDown()) return false;
        // Targets already carrying a rider, and babies, are refused.
        if (!MedbRace.isMedb(medb) || !isHumanoid(target) || target.isVehicle()
                || !(target instanceof LivingEntity mount) || mount.isBaby()) return false;
        // Medb Riding is a toggle: only while it is on can she mount.
        if (!SkillAPI.getSkillsFrom(medb).getSkill(PersonalFateSkill.MEDB_RIDING.get())
                .map(io.github.manasmods.manascore.skill.api.ManasSkillInstance::isToggled)
                .orElse(false)) return false;
        // Only the server starts the ride, forced. The client still returns true, so the click is
        // consumed there too.
        if (!medb.level().isClientSide()) medb.startRiding(mount, true);
        return true;
    }

    /** Interacts with her own mount as if she had clicked it with the main hand. */
    public static void openMountInventory(net.minecraft.server.level.ServerPlayer medb) {
        if (!(medb.getVehicle() instanceof net.minecraft.world.entity.Mob mount)
                || !MedbAllies.isHers(medb, mount)) return;
        // Sneaking is turned off for the call and restored afterwards.
        boolean sneaking = medb.isShiftKeyDown();
        // The mount is clicked as if she were not sneaking, and her sneak state is put back
        // afterwards.
        medb.setShiftKeyDown(false);
        mount.interact(medb, net.minecraft.world.InteractionHand.MAIN_HAND);
        medb.setShiftKeyDown(sneaking);
    }

    /** Steering her own mount: while she holds forward it walks toward a point four blocks ahead along her
     *  look direction and turns to her facing; otherwise its navigation is stopped every ten ticks. */
    private static void steer(Player medb) {
        if (!(medb.getVehicle() instanceof net.minecraft.world.entity.Mob mount)
                || !MedbAllies.isHers(medb, mount)) return;
        // Holding back or nothing at all counts as not moving forward.
        if (medb.zza <= 0) {
            if (medb.tickCount % 10 == 0) mount.getNavigation().stop();
            return;
        }
        net.minecraft.world.phys.Vec3 look = medb.getLookAngle();
        // Only the horizontal part of her look is used, so looking up or down shortens the step.
        // The target keeps the mount's own height.
        double dx = look.x, dz = look.z;
        net.minecraft.world.phys.Vec3 guide = mount.position()
                .add(dx * 4.0, 0, dz * 4.0);
        // The mount walks toward the target at speed 1.3.
        mount.getNavigation().moveTo(guide.x, guide.y, guide.z, 1.3);
        mount.setYRot(medb.getYRot());
        mount.yBodyRot = medb.getYRot(); // the body turns with her
    }
}
