// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server. The server runs in
// the same process, so what the host's packets would carry is taken from the server's objects here.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ClientPacketListener {
    /** The server's view distance in chunks: entities and block entities further away are not sent. */
    private static final int VIEW_DISTANCE = 10;

    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    /** Server entity id to the client's copy, for each entity the client tracks. */
    private final Map<Integer, Entity> tracked = new LinkedHashMap<>();
    /** The block entities the client was sent, with the update tag last applied. */
    private final Map<BlockPos, CompoundTag> blockEntities = new LinkedHashMap<>();
    /** For each chunk in view: per section, the server's and then the client's change count when it was last sent. */
    private final Map<ChunkPos, int[]> sentSections = new HashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private Vec3 lastPosition;
    private float lastYRot;
    private float lastXRot;
    private int lastSelected;
    private boolean lastShiftKeyDown;
    private boolean lastSprinting;

    /** The connection of this client to the in-process server, where it plays as the given player. */
    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /** The recipes the server sent on joining (its client level's recipes). */
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** The server's player at the other end: what this client sends is handled for it. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /**
     * The login, as the integrated client handles it: a client level for the player's dimension, a
     * local player with the player's profile and entity id, the game mode, and the camera on the
     * player; then everything the server sends on joining.
     */
    public void handleLogin() {
        minecraft.setConnection(this);
        recipeManager.replaceRecipes(serverPlayer.server.getRecipeManager().getRecipes());
        enterLevel();
        minecraft.gameMode = new MultiPlayerGameMode(serverPlayer);
        tick();
    }

    /** A fresh client level of the player's dimension with a new local player in it (on login, and on each change of dimension). */
    private void enterLevel() {
        ServerLevel level = serverPlayer.serverLevel();
        for (Entity copy : tracked.values()) copy.discard();
        tracked.clear();
        blockEntities.clear();
        sentSections.clear();
        minecraft.level = new ClientLevel(level.dimension(), level.dimensionType());
        LocalPlayer player = new LocalPlayer(minecraft.level, serverPlayer.getGameProfile(), this);
        player.setId(serverPlayer.getId());
        minecraft.level.addFreshEntity(player);
        minecraft.player = player;
        minecraft.setCameraEntity(player);
        lastPosition = null;
        lastSelected = -1;
        syncStorages(serverPlayer, player, true);
    }

    /**
     * One tick of the connection: first what the client sends (its turn, hotbar slot, sneaking and
     * sprinting), then what the server sends: the time, its moves of the player, the player's
     * state, inventory, open menu and storages, the online players, and the entities, blocks and
     * block entities around the player.
     */
    public void tick() {
        LocalPlayer player = minecraft.player;
        if (lastPosition != null) sendPosition(player);
        if (serverPlayer.level().dimension() != minecraft.level.dimension()) {
            enterLevel();
            player = minecraft.player;
        }
        minecraft.level.getLevelData().setGameTime(serverPlayer.level().getGameTime());
        minecraft.level.getLevelData().setDayTime(serverPlayer.level().getDayTime());
        if (lastPosition == null || !lastPosition.equals(serverPlayer.position()) || lastYRot != serverPlayer.getYRot()
                || lastXRot != serverPlayer.getXRot()) {
            player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
            lastPosition = serverPlayer.position();
            lastYRot = serverPlayer.getYRot();
            lastXRot = serverPlayer.getXRot();
        }
        syncEntity(serverPlayer, player);
        if (player.isUsingItem() && !serverPlayer.isUsingItem()) player.stopUsingItem();
        syncInventory(serverPlayer.getInventory(), player.getInventory());
        if (serverPlayer.getInventory().selected != lastSelected) {
            player.getInventory().selected = serverPlayer.getInventory().selected;
            lastSelected = player.getInventory().selected;
        }
        player.experienceLevel = serverPlayer.experienceLevel;
        player.experienceProgress = serverPlayer.experienceProgress;
        player.totalExperience = serverPlayer.totalExperience;
        syncMenu();
        syncStorages(serverPlayer, player, false);
        syncPlayers();
        trackEntities();
        sendChunks();
        sendBlockEntities();
    }

    /** What the client changed itself: its turn, hotbar slot, sneaking and sprinting, and its movement keys go to the server. */
    private void sendPosition(LocalPlayer player) {
        if (player.isShiftKeyDown() != lastShiftKeyDown) {
            lastShiftKeyDown = player.isShiftKeyDown();
            serverPlayer.setShiftKeyDown(lastShiftKeyDown);
        }
        if (player.isSprinting() != lastSprinting) {
            lastSprinting = player.isSprinting();
            serverPlayer.setSprinting(lastSprinting);
        }
        if (player.getYRot() != lastYRot || player.getXRot() != lastXRot) {
            serverPlayer.setYRot(player.getYRot());
            serverPlayer.setXRot(player.getXRot());
            serverPlayer.setYHeadRot(player.getYRot());
            lastYRot = player.getYRot();
            lastXRot = player.getXRot();
        }
        if (player.getInventory().selected != lastSelected) {
            serverPlayer.getInventory().selected = player.getInventory().selected;
            lastSelected = player.getInventory().selected;
        }
        // Its movement keys go to the server, where the player travels by them or they steer its mount (the host's player input packet).
        serverPlayer.setPlayerInput(player.input.leftImpulse, player.input.forwardImpulse, player.input.jumping, player.input.shiftKeyDown);
    }

    // ---- menus ----

    /**
     * The server opened a menu: the client makes its own copy of the menu from the menu's type
     * (reading the extra data the server wrote) and opens the screen registered for that type.
     */
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData) {
        MenuScreens.create(type, minecraft, containerId, title, extraData);
        syncMenu();
    }

    /** The server closed the open menu: the client closes it and its screen. */
    public void handleContainerClose(int containerId) {
        if (minecraft.player.containerMenu.containerId == containerId) minecraft.player.clientSideCloseContainer();
    }

    /** Tells the server that the client closed the menu. */
    public void sendContainerClose(int containerId) {
        serverPlayer.connection.handleContainerClose(containerId);
    }

    /** The open menu's slots, cursor and data as the server's copy has them (the host sends them when they change). */
    private void syncMenu() {
        AbstractContainerMenu server = serverPlayer.containerMenu;
        AbstractContainerMenu client = minecraft.player.containerMenu;
        if (server != serverPlayer.inventoryMenu && client.containerId == server.containerId) server.sendAllDataToRemote(client);
    }

    private static void syncInventory(Inventory server, Inventory client) {
        for (int i = 0; i < server.getContainerSize(); i++) {
            if (!same(server.getItem(i), client.getItem(i))) client.setItem(i, server.getItem(i).copy());
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    // ---- players ----

    /** The online players (the tab list): everyone on the server, each entry kept while they stay. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        return players.values();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    private void syncPlayers() {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : serverPlayer.server.getPlayerList().getPlayers()) {
            GameProfile profile = player.getGameProfile();
            online.add(profile.getId());
            players.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile));
        }
        players.keySet().retainAll(online);
    }

    // ---- entities ----

    /**
     * The entities of the player's level within their tracking range (at most the view distance)
     * are sent to the client: a new one is added to the client level (another player as a
     * RemotePlayer) and the server announces PlayerEvent.StartTracking; a tracked one follows its
     * server entity; one gone or out of range is removed.
     */
    private void trackEntities() {
        ServerLevel level = serverPlayer.serverLevel();
        Set<Integer> seen = new HashSet<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity == serverPlayer || !inTrackingRange(entity)) continue;
            Entity copy = tracked.get(entity.getId());
            if (copy == null) {
                copy = addEntity(entity);
                if (copy == null) continue;
                tracked.put(entity.getId(), copy);
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(serverPlayer, entity));
                syncStorages(entity, copy, true);
            } else {
                moveEntity(entity, copy);
                syncStorages(entity, copy, false);
            }
            seen.add(entity.getId());
            syncEntity(entity, copy);
        }
        tracked.entrySet().removeIf(e -> {
            if (seen.contains(e.getKey())) return false;
            e.getValue().discard();
            return true;
        });
    }

    /** Whether the server sends this client the entity: it is in the player's level within its tracking range. */
    public boolean tracks(Entity entity) {
        return entity.level() == serverPlayer.level() && inTrackingRange(entity);
    }

    private boolean inTrackingRange(Entity entity) {
        double range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE) * 16;
        return Math.abs(entity.getX() - serverPlayer.getX()) <= range && Math.abs(entity.getZ() - serverPlayer.getZ()) <= range;
    }

    /** The client's copy of a newly tracked entity: same type, id, uuid and place (null when the type cannot be made). */
    private Entity addEntity(Entity entity) {
        Entity copy = entity instanceof Player player
                ? new RemotePlayer(minecraft.level, player.getGameProfile())
                : entity.getType().create(minecraft.level);
        if (copy == null) return null;
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        if (copy instanceof LivingEntity living && entity instanceof LivingEntity server) {
            living.setYHeadRot(server.getYHeadRot());
            living.setYBodyRot(server.yBodyRot);
        }
        minecraft.level.addFreshEntity(copy);
        return copy;
    }

    /** A move: the last place is kept for drawing between ticks. */
    private static void moveEntity(Entity entity, Entity copy) {
        copy.xo = copy.xOld = copy.getX();
        copy.yo = copy.yOld = copy.getY();
        copy.zo = copy.zOld = copy.getZ();
        copy.yRotO = copy.getYRot();
        copy.xRotO = copy.getXRot();
        copy.setPos(entity.getX(), entity.getY(), entity.getZ());
        copy.setYRot(entity.getYRot());
        copy.setXRot(entity.getXRot());
        if (copy instanceof LivingEntity living && entity instanceof LivingEntity server) {
            living.setYHeadRot(server.getYHeadRot());
            living.setYBodyRot(server.yBodyRot);
        }
    }

    /**
     * What the host keeps in step for a tracked entity: its motion, age, synced data and shown
     * state (name, invisibility, pose, and the sneaking and sprinting that the local player decides
     * itself) and, for a living one, its attributes, health, effects and equipment (the local
     * player's come with its inventory).
     */
    private static void syncEntity(Entity entity, Entity copy) {
        copy.setDeltaMovement(entity.getDeltaMovement());
        copy.tickCount = entity.tickCount;
        copy.getEntityData().assignValues(entity.getEntityData().packAll());
        copy.setCustomName(entity.getCustomName());
        copy.setCustomNameVisible(entity.isCustomNameVisible());
        copy.setInvisible(entity.isInvisible());
        copy.setPose(entity.getPose());
        if (!(copy instanceof LocalPlayer)) {
            copy.setShiftKeyDown(entity.isShiftKeyDown());
            copy.setSprinting(entity.isSprinting());
        }
        if (!(entity instanceof LivingEntity server) || !(copy instanceof LivingEntity living)) return;
        for (AttributeInstance attribute : server.getAttributes().getInstances()) {
            AttributeInstance mine = living.getAttribute(attribute.getAttribute());
            if (mine == null || (mine.getBaseValue() == attribute.getBaseValue() && mine.getModifiers().equals(attribute.getModifiers()))) continue;
            for (AttributeModifier modifier : List.copyOf(mine.getModifiers())) mine.removeModifier(modifier.id());
            mine.setBaseValue(attribute.getBaseValue());
            for (AttributeModifier modifier : attribute.getModifiers()) mine.addTransientModifier(modifier);
        }
        living.setHealth(server.getHealth());
        for (MobEffectInstance effect : List.copyOf(living.getActiveEffects())) {
            if (!server.hasEffect(effect.getEffect())) living.removeEffectNoUpdate(effect.getEffect());
        }
        for (MobEffectInstance effect : server.getActiveEffects()) {
            MobEffectInstance mine = living.getEffect(effect.getEffect());
            if (mine == null || mine.getDuration() != effect.getDuration() || mine.getAmplifier() != effect.getAmplifier()) {
                living.forceAddEffect(new MobEffectInstance(effect), null);
            }
        }
        if (copy instanceof LocalPlayer) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!same(server.getItemBySlot(slot), living.getItemBySlot(slot))) living.setItemSlot(slot, server.getItemBySlot(slot).copy());
        }
    }

    /**
     * The skill, race and energy storages of a living entity as the host's sync sends them: the
     * whole storage (saved to NBT and loaded by the client's copy) when the server marked it
     * changed, or when the client first sees the entity.
     */
    private static void syncStorages(Entity entity, Entity copy, boolean all) {
        if (!(entity instanceof LivingEntity server) || !(copy instanceof LivingEntity living)) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(server);
        if (all || skills.isDirty()) {
            CompoundTag tag = new CompoundTag();
            skills.save(tag);
            SkillAPI.getSkillsFrom(living).load(tag);
            skills.resetDirty();
        }
        RaceStorage race = RaceAPI.getRaceFrom(server);
        if (all || race.isDirty()) {
            CompoundTag tag = new CompoundTag();
            race.save(tag);
            RaceAPI.getRaceFrom(living).load(tag);
            race.resetDirty();
        }
        IExistence existence = TensuraStorages.getExistenceFrom(server);
        if (all || existence.isDirty()) {
            TensuraStorages.getExistenceFrom(living).load(existence.save());
            existence.resetDirty();
        }
    }

    // ---- blocks ----

    /**
     * The blocks of the chunks within view distance of the player reach the client level as the
     * host sends them: a section sent again when the server changed it since (or the client changed
     * its copy itself), each differing state put in the client's chunk, which makes or drops the
     * client's block entities. A chunk that leaves the view is forgotten: its blocks turn to air.
     */
    private void sendChunks() {
        ServerLevel level = serverPlayer.serverLevel();
        int cx = serverPlayer.getBlockX() >> 4;
        int cz = serverPlayer.getBlockZ() >> 4;
        Set<ChunkPos> seen = new HashSet<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            ChunkPos pos = chunk.getPos();
            if (Math.abs(pos.x - cx) > VIEW_DISTANCE || Math.abs(pos.z - cz) > VIEW_DISTANCE) continue;
            seen.add(pos);
            LevelChunk mine = minecraft.level.getChunk(pos.x, pos.z);
            LevelChunkSection[] from = chunk.getSections();
            int[] sent = sentSections.computeIfAbsent(pos, p -> new int[from.length * 2]);
            for (int i = 0; i < from.length; i++) {
                if (from[i].changes() == sent[2 * i] && mine.getSections()[i].changes() == sent[2 * i + 1]) continue;
                copySection(from[i], mine, i);
                sent[2 * i] = from[i].changes();
                sent[2 * i + 1] = mine.getSections()[i].changes();
            }
        }
        sentSections.keySet().removeIf(pos -> {
            if (seen.contains(pos)) return false;
            LevelChunk mine = minecraft.level.getChunk(pos.x, pos.z);
            for (int i = 0; i < mine.getSections().length; i++) copySection(new LevelChunkSection(), mine, i);
            return true;
        });
    }

    /** Puts each state of the section that differs from the chunk's section of that index in the chunk. */
    private static void copySection(LevelChunkSection from, LevelChunk to, int index) {
        LevelChunkSection mine = to.getSections()[index];
        if (from.hasOnlyAir() && mine.hasOnlyAir()) return;
        int baseY = to.getSectionYFromSectionIndex(index) << 4;
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            BlockState state = from.getBlockState(x, y, z);
            if (mine.getBlockState(x, y, z) != state)
                to.setBlockState(new BlockPos(to.getPos().getMinBlockX() + x, baseY + y, to.getPos().getMinBlockZ() + z), state, false);
        }
    }

    // ---- block entities ----

    /**
     * The block entities of the chunks within view distance of the player reach the client level
     * as the host sends them: with its chunk (whose blocks made the client's block entity), the
     * block entity's update tag is applied to the client's block entity; afterwards, when the
     * server's changes, the block entity's update packet (if it has one) reaches the client's
     * block entity.
     */
    private void sendBlockEntities() {
        ServerLevel level = serverPlayer.serverLevel();
        ClientLevel client = minecraft.level;
        int cx = serverPlayer.getBlockX() >> 4;
        int cz = serverPlayer.getBlockZ() >> 4;
        Set<BlockPos> seen = new HashSet<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            if (Math.abs(chunk.getPos().x - cx) > VIEW_DISTANCE || Math.abs(chunk.getPos().z - cz) > VIEW_DISTANCE) continue;
            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                BlockPos pos = be.getBlockPos();
                seen.add(pos);
                CompoundTag tag = be.getUpdateTag(level.registryAccess());
                CompoundTag sent = blockEntities.put(pos, tag);
                BlockEntity mine = client.getBlockEntity(pos);
                if (mine == null) continue;
                if (sent == null) mine.handleUpdateTag(tag, client.registryAccess());
                else if (!tag.equals(sent) && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)
                    mine.onDataPacket(new Connection(), packet, client.registryAccess());
            }
        }
        blockEntities.keySet().retainAll(seen);
    }
}
