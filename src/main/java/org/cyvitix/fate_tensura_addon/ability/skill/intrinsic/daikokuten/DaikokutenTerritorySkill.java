/*
 * Creates, reports and abandons a player's single Burrow, all from one press handler. Every press
 * first finds the player's Burrow, and abandons it if its shrine is lost in its home dimension. If
 * a Burrow remains, a shift-press runs a two-step abandon handshake kept in persistent data, and a
 * plain press prints the core coordinates and whether the player is inside. Without a Burrow, it
 * places the core, checks build height, charges energy, creates the Burrow, builds a hall and then
 * an exit sized by BurrowPieces, and marks Burrow data dirty.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowPieces;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;

/** Territory Creation: press to dig a Burrow with a hall and an exit — under
 *  the surface when the sky is visible, otherwise right where you stand.
 *  One Burrow per player; a Burrow whose shrine is lost is abandoned first.
 *  With a Burrow, a press reports its location; two shift-presses in a row
 *  abandon it ({@link Burrows#abandon}). */
public class DaikokutenTerritorySkill extends DaikokutenSkill {
    /**
     * Charged only when a new Burrow is dug, not for report or abandon presses. Creative players
     * skip it.
     */
    public static final double COST = 1000.0;

    public DaikokutenTerritorySkill() {
        super("daikokuten_territory_creation", Skill.SkillType.INTRINSIC);
    }

    /** Abandon handshake: two presses within 5s. */
    private static final String ABANDON = "fate_burrow_abandon";

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int slot, int args) {
        if (!(entity instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        Burrows.Burrow existing = Burrows.of(player.getServer(), player.getUUID());
        if (existing != null) {
            // The dimension is stored as a string and parsed here. If that level isn't loaded,
            // home is null, the shrine check is skipped and the Burrow is kept.
            ServerLevel home = player.getServer().getLevel(ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.parse(existing.dimension)));
            if (home != null && Burrows.shrineLost(home, existing)) {
                Burrows.abandon(player.getServer(), player.getUUID());
                // Clearing existing lets this same press fall through and dig a new Burrow.
                existing = null;
            }
        }
        if (existing != null) {
            if (player.isShiftKeyDown()) {
                long armed = player.getPersistentData().getLong(ABANDON);
                // 100 ticks is 5 seconds at 20 ticks per second. Example: armed at tick 1000, a
                // shift-press at tick 1080 abandons, while one at tick 1100 re-arms instead.
                if (level.getGameTime() - armed < 100) {
                    // Removing the key makes the next shift-press start a fresh handshake rather
                    // than abandon again.
                    player.getPersistentData().remove(ABANDON);
                    Burrows.abandon(player.getServer(), player.getUUID());
                    message(player, "fate_tensura_addon.burrow.abandon_done", ChatFormatting.YELLOW);
                } else {
                    player.getPersistentData().putLong(ABANDON, level.getGameTime());
                    message(player, "fate_tensura_addon.burrow.abandon_confirm", ChatFormatting.RED);
                }
                return;
            }
            BlockPos core = existing.core();
            player.displayClientMessage(Component.translatable("fate_tensura_addon.burrow.where",
                            core.getX(), core.getY(), core.getZ(),
                            Component.translatable(Burrows.inside(player, player.getUUID())
                                    ? "fate_tensura_addon.burrow.inside" : "fate_tensura_addon.burrow.outside"))
                    .withStyle(ChatFormatting.GOLD), false);
            return;
        }
        BlockPos feet = player.blockPosition();
        boolean surface = level.canSeeSky(feet);
        // Under open sky the core moves 6 west and north and 9 down, burying it; elsewhere it
        // moves 3 west and north and 1 down. Example: feet at (100, 64, 100) under sky give a core
        // at (94, 55, 94).
        BlockPos core = surface ? feet.offset(-6, -9, -6) : feet.offset(-3, -1, -3);
        // The core must sit more than 1 block above the minimum build height, and core Y + 6 must
        // stay below the maximum. Example: with a maximum of 320, a core at Y 314 is rejected.
        if (core.getY() <= level.getMinBuildHeight() + 1 || core.getY() + 6 >= level.getMaxBuildHeight()) {
            message(player, "fate_tensura_addon.burrow.bad_depth", ChatFormatting.RED);
            return;
        }
        // Energy is checked only after the depth test, so a rejected spot costs nothing.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, COST)) return;
        existing = Burrows.create(level, player.getUUID(), core);
        // Quality is read after the Burrow is created, and the same style is given to both the
        // hall and the exit.
        int hallStyle = Burrows.quality(player.getServer(), player.getUUID());
        Burrows.Piece hall = new Burrows.Piece("hall", 0, 0, 0, 0, 0);
        hall.style = hallStyle;
        existing.pieces.add(hall);
        BurrowPieces.buildNow(level, existing, hall);
        // exit corridor, its length measured by BurrowPieces
        Burrows.Piece exit = new Burrows.Piece("exit", 0, 0, 0, 0, 0);
        exit.style = hallStyle;
        exit.height = 2;
        // The length is measured after the hall is built, but before the exit is added to the
        // pieces list.
        exit.length = BurrowPieces.exitLength(level, existing, exit);
        existing.pieces.add(exit);
        BurrowPieces.buildNow(level, existing, exit);
        // This runs after both pieces are added, so the marked data includes them.
        Burrows.dirty(player.getServer());
        level.playSound(null, feet, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.0F, 0.8F);
        message(player, surface ? "fate_tensura_addon.burrow.dug_below" : "fate_tensura_addon.burrow.dug_here",
                ChatFormatting.GOLD);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }
}
