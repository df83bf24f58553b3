package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.item.tamamo.FoxWeddingSouvenirItem;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * {@code fate_tensura:fox_wedding} — Tamamo-no-Mae's wedding skill.
 * <ul>
 *   <li><b>Plain press</b> — declares the looked-at ally or non-hostile creature within {@value #RANGE}
 *       blocks the spouse and holds the wedding. 20,000 Energy.</li>
 *   <li><b>Sneak + press</b> — conjures a Fox Wedding Souvenir for the caster. 5,000 Energy.</li>
 * </ul>
 * The ceremony: the spouse and the caster's allies within {@value #RADIUS} blocks of the spouse are
 * healed by 30% of their max health and each receive a souvenir, and a sun shower falls over the spouse.
 */
public class FoxWeddingSkill extends Skill {

    public static final double RANGE = 16;
    public static final double RADIUS = 12;
    public static final int LANTERNS = 12;
    /** Energy cost of the wedding. */
    public static final double WEDDING_COST = 20_000;
    public static final double MAKE_COST = 5_000;
    public static final double TALISMAN_BOOST = 1.25D;
    /** Fraction of max health healed on each guest. */
    public static final float HEAL = 0.3F;
    /** The sun shower lasts this long. */
    public static final int SHOWER_SECONDS = 10;
    public static final int WEDDING_COOLDOWN = 120;
    public static final int MAKE_COOLDOWN = 10;

    /** An active sun shower over a wedding spot. */
    private record Shower(ServerLevel level, Vec3 centre, long start, long until) {}

    /**
     * Shared by every level. Each entry is drained only by tick called with its own level, so a
     * shower whose level is never ticked stays listed.
     */
    private static final List<Shower> SHOWERS = new ArrayList<>();

    /** Rainbow band colours: red, orange, gold, green, blue, indigo, violet. */
    private static final Vector3f[] RAINBOW = {
            new Vector3f(0.95F, 0.25F, 0.25F),
            new Vector3f(1.0F, 0.6F, 0.2F),
            new Vector3f(1.0F, 0.92F, 0.3F),
            new Vector3f(0.4F, 0.9F, 0.4F),
            new Vector3f(0.35F, 0.65F, 1.0F),
            new Vector3f(0.45F, 0.35F, 0.9F),
            new Vector3f(0.75F, 0.4F, 0.95F)};

    public FoxWeddingSkill() {
        super(SkillType.INTRINSIC);
    }

    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.FOX_WEDDING.get()).isPresent();
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs server-side only; on the client, or while this mode is on cooldown, nothing
        // happens.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        boolean mastered = instance.isMastered(entity);

        if (entity.isShiftKeyDown()) {
            if (EnergyHelper.isOutOfEnergy(entity, 0, MAKE_COST)) return;
            // Energy is checked first; a failed check returns before any item, cooldown or mastery
            // point.
            give(entity, FoxWeddingSouvenirItem.make(MagusBlocks.FOX_WEDDING_SOUVENIR.get(), level.getRandom(), mastered));
            level.sendParticles(AllParticles.WEDDING_PETAL.get(), entity.getX(), entity.getY(1.2D), entity.getZ(),
                    20, 0.4D, 0.3D, 0.4D, 0.02D);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.4F);
            instance.setCoolDown(MAKE_COOLDOWN, mode);
            instance.addMasteryPoint(entity);
            instance.markDirty();
            return;
        }

        LivingEntity spouse = MagecraftHelper.lookTarget(entity, RANGE);
        if (spouse == null || (!allyLike(entity, spouse) && !passive(entity, spouse))) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.skill.fox_wedding.no_spouse"));
            return;
        }
        // Energy is checked only once a valid spouse is found, so a missed aim never reaches the
        // energy check.
        if (EnergyHelper.isOutOfEnergy(entity, 0, WEDDING_COST)) return;

        // The spouse and every living ally of the caster around the spouse is healed and gets a souvenir.
        int guests = 0;
        // inflate grows the spouse's box by RADIUS on every axis, so guests are found in a cube,
        // not a sphere. The caster passes allyLike as itself, so it is a guest when close enough.
        // The spouse is counted in guests too.
        for (LivingEntity guest : level.getEntitiesOfClass(LivingEntity.class,
                spouse.getBoundingBox().inflate(RADIUS),
                e -> e.isAlive() && (e == spouse || allyLike(entity, e)))) {
            // For example, 20 max health heals 6, capped by the game at max health.
            guest.heal(guest.getMaxHealth() * HEAL);
            give(guest, FoxWeddingSouvenirItem.make(MagusBlocks.FOX_WEDDING_SOUVENIR.get(), level.getRandom(), mastered));
            level.sendParticles(AllParticles.WEDDING_HEART.get(), guest.getX(), guest.getY(1.0D), guest.getZ(),
                    6, 0.3D, 0.2D, 0.3D, 0.02D);
            level.sendParticles(AllParticles.WEDDING_PETAL.get(), guest.getX(), guest.getY(1.2D), guest.getZ(),
                    12, 0.4D, 0.3D, 0.4D, 0.03D);
            guests++;
        }
        // Start the sun shower over the spouse, with bells and rain.
        long now = level.getGameTime();
        // 20 ticks per second, so the shower ends 200 ticks after the cast. Its centre is fixed at
        // the spouse's spot then, and it does not follow the spouse.
        SHOWERS.add(new Shower(level, spouse.position(), now, now + 20 * SHOWER_SECONDS));
        level.sendParticles(AllParticles.WEDDING_GLINT.get(), spouse.getX(), spouse.getY(0.5D), spouse.getZ(),
                120, 0.4D, 1.5D, 0.4D, 0.2D);
        level.sendParticles(AllParticles.WEDDING_HEART.get(), spouse.getX(), spouse.getY(1.0D), spouse.getZ(),
                16, 0.6D, 0.5D, 0.6D, 0.03D);
        level.playSound(null, spouse.getX(), spouse.getY(), spouse.getZ(),
                SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.5F, 1.4F);
        level.playSound(null, spouse.getX(), spouse.getY(), spouse.getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.2F, 1.2F);
        level.playSound(null, spouse.getX(), spouse.getY(), spouse.getZ(),
                SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, 0.6F, 1.2F);
        MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.skill.fox_wedding.declared",
                spouse.getDisplayName(), guests));
        instance.setCoolDown(WEDDING_COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Whether {@code e} counts as on the host's side: itself, allies, subordinates, shared pets, own servants or a peaceful player. */
    public static boolean allyLike(LivingEntity host, LivingEntity e) {
        if (e == host || e.isAlliedTo(host) || host.isAlliedTo(e)
                || SubordinateHelper.isAlly(host, e)) return true;
        // Tamed creatures owned by the host or sharing the host's owner.
        if (e instanceof OwnableEntity owned && owned.getOwnerUUID() != null
                && (host.getUUID().equals(owned.getOwnerUUID())
                || (host instanceof OwnableEntity mine && owned.getOwnerUUID().equals(mine.getOwnerUUID()))))
            return true;
        // Servants count only for a player host that owns them.
        if (host instanceof Player && e instanceof ServantEntity servant
                && host.getUUID().equals(servant.getOwnerUUID())) return true;
        // Any other non-spectating player counts unless either side last hurt the other.
        return e instanceof Player p && !p.isSpectator()
                && p.getLastHurtMob() != host && host.getLastHurtMob() != p;
    }

    /** Non-hostile creatures that are not currently targeting the host. */
    public static boolean passive(LivingEntity host, LivingEntity e) {
        // Precedence groups this as Enemy || (MONSTER && not PlayerLikeEntity). An Enemy is
        // therefore refused even if it is player-like, while a player-like monster-category
        // creature may pass.
        if (e instanceof Enemy || e.getType().getCategory() == MobCategory.MONSTER
                && !(e instanceof PlayerLikeEntity)) return false;
        // Living entities that are not mobs, such as players or armour stands, always pass.
        return !(e instanceof Mob mob) || mob.getTarget() != host;
    }

    /** Players and servants take the item into their inventory, mobs with a free off hand hold it
     *  (always dropped on death), anything else or any leftover is dropped on the ground. */
    private static void give(LivingEntity to, ItemStack stack) {
        if (to instanceof Player player) {
            // The stack is dropped only when the inventory takes none of it.
            if (!player.addItem(stack)) player.drop(stack, false);
        } else if (to instanceof ServantEntity servant) {
            ItemStack rest = servant.pack().addItem(stack);
            // Whatever does not fit in the pack is dropped at the servant.
            if (!rest.isEmpty()) to.spawnAtLocation(rest);
        } else if (to instanceof Mob mob && mob.getOffhandItem().isEmpty()) {
            mob.setItemSlot(EquipmentSlot.OFFHAND, stack);
            // A chance above 1 makes the held souvenir always drop on death. An item already in
            // the off hand is never replaced; the mob falls through to a ground drop instead.
            mob.setDropChance(EquipmentSlot.OFFHAND, 2.0F);
        } else to.spawnAtLocation(stack);
    }

    /**
     * Called once per tick for each server level. Each call handles only the showers belonging to
     * that level.
     */
    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<Shower> it = SHOWERS.iterator();
        while (it.hasNext()) {
            Shower s = it.next();
            if (s.level != level) continue;
            if (now >= s.until) {
                it.remove();
                continue;
            }
            // Sun-shower drops falling from 8 to 12 blocks above the centre.
            for (int i = 0; i < 30; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                // The square root spreads points evenly over the disc's area instead of crowding
                // the centre.
                double radius = Math.sqrt(level.random.nextDouble()) * RADIUS;
                level.sendParticles(AllParticles.SUN_DROP.get(),
                        s.centre.x + Math.cos(angle) * radius,
                        s.centre.y + 8.0D + level.random.nextDouble() * 4.0D,
                        s.centre.z + Math.sin(angle) * radius, 0, 0.0D, -0.6D, 0.0D, 1.0D);
            }
            // Petals drifting slowly down.
            if (now % 2 == 0) {
                for (int i = 0; i < 6; i++) {
                    double angle = level.random.nextDouble() * Math.PI * 2;
                    double radius = Math.sqrt(level.random.nextDouble()) * RADIUS;
                    level.sendParticles(AllParticles.WEDDING_PETAL.get(),
                            s.centre.x + Math.cos(angle) * radius,
                            s.centre.y + 5.0D + level.random.nextDouble() * 3.0D,
                            s.centre.z + Math.sin(angle) * radius, 0,
                            (level.random.nextDouble() - 0.5D) * 0.1D, -0.02D,
                            (level.random.nextDouble() - 0.5D) * 0.1D, 1.0D);
                }
            }
            // Orbiting foxfire around the couple.
            double turn = (now - s.start) * 0.04D;
            for (int i = 0; i < LANTERNS; i++) {
                double angle = turn + Math.PI * 2 * i / LANTERNS;
                // The ring sits at 9.6 blocks from the centre, inside the RADIUS drop area.
                double radius = RADIUS * 0.8D;
                // Each fire bobs by up to 0.25 blocks, with its phase offset by its index.
                double bob = Math.sin((now - s.start) * 0.2D + i) * 0.25D;
                level.sendParticles(AllParticles.FOXFIRE.get(),
                        s.centre.x + Math.cos(angle) * radius,
                        s.centre.y + 1.6D + bob,
                        s.centre.z + Math.sin(angle) * radius, 0, 0.0D, 0.01D, 0.0D, 1.0D);
            }
            // A seven-band rainbow arch over the centre every five ticks; the particle speed carries the band colour.
            if (now % 5 == 0) {
                for (int band = 0; band < RAINBOW.length; band++) {
                    // Band radii run from 13.5 down to 10.8 for the seventh band.
                    double rr = 13.5D - band * 0.45D;
                    for (int k = 0; k <= 36; k++) {
                        // The 37 points run 5° apart from +x to −x. The arch stands in the x-y
                        // plane at the centre's z, and its top is 10.125 blocks above y+2.
                        double t = Math.PI * k / 36;
                        level.sendParticles(AllParticles.WEDDING_RAINBOW.get(),
                                s.centre.x + Math.cos(t) * rr,
                                s.centre.y + 2.0D + Math.sin(t) * rr * 0.75D,
                                s.centre.z, 0,
                                RAINBOW[band].x(), RAINBOW[band].y(), RAINBOW[band].z(), 1.0D);
                    }
                }
            }
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/fox_wedding.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.fox_wedding");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.fox_wedding.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        // No magicule cost and no learning points are needed to gain this skill.
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
