/*
 * Declares the mod's sound events through one deferred register under the "fate_tensura_addon"
 * namespace. There is one holder per sound, and each is made by the private register helper, which
 * builds a variable-range event whose id is that namespace plus the given path. Java runs these
 * static initializers from top to bottom. So the register field must exist before the first helper
 * call, and the grouped ManaBurstSounds constants must follow the holders they reference. Holders
 * are only placeholders until the register is processed during game registration; after that,
 * get() yields the sound.
 */
package org.cyvitix.fate_tensura_addon.registry.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state, and every field is assigned while the class initializes. Touching any
 * member, such as SOUND_EVENTS during mod setup, queues every sound below in one pass.
 */
public class AllSounds {
    /**
     * Declared first because every holder below calls register, which reads this field. If it were
     * placed lower, it would still be null during those calls and class initialization would fail
     * with a NullPointerException.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "fate_tensura_addon");

    /**
     * A constant's name is independent of its registered path; the string passed to register is
     * what sound definitions and playback lookups use. For example,
     * "sword_of_promised_victory_charge" becomes
     * fate_tensura_addon:sword_of_promised_victory_charge.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SWORD_OF_PROMISED_VICTORY_CHARGE =
            register("sword_of_promised_victory_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> RHO_AIAS_BLOCK =
            register("rho_aias_block");
    public static final DeferredHolder<SoundEvent, SoundEvent> RHO_AIAS_BREAK =
            register("rho_aias_break");
    public static final DeferredHolder<SoundEvent, SoundEvent> RHO_AIAS_OPEN =
            register("rho_aias_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> UBW_CHANT =
            register("ubw_chant");
    public static final DeferredHolder<SoundEvent, SoundEvent> UBW_MUSIC =
            register("ubw_music");
    public static final DeferredHolder<SoundEvent, SoundEvent> SWORD_OF_PROMISED_VICTORY_BEAM =
            register("sword_of_promised_victory_beam");
    public static final DeferredHolder<SoundEvent, SoundEvent> MANA_BURST_CHARGE =
            register("mana_burst_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> MANA_BURST_ATTACK =
            register("mana_burst_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRAGON_REACTOR_CORE_CHARGE =
            register("dragon_reactor_core_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRAGON_REACTOR_CORE_CHARGE_STRONG =
            register("dragon_reactor_core_charge_strong");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRAGON_REACTOR_CORE_ATTACK =
            register("dragon_reactor_core_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRAGON_REACTOR_CORE_ATTACK_STRONG =
            register("dragon_reactor_core_attack_strong");
    public static final DeferredHolder<SoundEvent, SoundEvent> MANA_BURST_REVERSE_SCALE_CHARGE =
            register("mana_burst_reverse_scale_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> MANA_BURST_REVERSE_SCALE_CHARGE_STRONG =
            register("mana_burst_reverse_scale_charge_strong");
    public static final DeferredHolder<SoundEvent, SoundEvent> MANA_BURST_REVERSE_SCALE_ATTACK =
            register("mana_burst_reverse_scale_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> MANA_BURST_REVERSE_SCALE_ATTACK_STRONG =
            register("mana_burst_reverse_scale_attack_strong");

    /**
     * Bundles the four sounds of a burst-style attack: a normal and a strong variant of both the
     * charge-up and the release. One value can then carry a whole set, and code picks a slot by
     * phase and strength.
     */
    public record ManaBurstSounds(DeferredHolder<SoundEvent, SoundEvent> charge,
                                  DeferredHolder<SoundEvent, SoundEvent> chargeStrong,
                                  DeferredHolder<SoundEvent, SoundEvent> attack,
                                  DeferredHolder<SoundEvent, SoundEvent> attackStrong) {
    }

    /**
     * Fills both strength slots with the same holders. Choosing chargeStrong or attackStrong from
     * this set therefore plays exactly the sound of charge or attack; the other two sets have
     * distinct strong sounds.
     */
    public static final ManaBurstSounds MANA_BURST_SOUNDS = new ManaBurstSounds(
            MANA_BURST_CHARGE,
            MANA_BURST_CHARGE,
            MANA_BURST_ATTACK,
            MANA_BURST_ATTACK
    );
    /**
     * Like the set below, it references holders declared above it. If these constants were moved
     * above those fields, the record would capture null components, because static fields are
     * assigned in source order.
     */
    public static final ManaBurstSounds DRAGON_REACTOR_CORE_SOUNDS = new ManaBurstSounds(
            DRAGON_REACTOR_CORE_CHARGE,
            DRAGON_REACTOR_CORE_CHARGE_STRONG,
            DRAGON_REACTOR_CORE_ATTACK,
            DRAGON_REACTOR_CORE_ATTACK_STRONG
    );
    /**
     * Components map by position (charge, chargeStrong, attack, attackStrong), so swapping two
     * arguments swaps which sound plays for that phase without any error.
     */
    public static final ManaBurstSounds MANA_BURST_REVERSE_SCALE_SOUNDS = new ManaBurstSounds(
            MANA_BURST_REVERSE_SCALE_CHARGE,
            MANA_BURST_REVERSE_SCALE_CHARGE_STRONG,
            MANA_BURST_REVERSE_SCALE_ATTACK,
            MANA_BURST_REVERSE_SCALE_ATTACK_STRONG
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> ARQUEBUS_VOLLEY =
            register("arquebus_volley");
    public static final DeferredHolder<SoundEvent, SoundEvent> CALICO_SHOT =
            register("calico_shot");
    public static final DeferredHolder<SoundEvent, SoundEvent> CONTENDER_SHOT =
            register("contender_shot");
    public static final DeferredHolder<SoundEvent, SoundEvent> EINE_KLEINE_NACHTMUSIK =
            register("eine_kleine_nachtmusik");
    public static final DeferredHolder<SoundEvent, SoundEvent> REQUIEM_FOR_DEATH =
            register("requiem_for_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> BELLEROPHON_CRY =
            register("bellerophon_cry");
    public static final DeferredHolder<SoundEvent, SoundEvent> MYSTIC_EYES =
            register("mystic_eyes");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZABANIYA_CRY =
            register("zabaniya_cry");
    public static final DeferredHolder<SoundEvent, SoundEvent> GAE_BOLG_BARBED =
            register("gae_bolg_barbed");
    public static final DeferredHolder<SoundEvent, SoundEvent> WICKER_MAN =
            register("wicker_man");
    public static final DeferredHolder<SoundEvent, SoundEvent> FAILNAUGHT_SHOT =
            register("failnaught_shot");
    public static final DeferredHolder<SoundEvent, SoundEvent> FAILNAUGHT_SHOT_ALT =
            register("failnaught_shot_alt");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAMENT_BURST =
            register("lament_burst");
    /**
     * The registered path here is "enuma_elish", not a name ending in "_cry". Assets and any
     * string lookups must use that path, and renaming the field alone changes nothing at runtime.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENUMA_ELISH_CRY =
            register("enuma_elish");
    public static final DeferredHolder<SoundEvent, SoundEvent> KINGS_ENUMA_ELISH_CRY =
            register("kings_enuma_elish_cry");
    public static final DeferredHolder<SoundEvent, SoundEvent> KINGS_ENUMA_ELISH_RAY =
            register("kings_enuma_elish_ray");
    public static final DeferredHolder<SoundEvent, SoundEvent> KINGS_ENUMA_ELISH_CHARGE =
            register("kings_enuma_elish_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> MELAMMU_DINGIR_VOICE =
            register("melammu_dingir_voice");
    public static final DeferredHolder<SoundEvent, SoundEvent> MELAMMU_DINGIR_FIRE =
            register("melammu_dingir_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> AGNI_ROAR_SHOT =
            register("agni_roar_shot");
    public static final DeferredHolder<SoundEvent, SoundEvent> AGNI_ROAR_IMPACT =
            register("agni_roar_impact");
    public static final DeferredHolder<SoundEvent, SoundEvent> PASHUPATA_CHANNEL =
            register("pashupata_channel");
    public static final DeferredHolder<SoundEvent, SoundEvent> PASHUPATA_JUDGMENT =
            register("pashupata_judgment");
    public static final DeferredHolder<SoundEvent, SoundEvent> MAHAPRALAYA_VOICE =
            register("mahapralaya_voice");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROUND_OF_AVALON_VOICE =
            register("round_of_avalon_voice");
    public static final DeferredHolder<SoundEvent, SoundEvent> MAHAPRALAYA_DESTRUCTION =
            register("mahapralaya_destruction");
    public static final DeferredHolder<SoundEvent, SoundEvent> AESTUS_CHANNEL =
            register("aestus_channel");
    public static final DeferredHolder<SoundEvent, SoundEvent> AESTUS_THEATER =
            register("aestus_theater");
    public static final DeferredHolder<SoundEvent, SoundEvent> GALATINE_CAST =
            register("galatine_cast");
    public static final DeferredHolder<SoundEvent, SoundEvent> BARGHEST_NP =
            register("barghest_np");
    public static final DeferredHolder<SoundEvent, SoundEvent> HABETROT_NP =
            register("habetrot_np");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUMYOU_SANDANZUKI =
            register("mumyou_sandanzuki");
    public static final DeferredHolder<SoundEvent, SoundEvent> FURINKAZAN =
            register("furinkazan");
    public static final DeferredHolder<SoundEvent, SoundEvent> NEZUMI_JODO =
            register("nezumi_jodo");
    public static final DeferredHolder<SoundEvent, SoundEvent> THERMOPYLAE_CHANT =
            register("thermopylae_chant");
    /**
     * Registered under "leonidas_molon_labe", a path with a prefix the field name lacks; the path
     * string is the id the game sees.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MOLON_LABE =
            register("leonidas_molon_labe");
    public static final DeferredHolder<SoundEvent, SoundEvent> THERMOPYLAE_THROW =
            register("thermopylae_throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> PADORU_SONG =
            register("padoru_song");
    public static final DeferredHolder<SoundEvent, SoundEvent> PADORU_SHORT =
            register("padoru_short");
    public static final DeferredHolder<SoundEvent, SoundEvent> NOBBU_SAY =
            register("nobbu_say");
    public static final DeferredHolder<SoundEvent, SoundEvent> MANJUSAKA =
            register("manjusaka");
    public static final DeferredHolder<SoundEvent, SoundEvent> AOKO_SNAP =
            register("aoko_snap");
    public static final DeferredHolder<SoundEvent, SoundEvent> AOKO_DRAW_CHARGE =
            register("aoko_draw_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> AOKO_DRAW_BEAM =
            register("aoko_draw_beam");
    public static final DeferredHolder<SoundEvent, SoundEvent> AOKO_STARBOW =
            register("aoko_starbow");
    public static final DeferredHolder<SoundEvent, SoundEvent> AZRAEL_NP =
            register("azrael_np");

    /**
     * Adds one entry to SOUND_EVENTS under the given path and returns its holder. The supplier
     * runs later, when the register is processed, not at this call. A path repeated across two
     * calls would clash within the same register, so each name must appear only once.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // A variable-range event has no fixed attenuation distance; its audible range follows the
        // volume it is played at. Its id reuses the namespace passed to DeferredRegister.create.
        return SOUND_EVENTS.register(name, () ->
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name)));
    }
}
