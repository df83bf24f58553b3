// Stand-in for Tensura's ISubordinate: a mob that takes orders (behaviour and follow/stay/wander) from its owner.
package io.github.manasmods.tensura.entity.template.subclass;

import io.github.manasmods.tensura.util.SubordinateHelper;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;

public interface ISubordinate {
    /** Behaviours: how a subordinate picks fights. */
    int NEUTRAL = 0, PASSIVE = 1, AGGRESSIVE = 2;
    /** Owner commands: what a subordinate does when not fighting. */
    int FOLLOW = 0, STAY = 1, WANDER = 2;

    int getBehaviour();

    void setBehaviour(int behaviour);

    int getOwnerCommand();

    void setOwnerCommand(int command);

    /** Whether the subordinate would attack that target on its own: never its owner's side, never when passive. */
    default boolean shouldTarget(Mob self, LivingEntity target, Predicate<LivingEntity> canTarget) {
        if (target == null || target == self || !target.isAlive() || !canTarget.test(target)) return false;
        if (getBehaviour() == PASSIVE) return false;
        LivingEntity owner = self instanceof TamableAnimal tame ? tame.getOwner() : null;
        if (owner != null && (target == owner || SubordinateHelper.isAlly(owner, target))) return false;
        return getBehaviour() == AGGRESSIVE || target instanceof Mob mob && mob.getTarget() != null
                && (mob.getTarget() == self || mob.getTarget() == owner);
    }

    /** The owner's order cycles follow, stay, wander; the owner is told the new one. */
    default void cycleCommands(Mob self, Player player) {
        int next = (getOwnerCommand() + 1) % 3;
        switch (next) {
            case STAY -> SubordinateHelper.setStay(self);
            case WANDER -> SubordinateHelper.setWander(self);
            default -> SubordinateHelper.setFollow(self);
        }
        player.displayClientMessage(Component.translatable("tensura.subordinate.command." + next, self.getDisplayName()), true);
    }
}
