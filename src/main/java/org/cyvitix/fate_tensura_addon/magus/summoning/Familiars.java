/*
 * Summoning and binding of familiars. `summoned` writes the caster's UUID and a daze deadline into
 * the mob's persistent data and applies matching slow and weakness effects. `dazedFor` reads both
 * keys back to test whether a given caster still holds the daze. `bind` makes the creature the
 * owner's permanent subordinate and ends the daze early. The classification helpers (`whole`,
 * `spirit`, `rank` and its wrappers) decide what kind of creature a summon is dealing with, and
 * `spiritPact` upgrades the player's elemental spirit level from an elemental spirit.
 */
package org.cyvitix.fate_tensura_addon.magus.summoning;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.block.entity.PrayingPathBlockEntity;
import io.github.manasmods.tensura.entity.multipart.LivingMultipartBody;
import io.github.manasmods.tensura.entity.template.GreaterSpiritEntity;
import io.github.manasmods.tensura.entity.template.TensuraPartEntity;
import io.github.manasmods.tensura.entity.template.subclass.IElementalSpirit;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.spirit.ISpiritWielder;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.magus.beast.BeastEntity;
import org.cyvitix.fate_tensura_addon.magus.beast.BeastKind;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Bindable familiars: classification of beasts and spirits, the summoning daze, and the binding
 * that makes a summoned creature the caster's subordinate.
 */
public final class Familiars {
    /**
     * Persistent-data keys written by `summoned`. `bind` removes only `DAZED_UNTIL`, so `summoner`
     * still returns the caster after binding and `summonedBeast` stays true.
     */
    public static final String SUMMONED_BY = "fate_summoned_by";
    public static final String DAZED_UNTIL = "fate_summoned_dazed_until";
    /**
     * 300 ticks is 15 seconds at 20 ticks per second; the deadline and both effect durations use
     * this value so they run out together.
     */
    public static final int DAZE_TICKS = 300;

    private Familiars() {}

    // =================================================================================================
    // Classification — every kind a summon recognizes
    // =================================================================================================

    /** Resolves a multipart piece to the entity it belongs to. */
    public static Entity whole(Entity e) {
        // Resolves a single step only: a part goes to its parent, a multipart body to its head,
        // and anything else, or a part with no parent, comes back unchanged.
        if (e instanceof TensuraPartEntity part && part.getParent() != null) {
            return part.getParent();
        }
        if (e instanceof LivingMultipartBody body && body.getHead() != null) {
            return body.getHead();
        }
        return e;
    }

    /** Spirits: elementals, greater spirits, and non-player SPIRIT trait-holders. */
    public static boolean spirit(LivingEntity e) {
        // A player holding the SPIRIT trait is not counted as a spirit.
        return e instanceof IElementalSpirit || e instanceof GreaterSpiritEntity
                || (FateTraits.has(e, FateTrait.SPIRIT) && !(e instanceof Player));
    }

    /** The beast rank of a creature, or null for players, spirits and non-beasts. */
    @Nullable
    public static BeastKind.Rank rank(LivingEntity e) {
        // Players and spirits are excluded first, so a spirit carrying the BEAST trait still gets
        // null.
        if (e instanceof Player || spirit(e)) return null;
        if (e instanceof BeastEntity b) return b.kind().rank();
        EntityType<?> type = e.getType();
        if (type == MonsterEntityTypes.TEMPEST_SERPENT.get() || type == MonsterEntityTypes.BASILISK.get()) {
            return BeastKind.Rank.PHANTASMA;
        }
        if (type == MonsterEntityTypes.MEGALODON.get()) return BeastKind.Rank.PHANTASMA;
        if (type == MonsterEntityTypes.PEGASUS.get() || type == MonsterEntityTypes.UNICORN.get()
                || type == MonsterEntityTypes.PEGACORN.get()) return BeastKind.Rank.MAGICAL;
        // DIVINE_BEAST is tested before BEAST, so an entity with both traits ranks DIVINE.
        if (FateTraits.has(e, FateTrait.DIVINE_BEAST)) return BeastKind.Rank.DIVINE;
        if (FateTraits.has(e, FateTrait.BEAST)) return BeastKind.Rank.MAGICAL;
        return null;
    }

    /** A Phantasma or divine-ranked beast. */
    public static boolean phantasma(LivingEntity e) {
        var rank = rank(e);
        // Despite the name, this also accepts DIVINE rank.
        return rank == BeastKind.Rank.PHANTASMA || rank == BeastKind.Rank.DIVINE;
    }

    public static boolean demonicBeast(LivingEntity e) {
        return rank(e) == BeastKind.Rank.MAGICAL;
    }

    /** A ranked beast that carries a summoner. */
    public static boolean summonedBeast(LivingEntity e) {
        // Requires both a rank and a recorded summoner; an unsummoned beast or a summoned
        // non-beast fails.
        return rank(e) != null && summoner(e) != null;
    }

    public static boolean greaterSpirit(LivingEntity e) {
        return e instanceof GreaterSpiritEntity;
    }

    /** Contracts the player with an elemental spirit's element when the spirit's level exceeds the
     *  player's current level in it; returns the granted level, or null if nothing was granted. */
    @Nullable
    public static SpiritualMagic.SpiritLevel spiritPact(Player player, LivingEntity spirit) {
        Element element;
        SpiritualMagic.SpiritLevel level;
        // Anything that does not implement IElementalSpirit yields null here, whatever its other
        // spirit status.
        if (spirit instanceof IElementalSpirit elemental) {
            element = elemental.getElemental();
            level = elemental.getSpiritLevel();
        } else {
            return null;
        }
        if (element == null || level == null) return null;
        ISpiritWielder wielder = TensuraStorages.getSpiritFrom(player);
        // The level must be strictly higher: with spirit level id 2 and the player at 1 the pact
        // is granted, but at 2 it returns null. Short-circuiting means `setSpiritLevel` runs only
        // when the level is higher, and a false return from it also grants nothing.
        if (level.getId() > wielder.getSpiritLevelId(element) && wielder.setSpiritLevel(element, level)) {
            wielder.markDirty();
            // The pairing teaches the spirit's magic and manipulation of its element.
            PrayingPathBlockEntity.grantSpiritMagic(player, element, level);
            PrayingPathBlockEntity.grantManipulation(player, element);
            return level;
        }
        return null;
    }

    // =================================================================================================
    // The daze — a summoned creature is slowed and weakened until bound
    // =================================================================================================

    public static void summoned(Mob mob, LivingEntity by) {
        // Order matters: the summoner UUID and deadline must be stored before `dazedFor` or
        // `summonedBeast` can report true.
        mob.getPersistentData().putUUID(SUMMONED_BY, by.getUUID());
        mob.getPersistentData().putLong(DAZED_UNTIL, mob.level().getGameTime() + DAZE_TICKS);
        mob.setPersistenceRequired();
        // Clearing the target stops the creature from attacking while dazed.
        mob.setTarget(null);
        // Slowed and weakened until the caster binds it.
        mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, DAZE_TICKS, 3, false, true));
        mob.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, DAZE_TICKS, 1, false, true));
    }

    @Nullable
    public static UUID summoner(LivingEntity e) {
        // Checked with hasUUID first so an unsummoned entity yields null instead of a read from a
        // missing key.
        return e.getPersistentData().hasUUID(SUMMONED_BY) ? e.getPersistentData().getUUID(SUMMONED_BY) : null;
    }

    public static boolean dazedFor(LivingEntity e, LivingEntity by) {
        // A null summoner makes `equals` false. The deadline check is strict: summoned at tick
        // 1000 gives a deadline of 1300, so tick 1299 is dazed and tick 1300 is not. Once `bind`
        // removes the key, getLong returns 0 and the daze ends.
        return by.getUUID().equals(summoner(e))
                && e.level().getGameTime() < e.getPersistentData().getLong(DAZED_UNTIL);
    }

    // =================================================================================================
    // Binding — the will settles
    // =================================================================================================

    /** Already the owner's: tamed by them, or bound to them as permanent owner. */
    public static boolean ownedBy(LivingEntity e, LivingEntity owner) {
        // Either route counts; a tamed animal whose permanent owner differs is still owned by its
        // tamer.
        if (e instanceof TamableAnimal t && owner.getUUID().equals(t.getOwnerUUID())) return true;
        return owner.getUUID().equals(TensuraStorages.getExistenceFrom(e).getPermanentOwner());
    }

    public static void bind(LivingEntity e, LivingEntity owner) {
        IExistence existence = TensuraStorages.getExistenceFrom(e);
        // Permanent ownership is set and marked dirty before anything else, so a mob that is not
        // tamable is still bound.
        existence.setPermanentOwner(owner.getUUID());
        existence.markDirty();
        if (e instanceof TamableAnimal t && owner instanceof Player p) {
            t.tame(p);
        }
        if (e instanceof Mob m) {
            // Dropping the target and requiring persistence keep the bound mob from attacking or
            // despawning before it starts following.
            m.setTarget(null);
            m.setPersistenceRequired();
            SubordinateHelper.setFollow(m);
        }
        // Removing the deadline ends `dazedFor` at once, and the effects are removed so the
        // creature does not stay slowed for the rest of the daze.
        e.getPersistentData().remove(DAZED_UNTIL);
        e.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        e.removeEffect(MobEffects.WEAKNESS);
        if (e.level() instanceof ServerLevel level) {
            // Forty enchant particles spread over half the bounding box around the body's
            // midpoint, sent only on the server level.
            level.sendParticles(ParticleTypes.ENCHANT,
                    e.getX(), e.getY(0.5D), e.getZ(),
                    40, e.getBbWidth() * 0.5D, e.getBbHeight() * 0.5D, e.getBbWidth() * 0.5D, 0.6D);
            level.playSound(null, e.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    /** Anything bindable at all: not a player, not a servant, and alive. */
    public static boolean bindable(LivingEntity e) {
        // Checks only the creature itself, not ownership or daze; callers combine this with
        // `dazedFor` or `ownedBy` as needed.
        return !(e instanceof Player) && !(e instanceof ServantEntity) && e.isAlive();
    }
}
