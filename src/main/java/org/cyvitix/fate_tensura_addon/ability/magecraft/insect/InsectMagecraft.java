package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouBugEntity;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Base for the insect magecraft line: decides which creatures count as insects, and which of
 * those are already bound to a caster — as their own {@link MatouBugEntity} or as a
 * {@code PERMANENT_OWNER} familiar taken by Insect Domination.
 */
public abstract class InsectMagecraft extends Magecraft {

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.INSECT;
    }

    /**
     * Whatever an insect magus would call a bug: our own {@link MatouBugEntity}s, creatures with
     * the bugs trait, and anything in the {@code arthropod} entity tag.
     */
    public static boolean insect(LivingEntity e) {
        // Any one of the three tests makes a bug; the type check alone already admits arthropods.
        return e instanceof MatouBugEntity
                || FateTraits.has(e, FateTrait.BUGS)
                || e.getType().is(EntityTypeTags.ARTHROPOD);
    }

    /**
     * A caster's own living insect — either a {@link MatouBugEntity} they own, or any insect
     * whose {@code PERMANENT_OWNER} storage names them.
     */
    public static boolean ownInsect(LivingEntity owner, LivingEntity e) {
        // The owner never counts as its own insect, and dead entities never count.
        if (e == owner || !e.isAlive() || !insect(e)) return false;
        // Matou bugs are judged only by their own owner UUID; their PERMANENT_OWNER storage is
        // never read.
        if (e instanceof MatouBugEntity bug) return owner.getUUID().equals(bug.getOwnerUUID());
        UUID by = TensuraStorages.getExistenceFrom(e).getPermanentOwner();
        // The caster's UUID is the receiver of equals, so an unset (null) permanent owner gives
        // false.
        return owner.getUUID().equals(by);
    }

    /** The caster's own insects within {@code radius}, nearest first. */
    public static List<Mob> ownInsects(ServerLevel level, LivingEntity owner, double radius) {
        // The inflated box is a cube, not a sphere. With radius 16 a mob near a corner can be
        // about 27.7 blocks away on the diagonal.
        List<Mob> list = level.getEntitiesOfClass(Mob.class, owner.getBoundingBox().inflate(radius),
                e -> ownInsect(owner, e));
        // Squared distance keeps the same order as true distance without a square root.
        list.sort(Comparator.comparingDouble(e -> e.distanceToSqr(owner)));
        return list;
    }
}
