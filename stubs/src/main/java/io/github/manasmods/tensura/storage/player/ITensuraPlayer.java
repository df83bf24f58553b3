// Stand-in for Tensura's ITensuraPlayer: player data (reputation with monster kinds, locked skills, schematics).
package io.github.manasmods.tensura.storage.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;

public class ITensuraPlayer {
    private final Map<EntityType<?>, Double> reputations = new HashMap<>();
    private final List<ResourceLocation> lockedSkills = new ArrayList<>();
    private final List<ResourceLocation> knownSchematics = new ArrayList<>();
    private int bonusSkillLock;

    public double getReputation(EntityType<?> type) { return reputations.getOrDefault(type, 0.0); }

    public void setReputation(EntityType<?> type, double reputation) { reputations.put(type, reputation); }

    public Map<EntityType<?>, Double> getReputations() { return reputations; }

    /** Skills kept through a reset (reincarnation keeps them for the next life). */
    public List<ResourceLocation> getLockedSkills() { return lockedSkills; }

    /** Extra skills the player may lock beyond the game rule's number. */
    public int getBonusSkillLock() { return bonusSkillLock; }

    /** Drops the oldest locked skills beyond what the game rule and bonus allow. */
    public void limitLockedSkills(ServerLevel level) {
        int allowed = Math.max(0, level.getGameRules().getInt(io.github.manasmods.tensura.world.TensuraGameRules.RESET_PER_SKILL_LOCK) + bonusSkillLock);
        while (lockedSkills.size() > allowed) lockedSkills.remove(0);
    }

    public List<ResourceLocation> getKnownSchematics() { return knownSchematics; }

    /** The host syncs a dirty storage to clients; here both sides share it, so nothing is sent. */
    public void markDirty() {
    }
}
