/*
 * Names fixed, order-sensitive rune sequences and runs their effects. match turns an inscription
 * into its rune key and compares it with each constant's key in declaration order. cast scales the
 * spell's power, runs the effect for that constant, and only on success calls discover. discover
 * writes the formula id into a string list under BOOK in the skill instance's tag, then shows a
 * message and plays a sound. known reads that same list, so an id is written at most once per
 * instance.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Compound inscriptions: a fixed, order-sensitive rune sequence forms a named
 * effect. A formula that is cast successfully is added to the caster's rune book.
 */
public enum Formula {
    ATH_NGABLA(Rune.ALGIZ, Rune.NAUTHIZ, Rune.ANSUZ, Rune.INGUZ),
    RUNE_EXPLOSION(Rune.NAUTHIZ, Rune.JERA, Rune.URUZ),
    /**
     * RED_BRANCH and BLADE_STORM both start with ANSUZ but have different second runes, and
     * matching needs the whole key to be equal, so a longer inscription that begins with either
     * pair matches neither.
     */
    RED_BRANCH(Rune.ANSUZ, Rune.EIHWAZ),
    ICE_THORNS(Rune.ISA, Rune.THURISAZ),
    BLADE_STORM(Rune.ANSUZ, Rune.HAGALAZ),
    PRESSURE_WALLS(Rune.TIWAZ, Rune.NAUTHIZ);

    /**
     * NBT key of the string list inside the skill instance tag that holds the ids of discovered
     * formulas.
     */
    public static final String BOOK = "RuneBook";

    public final List<Rune> runes;

    /**
     * List.of gives an unmodifiable list and throws if any rune is null.
     */
    Formula(Rune... runes) { this.runes = List.of(runes); }

    /**
     * Lower-cased constant name, e.g. ICE_THORNS gives "ice_thorns"; used both in translation keys
     * and as the entry stored in the rune book.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    public MutableComponent displayName() {
        return Component.translatable("fate_tensura_addon.rune.formula." + id());
    }

    public MutableComponent description() {
        return Component.translatable("fate_tensura_addon.rune.formula." + id() + ".description");
    }

    /** The rune-id sequence as a dash-joined key (order-sensitive). */
    public String key() {
        StringBuilder k = new StringBuilder();
        for (Rune r : runes) {
            // A dash goes before every rune except the first, so two runes give "a-b" and never a
            // leading or trailing dash.
            if (!k.isEmpty()) k.append('-');
            k.append(r.id());
        }
        return k.toString();
    }

    /** The formula an inscription matches, or null. */
    @Nullable
    public static Formula match(Inscription ins) {
        String k = ins.runeKey();
        // Keys are rebuilt on every call and the first equal key wins. An empty inscription gives
        // "", which no constant can equal because each has at least two runes.
        for (Formula f : values()) if (f.key().equals(k)) return f;
        return null;
    }

    public static Formula byId(String id) {
        // Returns null for an unknown id, even though the method carries no @Nullable.
        for (Formula f : values()) if (f.id().equals(id)) return f;
        return null;
    }

    public static boolean known(ManasSkillInstance instance, Formula f) {
        // Asking for a list of TAG_STRING gives an empty list when BOOK is missing, so an instance
        // with no book knows no formula.
        for (Tag t : instance.getOrCreateTag().getList(BOOK, Tag.TAG_STRING))
            if (t.getAsString().equals(f.id())) return true;
        return false;
    }

    /** Records the formula in the caster's rune book the first time it is cast. */
    private static void discover(LivingEntity caster, @Nullable ManasSkillInstance instance, Formula f) {
        // A null instance has no book, so nothing is stored and there is no message or sound; a
        // formula already known returns here too, so the fanfare plays only the first time.
        if (instance == null || known(instance, f)) return;
        ListTag book = instance.getOrCreateTag().getList(BOOK, Tag.TAG_STRING);
        book.add(StringTag.valueOf(f.id()));
        // The list is put back under BOOK because, when the key was missing, getList returns a new
        // list that is not yet part of the tag.
        instance.getOrCreateTag().put(BOOK, book);
        instance.markDirty();
        if (caster instanceof Player p)
            p.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.rune.formula.discovered", f.displayName()).withStyle(ChatFormatting.GOLD), false);
        // A null player here means the sound is sent to everyone nearby, the caster included.
        caster.level().playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 0.7F);
    }

    /**
     * Execute the formula at 1.5× power. Returns false if it needs a target and
     * none is found; the formula is then not recorded.
     */
    public boolean cast(ServerLevel level, RuneCasting.Caster ctx, RuneSpell s) {
        LivingEntity caster = ctx.entity();
        // The 1.5× boost is applied to s before the switch, so every branch sees it, and s stays
        // boosted even when a branch yields false.
        s.power *= 1.5F;
        // Only ATH_NGABLA can yield false, when there is no foe or the foe is a friend; every
        // other branch always succeeds.
        boolean ok = switch (this) {
            case ATH_NGABLA -> {
                LivingEntity foe = MagecraftHelper.lookTarget(caster, 32);
                if (foe == null || RuneCasting.isFriend(caster, foe)) {
                    RuneCasting.message(caster, "fate_tensura_addon.rune.no_target");
                    yield false;
                }
                // ~60s formula duel by default; longer inscriptions hold it longer.
                RuneDuels.start(level, caster, foe, Math.max(1200, s.duration));
                var glow = new FateColoredParticleOptions(
                        AllParticles.FATE_GLOW_SOFT.get(),
                        new Vector3f(0.9F, 0.15F, 0.1F), 1.2F);
                // Both sides of the duel get the same red burst and 60 ticks of Glowing, so each
                // can see the other.
                for (LivingEntity e : new LivingEntity[]{caster, foe}) {
                    level.sendParticles(glow, e.getX(), e.getY(0.5), e.getZ(), 30, 0.4, 0.8, 0.4, 0.03);
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, false, false));
                }
                level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                        SoundEvents.RAID_HORN.value(),
                        SoundSource.PLAYERS, 1.2F, 1.3F);
                if (foe instanceof Player tp)
                    tp.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.rune.formula.ath_ngabla.bound", caster.getDisplayName())
                            .withStyle(ChatFormatting.RED), false);
                RuneCasting.message(caster, "fate_tensura_addon.rune.formula.ath_ngabla.cast", foe.getDisplayName());
                yield true;
            }
            // Rune Explosion — at the look point for GROUND/AIR, otherwise on the caster.
            case RUNE_EXPLOSION -> {
                Vec3 area = (s.medium() == Inscription.Medium.GROUND
                        || s.medium() == Inscription.Medium.AIR)
                        ? RuneCasting.lookPoint(caster, 24)
                        : caster.position();
                RuneBursts.explosion(level, ctx, s, area);
                yield true;
            }
            // Red Branch — a dive strike at the look point.
            case RED_BRANCH -> {
                Vec3 p = RuneCasting.lookPoint(caster, 24);
                RuneBursts.dive(level, ctx, s, p);
                yield true;
            }
            // Ice Thorns — at the looked-at target, or the look point.
            case ICE_THORNS -> {
                LivingEntity foe = MagecraftHelper.lookTarget(caster, 32);
                Vec3 area = foe != null ? foe.position() : RuneCasting.lookPoint(caster, 32);
                RuneBursts.iceThorns(level, ctx, s, area);
                yield true;
            }
            // Blade Storm — not a burst but a pulsing thunder zone.
            case BLADE_STORM -> {
                // The inscription's own element, pulse count and radius are overwritten here; the
                // extra 0.7 on top of 1.5 leaves 1.05× the original power, e.g. 10 → 15 → 10.5.
                s.element = Interp.Element.THUNDER;
                s.pulses = 6;
                s.radius = 5.0;
                s.latent = false;
                s.power *= 0.7F;
                LivingEntity foe = MagecraftHelper.lookTarget(caster, 32);
                Vec3 area = foe != null ? foe.position() : RuneCasting.lookPoint(caster, 32);
                RuneZones.place(level, ctx, s, area, null);
                yield true;
            }
            // Pressure Walls — a pressure zone around the caster (BODY) or at the look point.
            case PRESSURE_WALLS -> {
                s.radius = 6.0 + s.length();
                s.duration = Math.max(s.duration, 1200);
                Vec3 area = s.medium() == Inscription.Medium.BODY
                        ? caster.position()
                        : RuneCasting.lookPoint(caster, 24);
                RuneZones.placePressure(level, ctx, s, area);
                yield true;
            }
        };
        // The book is written only when the cast worked; a failed ATH_NGABLA leaves it unchanged.
        if (ok) discover(caster, ctx.instance(), this);
        return ok;
    }

}
