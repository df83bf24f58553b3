/*
 * A single Grail Vessel is tracked for the whole server by a SavedData record in overworld
 * storage: birth writes its UUID, and death or a destroying removal clears it only while the UUID
 * still matches. onDeath is the entry point for a dying entity: a worthy victim within 32 blocks
 * adds its UUID and name to the vessel, and every soul lowers its max health and speed through one
 * attribute modifier. beginRitual sets ritualTicks to 1, after which customServerAiStep runs
 * ritualTick instead of normal AI until 200 ticks, when a True Grail item drops and the vessel is
 * killed. Souls and an active ritual are saved in the entity's NBT.
 */
package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.item.magus.ClothingItem;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * The unique Grail Vessel: a Greater Homunculus with a fixed build that gathers
 * the souls of notable beings. Each soul weighs it down (less max HP and speed).
 * A ritual at the Grail Altar consumes the vessel and drops a True Grail.
 * Its existence is tracked worldwide through a SavedData record.
 */
public class GrailVesselEntity extends GreaterHomunculusEntity {

    /**
     * Once this many souls are held, full() is true and onDeath accepts no more.
     */
    public static final int SOULS_NEEDED = 7;
    /**
     * Compared as a squared distance, 32 × 32 = 1024.
     */
    public static final double SOUL_RANGE = 32.0;
    /** A being this powerful counts as a "notable" soul source. */
    public static final double SOUL_EP = 100_000.0;
    /**
     * At 20 ticks a second this is ten seconds. Since beginRitual starts the count at 1, the
     * ritual finishes on the 199th ritualTick call.
     */
    public static final int RITUAL_TICKS = 200;
    public static final float HIT_CAP = 0.25f;

    /**
     * The single modifier id that weigh removes and re-adds, so each attribute carries one soul
     * modifier whatever the soul count.
     */
    private static final ResourceLocation WEIGHT = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "grail_vessel_souls");

    /**
     * soulIds and soulNames are parallel by index: take appends to both together, and
     * addAdditionalSaveData relies on their equal length.
     */
    private final List<UUID> soulIds = new ArrayList<>();
    private final List<String> soulNames = new ArrayList<>();
    @Nullable
    private BlockPos ritualAltar;
    /**
     * Zero means no ritual is running; while positive it counts up toward RITUAL_TICKS.
     */
    private int ritualTicks;
    /** Cooldown for the Greater burst. Not saved, so it resets on reload. */
    private long mendReadyAt;

    public GrailVesselEntity(EntityType<? extends GrailVesselEntity> type, Level level) {
        super(type, level);
    }

    // === Uniqueness ===

    public static boolean exists(ServerLevel level) {
        // Checks only the record, not whether the entity is loaded, unlike find; a record still
        // holding an unloaded vessel's UUID counts as existing.
        return Record.get(level).alive != null;
    }

    @Nullable
    public static GrailVesselEntity find(ServerLevel level) {
        // level.getEntity looks only in the given level, so a vessel that is unloaded or in
        // another dimension yields null even while the record holds its UUID.
        UUID id = Record.get(level).alive;
        return id != null && level.getEntity(id) instanceof GrailVesselEntity v && v.isAlive() ? v : null;
    }

    // === Birth ===

    @Override
    public void bornFrom(HomunculusPlan plan, UUID maker) {
        // Fixed build replaces whatever was planned; only the circuits are kept.
        int[] levels = new int[HomunculusPlan.Stat.values().length];
        // Stats not set here stay at the array's default of 0.
        levels[HomunculusPlan.Stat.HEALTH.ordinal()] = 8;
        levels[HomunculusPlan.Stat.ATTACK.ordinal()] = 3;
        levels[HomunculusPlan.Stat.SPEED.ordinal()] = 6;
        levels[HomunculusPlan.Stat.ARMOUR.ordinal()] = 6;
        // The listed mod flags are combined into a single bit mask.
        int mods = HomunculusPlan.Mod.MAGIC_RESISTANCE.bit()
                | HomunculusPlan.Mod.COLD_RESISTANCE.bit()
                | HomunculusPlan.Mod.GREATER_REGENERATION.bit()
                | HomunculusPlan.Mod.SENSES.bit()
                | HomunculusPlan.Mod.MAGIC_SENSE.bit();
        // Only the circuits come from the given plan; kind, task list, role and design are all
        // replaced.
        HomunculusPlan fixed = new HomunculusPlan(HomunculusPlan.Kind.VESSEL,
                List.of(HomunculusPlan.Task.FOLLOW_FIGHT), HomunculusPlan.Role.HEALER,
                plan.circuits(), new HomunculusPlan.Design(levels, mods), "");
        super.bornFrom(fixed, maker);
        setBody(40_000);
        setCustomName(Component.translatable("entity.fate_tensura_addon.grail_vessel"));
        // Only the server copy writes the record, and it replaces any UUID already stored there.
        if (this.level() instanceof ServerLevel sl) {
            Record r = Record.get(sl);
            r.alive = this.getUUID();
            r.setDirty();
        }
    }

    @Override
    public void die(DamageSource source) {
        // The record is cleared before the base death handling runs.
        clearRecord();
        super.die(source);
    }

    @Override
    public void remove(RemovalReason reason) {
        // shouldDestroy is true when the entity is killed or discarded and false when it is
        // unloaded or changes dimension, so an unloaded vessel stays recorded.
        if (reason.shouldDestroy()) clearRecord();
        super.remove(reason);
    }

    private void clearRecord() {
        if (this.level() instanceof ServerLevel sl) {
            Record r = Record.get(sl);
            // Matching the UUID keeps a stale vessel from clearing the record of a newer one.
            if (this.getUUID().equals(r.alive)) {
                r.alive = null;
                r.setDirty();
            }
        }
    }

    @Override
    public boolean assignable() {
        return false;
    }

    // === Souls ===

    public int souls() {
        return soulIds.size();
    }

    public boolean full() {
        // Uses >=, so any count above 7 also reads as full.
        return souls() >= SOULS_NEEDED;
    }

    /** Notable soul sources only: Servants and beings of significant EP. Lesser Homunculi ignored. */
    public static boolean worthy(LivingEntity victim) {
        // Checked first, so a lesser homunculus is rejected even if it is a Servant or has enough
        // EP.
        if (victim instanceof LesserHomunculusEntity) return false;
        return FateTraits.has(victim, FateTrait.SERVANT)
                || TensuraStorages.getExistenceFrom(victim).getEP() >= SOUL_EP;
    }

    /** Claims the soul of a worthy victim for the vessel, if it is within range. */
    public static void onDeath(ServerLevel level, LivingEntity victim) {
        if (!worthy(victim)) return;
        GrailVesselEntity vessel = find(level);
        // No soul is taken when no vessel is alive and loaded here, during a ritual, or once it is
        // full.
        if (vessel == null || vessel.ritualTicks > 0 || vessel.full()) return;
        // A victim 30 blocks away gives 900 ≤ 1024 and is taken; one 33 blocks away gives 1089 and
        // is ignored.
        if (vessel.distanceToSqr(victim) > SOUL_RANGE * SOUL_RANGE) return;
        // The Vessel does not drink its Master, and takes each soul once.
        if (victim.getUUID().equals(vessel.getOwnerUUID()) || vessel.soulIds.contains(victim.getUUID())) return;
        vessel.take(level, victim);
    }

    private void take(ServerLevel level, LivingEntity victim) {
        soulIds.add(victim.getUUID());
        soulNames.add(victim.getName().getString());
        // The weight is recomputed from the new count, so the order matters: the lists must grow
        // first.
        applyWeight();
        level.sendParticles(ParticleTypes.SOUL, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                20, 0.4, 0.6, 0.4, 0.05);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 1.0, this.getZ(),
                30, 0.3, 0.6, 0.3, 0.02);
        // Passing null as the player sends the sound to everyone nearby.
        level.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 2.0f, 0.6f);
        // The progress messages go out only when the owner resolves to a loaded Player.
        if (this.getOwner() instanceof Player owner) {
            owner.displayClientMessage(Component.translatable("fate_tensura_addon.grail_vessel.soul",
                    victim.getName(), souls(), SOULS_NEEDED).withStyle(ChatFormatting.GOLD), false);
            if (full()) {
                owner.displayClientMessage(Component.translatable("fate_tensura_addon.grail_vessel.full")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
            }
        }
    }

    /** Per-soul contortion weight: less max HP and less speed. */
    private void applyWeight() {
        // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount). With 3 souls max health
        // gets -0.12, so 100 becomes 88, and speed gets -0.15; at 7 souls it is -0.28 and -0.35.
        weigh(this.getAttribute(Attributes.MAX_HEALTH), -0.04);
        weigh(this.getAttribute(Attributes.MOVEMENT_SPEED), -0.05);
        // Clamp health to the reduced maximum.
        if (this.getHealth() > this.getMaxHealth()) this.setHealth(this.getMaxHealth());
    }

    private void weigh(@Nullable AttributeInstance attr, double perSoul) {
        if (attr == null) return;
        // Removing first keeps one modifier under this id; adding it while one is already present
        // would be rejected.
        attr.removeModifier(WEIGHT);
        // With zero souls the attribute is left without the modifier.
        if (souls() > 0) {
            attr.addPermanentModifier(new AttributeModifier(WEIGHT, perSoul * souls(), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // === Caliburn Ritual ===

    public boolean inRitual() {
        return ritualTicks > 0;
    }

    public void beginRitual(ServerLevel level, BlockPos altar) {
        this.ritualAltar = altar.immutable();
        // Starting at 1 makes inRitual true at once, which also stops hurt from letting ordinary
        // damage through from this point.
        this.ritualTicks = 1;
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        // Places the vessel centred over the altar block at 0.875 blocks up.
        this.teleportTo(altar.getX() + 0.5, altar.getY() + 0.875, altar.getZ() + 0.5);
        level.playSound(null, altar, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0f, 0.5f);
    }

    private void ritualTick(ServerLevel level) {
        // If the altar block is gone or replaced, the ritual is abandoned with no grail and the
        // souls are kept.
        if (ritualAltar == null || !level.getBlockState(ritualAltar).is(MagusBlocks.GRAIL_ALTAR.get())) {
            ritualTicks = 0;
            ritualAltar = null;
            return;
        }
        ritualTicks++;
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        double cx = ritualAltar.getX() + 0.5;
        double cy = ritualAltar.getY() + 1.0;
        double cz = ritualAltar.getZ() + 0.5;
        // The ring of flames draws inward as the ritual deepens.
        if (ritualTicks % 4 == 0) {
            double spin = ritualTicks * 0.08;
            double radius = 3.0 * (1.0 - ritualTicks / (double) RITUAL_TICKS) + 0.4;
            for (int i = 0; i < 7; i++) {
                double a = spin + i * Math.PI * 2 / 7;
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, cx + Math.cos(a) * radius, cy + 0.6,
                        cz + Math.sin(a) * radius, 1, 0, 0, 0, 0);
            }
            level.sendParticles(ParticleTypes.ENCHANT, cx, cy + 1.0, cz, 12, 0.5, 0.8, 0.5, 0.6);
        }
        if (ritualTicks % 40 == 0) {
            // Every 40 ticks the pitch rises as 0.6 + ticks/400: 0.7 at tick 40, 1.1 at tick 200.
            level.playSound(null, ritualAltar, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 2.0f, 0.6f + ritualTicks / 400.0f);
        }
        if (ritualTicks >= RITUAL_TICKS) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.0, cz, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.END_ROD, cx, cy + 1.0, cz, 80, 0.3, 0.6, 0.3, 0.25);
            level.playSound(null, ritualAltar, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1.0f, 1.2f);
            ItemEntity grail = new ItemEntity(level, cx, cy, cz, new ItemStack(MagusBlocks.TRUE_GRAIL.get()));
            grail.setDeltaMovement(Vec3.ZERO);
            // An unlimited lifetime keeps the dropped grail from despawning.
            grail.setUnlimitedLifetime();
            level.addFreshEntity(grail);
            if (this.getOwner() instanceof Player owner) {
                owner.displayClientMessage(Component.translatable("fate_tensura_addon.grail_vessel.ritual_done")
                        .withStyle(ChatFormatting.GOLD), false);
            }
            // Ritual state is reset before kill; kill leads to die, which clears the uniqueness
            // record.
            ritualTicks = 0;
            ritualAltar = null;
            this.kill(); // The vessel is the cost of the Grail.
        }
    }

    // === Resilience: healing, invulnerable during ritual ===

    @Override
    protected void customServerAiStep() {
        // Returning before super skips mending and the brain, so during the ritual the vessel
        // neither heals nor acts.
        if (ritualTicks > 0 && this.level() instanceof ServerLevel sl) {
            ritualTick(sl);
            return; // Does not move, does not act.
        }
        if (this.level() instanceof ServerLevel sl) mend(sl);
        super.customServerAiStep();
    }

    /** Greater Regeneration: slow close over time + a periodic burst below half HP. */
    private void mend(ServerLevel level) {
        // Does nothing while dead or at full health.
        if (!this.isAlive() || this.getHealth() >= this.getMaxHealth()) return;
        // Once every 20 ticks it heals 2% of max health, for example 2 HP a second at 100 max.
        if (this.tickCount % 20 == 0) this.heal(this.getMaxHealth() * 0.02f);
        long now = level.getGameTime();
        // mendReadyAt starts at 0, so the first drop below half health bursts at once. After that,
        // bursts of 30% of max health are at least 200 game ticks apart.
        if (this.getHealth() < this.getMaxHealth() * 0.5f && now >= mendReadyAt) {
            this.heal(this.getMaxHealth() * 0.30f);
            mendReadyAt = now + 200;
            level.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 1.6, this.getZ(), 5, 0.4, 0.3, 0.4, 0);
            level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0, this.getZ(), 20, 0.3, 0.6, 0.3, 0.05);
            level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.5f, 1.2f);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only damage tagged to bypass invulnerability reaches the base hurt while a ritual runs.
        if (ritualTicks > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false; // Invulnerable during the Caliburn Ritual (only invulnerability-bypassing damage breaks it).
        }
        return super.hurt(source, amount);
    }

    // === Interactions ===

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // An owner holding a clothing item gets only the message, and returning here keeps the
        // item from reaching the base interaction.
        if (isOwnedBy(player) && player.getItemInHand(hand).getItem() instanceof ClothingItem) {
            if (!this.level().isClientSide) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.grail_vessel.gown")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        // The report is sent only on the server and does not return, so the base interaction still
        // runs; it shows "-" when no names are held.
        if (isOwnedBy(player) && player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty() && !this.level().isClientSide) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.grail_vessel.report",
                    souls(), SOULS_NEEDED, soulNames.isEmpty() ? "-" : String.join(", ", soulNames))
                    .withStyle(ChatFormatting.GOLD), false);
        }
        return super.mobInteract(player, hand);
    }

    // === Persistence ===

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The Souls list is written even when it is empty.
        ListTag souls = new ListTag();
        for (int i = 0; i < soulIds.size(); i++) {
            CompoundTag s = new CompoundTag();
            s.putUUID("Id", soulIds.get(i));
            s.putString("Name", soulNames.get(i));
            souls.add(s);
        }
        tag.put("Souls", souls);
        // Ritual state is saved only while a ritual is running, so a reload resumes it at the
        // saved tick.
        if (ritualAltar != null && ritualTicks > 0) {
            tag.putLong("RitualAltar", ritualAltar.asLong());
            tag.putInt("RitualTicks", ritualTicks);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clearing first keeps a repeated read from duplicating souls.
        soulIds.clear();
        soulNames.clear();
        // A missing Souls key gives an empty list, so a save without one loads with no souls.
        for (Tag entry : tag.getList("Souls", Tag.TAG_COMPOUND)) {
            CompoundTag s = (CompoundTag) entry;
            soulIds.add(s.getUUID("Id"));
            soulNames.add(s.getString("Name"));
        }
        // When the key is absent the fields keep their current values.
        if (tag.contains("RitualAltar")) {
            ritualAltar = BlockPos.of(tag.getLong("RitualAltar"));
            ritualTicks = tag.getInt("RitualTicks");
        }
        // weigh removes any modifier under this id before adding, so one already loaded with the
        // attributes is not doubled.
        applyWeight(); // Re-apply the soul weight for the loaded souls.
    }

    /**
     * Stores only the UUID of the live vessel, or nothing.
     */
    static final class Record extends SavedData {
        @Nullable
        UUID alive;

        static Record get(ServerLevel level) {
            // Always reads overworld storage, so every dimension shares one record;
            // computeIfAbsent makes an empty one when none is saved.
            return level.getServer().overworld().getDataStorage().computeIfAbsent(
                    new Factory<>(Record::new, Record::load, null), "fate_tensura_addon_grail_vessel");
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // When no vessel is alive the key is left out, and load then leaves alive null.
            if (alive != null) tag.putUUID("Alive", alive);
            return tag;
        }

        static Record load(CompoundTag tag, HolderLookup.Provider registries) {
            Record r = new Record();
            if (tag.hasUUID("Alive")) r.alive = tag.getUUID("Alive");
            return r;
        }
    }
}
