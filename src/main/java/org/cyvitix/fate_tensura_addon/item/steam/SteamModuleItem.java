/*
 * Steam modules, each item tied to one Kind. engineModule maps engine kinds to the
 * AngrbodaBlockEntity.Module constant with the same name, while station kinds return null. Station
 * kinds are instead applied through useOn on a WorkingStationBlockEntity: the job and capacity are
 * checked, the upgrade is fitted, one item is consumed, and the player gets the station's new tier
 * and worker and guard limits. Any other use passes.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * A module for the steam engine or, for station kinds, a Working Station upgrade fitted by right-clicking it.
 */
public class SteamModuleItem extends Item {
    /**
     * Every non-station constant must have a same-named AngrbodaBlockEntity.Module constant,
     * because engineModule looks it up with valueOf, which throws for an unknown name.
     */
    public enum Kind {FURNACE, STORAGE, NETWORK, COOKING, GRINDING, SILVER_ASSEMBLY, GOLD_ASSEMBLY, TRASH,
        GREENHOUSE, COMPOST, EXPANSION;

        /** Greenhouse and expansion fit Working Stations instead of engine frames. */
        public boolean forStation() {
            return this == GREENHOUSE || this == EXPANSION;
        }
    }

    private final Kind kind;

    public SteamModuleItem(Kind kind, Item.Properties properties) {
        // FURNACE, STORAGE, NETWORK and EXPANSION stack to 4, every other kind to 1; only
        // GOLD_ASSEMBLY is EPIC.
        super(properties.stacksTo(kind == Kind.FURNACE || kind == Kind.STORAGE || kind == Kind.NETWORK
                        || kind == Kind.EXPANSION ? 4 : 1)
                .rarity(kind == Kind.GOLD_ASSEMBLY ? Rarity.EPIC : Rarity.RARE));
        this.kind = kind;
    }

    /** The matching engine-frame module, or null for station-only modules. */
    @Nullable
    public AngrbodaBlockEntity.Module engineModule() {
        return kind.forStation() ? null : AngrbodaBlockEntity.Module.valueOf(kind.name());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only a station kind used on a Working Station block entity takes this branch; every
        // other case falls through to PASS.
        if (kind.forStation() && context.getLevel().getBlockEntity(context.getClickedPos())
                instanceof WorkingStationBlockEntity station) {
            WorkingStationBlock.Job job = station.job();
            // The job check runs on both sides, but the message is sent only from the server.
            // GREENHOUSE needs a FARMING station, while EXPANSION fits any job. The message key
            // ends in the lowercased kind name, e.g. ".wrong.greenhouse".
            if (kind == Kind.GREENHOUSE && job != WorkingStationBlock.Job.FARMING) {
                if (context.getPlayer() != null && !context.getLevel().isClientSide) {
                    context.getPlayer().displayClientMessage(Component.translatable(
                            "fate_tensura_addon.station_module.wrong." + kind.name().toLowerCase(Locale.ROOT))
                            .withStyle(ChatFormatting.GRAY), true);
                }
                return InteractionResult.FAIL;
            }
            // Past this point only the server changes the station or the stack.
            if (context.getLevel().isClientSide) return InteractionResult.SUCCESS;
            Player player = context.getPlayer();
            // A greenhouse fits once. An expansion fits while the tier is below 3, so a tier 2
            // station accepts one and a tier 3 station gets the "already" message.
            boolean fitted = kind == Kind.GREENHOUSE ? !station.hasGreenhouse() : station.tier() < 3;
            if (!fitted) {
                if (player != null) {
                    player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.station_module.already").withStyle(ChatFormatting.GRAY), true);
                }
                return InteractionResult.FAIL;
            }
            // The upgrade is fitted before tier, maxWorkers and maxGuards are read, so the message
            // reports the upgraded values.
            if (kind == Kind.GREENHOUSE) station.fitGreenhouse(); else station.fitExpansion();
            // Taken before shrinking, so the last item of a stack still shows its own name
            Component moduleName = context.getItemInHand().getHoverName();
            // With no player the module is always consumed; in creative mode it is kept.
            if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
            context.getLevel().playSound(null, context.getClickedPos(),
                    kind == Kind.GREENHOUSE ? SoundEvents.GLASS_PLACE : SoundEvents.ANVIL_USE,
                    SoundSource.BLOCKS, 0.8f, 1f);
            if (player != null) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.station_module.fitted",
                                moduleName, station.tier(),
                                station.maxWorkers(), station.maxGuards())
                        .withStyle(ChatFormatting.GREEN), true);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip key is built from the item's own description id, so each registered kind
        // gets its own text.
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GRAY));
    }
}
