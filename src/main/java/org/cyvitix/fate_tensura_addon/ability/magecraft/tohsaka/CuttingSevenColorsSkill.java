/*
 * Fires up to seven coloured beams, one per gem kind, from a ring around the caster's eye to a
 * single impact point. Only the Tohsaka family may use it. cast first finds, for each kind, the
 * slot with the highest-tier fully-charged stone. Kinds still missing must be covered by
 * Philosopher's Stone draws, or the cast is refused with a message. After the energy check, one of
 * each stone is spent and a beam effect is sent per stone. If an entity is being looked at, it is
 * hurt once per beam with that gem's elemental damage type.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.PhilosophersStone;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemKind;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;
import org.cyvitix.fate_tensura_addon.network.BeamFxPayload;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

public class CuttingSevenColorsSkill extends TohsakaMagecraft {
    public CuttingSevenColorsSkill() {
        super(MagecraftField.JEWEL, FateMagicTier.GREATER, 1500.0);
    }

    @Override
    public boolean forbidden(Player player) {
        // Every player whose family is not TOHSAKA is forbidden from this skill.
        return MagusRace.familyOf(player) != MagusFamily.TOHSAKA;
    }

    @Override
    protected int castTicks() {
        return 0; // release is instant
    }

    @Override
    protected boolean hasCooldown() {
        return false;
    }

    /**
     * Reach in blocks, used both for the aim point and for the foe lookup.
     */
    public static final double RANGE = 48.0;
    /**
     * Base damage per beam, indexed by stone tier 0, 1 and 2. Higher tiers reuse the last entry
     * and get a bonus in cast.
     */
    private static final double[] BEAM = {50.0, 100.0, 200.0};

    /** The point all beams converge on: the looked-at entity, or the block hit. */
    static Vec3 aimPoint(LivingEntity caster, double range) {
        // A looked-at entity takes priority, and its mid-height is the point returned.
        LivingEntity mob = MagecraftHelper.lookTarget(caster, range);
        Vec3 eye = caster.getEyePosition();
        if (mob != null) return mob.position().add(0, mob.getBbHeight() * 0.5, 0);
        // Otherwise the look direction is ray-traced against block colliders, ignoring fluids. On
        // a miss, the returned location is the end of the ray at full range.
        var hit = caster.level().clip(new ClipContext(eye, eye.add(caster.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.getLocation();
    }

    /** Tensura's own damage type per gem kind. */
    public static ResourceKey<DamageType> element(GemKind gem) {
        // JADE and MALACHITE both map to earth. Any kind not listed falls back to generic magic
        // damage.
        return switch (gem) {
            case RUBY -> TensuraDamageTypes.FIRE_ELEMENTAL;
            case SAPPHIRE -> TensuraDamageTypes.WATER_ELEMENTAL;
            case EMERALD -> TensuraDamageTypes.WIND_ELEMENTAL;
            case AMBER -> TensuraDamageTypes.LIGHTNING_ELEMENTAL;
            case OBSIDIAN -> TensuraDamageTypes.DARKNESS_ELEMENTAL;
            case DIAMOND -> TensuraDamageTypes.LIGHT_ELEMENTAL;
            case JADE, MALACHITE -> TensuraDamageTypes.EARTH_ELEMENTAL;
            case IOLITE -> TensuraDamageTypes.SPACE_ELEMENTAL;
            default -> TensuraDamageTypes.MAGIC_GENERIC;
        };
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int currentCooldown) {
        if (!(caster.level() instanceof ServerLevel level) || !(caster instanceof Player player)) return;

        // ---- harvest ----
        // For each gem kind, the inventory slot of the highest-tier fully-charged stone.
        Map<GemKind, Integer> slots = new EnumMap<>(GemKind.class);
        Inventory inv = player.getInventory();
        // The scan stops early once seven kinds each have a slot.
        for (int i = 0; i < inv.getContainerSize() && slots.size() < 7; i++) {
            ItemStack s = inv.getItem(i);
            GemKind g = Gems.kind(s);
            // Stacks that are not gems, or are not fully charged, are skipped entirely.
            if (g == null || !Gems.fullyCharged(s)) continue;
            Integer seen = slots.get(g);
            // Only a strictly higher tier replaces a slot, so on a tie the earlier slot is kept.
            if (seen == null || Gems.tier(s) > Gems.tier(inv.getItem(seen))) slots.put(g, i);
        }
        // Missing kinds must be covered by draws from the Philosopher's Stone.
        int drawsOwed = 7 - slots.size();
        if (drawsOwed > PhilosophersStone.draws(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.tohsaka.needs_seven")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Energy is checked only once enough stones are known to be available.
        if (EnergyHelper.isOutOfEnergy(caster, instance, currentCooldown)) return;

        Map<GemKind, ItemStack> stones = new EnumMap<>(GemKind.class);
        // Stones are fetched by slot, so the map holds the inventory's own stacks and the later
        // shrink takes them from the player.
        for (var e : slots.entrySet()) stones.put(e.getKey(), inv.getItem(e.getValue()));
        // Missing kinds are filled in enum order until seven are held. A draw that returns null
        // leaves that kind out, so fewer than seven beams can fire.
        for (GemKind gem : GemKind.values()) {
            if (stones.size() >= 7) break;
            if (stones.containsKey(gem)) continue;
            ItemStack drawn = PhilosophersStone.drawAsJewel(player, k -> k == gem);
            if (drawn != null) stones.put(gem, drawn);
        }

        Vec3 impact = aimPoint(caster, RANGE);
        // The foe is looked up on its own. When it is null, beams are still drawn to the impact
        // point but deal no damage.
        LivingEntity foe = MagecraftHelper.lookTarget(caster, RANGE);
        Vec3 look = caster.getLookAngle();
        // Beam origins are spread on a ring around the eye, perpendicular to the look direction.
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = right.cross(look).normalize();

        int i = 0;
        for (var entry : stones.entrySet()) {
            ItemStack stone = entry.getValue();
            int tier = Gems.tier(stone);
            // The tier is read before the stack shrinks by one, since the spent stack may end up
            // empty.
            stone.shrink(1); // the gem is spent in the shot

            // Origins sit in seven equal angle steps of 2π/7, 1.2 blocks from the eye and 0.5
            // blocks ahead. Example: the third beam (i = 2) sits at about 103 degrees.
            double a = (i++) * Math.PI * 2 / 7;
            Vec3 origin = caster.getEyePosition()
                    .add(right.scale(Math.cos(a) * 1.2))
                    .add(up.scale(Math.sin(a) * 1.2))
                    .add(look.scale(0.5));

            // Every jewel draws as its own colour; all beams meet at the point of impact.
            int colour = entry.getKey().colour;
            // Each beam's effect goes to players within 96 blocks of the impact point, not of the
            // caster, carrying white plus the gem's own colour.
            PacketDistributor.sendToPlayersNear(level, null, impact.x, impact.y, impact.z, 96,
                    new BeamFxPayload(origin, impact, 0xFFFFFF, colour, 0.10f, 14));

            if (foe != null) {
                // The tier is clamped to 0..2 to index BEAM, and tier 3 or above adds a 1.5x
                // bonus. Example: tier 4 at potency 1 deals 200 * 1.5 = 300, and a negative tier
                // uses 50.
                float dmg = (float) (BEAM[Math.max(0, Math.min(2, tier))]
                        * (tier >= 3 ? 1.5 : 1.0)
                        * potency(caster, currentCooldown));
                foe.invulnerableTime = 0; // seven beams are a volley, not one blow
                foe.hurt(MagecraftHelper.source(instance, caster, caster, element(entry.getKey()), currentCooldown), dmg);
            }
        }

        level.sendParticles(ParticleTypes.FLASH, impact.x, impact.y, impact.z, 2, 0.2, 0.2, 0.2, 0);
        level.sendParticles(AllParticles.VIOLET_SHARD.get(), impact.x, impact.y, impact.z,
                24, 0.4, 0.4, 0.4, 0.3);
        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.4f, 1.4f);
        level.playSound(null, impact.x, impact.y, impact.z,
                SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.6f, 0.7f);
        instance.addMasteryPoint(caster);
    }
}
