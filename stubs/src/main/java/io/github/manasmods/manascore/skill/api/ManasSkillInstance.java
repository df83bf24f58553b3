// Stand-in for ManasCore's ManasSkillInstance: one learned skill with its mastery, cooldowns, toggle and NBT tag.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Mastery counts up to the skill's maximum (a negative value means the skill is still being
 * learned). Cooldowns are kept in seconds, one per mode, and SkillStorage counts them down once a
 * second while the holder ticks.
 */
public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private boolean toggled;
    private List<Integer> coolDowns;
    @Nullable
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
        this.coolDowns = new ArrayList<>();
        for (int i = 0, n = Math.max(1, skill.getModes(this)); i < n; i++) coolDowns.add(0);
    }

    public ManasSkill getSkill() { return skill; }

    /** Whether the skill is in the tag, as bound in the skill registry. */
    public boolean is(TagKey<ManasSkill> tag) {
        return BuiltInRegistries.registry(SkillAPI.getSkillRegistryKey()).wrapAsHolder(skill).is(tag);
    }

    @Nullable
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }

    public ManasSkillInstance copy() {
        ManasSkillInstance copy = skill.createDefaultInstance();
        copy.mastery = mastery;
        copy.toggled = toggled;
        copy.coolDowns = new ArrayList<>(coolDowns);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    // --- NBT ---------------------------------------------------------------------------------

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("skill", String.valueOf(getSkillId()));
        nbt.putDouble("Mastery", mastery);
        nbt.putBoolean("Toggled", toggled);
        nbt.putIntArray("CoolDownList", coolDowns.stream().mapToInt(Integer::intValue).toArray());
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    /** The instance saved in the tag, or null when its skill is not registered. */
    @Nullable
    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.tryParse(nbt.getString("skill"));
        ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.mastery = nbt.getDouble("Mastery");
        instance.toggled = nbt.getBoolean("Toggled");
        List<Integer> list = new ArrayList<>();
        for (int cd : nbt.getIntArray("CoolDownList")) list.add(cd);
        if (!list.isEmpty()) instance.coolDowns = list;
        instance.tag = nbt.contains("tag") ? nbt.getCompound("tag").copy() : null;
        return instance;
    }

    @Nullable
    public CompoundTag getTag() { return tag; }

    public void setTag(@Nullable CompoundTag tag) { this.tag = tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** Marks the instance changed: its storage is sent to the client at the next sync. */
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    // --- mastery -----------------------------------------------------------------------------

    public double getMastery() { return mastery; }

    public void setMastery(double mastery) { this.mastery = mastery; }

    public int getMaxMastery() { return skill.getMaxMastery(); }

    public boolean isMastered(LivingEntity entity) { return mastery >= getMaxMastery(); }

    /** One point, as the skill counts it. */
    public void addMasteryPoint(LivingEntity entity) {
        skill.addMasteryPoint(this, entity);
    }

    /** Adds mastery up to the maximum; SKILL_MASTERY listeners may change or cancel the gain. */
    public void addMasteryPoint(LivingEntity entity, double points) {
        if (isMastered(entity)) return;
        Changeable<Double> next = Changeable.of(Math.min(getMaxMastery(), mastery + points));
        if (SkillEvents.SKILL_MASTERY.invoker().mastery(this, entity, next).interruptsFurtherEvaluation()) return;
        mastery = Math.min(getMaxMastery(), next.get());
        if (isMastered(entity)) skill.onSkillMastered(this, entity);
        markDirty();
    }

    // --- cooldowns ---------------------------------------------------------------------------

    private void ensureMode(int mode) {
        while (coolDowns.size() <= mode) coolDowns.add(0);
    }

    public int getCoolDown(int mode) {
        return mode >= 0 && mode < coolDowns.size() ? coolDowns.get(mode) : 0;
    }

    public void setCoolDown(int seconds, int mode) {
        ensureMode(mode);
        coolDowns.set(mode, Math.max(0, seconds));
    }

    /** Sets the cooldown of every mode. */
    public void setCoolDowns(int seconds) {
        coolDowns.replaceAll(cd -> Math.max(0, seconds));
    }

    public boolean onCoolDown(int mode) { return getCoolDown(mode) > 0; }

    public List<Integer> getCooldownList() { return coolDowns; }

    public void setCoolDownList(List<Integer> coolDowns) { this.coolDowns = new ArrayList<>(coolDowns); }

    /** One second passes: every running cooldown drops by one. */
    public void decreaseCoolDowns() {
        coolDowns.replaceAll(cd -> Math.max(0, cd - 1));
    }

    // --- toggle ------------------------------------------------------------------------------

    public boolean isToggled() { return toggled; }

    public void setToggled(boolean toggled) { this.toggled = toggled; }

    // --- hooks, passed on to the skill -------------------------------------------------------

    public int getModes() { return skill.getModes(this); }

    public boolean canBeToggled(LivingEntity entity) { return skill.canBeToggled(this, entity); }

    public boolean canInteractSkill(LivingEntity entity) { return skill.canInteractSkill(this, entity); }

    public boolean canIgnoreCoolDown(LivingEntity entity, int mode) { return skill.canIgnoreCoolDown(this, entity, mode); }

    /**
     * Whether a held skill may go on acting: it can still be used. The cooldown is checked when the
     * key goes down, so a skill that starts its own cooldown on the press keeps its hold.
     */
    public boolean canActivateSkill(LivingEntity entity, int mode) {
        return canInteractSkill(entity);
    }

    public boolean canTick(LivingEntity entity) { return skill.canTick(this, entity); }

    public void onTick(LivingEntity entity) { skill.onTick(this, entity); }

    /**
     * Fires ACTIVATE_SKILL; unless a listener interrupts, the skill reacts to the key press. False
     * when the activation was refused (a listener interrupted it or took the instance away).
     */
    public boolean onPressed(LivingEntity entity, int keyNumber, int mode) {
        Changeable<ManasSkillInstance> self = Changeable.of(this);
        if (SkillEvents.ACTIVATE_SKILL.invoker().activateSkill(self, entity, keyNumber, mode).interruptsFurtherEvaluation()) return false;
        if (self.get() == null) return false;
        skill.onPressed(this, entity, keyNumber, mode);
        return true;
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        return skill.onHeld(this, entity, heldTicks, mode);
    }

    /** Fires RELEASE_SKILL; unless a listener interrupts, the skill reacts to the key release. */
    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        Changeable<ManasSkillInstance> self = Changeable.of(this);
        Changeable<Integer> ticks = Changeable.of(heldTicks);
        if (SkillEvents.RELEASE_SKILL.invoker().releaseSkill(self, entity, keyNumber, mode, ticks).interruptsFurtherEvaluation()) return;
        if (self.get() != null) skill.onRelease(this, entity, ticks.get(), keyNumber, mode);
    }

    public void onToggleOn(LivingEntity entity) { skill.onToggleOn(this, entity); }

    public void onToggleOff(LivingEntity entity) { skill.onToggleOff(this, entity); }

    public void onLearnSkill(LivingEntity entity) { skill.onLearnSkill(this, entity); }

    public void onForgetSkill(LivingEntity entity) { skill.onForgetSkill(this, entity); }
}
