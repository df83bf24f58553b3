/*
 * Finds an owner's living elementals within range and reduces them to a set of elements. Most
 * effects are decided from that set: passive aid each time assist runs, the damage multiplier in
 * boost, and the water-walking and explosion checks. awaken spawns new elementals from a held core
 * and artificial spirit, limited by a count taken across the whole server. State that lasts
 * between calls lives in the owner's persistent data: a flag for granted flight and the tick of
 * the last mastery gain. The barrier is a transient attribute modifier.
 */
package org.cyvitix.fate_tensura_addon.magus.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.cyvitix.fate_tensura_addon.entity.paracelsus.ElementalEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Elementals awakened from element cores and artificial spirits: the count limit,
 * the boost they lend to matching spells, and the passive aid they give their owner.
 */
public final class Elementals {
    private Elementals() {}

    /** At most this many elementals per owner at once. */
    public static final int MAX = 5;
    /** The range within which elementals count as present. */
    public static final double RANGE = 16.0;
    /** The per-elemental boost to a matching spell. */
    public static final double BOOST = 0.25;
    /** The per-elemental boost once the skill is mastered. */
    public static final double BOOST_MASTERED = 0.35;
    /** Fluid height below which the owner still counts as on the water surface. */
    private static final double SURFACE_DEPTH = 0.4;

    /** The elementals this owner has around them, sorted by entity id. */
    public static List<ElementalEntity> near(LivingEntity owner, double range) {
        // The search box is the owner's bounding box grown by the range on every axis, so it is a
        // cuboid rather than a sphere. Only living elementals whose owner UUID equals the owner's
        // are kept.
        List<ElementalEntity> list = owner.level().getEntitiesOfClass(ElementalEntity.class,
                owner.getBoundingBox().inflate(range),
                e -> e.isAlive() && owner.getUUID().equals(e.getOwnerUUID()));
        // Sorting by entity id gives a fixed order. That order decides which elementals lend first
        // in boost when more than LEND_LIMIT of them match.
        list.sort(java.util.Comparator.comparingInt(net.minecraft.world.entity.Entity::getId));
        return list;
    }

    /** The elements currently at hand. */
    public static Set<ElementKind> present(LivingEntity owner) {
        // The EnumSet removes duplicates, so two fire elementals give a single FIRE entry.
        Set<ElementKind> set = EnumSet.noneOf(ElementKind.class);
        for (ElementalEntity e : near(owner, RANGE)) {
            set.add(e.element());
        }
        return set;
    }

    private static boolean both(Player owner, ElementKind a, ElementKind b) {
        // Each call scans the area again, since nothing is cached.
        Set<ElementKind> near = present(owner);
        return near.contains(a) && near.contains(b);
    }

    /** Void and water together let the owner walk on water unless sneaking. */
    public static boolean walksOnWater(LivingEntity entity) {
        // Walking on water stops once the water rises to SURFACE_DEPTH or more on the player, so a
        // submerged player sinks as usual.
        return entity instanceof Player player && !player.isShiftKeyDown() && !player.isSpectator()
                && player.getFluidHeight(net.minecraft.tags.FluidTags.WATER) < SURFACE_DEPTH
                && both(player, ElementKind.VOID, ElementKind.WATER);
    }

    /** Void and fire together shield the owner from explosions. */
    public static boolean shieldsExplosion(Player owner) {
        return both(owner, ElementKind.VOID, ElementKind.FIRE);
    }

    /** How many living elementals the owner has across all levels. */
    public static int count(net.minecraft.server.MinecraftServer server, java.util.UUID owner) {
        // Unlike near, this counts every matching elemental in every loaded level, however far
        // away. The MAX cap therefore applies per owner across the whole server.
        int n = 0;
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            n += level.getEntities(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ELEMENTAL.get(),
                    e -> e.isAlive() && owner.equals(e.getOwnerUUID())).size();
        }
        return n;
    }

    private static boolean has(Player player) {
        return SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.ELEMENTAL.get()).isPresent();
    }

    private static boolean isCore(net.minecraft.world.item.ItemStack stack) {
        return ElementKind.ofCore(stack) != null;
    }

    /**
     * Awakens one elemental from an element core and an artificial spirit held in the
     * hands. Both are consumed unless the player is in creative mode.
     */
    public static boolean awaken(net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.world.item.ItemStack main = player.getMainHandItem();
        net.minecraft.world.item.ItemStack off = player.getOffhandItem();
        // A core in the main hand is chosen over one in the off hand, and the spirit is chosen the
        // same way. If both hands hold cores, there is no spirit and the awakening fails.
        net.minecraft.world.item.ItemStack core = isCore(main) ? main : isCore(off) ? off : net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack spirit = main.is(org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems.ARTIFICIAL_SPIRIT.get()) ? main
                : off.is(org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems.ARTIFICIAL_SPIRIT.get()) ? off : net.minecraft.world.item.ItemStack.EMPTY;
        // All three checks run before anything is spawned or consumed, so a refusal leaves the
        // inventory as it was.
        if (core.isEmpty() || spirit.isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.elemental.needs_both")
                    .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            return false;
        }
        if (!has(player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.elemental.needs_skill")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }
        if (count(player.server, player.getUUID()) >= MAX) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.elemental.too_many", MAX)
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }
        // kind cannot be null here, because core passed isCore.
        ElementKind kind = ElementKind.ofCore(core);
        ElementalEntity elemental = new ElementalEntity(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ELEMENTAL.get(), player.level());
        elemental.setup(kind, player);
        // The elemental appears 1.9 blocks above the player's feet. It faces the player's yaw,
        // with pitch zero.
        elemental.moveTo(player.getX(), player.getY() + 1.9, player.getZ(), player.getYRot(), 0);
        player.level().addFreshEntity(elemental);
        // Items are taken only after the entity has been added. Players who can build instantly
        // keep both items.
        if (!player.getAbilities().instabuild) {
            core.shrink(1);
            spirit.shrink(1);
        }
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.2f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.elemental.awakened",
                Component.translatable("fate_tensura_addon.element." + kind.id()))
                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        player.swing(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        return true;
    }

    // ------------------------------------------------------------------
    // Lending: elementals join your own magic
    // ------------------------------------------------------------------

    /** How many of an owner's elementals can lend to one hit. */
    private static final int LEND_LIMIT = 3;

    /**
     * Combines two sources: the elements the damage source itself carries, and the elements of the
     * ability's fields. A Magecraft supplies its own types, and any other skill is resolved
     * through TensuraMagicTiers. Fields with no element are dropped.
     */
    private static java.util.Set<ElementKind> elementsOf(DamageSource source, ManasSkillInstance ability) {
        java.util.Set<ElementKind> set = EnumSet.noneOf(ElementKind.class);
        for (ElementKind kind : ElementKind.values()) {
            if (kind.matches(source)) {
                set.add(kind);
            }
        }
        List<MagecraftField> types = ability.getSkill() instanceof Magecraft art
                ? art.types() : TensuraMagicTiers.types(ability.getSkill());
        for (MagecraftField type : types) {
            ElementKind kind = ElementKind.of(type);
            if (kind != null) {
                set.add(kind);
            }
        }
        return set;
    }

    /**
     * Boosts damage from the owner's magic: each nearby elemental of a matching element
     * lends itself to the target and adds a share of the damage.
     */
    public static float boost(LivingEntity owner, DamageSource source, float amount,
                              net.minecraft.world.entity.Entity target) {
        // Nothing is boosted unless the owner holds the elemental skill and the source is a
        // Tensura damage source.
        var held = SkillAPI.getSkillsFrom(owner).getSkill(PersonalFateSkill.ELEMENTAL.get());
        if (held.isEmpty() || !(source instanceof io.github.manasmods.tensura.damage.TensuraDamageSource tensura)) {
            return amount;
        }
        ManasSkillInstance ability = tensura.tensura$getAbilityInstance();
        // Because && binds tighter than ||, this returns early when there is no ability, or when
        // the skill is neither Magic nor Magecraft.
        if (ability == null || !(ability.getSkill() instanceof io.github.manasmods.tensura.ability.magic.Magic)
                && !(ability.getSkill() instanceof Magecraft)) {
            return amount;
        }
        java.util.Set<ElementKind> elements = elementsOf(source, ability);
        if (elements.isEmpty()) {
            return amount;
        }
        // At most LEND_LIMIT matching elementals lend, taken in entity id order. Each calls lend
        // on the target, and any others nearby are left alone.
        int lent = 0;
        for (ElementalEntity e : near(owner, RANGE)) {
            if (lent < LEND_LIMIT && elements.contains(e.element())) {
                e.lend(target);
                lent++;
            }
        }
        if (lent == 0) {
            return amount;
        }
        // Lending grants a mastery point at most once every 40 ticks until mastered.
        long now = owner.level().getGameTime();
        // getLong returns 0 when the key is absent, so the first lend can grant a point at once.
        // Each later point needs 40 ticks: a lend at tick 1000 grants one, 1030 does not, and 1040
        // does.
        if (now - owner.getPersistentData().getLong(LAST_LEND) >= 40 && !held.get().isMastered(owner)) {
            owner.getPersistentData().putLong(LAST_LEND, now);
            held.get().addMasteryPoint(owner);
            held.get().markDirty();
        }
        // Mastery is read after the point may have been added. For example, 10 damage with 2
        // lenders unmastered gives 10*(1+2*0.25)=15. With 3 lenders mastered it gives
        // 10*(1+3*0.35)=20.5.
        double boostEach = held.get().isMastered(owner) ? BOOST_MASTERED : BOOST;
        return (float) (amount * (1 + lent * boostEach));
    }

    // ------------------------------------------------------------------
    // Assistance
    // ------------------------------------------------------------------

    private static final String FLIGHT = "fate_elemental_flight";
    private static final String LAST_LEND = "fate_elemental_lend";

    /** Period in ticks at which the void-and-earth barrier refills. */
    public static final int BARRIER_TICKS = 200;
    private static final double BARRIER_STEP = 0.25;
    private static final double BARRIER_SHARE = 0.3;
    private static final ResourceLocation BARRIER = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "elemental_barrier");

    private static void barrier(ServerPlayer owner, boolean on) {
        // Without the MAX_ABSORPTION attribute there is nothing to adjust, so the barrier does
        // nothing.
        AttributeInstance max = owner.getAttribute(Attributes.MAX_ABSORPTION);
        if (max == null) {
            return;
        }
        // Turning the barrier off removes the modifier only when it is present. Absorption the
        // player already has is left unchanged.
        if (!on) {
            if (max.getModifier(BARRIER) != null) {
                max.removeModifier(BARRIER);
            }
            return;
        }
        // The cap is 30% of max health, but never below 8. At 20 max health the cap is 8, and at
        // 40 it is 12.
        double cap = Math.max(8, owner.getMaxHealth() * BARRIER_SHARE);
        // The modifier is added or updated on every call, so the cap follows changes to max
        // health.
        max.addOrUpdateTransientModifier(new AttributeModifier(BARRIER, cap, AttributeModifier.Operation.ADD_VALUE));
        // The remainder is below 5 for five ticks in every 200. If called each tick, every step
        // adds a quarter of the cap, up to the cap. With a cap of 8, absorption goes 0→2→4→6→8,
        // and the fifth tick adds nothing.
        if (owner.tickCount % BARRIER_TICKS < 5 && owner.getAbsorptionAmount() < cap) {
            owner.setAbsorptionAmount((float) Math.min(cap, owner.getAbsorptionAmount() + cap * BARRIER_STEP));
            ((ServerLevel) owner.level()).sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    owner.getX(), owner.getY(1.0), owner.getZ(), 12, 0.4, 0.6, 0.4, 0.02);
            owner.level().playSound(null, owner.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.8f);
            return;
        }
    }

    /**
     * Passive aid from the elements at hand: wind slows falls, water helps swimming and
     * breathing, fire grants fire resistance, earth grants resistance at low health.
     * Effects are short-lived and re-applied while the elementals stay near.
     */
    public static void assist(net.minecraft.server.level.ServerPlayer owner) {
        java.util.Set<ElementKind> near = present(owner);
        // Wind and void together grant flight.
        boolean flight = near.contains(ElementKind.WIND) && near.contains(ElementKind.VOID)
                && !owner.isCreative() && !owner.isSpectator();
        // The FLIGHT flag records that this code granted mayfly. Only flight it granted is taken
        // away later.
        boolean granted = owner.getPersistentData().getBoolean(FLIGHT);
        // If mayfly is already true from another source, the flag is not set. Losing the
        // elementals then leaves that flight in place.
        if (flight && !owner.getAbilities().mayfly) {
            owner.getAbilities().mayfly = true;
            owner.getPersistentData().putBoolean(FLIGHT, true);
            owner.onUpdateAbilities();
        } else if (!flight && granted) {
            owner.getPersistentData().remove(FLIGHT);
            // In creative or spectator only the flag is cleared, because those modes control
            // flight themselves.
            if (!owner.isCreative() && !owner.isSpectator()) {
                owner.getAbilities().mayfly = false;
                owner.getAbilities().flying = false;
                owner.onUpdateAbilities();
            }
        }

        // Void and earth together raise an absorption barrier.
        barrier(owner, near.contains(ElementKind.VOID) && near.contains(ElementKind.EARTH));
        if (near.isEmpty()) {
            return;
        }
        // Slow falling applies only to a real fall: airborne, not flying, more than 2.5 blocks
        // fallen, and moving down faster than 0.4 per tick. Resetting fallDistance clears the
        // damage built up so far.
        if (near.contains(ElementKind.WIND) && !owner.getAbilities().flying && !owner.onGround()
                && owner.fallDistance > 2.5f && owner.getDeltaMovement().y < -0.4) {
            // Each effect here lasts 40 or 60 ticks, is ambient and has no particles, so it fades
            // soon after the elementals leave unless assist applies it again.
            owner.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, true, false, true));
            owner.fallDistance = 0;
        }
        if (owner.isInWater()) {
            if (near.contains(ElementKind.WATER)) {
                owner.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 60, 0, true, false, true));
            }
            if (near.contains(ElementKind.WATER) && near.contains(ElementKind.WIND)) {
                owner.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, true, false, true));
            }
        }
        // Fire resistance is given only while the owner is burning or in lava, and any current
        // fire is put out.
        if (near.contains(ElementKind.FIRE) && (owner.isOnFire() || owner.isInLava())) {
            owner.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 60, 0, true, false, true));
            owner.clearFire();
        }
        // Resistance begins below 40% of max health: under 8 when max health is 20.
        if (near.contains(ElementKind.EARTH) && owner.getHealth() < owner.getMaxHealth() * 0.4f) {
            owner.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, true, false, true));
        }
    }
}
