/*
 * Creative-only tool that places vanilla chests filled by a chosen loot table. The choice is an
 * index stored as an int in the stack's custom data. use() in the air steps it through TABLES and
 * back to -1 (random), useOn() reads it to set the table of the chest it places, and the tooltip
 * shows it through name(). Non-creative players get a refusal message on block use and a plain
 * pass on air use.
 */
package org.cyvitix.fate_tensura_addon.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Creative utility: right-click in the air cycles the loot table that will
 * be baked into the chests you place by use-on-block. The current selection is
 * shown in the action bar and tooltip.
 *
 * <p>
 * The "Random" option (index {@code -1}) picks one of {@link #TABLES} at random
 * each time a chest is placed.
 */
public class TreasureChestItem extends Item {

    /**
     * Order matters: the stored choice is an index into this 17-entry list, so reordering or
     * inserting entries changes what existing stacks select.
     */
    private static final List<ResourceKey<LootTable>> TABLES = List.of(
            BuiltInLootTables.SIMPLE_DUNGEON,
            BuiltInLootTables.ABANDONED_MINESHAFT,
            BuiltInLootTables.DESERT_PYRAMID,
            BuiltInLootTables.JUNGLE_TEMPLE,
            BuiltInLootTables.STRONGHOLD_CORRIDOR,
            BuiltInLootTables.STRONGHOLD_LIBRARY,
            BuiltInLootTables.WOODLAND_MANSION,
            BuiltInLootTables.ANCIENT_CITY,
            BuiltInLootTables.SHIPWRECK_TREASURE,
            BuiltInLootTables.BURIED_TREASURE,
            BuiltInLootTables.PILLAGER_OUTPOST,
            BuiltInLootTables.RUINED_PORTAL,
            BuiltInLootTables.NETHER_BRIDGE,
            BuiltInLootTables.BASTION_TREASURE,
            BuiltInLootTables.END_CITY_TREASURE,
            BuiltInLootTables.VILLAGE_WEAPONSMITH,
            BuiltInLootTables.IGLOO_CHEST);

    /**
     * Key under which the chosen index is kept in the stack's custom data.
     */
    private static final String CHOICE = "fate_treasure_table";

    public TreasureChestItem() {
        super(new Properties().stacksTo(1));
    }

    private static int choice(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        // A stack with no stored key counts as -1, the random choice, so a fresh stack starts on
        // random.
        return tag.contains(CHOICE) ? tag.getInt(CHOICE) : -1;
    }

    private static Component name(int choice) {
        if (choice < 0)
            return Component.translatable("fate_tensura_addon.treasure_chest.random");
        // Shows the loot table path with its chests/ prefix dropped, so chests/simple_dungeon is
        // shown as simple_dungeon.
        return Component.literal(TABLES.get(choice).location().getPath().replace("chests/", ""));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isCreative()) {
            return InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide()) {
            // Advances the index and wraps past the end to random: -1 goes to 0, 5 goes to 6, and
            // 16, the last of 17 tables, goes to -1; only the server writes the new value.
            int next = choice(stack) + 1 >= TABLES.size() ? -1 : choice(stack) + 1;
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    tag -> tag.putInt(CHOICE, next));
            player.displayClientMessage(Component.translatable("fate_tensura_addon.treasure_chest.table",
                    name(next)).withStyle(ChatFormatting.GOLD), true);
        }
        // Reports success on the client and consume on the server, so the swing plays while only
        // the server has changed the stack.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // A null player or a non-creative one fails; the red message is sent only from the server
        // so it shows once.
        if (player == null || !player.isCreative()) {
            if (player != null && !context.getLevel().isClientSide()) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.treasure_chest.creative")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        Level level = context.getLevel();
        // Wraps the click in a placement context, so pos is where a block would go (the clicked
        // block if replaceable, else the neighbour on the clicked face) and canPlace checks that
        // spot.
        BlockPlaceContext place = new BlockPlaceContext(context);
        BlockPos pos = place.getClickedPos();
        if (!place.canPlace())
            return InteractionResult.FAIL;
        // The client stops here with success; only the server places the chest and picks its
        // table.
        if (level.isClientSide())
            return InteractionResult.SUCCESS;

        // Faces the chest toward the player by taking the opposite of the player's horizontal
        // facing.
        BlockState state = Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, player.getDirection().getOpposite());
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // The loot setup runs only if a chest block entity is actually present at pos after
        // placement.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            int c = choice(context.getItemInHand());
            // A random choice draws a fresh index for each chest, so two chests placed with the
            // same stack may differ; the random seed fixes how the table rolls when the contents
            // are generated.
            ResourceKey<LootTable> table = TABLES.get(c < 0 ? level.getRandom().nextInt(TABLES.size()) : c);
            chest.setLootTable(table, level.getRandom().nextLong());
            player.displayClientMessage(Component.translatable("fate_tensura_addon.treasure_chest.placed",
                    Component.literal(table.location().getPath().replace("chests/", "")))
                    .withStyle(ChatFormatting.GOLD), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("fate_tensura_addon.treasure_chest.tooltip").withStyle(ChatFormatting.GRAY));
        // Uses the same message key and format as the action bar text shown when cycling.
        tooltip.add(Component.translatable("fate_tensura_addon.treasure_chest.table", name(choice(stack)))
                .withStyle(ChatFormatting.GOLD));
    }
}
