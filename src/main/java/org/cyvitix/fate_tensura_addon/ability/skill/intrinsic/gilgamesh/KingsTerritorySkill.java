package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.DemonicDefenderOfTheStateSkill;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.UrukBallistaEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;
import org.cyvitix.fate_tensura_addon.territory.UrukTerritories;

/**
 * King's Territory - an intrinsic skill for claiming chunks and fortifying them.
 *
 * <ul>
 *   <li><b>CLAIM</b> - held: claims land through the overlay shared with
 *       {@link DemonicDefenderOfTheStateSkill}; shift-press toggles that overlay.</li>
 *   <li><b>WALLS</b> - raises walls along the perimeter of the claimed land
 *       (see {@link UrukTerritories}); shift-press opens or closes a door in the wall.</li>
 *   <li><b>BALLISTA</b> - places an Uruk Ballista on top of one of the territory's
 *       walls, up to a cap (see {@link UrukBallistaEntity}).</li>
 *   <li><b>DISMANTLE</b> - tears the territory's walls and ballistas down.</li>
 * </ul>
 */
public class KingsTerritorySkill extends Skill {

    /**
     * These values index IDS, so their order must match it and MODES must equal IDS.length.
     */
    public static final int CLAIM = 0;
    public static final int WALLS = 1;
    public static final int BALLISTA = 2;
    public static final int DISMANTLE = 3;
    public static final int MODES = 4;

    /** MP charged per planned wall column. */
    public static final double WALL_COST = 40D;
    /** MP to place a ballista. */
    public static final double BALLISTA_COST = 10_000D;

    private static final String[] IDS = {"claim", "walls", "ballista", "dismantle"};

    public KingsTerritorySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Adding MODES - 1 rather than subtracting 1 keeps the result non-negative, since Java's %
        // keeps the sign of the dividend; reverse from CLAIM (0) gives 3, DISMANTLE.
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps any int, including negatives, inside IDS; -1 maps to "dismantle".
        return "kings_territory." + IDS[Math.floorMod(mode, MODES)];
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Only BALLISTA has a flat cost here; walls are priced per column inside raiseWalls.
        return mode == BALLISTA ? BALLISTA_COST : 0D;
    }

    private static void say(LivingEntity entity, String key, ChatFormatting colour, Object... args) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.kings_territory." + key, args).withStyle(colour), true);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Only an unshifted server player claims; ensure() creates the territory record before the
        // claim runs.
        if (mode == CLAIM && entity instanceof ServerPlayer player && !player.isShiftKeyDown()) {
            // claiming uses the same overlay as DemonicDefenderOfTheState
            UrukTerritories.get(player.server).ensure(player.getUUID());
            return DemonicDefenderOfTheStateSkill.claimHeld(instance, player);
        }
        // Any other CLAIM call still returns true, while every other mode returns false.
        return mode == CLAIM;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber,
                          int mode) {
        // Runs on release in every mode, not only CLAIM.
        DemonicDefenderOfTheStateSkill.release(instance);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server side acts; client calls stop here.
        if (!(entity.level() instanceof ServerLevel level)) return;
        UrukTerritories data = UrukTerritories.get(level.getServer());
        UrukTerritories.Territory mine = data.of(entity.getUUID());
        switch (mode) {
            case CLAIM -> {
                if (entity instanceof ServerPlayer player && player.isShiftKeyDown())
                    DemonicDefenderOfTheStateSkill.toggleOverlay(instance, player);
                // unshifted = held overlay path in onHeld above
            }
            case WALLS -> {
                // Shift toggles the door in the wall the player is looking at
                if (entity instanceof ServerPlayer player && player.isShiftKeyDown()) {
                    door(level, player, data);
                    // Leaves the switch so a shift-press never raises walls as well.
                    break;
                }
                raiseWalls(level, entity, instance, data);
            }
            case BALLISTA -> placeBallista(level, entity, instance, mode, data, mine);
            default -> { // DISMANTLE
                // With no walls, dismantle gives no message.
                if (mine != null && mine.hasWall()) {
                    clear(level, mine);
                    data.setDirty();
                    say(entity, "dismantled", ChatFormatting.GRAY);
                }
            }
        }
    }

    private void raiseWalls(ServerLevel level, LivingEntity entity, ManasSkillInstance instance,
                            UrukTerritories data) {
        // walls only over what the player actually holds
        ChunkPos here = new ChunkPos(entity.blockPosition());
        if (!ChunkClaims.get(level).isOwnedBy(level.dimension(), here, entity.getUUID())) {
            say(entity, "not_your_land", ChatFormatting.RED);
            return;
        }
        // This first plan only prices the job: 64 columns cost 40 * 64 = 2560 MP.
        UrukTerritories.Plan plan = UrukTerritories.plan(level, here, entity.getUUID());
        double cost = WALL_COST * plan.columns().size();
        if (EnergyHelper.isOutOfEnergy(entity, 0, cost)) {
            say(entity, "no_mp", ChatFormatting.RED, (long) cost);
            return;
        }
        UrukTerritories.Territory t = data.ensure(entity.getUUID());
        // An owner's old walls and ballistas are removed before the new ring is raised.
        if (t.hasWall()) clear(level, t); // existing walls are torn down before raising new ones
        // clear trees from the claimed land, then plan again on the cleared ground
        UrukTerritories.fellTrees(level, here, entity.getUUID());
        // Felling trees can change the ground, so the plan is rebuilt before raising, but the cost
        // stays from the first plan.
        plan = UrukTerritories.plan(level, here, entity.getUUID());
        data.raise(t, level.dimension(), plan);

        level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5F, 0.6F);
        // Edges are reported as blocks at 16 per chunk edge, so 4 edges show as 64.
        say(entity, "walls", ChatFormatting.GOLD, plan.edges() * 16, (long) cost);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Opens or closes the door in the player's own wall column at the crosshair. */
    private static void door(ServerLevel level, ServerPlayer player, UrukTerritories data) {
        UrukTerritories.Territory t = data.of(player.getUUID());
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(12)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Only a wall block inside one of the player's own wall columns, within 12 blocks of the
        // eye, toggles a door.
        if (t != null && hit.getType() == HitResult.Type.BLOCK
                && UrukTerritories.isWall(level.getBlockState(hit.getBlockPos()))
                && t.isWallColumn(level, hit.getBlockPos().getX(), hit.getBlockPos().getZ())) {
            boolean open = data.toggleDoor(level, t, hit.getBlockPos().getX(), hit.getBlockPos().getZ());
            level.playSound(null, hit.getBlockPos(),
                    open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE,
                    SoundSource.BLOCKS, 1.2F, 0.6F);
            say(player, open ? "door_open" : "door_closed", ChatFormatting.GOLD);
        } else {
            say(player, "look_at_wall_door", ChatFormatting.GRAY);
        }
    }

    /** Maximum ballistas on one territory: its edge count (at least 2), x1.5 when mastered. */
    public static int cap(LivingEntity entity, ManasSkillInstance instance, UrukTerritories.Territory t) {
        // With 1 edge the base is still 2; with 4 edges it is 4.
        int base = Math.max(2, t.edges);
        // Integer math rounds down: 5 edges give 7 when mastered, 4 give 6.
        return instance.isMastered(entity) ? base * 3 / 2 : base;
    }

    private void placeBallista(ServerLevel level, LivingEntity entity, ManasSkillInstance instance, int mode,
                               UrukTerritories data, UrukTerritories.Territory mine) {
        // A ballista needs finished walls, not just a territory record.
        if (mine == null || !mine.done()) {
            say(entity, "no_wall", ChatFormatting.RED);
            return;
        }
        int cap = cap(entity, instance, mine);
        // drop ballistas that no longer exist before checking the cap: they are looked for in the
        // territory's own level, and only while every wall chunk there has its entities loaded, as
        // one in an unloaded chunk still stands (a destroyed one takes itself off the list)
        ServerLevel there = level.getServer().getLevel(mine.dimension);
        if (there != null && mine.wall.stream()
                .allMatch(c -> there.areEntitiesLoaded(ChunkPos.asLong(c.x() >> 4, c.z() >> 4))))
            mine.ballistas.removeIf(id -> !(there.getEntity(id) instanceof UrukBallistaEntity b) || !b.isAlive());
        if (mine.ballistas.size() >= cap) {
            say(entity, "full", ChatFormatting.RED, cap);
            return;
        }
        Vec3 eye = entity.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(12)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // the aimed block must be a wall in one of this territory's wall columns
        if (hit.getType() != HitResult.Type.BLOCK
                || !UrukTerritories.isWall(level.getBlockState(hit.getBlockPos()))
                || !mine.isWallColumn(level, hit.getBlockPos().getX(), hit.getBlockPos().getZ())) {
            say(entity, "look_at_wall", ChatFormatting.GRAY);
            return;
        }
        BlockPos top = hit.getBlockPos();
        while (UrukTerritories.isWall(level.getBlockState(top.above()))) top = top.above();
        // A blocked top returns quietly, before any MP check.
        if (!level.getBlockState(top.above()).isAir()) return;

        // This comes after every aiming and space check, so a rejected placement returns before
        // it; the cost is looked up by mode.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        UrukBallistaEntity ballista = AllEntities.URUK_BALLISTA.get().create(level);
        if (ballista == null) return;
        // Centred on the block and standing one block above the top of the wall.
        ballista.setPos(top.getX() + 0.5, top.getY() + 1, top.getZ() + 0.5);
        ballista.setOwner(entity);
        level.addFreshEntity(ballista);
        // The id is kept so the cap count and clear() can find this ballista later.
        mine.ballistas.add(ballista.getUUID());
        data.setDirty();
        level.playSound(null, top, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.8F, 1.2F);
        say(entity, "ballista", ChatFormatting.GOLD, mine.ballistas.size(), cap);
    }

    private static void clear(ServerLevel level, UrukTerritories.Territory t) {
        // The territory may be in a different dimension from the caller, so its own level is
        // looked up.
        ServerLevel there = level.getServer().getLevel(t.dimension);
        if (there != null) {
            UrukTerritories.dismantle(there, t);
            // A copy, as each discarded ballista takes itself off the list.
            for (UUID id : List.copyOf(t.ballistas))
                if (there.getEntity(id) != null) there.getEntity(id).discard();
        }
        // The list is emptied even when that level is missing, in which case the walls stay
        // standing.
        t.ballistas.clear();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/kings_territory.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.kings_territory");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.kings_territory.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0d;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0d;
    }
}
