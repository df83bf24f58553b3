/*
 * Conjures rice balls into a server player's inventory when pressed inside that player's own
 * Burrow. The checks run in order: server player, then inside own Burrow, then energy, so a player
 * outside the Burrow gets a message and is never charged. Meritorious Service's boon tier picks
 * the item type and is passed on to the item. This skill's mastery picks the count, and each
 * successful press plays a sound and adds a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.item.daikokuten.RiceBallItem;
import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;

/** Item Construction: press inside your own Burrow to conjure rice balls
 *  (6 when mastered, otherwise 4; outstanding ones when boons apply). */
public class DaikokutenItemConstructionSkill extends DaikokutenSkill {
    public static final double COST = 20.0;

    public DaikokutenItemConstructionSkill() {
        super("daikokuten_item_construction", Skill.SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int slot, int args) {
        if (!(entity instanceof ServerPlayer player)) return;
        if (!Burrows.inside(player, player.getUUID())) {
            message(player, "fate_tensura_addon.skill.daikokuten_item_construction.no_burrow", ChatFormatting.RED);
            return;
        }
        // Creative (instabuild) players skip the energy check entirely. For anyone else,
        // isOutOfEnergy returning true aborts before any item is made.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, COST)) return;
        // A boon tier of 0 gives plain rice balls, while 2 or 3 gives outstanding ones. Example:
        // this skill unmastered plus a mastered Meritorious Service calls make with count 4 and
        // boons 3.
        int boons = MeritoriousServiceSkill.boons(player);
        player.getInventory().placeItemBackInInventory(RiceBallItem.make(
                        boons > 0 ? DaikokutenItems.OUTSTANDING_RICE_BALL.get() : DaikokutenItems.RICE_BALL.get(),
                        instance.isMastered(player) ? 6 : 4, player, boons));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 0.8F, 1.2F);
        // Mastery grows only on presses that reach this point, after the items have been handed
        // over.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }
}
