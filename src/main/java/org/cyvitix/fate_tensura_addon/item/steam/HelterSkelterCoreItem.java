/*
 * Spawns a Helter Skelter robot when a core is used on a block. On the server it creates the
 * entity in the block space touching the clicked face and gives it this item's grade. If a player
 * used the item, the robot is turned to face them and bound to them. The robot is then added to
 * the world, followed by a steam puff, a sound and consuming one core.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;

import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Spawns a Helter Skelter of this core's grade at the clicked face, bound to the player who placed it.
 */
public class HelterSkelterCoreItem extends Item {
    /**
     * Grade set on every robot this item spawns; GOLD cores are EPIC rarity, other grades RARE.
     */
    private final HelterSkelterEntity.Grade grade;

    public HelterSkelterCoreItem(HelterSkelterEntity.Grade grade, Item.Properties properties) {
        super(properties.stacksTo(16)
                .rarity(grade == HelterSkelterEntity.Grade.GOLD ? Rarity.EPIC : Rarity.RARE));
        this.grade = grade;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client only reports success; the entity is created on the server.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        // Offset by the clicked face, e.g. clicking the top of a block at y=64 spawns at y=65.
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        HelterSkelterEntity robot = AllEntities.HELTER_SKELTER.get()
                .create(level, null, at, MobSpawnType.MOB_SUMMONED, false, false);
        // If creation yields no entity, nothing is added or consumed.
        if (robot == null) return InteractionResult.FAIL;
        robot.setGrade(grade);
        if (player != null) {
            // Adding 180 degrees to the player's yaw turns the robot toward the player.
            robot.setYRot(player.getYRot() + 180f);
            robot.bindTo(player);
        }
        // Grade, rotation and binding are set before the entity joins the level.
        level.addFreshEntity(robot);
        SteamItems.puff(robot, 12);
        level.playSound(null, at, SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 1f, 0.8f);
        // With no player in the context, the core is always consumed.
        if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
