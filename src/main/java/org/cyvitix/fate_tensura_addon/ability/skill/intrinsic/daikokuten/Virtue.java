package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Virtue: a resource stored on the Servitude skill instance under {@link #KEY}.
 * Mastery of Servitude multiplies every gain by 1.5.
 */
public final class Virtue {
    public static final String KEY = "fate_virtue";
    /** Virtue gained per guest inside the owner's burrow on each shelter call. */
    public static final double SHELTER = 0.5;
    /** Cap on virtue gained from sheltering in a single call. */
    public static final double SHELTER_CAP = 10.0;
    /** Base burrow mana generated per guest on each shelter call. */
    public static final double GUEST_MANA = 100.0;
    /** Cap on guest mana added to the burrow in a single call. */
    public static final double GUEST_MANA_CAP = 5000.0;

    private Virtue() {}

    @Nullable
    private static ManasSkillInstance servitude(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.SERVITUDE.get()).orElse(null);
    }

    public static double get(LivingEntity entity) {
        ManasSkillInstance servitude = servitude(entity);
        return servitude == null ? 0 : servitude.getOrCreateTag().getDouble(KEY);
    }

    public static void add(LivingEntity entity, double amount) {
        ManasSkillInstance servitude = servitude(entity);
        // Entities without Servitude and zero amounts return before any tag write, so neither
        // creates or dirties the tag.
        if (servitude == null || amount == 0) return;
        double result = amount;
        // Only gains are scaled. Spending is never scaled, so spend() deducts exactly what it
        // checked. For example, a gain of 2 becomes 3 when Servitude is mastered.
        if (amount > 0 && servitude.isMastered(entity)) result *= 1.5;
        // The balance floors at 0, so a deduction larger than the balance leaves 0 rather than a
        // negative value.
        servitude.getOrCreateTag().putDouble(KEY, Math.max(0, servitude.getOrCreateTag().getDouble(KEY) + result));
        servitude.markDirty();
    }

    /** Credit virtue to an online player identified by UUID, unless that player is {@code self}. */
    public static void credit(MinecraftServer server, @Nullable UUID uuid, LivingEntity self, double amount) {
        // Crediting yourself does nothing. An unknown or offline UUID drops the credit; nothing is
        // queued.
        if (uuid == null || uuid.equals(self.getUUID())) return;
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player != null) add(player, amount);
    }

    /** Spend virtue. Always succeeds in creative. */
    public static boolean spend(LivingEntity entity, double amount) {
        // Creative players pass without any deduction, even if their balance is below the amount.
        if (entity instanceof Player player && player.getAbilities().instabuild) return true;
        // The check happens before the deduction, so a failed spend leaves the balance unchanged.
        if (get(entity) < amount) return false;
        add(entity, -amount);
        return true;
    }

    /** A “guest” for shelter/mana purposes: any player, ownable entity or mob except the master,
     *  Daikoku mice, enemies, offenders against the master and mobs targeting the master. */
    public static boolean guest(LivingEntity entity, UUID master) {
        // The rejections come before the type checks below, so an Enemy or mouse that is also a
        // Mob or OwnableEntity is still not a guest.
        if (entity.getUUID().equals(master)
                || entity instanceof org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity
                || entity instanceof net.minecraft.world.entity.monster.Enemy) return false; // hostiles never count as guests
        if (org.cyvitix.fate_tensura_addon.territory.burrow.BurrowFolk.offender(master, entity)) return false; // offenders are not guests
        if (entity instanceof net.minecraft.world.entity.Mob mob && mob.getTarget() != null
                && mob.getTarget().getUUID().equals(master)) return false; // already aggroed -> enemy, not a guest
        return entity instanceof Player
                || entity instanceof net.minecraft.world.entity.OwnableEntity
                || entity instanceof net.minecraft.world.entity.Mob;
    }

    /** Shelter: trickle virtue + generate guest mana while guests are inside your own burrow. */
    public static void shelter(ServerPlayer player) {
        org.cyvitix.fate_tensura_addon.territory.burrow.Burrows.Burrow burrow =
                org.cyvitix.fate_tensura_addon.territory.burrow.Burrows.of(player.getServer(), player.getUUID());
        if (burrow == null) return;
        ServerLevel level = player.getServer().getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.ResourceLocation.parse(burrow.dimension)));
        // An unknown dimension or an unloaded core means nothing is credited and no burrow mana is
        // added this call.
        if (level == null || !level.isLoaded(burrow.core())) return;
        double gained = 0, mana = 0;
        // Only entities within 96 blocks horizontally and 32 vertically of the core are scanned.
        // Anything farther out never counts, even if burrow.contains would accept it.
        for (LivingEntity guest : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(burrow.core()).inflate(96, 32, 96),
                e -> e.isAlive() && guest(e, player.getUUID()) && burrow.contains(e.position().add(0, 0.1, 0)))) {
            // The cap is checked before adding. With 0.5 per guest, virtue stops at exactly 10
            // after 20 guests, while mana keeps counting every guest.
            if (gained < SHELTER_CAP) gained += SHELTER;
            // richer guests generate more mana
            mana += GUEST_MANA + io.github.manasmods.tensura.util.EnergyHelper.getMaxMagicule(guest) * 0.005;
        }
        if (servitude(player) != null) add(player, gained);
        if (mana > 0) {
            // Each guest gives 100 plus 0.5% of its max magicules, so 20000 magicules gives 200.
            // The per-call sum is capped at 5000, and then the total is capped at the burrow's
            // manaCap.
            burrow.mana = Math.min(burrow.manaCap(), burrow.mana + Math.min(mana, GUEST_MANA_CAP));
            org.cyvitix.fate_tensura_addon.territory.burrow.Burrows.dirty(player.getServer());
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT,
                    burrow.core().getX() + 0.5, burrow.core().getY() + 1.2, burrow.core().getZ() + 0.5, 20, 0.4, 0.4, 0.4, 0.5);
        }
    }
}
