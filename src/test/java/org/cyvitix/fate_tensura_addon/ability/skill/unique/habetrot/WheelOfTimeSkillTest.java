package org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Rabbit;
import org.cyvitix.fate_tensura_addon.morgan.LostGardens;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Wheel of Time's Black Barrel roots its caster while it fires, and lets go however it ends. */
class WheelOfTimeSkillTest {

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void casterTakenToAnotherLevelIsLetGoOfByHisBarrel() throws CommandSyntaxException {
        ServerPlayer habetrot = Started.player("wt_habetrot", 84000.5, 64, 0.5);
        habetrot.getAbilities().instabuild = true;
        habetrot.setNoGravity(true);
        double speed = habetrot.getAttributeValue(Attributes.MOVEMENT_SPEED);
        WheelOfTimeSkill wheel = NoblePhantasmFateSkill.WHEEL_OF_TIME.get();
        SkillAPI.getSkillsFrom(habetrot).learnSkill(wheel);
        TensuraStorages.getAbilityFrom(habetrot).setAbilityInActivePreset(wheel, 0);

        // A foe straight ahead (he faces +z): the barrel comes down and roots him.
        Rabbit foe = new Rabbit(EntityType.RABBIT, Started.level());
        foe.moveTo(habetrot.getX(), habetrot.getEyeY() - 0.2, habetrot.getZ() + 8, 0, 0);
        foe.setNoGravity(true);
        Started.level().addFreshEntity(foe);
        SkillKeys.press(habetrot, 0);
        SkillKeys.release(habetrot, 0);
        tick(2);
        assertEquals(0.0, habetrot.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        // Mid-cast he is taken into the Lost Garden's dream, away from the barrel.
        Started.server().getCommands().getDispatcher().execute("fatetest lostgarden trap wt_habetrot 40",
                Started.server().createCommandSourceStack());
        assertSame(Started.server().getLevel(LostGardens.DREAM), habetrot.level());
        tick(2);
        // The dream slows its victim on every tenth server tick; only the barrel's hold is checked.
        habetrot.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);

        assertEquals(speed, habetrot.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        Started.server().getCommands().getDispatcher().execute("fatetest lostgarden release wt_habetrot",
                Started.server().createCommandSourceStack());
        foe.discard();
        Started.server().getPlayerList().remove(habetrot);
        habetrot.discard();
    }
}
