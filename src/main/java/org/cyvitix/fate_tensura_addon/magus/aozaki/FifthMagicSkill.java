/*
 * An innate four-mode skill for players whose Aozaki path is LEGITIMATE. On a server-side key
 * press it branches on the selected mode index, and each mode keeps its own slot in the cooldown
 * list. Modes cycle through indices 0 to 3 with wrap-around, and each index maps to a
 * translation-key suffix. Redshift and starbow share the state read through Redshift: pressing
 * redshift while it is active stops it, and starbow is refused unless it is active. Rewind and
 * rollback hand the real work to FifthMagic and only set a cooldown, draw particle rings and play
 * sounds once that call succeeds.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

public class FifthMagicSkill extends Magecraft {
    /**
     * Mode indices also index the cooldown list and MODE_IDS, so they must run 0 to MODES - 1,
     * with MODES equal to the number of modes.
     */
    public static final int REWIND = 0;
    public static final int ROLLBACK = 1;
    public static final int REDSHIFT = 2;
    public static final int STARBOW = 3;
    public static final int MODES = 4;

    public static final int REWIND_COOLDOWN = 30;       // 1.5 s
    public static final int ROLLBACK_COOLDOWN = 3600;   // 3 min
    public static final int REDSHIFT_COOLDOWN = 1800;   // 1 min 30 s
    public static final int STARBOW_COOLDOWN = 300;     // 15 s

    /**
     * Ordered to match the mode constants, since getModeId indexes this array directly; reordering
     * it would mislabel the modes.
     */
    private static final String[] MODE_IDS = {
            "fifth_magic.rewind", "fifth_magic.rollback", "fifth_magic.redshift", "fifth_magic.starbow"
    };

    /**
     * Ring colours: rings uses PALE for every third particle and BLUE for the rest.
     */
    private static final Vector3f BLUE = new Vector3f(0.25F, 0.55F, 1.0F);
    private static final Vector3f PALE = new Vector3f(0.7F, 0.85F, 1.0F);

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGIC;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.NUMEROLOGY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MAGIC;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public boolean forbidden(Player player) {
        return AozakiRace.pathOf(player) != AozakiPath.LEGITIMATE;
    }

    @Override
    public boolean canStartLearning(Player player) {
        // Learning needs both an allowed path and a magus stage of at least 5.
        return !forbidden(player) && MagusRace.stageOf(player) >= 5;
    }

    // ---------- modes ----------

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // floorMod keeps backward steps in range: reverse from mode 0 gives 0 - 1 = -1, which
        // wraps to 3.
        return Math.floorMod(mode + (reverse ? -1 : 1), MODES);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Wrapping the index means an out-of-range mode such as 5 reads MODE_IDS[1] instead of
        // throwing.
        return MODE_IDS[Math.floorMod(mode, MODES)];
    }

    // ---------- the four forms ----------

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server players act, and a negative mastery value stops the press before anything
        // else runs.
        if (!(entity instanceof ServerPlayer player) || instance.getMastery() < 0) return;

        // Make sure there is a cooldown slot for every mode.
        if (instance.getCooldownList().size() < MODES) {
            // The list is copied and padded with zeros so that onCoolDown and setCoolDown for
            // modes 0 to 3 always have a slot. For example, a list of size 1 gains three zero
            // entries, and markDirty then flags the instance as changed.
            List<Integer> cds = new ArrayList<>(instance.getCooldownList());
            while (cds.size() < MODES) cds.add(0);
            instance.setCoolDownList(cds);
            instance.markDirty();
        }

        // A redshift can always be stopped, whether its cooldown is running or not.
        if (mode == REDSHIFT && Redshift.active(player)) {
            Redshift.end(player);
            say(player, ChatFormatting.GRAY, "redshift_end");
            return;
        }
        // Starbow can only be loosed during a redshift.
        if (mode == STARBOW && !Redshift.active(player)) {
            say(player, ChatFormatting.GRAY, "starbow_needs");
            return;
        }
        // This check comes after the redshift-stop and starbow-gate branches, so stopping a
        // redshift ignores the cooldown, and a refused starbow reports the missing redshift rather
        // than a cooldown.
        if (instance.onCoolDown(mode)) {
            say(player, ChatFormatting.RED, "cooldown", instance.getCoolDown(mode));
            return;
        }

        ServerLevel level = player.serverLevel();
        if (mode == REDSHIFT) {
            // The redshift cooldown is set when the redshift starts, so it runs from the start and
            // not from the end.
            Redshift.start(player);
            instance.setCoolDown(REDSHIFT_COOLDOWN, mode);
            say(player, ChatFormatting.RED, "redshift");
            return;
        }
        if (mode == STARBOW) {
            // While Redshift.shooting reports true, a further press is ignored silently and no
            // cooldown is set.
            if (Redshift.shooting(player)) return;
            Redshift.loose(player);
            instance.setCoolDown(STARBOW_COOLDOWN, mode);
            say(player, ChatFormatting.AQUA, "starbow");
            return;
        }

        if (mode == REWIND) {
            // The start position is taken before rewinding, so one set of rings marks where the
            // player left and the other where they arrived. A false return from rewind leaves the
            // cooldown, effects and message untouched.
            Vec3 from = player.position();
            if (!FifthMagic.rewind(player, player.isShiftKeyDown())) return;
            instance.setCoolDown(REWIND_COOLDOWN, mode);
            rings(level, from, 1.2, 3);
            rings(level, player.position(), 1.2, 3);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.5F, 0.5F);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, 1.6F);
            say(player, ChatFormatting.AQUA, "rewound");
        } else {
            // A negative count means nothing was rolled back; otherwise the count goes into the
            // done message.
            int blocks = FifthMagic.rollback(player);
            if (blocks < 0) {
                say(player, ChatFormatting.GRAY, "nothing");
                return;
            }
            instance.setCoolDown(ROLLBACK_COOLDOWN, mode);
            // Rings spreading outward to 64 blocks.
            for (int r = 4; r <= 64; r += 10) {
                // r takes the values 4, 14, 24, 34, 44, 54 and 64, so seven single rings are
                // drawn, the last at exactly 64.
                rings(level, player.position(), r, 1);
            }
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 3.0F, 0.5F);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 3.0F, 0.5F);
            // Every player inside the box inflated by 64 blocks around the caster, the caster
            // included, gets the rolled-back notice in the action bar.
            for (Player p : level.getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(64.0)))
                p.displayClientMessage(Component.translatable("fate_tensura_addon.fifth_magic.rolled_back")
                        .withStyle(ChatFormatting.AQUA), true);
            say(player, ChatFormatting.AQUA, "rollback_done", blocks);
        }
    }

    /**
     * Ring k has radius radius * (1 + 0.35k) and sits 0.2 + 0.7k above c.y. For radius 1.2 and k =
     * 2 that gives r = 2.04 at 1.6 blocks up.
     */
    private static void rings(ServerLevel level, Vec3 c, double radius, int count) {
        // Horizontal rings, each one wider and higher than the last.
        for (int k = 0; k < count; k++) {
            double r = radius * (1.0 + k * 0.35), y = c.y + 0.2 + k * 0.7;
            // Particle count grows with the circumference: r = 1.2 gives (int) 19.2 = 19
            // particles, while a 64-block ring would need 396 and is capped at 240.
            int n = (int) Math.min(240, 12 + r * 6);
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2 * i / n;
                // Each particle is sent with count 1 and zero spread and speed, so it appears
                // exactly on its ring point.
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), i % 3 == 0 ? PALE : BLUE, 0.8F),
                        c.x + Math.cos(a) * r, y, c.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Messages go to the action bar under the fate_tensura_addon.fifth_magic. prefix, with args
     * filling the placeholders, such as the remaining cooldown.
     */
    private static void say(ServerPlayer player, ChatFormatting colour, String key, Object... args) {
        player.displayClientMessage(Component.translatable("fate_tensura_addon.fifth_magic." + key, args)
                .withStyle(colour), true);
    }
}
