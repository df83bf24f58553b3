package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.CharismaBuff;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.CharismaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * A B-rank Charisma skill. On use it hands every ally nearby a {@link CharismaBuff} for ten seconds; while
 * held, it passively lifts nearby allies' {@link TensuraAttributes#MAGICULE_REGENERATION_MULTIPLIER}.
 * Mastered, the regeneration runs stronger and the cooldown shorter.
 */
public class CharismaOfHopeSkill extends CharismaSkill {
    /**
     * Blocks added on every side of the caster's bounding box when searching for allies.
     */
    public static final double RADIUS = 16.0;
    /** The magicule regeneration multiplier handed out to allies. */
    public static final double REGEN = 1.5;
    /**
     * Stored as a multiplier but applied as a bonus of this minus one: 1.5 gives +0.5 and 2.0
     * gives +1.0.
     */
    public static final double REGEN_MASTERED = 2.0;
    /** A stable id for our added regen modifier, so we never stack it. */
    private static final ResourceLocation REGEN_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "charisma_of_hope");
    /**
     * Persistent-data key holding the game time until which an entity keeps the aura regen. It is
     * shared by give, lapse and sweep.
     */
    private static final String UNTIL = "fate_hope_until";
    /** How long the buff from a cast holds, in ticks. */
    private static final int DURATION = 200;
    /**
     * Passed to setCoolDown on each cast; a mastered holder gets COOLDOWN_MASTERED instead.
     */
    public static final int COOLDOWN = 60;
    public static final int COOLDOWN_MASTERED = 45;

    public CharismaOfHopeSkill() { super(FateClassSkillRank.B); }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/charisma_of_hope.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.charisma_of_hope");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.charisma_of_hope.description");
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Buffs and their bookkeeping live on the server only; a client-side press does nothing.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Cooldown and energy are checked before anything else, so a refused press grants no
        // mastery and leaves the current batch in place.
        if (instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        instance.addMasteryPoint(entity);
        // Without this, allies from the last cast who are no longer in range would keep the buff,
        // since only the new list is stored.
        clear(instance, level); // refresh: shed the old batch before a new one
        ListTag targets = new ListTag();
        for (LivingEntity ally : allies(entity)) {
            // Only allies for which apply reports success are recorded, so clear later undoes
            // exactly what this cast applied.
            if (CharismaBuff.apply(ally, getBonusDamage())) targets.add(StringTag.valueOf(ally.getUUID().toString()));
        }
        instance.getOrCreateTag().put(TARGETS, targets);
        // Expiry is an absolute game time: a cast at 1000 expires at 1200.
        instance.getOrCreateTag().putLong(EXPIRE, level.getGameTime() + DURATION);
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.markDirty();
    }

    private static final String TARGETS = "fate_hope_targets";
    private static final String EXPIRE = "fate_hope_expire";

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        CompoundTag tag = instance.getOrCreateTag();
        // clear removes EXPIRE, so this runs once per cast rather than on every later tick.
        if (tag.contains(EXPIRE) && level.getGameTime() >= tag.getLong(EXPIRE)) clear(instance, level);
    }

    /** Strip the buff from every ally the cast reached. */
    private void clear(ManasSkillInstance instance, ServerLevel level) {
        CompoundTag tag = instance.getOrCreateTag();
        // 8 is the NBT string tag type. An entry stored under any other type reads back as an
        // empty list and clears nothing.
        for (Tag t : tag.getList(TARGETS, 8)) {
            // Allies are looked up in every dimension; ones that cannot be found are skipped.
            for (ServerLevel any : level.getServer().getAllLevels()) {
                if (any.getEntity(UUID.fromString(t.getAsString())) instanceof LivingEntity ally) {
                    CharismaBuff.clear(ally, getBonusDamage());
                }
            }
        }
        tag.remove(TARGETS);
        tag.remove(EXPIRE);
    }

    /** The caster and every allied entity in {@link #RADIUS}. */
    private static List<LivingEntity> allies(LivingEntity entity) {
        // The caster is always included. Alliance is tested both ways because either side may
        // report it.
        return entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RADIUS),
                e -> e == entity || e.isAlliedTo(entity) || entity.isAlliedTo(e));
    }

    /**
     * Passive sustain from the {@link PersonalFateSkill#CHARISMA_OF_HOPE Charisma of Hope} personal skill.
     * <ul>
     *   <li><b>Aura:</b> every ally in {@link #RADIUS} gets the regeneration modifier
     *       (folded into {@link TensuraAttributes#MAGICULE_REGENERATION_MULTIPLIER}), re-stamped on each call.</li>
     *   <li><b>Mastery:</b> holding the skill accrues a mastery point every 200 ticks.</li>
     * </ul>
     */
    public static void tick(ServerPlayer player) {
        long now = player.level().getGameTime();

        SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.CHARISMA_OF_HOPE.get())
                // Charisma of Desire runs the same passive sustain.
                .or(() -> SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.CHARISMA_OF_DESIRE.get()))
                .ifPresent(skill -> {
                    // Turns the multiplier into an additive bonus, e.g. 1.5 becomes 0.5.
                    double amount = (skill.isMastered(player) ? REGEN_MASTERED : REGEN) - 1.0;
                    for (LivingEntity ally : allies(player)) {
                        give(ally, amount, now);
                    }
                    // accrue mastery every 10s while held
                    if (player.tickCount % 200 == 11) skill.addMasteryPoint(player);
                });
        // the holder's own regen lapses once its stamp runs out
        lapse(player, now);
    }

    /** Non-player entities that hold the regen, so {@link #sweep} can find the ones whose stamp ran out. */
    private static final Map<LivingEntity, Boolean> BUFFED = new WeakHashMap<>();

    /**
     * Drops every indexed entity that was removed or whose stamp has run out, lifting its regen.
     */
    public static void sweep(long now) {
        // An entity is kept while it is still in the world and its stamp has not passed. Otherwise
        // lapse runs on it and its entry is dropped.
        BUFFED.keySet().removeIf(e -> {
            if (!e.isRemoved() && e.getPersistentData().getLong(UNTIL) >= now) return false;
            lapse(e, now);
            return true;
        });
    }

    /**
     * Give one entity the regen modifier (never lowering a stronger one) and stamp how long it holds.
     * Only non-players are indexed in {@link #BUFFED} for {@link #sweep}; a player lapses through
     * {@link #lapse} on their own tick.
     */
    private static void give(LivingEntity entity, double amount, long now) {
        AttributeInstance regen = entity.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (regen == null) return;
        AttributeModifier old = regen.getModifier(REGEN_ID);
        // A weaker source never overwrites a stronger modifier under the same id. A mastered
        // aura's +1.0 therefore stays while an unmastered one touches the same ally.
        if (old == null || old.amount() < amount) {
            regen.addOrUpdateTransientModifier(new AttributeModifier(REGEN_ID, amount, AttributeModifier.Operation.ADD_VALUE));
        }
        entity.getPersistentData().putLong(UNTIL, now + 40); // 2s - re-stamped while in range, so it lapses within ~2s of leaving
        // players lapse on the stamp alone; only non-players are indexed for the sweep
        if (!(entity instanceof Player)) BUFFED.put(entity, true);
    }

    /**
     * Strip the regen modifier once the entity's stamp has run out; nothing happens while it still holds.
     */
    public static void lapse(LivingEntity entity, long now) {
        // A stamp equal to now still holds. An entity with no stamp reads 0 and lapses at once.
        if (entity.getPersistentData().getLong(UNTIL) >= now) return;
        AttributeInstance regen = entity.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (regen != null && regen.getModifier(REGEN_ID) != null) regen.removeModifier(REGEN_ID);
    }

    /**
     * Forgetting the skill clears the holder's stamp and strips their regen at once.
     */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        entity.getPersistentData().remove(UNTIL);
        lapse(entity, Long.MAX_VALUE); // forgetting ends it now - strip even though the stamp could still read valid
        if (entity.level() instanceof ServerLevel level) clear(instance, level);
    }
}
