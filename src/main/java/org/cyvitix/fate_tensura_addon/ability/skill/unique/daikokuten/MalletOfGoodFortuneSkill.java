/*
 * Turns Virtue into either a charge for another skill or a close-range strike, depending on the
 * selected mode. On a server-side press, mode 0 writes the PRIMED flag into the player's Nezumi
 * Jodo instance, which that skill reads and clears on its next cast. Mode 1 finds a target through
 * lookedAt, then damages it and knocks it back. Both modes share the Virtue cost and the swing
 * effect helper, and only mode 1 puts the skill on cooldown.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.DaikokutenSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.Virtue;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Mallet of Good Fortune.
 *
 * <ul>
 *   <li><b>Mode 0 · "Select Fortune":</b> spends Virtue to prime the
 *       Nezumi Jodo skill, so its next cast is charged by the mallet.</li>
 *   <li><b>Mode 1 · "Mallet Blow":</b> spends Virtue, deals hybrid
 *       physical + holy damage to the aimed target and knocks it back.</li>
 * </ul>
 */
public class MalletOfGoodFortuneSkill extends DaikokutenSkill {

    /** Virtue spent by either mode. */
    public static final double VIRTUE = 50.0;
    /**
     * Reach in blocks of the Mallet Blow sight line, measured from the caster's eyes along the
     * look direction.
     */
    public static final double RANGE = 6.0;
    /** Cooldown after a Mallet Blow. */
    public static final int BLOW_COOLDOWN = 20;

    public MalletOfGoodFortuneSkill() {
        super("mallet_of_good_fortune", Skill.SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int current, boolean backwards) {
        // With only two modes, both directions toggle, so the backwards flag is ignored.
        return current == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than 1, including out-of-range values, maps to the fortune id.
        return mode == 1 ? "mallet_blow" : "mallet_fortune";
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity user, int slot, int mode) {
        // Runs only for server players, and the cooldown check is per mode, so a cooling Mallet
        // Blow does not block Select Fortune.
        if (!(user instanceof ServerPlayer player) || instance.onCoolDown(mode)) return;
        ServerLevel level = player.serverLevel();

        if (mode == 0) {
            // Priming needs the player to own Nezumi Jodo. Without it the press ends silently,
            // before any Virtue is spent.
            ManasSkillInstance npInstance = SkillAPI.getSkillsFrom(player)
                    .getSkill(NoblePhantasmFateSkill.NEZUMI_JODO.get()).orElse(null);
            if (npInstance == null) return;

            // A second prime is refused before spending, since the flag is a single boolean that
            // one cast consumes.
            if (npInstance.getOrCreateTag().getBoolean(NezumiJodoSkill.PRIMED)) {
                message(player, "fate_tensura_addon.skill.mallet_of_good_fortune.already", ChatFormatting.GRAY);
                return;
            }
            // Virtue is spent only after the checks above pass. On failure the message shows the
            // cost and the current Virtue as whole numbers.
            if (!Virtue.spend(player, VIRTUE)) {
                message(player, "fate_tensura_addon.skill.mallet_of_good_fortune.no_virtue",
                        ChatFormatting.RED, (int) VIRTUE, (int) Virtue.get(player));
                return;
            }

            // The flag lives in the other skill's tag, so that instance is marked dirty as well as
            // this one.
            npInstance.getOrCreateTag().putBoolean(NezumiJodoSkill.PRIMED, true);
            npInstance.markDirty();

            swing(level, player, player.position().add(0, 1, 0));
            message(player, "fate_tensura_addon.skill.mallet_of_good_fortune.primed", ChatFormatting.GOLD);
        } else {
            // The target is resolved before spending, so a miss costs no Virtue.
            LivingEntity victim = lookedAt(player);
            if (victim == null) {
                message(player, "fate_tensura_addon.skill.mallet_of_good_fortune.no_target", ChatFormatting.GRAY);
                return;
            }
            if (!Virtue.spend(player, VIRTUE)) {
                message(player, "fate_tensura_addon.skill.mallet_of_good_fortune.no_virtue",
                        ChatFormatting.RED, (int) VIRTUE, (int) Virtue.get(player));
                return;
            }

            // Damage is a flat 300 plus 8% of the target's max health plus six times the caster's
            // attack. For example, 100 max health and 5 attack give 300 + 8 + 30 = 338, dealt as
            // two hits of 169.
            float damage = (float) (300.0 + victim.getMaxHealth() * 0.08
                    + player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 6.0);
            // Clearing invulnerability frames before each hit lets the second, holy-typed half
            // land in the same tick instead of being absorbed by frames the first hit started.
            victim.invulnerableTime = 0;
            victim.hurt(player.damageSources().playerAttack(player), damage / 2);
            victim.invulnerableTime = 0;
            victim.hurt(TensuraDamageHelper.getAbilityDamageSource(
                    TensuraDamageTypes.HOLY_DAMAGE, player, new AbilitySlot(this, mode)), damage / 2);

            // Knockback is 1.6 times the unit direction away from the caster on x and z, plus a
            // fixed 0.6 upward. hurtMarked makes the new velocity reach the client.
            Vec3 away = victim.position().subtract(player.position()).normalize();
            victim.push(away.x * 1.6, 0.6, away.z * 1.6);
            victim.hurtMarked = true;

            // The effect is centred at 60% of the target's height.
            swing(level, player, victim.position().add(0, victim.getBbHeight() * 0.6, 0));
            // Only the blow sets a cooldown, while Select Fortune is limited by its already-primed
            // check.
            instance.setCoolDown(BLOW_COOLDOWN, mode);
        }
        // Reached only by a successful cast of either mode, since every failure path returns
        // earlier.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /** A swing effect made from commonly available Minecraft particles and sounds. */
    private static void swing(ServerLevel level, ServerPlayer player, Vec3 at) {
        // Purely cosmetic: an arm swing, two sounds and four particle bursts centred on the given
        // point.
        player.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.2F, 1.4F);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.5F, 1.2F);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.GOLD_NUGGET)),
                at.x, at.y, at.z, 30, 0.6, 0.6, 0.6, 0.25);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.WHEAT)),
                at.x, at.y, at.z, 16, 0.5, 0.5, 0.5, 0.2);
        level.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.WAX_ON, at.x, at.y, at.z, 20, 0.8, 0.8, 0.8, 0.5);
    }

    @Nullable
    private static LivingEntity lookedAt(ServerPlayer player) {
        // The search box around the sight segment is inflated by one block. The closest living,
        // non-allied entity other than the caster is kept, and that filter is what makes the cast
        // below hold.
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getLookAngle().scale(RANGE));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, from, to,
                new AABB(from, to).inflate(1.0),
                e -> e instanceof LivingEntity living && living.isAlive() && e != player && !e.isAlliedTo(player));
        return hit == null ? null : (LivingEntity) hit.getEntity();
    }
}
