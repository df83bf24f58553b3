package org.cyvitix.fate_tensura_addon.magus.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/// One erected bounded field: where, what, and how much of it has charged.
public final class BoundedField {

    public final UUID id;
    public final FieldType type;
    /// Dimension the field stands in.
    public final String dimension;
    /// Block the field is anchored on; the field's column is centred on its middle.
    public final BlockPos center;
    public final int radius;
    public final UUID owner;
    /// The caster's power at erect time.
    public final double power;
    /// Element of an elemental field, if any.
    @Nullable
    public final FieldType.Element element;
    /// Accumulated mana; see [#charged].
    public double charge;
    public int lingering;
    /// Game time after which it may be re-erected.
    public long rearmAt;
    public final Set<UUID> inside = new HashSet<>();
    public long jammedUntil;
    /// Id of a linked field, if any.
    @Nullable
    public UUID link;
    /// Ordinal into the field's variant enum (see [FieldType#variants]).
    public int variant;
    public final List<UUID> guards = new ArrayList<>();
    public final Map<BlockPos, BlockState> mired = new HashMap<>();

    public BoundedField(UUID id, FieldType type, String dimension, BlockPos center,
                        int radius, UUID owner, double power, @Nullable FieldType.Element element,
                        double charge) {
        this.id = id;
        this.type = type;
        this.dimension = dimension;
        this.center = center.immutable();
        this.radius = radius;
        this.owner = owner;
        this.power = power;
        this.element = element;
        this.charge = charge;
    }

    /// True while the field operates at full strength: wards need a bare non-empty pool,
    /// everything else needs a full cell.
    public boolean charged() {
        return type.ward ? charge > 0.0 : charge >= type.charge;
    }

    /// Stored fraction of a full cell.
    public double fraction() {
        return Math.max(0.0, Math.min(1.0, charge / type.charge));
    }

    public boolean contains(Vec3 at) {
        double dx = at.x - (center.getX() + 0.5);
        double dz = at.z - (center.getZ() + 0.5);
        double dy = at.y - center.getY();
        double below = type == FieldType.CURRENT_GRAVE ? -radius - 2 : -2;
        return dx * dx + dz * dz <= radius * radius
                && dy >= below && dy <= Math.max(4, radius);
    }

    public int colour() {
        return element != null ? element.colour : type.colour;
    }

    @Nullable
    public FieldType.Bane bane() {
        return type == FieldType.ANTI_X ? FieldType.Bane.values()[Math.floorMod(variant, FieldType.Bane.values().length)] : null;
    }

    // ---- persistence ----

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("Id", id);
        t.putString("Type", type.name());
        t.putString("Dim", dimension);
        t.putLong("Pos", center.asLong());
        t.putInt("Radius", radius);
        t.putUUID("Owner", owner);
        t.putDouble("Power", power);
        if (element != null) {
            t.putString("Element", element.name());
        }
        t.putDouble("Charge", charge);
        t.putLong("Rearm", rearmAt);
        if (link != null) {
            t.putUUID("Link", link);
        }
        t.putInt("Variant", variant);
        ListTag gs = new ListTag();
        for (UUID g : guards) {
            gs.add(NbtUtils.createUUID(g));
        }
        t.put("Guards", gs);
        return t;
    }

    @Nullable
    public static BoundedField load(CompoundTag t) {
        try {
            FieldType.Element element = t.contains("Element") ? FieldType.Element.valueOf(t.getString("Element")) : null;
            BoundedField f = new BoundedField(
                    t.getUUID("Id"),
                    FieldType.valueOf(t.getString("Type")),
                    t.getString("Dim"),
                    BlockPos.of(t.getLong("Pos")),
                    t.getInt("Radius"),
                    t.getUUID("Owner"),
                    t.getDouble("Power"),
                    element,
                    t.getDouble("Charge"));
            f.rearmAt = t.getLong("Rearm");
            if (t.hasUUID("Link")) {
                f.link = t.getUUID("Link");
            }
            f.variant = t.getInt("Variant");
            for (Tag g : t.getList("Guards", Tag.TAG_INT_ARRAY)) {
                f.guards.add(NbtUtils.loadUUID(g));
            }
            return f;
        } catch (IllegalArgumentException bad) {
            return null; // unknown enum name: drop the entry
        }
    }
}
