/*
 * Checks that the mixin config was applied and that features resting on its mixins work. The first
 * test reads the config's class lists, gets each mixin's bytecode from the Mixin service without
 * loading it, skips pseudo mixins, reads the targets from its @Mixin annotation and looks in each
 * loaded target for a method marked as merged from that mixin. The other tests play out an arrow
 * from the archer's bow steering toward a rabbit, a first Kanshou and Bakuya blow after login, and
 * the servant start in the reincarnation menu. All of them work in the world that Started opens
 * once for the run.
 */
package org.cyvitix.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.service.MixinService;

/** The start applies the add-on's mixin config, and the jobs that rest on its mixins run. */
class MixinsTest {

    @Test
    void everyMixinButThePseudoOneIsMergedIntoItsTarget() throws Exception {
        // Starts the shared host before any config or target class is looked up.
        Started.get();
        JsonObject config;
        // The config is a classpath resource; if it is absent, in is null and building the reader
        // throws.
        try (var in = MixinsTest.class.getClassLoader().getResourceAsStream(MixinBoot.CONFIG)) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        List<String> missing = new ArrayList<>();
        for (String list : List.of("mixins", "client")) {
            for (var entry : config.getAsJsonArray(list)) {
                String mixin = pkg + "." + entry.getAsString();
                // Read as an ASM tree from bytecode, so the mixin class itself is never loaded
                // here.
                ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(mixin);
                // Pseudo mixins are skipped because their target need not exist.
                if (annotation(node, "Pseudo") != null) continue;
                for (String target : targets(annotation(node, "Mixin"))) {
                    // initialize=false loads, and so transforms, the target without running its
                    // static initialiser.
                    Class<?> type = Class.forName(target, false, MixinsTest.class.getClassLoader());
                    // A target counts as merged only if one of its declared methods carries
                    // @MixinMerged naming this mixin's full class name, so a mixin that adds no
                    // method is reported.
                    boolean merged = Arrays.stream(type.getDeclaredMethods()).map(m -> m.getAnnotation(MixinMerged.class))
                            .anyMatch(m -> m != null && m.mixin().equals(mixin));
                    if (!merged) missing.add(mixin + " -> " + target);
                }
            }
        }
        // Comparing with an empty list prints every missing mixin -> target pair on failure.
        assertEquals(List.of(), missing);
        assertEquals(List.of(), MixinBoot.failures());
    }

    private static AnnotationNode annotation(ClassNode node, String name) {
        if (node.invisibleAnnotations == null) return null;
        return node.invisibleAnnotations.stream()
                .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/" + name + ";")).findFirst().orElse(null);
    }

    /**
     * ASM stores annotation values as alternating name and value entries; e.g. ["value", [Type
     * Lpkg/Foo;], "targets", ["pkg.Bar"]] gives ["pkg.Foo", "pkg.Bar"].
     */
    private static List<String> targets(AnnotationNode mixin) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < mixin.values.size(); i += 2) {
            Object value = mixin.values.get(i + 1);
            if (mixin.values.get(i).equals("value"))
                for (Object type : (List<?>) value) out.add(((Type) type).getClassName());
            if (mixin.values.get(i).equals("targets"))
                for (Object name : (List<?>) value) out.add((String) name);
        }
        return out;
    }

    @Test
    void aHomingArrowTurnsTowardItsTargetAsItFlies() {
        ServerLevel level = Started.level();
        ServerPlayer archer = Started.player("mx_archer", 60000.5, 64, 60000.5);
        archer.setGameMode(GameType.CREATIVE);
        SkillAPI.getSkillsFrom(archer).learnSkill(PersonalFateSkill.CLAIRVOYANCE_BOWMAN.get());
        var clairvoyance = SkillAPI.getSkillsFrom(archer).getSkill(PersonalFateSkill.CLAIRVOYANCE_BOWMAN.get()).orElseThrow();
        // Full mastery before the shot.
        clairvoyance.setMastery(clairvoyance.getMaxMastery());
        Rabbit rabbit = EntityType.RABBIT.create(level);
        rabbit.moveTo(60004.5, 64, 60012.5, 0, 0);
        level.addFreshEntity(rabbit);

        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmiyaItems.ARCHERS_BOW.get()));
        archer.gameMode.useItem(archer, level, archer.getMainHandItem(), InteractionHand.MAIN_HAND);
        // 20 ticks of drawing, as long as a full draw takes a vanilla bow.
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);
        archer.releaseUsingItem();
        // The archer's own arrow near it; getFirst throws if none was loosed.
        AbstractArrow arrow = level.getEntitiesOfClass(AbstractArrow.class, archer.getBoundingBox().inflate(4),
                a -> a.getOwner() == archer).getFirst();
        // At yaw 0 the archer faces south (+z), so the loosed arrow's x speed is near zero and
        // turning toward the rabbit to the east raises it.
        double loosed = arrow.getDeltaMovement().x;

        Started.server().tickServer(() -> true);
        assertTrue(arrow.getDeltaMovement().x > loosed + 0.1, "steered toward the rabbit: " + arrow.getDeltaMovement());
    }

    @Test
    void aFreshKanshouAndBakuyaBlowLandsAtFullStrength() {
        ServerLevel level = Started.level();
        ServerPlayer player = Started.player("mx_emiya", 60000.5, 64, 60100.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmiyaItems.KANSHOU.get()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(EmiyaItems.BAKUYA.get()));
        Rabbit rabbit = EntityType.RABBIT.create(level);
        // One block south of the player.
        rabbit.moveTo(60000.5, 64, 60101.5, 0, 0);
        level.addFreshEntity(rabbit);
        float before = rabbit.getHealth();

        // Just logged in, the vanilla timer is empty; the blade's own timer counts as fully charged.
        player.attack(rabbit);
        float fullCharge = before - rabbit.getHealth();
        assertTrue(fullCharge >= 1.0F, "damage dealt: " + fullCharge);
    }

    @Test
    void choosingTheServantStartRollsAServantWithItsStatsAndSkills() {
        ServerPlayer player = Started.player("mx_reborn", 60000.5, 64, 60200.5);
        ManasRace base = RaceAPI.getRaceRegistry().get(AllRaces.SERVANT);
        // The position in this list is the button id clicked below.
        List<ManasRace> offered = ReincarnationMenu.getStartingRaces();
        assertTrue(offered.contains(base), "the config load added the servant start");

        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new ReincarnationMenu(id), Component.empty()));
        // True means the menu handled the button.
        assertTrue(player.containerMenu.clickMenuButton(player, offered.indexOf(base)));

        ManasRace rolled = RaceAPI.getRaceFrom(player).getRace().orElseThrow().getRace();
        assertInstanceOf(ServantRace.class, rolled);
        // An identity check: the rolled race must be a different instance from the registered
        // base.
        assertFalse(rolled == base, "a servant variant, not the base");
        // Either energy pool having a maximum above zero counts as the servant's stats.
        assertTrue(EnergyHelper.getMaxMagicule(player) > 0 || EnergyHelper.getMaxAura(player) > 0);
        assertFalse(SkillAPI.getSkillsFrom(player).getLearnedSkills().isEmpty(), "the servant's skills");
    }
}
