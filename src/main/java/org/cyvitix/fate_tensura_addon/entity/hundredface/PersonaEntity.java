/*
 * A tamable body that stands in the world for one persona record kept by a host, copying that
 * record's sex, form, stage, skills and belongings onto itself. become prepares a fresh body, and
 * then tick checks the record once per second. If the record no longer names this entity as its
 * body, the body discards itself. Otherwise it re-applies stage and shape, and writes position,
 * health, belongings and orders back into the record. A 41-slot container is the single store of
 * belongings, and wear mirrors it into equipment. During server AI steps, tickCasting sorts
 * learned skills by combat use, charges a random one that suits the situation and then releases
 * it.
 */
package org.cyvitix.fate_tensura_addon.entity.hundredface;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MedbWarriors;
import org.cyvitix.fate_tensura_addon.config.race.HundredFaceConfig;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.persona.PersonaBody;
import org.cyvitix.fate_tensura_addon.persona.PersonaForm;
import org.cyvitix.fate_tensura_addon.persona.PersonaMenu;
import org.cyvitix.fate_tensura_addon.persona.Personas;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.HundredFaceRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

public class PersonaEntity extends TensuraTamableEntity implements ISubordinate, PersonaBody {
    /**
     * Slots 0-35 are the main inventory, 36-39 are boots, leggings, chestplate and helmet (see
     * wear), and 40 is the offhand.
     */
    public static final int INVENTORY = 41;
    /**
     * Synced so clients see the sex that reshape and become set, and false until one of them runs.
     */
    private static final EntityDataAccessor<Boolean> FEMALE =
            SynchedEntityData.defineId(PersonaEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced id of the body's form, resolved by form(); it stays empty until a persona or saved
     * data sets it.
     */
    private static final EntityDataAccessor<String> FORM =
            SynchedEntityData.defineId(PersonaEntity.class, EntityDataSerializers.STRING);

    /**
     * Looked up in the host each second by tick; while it is null the lookup fails and the body
     * discards itself.
     */
    @Nullable private UUID persona; // the persona this body wears
    /**
     * The ascension stage last applied, and -1 until applyStage first runs. Because tick compares
     * it with the host's stage, a mismatch triggers a re-application.
     */
    private int stage = -1;
    private final SimpleContainer items = new SimpleContainer(INVENTORY);
    /**
     * Hotbar index of the held weapon; wear clamps it into 0-8.
     */
    private int selected;

    public PersonaEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Zero drop chance on every slot, because equipment only mirrors the container and die
        // drops the container itself.
        for (var slot : EquipmentSlot.values()) setDropChance(slot, 0);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        // Starting values only; applyStage later replaces the base health, attack and speed.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 20).add(Attributes.ATTACK_DAMAGE, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.32).add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FEMALE, false);
        builder.define(FORM, "");
    }

    /**
     * Can be null when the synced id names no known form.
     */
    @Nullable @Override public PersonaForm form() { return PersonaForm.byId(entityData.get(FORM)); }

    public void reshape(Personas.Persona p) {
        entityData.set(FEMALE, p.female);
        entityData.set(FORM, p.form);
        PersonaForm order = form();
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        // A form's height becomes the scale, and the scale falls back to 1 when there is no form.
        if (scale != null) scale.setBaseValue(order == null ? 1 : order.height);
        // Uses the current stage, so a body's stage must be applied before it is reshaped.
        Personas.applyAlloc(this, p, false, stage);
        // Resizes the bounding box to match the new scale attribute.
        refreshDimensions();
    }

    @Override public boolean female() { return entityData.get(FEMALE); }
    @Nullable public UUID persona() { return persona; }

    /** Set up a fresh clone's body. */
    public void become(Personas.Host host, Personas.Persona p) {
        persona = p.id;
        entityData.set(FEMALE, p.female);
        setCustomName(Component.literal(p.name));
        setCustomNameVisible(false);
        setOwnerUUID(host.owner);
        setTame(true, true);
        setBehaviour(0);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) existence.setPermanentOwner(host.owner);
        // Runs before reshape so that the stage field is set when applyAlloc receives it, and so
        // the maximum health is final before health is scaled below.
        applyStage(host.stage);
        reshape(p);
        // The persona stores health as a fraction of the maximum. For example, 0.5 with a maximum
        // of 40 gives 20, and the floor of 1 keeps a stored 0 from spawning a dead body.
        setHealth(Math.max(1, p.health * getMaxHealth()));
        Personas.give(this, p.skills);
        loadItems(p.inventory, level().registryAccess());
        selected = p.selected;
        // Equips the loaded armor and the selected weapon at once instead of waiting for the tick.
        wear();
    }

    // ---- belongings ----

    public SimpleContainer items() { return items; }

    public int selected() { return selected; }

    /**
     * Maps a container index to the slot number of a vanilla player inventory. Indices 0-35 stay
     * the same, 36-39 become 100-103 (38 → 102), and any other index, in practice 40, becomes 150.
     */
    private static int vanilla(int index) {
        return index < 36 ? index : index < 40 ? 100 + index - 36 : 150;
    }

    private static int ours(int vanilla) {
        // The inverse of vanilla: 101 → 37 and 150 → 40. Any other number, such as 40 or 120,
        // gives -1 and its stack is skipped.
        return vanilla < 36 ? vanilla : vanilla >= 100 && vanilla < 104 ? 36 + vanilla - 100 : vanilla == 150 ? 40 : -1;
    }

    public void loadItems(net.minecraft.nbt.ListTag list, HolderLookup.Provider registries) {
        items.clearContent();
        for (Tag t : list) {
            CompoundTag tag = (CompoundTag) t;
            // Slot is stored as a signed byte, so 150 reads back as -106. Masking with 0xFF
            // restores 150 before mapping.
            int index = ours(tag.getByte("Slot") & 0xFF);
            // A stack that fails to parse leaves its slot empty instead of aborting the load.
            if (index >= 0) items.setItem(index, ItemStack.parse(registries, tag).orElse(ItemStack.EMPTY));
        }
    }

    public net.minecraft.nbt.ListTag saveItems(HolderLookup.Provider registries) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < INVENTORY; i++) {
            ItemStack stack = items.getItem(i);
            // Only occupied slots are written, so an empty container saves as an empty list.
            if (stack.isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.putByte("Slot", (byte) vanilla(i));
            list.add(stack.save(registries, tag));
        }
        return list;
    }

    /** Wear the armor and hold the chosen weapon. */
    private void wear() {
        setItemSlot(EquipmentSlot.FEET, items.getItem(36));
        setItemSlot(EquipmentSlot.LEGS, items.getItem(37));
        setItemSlot(EquipmentSlot.CHEST, items.getItem(38));
        setItemSlot(EquipmentSlot.HEAD, items.getItem(39));
        setItemSlot(EquipmentSlot.OFFHAND, items.getItem(40));
        // Clamped to the hotbar, so a selected value of 12 holds slot 8 and -1 holds slot 0.
        setItemSlot(EquipmentSlot.MAINHAND, items.getItem(Math.max(0, Math.min(8, selected))));
    }

    public void obey(int command, boolean sit) {
        setOwnerCommand(command);
        setOrderedToSit(sit);
        setInSittingPose(sit);
        // A wandering body re-anchors its wander point to where it stands when the order is given.
        if (isWandering()) setWanderPos(blockPosition());
    }

    /** Opens this body's belongings for the given player. */
    public void openBelongings(ServerPlayer player) {
        // The menu works on the live container, so edits land directly in items and are picked up
        // by wear and saveItems.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new PersonaMenu(id, inventory, items, this), getName()));
    }

    private void applyStage(int stage) {
        this.stage = stage;
        HundredFaceConfig config = ConfigRegistry.getConfig(HundredFaceConfig.class);
        // Stages 1-4 pick an ascension config, and any other value, including -1, uses the base
        // config.
        RaceConfig.Default order = switch (stage) {
            case 1 -> config.FirstAscension;
            case 2 -> config.SecondAscension;
            case 3 -> config.ThirdAscension;
            case 4 -> config.LastAscension;
            default -> config.Base;
        };
        // The ratio is taken before the maximum changes so that current health keeps its
        // proportion. For example, 15 of 20 is 0.75, and a new maximum of 60 gives 45.
        float ratio = getHealth() / getMaxHealth();
        setBase(Attributes.MAX_HEALTH, 20 + order.getMaxHealth());
        setBase(Attributes.ATTACK_DAMAGE, 1 + order.getAttack());
        setBase(Attributes.MOVEMENT_SPEED, 0.30 + order.getMovementSpeed());
        setBase(TensuraAttributes.MAX_SPIRITUAL_HEALTH, order.getMaxSpiritualHealth());
        setHealth(Math.max(1, ratio * getMaxHealth()));

        // Its magicule pool; keepAwake tops it up.
        getPersistentData().putDouble("fate_persona_mp", (order.getMinMagicule() + order.getMaxMagicule()) / 2.0);

        // Learn the stage's skills, free of magicule cost.
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        // A skill that is already learned is skipped, so re-applying a stage never learns a
        // duplicate.
        for (TensuraSkill skill : HundredFaceRace.skills(stage)) if (skills.getSkill(skill).isEmpty()) {
            var instance = skill.createDefaultInstance();
            instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            skills.learnSkill(instance, null);
        }
        // Runs on every stage application, re-setting the active flag whenever the body has the
        // skill.
        skills.getSkill(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get()).ifPresent(instance -> {
            instance.getOrCreateTag().putBoolean("fate_consort_yu_presence_concealment_active", true);
            instance.markDirty();
        });
    }

    private void setBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = getAttribute(attribute);
        // An attribute the entity lacks is silently skipped.
        if (instance != null) instance.setBaseValue(value);
    }

    private void keepAwake() {
        // A pool of at least 1000 is assumed even when nothing was stored.
        double pool = Math.max(1000, getPersistentData().getDouble("fate_persona_mp"));
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) return;
        // Raises the maximum up to the pool but never lowers a larger maximum.
        if (EnergyHelper.getMaxMagicule(this) < pool) EnergyHelper.setMaxMagicule(this, pool);
        double max = EnergyHelper.getMaxMagicule(this);
        // Refills only once the magicule count drops below half. For example, with a maximum of
        // 2000 and 900 left, a gain of 1100 is requested.
        if (existence.getMagicule() < max * 0.5) {
            EnergyHelper.gainMagicule(this, max - existence.getMagicule(), EnergyHelper.GainType.NORMAL);
        }
    }

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;

        // The top-up runs on the first tick and then once per second.
        if (tickCount == 1 || tickCount % 20 == 0) keepAwake();
        // Re-equips every 10 ticks so that menu edits to the container show up on the body.
        if (tickCount % 10 == 0) wear();

        // The persona sync runs once per second at offset 7 (ticks 7, 27, 47 and so on), which
        // keeps it off the keepAwake ticks.
        if (tickCount % 20 != 7) return;
        UUID owner = getOwnerUUID();
        Personas.Host host = owner == null ? null : Personas.of(level.getServer(), owner);
        Personas.Persona p = host == null || persona == null ? null : host.get(persona);
        // The body is discarded when the owner, host or record is missing, or when the record now
        // names a different body entity.
        if (p == null || !getUUID().equals(p.body)) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(0.5), getZ(), 12, 0.3, 0.6, 0.3, 0.02);
            discard();
            return;
        }

        if (host.stage != stage) applyStage(host.stage);
        // A full reshape happens only when form or sex changed; otherwise just the allocation is
        // re-applied.
        if (p.form.equals(entityData.get(FORM)) && p.female == female()) Personas.applyAlloc(this, p, false, stage);
        else reshape(p);

        // The record receives the body's current state, so the host keeps where and how it is even
        // after the body is gone.
        p.dimension = level.dimension().location().toString();
        p.x = getX();
        p.y = getY();
        p.z = getZ();
        p.yaw = getYRot();
        p.health = getHealth() / getMaxHealth();
        p.inventory = saveItems(level.registryAccess());
        p.command = getOwnerCommand();
        p.sitting = isOrderedToSit();
        p.selected = selected;
        // Marks the host's data dirty every ten seconds (ticks 207, 407 and so on), not every
        // second.
        if (tickCount % 200 == 7) Personas.dirty(level.getServer());
    }

    @Override protected void customServerAiStep() {
        super.customServerAiStep();
        tickCasting();
    }

    // ---- combat arts ----

    private enum Use { MELEE, RANGED, BUFF, HEAL }

    /** Magic package suffixes whose spells are cast at range. */
    private static final java.util.List<String> ATTACK_MAGIC = java.util.List.of(
            "aspectual.earth", "aspectual.explosion", "aspectual.fire", "aspectual.ice",
            "aspectual.lightning", "aspectual.water", "aspectual.wind",
            "spiritual.darkness", "spiritual.earth", "spiritual.fire", "spiritual.light", "spiritual.water", "spiritual.wind");

    /** Sorts a skill by how it is used in combat, judged by its package. */
    @Nullable
    private static Use use(ManasSkill skill) {
        // A skill for which bound is true is never cast by the body.
        if (Personas.bound(skill)) return null;
        if (MedbWarriors.isCombatArt(skill)) {
            // A combat art from a package ending in ".melee" is used up close, and any other
            // combat art is used at range.
            return skill.getClass().getPackageName().endsWith(".melee") ? Use.MELEE : Use.RANGED;
        }
        if (skill instanceof Magic) {
            String pkg = skill.getClass().getPackageName();
            if (pkg.endsWith(".enhancement")) return Use.BUFF;
            if (pkg.endsWith(".recovery")) return Use.HEAL;
            // Wall spells are excluded even when they come from an attack package.
            if (skill.getClass().getSimpleName().contains("Wall")) return null;
            for (String kind : ATTACK_MAGIC) if (pkg.endsWith(kind)) return Use.RANGED;
            return null;
        }
        // Only magecraft of the MAGECRAFT category is cast; other categories and unmatched skills
        // return null and are never chosen.
        if (skill instanceof Magecraft crafted && crafted.category() == MagecraftCategory.MAGECRAFT) return Use.RANGED;
        return null;
    }

    /** How long the art is held before it is released, read from its casting time or its config. */
    private int chargeTicks(ManasSkillInstance instance) {
        ManasSkill skill = instance.getSkill();
        // Magic and magecraft report their own casting time, with mode 0.
        if (skill instanceof Magic magic) return magic.getCastingTime(instance, this, 0);
        if (skill instanceof Magecraft magecraft) return magecraft.castTime(instance, this, 0);
        try {
            // Other skills fall back to a static CONFIG field, reading the first public int field
            // among the three names.
            java.lang.reflect.Field field = skill.getClass().getDeclaredField("CONFIG");
            field.setAccessible(true);
            Object config = field.get(null);
            for (String name : new String[]{"chargeTick", "holdTime", "castTime"}) {
                try {
                    return config.getClass().getField(name).getInt(config);
                } catch (NoSuchFieldException ignored) {
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        // Any reflection failure ends here and returns 0, including a null config or a matching
        // field that is not an int.
        return 0; // instant
    }

    /** The art being charged; {@code castCooldown} counts down the rest between casts. */
    @Nullable
    private ManasSkillInstance casting;
    /**
     * Ticks charged so far for the current art.
     */
    private int held;
    /**
     * Tick count at which the current art is released, set when the cast starts.
     */
    private int charge;
    /**
     * The first cast cannot start until 40 AI steps have passed.
     */
    private int castCooldown = 40;

    private void tickCasting() {
        LivingEntity target = getTarget();

        if (casting != null) {
            if (target != null) lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            // Keep charging until the charge time is reached or a living target is lost.
            if (held < charge && (target == null || target.isAlive())) {
                held++;
                casting.onHeld(this, held, 0);
                return;
            }
            // Release happens when the charge is full or the target has died; a target that merely
            // vanishes does not stop the charge.
            casting.onRelease(this, held, 0, 0);
            casting.markDirty();
            casting = null;
            // The rest between casts is 40 to 99 steps.
            castCooldown = 40 + random.nextInt(60);
            return;
        }

        if (castCooldown > 0) {
            castCooldown--;
            return;
        }
        if (target == null || !target.isAlive()) return;

        double dist = distanceTo(target);
        // Below half health, recovery spells become eligible.
        boolean hurt = getHealth() < getMaxHealth() * 0.5F;
        java.util.List<ManasSkillInstance> ready = new java.util.ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(this).getLearnedSkills()) {
            Use use = use(instance.getSkill());
            // Skills with no combat use, or with negative mastery, are never picked.
            if (use == null || instance.getMastery() < 0) continue;
            if (instance.onCoolDown(0)) continue;
            if (!instance.canInteractSkill(this)) continue;
            boolean fits = switch (use) {
                case MELEE -> dist < 4.5;
                case RANGED -> dist > 3 && dist < 24 && hasLineOfSight(target);
                // A buff qualifies on about one chance in four each time the list is built.
                case BUFF -> random.nextInt(4) == 0;                  // one chance in four
                case HEAL -> hurt;                                    // only when below half health
            };
            if (fits) ready.add(instance);
        }
        if (ready.isEmpty()) {
            castCooldown = 10; // check again soon
            return;
        }

        // One eligible art is picked at random, with equal odds.
        casting = ready.get(random.nextInt(ready.size()));
        held = 0;
        // The two extra ticks mean even an instant art is held briefly. A casting time of 30 gives
        // 32, a negative time gives 2, and 500 is capped at 200.
        charge = Math.min(200, Math.max(0, chargeTicks(casting)) + 2); // capped at 200 ticks
        lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // The art is pressed now, held through onHeld on later steps and released in the branch
        // above.
        casting.onPressed(this, 0, 0);
    }

    @Override public void die(DamageSource source) {
        super.die(source);
        // Only an owned body that wears a persona drops belongings and reports its death.
        if (!(level() instanceof ServerLevel level) || getOwnerUUID() == null || persona == null) return;
        level.sendParticles(ParticleTypes.SOUL, getX(), getY(0.5), getZ(), 20, 0.3, 0.6, 0.3, 0.03);
        // The container itself is dropped, since equipment drop chances are zero.
        Containers.dropContents(level, blockPosition(), items);
        // Tells the host that this persona's body died.
        Personas.bodyDied(level.getServer(), getOwnerUUID(), persona);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (persona != null) tag.putUUID("Persona", persona);
        tag.putBoolean("Female", female());
        tag.putString("Form", entityData.get(FORM));
        tag.put("Belongings", saveItems(registryAccess()));
        tag.putInt("Selected", selected);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persona = tag.hasUUID("Persona") ? tag.getUUID("Persona") : null;
        entityData.set(FEMALE, tag.getBoolean("Female"));
        entityData.set(FORM, tag.getString("Form"));
        // Type 10 asks for compound entries only, which is what loadItems expects.
        loadItems(tag.getList("Belongings", 10), registryAccess());
        selected = tag.getInt("Selected");
        // Restores equipment from the loaded container straight away.
        wear();
    }

    // ---- belonging to the owner ----

    @Override public boolean isAlliedTo(Entity other) {
        UUID owner = getOwnerUUID();
        // The owner and every other persona body with the same owner count as allies.
        if (owner != null && (other.getUUID().equals(owner)
                || other instanceof PersonaEntity mate && owner.equals(mate.getOwnerUUID()))) return true;
        return super.isAlliedTo(other);
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        Entity by = source.getEntity();
        // Damage from the owner or an ally is refused outright.
        if (by != null && getOwnerUUID() != null && (by.getUUID().equals(getOwnerUUID()) || isAlliedTo(by))) return false;
        return super.hurt(source, amount);
    }

    /**
     * The body drops no loot or experience, cannot be bred or fed, and never despawns for
     * distance.
     */
    @Override protected boolean shouldDropLoot() { return false; }
    @Override public boolean shouldDropExperience() { return false; }
    @Override public boolean isFood(ItemStack stack) { return false; }
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.15, 6, 2.5F) {
            // Following the owner pauses while the body is wandering and resumes when it is not.
            @Override public boolean canUse() { return !isWandering() && super.canUse(); }
            @Override public boolean canContinueToUse() { return !isWandering() && super.canContinueToUse(); }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Hostile mobs are hunted only when they are not allies. The arguments ask for line of
        // sight but not a reachable path.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 5, true, false,
                entity -> entity instanceof Enemy && !isAlliedTo(entity)));
    }

    @Override public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        // The body never attacks its owner, an ally, or a pet tamed by the same owner.
        return target != owner && !isAlliedTo(target)
                && !(target instanceof TamableAnimal pet && owner.getUUID().equals(pet.getOwnerUUID()));
    }
}
