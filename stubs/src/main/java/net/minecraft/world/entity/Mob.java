// Stand-in for Minecraft's Mob: goal selectors, target, navigation, look/move/jump controls and melee attacks.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * Keeps the controls, navigation, sensing and both goal selectors that serverAiStep drives.
 * Several methods do less than in Minecraft, as noted where they do.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean leftHanded;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;
    private final java.util.Map<PathType, Float> pathfindingMalus = new java.util.EnumMap<>(PathType.class);
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public float getPathfindingMalus(PathType type) {
        Float malus = pathfindingMalus.get(type);
        return malus != null ? malus : type.getMalus();
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    /** Turns body and head straight toward the entity, by at most the given degrees. */
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity instanceof LivingEntity living ? living.getEyeY() - getEyeY()
                : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0 - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (net.minecraft.util.Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float pitch = (float) -(net.minecraft.util.Mth.atan2(dy, horizontal) * 180.0F / (float) Math.PI);
        setXRot(rotlerp(getXRot(), pitch, maxXRotIncrease));
        setYRot(rotlerp(getYRot(), yaw, maxYRotIncrease));
    }

    private static float rotlerp(float from, float to, float max) {
        float delta = net.minecraft.util.Mth.wrapDegrees(to - from);
        return from + net.minecraft.util.Mth.clamp(delta, -max, max);
    }

    /** A mob's speed is also how hard it walks forward. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    // ---- target ----

    public LivingEntity getTarget() {
        return target;
    }

    /** Sets the target, or what a LivingChangeTargetEvent handler changes it to; a cancelled change keeps the old one. */
    public void setTarget(LivingEntity target) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    /** Hits the target with this mob's attack damage; true when the hit landed. */
    @Override
    public boolean doHurtTarget(Entity target) {
        // Unlike Minecraft, this adds no weapon enchantment damage, knockback bonus or fire, and
        // it does not slow the attacker after knocking the target back.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        boolean hit = target.hurt(source, damage);
        if (hit) {
            float knockback = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK)
                    ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0F;
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Math.sin(getYRot() * Math.PI / 180.0), -Math.cos(getYRot() * Math.PI / 180.0));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    /** True when the target's box touches this mob's box grown sideways by the default reach (about 0.83). */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = Math.sqrt(2.04) - 0.6;
        return getBoundingBox().inflate(reach, 0.0, reach).intersects(target.getBoundingBox());
    }

    // ---- persistence, spawning, restriction ----

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData data) {
        // Returns the data unchanged. Minecraft's version also gives the mob a random follow-range
        // bonus and makes it left-handed with a small chance.
        return data;
    }

    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public void clearRestriction() {
        this.restrictRadius = -1.0F;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    @Override
    public HumanoidArm getMainArm() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** Drops each equipped item with its drop chance (8.5% unless set). */
    @Override
    protected void dropEquipment() {
        // Unlike Minecraft, this ignores looting, whether a player hit the mob recently and the
        // curse of vanishing, and it drops items without random damage.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && random.nextFloat() < dropChances.getOrDefault(slot, 0.085F)) {
                spawnAtLocation(stack);
                setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
    }

    // ---- interaction and sounds ----

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Goes straight to mobInteract, skipping the leash handling and other built-in
        // interactions that Minecraft checks first.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return !isNoAi() && getFirstPassenger() instanceof Mob mob ? mob : null;
    }

    // ---- ticking ----

    /** Runs sensing, the target and goal selectors, navigation and the controls, then customServerAiStep. */
    @Override
    protected void serverAiStep() {
        // Runs both selectors in full on every tick, whereas Minecraft runs them in full only
        // every other tick and otherwise just ticks the goals already running.
        if (noAi) return;
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Saves far less than Minecraft, which also stores equipment, drop chances, loot pickup
        // and the leash.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
        tag.putBoolean("LeftHanded", leftHanded);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.noAi = tag.getBoolean("NoAI");
        this.leftHanded = tag.getBoolean("LeftHanded");
    }
}
