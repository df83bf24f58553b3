/*
 * Defines a tamable homunculus whose body, tasks and mana ceiling come from a HomunculusPlan.
 * bornFrom stores the plan's values and calls applyDesign, and setBody does the same for the mana
 * ceiling alone. applyDesign sets each attribute to a base value plus per-point tuning times the
 * design's points, and grants skills for the design's mods; health and spirit are then filled to
 * the new maxima. Stronger tiers override only the four array hooks, which applyDesign reads in a
 * fixed index order. Tasks, design, mana ceiling and the nine-slot pack are saved to NBT, and
 * loading rebuilds the body through applyDesign.
 */
package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusInventoryMenu;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;

/**
 * A Homunculus – the tier above the {@link LesserHomunculusEntity}. Its body
 * is built from the plan's {@link HomunculusPlan.Design}, it carries the
 * plan's tasks and a small inventory pack, and it may use any Magecraft.
 */
public class HomunculusEntity extends LesserHomunculusEntity {

    /**
     * Tier defaults shared by createAttributes and baseStats; GreaterHomunculusEntity declares its
     * own constants with the same names and overrides baseStats, so applyDesign uses whichever
     * tier's array is returned.
     */
    public static final double BASE_HEALTH = 60.0;
    public static final double BASE_ATTACK = 6.0;
    public static final double BASE_SPEED = 0.30;
    public static final double BASE_ARMOUR = 6.0;

    /**
     * Added per speed point on top of a fixed 4.0 attack speed in applyDesign; two speed points
     * give 4.0 + 2 × 0.4 = 4.8.
     */
    public static final double ATTACK_SPEED_PER_LEVEL = 0.4;

    /** The tasks this homunculus is set on. */
    private List<HomunculusPlan.Task> taskList = List.of(HomunculusPlan.Task.FOLLOW_FIGHT);
    /** The baked design – always read through, never edited live. */
    private HomunculusPlan.Design design = HomunculusPlan.Design.none();
    /** The Mana ceiling this homunculus was built with. */
    private int magecraftMp;
    /** The homunculus's own inventory – a nine-slot pack it can be given to carry. */
    private final SimpleContainer pack = new SimpleContainer(9);

    public HomunculusEntity(EntityType<? extends HomunculusEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Registered defaults that applyDesign overwrites once a design is applied, except follow
     * range, which falls back to the type's registered default when the senses mod is absent.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, BASE_ATTACK)
                .add(Attributes.MOVEMENT_SPEED, BASE_SPEED)
                .add(Attributes.ARMOR, BASE_ARMOUR)
                .add(Attributes.ATTACK_SPEED, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** This homunculus's own inventory. */
    public SimpleContainer pack() {
        return pack;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only its owner, with an empty hand and not sneaking, opens the inventory.
        if (isOwnedBy(player) && player.getItemInHand(hand).isEmpty() && !player.isShiftKeyDown()) {
            // The menu is opened only on the server, and the entity's id is written into the extra
            // data sent with it.
            if (!level().isClientSide && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new HomunculusInventoryMenu(id, inventory, this),
                        getDisplayName()),
                        buf -> buf.writeVarInt(getId()));
            }
            // Returns SUCCESS on the client and CONSUME on the server, and the inherited
            // interaction is skipped.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Any other player, a filled hand or sneaking falls through to the inherited interaction.
        return super.mobInteract(player, hand);
    }

    @Override
    protected void stash(ItemStack stack) {
        // The pack answers first; whatever it cannot hold goes to the base stash.
        ItemStack left = pack.addItem(stack);
        // addItem returns the part of the stack that did not fit; only a non-empty remainder is
        // passed on.
        if (!left.isEmpty()) super.stash(left);
    }

    @Override
    public void die(DamageSource source) {
        // Pack contents drop at the entity's position on the server before the inherited death
        // runs.
        if (!level().isClientSide) Containers.dropContents(level(), blockPosition(), pack);
        super.die(source);
    }

    /** The baked design. */
    public HomunculusPlan.Design design() {
        return design;
    }

    @Override
    public List<HomunculusPlan.Task> tasks() {
        return taskList;
    }

    @Override
    public int maxMp() {
        // Zero until bornFrom, setBody or a load sets it.
        return magecraftMp;
    }

    @Override
    protected boolean allows(Magecraft skill) {
        // Every Magecraft skill is allowed on this tier.
        return true;
    }

    /**
     * distSqr is a squared distance, so 64 means 8 blocks; a target 10 blocks away gives 100 > 64
     * and mode 1.
     */
    @Override
    protected int wireMode(double distSqr) {
        // Mode 1 beyond 8 blocks, mode 0 within.
        return distSqr > 64.0 ? 1 : 0;
    }

    @Override
    protected double detectRadius() {
        // The senses mod doubles the detection radius from 16 to 32; separately, applyDesign
        // raises follow range for the same mod.
        return design.has(HomunculusPlan.Mod.SENSES) ? 32.0 : 16.0;
    }

    @Override
    protected boolean canGrapple() {
        return true;
    }

    @Override
    protected boolean worker() {
        // Worker behaviour stays off unless the baked design carries the WORKER mod.
        return design.has(HomunculusPlan.Mod.WORKER);
    }

    @Override
    protected Component roleText() {
        return Component.translatable("fate_tensura_addon.homunculus.role.all");
    }

    @Override
    public void bornFrom(HomunculusPlan plan, UUID maker) {
        // The parent's handling runs first, then this tier's fields are overwritten from the plan.
        super.bornFrom(plan, maker);
        // An empty task list in the plan falls back to FOLLOW_FIGHT, so the list is not left
        // empty.
        this.taskList = plan.tasks().isEmpty() ? List.of(HomunculusPlan.Task.FOLLOW_FIGHT) : plan.tasks();
        this.design = plan.design();
        this.magecraftMp = plan.maxMp();
        // Attributes are rebuilt before the refill because setHealth and fillSpirit read the new
        // maxima; refilling first would leave the old maximum.
        applyDesign();
        this.setHealth(this.getMaxHealth());
        fillSpirit();
    }

    /** One design mod, and the skill it bakes in. */
    private record ModSkill(HomunculusPlan.Mod mod, Supplier<ManasSkill> skill) {}

    /** The skills granted by design mods, one per mod. */
    private static final List<ModSkill> RESISTANCES = List.of(
            new ModSkill(HomunculusPlan.Mod.FIRE_RESISTANCE,       () -> ResistanceSkills.FLAME_ATTACK_RESISTANCE.get()),
            new ModSkill(HomunculusPlan.Mod.COLD_RESISTANCE,       () -> ResistanceSkills.COLD_RESISTANCE.get()),
            new ModSkill(HomunculusPlan.Mod.POISON_RESISTANCE,     () -> ResistanceSkills.POISON_RESISTANCE.get()),
            new ModSkill(HomunculusPlan.Mod.PHYSICAL_RESISTANCE,   () -> ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get()),
            new ModSkill(HomunculusPlan.Mod.MAGIC_RESISTANCE,      () -> ResistanceSkills.MAGIC_RESISTANCE.get()),
            new ModSkill(HomunculusPlan.Mod.REGENERATION,          () -> CommonSkills.SELF_REGENERATION.get()),
            new ModSkill(HomunculusPlan.Mod.GREATER_REGENERATION,  () -> ExtraSkills.ULTRASPEED_REGENERATION.get()),
            new ModSkill(HomunculusPlan.Mod.FIRE_NULLIFICATION,    () -> ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get()),
            new ModSkill(HomunculusPlan.Mod.COLD_NULLIFICATION,    () -> ResistanceSkills.COLD_NULLIFICATION.get()),
            new ModSkill(HomunculusPlan.Mod.POISON_NULLIFICATION,  () -> ResistanceSkills.POISON_NULLIFICATION.get()),
            new ModSkill(HomunculusPlan.Mod.PHYSICAL_NULLIFICATION, () -> ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get()),
            new ModSkill(HomunculusPlan.Mod.MAGIC_NULLIFICATION,   () -> ResistanceSkills.MAGIC_NULLIFICATION.get()),
            new ModSkill(HomunculusPlan.Mod.MAGIC_SENSE,           () -> ExtraSkills.MAGIC_SENSE.get())
    );

    // ---- Body ----
    // The base stats are the tier's; the design's points add to them through
    // the tier's own tuning.

    protected double[] baseStats() {
        // applyDesign reads indices in the order health, attack, speed, armour; overriding tiers
        // must keep this layout.
        return new double[]{BASE_HEALTH, BASE_ATTACK, BASE_SPEED, BASE_ARMOUR};
    }

    protected double[] perLevel() {
        // Amount added per design point, in the same index order as baseStats.
        return new double[]{20.0, 2.0, 0.02, 3.0};
    }

    protected double[] spirit() {
        // Spirit pool base and amount added per health point; there is no separate spirit stat.
        return new double[]{90.0, 60.0};
    }

    protected double[] toughness() {
        // Armour toughness base and amount added per armour point; this tier starts at zero
        // toughness.
        return new double[]{0.0, 1.0};
    }

    protected void setBody(int magecraftMp) {
        // Repeats the last steps of bornFrom for a new mana ceiling; the current design and tasks
        // are kept.
        this.magecraftMp = magecraftMp;
        applyDesign();
        this.setHealth(this.getMaxHealth());
        fillSpirit();
    }

    /** Top the spirit pool up to its maximum. */
    private void fillSpirit() {
        // Spirit is held in the existence storage and is changed only on the server.
        if (this.level().isClientSide) return;
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        // Reads the attribute, so it must run after applyDesign has set MAX_SPIRITUAL_HEALTH.
        existence.setSpiritualHealth(this.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        // Flags the storage as changed after the write.
        existence.markDirty();
    }

    /** Build the body from the design – each dial is the tier's base plus that
     *  tier's tuning times the points it was given. The senses mod widens the
     *  follow range, and each skill mod grants its skill. */
    private void applyDesign() {
        // Example for this tier with 3 health, 2 speed and 2 armour points: max health 60 + 3 × 20
        // = 120, speed 0.30 + 2 × 0.02 = 0.34, attack speed 4.8, armour 6 + 2 × 3 = 12, toughness
        // 0 + 2 × 1 = 2, spirit 90 + 3 × 60 = 270.
        double[] b = baseStats();
        double[] per = perLevel();
        double[] spirit = spirit();
        double[] tough = toughness();

        // Each point type feeds two attributes: health points raise max health and the spirit
        // pool, speed points raise movement and attack speed, and armour points raise armour and
        // toughness.
        int health = design.level(HomunculusPlan.Stat.HEALTH);
        int speed = design.level(HomunculusPlan.Stat.SPEED);
        // Without the senses mod, follow range is reset to the type's registered default instead
        // of being left alone, so a design without the mod removes any earlier widening.
        int armour = design.level(HomunculusPlan.Stat.ARMOUR);
        set(Attributes.MAX_HEALTH, b[0] + health * per[0]);
        set(Attributes.ATTACK_DAMAGE, b[1] + design.level(HomunculusPlan.Stat.ATTACK) * per[1]);
        set(Attributes.MOVEMENT_SPEED, b[2] + speed * per[2]);
        set(Attributes.ATTACK_SPEED, 4.0 + speed * ATTACK_SPEED_PER_LEVEL);
        set(Attributes.ARMOR, b[3] + armour * per[3]);
        set(Attributes.ARMOR_TOUGHNESS, tough[0] + armour * tough[1]);
        set(TensuraAttributes.MAX_SPIRITUAL_HEALTH, spirit[0] + health * spirit[1]);

        set(Attributes.FOLLOW_RANGE, design.has(HomunculusPlan.Mod.SENSES) ? 48.0
                : DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) this.getType())
                        .getBaseValue(Attributes.FOLLOW_RANGE));

        // Attributes are set on both sides; skills are granted only on the server.
        if (this.level().isClientSide) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ModSkill resist : RESISTANCES) {
            // A skill is learned only if it is missing, so repeated calls from setBody and every
            // load do not relearn it; nothing here removes a skill when its mod is gone.
            if (design.has(resist.mod()) && skills.getSkill(resist.skill().get()).isEmpty()) {
                skills.learnSkill(resist.skill().get());
            }
        }
    }

    private void set(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        // Skips an attribute the entity lacks and does not rewrite a value that has not changed.
        if (instance != null && instance.getBaseValue() != value) instance.setBaseValue(value);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag list = new ListTag();
        // Tasks are saved by enum name, which readAdditionalSaveData maps back with valueOf.
        for (HomunculusPlan.Task t : taskList) list.add(StringTag.valueOf(t.name()));
        tag.put("Tasks", list);
        tag.put("Design", design.save());
        tag.putInt("MagecraftMp", magecraftMp);
        // The pack needs registry access to serialise its item stacks.
        tag.put("Pack", pack.createTag(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        List<HomunculusPlan.Task> read = new ArrayList<>();
        // Type 8 selects string tags from the list; the type 10 used for the pack selects compound
        // tags.
        for (Tag t : tag.getList("Tasks", 8)) {
            try {
                // Names that match no Task are dropped silently, and the load continues.
                read.add(HomunculusPlan.Task.valueOf(t.getAsString()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // If no saved name was valid, the current task list (FOLLOW_FIGHT by default) is kept;
        // otherwise an immutable copy of the read list is stored.
        if (!read.isEmpty()) this.taskList = List.copyOf(read);
        // A missing Design tag reads as an empty compound, which Design.load then receives.
        this.design = HomunculusPlan.Design.load(tag.getCompound("Design"));
        this.magecraftMp = tag.getInt("MagecraftMp");
        this.pack.fromTag(tag.getList("Pack", 10), this.registryAccess());
        // This tier's fields are restored before the parent's read runs.
        super.readAdditionalSaveData(tag);

        // Rebuilds the attributes from the loaded design and grants any missing mod skills; unlike
        // bornFrom, it does not refill health or spirit.
        applyDesign();
    }
}
