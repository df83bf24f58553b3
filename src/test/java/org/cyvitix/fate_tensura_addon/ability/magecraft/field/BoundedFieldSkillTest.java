/*
 * Exercises the Alarm bounded field on a running server. setter() makes a floating player with
 * 3000 magicule who knows the Alarm skill, cast() holds key 0 for the skill's cast time, and
 * fieldsOf() reads the fields kept for an owner's UUID. The first test checks the raised field and
 * its price, lets the field drain through one cooldown, then checks that a second cast refills the
 * same field. The second test gives the owner the Einzbern race, places three other players, and
 * checks which of them count as intruders and how the periodic pass reports them.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/**
 * An Alarm field (a Lesser ward of 400 mana, radius 6 at no mastery) raised by its skill's key. In
 * open air the field stands at the caster's feet; a player without magic circuits pays 400 × 2.5. The
 * server loop alone then runs the field.
 */
class BoundedFieldSkillTest {

    /**
     * No gravity keeps the player at y 150, so the field's center can be compared with
     * blockPosition() after the cast. 3000 magicule covers two casts at 1000 each: 3000, then
     * 2000, then 1000.
     */
    private static ServerPlayer setter(String name, double z) {
        ServerPlayer player = Started.player(name, 2000, 150, z);
        player.setNoGravity(true);
        EnergyHelper.setMaxMagicule(player, 3000);
        TensuraStorages.getExistenceFrom(player).setMagicule(3000);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(alarm()));
        return player;
    }

    private static BoundedFieldSkill alarm() {
        return MagecraftSkills.BOUNDED_FIELDS.get(FieldType.ALARM).get();
    }

    /** Holds the skill's key (slot 0) for its full casting time, the server ticking, then lets go. */
    private static ManasSkillInstance cast(ServerPlayer setter) {
        // The instance is returned because mastery and cooldown are read from it after the cast.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(setter).getSkill(alarm()).orElseThrow();
        TensuraStorages.getAbilityFrom(setter).setAbilityInActivePreset(alarm(), 0);
        SkillKeys.press(setter, 0);
        // The hold lasts exactly castTime ticks for mode 0, counted down from the value the skill
        // reports for this instance and player.
        for (int i = alarm().castTime(instance, setter, 0); i > 0; i--) Started.server().tickServer(() -> true);
        SkillKeys.release(setter, 0);
        return instance;
    }

    /**
     * Fields are looked up by server and owner UUID, so only fields owned by this player are
     * returned.
     */
    private static List<BoundedField> fieldsOf(ServerPlayer owner) {
        return BoundedFields.of(Started.server(), owner.getUUID());
    }

    private static double magicule(ServerPlayer player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    @Test
    void castRaisesAChargedFieldAtTheCastersFeetAndARecastInsideRechargesIt() {
        ServerPlayer setter = setter("field_setter", 200);

        ManasSkillInstance instance = cast(setter);

        List<BoundedField> fields = fieldsOf(setter);
        assertEquals(1, fields.size());
        BoundedField field = fields.get(0);
        assertEquals(FieldType.ALARM, field.type);
        assertEquals(setter.blockPosition(), field.center);
        assertEquals(6, field.radius);
        assertEquals(400, field.charge, 1e-9);
        assertTrue(field.charged());
        // 3000 minus one cast at 400 × 2.5 = 1000 leaves 2000.
        assertEquals(2000, magicule(setter), 1e-9);
        // A non-magus masters at the NON_MAGUS speed: one point counts as 0.2.
        assertEquals(0.2, instance.getMastery(), 1e-9);

        // Once the cooldown has run out the field has drained; a cast inside it recharges it
        // instead of raising another.
        for (int i = instance.getCoolDown(0) * 20; i > 0; i--) Started.server().tickServer(() -> true);
        // The cooldown is read in seconds and multiplied by 20 to get ticks, so the loop runs the
        // whole cooldown.
        assertTrue(field.charge < 400);
        cast(setter);
        // Equality with a one-element list of the same object shows that the recast refilled the
        // field rather than adding a second one.
        assertEquals(List.of(field), fieldsOf(setter));
        assertEquals(400, field.charge, 1e-9);
        // The recast costs another 1000: 2000 becomes 1000.
        assertEquals(1000, magicule(setter), 1e-9);
    }

    @Test
    void onlyOthersInsideAreIntrudersAndTheAlarmNamesThemToTheOwner() {
        ServerPlayer owner = setter("field_owner", 300);
        // The race is set before the cast, so the field is raised by an Einzbern owner.
        ReincarnationMenu.setRace(owner, RaceAPI.getRaceRegistry().get(AllRaces.einzbern(1)), false, false);
        cast(owner);
        BoundedField field = fieldsOf(owner).get(0);

        // Relative to the field center at x 2000, z 300: the stranger is 3 blocks east, inside
        // radius 6; the builder is 2 blocks west but in creative mode; the passer is 10 blocks
        // south, outside the radius.
        ServerPlayer stranger = Started.player("field_stranger", 2003, 150, 300);
        ServerPlayer builder = Started.player("field_builder", 1998, 150, 300);
        builder.setGameMode(GameType.CREATIVE);
        ServerPlayer passer = Started.player("field_passer", 2000, 150, 310);
        for (ServerPlayer p : List.of(stranger, builder, passer)) p.setNoGravity(true);

        assertTrue(BoundedFields.intruder(field, stranger, owner));
        // The owner standing inside their own field is not an intruder.
        assertFalse(BoundedFields.intruder(field, owner, owner));
        assertFalse(BoundedFields.intruder(field, builder, owner));
        assertFalse(BoundedFields.intruder(field, passer, owner));

        // The once-a-second pass rings the alarm for the one intruder, once.
        MinecraftServer server = Started.server();
        // Clearing the owner's messages means only messages from the passes below are counted.
        owner.getReceivedMessages().clear();
        // Each do-while ticks at least once and stops on a tick count that is a multiple of
        // PERIOD, so the two turns cross two period boundaries.
        for (int second = 0; second < 2; second++)
            do server.tickServer(() -> true); while (server.getTickCount() % BoundedFields.PERIOD != 0);
        List<String> alarms = owner.getReceivedMessages().stream().map(m -> m.getString())
                .filter(s -> s.startsWith("fate_tensura_addon.field.alarm")).toList();
        // Two passes ran, yet exactly one alarm is expected, naming the stranger.
        assertEquals(1, alarms.size(), alarms.toString());
        assertTrue(alarms.get(0).contains("field_stranger"), alarms.get(0));
        // Each of the two passes drained the field once: 400 − 2 × drain.
        assertEquals(400 - 2 * FieldType.ALARM.drain, field.charge, 1e-9);
    }
}
