package org.cyvitix.fate_tensura_addon.trait;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.TensuraRace;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;

/**
 * Checks whether an entity's physical attack reaches B-rank strength.
 */
public final class FateStrength {

    /** The configured attack a servant race needs for B-rank, indexed by stage. */
    private static final double[] B = {2.0, 2.5, 3.0, 3.5, 4.0};

    /**
     * The race attack modifier other races need for B-rank.
     */
    private static final double RACE_B = 2.0;

    private FateStrength() {
    }

    /**
     * @return true when the entity's physical attack reaches B-rank: servant entities need a
     * base attack of 8; servant races compare their configured attack against the stage's
     * threshold; other races need a race attack modifier of at least 2; all other entities
     * need a base attack of 3.
     */
    public static boolean atLeastB(LivingEntity entity) {
        // Servant entities are judged on base attack alone. Modifiers and race are ignored, and a
        // missing attribute means false.
        if (entity instanceof ServantEntity) {
            AttributeInstance attack = entity.getAttribute(Attributes.ATTACK_DAMAGE);
            return attack != null && attack.getBaseValue() >= 8.0;
        }
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace()
                .map(ManasRaceInstance::getRace).orElse(null);
        // Servant races use their default config, not the live attribute. For example, a class
        // name containing Second needs a configured attack of at least 3.0.
        if (race instanceof ServantRace servant) {
            return servant.getDefaultConfig().getAttack() >= B[stage(servant)];
        }
        AttributeInstance attack = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack == null) return false;
        // Other races are judged only by the Tensura race modifier. Without that modifier the
        // result is false whatever the base value.
        if (race != null) {
            AttributeModifier tensura = attack.getModifier(TensuraRace.DEFAULT_RACE_ID);
            return tensura != null && tensura.amount() >= RACE_B;
        }
        return attack.getBaseValue() >= 3.0;
    }

    /**
     * @return stage index 0..4 read from the race's class name (Corruption counted the same as First)
     */
    private static int stage(ServantRace race) {
        // Stages are checked from the latest down, so a name containing several stage words takes
        // the highest. Results stay within 0..4, the bounds of B.
        String name = race.getClass().getSimpleName();
        if (name.contains("Last")) return 4;
        if (name.contains("Third")) return 3;
        if (name.contains("Second")) return 2;
        if (name.contains("First") || name.contains("Corruption")) return 1;
        return 0;
    }
}
