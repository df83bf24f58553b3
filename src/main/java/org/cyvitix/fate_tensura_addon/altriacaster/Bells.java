/*
 * Records which of six bell shrines a player has rung as a bitmask in the tag of their Bells of
 * Pilgrimage skill instance, and turns that mask into rewards. ring is the entry point: it applies
 * a 30-tick cooldown kept in the player's persistent data and plays a sound and a particle ring.
 * For a bell not yet rung, it then sets the bell's bit, adds mastery and calls apply. apply learns
 * any missing Magecraft through grant and sets a transient max-magicule modifier of 50000 per rung
 * bell. nearest searches overworld structure tags for the closest unrung shrine.
 */
package org.cyvitix.fate_tensura_addon.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * Bells of Pilgrimage — six bell shrines; ringing each one grants a max-MP bonus
 * and teaches its Magecraft.
 */
public final class Bells {
    public static final int COUNT = 6;
    public static final double MP_PER_BELL = 50000.0;
    public static final String RUNG = "fate_bells_rung";
    /**
     * The index of each id fixes that bell's bit, shrine tag, translation key, colour and, through
     * magecraft, its skill, so all of these must stay in the same order.
     */
    public static final String[] IDS = {"norwich", "gloucester", "oxford", "londinium", "salisbury", "orkney"};
    /** Per-bell hue for the rung bursts. */
    public static final int[] COLOURS = {0x6FC8FF, 0x7CE36A, 0xFF5A4A, 0x5FE8E0, 0xFFA23A, 0xB57CFF};
    /** Id of the max-MP attribute modifier. */
    private static final ResourceLocation MP_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bells_of_pilgrimage");

    private Bells() {}

    public static TagKey<Structure> tag(int bell) {
        return TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bell_shrine_" + IDS[bell]));
    }

    public static Component name(int bell) {
        return Component.translatable("fate_tensura_addon.bell." + IDS[bell]);
    }

    private static ManasSkillInstance skill(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.BELLS_OF_PILGRIMAGE.get()).orElse(null);
    }

    public static int rung(ManasSkillInstance instance) {
        // A missing skill instance, or a tag without the key, reads as 0, meaning no bells rung.
        return instance == null ? 0 : instance.getOrCreateTag().getInt(RUNG);
    }

    public static boolean rung(ManasSkillInstance instance, int bell) {
        // Example: for mask 5 (binary 101), bell 2 tests 5 & 4, which is nonzero, so bell 2 counts
        // as rung.
        return (rung(instance) & (1 << bell)) != 0;
    }

    public static int count(ManasSkillInstance instance) {
        // The count of set bits is the number of bells rung, so mask 5 gives 2.
        return Integer.bitCount(rung(instance));
    }

    public static boolean allRung(ServerPlayer player) {
        return count(skill(player)) >= COUNT;
    }

    /** Rings bell {@code bell} at {@code keystone} for {@code player}. */
    public static void ring(ServerPlayer player, BlockPos keystone, int bell) {
        var level = player.serverLevel();
        // Cooldown first: a ring within 30 ticks of the last one is ignored.
        long now = level.getGameTime();
        // Example: a last ring at tick 1000 blocks rings until tick 1030. The timestamp is stored
        // before the skill and already-rung checks, so every attempt restarts the window.
        if (now - player.getPersistentData().getLong("fate_bell_last") < 30L)
            return;
        player.getPersistentData().putLong("fate_bell_last", now);
        // A deep loud tone plus a hue ring at the bell, whether or not it counts yet.
        level.playSound(null, keystone, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 3.0f, 0.8f + bell * 0.06f);
        int rgb = COLOURS[bell];
        // Splits the 0xRRGGBB hue into red, green and blue floats between 0 and 1 for the particle
        // colour.
        var c = new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
        for (int k = 0; k < 40; k++) {
            // Places 40 evenly spaced points on a circle of radius 3.5 around the block centre,
            // 4.5 blocks below the keystone.
            double a = Math.PI * 2 * k / 40;
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), c, 0.9f),
                    keystone.getX() + 0.5 + Math.cos(a) * 3.5, keystone.getY() - 4.5,
                    keystone.getZ() + 0.5 + Math.sin(a) * 3.5, 1, 0, 0.1, 0, 0);
        }
        var inst = skill(player);
        // Without the skill, ringing stays cosmetic.
        if (inst == null)
            return;
        if (rung(inst, bell)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.bell.already", name(bell)).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // ORs in the new bit so that earlier bells stay set. For example, mask 1 ringing bell 3
        // becomes 1 | 8 = 9.
        inst.getOrCreateTag().putInt(RUNG, rung(inst) | (1 << bell));
        inst.addMasteryPoint(player);
        inst.markDirty();
        // apply already learns the new Magecraft through grant, so the later grant call finds it
        // learnt and adds nothing.
        apply(player);
        // The bell's hue blooms over the player.
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), c, 0.6f),
                player.getX(), player.getY() + 1.2, player.getZ(), 60, 0.5, 1.0, 0.5, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5f, 1.2f);
        // The message receives the bell name, the new count, the total of 6, and the per-bell
        // bonus as a whole number.
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.bell.rung",
                name(bell), count(inst), COUNT, (long) MP_PER_BELL).withStyle(ChatFormatting.GOLD));
        grant(player, inst);
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.bell.magecraft",
                magecraft(bell).getName()).withStyle(ChatFormatting.AQUA));
        if (count(inst) >= COUNT)
            player.sendSystemMessage(Component.translatable("fate_tensura_addon.bell.all").withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /** The Magecraft a bell teaches. */
    public static Magecraft magecraft(int bell) {
        // Bell 5, and any index outside 0 to 4, falls to the default.
        return switch (bell) {
            case 0 -> MagecraftSkills.LIGHT_DISC.get();
            case 1 -> MagecraftSkills.SEALING_SMITE.get();
            case 2 -> MagecraftSkills.TELLURIC_MINES.get();
            case 3 -> MagecraftSkills.BLUE_WAVE.get();
            case 4 -> MagecraftSkills.MAGICAL_BOMBARDMENT.get();
            default -> MagecraftSkills.BELL_FLY.get();
        };
    }

    /** Learns the Magecraft of every bell rung so far. */
    public static void grant(ServerPlayer player, ManasSkillInstance instance) {
        var skills = SkillAPI.getSkillsFrom(player);
        for (int b = 0; b < COUNT; b++)
            if (rung(instance, b)) {
                var magecraft = magecraft(b);
                // Checking for the skill first lets grant be called repeatedly without relearning
                // anything.
                if (skills.getSkill(magecraft).isEmpty())
                    skills.learnSkill(magecraft);
            }
    }

    /** Grants/updates the temporary max-MP bonus for the bells rung. */
    public static void apply(ServerPlayer player) {
        var attr = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        // With no max-magicule attribute, apply returns early and skips the grant step as well.
        if (attr == null)
            return;
        var inst = skill(player);
        if (inst != null) // learn any rung-but-missing Magecraft
            grant(player, inst);
        // For example, three rung bells give 150000. A null skill counts as zero bells, which
        // removes the modifier.
        double amount = count(inst) * MP_PER_BELL;
        var existing = attr.getModifier(MP_ID);
        if (amount <= 0) {
            if (existing != null)
                attr.removeModifier(MP_ID);
        } else if (existing == null || existing.amount() != amount) { // only touch it when it changes
            attr.addOrUpdateTransientModifier(new AttributeModifier(MP_ID, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** The nearest not-yet-rung bell's shrine. */
    public record Nearest(int bell, BlockPos pos, double distance) {}

    public static Nearest nearest(ServerPlayer player, ManasSkillInstance instance) {
        var level = player.server.getLevel(Level.OVERWORLD);
        // Searching only happens in the overworld, so a player in another dimension gets null.
        if (level == null || player.level() != level)
            return null;
        Nearest best = null;
        for (int b = 0; b < COUNT; b++) {
            if (rung(instance, b))
                continue;
            // Searches within 100 chunks of the player, including structures that were already
            // located before.
            BlockPos found = level.findNearestMapStructure(tag(b), player.blockPosition(), 100, false);
            if (found == null)
                continue;
            // This is the straight-line block distance. The strict comparison below keeps the
            // lower-numbered bell when two distances tie.
            double d = Math.sqrt(found.distSqr(player.blockPosition()));
            if (best == null || d < best.distance)
                best = new Nearest(b, found, d);
        }
        // Returns null when every bell is rung or no unrung shrine was found.
        return best;
    }
}
