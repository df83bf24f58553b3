// Stand-in for Tensura's RaceConfig: the per-race numbers (energy ranges, body stats) races are built from.
package io.github.manasmods.tensura.config.race;

public class RaceConfig {
    /** One race's numbers; each race config supplies its own values. */
    public abstract static class Default {
        public abstract double getMinAura();

        public abstract double getMaxAura();

        public abstract double getMinMagicule();

        public abstract double getMaxMagicule();

        /** Added to the entity's scale. */
        public abstract double getSize();

        public abstract double getMaxHealth();

        public abstract double getMaxSpiritualHealth();

        public abstract double getAttack();

        public abstract double getAttackSpeed();

        public abstract double getKnockbackResistance();

        public abstract double getMovementSpeed();

        public abstract double getSwimSpeed();
    }
}
