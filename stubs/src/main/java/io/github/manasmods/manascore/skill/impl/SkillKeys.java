// Stand-in for the server side of the host's skill key packets: a skill key pressed, held and released.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Each skill key stands for a slot of the player's active preset. The host's client sends the
 * key's press, its release, and a mode switch; the server acts on the skill placed in that slot.
 */
public final class SkillKeys {
    private SkillKeys() {}

    private static final Map<LivingEntity, Map<Integer, TickingSkill>> HELD = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The key of a slot went down: the learned skill placed there is pressed in the slot's mode if
     * it can be used now (it can be interacted with and that mode is not cooling down), and unless
     * its activation is refused (an ACTIVATE_SKILL listener interrupts) its hold begins.
     */
    public static void press(Player player, int slot) {
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        ManasSkillInstance instance = learned(player, ability.getAbilityInActivePreset(slot));
        if (instance == null || held(player).containsKey(slot)) return;
        int mode = ability.getModeInActivePreset(slot);
        if (!instance.canInteractSkill(player) || instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(player, mode)) return;
        if (instance.onPressed(player, slot, mode)) held(player).put(slot, new TickingSkill(instance, player, slot, mode));
    }

    /**
     * The toggle key of a slot: refused as a press is while the learned skill placed there can't be
     * interacted with, and when it can't be toggled; otherwise TOGGLE_SKILL fires and, unless a
     * listener refuses it, the skill is switched on or off.
     */
    public static void toggle(Player player, int slot) {
        ManasSkillInstance instance = learned(player, TensuraStorages.getAbilityFrom(player).getAbilityInActivePreset(slot));
        if (instance == null || !instance.canInteractSkill(player) || !instance.canBeToggled(player)) return;
        Changeable<ManasSkillInstance> self = Changeable.of(instance);
        if (SkillEvents.TOGGLE_SKILL.invoker().toggleSkill(self, player).interruptsFurtherEvaluation() || self.get() == null) return;
        instance.setToggled(!instance.isToggled());
        instance.markDirty();
        if (instance.isToggled()) instance.onToggleOn(player);
        else instance.onToggleOff(player);
    }

    /** The key of a slot came up: its hold ends with the ticks it was held. */
    public static void release(Player player, int slot) {
        TickingSkill hold = held(player).remove(slot);
        if (hold != null) hold.release();
    }

    /** The mode key: the skill in the slot moves to its next (or previous) mode. */
    public static void switchMode(Player player, int slot, boolean reverse) {
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        ManasSkillInstance instance = learned(player, ability.getAbilityInActivePreset(slot));
        if (instance == null) return;
        int mode = ability.getModeInActivePreset(slot);
        ability.setModeInActivePreset(slot, instance.getSkill().nextMode(player, instance, mode, reverse));
    }

    /** Every tick of the holder, each key still down is held one more tick. */
    static void tick(LivingEntity entity) {
        Map<Integer, TickingSkill> held = HELD.get(entity);
        if (held != null) for (TickingSkill hold : held.values().toArray(TickingSkill[]::new)) hold.tick();
    }

    private static Map<Integer, TickingSkill> held(LivingEntity entity) {
        return HELD.computeIfAbsent(entity, e -> new HashMap<>());
    }

    private static ManasSkillInstance learned(LivingEntity entity, ManasSkill skill) {
        return skill == null ? null : SkillAPI.getSkillsFrom(entity).getSkill(skill).orElse(null);
    }
}
