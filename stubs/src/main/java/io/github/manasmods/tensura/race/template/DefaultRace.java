// Stand-in for Tensura's DefaultRace: a race whose body stats come from its RaceConfig.Default.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public abstract class DefaultRace extends TensuraRace {
    private final Map<Holder<Attribute>, Double> defaults = new LinkedHashMap<>();

    protected DefaultRace(Difficulty difficulty) {
        super(difficulty);
    }

    public abstract RaceConfig.Default getDefaultConfig();

    /** Reads the config's body stats into the modifiers the race puts on its holder. */
    public void applyDefaultAttributeModifiers() {
        RaceConfig.Default config = getDefaultConfig();
        defaults.clear();
        defaults.put(Attributes.MAX_HEALTH, config.getMaxHealth());
        defaults.put(Attributes.ATTACK_DAMAGE, config.getAttack());
        defaults.put(Attributes.ATTACK_SPEED, config.getAttackSpeed());
        defaults.put(Attributes.KNOCKBACK_RESISTANCE, config.getKnockbackResistance());
        defaults.put(Attributes.MOVEMENT_SPEED, config.getMovementSpeed());
        defaults.put(Attributes.SCALE, config.getSize());
        defaults.put(TensuraAttributes.MAX_SPIRITUAL_HEALTH, config.getMaxSpiritualHealth());
    }

    /** Each stat becomes a modifier with {@link #DEFAULT_RACE_ID} that adds the configured value. */
    @Override
    public void addAttributeModifiers(ManasRaceInstance instance, LivingEntity entity) {
        defaults.forEach((attribute, value) -> {
            AttributeInstance target = entity.getAttribute(attribute);
            if (target != null) {
                target.removeModifier(DEFAULT_RACE_ID);
                target.addPermanentModifier(new AttributeModifier(DEFAULT_RACE_ID, value, AttributeModifier.Operation.ADD_VALUE));
            }
        });
    }

    @Override
    public void removeAttributeModifiers(ManasRaceInstance instance, LivingEntity entity) {
        defaults.keySet().forEach(attribute -> {
            AttributeInstance target = entity.getAttribute(attribute);
            if (target != null) target.removeModifier(DEFAULT_RACE_ID);
        });
    }
}
