package org.cyvitix.fate_tensura_addon.ability.magecraft.field;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.network.BoundedFieldPayloads;
import org.jetbrains.annotations.Nullable;

/**
 * One bounded field per {@link FieldType}: the cast erects the field on the block looked at (or
 * at the caster's feet), pouring a full cell of mana into it. Mastery buys radius, the caster's
 * potency becomes the field's power, and the mode picks the variant of fields that have them
 * (element, spirit, bane). What the field then does is run by {@link BoundedFields}.
 *
 * <p>Casting inside one's own field of the same kind and variant recharges that field instead of
 * raising a second one. A new Warp field is linked to the caster's last unlinked Warp field in
 * the same dimension, so two casts make a pair.</p>
 */
public class BoundedFieldSkill extends Magecraft {

    /** Reach of the gaze that places the field. */
    public static final double RANGE = 16.0;

    /** Fixed per registered skill; tier, cost, radius and behaviour all come from it. */
    private final FieldType type;

    public BoundedFieldSkill(FieldType type) {
        this.type = type;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.BOUNDED_FIELD;
    }

    /** Filed under the field's own magecraft; fields with none under Bounded Field itself. */
    @Override
    public MagecraftField field() {
        MagecraftField kind = type.kind();
        return kind != null ? kind : MagecraftField.BOUNDED_FIELD;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return type.kind() != null ? Set.of(MagecraftField.BOUNDED_FIELD) : Set.of();
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return type.tier;
    }

    /** The mana poured into the field: one full cell. */
    @Override
    public double baseMagiculeCost(LivingEntity caster, ManasSkillInstance instance, int mode) {
        return type.charge;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return type.variants();
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modes = type.variants();
        // Adding modes before the remainder keeps a reverse step from 0 non-negative.
        return reverse ? (mode + modes - 1) % modes : (mode + 1) % modes;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        int variant = Math.floorMod(mode, type.variants());
        return switch (type) {
            case ELEMENTAL -> FieldType.Element.values()[variant].id();
            case SPIRIT_CAGE, SUPERIOR_SPIRIT_CAGE -> FieldType.SpiritElement.values()[variant].id();
            case ANTI_X -> FieldType.Bane.values()[variant].id();
            default -> type.id();
        };
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int mode) {
        if (!(caster.level() instanceof ServerLevel level)) return;
        // The open block in front of the face looked at, so the field stands on the surface
        // rather than inside it; with no block in reach, the caster's own spot.
        BlockHitResult hit = MagecraftHelper.lookBlock(caster, RANGE);
        BlockPos at = hit != null ? hit.getBlockPos().relative(hit.getDirection()) : caster.blockPosition();
        int variant = Math.floorMod(mode, type.variants());

        BoundedField own = ownAt(level, caster.getUUID(), at, variant);
        if (own != null) {
            // A full field costs nothing and is left as it is.
            if (own.charge >= type.charge) {
                MagecraftHelper.actionBar(caster, Component.translatable("fate_tensura_addon.field.full",
                        getName()).withStyle(ChatFormatting.GRAY));
                return;
            }
            if (EnergyHelper.isOutOfEnergy(caster, instance, mode)) return;
            own.charge = type.charge;
            BoundedFields.get(level.getServer()).setDirty();
            BoundedFieldPayloads.pulse(level, Vec3.atBottomCenterOf(own.center), own.radius, own.colour());
            level.playSound(null, own.center, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.2F);
            MagecraftHelper.actionBar(caster, Component.translatable("fate_tensura_addon.field.recharged",
                    getName()).withStyle(ChatFormatting.GREEN));
            instance.addMasteryPoint(caster);
            return;
        }

        if (EnergyHelper.isOutOfEnergy(caster, instance, mode)) return;
        BoundedField field = new BoundedField(UUID.randomUUID(), type, BoundedFields.dimension(level), at,
                type.radius(mastery(instance)), caster.getUUID(), potency(caster, mode),
                type == FieldType.ELEMENTAL ? FieldType.Element.values()[variant] : null, type.charge);
        field.variant = variant;
        if (type == FieldType.WARP) link(level, caster.getUUID(), field);
        BoundedFields.add(level, field);

        BoundedFieldPayloads.pulse(level, Vec3.atBottomCenterOf(at), field.radius, field.colour());
        level.playSound(null, at, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
        MagecraftHelper.actionBar(caster, Component.translatable("fate_tensura_addon.field.raised",
                getName(), field.radius).withStyle(ChatFormatting.GREEN));
        instance.addMasteryPoint(caster);
    }

    /** Mastery as 0..1; the field's radius grows with it. */
    private static double mastery(ManasSkillInstance instance) {
        // Dividing by at least 1 avoids a zero divisor when max mastery is 0.
        return Math.max(0.0, Math.min(1.0, instance.getMastery() / (double) Math.max(1, instance.getMaxMastery())));
    }

    /** The caster's own field of this kind and variant that holds the spot, if any. */
    @Nullable
    private BoundedField ownAt(ServerLevel level, UUID owner, BlockPos at, int variant) {
        Vec3 spot = Vec3.atBottomCenterOf(at);
        for (BoundedField f : BoundedFields.in(level)) {
            if (f.type == type && f.variant == variant && f.owner.equals(owner) && f.contains(spot)) return f;
        }
        return null;
    }

    /** Pairs a new Warp field with the caster's most recent unlinked one in the same dimension. */
    private static void link(ServerLevel level, UUID owner, BoundedField field) {
        BoundedField partner = null;
        // in() keeps erection order, so the last match is the most recent field.
        for (BoundedField f : BoundedFields.in(level)) {
            if (f.type == FieldType.WARP && f.owner.equals(owner) && f.link == null) partner = f;
        }
        if (partner == null) return;
        partner.link = field.id;
        field.link = partner.id;
    }
}
