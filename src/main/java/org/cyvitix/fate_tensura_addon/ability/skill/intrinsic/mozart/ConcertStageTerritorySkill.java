/*
 * Lets a server player build, locate or dismantle their own concert stage with one skill key, the
 * three modes picking tiers 1 to 3. onPressed first asks ConcertStageManager about a build in
 * progress or an existing stage. Otherwise it lists the tier's ConcertStage materials against the
 * inventory and checks the site with hasRoom and isSoft. It then removes the materials with take
 * and hands the build to startBuild. Dismantling returns the materials through give, and creative
 * players neither pay nor get a refund.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.territory.ConcertStage;
import org.cyvitix.fate_tensura_addon.territory.ConcertStageManager;

/**
 * <b>Concert Stage</b>. Builds a stage territory out of materials taken from the inventory;
 * shift-pressing in the stage's dimension dismantles it and hands the materials back.
 *
 * <p>The mode selects the tier; press to build.
 */
public class ConcertStageTerritorySkill extends Skill {

    private static final int DISTANCE_IN_FRONT = 3;

    public ConcertStageTerritorySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Adding 3 keeps the dividend non-negative, so stepping back from mode 0 gives (0 + 3 - 1)
        // % 3 = 2, and stepping forward from mode 2 wraps to 0.
        return reverse
                ? (currentMode + 3 - 1) % 3
                : (currentMode + 1) % 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Modes 0..2 become tier_1..tier_3, matching tier = mode + 1 in onPressed.
        return "concert_stage.tier_" + (mode + 1);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and non-player entities do nothing, since the manager, the inventory
        // and the messages all need the server player and level.
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return;
        ConcertStageManager manager = ConcertStageManager.get(level.getServer());

        // A build still in progress blocks every other action, dismantling included.
        if (ConcertStageManager.isBuilding(player.getUUID())) {
            say(player, Component.translatable("fate_tensura_addon.skill.concert_stage.building").withStyle(ChatFormatting.GRAY));
            return;
        }

        // With a stage already standing: shift in its dimension dismantles it, otherwise report where it is.
        ConcertStageManager.Stage existing = manager.getStage(player.getUUID());
        if (existing != null) {
            // Shift outside the stage's dimension falls through to the location report instead of
            // dismantling.
            if (player.isShiftKeyDown() && player.level().dimension() == existing.dimension()) {
                manager.dismantle(level, player.getUUID());
                // The refund uses the stored stage's tier, not the current mode, so it returns
                // exactly what that stage cost.
                if (!player.isCreative()) {
                    ConcertStage.materials(existing.tier()).forEach((item, count) -> give(player, item, count));
                }
                say(player, Component.translatable("fate_tensura_addon.skill.concert_stage.dismantled")
                        .withStyle(ChatFormatting.GOLD));
            } else {
                BlockPos c = existing.center();
                say(player, Component.translatable("fate_tensura_addon.skill.concert_stage.exists",
                        existing.tier(), c.getX(), c.getY(), c.getZ()).withStyle(ChatFormatting.GOLD));
            }
            return;
        }

        // For example, mode 2 requests tier 3.
        int tier = mode + 1;
        Map<Item, Integer> required = ConcertStage.materials(tier);
        boolean enough = true;
        say(player, Component.translatable("fate_tensura_addon.skill.concert_stage.list",
                tier, (int) ConcertStage.territoryRadius(tier)).withStyle(ChatFormatting.GOLD));
        for (Map.Entry<Item, Integer> entry : required.entrySet()) {
            // In creative the count equals the requirement, so every line reports the material as
            // met.
            int have = player.isCreative() ? entry.getValue() : player.getInventory().countItem(entry.getKey());
            boolean met = have >= entry.getValue();
            // The loop does not stop at the first shortfall, so the player sees the whole list.
            // Having 3 of 10 prints " - 3/10", and having 15 of 10 prints " + 10/10" because
            // Math.min caps the shown count.
            enough &= met;
            say(player, Component.literal((met ? " + " : " - ") + Math.min(have, entry.getValue()) + "/"
                            + entry.getValue() + " ")
                    .append(entry.getKey().getDescription())
                    .withStyle(met ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        if (!enough) {
            say(player, Component.translatable("fate_tensura_addon.skill.concert_stage.missing").withStyle(ChatFormatting.RED));
            return;
        }

        Direction facing = player.getDirection();
        // The origin is four blocks ahead along the horizontal facing and one below the feet, so
        // the foundation sits at ground level. The stage front then faces back toward the player.
        BlockPos origin = player.blockPosition().relative(facing, 4).below();
        Direction front = facing.getOpposite();

        // The site check runs before any material is taken, so a refused site costs nothing.
        if (!hasRoom(level, origin, front, tier)) {
            say(player, Component.translatable("fate_tensura_addon.skill.concert_stage.no_room").withStyle(ChatFormatting.RED));
            return;
        }

        // Materials are spent, and returned if the stage is dismantled.
        if (!player.isCreative()) {
            required.forEach((item, count) -> take(player, item, count));
        }
        // The mastery point is granted only once the build has actually been started.
        manager.startBuild(level, player.getUUID(), origin, front, tier);
        instance.addMasteryPoint(player);
        say(player, Component.translatable("fate_tensura_addon.skill.concert_stage.started").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Block entities and unbreakable blocks refuse the build. Every part above the foundation
     * layer, and every clearance position, must hold only soft blocks.
     */
    private static boolean hasRoom(ServerLevel level, BlockPos center, Direction front, int tier) {
        for (ConcertStage.Part part : ConcertStage.placed(center, front, tier)) {
            BlockState state = level.getBlockState(part.offset());
            // Parts at the center's Y form the foundation layer.
            boolean ground = part.offset().getY() == center.getY();
            // A block entity or a negative hardness (unbreakable) refuses the build even on the
            // foundation layer.
            if (state.hasBlockEntity() || state.getDestroySpeed(level, part.offset()) < 0) return false;
            // The foundation layer may replace solid ground; anything above it must be soft.
            if (!ground && !isSoft(level, part.offset(), state)) return false;
        }
        for (BlockPos pos : ConcertStage.clearance(center, front, tier)) {
            if (!isSoft(level, pos, level.getBlockState(pos))) return false;
        }
        return true;
    }

    /**
     * Air, replaceable blocks and instantly breakable blocks are soft; otherwise only shovel, hoe
     * and leaf blocks of hardness 1 or less are.
     */
    private static boolean isSoft(ServerLevel level, BlockPos pos, BlockState state) {
        // Air and replaceable blocks pass before the block entity check.
        if (state.isAir() || state.canBeReplaced()) return true;
        if (state.hasBlockEntity()) return false;
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0) return false;
        // A hardness of 0 means the block breaks instantly.
        if (hardness == 0) return true;

        // A shovel-tagged block of hardness 0.6 counts as soft, but one of hardness 1.5 does not,
        // whatever its tags.
        return hardness <= 1.0f
                && (state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                || state.is(BlockTags.MINEABLE_WITH_HOE)
                || state.is(BlockTags.LEAVES));
    }

    private static void take(ServerPlayer player, Item item, int amount) {
        Inventory inv = player.getInventory();
        // Walks the slots in order, shrinking matching stacks until amount reaches zero or the
        // slots run out.
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(item)) {
                int taken = Math.min(amount, stack.getCount());
                stack.shrink(taken);
                amount -= taken;
            }
        }
    }

    private static void give(ServerPlayer player, Item item, int amount) {
        while (amount > 0) {
            // Splits the refund into stacks of the item's default maximum. For example, 150 of a
            // 64-stack item becomes 64, 64 and 22.
            int size = Math.min(amount, item.getDefaultMaxStackSize());
            ItemStack stack = new ItemStack(item, size);
            // A stack that the inventory's add rejects is dropped at the player instead.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            amount -= size;
        }
    }

    private static void say(ServerPlayer player, Component message) {
        // Passing false shows the message in chat rather than on the action bar.
        player.displayClientMessage(message, false);
    }

    /**
     * The skill costs nothing to acquire or learn, and canTick returning false keeps it out of
     * per-tick updates.
     */
    public double getDefaultAcquiringMagiculeCost() { return 0; }
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) { return 0; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/territory_creation.png");
    }
    @Override public MutableComponent getName() { return Component.translatable("fate_tensura_addon.skill.concert_stage"); }
    /**
     * The name is coloured with the skill type's chat formatting.
     */
    public MutableComponent getColoredName() { return getName().withStyle(getType().getChatFormatting()); }
    @Override public MutableComponent getSkillDescription() { return Component.translatable("fate_tensura_addon.skill.concert_stage.description"); }
}
