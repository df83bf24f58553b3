package org.cyvitix.fate_tensura_addon.servant;

import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.cyvitix.fate_tensura_addon.trait.FateTrait;

/**
 * Static stat sheet for a servant.
 *
 * @param id               npcData ID (e.g. {@code "altria"}).
 *                         Resolves to lang key {@code entity.fate_tensura_addon.<id>_servant}.
 * @param servantClass     Fate servant class.
 * @param traits           Fate / Tensura traits of the servant
 * @param health           base max health
 * @param attack           base attack damage
 * @param armour           base armour
 * @param speed            base movement speed
 * @param spiritualHealth  base spiritual health
 * @param maxMp            base max MP reserve
 * @param upkeep           base upkeep
 */
public record ServantProfile(
        String id,
        ServantClass servantClass,
        Set<FateTrait> traits,
        double health,
        double attack,
        double armour,
        double speed,
        double spiritualHealth,
        double maxMp,
        double upkeep
) {

    /** Fate servant classes. */
    public enum ServantClass {
        /**
         * The lowercased constant name forms the translation key, for example SABER becomes
         * fate_tensura_addon.servant_class.saber. Renaming a constant therefore breaks its lang
         * entry.
         */
        SABER, LANCER, ARCHER, RIDER, CASTER, ASSASSIN, BERSERKER;

        public Component displayName() {
            return Component.translatable(
                    "fate_tensura_addon.servant_class." + name().toLowerCase(Locale.ROOT));
        }
    }

    /** {@code true} when this servant carries the supplied trait. */
    public boolean has(FateTrait trait) {
        // traits must not be null; a profile built with null throws here on the first check.
        return traits.contains(trait);
    }

    public boolean evil() {
        return has(FateTrait.EVIL);
    }

    public boolean saint() {
        return has(FateTrait.SAINT);
    }

    public boolean berserker() {
        // Unlike evil() and saint(), this is decided by the class and not by a trait.
        return servantClass == ServantClass.BERSERKER;
    }

    /** Translatable display name of the servant. */
    public Component displayName() {
        return Component.translatable(
                "entity.fate_tensura_addon." + id + "_servant");
    }
}
