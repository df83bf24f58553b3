// Stand-in for Tensura's TensuraEntityEvents: events fired by Tensura's naming, engraving and spiritual damage.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import org.jetbrains.annotations.Nullable;

public final class TensuraEntityEvents {
    private TensuraEntityEvents() {}

    public static final Event<Naming> NAMING_EVENT = Event.of(Naming.class);
    public static final Event<Engrave> ENGRAVE_EVENT = Event.of(Engrave.class);
    public static final Event<SpiritualHurt> SPIRITUAL_HURT_EVENT = Event.of(SpiritualHurt.class);

    /** A player is about to name an entity (making it a subordinate); interrupting stops the naming. */
    @FunctionalInterface
    public interface Naming {
        EventResult name(LivingEntity entity, @Nullable Player player, Changeable<Double> epGain, Changeable<Double> magiculeCost,
                         boolean ritual, String name);
    }

    /** An enchantment is about to be engraved on an item; interrupting stops it. */
    @FunctionalInterface
    public interface Engrave {
        EventResult engrave(@Nullable LivingEntity entity, ItemStack stack, Holder<Enchantment> enchantment, boolean anvil);
    }

    /** Spiritual damage is about to be dealt; interrupting stops it. */
    @FunctionalInterface
    public interface SpiritualHurt {
        EventResult hurt(LivingEntity target, @Nullable Entity attacker, Changeable<Float> amount, float resistance,
                         float damage, DamageSource source);
    }
}
