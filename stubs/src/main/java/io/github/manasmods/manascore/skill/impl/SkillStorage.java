// Stand-in for ManasCore's SkillStorage: the skills one living entity has learned.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.api.Skills;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class SkillStorage implements Skills {
    private final LivingEntity owner;
    private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();
    private boolean dirty;

    public SkillStorage(LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return List.copyOf(skills.values());
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return Optional.ofNullable(skills.get(skill));
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
        return skill == null ? Optional.empty() : getSkill(skill);
    }

    @Override
    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance());
    }

    @Override
    public boolean learnSkill(ManasSkillInstance instance) {
        return learnSkill(instance, Component.translatable("manascore.skill.learned", instance.getSkill().getName()));
    }

    /** False when the skill is already known or an UNLOCK_SKILL listener refuses it. */
    @Override
    public boolean learnSkill(ManasSkillInstance instance, @Nullable Component message) {
        if (skills.containsKey(instance.getSkill())) return false;
        Changeable<Component> told = Changeable.of(message);
        if (SkillEvents.UNLOCK_SKILL.invoker().unlockSkill(instance, owner, told).interruptsFurtherEvaluation()) return false;
        skills.put(instance.getSkill(), instance);
        markDirty();
        instance.onLearnSkill(owner);
        tell(told.get());
        return true;
    }

    private void tell(@Nullable Component message) {
        if (message != null && owner instanceof Player player) player.displayClientMessage(message, false);
    }

    @Override
    public void forgetSkill(ManasSkill skill) {
        ManasSkillInstance instance = skills.remove(skill);
        if (instance == null) return;
        markDirty();
        instance.onForgetSkill(owner);
    }

    @Override
    public void forgetSkill(ManasSkillInstance instance) {
        forgetSkill(instance.getSkill());
    }

    @Override
    public void forgetSkill(ManasSkillInstance instance, @Nullable Component message) {
        if (!skills.containsKey(instance.getSkill())) return;
        forgetSkill(instance.getSkill());
        tell(message);
    }

    @Override
    public void updateSkill(ManasSkillInstance instance, boolean sync) {
        skills.put(instance.getSkill(), instance);
        if (sync) markDirty();
    }

    /** Marks the storage changed: it is sent to the clients that see its owner at the next sync. */
    @Override
    public void markDirty() {
        dirty = true;
    }

    /** Whether the storage or one of its skills changed since it was last sent. */
    public boolean isDirty() {
        if (dirty) return true;
        for (ManasSkillInstance instance : skills.values()) if (instance.isDirty()) return true;
        return false;
    }

    /** Sent: nothing is pending any more. */
    public void resetDirty() {
        dirty = false;
        for (ManasSkillInstance instance : skills.values()) instance.resetDirty();
    }

    // --- saving ------------------------------------------------------------------------------

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ManasSkillInstance instance : skills.values()) list.add(instance.toNBT());
        tag.put("skills", list);
    }

    /** Replaces the learned skills with those in the tag; entries of unregistered skills are skipped. */
    public void load(CompoundTag tag) {
        skills.clear();
        for (Tag entry : tag.getList("skills", Tag.TAG_COMPOUND)) {
            ManasSkillInstance instance = ManasSkillInstance.fromNBT((CompoundTag) entry);
            if (instance != null) skills.put(instance.getSkill(), instance);
        }
    }

    // --- what ManasCore does on the host's entity events --------------------------------------

    /** Once a second the cooldowns run down; skills that can tick are ticked every tick. */
    public void tick() {
        boolean second = owner.tickCount % 20 == 0;
        for (ManasSkillInstance instance : new ArrayList<>(skills.values())) {
            if (second) instance.decreaseCoolDowns();
            if (instance.canTick(owner)) instance.onTick(owner);
        }
    }

    /** Registers ManasCore's listeners on the entity events (done when EntityEvents loads). */
    public static void listen() {
        EntityEvents.LIVING_POST_TICK.register(entity -> SkillAPI.getSkillsFrom(entity).tick());
        EntityEvents.LIVING_POST_TICK.register(SkillKeys::tick);
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            if (!(source.getEntity() instanceof LivingEntity attacker)) return EventResult.pass();
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(attacker).getLearnedSkills()) {
                if (!instance.getSkill().onDamageEntity(instance, attacker, target, source, amount)) return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
        EntityEvents.LIVING_PRE_DAMAGED.register((entity, source, amount) -> {
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
                if (!instance.getSkill().onBeingDamaged(instance, entity, source, amount)) return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
        EntityEvents.LIVING_EFFECT_ADDED.register((target, source, effect) -> {
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
                if (!instance.getSkill().onEffectAdded(instance, target, source, effect)) return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
        EntityEvents.LIVING_CHANGE_TARGET.register((mob, target) -> {
            if (target.get() == null) return EventResult.pass();
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target.get()).getLearnedSkills()) {
                if (!instance.getSkill().onBeingTargeted(instance, target, mob)) return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }
}
