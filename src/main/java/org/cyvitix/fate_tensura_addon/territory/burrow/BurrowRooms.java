/*
 * Once a second the server pass walks every burrow, resolves its dimension, skips burrows whose
 * core is not loaded, and runs each finished room or trap through a staffing check before
 * dispatching it to a handler by kind. The handlers share the friend and folk helpers to decide
 * whose people count, read BurrowWork.ops for the piece's planned blocks (barrels, dispensers,
 * wheat), and keep per-entity counters in persistent data for soaking and daily gifts. tick must
 * be called on every server tick, since all timing comes from the tick count offsets it checks.
 */
package org.cyvitix.fate_tensura_addon.territory.burrow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.Virtue;
import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.item.daikokuten.RiceBallItem;
import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The warren at work. Once a second each burrow's finished, staffed rooms do their job:
 * the Infirmary heals and cures folk, the Bathhouse heals whoever's in the water, the
 * Workshop mends items in its barrels and friendly players' gear, the Rice Paddy grows and
 * harvests rice, the Treasury hands out daily gifts, and traps strike foes.
 */
public final class BurrowRooms {
    /**
     * Persistent-data key counting consecutive once-a-second soaks in the bathhouse water; bathe
     * removes it as soon as the entity is out of the water.
     */
    private static final String SOAK = "fate_onsen_soak";
    /**
     * Key inside the player's "PlayerPersisted" compound holding the day number on which treasury
     * gifts were last handed out.
     */
    private static final String GIFT_DAY = "fate_treasury_day";
    /** Effects the infirmary clears. */
    private static final List<Holder<MobEffect>> AILMENTS = List.of(
            MobEffects.POISON, MobEffects.WITHER, MobEffects.HUNGER, MobEffects.WEAKNESS,
            MobEffects.CONFUSION, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN);

    private BurrowRooms() {
    }

    /**
     * Acts only when the tick count modulo 20 equals 7, one tick in twenty: ticks 27 and 47 act,
     * tick 40 does not.
     */
    public static void tick(MinecraftServer server) {
        int t = server.getTickCount();
        if (t % 20 != 7) return;
        // Iterates a copy, so changes to the burrow collection during the pass are not seen by
        // this loop.
        for (Burrows.Burrow b : new ArrayList<>(Burrows.all(server))) {
            // The dimension is kept as a resource location string and parsed into a level key; an
            // unknown dimension gives null and the burrow is skipped.
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(b.dimension)));
            if (level == null || !level.isLoaded(b.core())) continue;
            // Null while the owner is offline, which switches trap targeting in foe to the offline
            // rules.
            ServerPlayer owner = server.getPlayerList().getPlayer(b.owner);
            for (Burrows.Piece p : b.pieces) {
                PieceKind kind = p.type();
                // Pieces with an unknown type or not yet in DONE status never act.
                if (kind == null || p.status != Burrows.Status.DONE) continue;
                // Only staffed rooms and traps do anything.
                if (kind.staff() == 0 && !kind.trap()) continue;
                // World-space bounds of the piece, used for every entity search below.
                AABB box = BurrowPieces.box(b, p);
                // Water breathing in the bathhouse does not need staff.
                if (kind == PieceKind.BATHHOUSE) {
                    for (LivingEntity e : folk(level, b, box)) {
                        // Five seconds of ambient water breathing with no particles or icon,
                        // refreshed each second so it does not lapse while folk stay in the water.
                        if (e.isInWater()) e.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 100, 0, true, false, false));
                    }
                }
                // Staffed rooms without enough posted mice stop here; traps with a staff count of
                // zero always pass.
                if (kind.staff() > 0 && !staffed(level, b, p, box)) continue;
                switch (kind) {
                    case INFIRMARY -> folk(level, b, box).forEach(BurrowRooms::nurse);
                    case BATHHOUSE -> bathe(level, b, box);
                    case WORKSHOP -> mend(level, b, p, box);
                    // The paddy is only worked every ten seconds.
                    case RICE_PADDY -> {
                        // A tick count with t % 200 == 7 also has t % 20 == 7, so this fires on
                        // one active pass in ten, for example ticks 207 and 407.
                        if (t % 200 == 7) harvest(level, b, p);
                    }
                    case TREASURY -> treasury(level, b, box);
                    case DART_TRAP, SNARE, PEPPER_TRAP -> trap(level, b, p, box, owner);
                    default -> {}
                }
            }
        }
    }

    /** Whether enough of the owner's living mice posted to this piece are in or near it
     * to meet the piece's staff count. */
    public static boolean staffed(ServerLevel level, Burrows.Burrow b, Burrows.Piece p, AABB box) {
        PieceKind kind = p.type();
        if (kind == null) return false;
        // The box grows by one block on each side so mice standing at the edge still count; a
        // piece with staff 2 needs two living, owned mice posted to it.
        return level.getEntitiesOfClass(DaikokuMouseEntity.class, box.inflate(1.0),
                m -> m.isAlive() && b.owner.equals(m.getOwnerUUID()) && m.postedTo(p)).size() >= kind.staff();
    }

    /** Trap targeting. With the owner online Paradise decides; otherwise the burrow's folk,
     * mice and the owner's pets are spared, while enemies, offenders and players outside
     * creative or spectator mode are foes. */
    private static boolean foe(Burrows.Burrow b, LivingEntity e, @Nullable ServerPlayer owner) {
        // While the owner is online Paradise.foe alone decides, and none of the checks below
        // apply.
        if (owner != null) return Paradise.foe(b, e, owner);
        if (!e.isAlive() || BurrowSecretBlock.folk(e, b.owner) || e instanceof DaikokuMouseEntity) return false;
        if (e instanceof OwnableEntity pet && b.owner.equals(pet.getOwnerUUID())) return false;
        // Enemies and remembered offenders are foes, and so is any player not in creative or
        // spectator mode who was not excluded above as folk.
        return e instanceof Enemy || BurrowFolk.offender(b.owner, e)
                || (e instanceof Player p && !p.isCreative() && !p.isSpectator());
    }

    private static void trap(ServerLevel level, Burrows.Burrow b, Burrows.Piece p, AABB box, @Nullable ServerPlayer owner) {
        // Foes are found per pass; with none in the box the trap does nothing, not even sound.
        List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class, box, e -> foe(b, e, owner));
        if (foes.isEmpty()) return;
        RandomSource r = level.random;
        switch (p.type()) {
            case DART_TRAP -> {
                List<BurrowPieces.Op> dispensers = new ArrayList<>();
                // A dispenser counts only if it is in the piece's plan and is still actually
                // standing at that position.
                for (BurrowPieces.Op op : BurrowWork.ops(b, p)) {
                    if (op.state().is(Blocks.DISPENSER) && level.getBlockState(op.pos()).is(Blocks.DISPENSER))
                        dispensers.add(op);
                }
                if (dispensers.isEmpty()) return;
                // Volley: each foe (max three) gets one arrow from a random dispenser.
                for (LivingEntity foe : foes.subList(0, Math.min(3, foes.size()))) {
                    BurrowPieces.Op from = dispensers.get(r.nextInt(dispensers.size()));
                    Direction facing = level.getBlockState(from.pos()).getValue(DispenserBlock.FACING);
                    // The arrow spawns 0.7 blocks from the dispenser centre along its facing, just
                    // outside the front face.
                    Vec3 at = Vec3.atCenterOf(from.pos()).add(facing.getStepX() * 0.7, facing.getStepY() * 0.7, facing.getStepZ() * 0.7);
                    Arrow arrow = new Arrow(level, at.x, at.y, at.z, new ItemStack(Items.ARROW), null);
                    arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
                    // With the owner offline the arrow has no owner set.
                    if (owner != null) arrow.setOwner(owner);
                    arrow.setBaseDamage(5.0);
                    Vec3 aim = foe.getEyePosition().subtract(at);
                    // The aim is raised by 8% of the horizontal distance to offset the drop: a
                    // target 10 blocks away horizontally lifts the aim by 0.8; speed is 2.0 with
                    // inaccuracy 1.0.
                    arrow.shoot(aim.x, aim.y + aim.horizontalDistance() * 0.08, aim.z, 2.0F, 1.0F);
                    level.addFreshEntity(arrow);
                    level.playSound(null, from.pos(), SoundEvents.DISPENSER_LAUNCH, SoundSource.BLOCKS, 1.0F, 1.2F);
                }
            }
            case SNARE -> {
                for (LivingEntity foe : foes) {
                    // Slowness amplifier 4 and weakness for 40 ticks, reapplied each second while
                    // the foe stays in the snare.
                    foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 4));
                    foe.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
                    // Horizontal motion and any upward motion are cancelled, keeping only a fall;
                    // hurtMarked makes the server send the new velocity to the client.
                    foe.setDeltaMovement(0, Math.min(0, foe.getDeltaMovement().y), 0);
                    foe.hurtMarked = true;
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBWEB.defaultBlockState()),
                            foe.getX(), foe.getY() + 0.3, foe.getZ(), 8, 0.3, 0.2, 0.3, 0.05);
                }
                // One click is played per pass, however many foes were caught.
                level.playSound(null, BlockPos.containing(box.getCenter()), SoundEvents.TRIPWIRE_CLICK_ON, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            case PEPPER_TRAP -> {
                for (LivingEntity foe : foes) {
                    foe.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                    foe.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
                    foe.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                }
                Vec3 c = box.getCenter();
                // Red dust spread over a third of the box's width and depth, two blocks above its
                // floor.
                level.sendParticles(new DustParticleOptions(new Vector3f(0.85F, 0.12F, 0.05F), 1.4F),
                        c.x, box.minY + 2.0, c.z, 40, box.getXsize() / 3.0, 0.8, box.getZsize() / 3.0, 0.02);
                level.playSound(null, BlockPos.containing(c), SoundEvents.PANDA_SNEEZE, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            default -> {}
        }
    }

    /** The owner, the owner's mice and the owner's guests. */
    private static boolean friend(LivingEntity e, UUID owner) {
        // Checked in order: the owner, then mice owned by the owner; a mouse owned by anyone else
        // returns false without a guest check.
        if (e.getUUID().equals(owner)) return true;
        if (e instanceof DaikokuMouseEntity mouse) return owner.equals(mouse.getOwnerUUID());
        return Virtue.guest(e, owner);
    }

    private static List<LivingEntity> folk(ServerLevel level, Burrows.Burrow b, AABB box) {
        // Living friends inside the box; both the infirmary and the bathhouse act only on this
        // list.
        return level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && friend(e, b.owner));
    }

    private static void nurse(LivingEntity e) {
        // Heals 2% of max health (at least one point) and clears ailments.
        if (e.getHealth() < e.getMaxHealth()) {
            // Heals 2% of max health with a floor of one point: max 20 gives 0.4, raised to 1; max
            // 200 gives 4.
            e.heal(Math.max(1.0F, e.getMaxHealth() * 0.02F));
            // Heart particles appear on about one pass in three, and only while the entity is
            // being healed.
            if (e.getRandom().nextInt(3) == 0) ((ServerLevel) e.level()).sendParticles(ParticleTypes.HEART,
                    e.getX(), e.getY(1.0) + 0.3, e.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
        }
        // Ailments are cleared every pass whether or not the entity needed healing.
        for (Holder<MobEffect> bad : AILMENTS) {
            if (e.hasEffect(bad)) e.removeEffect(bad);
        }
    }

    private static void bathe(ServerLevel level, Burrows.Burrow b, AABB box) {
        for (LivingEntity e : folk(level, b, box)) {
            CompoundTag data = e.getPersistentData();
            // Leaving the water resets the counter, so the ten soaks must be consecutive passes.
            if (!e.isInWater()) {
                data.remove(SOAK);
                continue;
            }
            // Half the infirmary's rate: 1% of max health, at least one point.
            if (e.getHealth() < e.getMaxHealth()) e.heal(Math.max(1.0F, e.getMaxHealth() * 0.01F));
            // Ten consecutive soaks grant Onsen Warmth.
            int soak = data.getInt(SOAK) + 1;
            data.putInt(SOAK, soak);
            // From the tenth consecutive second on, Onsen Warmth is applied for 12000 ticks (ten
            // minutes) on every pass the entity stays in the water.
            if (soak >= 10) e.addEffect(new MobEffectInstance(AllEffects.ONSEN_WARMTH, 12000, 0, false, true, true));
        }
        RandomSource r = level.random;
        for (int i = 0; i < 3; i++) {
            // Steam is scattered over the box inset 3.5 blocks on each side in x and 2.5 in z,
            // with the z range kept at least one block.
            level.sendParticles(ParticleTypes.CLOUD, box.minX + 3.5 + r.nextDouble() * (box.getXsize() - 7.0),
                    box.minY + 1.05, box.minZ + 2.5 + r.nextDouble() * Math.max(1.0, box.getZsize() - 5.0), 1, 0.1, 0.0, 0.1, 0.01);
        }
    }

    /** Repairs items stored in the workshop's barrels and the equipment of friendly
     * players standing inside it. */
    private static void mend(ServerLevel level, Burrows.Burrow b, Burrows.Piece p, AABB box) {
        for (BurrowPieces.Op op : BurrowWork.ops(b, p)) {
            // The planned block must be a barrel and the block entity actually there must be a
            // Container.
            if (op.state().getBlock() instanceof BarrelBlock && level.getBlockEntity(op.pos()) instanceof Container barrel) {
                boolean changed = false;
                // Each damaged slot gets four points of durability back per second; the |= keeps
                // changed true once any slot is mended.
                for (int i = 0; i < barrel.getContainerSize(); i++) changed |= mend(barrel.getItem(i), 4);
                // The barrel is marked changed only when something was actually repaired.
                if (changed) barrel.setChanged();
            }
        }
        // Friendly players in the workshop get their worn gear patched a little.
        for (Player player : level.getEntitiesOfClass(Player.class, box, pl -> friend(pl, b.owner))) {
            // Every equipment slot of a friendly player regains one point per second.
            for (EquipmentSlot slot : EquipmentSlot.values()) mend(player.getItemBySlot(slot), 1);
        }
    }

    private static boolean mend(ItemStack stack, int amount) {
        // Returns false for empty or undamaged stacks so callers can tell whether anything
        // changed.
        if (stack.isEmpty() || !stack.isDamaged()) return false;
        // Damage is clamped at zero: damage 3 mended by 4 becomes 0.
        stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
        return true;
    }

    private static void harvest(ServerLevel level, Burrows.Burrow b, Burrows.Piece p) {
        int reaped = 0;
        // Used below as the per-plant chance, per pass, that unripe wheat advances one age stage.
        double growth = Upgrades.growth(Burrows.level(level.getServer(), b.owner, 3));
        List<Container> barrels = new ArrayList<>();
        for (BurrowPieces.Op op : BurrowWork.ops(b, p)) {
            BlockPos pos = op.pos();
            // Unloaded positions are skipped so the harvest never touches unloaded chunks.
            if (!level.isLoaded(pos)) continue;
            // Collect the barrels that will store the harvest.
            if (op.state().getBlock() instanceof BarrelBlock && level.getBlockEntity(pos) instanceof Container barrel)
                barrels.add(barrel);
            if (!op.state().is(Blocks.WHEAT)) continue;
            BlockState ground = level.getBlockState(pos.below());
            // Dirt under a planned wheat spot becomes fully moist farmland; flag 3 notifies
            // neighbours and clients.
            if (ground.is(Blocks.DIRT)) level.setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState()
                    .setValue(FarmBlock.MOISTURE, 7), 3);
            BlockState crop = level.getBlockState(pos);
            // An empty wheat spot is replanted only once farmland lies beneath it.
            if (crop.isAir()) {
                if (level.getBlockState(pos.below()).is(Blocks.FARMLAND))
                    level.setBlock(pos, Blocks.WHEAT.defaultBlockState(), 3);
                continue;
            }
            if (crop.is(Blocks.WHEAT)) {
                int age = crop.getValue(CropBlock.AGE);
                // Ripe wheat (age 7) is reset to age 0 in place rather than broken, so the spot
                // never needs replanting.
                if (age >= 7) {
                    reaped++;
                    level.setBlock(pos, crop.setValue(CropBlock.AGE, 0), 3);
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5,
                            pos.getZ() + 0.5, 2, 0.2, 0.2, 0.2, 0.0);
                } else if (level.random.nextDouble() < growth) {
                    level.setBlock(pos, crop.setValue(CropBlock.AGE, age + 1), 3);
                }
            }
        }
        // Integer division drops the remainder: 6 reaped with a yield of 2 gives 3 rice balls,
        // while 1 reaped with a yield of 3 gives 0.
        int rice = reaped * Upgrades.yield_2(Burrows.level(level.getServer(), b.owner, 4)) / 4;
        for (Container barrel : barrels) {
            // Barrels are filled in order and each receives only what the previous ones could not
            // take.
            if (rice <= 0) break;
            // A fresh stack carrying the still-unstored count is built for each barrel.
            ItemStack stored = RiceBallItem.make(DaikokutenItems.RICE_BALL.get(), rice, b.owner, 0);
            // The count is read before insert() shrinks the stack.
            rice = stored.getCount() - insert(barrel, stored);
            barrel.setChanged();
        }
    }

    /**
     * Moves as much of the stack as fits into the container and returns how many were moved,
     * leaving the remainder in the stack.
     */
    private static int insert(Container c, ItemStack stack) {
        int start = stack.getCount();
        for (int i = 0; i < c.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack here = c.getItem(i);
            if (here.isEmpty()) {
                // A copy goes in because the caller's stack is then set to zero to report that
                // everything was placed.
                c.setItem(i, stack.copy());
                stack.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(move);
                stack.shrink(move);
            }
        }
        return start - stack.getCount();
    }

    /** Once per in-game day, the owner and the owner's master get Daikoku Fortune and a
     * handful of gifts while standing in the treasury. */
    private static void treasury(ServerLevel level, Burrows.Burrow b, AABB box) {
        // Null when the owner has no master, in which case only the owner matches the filter
        // below.
        UUID master = BurrowFolk.masterOf(b.owner);
        // Days are counted from 1, so the 0 read from a missing key never matches: a day time of
        // 50000 gives day 3.
        long day = level.getDayTime() / 24000 + 1;
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box,
                pl -> pl.getUUID().equals(b.owner) || pl.getUUID().equals(master))) {
            // The compound is written back after the update so it persists even when it did not
            // exist before.
            CompoundTag kept = player.getPersistentData().getCompound("PlayerPersisted");
            if (kept.getLong(GIFT_DAY) == day) continue;
            kept.putLong(GIFT_DAY, day);
            player.getPersistentData().put("PlayerPersisted", kept);
            // Daikoku Fortune lasts 24000 ticks, one in-game day.
            player.addEffect(new MobEffectInstance(AllEffects.DAIKOKU_FORTUNE, 24000, 0, false, true, true));
            RandomSource r = level.random;
            List<ItemStack> gifts = new ArrayList<>();
            // Always 2 to 7 gold nuggets and two rice balls; an emerald pair roll one in four, a
            // gold ingot one in ten, a diamond one in fifty.
            gifts.add(new ItemStack(Items.GOLD_NUGGET, 2 + r.nextInt(6)));
            gifts.add(RiceBallItem.make(DaikokutenItems.RICE_BALL.get(), 2, b.owner, 0));
            if (r.nextInt(4) == 0) gifts.add(new ItemStack(Items.EMERALD, 1 + r.nextInt(2)));
            if (r.nextInt(10) == 0) gifts.add(new ItemStack(Items.GOLD_INGOT));
            if (r.nextInt(50) == 0) gifts.add(new ItemStack(Items.DIAMOND));
            for (ItemStack gift : gifts) player.getInventory().placeItemBackInInventory(gift);
            level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0F, 1.4F);
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.6F);
            level.sendParticles(ParticleTypes.WAX_ON, player.getX(), player.getY(1.0), player.getZ(), 20, 0.5, 0.6, 0.5, 0.2);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.burrow.treasury.gift").withStyle(ChatFormatting.GOLD), true);
        }
    }
}
