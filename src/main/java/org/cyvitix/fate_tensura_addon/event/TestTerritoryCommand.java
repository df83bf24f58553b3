package org.cyvitix.fate_tensura_addon.event;

import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;

/**
 * Test hook (permission level 2): uses a fixed test magus to raise / clear a test territory —
 * a workshop domain at the core plus bounded fields around it — through the live managers.
 * Every field is given {@code ENDLESS} as its last argument; {@code /fatetest territory clear}
 * cleans up.
 *
 * <pre>/fatetest territory         raise a test territory 12 blocks ahead of you (facing = the ward's front)
 * /fatetest territory clear   dismantle the whole thing (resets the workshop, removes the fields)</pre>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class TestTerritoryCommand {

    /** Fixed magus id so repeat runs share one test identity. */
    public static final UUID TEST_MAGUS = UUID.fromString("0f47e000-7e57-4a61-8000-000000000001");

    /**
     * Passed as the last argument of every test field; clear is the way to remove them.
     */
    private static final double ENDLESS = 1.0E9;

    private TestTerritoryCommand() {}

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands
                .literal("fatetest").requires(s -> s.hasPermission(2))
                .then(Commands.literal("territory")
                        .executes(TestTerritoryCommand::raise)
                        .then(Commands.literal("clear").executes(TestTerritoryCommand::clear))));
    }

    private static int raise(CommandContext<CommandSourceStack> ctx) {
        // Console and command-block sources have no player position, so the command does nothing
        // and reports failure with 0.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) return 0;
        ServerLevel level = player.serverLevel();
        Direction facing = player.getDirection(); // the ward's "front" faces back toward the player
        BlockPos core = player.blockPosition().relative(facing, 12);
        String dim = BoundedFields.dimension(level);

        // 1) A workshop domain at the core.
        Workshops.set(level, core, facing.getOpposite(), TEST_MAGUS, 1,
                new AABB(core).inflate(5, 3, 5).move(0, 2, 0),
                MagusFamily.EINZBERN);

        // 2) A spread of bounded fields: alarm, gravity, poison gas, anti-sorcery.
        BlockPos side = core.relative(facing.getClockWise(), 4);
        // The gravity and poison fields sit 4 blocks to either side of the core. The anti-sorcery
        // field sits 4 blocks beyond it, 16 from the player.
        BlockPos other = core.relative(facing.getCounterClockWise(), 4);
        // Each run adds four fields with fresh random ids, so repeated raises stack more fields
        // until clear is run.
        List<BoundedField> fields = List.of(
                new BoundedField(UUID.randomUUID(), FieldType.SUPERIOR_ALARM, dim, core, 10, TEST_MAGUS, 1.0, null, ENDLESS),
                new BoundedField(UUID.randomUUID(), FieldType.GRAVITY, dim, side, 4, TEST_MAGUS, 1.0, null, ENDLESS),
                new BoundedField(UUID.randomUUID(), FieldType.POISON_GAS, dim, other, 4, TEST_MAGUS, 1.0, null, ENDLESS),
                new BoundedField(UUID.randomUUID(), FieldType.ANTI_SORCERY, dim, core.relative(facing, 4), 6, TEST_MAGUS, 1.0, null, ENDLESS));
        for (BoundedField f : fields) BoundedFields.add(level, f);

        ctx.getSource().sendSuccess(() -> Component.literal(
                "Test territory raised at " + core.toShortString() + ": a workshop domain and "
                        + fields.size() + " bounded fields (superior alarm, gravity, poison gas, anti-sorcery).")
                .withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) {
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) return 0;
        ServerLevel level = player.serverLevel();
        int fields = 0;
        int workshops = 0;
        // Iterate a copy, because remove changes the manager's state while the loop is still
        // running.
        for (BoundedField f : List.copyOf(BoundedFields.of(level.getServer(), TEST_MAGUS))) {
            BoundedFields.remove(level, f);
            fields++;
        }
        // Walks every workshop on the server and touches only those owned by the test magus.
        for (Workshops.Entry e : List.copyOf(Workshops.all(level.getServer()))) {
            if (!e.owner().equals(TEST_MAGUS)) continue;
            // Passing 0 where raise passes 1 is what resets the workshop; core, front, interior
            // and family are kept as they were.
            Workshops.set(level, e.core(), e.front(),
                    TEST_MAGUS, 0, e.interior(), e.family());
            workshops++;
        }
        // The reply lambda needs effectively final copies of the counters.
        int f = fields;
        int w = workshops;
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Test territory cleared: " + w + " workshop(s), " + f + " bounded field(s).")
                .withStyle(ChatFormatting.GRAY), false);
        return 1;
    }
}
