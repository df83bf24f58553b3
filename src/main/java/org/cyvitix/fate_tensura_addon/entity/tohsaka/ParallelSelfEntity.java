package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.magic.misc.HazyBlossomEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.CaligulaMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MagicResistanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MedbWarriors;
import org.cyvitix.fate_tensura_addon.alliance.Alliances;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.ObservationRoom;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

public class ParallelSelfEntity extends TensuraTamableEntity implements ISubordinate {
    private static final String STATES = "fate_parallel_states";
    private static final String UNTIL = "fate_parallel_until";
    private static final String SKILLS = "fate_parallel_skills";
    private static final String MP = "fate_parallel_mp";
    private static final String SENT = "fate_parallel_sent";
    private static final EntityDataAccessor<CompoundTag> LOOK = SynchedEntityData.defineId(ParallelSelfEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** Spawn animation: ticks standing still and un-attackable. */
    public static final int ARRIVE = 12;

    /** Base of her own magicule/aura pool; POOL_PER_SKILL is added for every learned skill. */
    public static final double POOL_BASE = 50_000;
    public static final double POOL_PER_SKILL = 20_000;
    /** True while her pool is raised by a skill's cost for the current cast. */
    private boolean lent;

    private static final int ART_COOLDOWN = 10;

    private ManasSkillInstance casting;
    private int held;
    private int charge;

    public ParallelSelfEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super((EntityType) type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.ATTACK_DAMAGE, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LOOK, new CompoundTag());
    }

    public CompoundTag look() {
        return entityData.get(LOOK);
    }

    /** Shapes this self from the caster: look, gear, stats scaled by {@code share}, and skills. */
    public void become(Player caster, double share, int ticks) {
        CompoundTag look = new CompoundTag();
        look.putUUID("Id", caster.getUUID());
        look.putString("Name", caster.getGameProfile().getName());
        entityData.set(LOOK, look);

        // Copy the caster's equipment, except the animal armor slot.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.ANIMAL_ARMOR) continue;
            ItemStack worn = caster.getItemBySlot(slot);
            if (!worn.isEmpty()) {
                // A single-count copy, so the caster's own stack is not shared.
                setItemSlot(slot, worn.copyWithCount(1));
                // Copied gear never drops.
                setDropChance(slot, 0);
            }
        }

        // Base stats exclude the caster's equipment bonuses, since the copied gear
        // supplies those itself. Health and attack are scaled by `share`; armor keeps
        // its full base. Each attribute is floored.
        setBase(Attributes.MAX_HEALTH, Math.max(10, (caster.getMaxHealth() - gear(caster, Attributes.MAX_HEALTH)) * share));
        // Equipment ADD_VALUE bonuses are subtracted before scaling, because the copied gear adds
        // them back. For example, attack 10 with +6 from a sword at share 0.5 gives (10 - 6) * 0.5
        // = 2, which meets the floor of 2.
        setBase(Attributes.ATTACK_DAMAGE, Math.max(2, (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) - gear(caster, Attributes.ATTACK_DAMAGE)) * share));
        setBase(Attributes.ARMOR, Math.max(0, caster.getAttributeValue(Attributes.ARMOR) - gear(caster, Attributes.ARMOR)));
        setBase(Attributes.ARMOR_TOUGHNESS, Math.max(0, caster.getAttributeValue(Attributes.ARMOR_TOUGHNESS) - gear(caster, Attributes.ARMOR_TOUGHNESS)));
        // Health is set after the new maximum, so she starts full rather than at the old value.
        setHealth(getMaxHealth());

        // Inherited skills plus every guard (resistance) skill the caster has learned.
        // For guard skills the caster's mastery and toggle state are saved too, and
        // learnInherited applies them onto the fresh default instance.
        ListTag skillNames = new ListTag();
        for (String name : MedbWarriors.inheritedSkills(caster)) {
            skillNames.add(StringTag.valueOf(name));
        }
        CompoundTag states = new CompoundTag();
        for (ManasSkillInstance learned : SkillAPI.getSkillsFrom(caster).getLearnedSkills()) {
            ResourceLocation reg = learned.getSkill().getRegistryName();
            if (reg == null || !guards(learned)) continue;
            // This avoids listing a guard skill twice when it is also inherited.
            if (!skillNames.contains(StringTag.valueOf(reg.toString()))) {
                skillNames.add(StringTag.valueOf(reg.toString()));
            }
            CompoundTag st = new CompoundTag();
            st.putDouble("m", learned.getMastery());
            st.putBoolean("t", learned.isToggled());
            states.put(reg.toString(), st);
        }
        // These entries stay in persistent data until learnInherited reads and removes them on a
        // server tick.
        getPersistentData().put(SKILLS, skillNames);
        getPersistentData().put(STATES, states);

        setCustomName(Component.translatable("entity.fate_tensura_addon.parallel_self.of", caster.getGameProfile().getName()));
        tame(caster);
        setOwnerCommand(0);
        setBehaviour(0);

        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) existence.setPermanentOwner(caster.getUUID());

        // This is an absolute game time. For example, game time 1000 with 600 ticks gives 1600.
        getPersistentData().putLong(UNTIL, level().getGameTime() + ticks);
        // Her share of the caster's max magicule, floored.
        getPersistentData().putDouble(MP, Math.max(1000.0, EnergyHelper.getMaxMagicule(caster) * share));
    }

    public void sendTo(UUID player) {
        getPersistentData().putUUID(SENT, player);
    }

    /**
     * Once away from her owner's level, keeps her chunk loaded and acts on the player
     * she was sent to: a player not on the owner's side becomes her target; a friendly
     * one is defended against whatever they are fighting, otherwise followed.
     */
    private void onMission(ServerLevel level) {
        UUID ownerId = getOwnerUUID();
        ServerPlayer owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
        // She returns before the ticket, so her chunk is held only while she and her owner are on
        // different levels or the owner is offline.
        if (owner != null && owner.level() == level) return; // owner is on this level – normal following

        // Re-add a ticket each second so the chunk she stands in stays loaded.
        if (tickCount % 20 == 0) {
            // Radius 2 around her block position. A portal ticket times out, so it is renewed
            // every 20 ticks.
            level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(blockPosition()), 2, blockPosition());
        }

        if (!getPersistentData().hasUUID(SENT)) return;
        ServerPlayer sent = level.getServer().getPlayerList().getPlayer(getPersistentData().getUUID(SENT));
        // The sent player must be online, on her level, alive and not a spectator.
        if (sent == null || sent.level() != level || !sent.isAlive() || sent.isSpectator()) return;

        LivingEntity current = getTarget();
        // She never switches targets mid-fight; a new one is chosen only once the current one is
        // gone or dead.
        if (current != null && current.isAlive()) return; // already committed – let the fight finish

        // Sent to a player not on the owner's side: that player is her target.
        // With the owner offline, she stands for his side: his pacts still count through her.
        boolean friendly = ObservationRoom.sameSide(sent, owner != null ? owner : this);
        if (!friendly) {
            // Creative players are never targeted, and she doesn't follow them either.
            if (!sent.isCreative()) setTarget(sent);
            return;
        }

        // Defend the sent player: take on whatever last hurt them or they last hurt,
        // otherwise stay close to them.
        LivingEntity foe = sent.getLastHurtByMob() != null && sent.getLastHurtByMob().isAlive()
                ? sent.getLastHurtByMob()
                : sent.getLastHurtMob() != null && sent.getLastHurtMob().isAlive() ? sent.getLastHurtMob() : null;
        // She never takes herself, an ally, or an entity on another level as the foe.
        if (foe != null && foe != this && !isAlliedTo(foe) && foe.level() == level) {
            setTarget(foe);
        } else if (this.distanceToSqr(sent) > 36 /* 6 blocks */) {
            getNavigation().moveTo(sent, 1.15);
        }
    }

    /** Base pool, grown with every learned skill. */
    protected double pool() {
        // For example, 3 learned skills give 50,000 + 3 * 20,000 = 110,000.
        return POOL_BASE + POOL_PER_SKILL * SkillAPI.getSkillsFrom(this).getLearnedSkills().size();
    }

    /** Refills her own magicule and aura to the pool (outside a cast-time lend). */
    protected void keepAwake() {
        if (lent) return;
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) return;
        double pool = pool();
        // The pool changes with her learned skills, so the maxima are kept in step.
        if (EnergyHelper.getMaxMagicule(this) != pool) EnergyHelper.setMaxMagicule(this, pool);
        if (EnergyHelper.getMaxAura(this) != pool) EnergyHelper.setMaxAura(this, pool);
        existence.setMagicule(pool);
        existence.setAura(pool);
    }

    /** Charges the cost to the owner's magicule; false if the owner can't pay. */
    protected boolean pay(double cost) {
        // There is no payment on the client, with no owner, or with the owner offline.
        if (!(level() instanceof ServerLevel level) || getOwnerUUID() == null) return false;
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(getOwnerUUID());
        IExistence existence = owner == null ? null : TensuraStorages.getExistenceFrom(owner);
        // The combined magicule and aura cost is taken from the owner's magicule alone.
        if (existence == null || existence.getMagicule() < cost) return false;
        existence.setMagicule(existence.getMagicule() - cost);
        return true;
    }

    /** The owner pays the skill's cost; her own pool is then raised by that cost for
     * the cast. Afterwards {@link #afterCast} restores the base pool. */
    protected boolean beforeCast(ManasSkillInstance instance) {
        if (!(instance.getSkill() instanceof TensuraSkill skill)) return true;
        // Negative costs are clamped to 0 and never refund.
        double mp = Math.max(0, skill.getMagiculeCost(this, instance, 0));
        double ap = Math.max(0, skill.getAuraCost(this, instance, 0));
        // A free skill is cast without payment or a lend.
        if (mp + ap <= 0) return true;
        if (!pay(mp + ap)) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) return true;
        double pool = pool();
        // The owner has paid, and now her own pool is raised by the cost so the skill can draw
        // from her and still leave the base. For example, pool 110,000 and mp 5,000 give maxima
        // and current values of 115,000.
        EnergyHelper.setMaxMagicule(this, pool + mp);
        EnergyHelper.setMaxAura(this, pool + ap);
        existence.setMagicule(pool + mp);
        existence.setAura(pool + ap);
        // While lent is set, keepAwake does nothing, so the raised pool is not reset to base
        // mid-cast.
        lent = true;
        return true;
    }

    /** The cast is done – back to her base pool. */
    protected void afterCast() {
        lent = false;
        keepAwake();
    }

    /** Sum of an attribute's ADD_VALUE modifiers granted by the caster's equipped items. */
    private static double gear(Player caster, Holder<Attribute> attribute) {
        // A one-element array, because the lambda cannot assign a captured local.
        double[] bonus = {0};
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            caster.getItemBySlot(slot).forEachModifier(slot, (key, value) -> {
                // Only ADD_VALUE bonuses are counted. Multiplied bonuses are not subtracted, so
                // their effect stays in the copied base.
                if (key.equals(attribute) && value.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    bonus[0] += value.amount();
                }
            });
        }
        return bonus[0];
    }

    private void setBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }

    /** While true she stands still, can't be hurt, and shimmers more densely. */
    public boolean isArriving() {
        return tickCount < ARRIVE;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            shimmer();
            return;
        }
        if (getPersistentData().contains(SKILLS)) {
            learnInherited();
        }
        // Refill her own pool once per second.
        if (tickCount == 1 || tickCount % 20 == 0) keepAwake();
        if (tickCount % 5 == 0) onMission((ServerLevel) level());
        // This is checked every 10 ticks, so she may last up to 9 ticks past her time.
        if (tickCount % 10 == 0 && expired((ServerLevel) level())) part((ServerLevel) level());
    }

    /** True once her time is up, or if no end time was set. */
    protected boolean expired(ServerLevel level) {
        long until = getPersistentData().getLong(UNTIL);
        // A missing UNTIL reads as 0, so a self never shaped by become leaves at the first check.
        return until == 0 || level.getGameTime() >= until;
    }

    /** Client-side shimmer motes orbiting her body. */
    protected void shimmer() {
        // nextInt(1) is always 0, so a mote spawns every tick while she arrives, otherwise about 1
        // tick in 6.
        if (random.nextInt(isArriving() ? 1 : 6) == 0) {
            double angle = random.nextDouble() * Math.PI * 2;
            level().addParticle(AllParticles.PRISM_MOTE.get(),
                    getX() + Math.cos(angle) * 0.9, getY() + random.nextDouble() * 2,
                    getZ() + Math.sin(angle) * 0.9, -Math.cos(angle) * 0.9, 0.3, -Math.sin(angle) * 0.9);
        }
    }

    /** Learns her inherited skills after spawn, skipping ones she already has. */
    private void learnInherited() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (Tag tag : getPersistentData().getList(SKILLS, Tag.TAG_STRING)) {
            ResourceLocation reg = ResourceLocation.tryParse(tag.getAsString());
            ManasSkill skill = reg == null ? null : SkillAPI.getSkillRegistry().get(reg);
            // A skill she already knows is left as it is; its saved state is not applied.
            if (skill != null && skills.getSkill(skill).isEmpty()) {
                ManasSkillInstance instance = skill.createDefaultInstance();
                instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
                // Apply the caster's saved mastery and toggle state.
                CompoundTag st = getPersistentData().getCompound(STATES).getCompound(reg.toString());
                // Mastery is set before learnSkill, so the learned instance carries it.
                if (st.contains("m")) instance.setMastery(st.getDouble("m"));
                skills.learnSkill(instance);
                // Toggling happens after learning, on the stored instance, and only if it can be
                // toggled. onToggleOn starts its effect.
                if (st.getBoolean("t")) {
                    skills.getSkill(skill).ifPresent(i -> {
                        if (!i.isToggled() && i.canBeToggled(this)) {
                            i.setToggled(true);
                            i.onToggleOn(this);
                        }
                    });
                }
            }
        }
        // Removing the keys makes this run once per set of inherited skills.
        getPersistentData().remove(SKILLS);
        getPersistentData().remove(STATES);
        // Toggle on every regeneration skill she has.
        for (ManasSkillInstance active : skills.getLearnedSkills()) {
            ResourceLocation id = active.getSkill().getRegistryName();
            // Regeneration skills are matched by a substring of the id path.
            if (id != null && id.getPath().contains("regeneration")
                    && !active.isToggled() && active.canBeToggled(this)) {
                active.setToggled(true);
                active.onToggleOn(this);
            }
        }
    }

    /** Departure: sweeps her art entities, a shard burst and break sound, then removal. */
    public void part(ServerLevel level) {
        // Art entities are swept first, since the sweep matches blossoms whose owner is her.
        clearArtEntities();
        level.sendParticles(AllParticles.PRISM_SHARD.get(), getX(), getY(1), getZ(),
                24, 0.3, 0.6, 0.3, 0.08);
        level.playSound(null, blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.NEUTRAL, 0.8F, 1.4F);
        discard();
    }

    @Override
    protected void customServerAiStep() {
        // While she arrives, there is no AI and no arts.
        if (isArriving()) return;
        super.customServerAiStep();
        tickArts();
    }

    /**
     * The first art comes no sooner than 40 AI ticks.
     */
    private int artCooldown = 40;
    /** Tick at which her leftover art entities are swept after a cast; -1 when none is pending. */
    private int clearArtsAt = -1;

    protected void clearArtEntities() {
        clearArtsAt = -1;
        for (HazyBlossomEntity blossom : level().getEntitiesOfClass(HazyBlossomEntity.class,
                getBoundingBox().inflate(64), b -> b.getOwner() == this)) {
            blossom.discard();
        }
    }

    /** Charge time read from the skill's static CONFIG (chargeTick, holdTime or
     * castTime, whichever exists first); 0 if none can be read. */
    private static int chargeTicks(Object skill) {
        try {
            // getDeclaredField looks only at the skill's own class, not its superclasses. Any
            // failure here returns 0.
            Field config = skill.getClass().getDeclaredField("CONFIG");
            config.setAccessible(true);
            Object cfg = config.get(null);
            for (String field : new String[]{"chargeTick", "holdTime", "castTime"}) {
                try {
                    // Names are tried in order and the first public field found wins. A missing
                    // name falls through to the next.
                    return cfg.getClass().getField(field).getInt(cfg);
                } catch (NoSuchFieldException ignored) {}
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        return 0;
    }

    /** Her combat-art brain: when off cooldown she picks a ready art in range of her
     * target, faces it, holds for the art's charge time, then releases and rests. */
    private void tickArts() {
        // Sweep her leftover art entities once the delay after a cast has passed.
        if (clearArtsAt >= 0 && tickCount >= clearArtsAt && casting == null) {
            clearArtEntities();
        }
        LivingEntity target = getTarget();
        if (casting != null) {
            if (target != null) this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            // Holding ends early if the target is lost or dies, and the art is still released.
            if (held < charge && target != null && target.isAlive()) {
                held++;
                casting.onHeld(this, held, 0);
                return;
            }
            casting.onRelease(this, held, 0, 0);
            // afterCast runs only after onRelease, so a cost drawn at release still finds the
            // raised pool.
            afterCast();
            // Her leftover art entities are swept 40 ticks after release.
            clearArtsAt = tickCount + 40; // (see clearArtEntities)
            casting.setCoolDown(10, 0);
            casting.markDirty();
            casting = null;
            // The pause between arts is 60 to 119 ticks.
            artCooldown = 60 + random.nextInt(60);
            return;
        }
        if (artCooldown > 0) {
            artCooldown--;
            return;
        }
        if (target == null || !target.isAlive() || !hasLineOfSight(target)) return;
        double dist = distanceTo(target);
        List<ManasSkillInstance> ready = new ArrayList<>();
        for (ManasSkillInstance art : SkillAPI.getSkillsFrom(this).getLearnedSkills()) {
            if (!usable(art) || art.onCoolDown(0) || !art.canInteractSkill(this)) continue;
            // Melee arts only up close; the rest only at range.
            boolean melee = art.getSkill().getClass().getPackageName().endsWith(".melee");
            // Melee arts need under 4.5 blocks, ranged arts between 3 and 24. From 3 to 4.5 both
            // kinds qualify.
            if (melee ? dist < 4.5 : dist > 3.0 && dist < 24.0) ready.add(art);
        }
        if (ready.isEmpty()) {
            // Nothing is in range or ready, so she checks again after 10 ticks.
            artCooldown = 10; // nothing to cast right now – just melee
            return;
        }
        casting = ready.get(random.nextInt(ready.size()));
        held = 0;
        // Hold for the art's real charge time plus some slack, capped.
        charge = Math.min(200, chargeTicks(casting.getSkill()) + 5);
        this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // Payment comes before onPressed. If the owner can't pay, nothing was pressed and she
        // retries after 20 ticks.
        if (!beforeCast(casting)) { // owner can't pay – stand down, retry soon
            casting = null;
            artCooldown = 20;
            return;
        }
        casting.onPressed(this, 0, 0);
    }

    /** Guard skills: Magic Resistance, resistance-type skills, and any skill whose id
     * names a resistance or nullification. */
    private static boolean guards(ManasSkillInstance instance) {
        if (instance.getSkill() instanceof MagicResistanceSkill) return true;
        if (instance.getSkill() instanceof Skill s && s.getType() == Skill.SkillType.RESISTANCE) return true;
        ResourceLocation id = instance.getSkill().getRegistryName();
        // Names are matched by substring, so any id path containing either word counts.
        return id != null && (id.getPath().contains("resistance") || id.getPath().contains("nullification"));
    }

    /** Only combat arts are cast in battle. */
    protected boolean usable(ManasSkillInstance instance) {
        return MedbWarriors.isCombatArt(instance.getSkill());
    }

    // Allied with her owner and with other selves of the same owner.
    @Override
    public boolean isAlliedTo(Entity other) {
        UUID owner = getOwnerUUID();
        // This covers her owner's UUID and any other self with the same owner.
        if (owner != null && (other.getUUID().equals(owner)
                || other instanceof ParallelSelfEntity p && owner.equals(p.getOwnerUUID()))) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isArriving()) return false; // invulnerable while arriving
        Entity by = source.getEntity();
        // The owner and allies deal no damage unless Mad Enhancement ignores the alliance.
        if (by != null && getOwnerUUID() != null && (by.getUUID().equals(getOwnerUUID()) || isAlliedTo(by))) {
            if (CaligulaMadEnhancementSkill.ignoresAlly(by, this)) {
                return super.hurt(source, amount); // Mad Enhancement ignores alliances
            }
            return false;                          // owner and allies can't hurt her
        }
        return super.hurt(source, amount);
    }

    /** Death sweeps her art entities and ends in a shard burst; no loot or experience. */
    @Override
    public void die(DamageSource source) {
        // The sweep runs before super.die, while she still owns the blossoms.
        if (!level().isClientSide) {
            clearArtEntities();
        }
        super.die(source);
        if (level() instanceof ServerLevel level) {
            level.sendParticles(AllParticles.PRISM_SHARD.get(), getX(), getY(1), getZ(),
                    30, 0.3, 0.6, 0.3, 0.10);
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing "Look" tag restores an empty compound.
        entityData.set(LOOK, tag.getCompound("Look"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Look", look());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.15, 6F, 2.5F));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // This scans every 5 ticks and needs line of sight.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<Mob>(this, Mob.class, 5, true, false,
                (entity) -> this.monster(entity)));
    }

    private boolean monster(LivingEntity entity) {
        if (!(entity instanceof Enemy) || !entity.isAlive() || isAlliedTo(entity)) return false;
        LivingEntity owner = getOwner();
        // With no owner, any living Enemy not allied to her qualifies.
        return owner == null || (!entity.isAlliedTo(owner) && !Alliances.between(entity, owner));
    }

    @Override
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        // She never attacks her owner, her allies, any parallel self of any owner, or the owner's
        // other tamed animals.
        return target != owner && !isAlliedTo(target) && !(target instanceof ParallelSelfEntity)
                && !(target instanceof TamableAnimal pet && owner.getUUID().equals(pet.getOwnerUUID()));
    }
}
