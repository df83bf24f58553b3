package org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * <b>Noble Phantasm — Oryou</b>: keeps Oryou at Ryouma's side. When she falls, she returns
 * after {@link #COOLDOWN} seconds. The skill cannot be toggled.
 */
public class OryouSkill extends EmiyaSkill {
    /**
     * In seconds, passed to setCoolDown on slot 0.
     */
    public static final int COOLDOWN = 300;
    private static final String FALLEN = "Fallen";

    /** ryouma uuid -> uuid of his current Oryou; held in server memory only. */
    private static final Map<UUID, UUID> ORYOU = new HashMap<>();

    public OryouSkill() {
        super("oryou", SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Nullable
    public static OryouEntity of(LivingEntity ryouma) {
        // Returns null when there is no mapping, on the client, when the entity is not found in
        // this level, or when it is dead.
        UUID id = ORYOU.get(ryouma.getUUID());
        return id != null && ryouma.level() instanceof ServerLevel sL
                && sL.getEntity(id) instanceof OryouEntity oryou && oryou.isAlive() ? oryou : null;
    }

    /**
     * Keeps Oryou present: summons her when missing and off cooldown (unless Ryouma is flying),
     * and dismisses her when Ryouma lacks the skill, is a spectator or is dead.
     * A return after a fall ({@link #FALLEN}) clears the flag and tells Ryouma.
     */
    public static void keep(LivingEntity ryouma) {
        if (!(ryouma.level() instanceof ServerLevel sL)) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(ryouma).getSkill(NoblePhantasmFateSkill.ORYOU.get()).orElse(null);
        OryouEntity oryou = of(ryouma);
        // This check runs before the dismissal checks, so an orphan survives even if Ryouma loses
        // the skill or dies.
        if (oryou != null && oryou.orphan()) return; // an orphaned Oryou is left alone
        if (instance == null || ryouma.isSpectator() || !ryouma.isAlive()) {
            if (oryou != null) oryou.discard();
            return;
        }
        // Slot 0 is the same slot that fallen() sets. Flying blocks a summon, because Oryou has
        // become the dragon.
        if (oryou != null || instance.onCoolDown(0) || SoaringDragonSkill.flying(ryouma))
            return;
        oryou = new OryouEntity(AllEntities.ORYOU.get(), sL);
        // The y of the offset is zeroed, so she stands 1.5 blocks behind him horizontally: looking
        // toward +Z puts her at -1.5 Z.
        Vec3 at = ryouma.position().add(ryouma.getLookAngle().multiply(-1.5, 0, -1.5));
        oryou.moveTo(at.x, ryouma.getY(), at.z, ryouma.getYRot(), 0);
        oryou.attend(ryouma);
        sL.addFreshEntity(oryou);
        // Replaces any earlier id, so only the newest Oryou is tracked.
        ORYOU.put(ryouma.getUUID(), oryou.getUUID());
        // FALLEN is set only by fallen(), so the first summon sends no message.
        if (instance.getOrCreateTag().getBoolean(FALLEN)) {
            instance.getOrCreateTag().putBoolean(FALLEN, false);
            instance.markDirty();
            message(ryouma, "fate_tensura_addon.skill.oryou.returned", ChatFormatting.LIGHT_PURPLE);
        }
    }

    /** Oryou has fallen: the next summon waits {@link #COOLDOWN} seconds. */
    public static void fallen(LivingEntity ryouma) {
        // Does nothing if Ryouma lacks the skill.
        SkillAPI.getSkillsFrom(ryouma).getSkill(NoblePhantasmFateSkill.ORYOU.get()).ifPresent(instance -> {
            instance.setCoolDown(COOLDOWN, 0);
            instance.getOrCreateTag().putBoolean(FALLEN, true);
            instance.addMasteryPoint(ryouma);
            instance.markDirty();
            message(ryouma, "fate_tensura_addon.skill.oryou.fallen", ChatFormatting.DARK_RED, COOLDOWN);
        });
    }
}
