/*
 * A four-mode soul ability, chosen by mode index. SALVATION does nothing on cast and runs through
 * onHeld, which pulses the field once a second while energy lasts. HYPOCRISY takes the newest
 * entry of the caster's fallen list from CupOfHeaven and rebuilds it from its stored "soul" tag.
 * It charges affinity-scaled magicules and uses up nearby soul entities, then PreservedSoulItem
 * stacks, before it spawns the revived entity and writes the shorter list back. CONSERVATION and
 * ENSOUL act on the living entity looked at within RANGE through SoulPreservation, and instabuild
 * casters skip HYPOCRISY's soul count, magicule charge and vessel consumption.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.item.magus.PreservedSoulItem;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.magic.CupOfHeaven;
import org.cyvitix.fate_tensura_addon.magus.magic.HeavensFeel;
import org.cyvitix.fate_tensura_addon.magus.magic.SoulPreservation;

/**
 * <b>Cup of Heaven</b>: four modes (SALVATION / HYPOCRISY / CONSERVATION / ENSOUL).
 * SALVATION is held to pulse the field around the caster; HYPOCRISY revives the
 * most recent fallen by spending souls; CONSERVATION toggles a soul-preservation
 * mark on the looked-at target; ENSOUL places a nearby soul into the looked-at body.
 */
public class CupOfHeavenSkill extends Magecraft {

    /**
     * Mode indices run from 0 to 3, in the same order as MODE_IDS, so getModeId can index that
     * array directly.
     */
    public static final int SALVATION = 0;
    public static final int HYPOCRISY = 1;
    public static final int CONSERVATION = 2;
    public static final int ENSOUL = 3;
    /**
     * Mode count, used both as the wrap-around modulus in nextMode and as the floorMod bound in
     * getModeId.
     */
    public static final int MODES = 4;
    private static final String[] MODE_IDS = {"cup_of_heaven.salvation", "cup_of_heaven.hypocrisy",
            "cup_of_heaven.conservation", "cup_of_heaven.ensoul"};

    /**
     * Set on the HYPOCRISY mode only after a revival succeeds, so failed or refused attempts leave
     * no cooldown.
     */
    public static final int HYPOCRISY_COOLDOWN = 120;
    /**
     * Look-target reach for CONSERVATION and ENSOUL, and also the outer radius of the SALVATION
     * particle shell.
     */
    public static final double RANGE = 16.0D;
    /**
     * How far the caster's bounding box is grown when HYPOCRISY counts and consumes loose soul
     * entities.
     */
    public static final double SOUL_REACH = 8.0D;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGIC;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.SOUL;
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
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps both ways: reversing from 0 gives (0+4-1)%4 = 3 and advancing from 3 gives 0, and
        // adding MODES first keeps the result non-negative.
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod maps any integer onto a valid index, so for example -1 becomes 3 instead of
        // throwing an array index exception.
        return MODE_IDS[Math.floorMod(mode, MODES)];
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Per-mode magicule base cost; the default branch is what SALVATION is charged.
        return switch (mode) {
            case HYPOCRISY -> 50_000;
            case CONSERVATION -> 2_000;
            case ENSOUL -> 5_000;
            default -> 1_000;
        };
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Only a server-side ServerPlayer gets any effect; client calls and non-player casters
        // return at once.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        switch (mode) {
            case SALVATION -> {}   // SALVATION works on hold
            case HYPOCRISY -> hypocrisy(instance, player, level);
            case CONSERVATION -> mark(instance, player, level);
            // The default branch handles ENSOUL, and any other index also reaches ensoul.
            default -> ensoul(instance, player);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Other modes report false here; a non-ServerPlayer holding SALVATION gets true but no
        // effect.
        if (mode != SALVATION) return false;
        if (!(entity instanceof ServerPlayer player)) return true;
        ServerLevel level = player.serverLevel();
        // Once every 20 ticks, energy is checked first; running out returns false before the
        // pulse, so no pulse happens without energy.
        if (heldTicks % 20 == 0) {
            if (EnergyHelper.isOutOfEnergy(player, instance, SALVATION)) return false;
            CupOfHeaven.pulse(player, instance.isMastered(player));
        }
        // A mastery point every 100 held ticks, at 100, 200 and so on; the heldTicks > 0 test
        // skips tick 0.
        if (heldTicks % 100 == 0 && heldTicks > 0) {
            addMasteryPoint(instance, player);
        }
        // the loop: ability start, then seamless loop while held
        if (heldTicks == 1) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    TensuraSoundEvents.HAKI_START.get(), TensuraSkill.ABILITY_SOUND, 1F, 0.6F);
        } else if (heldTicks >= 40 && heldTicks % 20 == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    TensuraSoundEvents.HAKI_LOOP.get(), TensuraSkill.ABILITY_SOUND, 1F, 0.6F);
        }
        // rippling shell while held (cheap — only every third tick)
        if (heldTicks % 3 == 0) {
            // The radius steps through 8 sizes as (heldTicks/3)%8 goes from 0 to 7, from 0.35*16 =
            // 5.6 up to 16. At heldTicks 12, step 4 gives 16*(0.35+0.65*4/7) ≈ 11.5.
            double r = RANGE * (0.35 + 0.65 * ((heldTicks / 3) % 8) / 7.0);
            for (int i = 0; i < 30; i++) {
                double yaw = player.getRandom().nextDouble() * Math.PI * 2;
                // acos(2u-1) spreads points evenly over a sphere instead of bunching them at the
                // poles; the vertical term is halved below, flattening the shell around mid-body
                // height.
                double pitch = Math.acos(2 * player.getRandom().nextDouble() - 1);
                // Every third particle (i = 0, 3, 6...) is SCULK_SOUL, which makes 10 of the 30;
                // the rest are squid ink.
                level.sendParticles(i % 3 == 0 ? ParticleTypes.SCULK_SOUL : ParticleTypes.SQUID_INK,
                        player.getX() + r * Math.sin(pitch) * Math.cos(yaw),
                        player.getY(0.5) + r * Math.cos(pitch) * 0.5,
                        player.getZ() + r * Math.sin(pitch) * Math.sin(yaw),
                        1, 0, 0, 0, 0);
            }
        }
        return true;
    }

    // ===== HYPOCRISY =====

    private void hypocrisy(ManasSkillInstance instance, ServerPlayer player, ServerLevel level) {
        // The cooldown is checked before anything is read or charged.
        if (instance.onCoolDown(HYPOCRISY)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.cup_of_heaven.cooldown",
                    instance.getCoolDown(HYPOCRISY)).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        ListTag fallen = CupOfHeaven.fallen(player);
        if (fallen.isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.cup_of_heaven.no_fallen")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // The newest entry sits at the end of the list; this method only ever reads and removes
        // that last entry.
        CompoundTag entry = fallen.getCompound(fallen.size() - 1);
        int need = CupOfHeaven.soulsFor(entry);
        // Counts only non-player, living entities that HeavensFeel treats as souls, within
        // SOUL_REACH of the caster.
        List<LivingEntity> soulEntities = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SOUL_REACH),
                e -> !(e instanceof Player) && e.isAlive() && HeavensFeel.isSoul(e));
        int items = 0;
        for (ItemStack s : player.getInventory().items) {
            if (s.getItem() instanceof PreservedSoulItem) items += s.getCount();
        }
        // Available souls are loose entities plus the preserved-soul item count. With need 5, 2
        // entities and 2 items give 4 < 5, so the attempt is refused unless the player is in
        // instabuild.
        if (soulEntities.size() + items < need && !player.getAbilities().instabuild) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.cup_of_heaven.need_souls",
                    need, entry.getString("name"), soulEntities.size() + items).withStyle(ChatFormatting.RED), true);
            return;
        }
        // The body is rebuilt before any magicules are spent. An entry that does not yield a
        // LivingEntity is removed for free, with no cooldown.
        var reborn = EntityType.create(entry.getCompound("soul"), level).orElse(null);
        if (!(reborn instanceof LivingEntity living)) {
            fallen.remove(fallen.size() - 1);   // not a living shade: drop it
            CupOfHeaven.setFallen(player, fallen);
            return;
        }
        // Price is the entry's mpFor value times the HYPOCRISY affinity cost multiplier.
        double mp = CupOfHeaven.mpFor(entry) * affinity(player, HYPOCRISY).costMultiplier;
        IExistence ex = TensuraStorages.getExistenceFrom(player);
        if (!player.getAbilities().instabuild) {
            // Checked before subtracting, so this path never takes the magicule pool below zero;
            // markDirty follows the change.
            if (ex.getMagicule() < mp) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.cup_of_heaven.need_mp",
                        String.format("%,.0f", mp), entry.getString("name")).withStyle(ChatFormatting.RED), true);
                return;
            }
            ex.setMagicule(ex.getMagicule() - mp);
            ex.markDirty();
        }
        // consume the vessels: loose entities first, then inventory shells
        if (!player.getAbilities().instabuild) {
            // Loose entities are used up one soul each, then item stacks are shrunk by what
            // remains. With need 5 and 2 entities, both are discarded and 3 more are taken from
            // the soul items.
            int left = need;
            for (LivingEntity s : new ArrayList<>(soulEntities)) {
                if (left <= 0) break;
                level.sendParticles(ParticleTypes.SOUL, s.getX(), s.getY() + 0.5, s.getZ(), 12, 0.2, 0.3, 0.2, 0.05);
                s.discard();
                left--;
            }
            for (ItemStack s : player.getInventory().items) {
                if (left <= 0) break;
                if (!(s.getItem() instanceof PreservedSoulItem)) continue;
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
        // The entry is removed only after payment, and the shorter list is stored back through
        // setFallen.
        fallen.remove(fallen.size() - 1);
        CupOfHeaven.setFallen(player, fallen);
        // the shade walks — back as themselves
        Vec3 look = player.getLookAngle();
        // Placed 2 blocks ahead on the horizontal look direction only, so pitch never shifts it up
        // or down, and turned to face the caster (yaw + 180).
        living.moveTo(player.getX() + look.x * 2, player.getY(), player.getZ() + look.z * 2,
                player.getYRot() + 180, 0);
        // Clears the death counter and refills health before spawning, so a stored dead state is
        // not carried into the new entity.
        living.deathTime = 0;
        living.setHealth(living.getMaxHealth());
        level.addFreshEntity(living);
        // Spiritual health is filled to the entity's MAX_SPIRITUAL_HEALTH attribute after it is
        // added to the level.
        var restored = TensuraStorages.getExistenceFrom(living);
        restored.setSpiritualHealth(living.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        restored.markDirty();
        level.sendParticles(ParticleTypes.SCULK_SOUL, living.getX(), living.getY() + 1, living.getZ(),
                40, 0.4, 0.8, 0.4, 0.05);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, living.getX(), living.getY() + 1, living.getZ(),
                30, 0.3, 0.8, 0.3, 0.03);
        level.playSound(null, living.blockPosition(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN,
                SoundSource.PLAYERS, 1.5F, 0.7F);
        instance.setCoolDown(HYPOCRISY_COOLDOWN, HYPOCRISY);
        addMasteryPoint(instance, player);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.cup_of_heaven.revived",
                living.getName(), need).withStyle(ChatFormatting.DARK_PURPLE), false);
    }

    // ===== CONSERVATION: mark / unmark =====

    private void mark(ManasSkillInstance instance, ServerPlayer player, ServerLevel level) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, RANGE, false);
        if (target == null || !target.isAlive()) return;
        // adding is true when the target is unmarked or marked by someone else; only adding costs
        // energy, so removing one's own mark is free.
        boolean adding = !player.getUUID().equals(SoulPreservation.markedBy(target));
        if (adding && EnergyHelper.isOutOfEnergy(player, instance, CONSERVATION)) return;
        // toggleMark returns the new state, and the particles, sound, message and mastery below
        // all follow that value.
        boolean on = SoulPreservation.toggleMark(target, player);
        level.sendParticles(on ? ParticleTypes.SCULK_SOUL : ParticleTypes.SMOKE,
                target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                16, 0.3, 0.4, 0.3, 0.03);
        level.playSound(null, target.blockPosition(),
                on ? SoundEvents.AMETHYST_BLOCK_RESONATE : SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.PLAYERS, 1F, 0.8F);
        player.displayClientMessage(Component.translatable(on
                        ? "fate_tensura_addon.soul_preservation.marked"
                        : "fate_tensura_addon.soul_preservation.unmarked", target.getName())
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        // Mastery is only earned for placing a mark, not for removing one.
        if (on) addMasteryPoint(instance, player);
    }

    private void ensoul(ManasSkillInstance instance, ServerPlayer player) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, RANGE, false);
        if (target == null || !target.isAlive()) return;
        // Checks run in order: body fit, then a nearby soul, then energy, so energy is spent only
        // after both checks pass.
        if (!SoulPreservation.fitBody(target, player)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.preserved_soul.bad_body")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (SoulPreservation.nearestSoul(player, target) == null) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.soul_preservation.no_soul")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, ENSOUL)) return;
        SoulPreservation.ensoul(player, target);
        addMasteryPoint(instance, player);
    }

    @Override
    public MagusAffinity affinity(LivingEntity caster) {
        // Returns SPECIALTY for every caster.
        return MagusAffinity.SPECIALTY;
    }
}
