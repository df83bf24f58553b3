/*
 * Entry-level magus race: stage 0 (the "no_pedigree" slot of STAGE_IDS), no family, and a default
 * config with every base stat at zero. Because family() is null, MagusRace.of never returns this
 * race. Entities holding it are therefore treated as having no magus race at all, and stageOf
 * falls back to their Servant caster stage.
 */
package org.cyvitix.fate_tensura_addon.race.magus;

import io.github.manasmods.tensura.config.race.RaceConfig;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.jetbrains.annotations.Nullable;

/**
 * A magus race at stage 0 with no family and all base stats at zero.
 */
public class BaseMagusFamilyRace extends MagusRace {
    /**
     * A single shared instance returns zero for every aura, magicule, size, health, combat and
     * speed value that this race reports.
     */
    private static final RaceConfig.Default CONFIG = new RaceConfig.Default() {
        public double getMinAura() { return 0D; }
        public double getMaxAura() { return 0D; }
        public double getMinMagicule() { return 0D; }
        public double getMaxMagicule() { return 0D; }
        public double getSize() { return 0D; }
        public double getMaxHealth() { return 0D; }
        public double getMaxSpiritualHealth() { return 0D; }
        public double getAttack() { return 0D; }
        public double getAttackSpeed() { return 0D; }
        public double getKnockbackResistance() { return 0D; }
        public double getMovementSpeed() { return 0D; }
        public double getSwimSpeed() { return 0D; }
    };

    @Override
    public @Nullable MagusFamily family() { return null; }

    @Override
    public int stage() { return 0; }

    @Override
    public RaceConfig.Default getDefaultConfig() { return CONFIG; }
}
