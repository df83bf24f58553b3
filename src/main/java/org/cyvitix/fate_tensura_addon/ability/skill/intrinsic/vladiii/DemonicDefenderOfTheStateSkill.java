package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.network.ChunkOverlayPayload;
import org.cyvitix.fate_tensura_addon.territory.ChunkClaims;

/**
 * Demonic Defender of the State (Intrinsic) - chunk claiming by holding the skill key.
 *
 * <p>Holding the key (not sneaking) drains magicule each tick into the chunk the player is
 * looking at until its cost is paid, then claims it. Chunks already owned, chunks touched by
 * a magus workshop domain and chunks owned by someone else cannot be claimed.
 *
 * <p>Pressing the key while sneaking toggles a 7x7 overlay of the player's owned chunks.
 *
 * <p><b>Cost</b>: 5000 magicule for the first chunk, multiplied by 1.5 for every chunk
 * already owned; halved once the skill is mastered.
 */
public class DemonicDefenderOfTheStateSkill extends Skill {

    /** Magicule for the FIRST chunk; x1.5 per chunk already owned. */
    private static final double BASE_COST = 5000.0;
    /**
     * Each chunk costs 1.5 times the one before it. With 0, 1, 2 or 3 chunks owned, the next costs
     * 5000, 7500, 11250 or 16875.
     */
    private static final double GROWTH_RATE = 1.5;
    /** Magicule drained per tick while holding the key. */
    private static final double DRAIN_PER_TICK = 50.0;

    /** How far I can claim when targeting a block. */
    private static final double MAX_LOOK_DISTANCE = 64.0;
    /** Overlay half-extent: the grid shows a (2r+1)^2 window around me. */
    private static final int OVERLAY_RADIUS = 3;

    /** Overlay toggle state, stored in the skill instance tag. */
    private static final String OVERLAY_ON_KEY   = "fate_ddots_overlay_on";
    /** Press guard: set on toggle, cleared on release, so one press toggles once. */
    private static final String PRESS_GUARD_KEY  = "fate_ddots_press_guard";

    public DemonicDefenderOfTheStateSkill() {
        super(SkillType.INTRINSIC);
    }

    /**
     * The cost of the next chunk for a player who already holds {@code ownedChunkCount}.
     */
    public static double costFor(int ownedChunkCount) {
        // The exponent is the number of chunks already owned, so a player with none pays exactly
        // BASE_COST, because 1.5^0 = 1.
        return BASE_COST * Math.pow(GROWTH_RATE, ownedChunkCount);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/intrinsic/demonic_defender_of_the_state.png"
        );
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.demonic_defender_of_the_state");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.demonic_defender_of_the_state.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Refreshes the owned-chunk overlay around the player while it is toggled on.
     */
    public static void tickOverlay(ManasSkillInstance instance, ServerPlayer player) {
        // A tag without the key reads as false, so the overlay starts off.
        if (!instance.getOrCreateTag().getBoolean(OVERLAY_ON_KEY)) return;
        sendOverlay(player);
    }

    // -------------------------------------------------------------------------
    //  Input: sneak-press toggles the overlay, hold claims
    // -------------------------------------------------------------------------

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        // A press without sneaking does nothing here. Claiming runs only in onHeld.
        if (!player.isShiftKeyDown()) return;
        toggleOverlay(instance, player);
    }

    /** Flips the overlay on or off; sends it immediately when turned on. */
    public static void toggleOverlay(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        // A press toggles exactly once until released.
        if (tag.getBoolean(PRESS_GUARD_KEY)) return;
        tag.putBoolean(PRESS_GUARD_KEY, true);
        boolean nowOn = !tag.getBoolean(OVERLAY_ON_KEY);
        tag.putBoolean(OVERLAY_ON_KEY, nowOn);
        // The grid is sent only when the overlay turns on. From then on, tickOverlay keeps it up
        // to date.
        if (nowOn) sendOverlay(player);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        release(instance);
    }

    /** Release: clear the press guard so the next press toggles again. */
    public static void release(ManasSkillInstance instance) {
        // The guard is cleared on every release, whether or not the player was sneaking.
        instance.getOrCreateTag().putBoolean(PRESS_GUARD_KEY, false);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity instanceof ServerPlayer player)) return false;
        // Sneaking keeps the hold without claiming; otherwise claim each tick.
        if (player.isShiftKeyDown()) return true;
        return claimHeld(instance, player);
    }

    /**
     * One tick of claiming the chunk the player is looking at: drains magicule into its
     * progress and claims it once the cost is reached.
     *
     * @return false when the claim completes or magicule runs out, true to keep holding
     */
    public static boolean claimHeld(ManasSkillInstance instance, ServerPlayer player) {
        // The ray reaches at most 64 blocks, uses partial tick 0 and ignores fluids.
        HitResult hit = player.pick(MAX_LOOK_DISTANCE, 0.0F, false);
        // If no block is targeted, nothing is spent and the hold continues.
        if (hit.getType() != HitResult.Type.BLOCK || !(hit instanceof BlockHitResult blockHit)) return true; // nothing looked at this tick

        ServerLevel level = player.serverLevel();
        ResourceKey<Level> dimension = level.dimension();
        ChunkPos target = new ChunkPos(blockHit.getBlockPos());
        ChunkClaims claims = ChunkClaims.get(level);

        // --- Checks before any magicule is spent ---
        if (claims.isOwnedBy(dimension, target, player.getUUID())) {
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.demonic_defender.already_owned")
                    .withStyle(ChatFormatting.GRAY), true);
            return true;
        }
        if (Workshops.domainTouches(level, target)) {
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.demonic_defender.magus_domain")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        // A non-null owner here must be another player, because the player's own ownership was
        // rejected above.
        if (claims.getOwner(dimension, target) != null) {
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.demonic_defender.owned_by_other")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        // --- Drain this tick's magicule ---
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // A player without existence data keeps holding but spends nothing.
        if (existence == null) return true;
        double available = existence.getMagicule();
        if (available <= 0.0) {
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.demonic_defender.out_of_magicule")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The last tick drains only what is left. With 30 magicule, 30 is drained, magicule
        // reaches 0, and the next tick stops the hold.
        double drain = Math.min(DRAIN_PER_TICK, available);
        existence.setMagicule(available - drain);

        // --- Add it to the chunk's progress ---
        double cost = costFor(claims.countOwnedBy(player.getUUID()));
        // Mastery halves the price.
        if (instance.isMastered(player)) cost /= 2.0;
        // The cost is recomputed every tick from the current owned count, with mastery halving it.
        // At 50 per tick, a first chunk takes 100 ticks, or 50 ticks once mastered, when it costs
        // 2500.
        boolean completed = claims.addProgress(dimension, target, drain, cost);
        if (completed) {
            claims.claim(dimension, target, player.getUUID());
            // Each completed claim earns one mastery point.
            instance.addMasteryPoint(player);
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.demonic_defender.claimed", target.x, target.z)
                    .withStyle(ChatFormatting.GOLD), false);
            // Ending the hold means the next chunk needs a fresh hold.
            return false;
        }
        double invested = claims.getProgress(dimension, target);
        player.displayClientMessage(Component
                .translatable("fate_tensura_addon.demonic_defender.progress",
                        String.format("%.0f", invested), String.format("%.0f", cost),
                        (int) (invested / cost * 100.0))
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** Sends the player the 7x7 grid of chunks they own around them. */
    public static void sendOverlay(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ResourceKey<Level> dimension = level.dimension();
        ChunkClaims claims = ChunkClaims.get(level);
        ChunkPos center = new ChunkPos(player.blockPosition());
        // A radius of 3 gives a side of 7, which is 49 cells.
        int size = OVERLAY_RADIUS * 2 + 1;
        byte[] owned = new byte[size * size];
        for (int dz = 0; dz < size; dz++) {
            for (int dx = 0; dx < size; dx++) {
                ChunkPos pos = new ChunkPos(center.x - OVERLAY_RADIUS + dx, center.z - OVERLAY_RADIUS + dz);
                // Cells are stored row by row. Index 0 is the chunk with the lowest x and lowest
                // z, and index dz*7+dx is offset (dx-3, dz-3) from the center.
                owned[dz * size + dx] = (byte) (claims.isOwnedBy(dimension, pos, player.getUUID()) ? 1 : 0);
            }
        }
        // The center and radius are sent with the cells so the grid can be placed back around the
        // player.
        PacketDistributor.sendToPlayer(player, new ChunkOverlayPayload(center.x, center.z, OVERLAY_RADIUS, owned));
    }
}
