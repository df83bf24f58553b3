// Stand-in for Minecraft's LivingEntity: health and damage, attributes, effects, equipment, item use and death.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker(this);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain;
    private float health;
    private float absorptionAmount;
    protected float lastHurt;
    protected boolean dead;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private float speed;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /** Ticks since the last swing; a player's attack strength recharges with it. */
    protected int attackStrengthTicker;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type == null ? null : DefaultAttributes.getSupplier(type);
        // The host refuses types without registered attributes; the stand-in falls back to the basic sets.
        if (supplier == null) supplier = (this instanceof Mob ? Mob.createMobAttributes() : createLivingAttributes()).build();
        this.attributes = new AttributeMap(supplier, this::onAttributeUpdated);
        this.health = getMaxHealth();
        this.brain = makeBrain();
    }

    /**
     * Lacks some attributes Minecraft gives every living entity, such as the fall damage
     * multiplier, so getAttribute gives null for those here.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        // Tensura gives every living entity its attributes (in the host through EntityAttributeModificationEvent).
        return io.github.manasmods.tensura.registry.attribute.TensuraAttributes.addTo(AttributeSupplier.builder())
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- brain ----

    protected Brain.Provider<?> brainProvider() {
        return new Brain.Provider<>();
    }

    protected Brain<?> makeBrain() {
        return brainProvider().makeBrain();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    /** The entity's instance of the attribute, or null when its type has no such attribute. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    private double valueOr(Holder<Attribute> attribute, double fallback) {
        return attributes == null || !attributes.hasAttribute(attribute) ? fallback : attributes.getValue(attribute);
    }

    /** A changed scale resizes the entity; a lowered max health caps the health. */
    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute().value() == Attributes.SCALE.value()) refreshDimensions();
        // Minecraft also lowers absorption when max absorption falls; this stub leaves it above
        // the new cap.
        if (instance.getAttribute().value() == Attributes.MAX_HEALTH.value() && getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    public float getScale() {
        return (float) valueOr(Attributes.SCALE, 1.0);
    }

    public boolean isBaby() {
        return false;
    }

    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType() == null ? EntityDimensions.scalable(0.6F, 1.8F) : getType().getDimensions().scale(getAgeScale());
    }

    public int getArmorValue() {
        return Mth.floor(valueOr(Attributes.ARMOR, 0.0));
    }

    @Override
    protected double getDefaultGravity() {
        return valueOr(Attributes.GRAVITY, 0.08);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption());
    }

    public float getMaxAbsorption() {
        return (float) valueOr(Attributes.MAX_ABSORPTION, 0.0);
    }

    /** Heals by the amount a LivingHealEvent leaves (none if cancelled), while alive. */
    public void heal(float amount) {
        amount = net.neoforged.neoforge.event.EventHooks.onLivingHeal(this, amount);
        if (amount > 0.0F && getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /** A living entity can be aimed at and hit (by projectiles too) until it is removed. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    // ---- damage ----

    /**
     * Applies damage: ignored while invulnerable or dead; during the 10 ticks after a hit only the
     * part above the last hit lands; armor, resistance and absorption reduce it; at zero health the
     * entity dies. True when the hit landed.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = Math.max(incoming.getAmount(), 0.0F);
        // No shield check: in Minecraft a blocking entity facing the source takes no damage from
        // it, which never happens here.
        boolean fullHit = true;
        // Minecraft lets sources tagged bypasses_cooldown land in full during this window; here
        // every source is cut to its excess over the last hit.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && attacker != this) {
            setLastHurtByMob(living);
            if (living instanceof Player player) setLastHurtByPlayer(player);
        }
        if (fullHit) {
            markHurt();
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypeTags.IS_EXPLOSION)) {
                knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
            }
        }
        // No totem of undying is checked: Minecraft lets one held in either hand save the entity
        // instead of dying.
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Armor, the Resistance effect and absorption, then (after LivingDamageEvent.Pre) health; LivingDamageEvent.Post follows. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorb = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorb));
        afterAbsorb = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, afterAbsorb)).getNewDamage();
        if (afterAbsorb <= 0.0F) return;
        combatTracker.recordDamage(source, afterAbsorb);
        setHealth(getHealth() - afterAbsorb);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, afterAbsorb));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // Unlike Minecraft, worn armor takes no durability damage from the hit.
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) valueOr(Attributes.ARMOR_TOUGHNESS, 0.0));
    }

    /** Resistance blocks 20% per level. */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        // Minecraft also skips Resistance for sources tagged bypasses_resistance and then takes
        // off Protection enchantments; neither is done here.
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance == null) return amount;
        int blocked = (resistance.getAmplifier() + 1) * 5;
        return Math.max(amount * (25 - blocked) / 25.0F, 0.0F);
    }

    /** Pushes away from (x, z) relative to this entity, weakened by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        // Posts no LivingKnockBackEvent, so NeoForge handlers cannot change or cancel the push
        // here as they can in the game.
        strength *= 1.0 - valueOr(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        if (strength <= 0.0) return;
        this.hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        while (x * x + z * z < 1.0E-5) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent fall = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (fall.isCanceled()) return false;
        distance = fall.getDistance();
        multiplier = fall.getDamageMultiplier();
        // Minecraft also multiplies by the fall damage multiplier attribute and spares types
        // tagged fall_damage_immune; neither applies here.
        int damage = Mth.ceil((distance - valueOr(Attributes.SAFE_FALL_DISTANCE, 3.0)) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    /**
     * Unless a LivingDeathEvent handler cancels it: marks the entity dead, credits the killer and
     * drops its loot (which LivingDropsEvent may keep back); removal follows 20 ticks later.
     */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        this.dead = true;
        LivingEntity killer = getKillCredit();
        if (level() instanceof ServerLevel server) {
            if (killer != null) killer.killedEntity(server, this);
            java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            captureDrops(drops);
            // No experience is dropped and the doMobLoot game rule is not consulted, unlike
            // Minecraft.
            if (shouldDropLoot()) {
                dropFromLootTable(source, lastHurtByPlayerTime > 0);
                dropCustomDeathLoot(server, source, lastHurtByPlayerTime > 0);
                dropEquipment();
            }
            captureDrops(null);
            if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)).isCanceled()) {
                for (net.minecraft.world.entity.item.ItemEntity drop : drops) server.addFreshEntity(drop);
            }
        }
        setPose(Pose.DYING);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    /** The entity's death loot table: entities/<type id>. */
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getLootTable() {
        net.minecraft.resources.ResourceLocation id = EntityType.getKey(getType());
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
    }

    /** Rolls the death loot table with this entity, its position, the attacker and (hit recently) the last damaging player; drops what it yields. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        if (!(level() instanceof ServerLevel server)) return;
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key = getLootTable();
        Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params = new java.util.HashMap<>();
        params.put(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this);
        params.put(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position());
        // Minecraft also gives the loot table the damage source and the direct attacker; at most
        // these four parameters are set here.
        if (source.getEntity() != null) params.put(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY, source.getEntity());
        if (recentlyHit && lastHurtByPlayer != null) params.put(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer);
        net.minecraft.world.level.storage.loot.LootContext context = new net.minecraft.world.level.storage.loot.LootContext(server, random, params, key.location());
        server.getServer().reloadableRegistries().getLootTable(key).getRandomItems(context).forEach(this::spawnAtLocation);
    }

    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = player == null ? 0 : 100;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = tickCount;
        }
    }

    /** Living entities do not hit by themselves; Mob and Player do. */
    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    public boolean canAttack(LivingEntity target) {
        // Minecraft instead refuses every player on Peaceful and otherwise asks
        // target.canBeSeenAsEnemy(), which also rules out invulnerable targets.
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.isAlive();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && !isSpectator() && isAlive();
    }

    public boolean canDisableShield() {
        return false;
    }

    public boolean isBlocking() {
        // True from the first tick of use; Minecraft counts a shield as raised only after 5 ticks.
        return isUsingItem() && useItem.getItem().getUseAnimation(useItem) == net.minecraft.world.item.UseAnim.BLOCK;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        // Null here; Minecraft plays its generic hurt sound.
        return null;
    }

    protected SoundEvent getDeathSound() {
        // Null here; Minecraft plays its generic death sound.
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        // Fixed here; Minecraft adds a random spread of less than 0.2 either way.
        return isBaby() ? 1.5F : 1.0F;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Always true here; Minecraft refuses some effects by entity type tag, such as poison and
        // regeneration for types tagged to ignore them.
        return true;
    }

    public final boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /**
     * Adds the effect, or merges it into the one already active, unless the entity cannot be
     * affected (or a MobEffectEvent.Applicable handler refuses); true when anything changed.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY || !canBeAffected(effect)) return false;
        MobEffectInstance existing = activeEffects.get(effect.getEffect().value());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect, source));
        if (existing == null) {
            activeEffects.put(effect.getEffect().value(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (existing.update(effect)) {
            onEffectUpdated(existing, true, source);
            return true;
        }
        return false;
    }

    /** Sets the effect even if the entity could not normally be affected by it. */
    public void forceAddEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.put(effect.getEffect().value(), effect);
        if (old == null) {
            onEffectAdded(effect, source);
        } else {
            onEffectUpdated(effect, true, source);
        }
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // The effect goes even if a handler cancels MobEffectEvent.Remove; NeoForge keeps it then.
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, getEffect(effect)));
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    /** Takes the effect off without MobEffectEvent.Remove (the client's copy, when the server's effect ended). */
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) onEffectRemoved(removed);
        return removed;
    }

    public boolean removeAllEffects() {
        if (level().isClientSide || activeEffects.isEmpty()) return false;
        for (MobEffectInstance instance : java.util.List.copyOf(activeEffects.values())) removeEffect(instance.getEffect());
        return true;
    }

    /** Removes every effect that the given cure can remove. */
    public boolean removeEffectsCuredBy(EffectCure cure) {
        boolean any = false;
        for (MobEffectInstance instance : java.util.List.copyOf(activeEffects.values())) {
            if (instance.getCures().contains(cure)) any |= removeEffect(instance.getEffect());
        }
        return any;
    }

    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        if (!level().isClientSide) {
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            effect.onEffectStarted(this);
        }
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, Entity source) {
        if (reapply && !level().isClientSide) {
            MobEffect kind = effect.getEffect().value();
            kind.removeAttributeModifiers(attributes);
            kind.addAttributeModifiers(attributes, effect.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        if (!level().isClientSide) effect.getEffect().value().removeAttributeModifiers(attributes);
    }

    /** Counts every effect down one tick, removing the ones that ran out. */
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        java.util.List<MobEffectInstance> ended = new java.util.ArrayList<>();
        java.util.List<MobEffectInstance> changed = new java.util.ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            if (!instance.tick(this, () -> changed.add(instance))) {
                it.remove();
                ended.add(instance);
            }
        }
        for (MobEffectInstance instance : changed) onEffectUpdated(instance, true, null);
        for (MobEffectInstance instance : ended) {
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
            onEffectRemoved(instance);
        }
    }

    // ---- equipment and hands ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** Shows the pick-up of amount items from the entity; the stand-in draws nothing, the caller moves the items. */
    public void take(Entity entity, int amount) {
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        // Only armor gets its own slot here; Minecraft asks any equippable item, sending a shield
        // to the offhand and an elytra to the chest.
        return stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor ? armor.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) delta++;
        return oAttackAnim + delta * partialTick;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Minecraft also restarts a swing that is at least half done; here a running swing is left
        // alone.
        if (!swinging || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    // ---- item use ----

    public ItemStack getUseItem() {
        return useItem;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        this.useItem = stack;
        // Posts no LivingEntityUseItemEvent.Start, so handlers cannot change or cancel the
        // duration as NeoForge lets them.
        this.useItemRemaining = stack.getUseDuration(this);
        this.usedHand = hand;
    }

    /** Lets go of the item in use, telling the item how long it was held. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    // ---- rotation and movement ----

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        // Minecraft also scales the jump strength by the block underfoot's jump factor (honey
        // halves it); here it is never scaled.
        return (float) valueOr(Attributes.JUMP_STRENGTH, 0.42) + getJumpBoostPower();
    }

    /** Jump Boost adds 0.1 of upward speed per level (amplifier + 1). */
    public float getJumpBoostPower() {
        return hasEffect(MobEffects.JUMP) ? 0.1F * (getEffect(MobEffects.JUMP).getAmplifier() + 1.0F) : 0.0F;
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // Minecraft adds 0.2 of forward speed to a sprinting jump and posts LivingJumpEvent;
        // neither happens here.
        setDeltaMovement(motion.x, Math.max(getJumpPower(), motion.y), motion.z);
        this.hasImpulse = true;
    }

    public boolean onClimbable() {
        // Always false here; Minecraft is true on ladders, vines and other climbable blocks.
        return false;
    }

    public boolean isFallFlying() {
        // Always false here; Minecraft reads it from the entity's synced flags, so elytra flight
        // is never seen.
        return false;
    }

    public boolean canStandOnFluid(net.minecraft.world.level.material.FluidState fluid) {
        return false;
    }

    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type) {
        return true;
    }

    /** How hard the input pushes in the air: a tenth of the speed when a player rides it, else 0.02. */
    protected float getFlyingSpeed() {
        return getControllingPassenger() instanceof Player ? getSpeed() * 0.1F : 0.02F;
    }

    /** The step height attribute; a mount a player steers climbs at least a full block. */
    @Override
    public float maxUpStep() {
        float step = (float) valueOr(Attributes.STEP_HEIGHT, 0.6);
        return getControllingPassenger() instanceof Player ? Math.max(step, 1.0F) : step;
    }

    /** True when nothing solid lies on the straight line between the two entities' eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /** What the entity looks at within the given reach: a block, or a miss. */
    public HitResult pick(double reach, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(reach));
        return level().clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public boolean teleportTo(ServerLevel target, double x, double y, double z, java.util.Set<RelativeMovement> relatives, float yRot, float xRot) {
        boolean moved = super.teleportTo(target, x, y, z, relatives, yRot, xRot);
        setYHeadRot(yRot);
        return moved;
    }

    /**
     * Moves by the input and the motion as the host does on land: the input (turned by the yaw)
     * pushes by getSpeed on the ground and by getFlyingSpeed in the air, the entity moves with block
     * collisions, then gravity pulls (gently while falling with Slow Falling, Levitation lifts
     * instead; nothing with no gravity) and friction slows the motion. In water or lava the push is
     * weak and their drag slows it. The stand-in's blocks all have the plain grip of 0.6.
     */
    public void travel(Vec3 input) {
        double gravity = getGravity();
        if (getDeltaMovement().y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING)) gravity = Math.min(gravity, 0.01);
        boolean water = isInWater();
        if ((water || isInLava()) && !canStandOnFluid(level().getFluidState(blockPosition()))) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement().scale(water ? 0.8 : 0.5);
            setDeltaMovement(motion.x, motion.y - gravity / (water ? 16.0 : 4.0), motion.z);
        } else {
            float grip = 0.6F;
            float friction = onGround() ? grip * 0.91F : 0.91F;
            moveRelative(onGround() ? getSpeed() * (0.21600002F / (grip * grip * grip)) : getFlyingSpeed(), input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
            double y = levitation != null ? motion.y + (0.05 * (levitation.getAmplifier() + 1) - motion.y) * 0.2 : motion.y - gravity;
            setDeltaMovement(motion.x * friction, y * 0.98F, motion.z * friction);
        }
        calculateEntityAnimation(false);
    }

    /** Adds the input, turned by the yaw and scaled to the amount (at most 1 long before that), to the motion. */
    private void moveRelative(float amount, Vec3 input) {
        if (input.lengthSqr() < 1.0E-7) return;
        Vec3 local = (input.lengthSqr() > 1.0 ? input.normalize() : input).scale(amount);
        double sin = Math.sin(getYRot() * Math.PI / 180.0);
        double cos = Math.cos(getYRot() * Math.PI / 180.0);
        setDeltaMovement(getDeltaMovement().add(local.x * cos - local.z * sin, local.y, local.z * cos + local.x * sin));
    }

    /**
     * A mount steered by its riding player: the mount reads the rider's input (getRiddenInput),
     * turns with it (tickRidden) and travels by it at its ridden speed. The host's rider's client
     * does this; the stand-in has no client, so the server does.
     */
    private void travelRidden(Player rider, Vec3 input) {
        Vec3 ridden = getRiddenInput(rider, input);
        tickRidden(rider, ridden);
        setSpeed(getRiddenSpeed(rider));
        travel(ridden);
    }

    protected void tickRidden(Player rider, Vec3 input) {
    }

    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player rider) {
        return getSpeed();
    }

    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo;
        double dy = includeHeight ? getY() - yo : 0.0;
        double dz = getZ() - zo;
        // Passes the speed already times 4 and capped at 1; Minecraft passes the raw distance and
        // scales it in updateWalkAnimation, so an override gets other values here.
        updateWalkAnimation((float) Math.min(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0, 1.0));
    }

    protected void updateWalkAnimation(float speed) {
        walkAnimation.update(speed, 0.4F);
    }

    /**
     * Empty here; Minecraft pushes apart the pushable entities this one overlaps.
     */
    protected void pushEntities() {
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        this.oAttackAnim = attackAnim;
        // No suffocation, drowning or world border damage comes from this tick, as it does in
        // Minecraft.
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (isDeadOrDying()) tickDeath();
        if (!level().isClientSide) tickEffects();
        this.yHeadRotO = yHeadRot;
        this.yBodyRotO = yBodyRot;
    }

    @Override
    public void tick() {
        super.tick();
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        if (isUsingItem()) {
            useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
            // Finishes even items used on release; Minecraft leaves those, such as bows, running
            // until released, and posts LivingEntityUseItemEvent.Tick each tick.
            if (--useItemRemaining <= 0 && !level().isClientSide) {
                ItemStack used = useItem;
                stopUsingItem();
                ItemStack result = used.getItem().finishUsingItem(used, level(), this);
                NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, result));
                setItemInHand(usedHand, result);
            }
        }
        if (!level().isClientSide) detectEquipmentUpdates();
        aiStep();
        updateSwingTime();
    }

    /**
     * Once a tick on the server, as the host does: for each slot whose stack changed since the last
     * look, the old stack's attribute modifiers for that slot come off and the new stack's go on.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            // Posts no LivingEquipmentChangeEvent, unlike NeoForge, which posts one for each
            // changed slot.
            if (ItemStack.isSameItemSameComponents(before, now) && before.getCount() == now.getCount()) continue;
            before.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    /** Per-tick behaviour: server-side AI, then movement by the current input. */
    public void aiStep() {
        if (isDeadOrDying()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        // No jump delay or swimming: Minecraft waits 10 ticks between ground jumps, swims up in
        // water or lava, and damps xxa and zza by 0.98 each tick.
        if (jumping && onGround()) jumpFromGround();
        // A passenger does not move by itself: its vehicle puts it in place.
        if (!isPassenger()) {
            Vec3 input = new Vec3(xxa, yya, zza);
            if (getControllingPassenger() instanceof Player rider && isAlive()) travelRidden(rider, input);
            else travel(input);
        }
        pushEntities();
    }

    protected void serverAiStep() {
    }

    protected void updateSwingTime() {
        if (swinging) {
            // Always 6 ticks here; Minecraft shortens the swing with Haste and lengthens it with
            // Mining Fatigue.
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        this.attackAnim = swingTime / 6.0F;
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) {
            CompoundTag e = new CompoundTag();
            e.putString("id", instance.getEffect().getRegisteredName());
            e.putInt("duration", instance.getDuration());
            e.putInt("amplifier", instance.getAmplifier());
            e.putBoolean("ambient", instance.isAmbient());
            e.putBoolean("show_particles", instance.isVisible());
            e.putBoolean("show_icon", instance.showIcon());
            effects.add(e);
        }
        if (!effects.isEmpty()) tag.put("active_effects", effects);
        // Saved as a compound of base values by name; Minecraft writes a list holding each
        // attribute's id, base and modifiers, which this reader does not take.
        CompoundTag base = new CompoundTag();
        for (AttributeInstance instance : attributes.getInstances()) {
            base.putDouble(instance.getAttribute().getRegisteredName(), instance.getBaseValue());
        }
        tag.put("attributes", base);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag base = tag.getCompound("attributes");
        for (String name : base.getAllKeys()) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.parse(name);
            net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                AttributeInstance instance = getAttribute(holder);
                if (instance != null) instance.setBaseValue(base.getDouble(name));
            });
        }
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        ListTag effects = tag.getList("active_effects", 10);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag e = effects.getCompound(i);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.parse(e.getString("id"));
            net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getHolder(id).ifPresent(holder -> forceAddEffect(
                    new MobEffectInstance(holder, e.getInt("duration"), e.getInt("amplifier"), e.getBoolean("ambient"),
                            e.getBoolean("show_particles"), e.getBoolean("show_icon")), null));
        }
        // Set directly, unlike Minecraft's setHealth here, so a saved value above max health stays
        // until the next tick clamps it.
        if (tag.contains("Health")) this.health = tag.getFloat("Health");
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
    }
}
