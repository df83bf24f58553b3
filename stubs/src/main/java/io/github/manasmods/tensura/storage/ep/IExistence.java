// Stand-in for Tensura's IExistence: a living entity's energy pools (magicule, aura), spiritual health and standing.
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Current magicule and aura never go above the entity's maxima (EnergyHelper) nor below 0. A new
 * existence starts with full pools and full spiritual health.
 */
public class IExistence {
    private final LivingEntity owner;
    private double magicule;
    private double aura;
    private double spiritualHealth;
    private boolean spiritualForm;
    private boolean demonLordSeed;
    private boolean trueDemonLord;
    private boolean trueHero;
    private Alignment alignment = Alignment.NEUTRAL;
    @Nullable
    private UUID permanentOwner;
    @Nullable
    private UUID temporaryOwner;
    @Nullable
    private UUID summoner;
    private boolean dirty;

    public IExistence(LivingEntity owner) {
        this.owner = owner;
        this.magicule = value(owner, TensuraAttributes.MAX_MAGICULE);
        this.aura = value(owner, TensuraAttributes.MAX_AURA);
        this.spiritualHealth = value(owner, TensuraAttributes.MAX_SPIRITUAL_HEALTH);
    }

    private static double value(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }

    public double getMagicule() { return magicule; }

    public void setMagicule(double magicule) { this.magicule = Math.max(0, Math.min(magicule, EnergyHelper.getMaxMagicule(owner))); }

    public double getAura() { return aura; }

    public void setAura(double aura) { this.aura = Math.max(0, Math.min(aura, EnergyHelper.getMaxAura(owner))); }

    /** Existence points: current magicule plus current aura. */
    public double getEP() { return magicule + aura; }

    public double getSpiritualHealth() { return spiritualHealth; }

    public void setSpiritualHealth(double spiritualHealth) { this.spiritualHealth = Math.max(0, spiritualHealth); }

    public boolean isSpiritualForm() { return spiritualForm; }

    public void setSpiritualForm(boolean spiritualForm) { this.spiritualForm = spiritualForm; }

    public boolean isDemonLordSeed() { return demonLordSeed; }

    public void setDemonLordSeed(boolean demonLordSeed) { this.demonLordSeed = demonLordSeed; }

    public boolean isTrueDemonLord() { return trueDemonLord; }

    public boolean isTrueHero() { return trueHero; }

    public Alignment getAlignment() { return alignment; }

    /** The entity's name as the existence records it. */
    public String getName() { return owner.getName().getString(); }

    @Nullable
    public UUID getPermanentOwner() { return permanentOwner; }

    public void setPermanentOwner(@Nullable UUID owner) { this.permanentOwner = owner; }

    @Nullable
    public UUID getTemporaryOwner() { return temporaryOwner; }

    public void setTemporaryOwner(@Nullable UUID owner) { this.temporaryOwner = owner; }

    public void setSummoner(@Nullable UUID summoner) { this.summoner = summoner; }

    /** Marks the existence changed: it is sent to the clients that see its owner at the next sync. */
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    /** Everything the existence holds, as its sync sends it. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("Magicule", magicule);
        tag.putDouble("Aura", aura);
        tag.putDouble("SpiritualHealth", spiritualHealth);
        tag.putBoolean("SpiritualForm", spiritualForm);
        tag.putBoolean("DemonLordSeed", demonLordSeed);
        tag.putBoolean("TrueDemonLord", trueDemonLord);
        tag.putBoolean("TrueHero", trueHero);
        tag.putString("Alignment", alignment.name());
        if (permanentOwner != null) tag.putUUID("PermanentOwner", permanentOwner);
        if (temporaryOwner != null) tag.putUUID("TemporaryOwner", temporaryOwner);
        if (summoner != null) tag.putUUID("Summoner", summoner);
        return tag;
    }

    /** Takes every value from a saved existence as it is (no clamping to the owner's maxima). */
    public void load(CompoundTag tag) {
        magicule = tag.getDouble("Magicule");
        aura = tag.getDouble("Aura");
        spiritualHealth = tag.getDouble("SpiritualHealth");
        spiritualForm = tag.getBoolean("SpiritualForm");
        demonLordSeed = tag.getBoolean("DemonLordSeed");
        trueDemonLord = tag.getBoolean("TrueDemonLord");
        trueHero = tag.getBoolean("TrueHero");
        alignment = Alignment.valueOf(tag.getString("Alignment"));
        permanentOwner = tag.hasUUID("PermanentOwner") ? tag.getUUID("PermanentOwner") : null;
        temporaryOwner = tag.hasUUID("TemporaryOwner") ? tag.getUUID("TemporaryOwner") : null;
        summoner = tag.hasUUID("Summoner") ? tag.getUUID("Summoner") : null;
    }
}
