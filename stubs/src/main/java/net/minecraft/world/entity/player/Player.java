// Stand-in for Minecraft's Player: inventory, abilities, food, experience, melee attacks and the messages it is shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    /** NeoForge keeps this compound of the persistent data across death and dimension changes. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    private final List<Component> receivedMessages = new ArrayList<>();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private int containerCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.uuid = gameProfile.getId();
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.FLYING_SPEED, 0.05);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public boolean isLocalPlayer() {
        return false;
    }

    // ---- inventory, abilities, food ----

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
        // The host sends the abilities to the client; nothing to send here.
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.getFoodLevel() < 20;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide) foodData.addExhaustion(exhaustion);
    }

    /** True when the block drops without a tool, or the held item is the correct tool for it. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        if (!state.requiresCorrectToolForDrops()) return true;
        ItemStack tool = getMainHandItem();
        return tool.getItem().isCorrectToolForDrops(tool, state);
    }

    /**
     * How fast the player digs the block (at pos, null when asked without one): the held item's speed for it,
     * as NeoForge's PlayerEvent.BreakSpeed leaves it; a cancelled event digs nothing (-1).
     */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        ItemStack tool = getMainHandItem();
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, tool.getItem().getDestroySpeed(tool, state), pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    /** The scoreboard knows a player by its name. */
    @Override
    public String getScoreboardName() {
        return getGameProfile().getName();
    }

    public float getLuck() {
        return (float) getAttributeValue(Attributes.LUCK);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
            default -> { }
        }
    }

    /** Adds the stack to the inventory; true when any of it fitted. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack from the player's eyes along the look direction; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /** The ammunition the weapon would use: off hand, main hand, then the inventory; creative players get an arrow. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem)) return ItemStack.EMPTY;
        for (ItemStack stack : List.of(getOffhandItem(), getMainHandItem())) {
            if (stack.getItem() instanceof ArrowItem) return stack;
        }
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() instanceof ArrowItem) return stack;
        }
        return hasInfiniteMaterials() ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
    }

    // ---- menus ----

    /** Opens the provider's menu as this player's current container menu; empty when it makes none. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return java.util.OptionalInt.empty();
        this.containerMenu = menu;
        return java.util.OptionalInt.of(containerCounter);
    }

    /** NeoForge's variant that also writes extra data for the client's menu; the stand-in has no client to send it to. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
                                          java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        this.containerMenu = inventoryMenu;
    }

    public void refreshDisplayName() {
        // The host re-reads the display name from events; the stand-in computes it on request.
    }

    // ---- interaction ----

    /**
     * The player right-clicks the entity with the hand: PlayerInteractEvent.EntityInteract (a
     * cancel answers with the event's result), then the entity's own interaction, then, for a
     * living target, the held item's interaction with it; an item used up is taken from the hand.
     * A creative player keeps the count.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        int count = stack.getCount();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < count) stack.setCount(count);
            return result;
        }
        if (stack.isEmpty() || !(target instanceof LivingEntity living)) return InteractionResult.PASS;
        result = stack.getItem().interactLivingEntity(stack, this, living, hand);
        if (!result.consumesAction()) return InteractionResult.PASS;
        if (abilities.instabuild && stack.getCount() < count) stack.setCount(count);
        if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    // ---- messages ----

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** Shows a message in chat, or above the hotbar when overlay is true. */
    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
    }

    /** Stand-in addition: every message sent to or displayed for this player, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    // ---- combat ----

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !abilities.invulnerable && super.canBeSeenAsEnemy();
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    /** How recharged the attack is, from 0 just after a swing to 1 fully charged. */
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() {
        this.attackStrengthTicker = 0;
    }

    /**
     * A melee hit with the held weapon's damage, scaled by how charged the attack is; a charged hit
     * while falling is critical (x1.5), as a CriticalHitEvent may decide. AttackEntityEvent can cancel it.
     * A hit that lands on a living target runs the weapon's hurtEnemy and, when that agrees,
     * postHurtEnemy (where weapons wear).
     */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this)).isCanceled()) return;
        if (!target.isAttackable()) return;
        float scale = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + scale * scale * 0.8F);
        resetAttackStrengthTicker();
        boolean critical = scale > 0.9F && fallDistance > 0.0F && !onGround() && !onClimbable() && !isInWater() && !isPassenger();
        CriticalHitEvent crit = NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, target, 1.5F, critical));
        if (crit.isCriticalHit()) damage *= crit.getDamageMultiplier();
        if (damage <= 0.0F) return;
        ItemStack weapon = getMainHandItem();
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            if (target instanceof LivingEntity living && scale > 0.9F && isSprinting()) {
                living.knockback(0.5, Math.sin(getYRot() * Math.PI / 180.0), -Math.cos(getYRot() * Math.PI / 180.0));
            }
            setLastHurtMob(target);
            if (target instanceof LivingEntity living && !level().isClientSide && !weapon.isEmpty()) {
                // The weapon's after-hit hooks; a weapon worn through is gone from the hand.
                if (weapon.getItem().hurtEnemy(weapon, living, this)) weapon.getItem().postHurtEnemy(weapon, living, this);
                if (weapon.isEmpty() && weapon == getMainHandItem()) setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
            causeFoodExhaustion(0.1F);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        attack(target);
        return getLastHurtMob() == target;
    }

    /** True when the entity's box is within the player's reach (plus the extra distance) of its eyes. */
    public boolean canInteractWithEntity(Entity entity, double extra) {
        double reach = getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE) + extra;
        Vec3 eye = getEyePosition();
        net.minecraft.world.phys.AABB box = entity.getBoundingBox();
        double dx = Math.max(Math.max(box.minX - eye.x, 0.0), eye.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - eye.y, 0.0), eye.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - eye.z, 0.0), eye.z - box.maxZ);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /** A dead player drops everything it carries. */
    @Override
    protected void dropEquipment() {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.removeItemNoUpdate(i);
            if (!stack.isEmpty()) drop(stack, true);
        }
    }

    // ---- movement ----

    /** A rider who wants to get off (sneaking) leaves its mount; otherwise it rides on. */
    @Override
    public void rideTick() {
        if (!level().isClientSide && wantsToStopRiding() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    /**
     * A player's push on the ground is its movement speed attribute. A flying player keeps its
     * height (its climb or sink fades) and never builds up a fall.
     */
    @Override
    public void travel(Vec3 input) {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (abilities.flying && !isPassenger()) {
            double y = getDeltaMovement().y;
            super.travel(input);
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x, y * 0.6, motion.z);
            resetFallDistance();
        } else {
            super.travel(input);
        }
    }

    /** In flight the abilities' flying speed (doubled when sprinting); otherwise a little air control. */
    @Override
    protected float getFlyingSpeed() {
        if (abilities.flying && !isPassenger()) return isSprinting() ? abilities.getFlyingSpeed() * 2.0F : abilities.getFlyingSpeed();
        return isSprinting() ? 0.025999999F : 0.02F;
    }

    // ---- ticking ----

    /** Posts PlayerTickEvent.Pre and Post around the tick; the carried items tick too. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        inventory.tick();
        attackStrengthTicker++;
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /**
     * After moving, a living player that is not spectating touches the item entities in its box
     * widened by a block sideways and half a block up and down.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (getHealth() <= 0 || isSpectator()) return;
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            if (!item.isRemoved()) item.playerTouch(this);
        }
    }

    // ---- members the add-on's mixins target ----

    /** A sneaking rider wants to get off its mount. */
    protected boolean wantsToStopRiding() {
        return isShiftKeyDown();
    }

    /** The hand the player's options choose; the stand-in's players keep the default right hand. */
    @Override
    public net.minecraft.world.entity.HumanoidArm getMainArm() {
        return net.minecraft.world.entity.HumanoidArm.RIGHT;
    }

    /** A flying player is not held by cobwebs and the like. */
    @Override
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 motionMultiplier) {
        if (!abilities.flying) super.makeStuckInBlock(state, motionMultiplier);
    }

    /** Flying or gliding players ignore the block's speed factor. */
    @Override
    protected float getBlockSpeedFactor() {
        return abilities.flying || isFallFlying() ? 1.0F : super.getBlockSpeedFactor();
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        this.experienceProgress = tag.getFloat("XpP");
        this.experienceLevel = tag.getInt("XpLevel");
        this.totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
