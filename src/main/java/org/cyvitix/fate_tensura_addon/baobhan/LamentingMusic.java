/*
 * Runs a curse skill on the server in two stages. cast checks the cooldown, the workshop and a
 * held flesh piece, then spawns a curse double in front of the caster and records it in DOUBLES
 * under the caster's UUID. The double later reports back through crumbled or resolve, and both
 * free that slot. resolve strikes a target it can find at once; for a player it cannot find, it
 * stores the strike in Pending saved data instead. login queues a stored strike into DELAYED, and
 * tick counts it down and strikes; DOUBLES and DELAYED are static in-memory state, while Pending
 * persists in the overworld's data storage.
 */
package org.cyvitix.fate_tensura_addon.baobhan;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.cyvitix.fate_tensura_addon.entity.baobhan.CurseDoubleEntity;
import org.cyvitix.fate_tensura_addon.entity.statue.StoneStatueEntity;
import org.cyvitix.fate_tensura_addon.item.baobhan.FleshPieceItem;
import org.cyvitix.fate_tensura_addon.network.BaobhanPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.cyvitix.fate_tensura_addon.trait.Gender;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Lamenting Music.
 *
 * <p>Cast inside the workshop while holding a {@link FleshPieceItem}: a {@link CurseDoubleEntity}
 * copying the piece's owner appears in front of the caster and the piece is consumed.
 * When the double is resolved, the target is {@linkplain #strike struck}: it either dies
 * outright or is cursed and takes a share of its max health as damage.</p>
 *
 * <p>If the target is a player who cannot be found, the strike is kept in {@link Pending}
 * and delivered shortly after their next login.</p>
 */
public final class LamentingMusic {

    /**
     * Energy amount handed to EnergyHelper.isOutOfEnergy before the double is spawned; casters
     * with instabuild (creative) skip the check entirely.
     */
    public static final double COST = 100_000.0;

    /** Base death chance, in percent. */
    public static final double DEATH_CHANCE = 80.0;

    /** Fraction of max health the curse takes when it misses. */
    public static final double MISS_DAMAGE_SHARE = 0.25;

    /**
     * Cooldowns given to setCoolDown after a successful cast; the mastered value is picked when
     * instance.isMastered(player) is true.
     */
    public static final int COOLDOWN = 600;
    public static final int COOLDOWN_MASTERED = 480;

    /** Duration of the debuffs applied on survival, in ticks. */
    public static final int CURSE_TICKS = 1_200;

    /** Ticks after login before a pending strike lands. */
    public static final int LOGIN_DELAY = 100;

    /**
     * Looked up by strike through registryOrThrow and getHolderOrThrow, which throw if no damage
     * type with this id is registered.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lamenting_music"));

    /**
     * RGB in the 0..1 range, used for the glow around the new double and around a struck target.
     */
    private static final Vector3f CRIMSON = new Vector3f(0.85f, 0.05f, 0.30f);

    /**
     * RGB for the soft glow drawn above the target's head when it is struck.
     */
    private static final Vector3f PINK = new Vector3f(1.0f, 0.35f, 0.65f);

    /** caster → their standing double. One at a time. */
    private static final Map<UUID, UUID> DOUBLES = new HashMap<>();

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private LamentingMusic() {
    }

    // ------------------------------------------------------------------------------------
    // Casting
    // ------------------------------------------------------------------------------------

    public static void cast(ServerPlayer player, ManasSkillInstance instance, int mode) {
        ServerLevel level = player.serverLevel();

        // The cooldown is tested first, so a cast during the cooldown returns silently with no
        // message.
        if (instance.onCoolDown(mode)) {
            return;
        }
        if (!BaobhanWorkshop.inside(player)) {
            say(player, "fate_tensura_addon.lamenting_music.no_workshop", ChatFormatting.RED);
            return;
        }
        // The main hand wins when both hands hold a piece with a target; the stack in the chosen
        // hand then supplies the target, the name and the player flag below.
        InteractionHand hand = FleshPieceItem.target(player.getMainHandItem()) != null
                             ? InteractionHand.MAIN_HAND
                             : FleshPieceItem.target(player.getOffhandItem()) != null
                                     ? InteractionHand.OFF_HAND : null;
        if (hand == null) {
            say(player, "fate_tensura_addon.lamenting_music.no_piece", ChatFormatting.RED);
            return;
        }
        UUID standing = DOUBLES.get(player.getUUID());
        // A remembered double blocks a new cast only if it can still be found and is alive; a
        // stale entry is ignored and replaced by the put further down.
        if (standing != null && find(level.getServer(), standing) instanceof CurseDoubleEntity d && d.isAlive()) {
            say(player, "fate_tensura_addon.lamenting_music.already", ChatFormatting.GRAY);
            return;
        }

        ItemStack piece = player.getItemInHand(hand);
        UUID targetId = FleshPieceItem.target(piece);
        String name = FleshPieceItem.name(piece);
        boolean ofPlayer = FleshPieceItem.ofPlayer(piece);

        // Targeting your own piece is refused before the energy check and before anything is
        // spawned.
        if (targetId.equals(player.getUUID())) {
            say(player, "fate_tensura_addon.lamenting_music.self", ChatFormatting.GRAY);
            return;
        }

        // The double copies the target's look and size if the target is alive and loaded.
        CompoundTag look;
        // Fallback hitbox of 0.6 wide by 1.8 tall, kept for the player-shell case where no live
        // entity supplies a size.
        float w = 0.6f, h = 1.8f;
        Entity found = find(level.getServer(), targetId);
        if (found instanceof LivingEntity target && target.isAlive()) {
            look = StoneStatueEntity.lookOf(target);
            w = target.getBbWidth();
            h = target.getBbHeight();
        } else if (ofPlayer) {
            // Player not found: a bare player shell built from the profile.
            look = new CompoundTag();
            look.putBoolean("Player", true);
            look.putUUID("ProfileId", targetId);
            look.putString("ProfileName", name);
        } else {
            // A non-player target that cannot be found cannot be copied.
            say(player, "fate_tensura_addon.lamenting_music.beyond", ChatFormatting.GRAY, name);
            return;
        }

        // This energy check comes after every refusal above, so those refusals never reach it.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, COST)) {
            return;
        }

        // Adding 180 to the caster's yaw turns the double back toward the caster, and the zero
        // pitch keeps its head level.
        look.putFloat("Yaw", player.getYRot() + 180f);
        look.putFloat("HeadYaw", player.getYRot() + 180f);
        look.putFloat("Pitch", 0f);

        // directionFromRotation(0, yaw) is a horizontal unit vector along the caster's facing;
        // scaled by 2.5 it puts the double 2.5 blocks ahead, and only its x and z are used, so the
        // double stands at the caster's Y.
        Vec3 ahead = Vec3.directionFromRotation(0, player.getYRot()).scale(2.5);
        CurseDoubleEntity dbl = (CurseDoubleEntity) ((EntityType<?>) AllEntities.CURSE_DOUBLE.get()).create(level);
        // If create returns null, the cast ends here before the piece is shrunk or a cooldown is
        // set.
        if (dbl == null) {
            return;
        }
        dbl.setUp(player.getUUID(), targetId, ofPlayer, name, look, w, h);
        dbl.moveTo(player.getX() + ahead.x, player.getY(), player.getZ() + ahead.z, player.getYRot() + 180f, 0f);
        level.addFreshEntity(dbl);
        // The double is recorded under the caster's UUID only after it is added, so the check
        // above finds it on the next cast.
        DOUBLES.put(player.getUUID(), dbl.getUUID());

        // The piece is consumed.
        piece.shrink(1);

        // Sends 60 particles centred at the double's mid-height, spread 0.4 sideways and 40% of
        // its height vertically.
        level.sendParticles(new FateColoredParticleOptions((ParticleType) AllParticles.FATE_GLOW.get(), CRIMSON, 0.6f),
                dbl.getX(), dbl.getY(0.5), dbl.getZ(), 60, 0.4, h * 0.4, 0.4, 0.05);
        level.playSound(null, dbl.getX(), dbl.getY(), dbl.getZ(), SoundEvents.BELL_RESONATE,
                SoundSource.PLAYERS, 1.2f, 0.5f);
        level.playSound(null, dbl.getX(), dbl.getY(), dbl.getZ(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                SoundSource.PLAYERS, 0.6f, 1.6f);
        say(player, "fate_tensura_addon.lamenting_music.double", ChatFormatting.LIGHT_PURPLE, name);

        // The cooldown is set only on this success path; every early return above leaves it
        // untouched.
        instance.setCoolDown(instance.isMastered(player) ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.markDirty();

        // A caster without the baobhan Avalon gift has their soul stained on each successful cast.
        if (!AvalonGifts.has(player, "baobhan")) {
            BaobhanSoul.stain(player);
        }
    }

    // ------------------------------------------------------------------------------------
    // The double's turn
    // ------------------------------------------------------------------------------------

    /** The double crumbled without resolving; frees the caster's slot. */
    public static void crumbled(ServerLevel level, UUID owner) {
        // The slot is freed even when the caster is offline; only the message needs them online.
        DOUBLES.remove(owner);
        ServerPlayer her = level.getServer().getPlayerList().getPlayer(owner);
        if (her != null) {
            say(her, "fate_tensura_addon.lamenting_music.crumbled", ChatFormatting.GRAY);
        }
    }

    /** Resolves a fallen double: strikes the target, or keeps the strike for an absent player. */
    public static void resolve(ServerLevel level, UUID owner, UUID targetId, boolean ofPlayer, String name, double bonus) {
        MinecraftServer server = level.getServer();
        // The slot is freed before any strike, so the caster can cast again whatever the outcome.
        DOUBLES.remove(owner);

        // Mastery is granted only while the caster is online and actually has the skill; otherwise
        // this step is skipped.
        ServerPlayer her = server.getPlayerList().getPlayer(owner);
        if (her != null) {
            // Mastery for the caster.
            ManasSkillInstance np = SkillAPI.getSkillsFrom(her)
                    .getSkill((ManasSkill) NoblePhantasmFateSkill.LAMENTING_MUSIC.get()).orElse(null);
            if (np != null) {
                np.addMasteryPoint(her);
                np.markDirty();
            }
        }

        // A live target that can be found is struck at once. A player target that can't be found
        // goes to Pending, where it replaces any earlier strike for the same target. A missing
        // non-player target is dropped with a message.
        if (find(server, targetId) instanceof LivingEntity target && target.isAlive()) {
            strike(server, owner, target, bonus);
        } else if (ofPlayer) {
            // Player not found: kept until their next login.
            Pending.get(server).put(targetId, owner, bonus);
            if (her != null) {
                say(her, "fate_tensura_addon.lamenting_music.waits", ChatFormatting.DARK_PURPLE, name);
            }
        } else if (her != null) {
            say(her, "fate_tensura_addon.lamenting_music.gone", ChatFormatting.GRAY, name);
        }
    }

    /** The strike: death, or a heavy curse with damage. */
    public static void strike(MinecraftServer server, UUID ownerId, LivingEntity target, double bonus) {
        // Creative and spectator players are immune: no particles, sounds or effects are produced.
        if (target instanceof Player p && (p.isCreative() || p.isSpectator())) {
            return;
        }
        // Particles and the damage source need a ServerLevel, so a target in any other level
        // returns early.
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        // The caster may be offline. Then her is null, the damage source has no attacker, and no
        // caster bonus, multiplier or message applies.
        ServerPlayer her = server.getPlayerList().getPlayer(ownerId);
        DamageSource source = new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(DAMAGE),
                her);

        level.sendParticles(new FateColoredParticleOptions((ParticleType) AllParticles.FATE_GLOW.get(), CRIMSON, 0.7f),
                target.getX(), target.getY(0.5), target.getZ(), 70,
                target.getBbWidth() * 0.5, target.getBbHeight() * 0.5, target.getBbWidth() * 0.5, 0.06);
        level.sendParticles(new FateColoredParticleOptions((ParticleType) AllParticles.FATE_GLOW_SOFT.get(), PINK, 0.9f),
                target.getX(), target.getY() + target.getBbHeight() + 0.5, target.getZ(), 30, 0.3, 0.6, 0.3, 0.02);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BELL_RESONATE,
                SoundSource.PLAYERS, 1.5f, 0.4f);

        // A corrupted caster who holds the baobhan gift adds 15 to the death chance; bonus is a
        // parameter copy, so a stored pending value is not changed.
        if (her != null && BaobhanSoul.corrupted(her) && AvalonGifts.has(her, "baobhan")) {
            bonus += 15.0;
        }

        // The chance is capped at 100 before FateLuck adjusts it for the target; a bonus of 10
        // gives min(100, 90) = 90, and a bonus of 30 gives 100.
        double chance = FateLuck.applyAgainstCurse(target,
                Math.min(100.0, DEATH_CHANCE + bonus));
        // nextDouble() * 100 is uniform in [0, 100), so a chance of 90 kills on 90% of rolls, 100
        // or more always kills, and 0 or less never does.
        boolean dies = level.random.nextDouble() * 100.0 < chance;

        // The Bones payload goes to the target and everyone tracking it. It carries the target id,
        // its mid-body position, a scale of height / 1.8 floored at 1 (a 3.6-tall target gives
        // 2.0, a 0.9-tall one gives 1.0), a random seed, and 26 on death or 12 on survival.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new BaobhanPayloads.Bones(target.getId(),
                        target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).toVector3f(),
                        Math.max(1.0f, target.getBbHeight() / 1.8f),
                        level.random.nextInt(),
                        dies ? 26 : 12),
                new CustomPacketPayload[0]);
        // Bone-breaking effect and sounds.
        level.playSound(null, target.getX(), target.getY(), target.getZ(), AllSounds.LAMENT_BURST.get(), SoundSource.PLAYERS, 1.6f, 1.0f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BONE_BLOCK_BREAK, SoundSource.PLAYERS, 1.5f, 0.6f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.SKELETON_HURT, SoundSource.PLAYERS, 1.0f, 0.5f);

        if (dies) {
            // Health is set to zero and die is called directly, so the kill never passes through
            // hurt.
            target.setHealth(0f);
            target.die(source);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 0.5f, 1.8f);
            if (target instanceof Player p) {
                p.displayClientMessage(Component.translatable("fate_tensura_addon.lamenting_music.died")
                        .withStyle(ChatFormatting.DARK_RED), false);
            }
            if (her != null) {
                // The key ends in male, female or other from pronoun, with the target's name as
                // its argument.
                say(her, "fate_tensura_addon.lamenting_music.killed." + pronoun(target),
                        ChatFormatting.DARK_RED, target.getName());
            }
            return;
        }

        // Survived: curse, debuffs and a share of max health as damage.
        target.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.CURSE),
                CURSE_TICKS, 2), her);
        // Slowness, weakness and mining fatigue run at amplifier 1 for as long as the curse, which
        // itself runs at amplifier 2.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CURSE_TICKS, 1), her);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, CURSE_TICKS, 1), her);
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, CURSE_TICKS, 1), her);

        // The damage is a quarter of max health, times 1.5 for an online corrupted caster: a
        // 20-health target takes 5, or 7.5.
        float damage = (float) (target.getMaxHealth() * MISS_DAMAGE_SHARE
                * (her != null && BaobhanSoul.corrupted(her) ? 1.5 : 1.0));
        // Resetting invulnerableTime stops recent-damage invulnerability frames from reducing or
        // cancelling this hit.
        target.invulnerableTime = 0;
        target.hurt(source, damage);
        if (target instanceof Player p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.lamenting_music.cursed")
                    .withStyle(ChatFormatting.DARK_PURPLE), false);
        }
        if (her != null) {
            say(her, "fate_tensura_addon.lamenting_music.survived." + pronoun(target),
                    ChatFormatting.LIGHT_PURPLE, target.getName());
        }
    }

    /**
     * Maps Gender to the suffix of the killed and survived message keys; any value other than MALE
     * or FEMALE gives other.
     */
    private static String pronoun(LivingEntity target) {
        Gender g = Gender.of(target);
        return g == Gender.MALE ? "male" : g == Gender.FEMALE ? "female" : "other";
    }

    // ------------------------------------------------------------------------------------
    // Players, logins and strays
    // ------------------------------------------------------------------------------------

    private record Delayed(UUID target, UUID owner, double bonus, int[] left) {
    }

    /**
     * Between login and the strike, an entry stays in saved data; it is taken only when the
     * strike lands.
     */
    private static final List<Delayed> DELAYED = new ArrayList<>();

    /** Schedules a pending strike for a player who just logged in. */
    public static void login(ServerPlayer player) {
        // The entry stays in saved data until the strike lands, so it survives a stop or close.
        CompoundTag waiting = Pending.get(player.getServer()).waiting.get(player.getUUID());
        // The entry is only read here, not taken. Two logins within the delay add two records; the
        // first to expire takes the entry and strikes, and the second finds nothing in tick and is
        // dropped.
        if (waiting != null) {
            // The counter is a one-element array because record components are final; tick
            // decrements it in place.
            DELAYED.add(new Delayed(player.getUUID(),
                    waiting.getUUID("Owner"), waiting.getDouble("Bonus"), new int[]{LOGIN_DELAY}));
        }
    }

    public static void tick(MinecraftServer server) {
        Iterator<Delayed> it = DELAYED.iterator();
        while (it.hasNext()) {
            Delayed d = it.next();
            // Pre-decrement: starting at LOGIN_DELAY 100, the record falls through on the 100th
            // call, when the counter reaches 0.
            if (--d.left[0] > 0) {
                continue;
            }
            // Removing through the iterator lets the list change while it is being walked.
            it.remove();
            // Taking the entry at expiry means each stored strike lands at most once; if something
            // already took it, nothing happens.
            CompoundTag waiting = Pending.get(server).take(d.target);
            if (waiting == null) {
                continue;
            }
            ServerPlayer target = server.getPlayerList().getPlayer(d.target);
            // A player who logged out again gets the strike stored back, to be queued on their
            // next login.
            if (target == null) {
                // Logged out again: keep it pending.
                Pending.get(server).put(d.target, waiting.getUUID("Owner"), waiting.getDouble("Bonus"));
            } else {
                strike(server, waiting.getUUID("Owner"), target, waiting.getDouble("Bonus"));
            }
        }
    }

    @Nullable
    private static Entity find(MinecraftServer server, UUID id) {
        // Online players are checked first through the player list; other entities are searched in
        // each level in turn, returning the first match, or null if none holds the UUID.
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player;
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /**
     * Shows a chat message (overlay false, not the action bar), translated from key with args and
     * styled in a single colour.
     */
    private static void say(Player player, String key, ChatFormatting colour, Object... args) {
        player.displayClientMessage(Component.translatable(key, args).withStyle(colour), false);
    }

    /**
     * Strikes owed to absent players, persisted in the overworld's saved data.
     */
    public static final class Pending extends SavedData {

        /**
         * Maps a target UUID to a tag holding Owner and Bonus, so there is one pending strike per
         * target and a newer put replaces an older one.
         */
        private final Map<UUID, CompoundTag> waiting = new HashMap<>();

        /**
         * Kept in the overworld's storage so the same data is reached from any dimension;
         * computeIfAbsent loads it under this name or creates an empty instance.
         */
        public static Pending get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(
                    new Factory<>(Pending::new, Pending::load, null),
                    "fate_tensura_addon_lamenting_music");
        }

        void put(UUID target, UUID owner, double bonus) {
            CompoundTag c = new CompoundTag();
            c.putUUID("Owner", owner);
            c.putDouble("Bonus", bonus);
            waiting.put(target, c);
            // Marking dirty makes the new entry part of the next save.
            setDirty();
        }

        @Nullable
        CompoundTag take(UUID target) {
            CompoundTag owner = waiting.remove(target);
            if (owner != null) {
                // Dirty only when an entry was actually removed.
                setDirty();
            }
            return owner;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            waiting.forEach((t, o) -> {
                // Each tag is copied before Target is added, so the tags held in the map never
                // gain a Target key.
                CompoundTag c = o.copy();
                c.putUUID("Target", t);
                list.add(c);
            });
            tag.put("Waiting", list);
            return tag;
        }

        private static Pending load(CompoundTag tag, HolderLookup.Provider registries) {
            Pending p = new Pending();
            // Type 10 is the NBT compound id, so only compound entries are read; loaded tags keep
            // their Target key alongside Owner and Bonus.
            for (Tag t : tag.getList("Waiting", 10)) {
                CompoundTag c = (CompoundTag) t;
                p.waiting.put(c.getUUID("Target"), c);
            }
            return p;
        }
    }
}
