// Stand-in for Tensura's PossessionSkill: a spirit taking over a weaker body.
package io.github.manasmods.tensura.ability.skill.intrinsic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import io.github.manasmods.tensura.race.RaceUtils;
import net.minecraft.world.entity.player.Player;

public class PossessionSkill extends Skill {
    /** How strong a body may be, relative to the possessor, and the cap on what it keeps. */
    public static final Config CONFIG = new Config();

    public static class Config {
        public double resistanceMultiplier = 1.0;
        public double hpMultiplier = 1.0;
        public double shpMultiplier = 1.0;
        public double epMultiplier = 1.0;
        public double maxAttack = 20.0;
        public double maxHealth = 100.0;
    }

    public PossessionSkill() {
        super(SkillType.INTRINSIC);
    }

    /** A living, non-player body whose health, spirit and EP do not exceed the possessor's (times the multipliers). */
    public static boolean canPossess(LivingEntity entity, Player player, ManasSkill skill, double resistanceMultiplier,
                                     double hpMultiplier, double shpMultiplier, double epMultiplier, boolean usableOnGolem) {
        if (entity == player || entity instanceof Player || !entity.isAlive()) return false;
        if (!usableOnGolem && RaceUtils.isNonLiving(entity)) return false;
        IExistence body = TensuraStorages.getExistenceFrom(entity);
        IExistence soul = TensuraStorages.getExistenceFrom(player);
        return entity.getHealth() <= player.getMaxHealth() * hpMultiplier
                && body.getSpiritualHealth() <= soul.getSpiritualHealth() * shpMultiplier * resistanceMultiplier
                && EnergyHelper.getMaxEP(entity) <= EnergyHelper.getMaxEP(player) * epMultiplier;
    }

    /**
     * The possessor moves into the body: it stands where the body stood, takes the body's
     * health (capped) and leaves spiritual form; the body is gone.
     */
    public static void possess(ManasSkillInstance instance, ServerPlayer player, IExistence existence, LivingEntity body,
                               double maxAttack, double maxHealth) {
        double health = Math.min(body.getMaxHealth(), maxHealth);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) attack.setBaseValue(Math.min(body.getAttributeValue(Attributes.ATTACK_DAMAGE), maxAttack));
        player.teleportTo(body.getX(), body.getY(), body.getZ());
        player.setHealth((float) Math.min(player.getMaxHealth(), health));
        existence.setSpiritualForm(false);
        existence.markDirty();
        body.discard();
    }
}
