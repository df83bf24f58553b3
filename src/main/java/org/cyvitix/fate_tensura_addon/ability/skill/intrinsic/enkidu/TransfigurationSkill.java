package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.EnkiduPayloads;

/**
 * Transfiguration — redistributes the five skill ranks. A press applies the preset saved for the current mode;
 * sneaking while pressing opens the transfiguration screen instead, where ranks can be edited, applied and saved
 * to a preset slot.
 */
public class TransfigurationSkill extends Skill {
    /** Number of preset modes the skill cycles through. */
    private static final int PRESETS = 4;

    /**
     * Transfiguration is an intrinsic skill.
     */
    public TransfigurationSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return PRESETS;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps within 0..3. Forward from 3 gives 0 and reverse from 0 gives 3. Adding n before
        // subtracting keeps the operand non-negative, so % never returns -1.
        int n = PRESETS;
        return reverse ? (mode + n - 1) % n : (mode + 1) % n;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps the id within preset_1..preset_4 for any mode, for example -1 gives
        // preset_4 and 5 gives preset_2.
        return "transfiguration.preset_" + (Math.floorMod(mode, PRESETS) + 1);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server-side players act; a client-side or non-player call does nothing.
        if (!(entity instanceof ServerPlayer player)) return;
        // sneak + press opens the screen; a plain press applies the preset of the current mode
        if (player.isShiftKeyDown()) {
            open(player, instance);
            return;
        }
        // A null result means no preset is saved for this mode. The messages show mode + 1, so
        // slots read as 1 to 4.
        int[] preset = EnkiduTransfiguration.preset(instance, mode);
        if (preset == null) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.transfiguration.no_preset", mode + 1)
                            .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // If allot refuses the preset, the player gets the cost message and receives no feedback
        // effects or mastery.
        if (!EnkiduTransfiguration.allot(player, preset)) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.transfiguration.too_costly", mode + 1)
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Mastery is awarded only after a successful apply.
        reshaped(player, instance);
    }

    /** Opens the screen with the player's current ranks, pool and the saved preset store. */
    private static void open(ServerPlayer player, ManasSkillInstance instance) {
        CompoundTag data = new CompoundTag();
        data.putIntArray("Ranks", EnkiduTransfiguration.ranks(player));
        data.putInt("Pool", EnkiduTransfiguration.pool(player));
        ListTag presets = new ListTag();
        for (int i = 0; i < PRESETS; i++) {
            int[] p = EnkiduTransfiguration.preset(instance, i);
            // Empty slots are sent as zero-length arrays, so the list always holds PRESETS entries
            // and entry i is slot i.
            presets.add(new IntArrayTag(p == null ? new int[0] : p));
        }
        data.put("Presets", presets);
        PacketDistributor.sendToPlayer(player, new EnkiduPayloads.OpenTransfiguration(data));
    }

    /**
     * Handles a request from the screen: {@code ranks} is the five stats' new ranks — applied if {@code apply},
     * and saved to preset {@code saveSlot} if {@code >= 0}. Validated against the server's own pool.
     */
    public static void fromScreen(ServerPlayer player, int[] ranks, boolean apply, int saveSlot) {
        ManasSkillInstance instance = EnkiduTransfiguration.instance(player);
        // Requests from a player without the skill, or with ranks that fail the check against the
        // server-side pool, are dropped silently. The client never learns which.
        if (instance == null || !EnkiduTransfiguration.valid(ranks, EnkiduTransfiguration.pool(player))) return;
        // Saving happens before and independently of applying, so a valid layout is saved even if
        // allot later refuses it. A negative slot means no save.
        if (saveSlot >= 0) EnkiduTransfiguration.savePreset(instance, saveSlot, ranks);
        // allot runs only when apply is set, because && short-circuits.
        if (apply && EnkiduTransfiguration.allot(player, ranks)) reshaped(player, instance);
    }

    /** Success feedback + a small mastery tick. */
    private static void reshaped(ServerPlayer player, ManasSkillInstance instance) {
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.WAX_OFF, player.getX(), player.getY(0.5), player.getZ(),
                    30, 0.4, 0.8, 0.4, 0.1);
            server.playSound(null, player.blockPosition(), SoundEvents.ROOTED_DIRT_PLACE, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        // show the new ranks
        int[] r = EnkiduTransfiguration.ranks(player);
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.transfiguration.reshaped",
                        EnkiduTransfiguration.RANKS[r[0]], EnkiduTransfiguration.RANKS[r[1]],
                        EnkiduTransfiguration.RANKS[r[2]], EnkiduTransfiguration.RANKS[r[3]],
                        EnkiduTransfiguration.RANKS[r[4]]).withStyle(ChatFormatting.GREEN), true);
        // Flags the instance as changed after the mastery point.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/transfiguration.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.transfiguration");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.transfiguration.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        // Acquiring this skill costs no magicule and no learning points.
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
