package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.beast.BeastKind;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeKind;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeUniques;
import org.cyvitix.fate_tensura_addon.magus.summoning.Familiars;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

/**
 * Summoning ritual circles — Spirits, Beasts, Phantasmas and Fae. One class
 * covers all four schools; each is a ranked set of {@link Tier}s chosen by
 * the ability's selected mode, and each circle draws a weighted entity from its pool.
 *
 * <p>The caster must be high enough in the Magus hierarchy for the chosen circle.
 * Fae are more likely to answer a wealthier sorcerer — with enough maximum magicule
 * a circle may call one of the unique fae, and a greater circle past a million a lord.
 *
 * @see FaeUniques
 * @see Familiars
 */
public class SummoningRitualSkill extends RitualMagecraft {

    /** The four summoning circle schools. */
    public enum Category {
        SPIRIT(0x7FD8FF),
        BEAST(0xC0703A),
        PHANTASMA(0xF2D06B),
        FAE(0xE6A0F0);

        final int colour;

        Category(int colour) {
            this.colour = colour;
        }
    }

    /** One draw of a tier's pool: the entity and its weight. */
    private record Pick(Supplier<EntityType<?>> type, double weight) {
    }

    /** One rank of a school's ritual. {@code pool} is weighted. */
    private record Tier(String id, double cost, int ticks, int stage, List<Pick> pool) {
    }

    /**
     * A method reference, so the entity type is looked up only when a draw resolves it.
     */
    private static Supplier<EntityType<?>> fae(FaeKind kind) {
        return kind::type;
    }

    private static Supplier<EntityType<?>> beast(BeastKind kind) {
        return kind::type;
    }

    private static Pick p(Supplier<EntityType<?>> type, double weight) {
        return new Pick(type, weight);
    }

    private final Category category;
    private final List<Tier> tiers;

    public SummoningRitualSkill(Category category) {
        this.category = category;
        // List order is mode order. A tier's stage is the minimum MagusRace stage that ready()
        // demands.
        this.tiers = switch (category) {
            case SPIRIT -> List.of(
                    // the lesser elemental spirits
                    new Tier("lesser", 30_000, 600, 1, List.of(
                            p(() -> MonsterEntityTypes.SALAMANDER.get(), 1),
                            p(() -> MonsterEntityTypes.AQUA_FROG.get(), 1),
                            p(() -> MonsterEntityTypes.FEATHERED_SERPENT.get(), 1),
                            p(() -> MonsterEntityTypes.BEAST_GNOME.get(), 1),
                            p(() -> MonsterEntityTypes.WINGED_CAT.get(), 1))),
                    // greater spirits — only the higher Magi command them
                    new Tier("greater", 150_000, 900, 3, List.of(
                            p(() -> MonsterEntityTypes.IFRIT.get(), 1),
                            p(() -> MonsterEntityTypes.UNDINE.get(), 1),
                            p(() -> MonsterEntityTypes.SYLPHIDE.get(), 1),
                            p(() -> MonsterEntityTypes.WAR_GNOME.get(), 1),
                            p(() -> MonsterEntityTypes.AKASH.get(), 0.5))));
            case BEAST -> List.of(
                    // the small beasts, nearly equally likely, with the Shanshan
                    new Tier("lesser", 15_000, 400, 1, List.of(
                            p(() -> MonsterEntityTypes.HORNED_RABBIT.get(), 1),
                            p(() -> MonsterEntityTypes.DIREWOLF.get(), 2),
                            p(() -> MonsterEntityTypes.HOUND_DOG.get(), 1),
                            p(() -> MonsterEntityTypes.GIANT_BAT.get(), 1),
                            p(() -> MonsterEntityTypes.ONE_EYED_OWL.get(), 1),
                            p(() -> MonsterEntityTypes.HOVER_LIZARD.get(), 1),
                            p(() -> MonsterEntityTypes.LEECH_LIZARD.get(), 1),
                            p(() -> MonsterEntityTypes.HORNED_BEAR.get(), 1),
                            p(beast(BeastKind.SHANSHAN), 1))),
                    // the greater beasts, the rarest weighted lowest
                    new Tier("greater", 80_000, 800, 2, List.of(
                            p(() -> MonsterEntityTypes.BLADE_TIGER.get(), 12),
                            p(() -> MonsterEntityTypes.BARGHEST.get(), 12),
                            p(() -> MonsterEntityTypes.ARMORSAURUS.get(), 10),
                            p(() -> MonsterEntityTypes.GIANT_BEAR.get(), 10),
                            p(() -> MonsterEntityTypes.SPEAR_TORO.get(), 10),
                            p(() -> MonsterEntityTypes.DRAGON_PEACOCK.get(), 10),
                            p(() -> MonsterEntityTypes.PEGASUS.get(), 7),
                            p(() -> MonsterEntityTypes.UNICORN.get(), 6),
                            p(() -> MonsterEntityTypes.PEGACORN.get(), 4),
                            p(beast(BeastKind.SHANSHAN), 4),
                            p(beast(BeastKind.BUNYIP), 3),
                            p(beast(BeastKind.DEMON_BOAR), 3),
                            p(beast(BeastKind.DYAVOL_TRON), 3),
                            p(() -> MonsterEntityTypes.TEMPEST_SERPENT.get(), 3),
                            p(() -> MonsterEntityTypes.BASILISK.get(), 3))));
            case PHANTASMA -> List.of(
                    // five common phantasmas and six rare divine beasts
                    new Tier("phantasma", 400_000, 1200, 3, List.of(
                            p(beast(BeastKind.BUNYIP), 17),
                            p(beast(BeastKind.DEMON_BOAR), 17),
                            p(beast(BeastKind.DYAVOL_TRON), 17),
                            p(() -> MonsterEntityTypes.TEMPEST_SERPENT.get(), 17),
                            p(() -> MonsterEntityTypes.BASILISK.get(), 17),
                            p(beast(BeastKind.AMMIT), 2.5),
                            p(beast(BeastKind.CERBERUS), 2.5),
                            p(beast(BeastKind.NEMEAN_LION), 2.5),
                            p(beast(BeastKind.QUETZALCOATL), 2.5),
                            p(beast(BeastKind.SIBUXIANG), 2.5),
                            p(beast(BeastKind.DIVINE_BULL), 2.5))));
            case FAE -> List.of(
                    // the common faeries, the dangerous ones less likely
                    new Tier("lesser", 40_000, 600, 1, List.of(
                            p(fae(FaeKind.WIND_FAIRY), 3),
                            p(fae(FaeKind.EARTH_FAIRY), 3),
                            p(fae(FaeKind.FANG_FAIRY), 3),
                            p(fae(FaeKind.WING_FAIRY), 3),
                            p(fae(FaeKind.RAIN_FAIRY), 2),
                            p(fae(FaeKind.HUMAN_EATING_FAIRY), 1.5),
                            p(fae(FaeKind.SPRIGGAN), 1),
                            p(fae(FaeKind.BLACK_DOG), 1))),
                    // the greater circle, all equally likely
                    new Tier("greater", 200_000, 900, 3, List.of(
                            p(fae(FaeKind.WIND_FAIRY), 2),
                            p(fae(FaeKind.EARTH_FAIRY), 2),
                            p(fae(FaeKind.FANG_FAIRY), 2),
                            p(fae(FaeKind.WING_FAIRY), 2),
                            p(fae(FaeKind.RAIN_FAIRY), 2),
                            p(fae(FaeKind.SPRIGGAN), 2),
                            p(fae(FaeKind.BLACK_DOG), 2))));
        };
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.SUMMONING;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        // Keyed by tier id, so a renamed id falls through to the default branch.
        return switch (tier(mode).id()) {
            case "phantasma" -> FateMagicTier.GREATER;
            case "greater" -> category == Category.BEAST ? FateMagicTier.MEDIUM : FateMagicTier.GREATER;
            default -> category == Category.BEAST ? FateMagicTier.LESSER : FateMagicTier.MEDIUM;
        };
    }

    /** Phantasma rituals are harder to learn. */
    @Override
    public double learningDifficulty() {
        return category == Category.PHANTASMA ? 3 : 1.5;
    }

    /** Each school glows its own colour. */
    @Override
    protected int colour() {
        return category.colour;
    }

    // --- Modes: one per rank ---

    /** One circle per rank. */
    @Override
    protected int rankModes() {
        return tiers.size();
    }

    private Tier tier(int mode) {
        // floorMod wraps any mode into range. With PHANTASMA's single tier every mode maps to it,
        // and -1 maps to the last tier.
        return tiers.get(Math.floorMod(mode, tiers.size()));
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return tiers.size();
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Cycles through the tiers. With two tiers, stepping back from 0 gives 1.
        return Math.floorMod(mode + (reverse ? -1 : 1), tiers.size());
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return name() + "." + tier(mode).id();
    }

    private String name() {
        return getRegistryName() == null ? "summon" : getRegistryName().getPath();
    }

    // --- Channel: the ritual's duration, cost and chant follow the chosen tier ---

    @Override
    protected int channelTicks() {
        // These no-arg versions see only the first tier. The per-player overrides below select the
        // actual tier.
        return tiers.get(0).ticks();
    }

    @Override
    protected double totalCost() {
        return tiers.get(0).cost();
    }

    @Override
    protected int channelTicks(ServerPlayer player) {
        return tier(mode(player)).ticks();
    }

    @Override
    protected double totalCost(ServerPlayer player) {
        return tier(mode(player)).cost();
    }

    @Override
    protected int chantLines() {
        return 3;
    }

    /**
     * Each circle's cooldown after a successful summon, in seconds, by school and tier.
     */
    @Override
    protected int cooldownSeconds(ServerPlayer player) {
        // Only the "greater" id counts here; PHANTASMA has its own case regardless of id.
        boolean greater = tier(mode(player)).id().equals("greater");
        return switch (category) {
            // Values are in seconds: 20 * 60 = 1,200, and 10 * 60 = 600.
            case SPIRIT, BEAST -> greater ? 20 * 60 : 10 * 60;
            case PHANTASMA -> 60 * 60;
            case FAE -> greater ? 30 * 60 : 10 * 60;
        };
    }

    /** The tier may only be called by a Magus high enough in the hierarchy. */
    @Override
    protected boolean ready(ServerPlayer player) {
        Tier tier = tier(mode(player));
        if (MagusRace.stageOf(player) < tier.stage()) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.summon.stage",
                            Component.translatable("fate_tensura_addon.magus.stage." + tier.stage()))
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    // --- The summon itself ---

    /**
     * The draws a circle can answer with: the tier's pool, plus for a fae circle the
     * unique fae scaling with the caster's maximum magicule (lords only in the greater
     * circle past 1M). A Phantasma ritual near water also brings the Megalodon.
     */
    private List<Pick> pool(ServerLevel level, BlockPos at, Tier tier, ServerPlayer caster) {
        // Copied because tier pools come from List.of, which is immutable; the additions below
        // would otherwise throw.
        List<Pick> pool = new ArrayList<>(tier.pool());
        if (category == Category.FAE) {
            double mp = EnergyHelper.getMaxMagicule(caster);
            // Unique, non-lord fae join once the threshold is reached, likelier with more
            // magicule, and only while none of that kind is alive.
            double fauneThreshold = tier.id().equals("greater") ? 50_000 : 150_000;
            if (mp >= fauneThreshold) {
                // Example: greater circle with 550,000 max magicule gives 0.5 + 3.5 * 500,000 /
                // 1,000,000 = 2.25. The weight caps at 4 once the reserve is a million past the
                // threshold.
                double fauneWeight = Math.min(4, 0.5 + 3.5 * (mp - fauneThreshold) / 1_000_000);
                for (FaeKind kind : FaeKind.values()) {
                    if (kind.unique() && !kind.lord() && kind.summonable() && !FaeUniques.alive(level.getServer(), kind)) {
                        pool.add(p(fae(kind), fauneWeight));
                    }
                }
            }
            // A lord answers only the greater circle, from a million magicule upward,
            // its weight rising with the caster's reserve up to a cap.
            if (tier.id().equals("greater") && mp >= 1_000_000) {
                // 0.3 at 1M, rising to the cap of 2 at 10M.
                double lordWeight = Math.min(2, 0.3 + 1.7 * (mp - 1_000_000) / 9_000_000);
                for (FaeKind kind : FaeKind.values()) {
                    if (kind.lord() && kind.summonable() && !FaeUniques.alive(level.getServer(), kind)) {
                        pool.add(p(fae(kind), lordWeight));
                    }
                }
            }
        }
        // Adds a draw only when water() finds a spot. The same search runs again at placement, so
        // the Megalodon always has somewhere to go.
        if (category == Category.PHANTASMA && water(level, at) != null) {
            pool.add(p(() -> MonsterEntityTypes.MEGALODON.get(), 17));
        }
        return pool;
    }

    @Override
    protected void complete(ServerPlayer player, ManasSkillInstance instance) {
        ServerLevel level = player.serverLevel();
        Tier tier = tier(mode(player));
        List<Pick> pool = pool(level, player.blockPosition(), tier, player);
        double total = pool.stream().mapToDouble(Pick::weight).sum();
        // A roll in [0, total) walks the cumulative weights. Example: weights 1, 2, 1 and roll 2.5
        // give 1.5, then -0.5, selecting the second entry.
        double roll = level.random.nextDouble() * total;
        // Fallback for rounding that leaves the roll just above zero after every subtraction.
        EntityType<?> type = pool.get(pool.size() - 1).type().get();
        for (Pick pick : pool) {
            roll -= pick.weight();
            if (roll <= 0) {
                type = pick.type().get();
                break;
            }
        }

        // Compared by identity with the registered type. The Megalodon goes into water instead of
        // onto land.
        Vec3 at = type == MonsterEntityTypes.MEGALODON.get()
                ? water(level, player.blockPosition())
                : landing(level, player, type);
        // Either no spot was found or the type does not create a Mob. The channel's cost has
        // already been drawn.
        if (at == null || !(type.create(level) instanceof Mob mob)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.summon.nothing")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Yaw + 180 turns the summon to face back toward the caster.
        mob.moveTo(at.x, at.y, at.z, player.getYRot() + 180, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(at)),
                MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(mob);
        Familiars.summoned(mob, player);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + mob.getBbHeight() * 0.5, at.z,
                60, mob.getBbWidth() * 0.6, mob.getBbHeight() * 0.5, mob.getBbWidth() * 0.6, 0.1);
        level.sendParticles(ParticleTypes.FLASH, at.x, at.y + 1, at.z, 1, 0, 0, 0, 0);
        level.playSound(null, BlockPos.containing(at), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.PLAYERS, 1.2f, 0.7f);
        if (category == Category.FAE) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.summon.fae_arrived",
                    mob.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        } else {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.summon.arrived",
                    mob.getDisplayName(), 15)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    /** A free spot a few blocks in front of the caster, on solid ground. */
    private static Vec3 landing(ServerLevel level, ServerPlayer player, EntityType<?> type) {
        // Flattened so a caster looking up or down still searches along the ground.
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
        for (int tries = 0; tries < 24; tries++) {
            // Radius grows from 3.5 to 9.25 blocks over the 24 tries.
            double r = 3.5 + tries * 0.25;
            // Angle alternates sides and widens 0.2 radians per try: 0, -0.2, +0.4, -0.6, and so
            // on.
            double a = (tries % 2 == 0 ? 1 : -1) * tries * 0.2;
            double x = player.getX() + (look.x * Math.cos(a) - look.z * Math.sin(a)) * r;
            double z = player.getZ() + (look.z * Math.cos(a) + look.x * Math.sin(a)) * r;
            // Scans from 3 above down to 4 below, taking the highest spot that has sturdy ground
            // and a clear spawn box.
            for (int dy = 3; dy >= -4; dy--) {
                double y = Math.floor(player.getY()) + dy;
                BlockPos below = BlockPos.containing(x, y - 1, z);
                if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                        && level.noCollision(type.getSpawnAABB(x, y, z))) {
                    return new Vec3(x, y, z);
                }
            }
        }
        return null;
    }

    /** Two stacked water blocks nearby, for the Megalodon draw. */
    private static Vec3 water(ServerLevel level, BlockPos at) {
        // withinManhattan yields positions nearest-first, so the closest pair of water blocks
        // wins.
        for (BlockPos pos : BlockPos.withinManhattan(at, 8, 4, 8)) {
            if (level.getFluidState(pos).is(FluidTags.WATER) && level.getFluidState(pos.below()).is(FluidTags.WATER)) {
                // Bottom centre of the lower of the two water blocks, leaving the one above as
                // headroom.
                return Vec3.atBottomCenterOf(pos.below());
            }
        }
        return null;
    }
}
