package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.event.GateTreasureEvents;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.cyvitix.fate_tensura_addon.network.TohsakaFxPayloads;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * The jewel Mystic Eyes: malachite reads moods, ruby burns what it looks at, iolite reads magicule and the gold
 * compels a single order.
 * <p>
 * All kinds share one measure, the eye heat, which climbs with use and cools for every idle tick; reaching the
 * maximum resets it and puts every mode on cooldown. Installed far-sight skills and a carried Viewing Lens extend
 * the reach, up to 3x. Sneaking toggles the ruby's block-burn on or off.
 */
public class JewelMysticEyesSkill extends Magecraft {

    public enum Kind {
        MALACHITE(MagecraftField.MIND, 20),
        RUBY(MagecraftField.FIRE, 60),
        IOLITE(MagecraftField.DETECTION, 30),
        GOLD(MagecraftField.MIND, 400);

        public final MagecraftField field;
        public final double cost;

        Kind(MagecraftField field, double cost) {
            this.field = field;
            this.cost = cost;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Heat at which the eyes overheat.
     */
    public static final double HEAT_MAX = 100;
    /**
     * Cooldown imposed on every mode when the eyes overheat.
     */
    public static final int OVERHEAT_REST = 45;
    /**
     * These tag keys hold stored state, so renaming them drops existing heat and the burn toggle.
     */
    private static final String HEAT = "fate_eye_heat";
    private static final String HEAT_AT = "fate_eye_heat_at";
    private static final String BURN_BLOCKS = "fate_eye_burn_blocks";
    /**
     * Heat lost per idle tick, so a full 100 cools off in 200 ticks.
     */
    private static final double COOLING = 0.5;

    /**
     * red: targeting the seer, or a player hit by the seer
     */
    public static final int MOOD_HOSTILE = 0xFF3030;
    /**
     * orange: fighting something
     */
    public static final int MOOD_ANGRY = 0xFF9030;
    /**
     * yellow: a hostile that is not fighting
     */
    public static final int MOOD_WARY = 0xFFE040;
    /**
     * green: a peaceful that looks fine
     */
    public static final int MOOD_CALM = 0x50E070;
    public static final int MOOD_AFRAID = 0x50A0FF;   // blue: low health, or a hurt peaceful that is not fighting

    /**
     * The Gold's orders, one per mode.
     */
    private static final String[] ORDERS = {"halt", "flee", "kneel", "turn"};

    private final Kind kind;

    public JewelMysticEyesSkill(Kind kind) {
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MYSTIC_EYES;
    }

    @Override
    public MagecraftField field() {
        return kind.field;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.JEWEL);
    }

    /**
     * Far-sight skills that each extend the eyes' reach.
     */
    private static final java.util.List<ResourceLocation> FAR_SIGHT = java.util.List.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "farsight"),
            ResourceLocation.fromNamespaceAndPath("tensura", "clairvoyance"),
            ResourceLocation.fromNamespaceAndPath("tensura", "dragon_eye"),
            ResourceLocation.fromNamespaceAndPath("tensura", "heavenly_eye"),
            ResourceLocation.fromNamespaceAndPath("tensura", "all_seeing_eye"),
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "clairvoyance"),
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "clairvoyance_bowman"),
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "clairvoyance_transcendence"));

    /**
     * The reach multiplier for anyone, player or mob. Installed far-sight skills add 50% each, and if the entity
     * is carrying it, the Viewing Lens adds another 50% on top, up to at most 3x.
     */
    public static double reach(LivingEntity entity) {
        double bonus = 1.0;
        var skills = SkillAPI.getSkillsFrom(entity);
        for (var id : FAR_SIGHT) {
            var skill = SkillAPI.getSkillRegistry().get(id);
            // A skill id missing from the registry adds nothing.
            if (skill != null && skills.getSkill(skill).isPresent()) bonus += 0.5;
        }
        if (GateTreasureEvents.carries(entity, MagusBlocks.VIEWING_LENS.get())) {
            bonus += 0.5;
        }
        // Example: two far-sight skills plus the lens give 1 + 1.0 + 0.5 = 2.5. Four or more
        // skills reach the 3x cap.
        return Math.min(3, bonus);
    }

    /**
     * Cooled heat: the stored reading, leaking away for every idle tick.
     */
    private static double heat(ManasSkillInstance instance, LivingEntity entity) {
        var tag = instance.getOrCreateTag();
        // The extra -1 means a reading on the tick right after a heatUp counts no idle time, so
        // holding every tick never cools. The inner max covers a read on the same tick. Example:
        // 50 stored at tick 100 and read at tick 120 gives 19 idle ticks, so 50 - 9.5 = 40.5. A
        // fresh tag reads as 0 heat.
        long idle = entity.level().getGameTime() - tag.getLong(HEAT_AT) - 1;
        return Math.max(0, tag.getDouble(HEAT) - Math.max(0, idle) * COOLING);
    }

    /**
     * Puts heat into the lens; returns true (and locks every mode) when it burst.
     */
    private boolean heatUp(ManasSkillInstance instance, LivingEntity entity, double amount, int mode) {
        // Per held tick the ruby adds 0.2 and the others 0.08, so from cold the ruby bursts after
        // 500 held ticks and the others after 1250. Mastery scales every amount by 0.4.
        double h = heat(instance, entity) + amount * (instance.isMastered(entity) ? 0.4 : 1);
        // The time is stamped even on a burst, so cooling restarts from the reset value of 0.
        instance.getOrCreateTag().putLong(HEAT_AT, entity.level().getGameTime());
        if (h < HEAT_MAX) {
            instance.getOrCreateTag().putDouble(HEAT, h);
            return false;
        }
        instance.getOrCreateTag().putDouble(HEAT, 0.0);
        // Every mode is locked, which for the Gold means all four orders, not only the one in use.
        for (int m = 0; m < getModes(instance); m++) instance.setCoolDown(OVERHEAT_REST, m);
        instance.markDirty();
        MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.jewel_eyes.overheat",
                OVERHEAT_REST).withStyle(ChatFormatting.RED));
        if (entity.level() instanceof ServerLevel level) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.PLAYERS,
                    1.0F, 0.6F);
        }
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Nothing on the press: the eyes run by hold. The ruby's block-burn is a sneak toggle.
        if (kind == Kind.RUBY && entity.isShiftKeyDown()) {
            // A missing flag reads as false, so block-burn starts off.
            boolean on = !instance.getOrCreateTag().getBoolean(BURN_BLOCKS);
            instance.getOrCreateTag().putBoolean(BURN_BLOCKS, on);
            instance.markDirty();
            MagecraftHelper.actionBar(entity,
                    Component.translatable(on ? "fate_tensura_addon.jewel_eyes.burn_blocks_on"
                            : "fate_tensura_addon.jewel_eyes.burn_blocks_off")
                            .withStyle(on ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return kind.cost;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Only the Gold has several modes, one per order, and ORDERS sets their number.
        return kind == Kind.GOLD ? ORDERS.length : 1;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // floorMod wraps both ways, so stepping back from mode 0 gives the last order.
        return Math.floorMod(mode + (reverse ? -1 : 1), getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return kind == Kind.GOLD ? "jewel_eyes_gold." + ORDERS[Math.floorMod(mode, ORDERS.length)] : super.getModeId(instance, mode);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // On the client the hold is kept alive and all effects run on the server.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        // A cooldown, including one from an overheat, ends the hold.
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(entity, mode)) return false;
        // Energy is checked once a second while held; the Gold pays only when its order lands.
        if (kind != Kind.GOLD && heldTicks % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            // The energy check also runs on held tick 0, so a hold without energy stops at once.
            return false;
        }
        boolean mastered = instance.isMastered(entity);
        // Reach scales the ranges below: 64, 80 and 48 blocks become at most 192, 240 and 144. The
        // Gold's 16 blocks are not scaled.
        double reach = reach(entity);
        // The eyes heat a little every held tick; the Gold only heats when its gaze completes.
        if (kind != Kind.GOLD && heatUp(instance, entity, kind == Kind.RUBY ? 0.2 : 0.08, mode)) return false;
        // Read on the same tick as heatUp, this is the value just stored.
        double heat = heat(instance, entity);
        // The readout shows on ticks 5, 15, 25 and so on: always for the ruby, and for the others
        // only above 60.
        if (heldTicks % 10 == 5 && (kind == Kind.RUBY || heat > 60)) {
            MagecraftHelper.actionBar(entity,
                    Component.translatable("fate_tensura_addon.jewel_eyes.heat", (int) heat)
                            .withStyle(heat > 75 ? ChatFormatting.RED
                                    : (heat > 40 ? ChatFormatting.GOLD : ChatFormatting.GRAY)));
        }
        // The Gold case always returns from inside the switch, so the Gold never reaches the
        // mastery step below.
        switch (kind) {
            case MALACHITE -> {
                if (heldTicks % 10 == 0) moods(level, entity, 64 * reach);
            }
            case IOLITE -> {
                if (heldTicks % 10 == 0) powers(level, entity, 80 * reach);
            }
            case RUBY -> {
                // The look picks the target within the reach-scaled range.
                double range = 48 * reach;
                LivingEntity target = MagecraftHelper.lookTarget(entity, range);
                boolean blocks = instance.getOrCreateTag().getBoolean(BURN_BLOCKS);
                if (target != null) {
                    if (heldTicks % 10 == 0) burn(level, entity, target, instance, mode, heldTicks);
                    // The target's ground block is burned with face UP, so fire can appear beneath
                    // its feet even on blocks that do not burn.
                    if (blocks && heldTicks % 5 == 0) {
                        burnAround(level, entity, target.blockPosition().below(), net.minecraft.core.Direction.UP, 1);
                    }
                } else if (blocks && heldTicks % 4 == 0) {
                    // Without a living target the looked-at block is burned every 4 ticks, with
                    // radius 2 when mastered.
                    burnBlock(level, entity, range, mastered);
                }
            }
            case GOLD -> {
                LivingEntity target = MagecraftHelper.lookTarget(entity, 16);
                int need = mastered ? 10 : 20;      // ticks of gaze before the order lands
                // Without a target the hold lasts until 40 ticks and then ends on its own.
                if (target == null) return heldTicks < 40;
                if (heldTicks % 5 == 0) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_ON, target.getX(),
                            target.getEyeY(), target.getZ(), 3, 0.3, 0.2, 0.3, 0);
                }
                // need counts held ticks from the press, not ticks spent on this target, so a
                // target found late is compelled at once.
                if (heldTicks < need) return true;
                // The order is given only if it can be paid for; the attempt heats the eyes either way.
                if (!EnergyHelper.isOutOfEnergy(entity, instance, mode)) compel(level, entity, target, mode);
                // This runs even when the energy check fails or the target resists, so a failed
                // order still heats the eyes by 25 (10 when mastered). 25 heat takes 50 idle ticks
                // to cool.
                heatUp(instance, entity, 25, mode);
                // Ending the hold after every attempt, landed or resisted, means each order needs
                // a fresh press.
                return false;                       // one gaze at a time
            }
        }
        // Holding the eye practices it.
        if (heldTicks % 80 == 0 && heldTicks > 0) instance.addMasteryPoint(entity);
        return true;
    }

    /**
     * The eye's reading of one being's mood, as an RGB colour.
     */
    public static int mood(LivingEntity seer, LivingEntity e) {
        // Low health wins over every other reading, including hostility toward the seer.
        if (e.getHealth() < e.getMaxHealth() * 0.3F) return MOOD_AFRAID;
        // A peaceful mob that was hurt and is not fighting back is afraid.
        if (e instanceof PathfinderMob tame && tame.getLastHurtByMob() != null
                && !(e instanceof net.minecraft.world.entity.monster.Enemy) && tame.getTarget() == null) {
            return MOOD_AFRAID;
        } else {
            LivingEntity target = (e instanceof Mob mob) ? mob.getTarget() : e.getLastHurtMob();
            // This reads as "targets the seer, or (is a player last hurt by the seer)".
            if (target == seer || e.getLastHurtByMob() == seer && e instanceof Player) {
                return MOOD_HOSTILE;
            }
            if (target != null && target.isAlive()) {
                return MOOD_ANGRY;
            }
            return e instanceof net.minecraft.world.entity.monster.Enemy ? MOOD_WARY : MOOD_CALM;
        }
    }

    /**
     * Sends the mood colour of every being in range, and names the looked-at one's mood and target.
     */
    private static void moods(ServerLevel level, LivingEntity seer, double range) {
        var seen = level.getEntitiesOfClass(LivingEntity.class, seer.getBoundingBox().inflate(range),
                e -> e != seer && e.isAlive() && e.distanceToSqr(seer) <= range * range);
        int[] ids = new int[seen.size()];
        int[] colours = new int[seen.size()];
        for (int i = 0; i < seen.size(); i++) {
            ids[i] = seen.get(i).getId();
            colours[i] = mood(seer, seen.get(i));
        }
        if (seer instanceof ServerPlayer player) {
            // Moods carry no flags, so all flag values are zero. Only a player seer receives the
            // overlay.
            PacketDistributor.sendToPlayer(player, new TohsakaFxPayloads.Sight(ids, colours, new int[ids.length], 14));
        }
        LivingEntity looked = MagecraftHelper.lookTarget(seer, range);
        if (looked != null) {
            int m = mood(seer, looked);
            LivingEntity target = (looked instanceof Mob mob) ? mob.getTarget() : looked.getLastHurtMob();
            // The key is chosen by comparing colour values, so the MOOD_ constants must stay
            // distinct from each other.
            String key = m == MOOD_HOSTILE ? "hostile" : m == MOOD_ANGRY ? "angry"
                    : m == MOOD_WARY ? "wary" : m == MOOD_AFRAID ? "afraid" : "calm";
            MagecraftHelper.actionBar(seer, Component.translatable(
                            "fate_tensura_addon.jewel_eyes.mood." + key, looked.getDisplayName(),
                            target == null ? Component.literal("-") : target.getDisplayName())
                    .withStyle(s -> s.withColor(m)));
        }
    }

    /**
     * Colour band for a magicule pool.
     */
    private static int powerColour(double mp) {
        // Example: 5000 magicule falls in the 1000 band, and 100000 or more in the top band.
        return mp >= 100_000 ? 0xFF3050 : mp >= 10_000 ? 0xFFC030 : mp >= 1_000 ? 0xB060FF : 0x60A0FF;
    }

    /**
     * Whether a being is beyond human: a Magus at stage three or above, a Servant entity, or a Servant race
     * whose class name contains "Third" or "Last".
     */
    public static boolean exalted(LivingEntity e) {
        var race = RaceAPI.getRaceFrom(e).getRace().map(ManasRaceInstance::getRace).orElse(null);
        // This check comes before the ServantEntity check, so an entity with a Magus race is
        // judged only by its stage.
        if (race instanceof MagusRace magus) return magus.stage() >= 3;
        // A Servant is exalted by definition: it is a Heroic Spirit.
        if (e instanceof ServantEntity) return true;
        if (race instanceof ServantRace servant) {
            // The result depends on the Servant race's class name, so renaming those classes
            // changes who counts as exalted.
            String name = servant.getClass().getSimpleName();
            return name.contains("Third") || name.contains("Last");
        }
        return false;
    }

    /**
     * Sends the magicule band of every being worth reading in range, and the numbers for the looked-at one.
     */
    private static void powers(ServerLevel level, LivingEntity seer, double range) {
        // Only beings with magicule, invisible ones, or exalted ones are shown.
        java.util.List<LivingEntity> seen = new java.util.ArrayList<>();
        for (var e : level.getEntitiesOfClass(LivingEntity.class, seer.getBoundingBox().inflate(range),
                e -> e != seer && e.isAlive() && e.distanceToSqr(seer) <= range * range)) {
            // An entity with no magicule is still shown when it is invisible or exalted.
            if (TensuraStorages.getExistenceFrom(e).getMagicule() > 0
                    || e.isInvisible() || exalted(e)) seen.add(e);
        }
        int[] ids = new int[seen.size()];
        int[] colours = new int[seen.size()];
        int[] flags = new int[seen.size()];
        for (int i = 0; i < seen.size(); i++) {
            ids[i] = seen.get(i).getId();
            colours[i] = powerColour(TensuraStorages.getExistenceFrom(seen.get(i)).getMagicule());
            // A flag of 1 marks an exalted being in the overlay.
            flags[i] = exalted(seen.get(i)) ? 1 : 0;
        }
        if (seer instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new TohsakaFxPayloads.Sight(ids, colours, flags, 14));
        }
        LivingEntity looked = MagecraftHelper.lookTarget(seer, range);
        if (looked != null) {
            IExistence ex = TensuraStorages.getExistenceFrom(looked);
            // The magicule figures are cast to long, which drops fractions.
            MagecraftHelper.actionBar(seer, Component.translatable("fate_tensura_addon.jewel_eyes.power",
                            looked.getDisplayName(), (long) ex.getMagicule(), (long) EnergyHelper.getMaxMagicule(looked),
                            Component.translatable(MagecraftHelper.hasMagicCircuits(looked)
                                    ? "fate_tensura_addon.jewel_eyes.circuits_yes"
                                    : "fate_tensura_addon.jewel_eyes.circuits_no"))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Damage example before potency: at 0 held ticks it is 20, at 100 it is 20 + 5 * 8 = 60, and
     * from 150 on it is capped at 80. This is only called on held ticks divisible by 10.
     */
    private void burn(ServerLevel level, LivingEntity seer, LivingEntity target, ManasSkillInstance instance,
                      int mode, int heldTicks) {
        // Damage grows with the hold, capped at 80 before potency.
        float damage = (float) (Math.min(80, 20 + heldTicks / 20.0 * 8) * potency(seer, mode));
        Magecraft.applyingAs(magicTier(seer, mode), () -> target.igniteForSeconds(5));
        // Clearing the hurt cooldown lets each 10-tick hit land even though fire damage has just
        // hurt the target.
        target.invulnerableTime = 0;
        target.hurt(MagecraftHelper.source(instance, seer, seer, TensuraDamageTypes.FIRE_ELEMENTAL, mode), damage);
        // Flame mark on the target for everyone tracking it.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new TohsakaFxPayloads.FlameMark(target.getId(), 0, 0, 0, 16));
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 14,
                target.getBbWidth() * 0.4, target.getBbHeight() * 0.4, target.getBbWidth() * 0.4, 0.02);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA, target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 2, 0.2, 0.2, 0.2, 0);
        // The sound plays on every 40th held tick, so it is heard on every fourth hit.
        if (heldTicks % 40 == 0) {
            level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 0.8F, 0.6F);
        }
    }

    /**
     * Burns around the looked-at block when no living target is in sight.
     */
    private static void burnBlock(ServerLevel level, LivingEntity seer, double range, boolean mastered) {
        BlockHitResult hit = MagecraftHelper.lookBlock(seer, range);
        // A miss or no hit burns nothing.
        if (hit == null || hit.getType() == HitResult.Type.MISS) return;
        Vec3 at = hit.getLocation();
        // The mark carries the hit point with -1 as entity id and goes to players within 96
        // blocks.
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, 96,
                new TohsakaFxPayloads.FlameMark(-1, (float) at.x, (float) at.y, (float) at.z, 12));
        burnAround(level, seer, hit.getBlockPos(), hit.getDirection(), mastered ? 2 : 1);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, at.x, at.y, at.z, 16,
                0.5, 0.5, 0.5, 0.03);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA, at.x, at.y, at.z, 2, 0.3, 0.3, 0.3, 0);
    }

    /**
     * Heat spread around a block: ice melts, snow vanishes, TNT is lit, unlit campfires and candles relight, and
     * fire is set beside flammable blocks (or on the hit face). Workshop blocks are spared.
     */
    private static void burnAround(ServerLevel level, LivingEntity seer, BlockPos pos,
                                   net.minecraft.core.Direction face, int radius) {
        // The cube is trimmed to a rough sphere. With radius 1 the limit of 2 keeps faces and
        // edges but drops the 8 corners (distSqr 3), and with radius 2 the limit is 5. Positions
        // owned by a workshop are skipped.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius))) {
            if (p.distSqr(pos) > radius * radius + 1 || WorkshopShells.ownerOf(level, p) != null) continue;
            BlockState state = level.getBlockState(p);
            if (state.is(BlockTags.ICE)) {
                level.setBlockAndUpdate(p, Blocks.WATER.defaultBlockState());
            } else if (state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.SNOW) || state.is(Blocks.POWDER_SNOW)) {
                level.removeBlock(p, false);
            } else if (state.getBlock() instanceof TntBlock) {
                // The TNT is primed first and then removed, so the block does not stay behind next
                // to its primed entity.
                state.onCaughtFire(level, p, face, seer);
                level.removeBlock(p, false);
            } else {
                // Relight dry campfires and candles; otherwise set fire around the block.
                if (state.hasProperty(BlockStateProperties.LIT)
                        && !state.getValue(BlockStateProperties.LIT)
                        && (state.getBlock() instanceof net.minecraft.world.level.block.CampfireBlock
                        || state.getBlock() instanceof net.minecraft.world.level.block.AbstractCandleBlock)
                        && !state.getOptionalValue(BlockStateProperties.WATERLOGGED).orElse(false)) {
                    // Waterlogged campfires and candles fail the check above and are not relit.
                    level.setBlockAndUpdate(p, state.setValue(BlockStateProperties.LIT, true));
                } else if (!state.isAir()) {
                    // A flammable block gets fire on all six sides. Any other block gets fire only
                    // on the face side, and only into air where fire can be placed.
                    boolean flammable = state.isFlammable(level, p, face);
                    for (var d : net.minecraft.core.Direction.values()) {
                        if (flammable || d == face) {
                            var fire = p.relative(d);
                            if (level.getBlockState(fire).isAir()
                                    && net.minecraft.world.level.block.BaseFireBlock.canBePlacedAt(level, fire, d)) {
                                level.setBlockAndUpdate(fire, net.minecraft.world.level.block.BaseFireBlock.getState(level, fire));
                            }
                        }
                    }
                }
            }
        }
    }

    private void compel(ServerLevel level, LivingEntity seer, LivingEntity target, int mode) {
        // The resist check runs before any effect. For example, a seer with 1000 max magicule
        // cannot compel anything above 2000.
        String order = ORDERS[Math.floorMod(mode, ORDERS.length)];
        // The vanilla bosses, and beings with more than twice the seer's max magicule, resist.
        if (target instanceof net.minecraft.world.entity.boss.enderdragon.EnderDragon
                || target instanceof net.minecraft.world.entity.boss.wither.WitherBoss
                || EnergyHelper.getMaxMagicule(target) > EnergyHelper.getMaxMagicule(seer) * 2) {
            MagecraftHelper.actionBar(seer, Component.translatable(
                            "fate_tensura_addon.jewel_eyes.resists", target.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        FateMagicTier tier = magicTier(seer, mode);
        Vec3 away = target.position().subtract(seer.position()).normalize();
        switch (order) {
            case "kneel" -> Magecraft.applyingAs(tier, () -> {
                // These last 160 ticks, at Slowness amplifier 4 and Weakness amplifier 2.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 4, false, true, true), seer);
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 2, false, true, true), seer);
            });
            case "flee" -> {
                Magecraft.applyingAs(tier, () ->
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1, false, true, true), seer));
                if (target instanceof Mob mob) {
                    // The target is cleared before the mob paths 16 blocks straight away from the
                    // seer.
                    mob.setTarget(null);
                    Vec3 to = target.position().add(away.scale(16));
                    mob.getNavigation().moveTo(to.x, to.y, to.z, 1.6);
                } else {
                    // Non-mobs such as players are pushed instead of pathed.
                    target.push(away.x * 1.5, 0.4, away.z * 1.5);
                }
            }
            case "turn" -> {
                LivingEntity other = null;
                // The target is turned on the nearest living being within 12 blocks of it, other
                // than the seer and the seer's allies.
                for (var e : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(12),
                        e -> e != target && e != seer && e.isAlive() && !e.isAlliedTo(seer))) {
                    if (other == null || e.distanceToSqr(target) < other.distanceToSqr(target)) other = e;
                }
                // Non-mobs, and mobs with no one nearby to turn on, are bound for 100 ticks
                // instead.
                if (target instanceof Mob mob && other != null) {
                    mob.setTarget(other);
                } else {
                    Magecraft.applyingAs(tier, () ->
                            target.addEffect(new MobEffectInstance(AllEffects.BOUND, 100, 0, false, true, true), seer));
                }
            }
            // "halt" has no case of its own and lands here.
            default -> Magecraft.applyingAs(tier, () ->
                    target.addEffect(new MobEffectInstance(AllEffects.BOUND, 100, 0, false, true, true), seer));
        }
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, target.getX(),
                target.getEyeY(), target.getZ(), 16, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0F, 1.6F);
        MagecraftHelper.actionBar(seer, Component.translatable("fate_tensura_addon.jewel_eyes.order." + order,
                target.getDisplayName()).withStyle(ChatFormatting.GOLD));
    }
}
