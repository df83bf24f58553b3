package org.cyvitix.fate_tensura_addon.altriacaster;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AvalonAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.LastAscensionAltriaCasterRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Static helpers for an Altria Caster's Avalon ascension. The "fate_altria_avalon" persistent flag
 * is what keeps the ascension applied.
 */
public final class AltriaAvalon {
    private AltriaAvalon() {
    }

    /**
     * Marks the player as having entered Avalon, applies the ascension and announces it.
     */
    public static void become(ServerPlayer player) {
        // The flag is set before rising so that tick keeps re-applying the ascension from now on.
        player.getPersistentData().putBoolean("fate_altria_avalon", true);
        rise(player);
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.avalon.become")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    private static void rise(ServerPlayer player) {
        Races races = RaceAPI.getRaceFrom(player);

        // The last-ascension race turns into the Avalon race
        ManasRace current = races.getRace().map(ManasRaceInstance::getRace).orElse(null);
        // An Avalon race is excluded, so the repeated calls from tick do not set the race again
        // once it has changed.
        if (current instanceof LastAscensionAltriaCasterRace && !(current instanceof AvalonAltriaCasterRace)) {
            ManasRace avalon = RaceAPI.getRaceRegistry().get(AllRaces.ALTRIA_AVALON);
            // If no Avalon race is registered, the race is kept, but the skill swaps below still
            // run.
            if (avalon != null) {
                races.setRace(avalon, true);
            }
        }

        // Protection of the Lake becomes Avalon Le Fae
        swap(player, PersonalFateSkill.PROTECTION_OF_THE_LAKE.get(), PersonalFateSkill.AVALON_LE_FAE.get());

        // Caliburn becomes Holy Sword Creation
        swap(player, PersonalFateSkill.CALIBURN.get(), PersonalFateSkill.HOLY_SWORD_CREATION.get());

        // Around Caliburn becomes Round of Avalon
        swap(player, NoblePhantasmFateSkill.AROUND_CALIBURN.get(), NoblePhantasmFateSkill.ROUND_OF_AVALON.get());
    }

    /**
     * Re-applies the ascension for an Altria Caster who has entered Avalon, and sets the flag when
     * the player already holds Holy Sword Creation.
     */
    public static void tick(ServerPlayer player) {
        if (!AltriaCasterRace.isAltriaCaster(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // Holding Holy Sword Creation counts as having entered Avalon, so a missing flag is
        // restored from that skill.
        if (!data.getBoolean("fate_altria_avalon")) {
            if (SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.HOLY_SWORD_CREATION.get()).isEmpty()) {
                return;
            }
            data.putBoolean("fate_altria_avalon", true);
        }
        // This runs every tick while flagged. Each swap does nothing unless the old skill is held,
        // so a relearned Caliburn or similar is converted again on the next tick.
        rise(player);
    }

    /**
     * Strips the ascension entirely: clears the Avalon data, ends the trial state and forgets the
     * skills it granted.
     */
    public static void reset(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove("fate_altria_avalon");
        data.remove("fate_avalon_stage");
        data.remove("fate_avalon_home");
        data.remove("fate_avalon_depart");
        data.remove("fate_bell_last");
        // dismiss the knight and the pending gifts
        AvalonBoss.end(player);
        AvalonGifts.end(player);
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkill skill : new ManasSkill[]{
                PersonalFateSkill.BELLS_OF_PILGRIMAGE.get(),
                PersonalFateSkill.AVALON_LE_FAE.get(),
                PersonalFateSkill.HOLY_SWORD_CREATION.get(),
                NoblePhantasmFateSkill.ROUND_OF_AVALON.get(),
                NoblePhantasmFateSkill.CARNWENNAN.get(),
                MagecraftSkills.LIGHT_DISC.get(),
                MagecraftSkills.SEALING_SMITE.get(),
                MagecraftSkills.TELLURIC_MINES.get(),
                MagecraftSkills.BLUE_WAVE.get(),
                MagecraftSkills.MAGICAL_BOMBARDMENT.get(),
                MagecraftSkills.BELL_FLY.get()}) {
            // Only skills actually held are forgotten. The list may name skills the player never
            // got.
            if (skills.getSkill(skill).isPresent()) {
                skills.forgetSkill(skill);
            }
        }
        // One dirty mark covers every forget above.
        skills.markDirty();
        // a survival player loses flight
        if (!player.isCreative() && !player.isSpectator() && player.getAbilities().mayfly) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            // onUpdateAbilities sends the changed abilities to the client.
            player.onUpdateAbilities();
        }
        // a player inside Avalon is sent home
        if (player.level().dimension() == AvalonTrial.DIMENSION) {
            AvalonTrial.sendHome(player);
        }
    }

    /** Forget {@code from} and carry its mastery into (or up to the level of) {@code to}. */
    private static void swap(ServerPlayer player, ManasSkill from, ManasSkill to) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        ManasSkillInstance old = skills.getSkill(from).orElse(null);
        if (old == null) {
            return;
        }
        // Mastery is read before forgetting, because the old instance goes away with the skill.
        double mastery = old.getMastery();
        skills.forgetSkill(from);
        // A target that is already known is not relearned. Its mastery is only raised, never
        // lowered. For example, an old 80 over a target at 60 gives 80, while an old 40 over 60
        // keeps 60.
        if (skills.getSkill(to).isEmpty()) {
            skills.learnSkill(to);
        }
        skills.getSkill(to).ifPresent(instance -> {
            if (instance.getMastery() < mastery) {
                instance.setMastery(mastery); // the old skill's mastery carries over
                instance.markDirty();
            }
        });
        skills.markDirty();
    }
}
