package org.cyvitix.fate_tensura_addon.ability.skill.unique.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.ParacelsusSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.entity.paracelsus.ElementalEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.ElementKind;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Elementals;
import org.cyvitix.fate_tensura_addon.network.BeamFxPayload;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.joml.Vector3f;

/**
 * Sword of Paracelsus. Needs the sword in the main hand and every element
 * present nearby; after a short charge it fires a beam out to 96 blocks that
 * strikes every living entity along it once, drawn with one coloured beam per
 * element around a white core.
 * <p>
 * While the sword is held, damage from magic and magecraft is amplified,
 * more so once this skill is mastered.
 */
public class SwordOfParacelsusSkill extends ParacelsusSkill {

    /** The damage type the beam hits as. */
    public static final ResourceKey<DamageType> AZOTH = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "azoth"));

    /**
     * Magicule cost of a cast.
     */
    public static final double COST = 300_000;
    /**
     * The damage each target takes.
     */
    public static final double DAMAGE = 1500;
    /**
     * How far the beam reaches, in blocks.
     */
    public static final double RANGE = 96;
    /**
     * The beam's reach outward — how far off the line a target can stand and still be struck.
     */
    public static final double RADIUS = 2.5;
    /**
     * Multiplier on magic and magecraft damage while the sword is held.
     */
    public static final double AMPLIFY = 1.5;
    /**
     * The same multiplier once this skill is mastered.
     */
    public static final double AMPLIFY_MASTERED = 1.75;
    /**
     * Ticks of charging before the beam fires.
     */
    public static final int CHARGE = 40;
    /**
     * Cooldown set when the charge begins.
     */
    public static final int COOLDOWN = 20 * 9;
    /**
     * Charge progress in ticks, by entity.
     */
    private static final Map<UUID, Integer> CHARGING = new HashMap<>();

    public SwordOfParacelsusSkill() {
        super("sword_of_paracelsus", SkillType.UNIQUE);
    }

    @Override
    public MutableComponent getColoredName() {
        return getName().withStyle(ChatFormatting.AQUA);
    }

    /** True only when the sword is the main-hand item. */
    public static boolean held(LivingEntity entity) {
        return entity.getMainHandItem().is(
                ParacelsusItems.SWORD_OF_PARACELSUS.get());
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server runs a charge. A second press while a charge is running is ignored, so
        // one entity never holds two charges at once.
        if (!(entity.level() instanceof ServerLevel) || CHARGING.containsKey(entity.getUUID())) {
            return;
        }
        LivingEntity player = entity;
        boolean creative = entity instanceof Player p && p.getAbilities().instabuild;
        if (!held(player)) {
            message(player, "fate_tensura_addon.sword_of_paracelsus.needs_sword", ChatFormatting.RED);
            return;
        }
        // Start from every element and strike off those present nearby. Whatever is left is listed
        // back to the caster by translated name.
        Set<ElementKind> missing = EnumSet.allOf(ElementKind.class);
        missing.removeAll(Elementals.present(player));
        if (!missing.isEmpty()) {
            MutableComponent list = Component.empty();
            for (ElementKind kind : missing) {
                list.append(" ").append(Component.translatable(
                        "fate_tensura_addon.element." + kind.id()));
            }
            message(player, "fate_tensura_addon.sword_of_paracelsus.needs_elements",
                    ChatFormatting.RED, list);
            return;
        }
        // The cooldown is checked only after the sword and element checks, so those messages still
        // show while the skill is cooling down.
        if (instance.onCoolDown(mode)) {
            return;
        }
        // Creative players skip the magicule check.
        if (!creative && EnergyHelper.isOutOfEnergy(player, 0, COST)) {
            return;
        }
        // The cooldown starts with the charge, not with the shot. A charge broken off by dying or
        // dropping the sword still leaves the full 180-tick cooldown.
        instance.setCoolDown(COOLDOWN, mode);
        instance.markDirty();
        // The count starts at 0 and the beam fires once it reaches CHARGE, so the shot lands on
        // the 41st tick after the press.
        CHARGING.put(player.getUUID(), 0);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        message(player, "fate_tensura_addon.sword_of_paracelsus.charging", ChatFormatting.AQUA);
    }

    /**
     * Is a sword-cast winding up?
     */
    public static boolean charging(LivingEntity entity) {
        return CHARGING.containsKey(entity.getUUID());
    }

    /**
     * Tick a charging sword-cast; fires when it completes.
     */
    public static void chargeTick(LivingEntity player) {
        // Null means no charge is running, so this is a no-op for any entity that never pressed.
        Integer t = CHARGING.get(player.getUUID());
        if (t == null) {
            return;
        }
        // Dying, letting go of the sword or being outside a server level cancels the charge
        // without firing.
        if (!player.isAlive() || !held(player) || !(player.level() instanceof ServerLevel level)) {
            CHARGING.remove(player.getUUID());
            return;
        }
        // Each nearby elemental streams particles toward the blade tip while it charges.
        Vec3 tip = player.getEyePosition().add(player.getLookAngle().scale(1.2));
        for (ElementalEntity e : Elementals.near(player, 16)) {
            // Every ten ticks the elemental lends itself to the caster.
            if (t % 10 == 0) {
                e.lend(player);
            }
            int c = e.element().colour;
            Vec3 from = e.position().add(0, 0.4, 0);
            // With a particle count of 0, the offset arguments act as a velocity, so each particle
            // drifts a tenth of the gap toward the tip.
            Vec3 v = tip.subtract(from).scale(0.1);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), colour(c), 0.8f),
                    from.x, from.y, from.z, 0, v.x, v.y, v.z, 1);
        }
        // The pitch climbs with progress, from 0.6 at count 0 to 1.6 at count 40.
        if (t % 8 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 1.0F, 0.6F + t / (float) CHARGE);
        }
        if (t < CHARGE) {
            CHARGING.put(player.getUUID(), t + 1);
            return;
        }
        // The entry is removed before firing, so a finished charge never ticks again.
        CHARGING.remove(player.getUUID());
        fire(player);
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 channels. For example, 0xFF8000 gives (1.0, 0.502, 0.0). Bits
     * above the low 24 are ignored.
     */
    private static Vector3f colour(int c) {
        return new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
    }

    /**
     * Fire the beam: strike everything along it, paint it with every element's
     * colour, and credit a mastery point.
     */
    private static void fire(LivingEntity player) {
        ServerLevel level = (ServerLevel) player.level();
        Optional<ManasSkillInstance> held = SkillAPI.getSkillsFrom(player)
                .getSkill(NoblePhantasmFateSkill.SWORD_OF_PARACELSUS.get());
        // A missing skill instance counts as not mastered.
        boolean mastered = held.map(skill -> skill.isMastered(player)).orElse(false);

        Vec3 start = player.getEyePosition().add(player.getLookAngle().scale(1.2));
        Vec3 dir = player.getLookAngle();
        Vec3 end = start.add(dir.scale(RANGE));

        DamageSource source = new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(AZOTH),
                player, player);
        // Mastery raises each hit from 1500 to 2250. This is separate from the AMPLIFY
        // multipliers.
        float damage = (float) (DAMAGE * (mastered ? 1.5 : 1.0));
        Set<LivingEntity> hit = new HashSet<>();
        // The line is sampled every block, 97 points from 0 to 96. Each point gets a 5-block cube,
        // so neighbouring boxes overlap and leave no gaps. The boxes are cubes, so a target near a
        // corner can be about 3.5 blocks off the line and still be struck.
        for (double d = 0; d <= RANGE; d += 1.0) {
            Vec3 p = start.add(dir.scale(d));
            List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(p, p).inflate(RADIUS),
                    e -> e != player && e.isAlive() && !(e instanceof ElementalEntity)
                            && !ArquebusVolley.isFriendly(player, e));
            for (LivingEntity e : near) {
                // Overlapping boxes find the same entity again; the set keeps it to one hit per
                // shot.
                if (!hit.add(e)) {
                    continue;
                }
                // Clear invulnerability frames so the hit always lands.
                e.invulnerableTime = 0;
                e.hurt(source, damage);
            }
        }

        // Paint it — one beam per element, woven around the white core,
        // so the line reads as "every element" rather than one flat colour.
        Vec3 side = dir.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(dir).normalize();
        ElementKind[] kinds = ElementKind.values();
        for (int i = 0; i < kinds.length; i++) {
            // Elements are spaced evenly around the core at 0.5 blocks. The far end uses 2.5 times
            // that offset (1.25 blocks), so the strands fan out.
            double angle = Math.PI * 2 * i / kinds.length;
            Vec3 off = side.scale(Math.cos(angle) * 0.5).add(up.scale(Math.sin(angle) * 0.5));
            // Beam visuals go to players within 160 blocks of the muzzle.
            PacketDistributor.sendToPlayersNear(level, null, start.x, start.y, start.z, 160,
                    new BeamFxPayload(start.add(off), end.add(off.scale(2.5)),
                            0xFFFFFF, kinds[i].colour, 0.35f, 30));
        }
        PacketDistributor.sendToPlayersNear(level, null, start.x, start.y, start.z, 160,
                new BeamFxPayload(start, end, 0xFFFFFF, 0xF0F0FF, 0.9f, 30));
        for (double d = 0; d <= RANGE; d += 3.0) {
            Vec3 p = start.add(dir.scale(d));
            // The particle colour cycles through the elements every 3 blocks, giving 33 bursts
            // along 96 blocks.
            ElementKind k = kinds[(int) (d / 3.0) % kinds.length];
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), colour(k.colour), 1.2f),
                    p.x, p.y, p.z, 3, 0.6, 0.6, 0.6, 0.05);
        }
        level.sendParticles(ParticleTypes.FLASH, start.x, start.y, start.z, 3, 0.2, 0.2, 0.2, 0);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0F, 1.6F);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.2F, 1.4F);
        // A mastery point is credited only when the skill instance exists.
        held.ifPresent(skill -> {
            skill.addMasteryPoint(player);
            skill.markDirty();
        });
    }

    /**
     * Amplifies damage from magic and magecraft while the sword is held;
     * any other damage is returned unchanged.
     */
    public static float amplify(LivingEntity caster, DamageSource source, float amount) {
        // Only Tensura damage sources carrying a Magic or Magecraft ability are scaled. For
        // example, 100 becomes 150, or 175 once mastered.
        if (!held(caster) || !(source instanceof TensuraDamageSource tensura)) {
            return amount;
        }
        ManasSkillInstance ability = tensura.tensura$getAbilityInstance();
        if (ability == null || !(ability.getSkill() instanceof Magic || ability.getSkill() instanceof Magecraft)) {
            return amount;
        }
        boolean mastered = SkillAPI.getSkillsFrom(caster)
                .getSkill(NoblePhantasmFateSkill.SWORD_OF_PARACELSUS.get())
                .map(i -> i.isMastered(caster))
                .orElse(false);
        return (float) (amount * (mastered ? AMPLIFY_MASTERED : AMPLIFY));
    }
}
