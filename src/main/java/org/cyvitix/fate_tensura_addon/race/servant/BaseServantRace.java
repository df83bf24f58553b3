/*
 * Gives the base servant race a fixed default config in which every listed stat is zero, from aura
 * and magicule bounds through size, health, attack and the speeds.
 */
package org.cyvitix.fate_tensura_addon.race.servant;

import io.github.manasmods.tensura.config.race.RaceConfig;

public class BaseServantRace extends ServantRace {
    /**
     * Built once as a static instance, so every call to getDefaultConfig returns the same object
     * rather than a fresh one.
     */
    private static final RaceConfig.Default SERVANT_STANDARD = new RaceConfig.Default() {
        @Override
        public double getMinAura() {
            return 0.0;
        }
        public double getMaxAura() {
            return 0.0;
        }
        @Override
        public double getMinMagicule() {
            return 0.0;
        }
        @Override
        public double getMaxMagicule() {
            return 0.0;
        }
        @Override
        public double getSize() {
            return 0.0;
        }
        @Override
        public double getMaxHealth() {
            return 0.0;
        }
        @Override
        public double getMaxSpiritualHealth() {
            return 0.0;
        }
        @Override
        public double getAttack() {
            return 0.0;
        }
        public double getAttackSpeed() {
            return 0.0;
        }
        public double getKnockbackResistance() {
            return 0.0;
        }
        @Override
        public double getMovementSpeed() {
            return 0.0;
        }
        public double getSwimSpeed() {
            return 0.0;
        }
    };

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return SERVANT_STANDARD;
    }
}
