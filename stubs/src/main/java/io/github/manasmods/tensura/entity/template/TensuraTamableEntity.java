// Stand-in for Tensura's TensuraTamableEntity: a tamable Tensura mob that takes its owner's orders.
package io.github.manasmods.tensura.entity.template;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.MoveToWalkTarget;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;

public abstract class TensuraTamableEntity extends TamableAnimal implements ISubordinate, NeutralMob {
    private int behaviour = NEUTRAL;
    private int ownerCommand = FOLLOW;
    @Nullable
    private BlockPos wanderPos;
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    protected TensuraTamableEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** A mob's attributes (Tensura's among them). */
    public static AttributeSupplier.Builder createMobAttributes() {
        return setAttributes();
    }

    public static AttributeSupplier.Builder setAttributes() {
        return PathfinderMob.createMobAttributes();
    }

    /** Walking to the brain's walk target, for SmartBrain mobs. */
    public static <E extends PathfinderMob> ExtendedBehaviour<E> getMoveToWalkTarget() {
        return new MoveToWalkTarget<>();
    }

    // --- orders ------------------------------------------------------------------------------

    @Override
    public int getBehaviour() { return behaviour; }

    @Override
    public void setBehaviour(int behaviour) { this.behaviour = behaviour; }

    @Override
    public int getOwnerCommand() { return ownerCommand; }

    /** Follow, stay (sitting) or wander. */
    @Override
    public void setOwnerCommand(int command) {
        this.ownerCommand = command;
        setOrderedToSit(command == STAY);
    }

    public boolean isWandering() { return ownerCommand == WANDER; }

    public void setWandering(boolean wandering) {
        if (wandering) setOwnerCommand(WANDER);
        else if (ownerCommand == WANDER) setOwnerCommand(FOLLOW);
    }

    /** Where a wandering mob strolls around; null for wherever it is. */
    @Nullable
    public BlockPos getWanderPos() { return wanderPos; }

    public void setWanderPos(@Nullable BlockPos pos) { this.wanderPos = pos; }

    /** Following the owner, or (false) staying where it is. */
    public void setFollowing(boolean following) {
        setOwnerCommand(following ? FOLLOW : STAY);
    }

    /** Makes the mob wild again (no owner, no orders). */
    public void resetOwner(@Nullable Player newOwner) {
        setOwnerUUID(newOwner == null ? null : newOwner.getUUID());
        setTame(newOwner != null, false);
        setOwnerCommand(FOLLOW);
        setTarget(null);
    }

    /** Whether the mob would attack that target by its behaviour. */
    public boolean shouldTarget(LivingEntity target) {
        return shouldTarget(this, target, t -> t instanceof Enemy || getBehaviour() == AGGRESSIVE);
    }

    /** The owner shift-using the mob with an empty hand cycles its orders. */
    protected InteractionResult handleCommanding(Player player, InteractionHand hand, ItemStack heldItem) {
        if (!isOwnedBy(player) || !player.isShiftKeyDown() || !heldItem.isEmpty()) return InteractionResult.PASS;
        if (!level().isClientSide()) cycleCommands(this, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        InteractionResult commanded = handleCommanding(player, hand, player.getItemInHand(hand));
        return commanded != InteractionResult.PASS ? commanded : super.mobInteract(player, hand);
    }

    // --- anger (NeutralMob) --------------------------------------------------------------------

    @Override
    public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }

    @Override
    public void setRemainingPersistentAngerTime(int time) { this.remainingPersistentAngerTime = time; }

    @Override
    @Nullable
    public UUID getPersistentAngerTarget() { return persistentAngerTarget; }

    @Override
    public void setPersistentAngerTarget(@Nullable UUID target) { this.persistentAngerTarget = target; }

    @Override
    public void startPersistentAngerTimer() {
        setRemainingPersistentAngerTime(400 + random.nextInt(400));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (remainingPersistentAngerTime > 0 && --remainingPersistentAngerTime == 0) persistentAngerTarget = null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Behaviour", behaviour);
        tag.putInt("OwnerCommand", ownerCommand);
        if (wanderPos != null) tag.putLong("WanderPos", wanderPos.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        behaviour = tag.getInt("Behaviour");
        setOwnerCommand(tag.getInt("OwnerCommand"));
        wanderPos = tag.contains("WanderPos") ? BlockPos.of(tag.getLong("WanderPos")) : null;
    }
}
