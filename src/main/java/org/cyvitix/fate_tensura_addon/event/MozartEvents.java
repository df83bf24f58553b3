package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.AppreciationOfArtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.MusicSkills;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.ProtectionOfTheMusicGodSkill;

/**
 * Damage hooks for Mozart's skills. Protection of the Music God cancels sound attacks
 * (and reflects them once mastered); Appreciation of Art reduces damage from other
 * skills by a percentage looked up for the causing skill.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MozartEvents {

    private static final ResourceKey<DamageType> REFLECTED = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "reflected"));

    private MozartEvents() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Damage is handled on the server only.
        if (!(victim.level() instanceof ServerLevel level)) return;

        DamageSource source = event.getSource();

        // Reflected damage is left alone, so a reflection is never reflected again.
        if (source.is(REFLECTED)) return;

        ManasSkillInstance protection = ProtectionOfTheMusicGodSkill.holder(victim);
        // This cast assumes the holder's skill is always a ProtectionOfTheMusicGodSkill.
        if (protection != null
                && ((ProtectionOfTheMusicGodSkill) protection.getSkill()).isAmadeus()
                && MusicSkills.isSoundAttack(source)) {

            // The amount is read before cancelling, so the reflection carries the full incoming
            // damage.
            float amount = event.getAmount();
            event.setCanceled(true);

            level.sendParticles(ParticleTypes.NOTE, victim.getX(), victim.getY() + victim.getBbHeight(),
                    victim.getZ(), 6, 0.4, 0.3, 0.4, 1.0);

            // Mastered: what would have hit us hits whoever threw it.
            if (protection.isMastered(victim) && source.getEntity() instanceof LivingEntity attacker
                    && attacker != victim) {
                // The echo uses the REFLECTED type with the victim as both direct and causing
                // entity. Because of the REFLECTED check above, the attacker's own protection will
                // never bounce it back.
                DamageSource echo = new DamageSource(
                        level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                                .getHolderOrThrow(REFLECTED),
                        victim, victim);
                attacker.hurt(echo, amount);
            }
            // A cancelled sound attack does not go on to the Appreciation of Art reduction.
            return;
        }

        // Appreciation of Art: the reduction is read off the skill that caused the damage.
        ManasSkillInstance appreciation = AppreciationOfArtSkill.holder(victim);
        if (appreciation != null) {
            ManasSkill cause = MusicSkills.causingSkill(source);
            ResourceLocation id = cause == null ? null : MusicSkills.idOf(cause);
            if (id != null) {
                double percent = AppreciationOfArtSkill.resistanceAgainst(appreciation, id, level.getGameTime());
                if (percent > 0.0) {
                    // For example, a 40% resistance turns 10 damage into 6.
                    event.setAmount((float) (event.getAmount() * (1.0 - percent / 100.0)));
                }
            }
        }
    }
}
