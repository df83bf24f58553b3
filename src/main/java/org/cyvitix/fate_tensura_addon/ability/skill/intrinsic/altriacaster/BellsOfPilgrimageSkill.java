/*
 * On a key press, looks up the bells this skill instance has not yet found, through Bells. It
 * reports the nearest one's name, distance and eight-point bearing, then hands its position to
 * SpiritualLandSkill.trail. Sneaking instead builds one chat line listing all six bells, coloured
 * by Bells.rung. After all six have rung, the press only prints a completion message and starts no
 * cooldown.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.server.level.ServerPlayer;

import org.cyvitix.fate_tensura_addon.altriacaster.Bells;

/** Bells of Pilgrimage: pressing names the nearest bell, its distance and its
 *  bearing, and lays a trail toward it. Sneaking lists which of the six bells
 *  have rung instead. */
public class BellsOfPilgrimageSkill extends org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill {
    /**
     * Registers through EmiyaSkill under the id bells_of_pilgrimage as an intrinsic skill.
     */
    public BellsOfPilgrimageSkill() {
        super("bells_of_pilgrimage", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity entity,
                          int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player))
            return;
        if (player.isShiftKeyDown()) { // every bell, rung ones in gold
            net.minecraft.network.chat.MutableComponent names = net.minecraft.network.chat.Component.empty();
            // Indexes 0 to 5 cover the six bells. A comma goes before every name but the first.
            // Each name is copied before it is styled, so the component Bells returns is not
            // changed.
            for (int b = 0; b < 6; b++) {
                if (b > 0)
                    names.append(", ");
                names.append(
                        Bells.name(b).copy()
                                .withStyle(
                                        Bells.rung(instance, b)
                                                ? net.minecraft.ChatFormatting.GOLD
                                                : net.minecraft.ChatFormatting.DARK_GRAY));
            }
            // Sends the rung count, the total of six and the coloured list as arguments of one
            // translatable line.
            player.sendSystemMessage(net.minecraft.network.chat.Component
                    .translatable("fate_tensura_addon.skill.bells_of_pilgrimage.status",
                            Bells.count(instance), 6, names));
            return;
        }
        // This check comes before the cooldown, so once all six have rung a press neither scans
        // nor starts a cooldown.
        if (Bells.count(instance) >= 6) {
            message(player, "fate_tensura_addon.bell.all_short", net.minecraft.ChatFormatting.LIGHT_PURPLE);
            return;
        }
        // The cooldown is set before the search, so a press that finds no bell still starts the
        // cooldown of 5.
        if (instance.onCoolDown(mode))
            return;
        instance.setCoolDown(5, mode); // keeps the scan from being spammed
        Bells.Nearest near = Bells.nearest(player, instance);
        // With no bell found, the key sent depends on the dimension: players in the Overworld get
        // one key, players anywhere else get the other.
        if (near == null) {
            message(player, player.level().dimension() == net.minecraft.world.level.Level.OVERWORLD
                    ? "fate_tensura_addon.skill.bells_of_pilgrimage.none"
                    : "fate_tensura_addon.skill.bells_of_pilgrimage.overworld",
                    net.minecraft.ChatFormatting.GRAY);
            return;
        }
        // The delta from the player to the bell is used only for the bearing. The reported
        // distance is near.distance() truncated to an int.
        double dx = near.pos().getX() - player.getX();
        double dz = near.pos().getZ() - player.getZ();
        message(player, "fate_tensura_addon.skill.bells_of_pilgrimage.nearest",
                net.minecraft.ChatFormatting.GOLD, Bells.name(near.bell()), (int) near.distance(),
                net.minecraft.network.chat.Component
                        .translatable("fate_tensura_addon.direction." + compass(dx, dz)));
        // Lay a trail toward the bell.
        org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLandSkill.trail(
                player.serverLevel(), player, near.pos());
    }

    /** Compass from a horizontal delta (+X east, +Z south): the eight-point
     *  name. */
    private static String compass(double dx, double dz) {
        // The order matches the angle from the line below: index k covers k*45 degrees, ±22.5.
        String[] points = {"south", "south_west", "west", "north_west",
                "north", "north_east", "east", "south_east"};
        double a = Math.toDegrees(Math.atan2(-dx, dz)); // 0 = south, clockwise toward west
        // Rounds to the nearest 45-degree step, and floorMod folds negatives into 0..7. Example: a
        // bell east gives dx=1, dz=0, so atan2(-1,0) is -90, and -90/45 = -2 maps to 6, east. A
        // bell north-east gives dx=3, dz=-3, so the angle is -135, giving -3 and then 5,
        // north_east.
        return points[Math.floorMod(Math.round(a / 45.0), 8)];
    }
}
