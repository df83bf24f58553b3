/*
 * Handles the two art spells that act when a display is used instead of being copied onto it:
 * spatial storage and warp portal. Positions of each owner's warp paintings live in one SavedData,
 * kept current by update when a display changes and by forget when it goes away. use lets in only
 * the artwork's owner or a friend of the online owner. It then opens the display's container as a
 * chest menu or, if travel is asked for, moves the player to the owner's next warp painting in
 * list order. A jump also needs the player's cooldown passed and payFor to accept the owner.
 */
package org.cyvitix.fate_tensura_addon.art;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ImaginaryNumberFineArtsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghSkill;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * The art spells that aren't a simple "copy the effect onto the block".
 *
 * Spatial storage opens the display's own container as a chest. The warp portal remembers where its owner's other warp
 * portals are, and carries you between them.
 *
 * The warp list is kept in a SavedData, updated whenever a display is changed or removed.
 */
public final class ArtSpecials extends SavedData {
    /**
     * Minimum game ticks between two warps by the same player, measured against fate_warp_at in
     * the player's persistent data.
     */
    public static final int TRAVEL_COOLDOWN = 60;

    /**
     * Owner UUID to the positions of that owner's warp paintings, across dimensions; list order
     * sets the order travel cycles through.
     */
    private final Map<UUID, List<GlobalPos>> warps = new HashMap<>();

    private static final String DATA = "fate_tensura_addon_warp_paintings";

    /**
     * Always stored on the overworld's data storage, whatever level is passed in, so paintings in
     * every dimension share one record, created empty on first use.
     */
    private static ArtSpecials get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(ArtSpecials::new, ArtSpecials::load, null), DATA);
    }

    // ------------------------------------------------------------------ classification
    // Decided by the spell itself, not by the artwork around it.

    public static boolean isWarp(String spell) {
        // An empty spell becomes null, as does one that tryParse cannot read, and both fail the
        // test; only the id tensura:warp_portal counts.
        return ArtSpells.is(spell.isEmpty() ? null : ResourceLocation.tryParse(spell), ArtSpells.WARP_PORTAL);
    }

    public static boolean isStorage(String spell) {
        return ArtSpells.is(spell.isEmpty() ? null : ResourceLocation.tryParse(spell), ArtSpells.SPATIAL_STORAGE);
    }

    // ------------------------------------------------------------------ bookkeeping

    /** Re-read one painting after its spell or its artwork changed, and keep the warp lists honest. */
    public static void update(ServerLevel level, BlockPos pos, ArtDisplayBlockEntity display) {
        ArtSpecials data = get(level);
        GlobalPos here = GlobalPos.of(level.dimension(), pos.immutable());
        // The position is first removed from every owner's list, so a painting whose owner or
        // spell changed never stays under its old owner and is never listed twice.
        data.warps.values().forEach(list -> list.remove(here));
        UUID owner = Artwork.owner(display.getArt());
        // It is added back, at the end of that owner's list, only when the artwork has an owner
        // and the spell is still a warp.
        if (owner != null && isWarp(display.getSpell()))
            data.warps.computeIfAbsent(owner, k -> new ArrayList<>()).add(here);
        data.setDirty();
    }

    public static void forget(ServerLevel level, BlockPos pos) {
        ArtSpecials data = get(level);
        GlobalPos here = GlobalPos.of(level.dimension(), pos.immutable());
        data.warps.values().forEach(list -> list.remove(here));
        data.setDirty();
    }

    // ------------------------------------------------------------------ use

    /** A player used this painting; only its owner or the owner's friends may. */
    public static void use(ServerPlayer player, BlockPos pos, ArtDisplayBlockEntity display, boolean travel) {
        UUID ownerId = Artwork.owner(display.getArt());
        ServerPlayer owner = ownerId == null ? null : player.server.getPlayerList().getPlayer(ownerId);
        // A friend counts only while the owner is online, since the friend check needs the owner's
        // ServerPlayer; the owner themselves always passes.
        boolean allowed =
                player.getUUID().equals(ownerId) || owner != null && VanGoghSkill.isFriend(owner, player);
        if (!allowed)
            return;
        // Storage opens on any permitted use, while a warp moves the player only when travel is
        // true.
        if (isStorage(display.getSpell())) {
            openStorage(player, display);
        } else if (isWarp(display.getSpell()) && travel) {
            travel(player, pos, display, owner);
        }
    }

    private static void openStorage(ServerPlayer player, ArtDisplayBlockEntity display) {
        SimpleContainer container = display.storage();
        // The layout follows the container size: 9 slots give one row on GENERIC_9x1, 27 give
        // three rows on GENERIC_9x3, and any other row count picks GENERIC_9x6.
        int rows = container.getContainerSize() / 9;
        MenuType<ChestMenu> type = rows == 1 ? MenuType.GENERIC_9x1 : rows == 3 ? MenuType.GENERIC_9x3 : MenuType.GENERIC_9x6;

        // The menu is titled with the painting's name and works directly on the display's container.
        MenuProvider provider = new SimpleMenuProvider(
                (id, inventory, p) -> new ChestMenu(type, id, inventory, container, rows),
                display.getArt().getHoverName());
        player.openMenu(provider);
        player.serverLevel().playSound(null, display.getBlockPos(), SoundEvents.ENDER_CHEST_OPEN,
                SoundSource.BLOCKS, 0.6F, 1.3F);
    }

    /** Carry the player to the owner's next warp portal, cycling through them, if the owner can pay for it. */
    private static void travel(ServerPlayer player, BlockPos pos, ArtDisplayBlockEntity display, ServerPlayer owner) {
        long now = player.serverLevel().getGameTime();
        // A player with no stored timestamp reads 0. Example: last warp at 5000 and a press at
        // 5040 gives 40 < 60, so the use is ignored without a message.
        if (now - player.getPersistentData().getLong("fate_warp_at") < TRAVEL_COOLDOWN)
            return;

        if (owner == null)
            return;
        // An owner with no warps yields an empty list; the loop then never runs and the player is
        // told there is nowhere to go.
        List<GlobalPos> list = get(player.serverLevel()).warps.getOrDefault(owner.getUUID(), List.of());
        GlobalPos here = GlobalPos.of(player.level().dimension(), pos);
        // start is -1 when this painting is not in the list, and the loop then scans from index 0.
        int start = list.indexOf(here);

        // Visits every entry once, starting just after this painting and wrapping with floorMod.
        // Example: with three warps and start 1 the order is 2, 0, 1, and index 1 is skipped as
        // the current painting.
        for (int i = 1; i <= list.size(); i++) {
            GlobalPos next = list.get(Math.floorMod(start + i, list.size()));
            if (next.equals(here))
                continue;
            ServerLevel level = player.server.getLevel(next.dimension());
            // Entries whose dimension is not loaded, whose block is no longer a display, or whose
            // spell is no longer a warp are passed over but stay in the list.
            if (level == null || !(level.getBlockEntity(next.pos()) instanceof ArtDisplayBlockEntity target))
                continue;
            if (!isWarp(target.getSpell()))
                continue;

            // A refused payment ends the attempt at the first valid target instead of trying the
            // next one.
            if (!payFor(owner, display)) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.art.warp.no_mp")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            Direction facing = target.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
            // The player lands centred on the block in front of the target painting, turned toward
            // the painting's FACING direction.
            BlockPos out = next.pos().relative(facing);
            player.serverLevel().sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(),
                    40, 0.4, 0.8, 0.4, 0.3);
            player.teleportTo(level, out.getX() + 0.5, out.getY(), out.getZ() + 0.5, facing.toYRot(), 0);
            level.sendParticles(ParticleTypes.PORTAL, out.getX() + 0.5, out.getY() + 1, out.getZ() + 0.5, 40, 0.4, 0.8, 0.4,
                    0.3);
            level.playSound(null, out, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
            // The cooldown timestamp is written only after a successful jump, from the destination
            // level's game time.
            player.getPersistentData().putLong("fate_warp_at", level.getGameTime());
            return;
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.art.warp.none")
                .withStyle(ChatFormatting.GRAY), true);
    }

    /**
     * Whether the artist can pay for the jump: the Imaginary Number Fine Arts cost of the copied spell, scaled by the
     * artwork's MP factor. Only magic spells are checked against the owner's energy.
     */
    private static boolean payFor(ServerPlayer owner, ArtDisplayBlockEntity display) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(display.getSpell()));
        // A spell id that names no registered skill refuses the jump.
        if (skill == null)
            return false;
        // The owner must know the spell and have Imaginary Number Fine Arts.
        ManasSkillInstance own = SkillAPI.getSkillsFrom(owner).getSkill(skill).orElse(null);
        if (own == null
                || SkillAPI.getSkillsFrom(owner).getSkill((ManasSkill) PersonalFateSkill.IMAGINARY_NUMBER_FINE_ARTS.get()).isEmpty())
            return false;
        // Example: a Fine Arts cost of 200 for the owner's instance and an MP factor of 1.5 give
        // 300.
        double cost = ImaginaryNumberFineArtsSkill.cost(owner, own)
                * Artwork.mpFactor(display.getArt());
        // Only spells that are Magic are checked against the owner's energy with this cost; for
        // other skills, knowing the spell and Fine Arts is enough.
        if ((Object) skill instanceof Magic && EnergyHelper.isOutOfEnergy(owner, 0, cost))
            return false;
        return true;
    }

    // ------------------------------------------------------------------ NBT

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each owner becomes one key, its UUID as a string, holding a list of positions encoded
        // through GlobalPos.CODEC; a position that fails to encode is left out.
        warps.forEach((owner, list) -> {
            ListTag out = new ListTag();
            for (GlobalPos pos : list)
                GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, pos).result().ifPresent(out::add);
            tag.put(owner.toString(), out);
        });
        return tag;
    }

    private static ArtSpecials load(CompoundTag tag, HolderLookup.Provider registries) {
        ArtSpecials data = new ArtSpecials();
        // Every key is read back as an owner UUID, with list type 10 selecting compound entries;
        // positions that fail to decode are dropped.
        for (String key : tag.getAllKeys()) {
            List<GlobalPos> list = new ArrayList<>();
            for (Tag t : tag.getList(key, 10)) // CompoundTag
                GlobalPos.CODEC.parse(NbtOps.INSTANCE, t).result().ifPresent(list::add);
            data.warps.put(UUID.fromString(key), list);
        }
        return data;
    }
}
