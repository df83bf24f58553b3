/*
 * Provides an innate detection magecraft whose key press either manages the land-claim ritual or
 * guides the caster toward a land. For a server player it first stops a running ritual, then
 * applies a cooldown and, in the overworld only, branches on the land underfoot: report the
 * caster's own land, report another owner, refuse a second land, start SpiritualLandRitual near
 * the heart, or point toward the heart. Outside any land it senses the caster's own land or the
 * nearest unowned one and draws a trail toward its heart.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * 霊地の感知と獲得。
 *
 * <p>霊地の中に立っていれば、その土地の状態を告げ、未所有で中心に近ければ儀式を始める。
 * 霊地の外では、自分の土地か最寄りの未所有の土地の方角と距離を告げ、そこへ向かう光の軌跡を出す。
 */
public class SpiritualLandSkill extends Magecraft {

    /**
     * Search extent handed to SpiritualLands.nearest when sensing an unowned land from outside any
     * land.
     */
    public static final int SENSE_REGIONS = 2;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.NUMEROLOGY;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.DETECTION);
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.LESSER;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity livingEntity, int keyNumber, int mode) {
        if (!(livingEntity instanceof ServerPlayer player)) return;
        // Checked before the cooldown, so pressing again always stops a running ritual.
        if (SpiritualLandRitual.active(player)) {
            SpiritualLandRitual.cancel(player, "ritual_stopped");
            return;
        }
        if (instance.onCoolDown(mode)) return;
        // The cooldown is set before the dimension check, so a press outside the overworld still
        // uses it.
        instance.setCoolDown(2, mode);

        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD) {
            say(player, ChatFormatting.GRAY, "elsewhere");
            return;
        }
        SpiritualLands lands = SpiritualLands.get(level.getServer());
        UUID me = player.getUUID();

        // 足元の土地 — 自分のものなら案内、未所有で中心が近ければ儀式
        SpiritualLands.Land here = SpiritualLands.at(level, player.blockPosition());
        if (here != null) {
            BlockPos heart = here.heartPos(level);
            UUID owner = lands.owner(here);
            // equals on the caster's UUID is false for a null owner, so unowned land falls through
            // to the later branches.
            if (me.equals(owner)) {
                say(player, ChatFormatting.AQUA, "yours",
                        biomeName(here), here.chunks().size(), heart.getX(), heart.getZ());
                trail(level, player, heart);
            } else if (owner != null) {
                say(player, ChatFormatting.GRAY, "owned", lands.ownerName(here));
            } else if (lands.landOf(me) != null) {
                say(player, ChatFormatting.GRAY, "one_only");
            } else if (horizontal(player.position(), heart) <= SpiritualLandRitual.HEART_RANGE) {
                SpiritualLandRitual.start(player, here, heart);
            } else {
                say(player, ChatFormatting.AQUA, "heart",
                        biomeName(here), heart.getX(), heart.getZ(),
                        (int) horizontal(player.position(), heart));
                trail(level, player, heart);
            }
            // Any land-underfoot branch returns here, so mastery is only gained on the sensing
            // path below.
            return;
        }

        // 自分の土地があればそこへ、なければ最寄りの未所有の土地を感知する。
        SpiritualLands.Land own = lands.landOf(level, me);
        // The caster's own land takes priority over any closer unowned land.
        SpiritualLands.Land near = own != null ? own : SpiritualLands.nearest(
                level, player.blockPosition(), SENSE_REGIONS,
                l -> lands.owner(l) == null);
        if (near == null) {
            say(player, ChatFormatting.GRAY, "none");
            return;
        }
        BlockPos heart = near.heartPos(level);
        say(player, ChatFormatting.AQUA, own != null ? "far_own" : "sense",
                Component.translatable("fate_tensura_addon.direction."
                        + direction(player.position(), heart)),
                (int) horizontal(player.position(), heart),
                biomeName(near));
        trail(level, player, heart);
        instance.addMasteryPoint(player);
    }

    /** 土地のバイオームの翻訳名。 */
    private static net.minecraft.network.chat.Component biomeName(SpiritualLands.Land land) {
        // Builds the vanilla biome translation key form biome.<namespace>.<path>.
        ResourceLocation id = land.biome().location();
        return net.minecraft.network.chat.Component.translatable(
                "biome." + id.getNamespace() + "." + id.getPath());
    }

    /** 水平距離（ブロック中心まで）。 */
    private static double horizontal(Vec3 from, BlockPos to) {
        double dx = to.getX() + 0.5 - from.x;
        double dz = to.getZ() + 0.5 - from.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static String direction(Vec3 from, BlockPos to) {
        // atan2 of (dz, dx) gives 0° for +X (east) and 90° for +Z (south); e.g. dx = -5, dz = -5
        // gives -135°, / 45 = -3, floorMod(-3, 8) = 5, north_west.
        double angle = Math.toDegrees(Math.atan2(to.getZ() + 0.5 - from.z, to.getX() + 0.5 - from.x));
        String[] names = {"east", "south_east", "south", "south_west",
                "west", "north_west", "north", "north_east"};
        return names[Math.floorMod((int) Math.round(angle / 45.0), 8)];
    }

    /** 術者から土地の中心へ向かう光の軌跡。術者にだけ見える。 */
    public static void trail(ServerLevel level, ServerPlayer player, BlockPos heart) {
        Vec3 from = player.position().add(0, 1.2, 0);
        Vec3 dir = new Vec3(heart.getX() + 0.5 - from.x, 0, heart.getZ() + 0.5 - from.z);
        // Within one block horizontally there is no useful direction, and this also avoids
        // normalising a near-zero vector.
        if (dir.lengthSqr() < 1) return;
        dir = dir.normalize();
        FateColoredParticleOptions glow = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), new Vector3f(0.3F, 0.65F, 1.0F), 0.8F);
        // 13 particles spaced 0.8 apart, from 1.6 to 11.2 blocks ahead at 1.2 above the feet.
        for (int k = 2; k <= 14; k++) {
            Vec3 p = from.add(dir.scale(k * 0.8));
            // This overload sends only to the given player, with long-distance rendering forced
            // on.
            level.sendParticles(player, glow, true,
                    p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private static void say(ServerPlayer player, ChatFormatting colour, String key, Object... args) {
        // All messages go to chat rather than the action bar, under the spiritual_land key prefix.
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.spiritual_land." + key, args).withStyle(colour), false);
    }
}
