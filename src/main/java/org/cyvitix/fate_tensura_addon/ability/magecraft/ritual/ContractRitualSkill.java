package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;
import org.cyvitix.fate_tensura_addon.magus.fae.FaePacts;
import org.cyvitix.fate_tensura_addon.magus.summoning.Familiars;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;

/**
 * A {@link RitualMagecraft} that takes the targeted servant, fae or bindable
 * spirit into contract.
 *
 * <ul>
 *   <li>A <b>free servant</b> that is not hostile is held in place while the
 *       channel runs, and binds to the caster if the caster's maximum magicule
 *       reaches the servant's maximum MP. A king refused this way spurns the
 *       caster;</li>
 *   <li>a <b>spirit</b> is bound through {@link Familiars} if the caster's
 *       maximum magicule reaches its own;</li>
 *   <li>a <b>fae</b> that was offered to the caster gets a {@link FaePacts Pact},
 *       full or gift depending on the mode.</li>
 * </ul>
 */
public class ContractRitualSkill extends RitualMagecraft {

    /** Range at which the target is picked. */
    public static final double REACH = 8.0;
    /** The target has to still be within this range when the ritual completes. */
    public static final double STAY_NEAR = 12.0;

    /**
     * Maps the caster's UUID to the UUID of the entity they are contracting. ready() fills it,
     * ended() keeps it only when the channel finished, and complete() removes it. A new ready()
     * from the same caster overwrites the old entry.
     */
    private final Map<UUID, UUID> offers = new HashMap<>();

    @Override
    public MagecraftField field() {
        return MagecraftField.BOUNDED_FIELD;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public double learningDifficulty() {
        return 1.5;
    }

    @Override protected int colour() { return 0xB06CFF; }
    /**
     * 200 ticks, 10 seconds at 20 ticks per second.
     */
    @Override protected int channelTicks() { return 20 * 10; }
    @Override protected double totalCost() { return 20_000.0; }
    @Override protected int chantLines() { return 3; }

    /** Fae pact modes: a full contract or a gift. */
    private static final String[] MODES = {"full", "gift"};

    /** Chant suffix chosen in {@code ready}, per caster. */
    private final Map<UUID, String> kinds = new HashMap<>();
    /** Gift power of the targeted fae, per caster; scales the cost. */
    private final Map<UUID, Integer> power = new HashMap<>();

    @Override
    protected String chantRoot(ServerPlayer player) {
        return "fate_tensura_addon.skill.contract_ritual" + kinds.getOrDefault(player.getUUID(), "");
    }

    @Override
    protected double totalCost(ServerPlayer player) {
        // Only a fae target stores a power, so servants and spirits are costed with a power of 1.
        return totalCost() * FaePacts.pactCostFactor(power.getOrDefault(player.getUUID(), 1));
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES.length;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // floorMod wraps both ways over the two modes. For example, mode 0 reversed gives -1,
        // which wraps to 1 ("gift").
        return Math.floorMod(mode + (reverse ? -1 : 1), MODES.length);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Out-of-range modes are wrapped rather than rejected. For example, mode 3 maps to "gift".
        return "contract_ritual." + MODES[Math.floorMod(mode, MODES.length)];
    }

    @Override
    protected boolean ready(ServerPlayer player) {
        // Clears state from an earlier cast, so a servant target does not inherit a fae chant
        // suffix or cost power.
        kinds.remove(player.getUUID());
        power.remove(player.getUUID());
        // The target is tried as a fae first, then as a spirit, then as a servant, and the first
        // match decides the path.
        if (ObjectSelectionHelper.getTargetingEntity(player, REACH, false) instanceof FaeEntity fae) {
            return readyFae(player, fae);
        }
        // Bindable spirits that are not servants.
        if (ObjectSelectionHelper.getTargetingEntity(player, REACH, false) instanceof LivingEntity spirit
                && !(spirit instanceof ServantEntity) && Familiars.spirit(spirit) && Familiars.bindable(spirit)) {
            return readySpirit(player, spirit);
        }
        // A dead servant is reported the same way as no servant at all.
        if (!(ObjectSelectionHelper.getTargetingEntity(player, REACH, false) instanceof ServantEntity servant
                && servant.isAlive())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.no_servant")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The servant must not already have a master.
        if (!servant.free()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.has_master",
                    servant.getName()).withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Nor be hostile to the caster.
        if (servant.hostileTo(player) || servant.getTarget() == player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.hostile",
                    servant.getName()).withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Hold the servant for the length of the channel.
        this.offers.put(player.getUUID(), servant.getUUID());
        servant.holdForContract(player);
        return true;
    }

    private boolean readyFae(ServerPlayer player, FaeEntity fae) {
        // A fae under a full pact, or owned by someone else, cannot be contracted.
        if (fae.pact() == FaeEntity.Pact.FULL || (fae.getOwnerUUID() != null && !fae.isOwnedBy(player))) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.familiar.owned", fae.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!player.getUUID().equals(fae.offeredBy())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.fae.no_offering", fae.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!FaePacts.mayPact(player, fae)) {
            return false;
        }
        // Index 1 of MODES is "gift". complete() reads the mode again when it chooses which pact
        // to make.
        boolean gift = Math.floorMod(mode(player), MODES.length) == 1;
        kinds.put(player.getUUID(), gift ? ".fae_gift" : ".fae_full");
        // The fae's gift power feeds totalCost(player).
        power.put(player.getUUID(), FaePacts.giftPower(fae.lineage()));
        this.offers.put(player.getUUID(), fae.getUUID());
        // Slowness amplifier 5 for channel plus 40 ticks (240 ticks, 12 seconds), so it outlasts
        // the channel. It is removed in complete() or, on failure, in ended().
        fae.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, this.channelTicks() + 40, 5, false, true));
        return true;
    }

    private boolean readySpirit(ServerPlayer player, LivingEntity spirit) {
        // Already ours, or permanently owned by someone else.
        if (Familiars.ownedBy(spirit, player)) {
            return false;
        } else if (TensuraStorages.getExistenceFrom(spirit).getPermanentOwner() != null) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.familiar.owned", spirit.getDisplayName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // A spirit targeting the caster refuses unless it has been dazed for them.
        if (!Familiars.dazedFor(spirit, player) && spirit instanceof Mob mob && mob.getTarget() == player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.hostile",
                    spirit.getName()).withStyle(ChatFormatting.RED), true);
            return false;
        }

        // No power is stored, so the spirit cost uses a power of 1.
        kinds.put(player.getUUID(), ".spirit");
        this.offers.put(player.getUUID(), spirit.getUUID());
        spirit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, this.channelTicks() + 40, 5, false, true));
        return true;
    }

    @Override
    protected void ended(ServerPlayer player, boolean done) {
        // On success the offer is kept for complete(); otherwise it is dropped.
        UUID offering = done ? this.offers.get(player.getUUID()) : this.offers.remove(player.getUUID());
        // A servant is released from the hold whether or not the channel finished. Other targets
        // lose slowness here only on failure.
        if (offering != null && player.serverLevel().getEntity(offering) instanceof ServantEntity servant) {
            servant.holdForContract(null);
        } else if (!done && offering != null
                && player.serverLevel().getEntity(offering) instanceof LivingEntity spirit) {
            spirit.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
    }

    /** Interrupts the offerer's channel when a blow lands on them. */
    public void blowLanded(ServerPlayer offerer) {
        this.interrupt(offerer, "fate_tensura_addon.ritual.contract.struck");
    }

    @Override
    protected void complete(ServerPlayer player, ManasSkillInstance instance) {
        // Removing the offer means a second completion finds nothing and reports the target as
        // gone.
        UUID offering = this.offers.remove(player.getUUID());
        // The fae branch always returns, whatever the outcome.
        if (offering != null && player.serverLevel().getEntity(offering) instanceof FaeEntity fae) {
            // STAY_NEAR (12) exceeds REACH (8), so the target may drift 4 blocks beyond pick range
            // and still be contracted.
            if (!fae.isAlive() || fae.distanceTo(player) > STAY_NEAR) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.gone")
                        .withStyle(ChatFormatting.RED), true);
            } else {
                fae.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                if (Math.floorMod(mode(player), MODES.length) == 1) {
                    FaePacts.gift(player, fae);
                } else {
                    FaePacts.fullContract(player, fae);
                }
            }
            return;
        }
        // Any non-servant living offer reaching here came from readySpirit().
        if (offering != null && player.serverLevel().getEntity(offering) instanceof LivingEntity spirit
                && !(spirit instanceof ServantEntity)) {
            this.completeSpirit(player, spirit);
            return;
        }
        // free() is checked again because the check in ready() was made at the start of the
        // channel.
        if (!(offering != null && player.serverLevel().getEntity(offering) instanceof ServantEntity servant)
                || !servant.isAlive() || servant.distanceTo(player) > STAY_NEAR || !servant.free()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.gone")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The caster's maximum magicule has to reach the servant's maximum MP.
        double needed = servant.maxMp();
        double have = EnergyHelper.getMaxMagicule(player);
        // Maximum values are compared, not current ones. For example, a servant with maxMp 50,000
        // refuses a caster with 40,000 maximum magicule. Equal values pass.
        if (have < needed) {
            // A king is spurned instead of simply refusing. Either way no bond is made.
            if (servant.profile().has(FateTrait.KING)) {
                // A king takes a weaker master as an insult.
                servant.spurn(player);
                player.serverLevel().playSound(null, servant.blockPosition(),
                        SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0F, 1.2F);
                // The casts to long drop fractions in the message only.
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.ritual.contract.insulted",
                        servant.getName(), (long) have, (long) needed)
                        .withStyle(ChatFormatting.DARK_RED), false);
                return;
            }
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.ritual.contract.refused",
                    servant.getName(), (long) have, (long) needed)
                    .withStyle(ChatFormatting.RED), false);
            return;
        }

        servant.bindTo(player);
        player.serverLevel().sendParticles(ParticleTypes.ENCHANT,
                servant.getX(), servant.getY() + 1.0, servant.getZ(), 40, 0.4, 0.8, 0.4, 0.5);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.sealed",
                servant.getName()).withStyle(ChatFormatting.GOLD), false);
    }

    /**
     * Binds the spirit if it is still alive and near, and the caster's maximum
     * magicule reaches the spirit's own.
     */
    private void completeSpirit(ServerPlayer player, LivingEntity spirit) {
        if (!spirit.isAlive() || spirit.distanceTo(player) > STAY_NEAR) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.gone")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The slowness is cleared before the magicule check, so a refused spirit is freed too.
        spirit.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);

        // The same rule as for servants, but using the spirit's maximum magicule.
        double needed = EnergyHelper.getMaxMagicule(spirit);
        double have = EnergyHelper.getMaxMagicule(player);
        if (have < needed) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.contract.refused",
                    spirit.getName(), (long) have, (long) needed).withStyle(ChatFormatting.RED), false);
            return;
        }

        Familiars.bind(spirit, player);

        // Some spirits also grant a spirit pact.
        SpiritualMagic.SpiritLevel pact = Familiars.spiritPact(player, spirit);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.familiar.contracted",
                spirit.getName()).withStyle(ChatFormatting.GOLD), false);
        // A null pact means only the familiar bond was made.
        if (pact != null) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.familiar.spirit_pact",
                    spirit.getName(), pact.getName()).withStyle(ChatFormatting.AQUA), false);
            player.serverLevel().playSound(null, player.blockPosition(),
                    SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }
}
