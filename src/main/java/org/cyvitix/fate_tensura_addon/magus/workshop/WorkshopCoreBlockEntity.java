package org.cyvitix.fate_tensura_addon.magus.workshop;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.entity.magus.GreaterHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.work.ForgeWork;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * One workshop, one core. It owns the magic-field pool, grades the shell against
 * {@link WorkshopBlueprint} and tends the workshop's extensions. Its {@code facing} is the
 * workshop's front, and the footprint is derived from that direction.
 */
public class WorkshopCoreBlockEntity extends BlockEntity implements FieldPool {

    /** Ticks between grade checks. */
    public static final int CHECK_INTERVAL = 100;

    /** Capacity of the pool without batteries. */
    public static final int POOL_CAPACITY = 100_000;
    /** Magicule fed to the owner each second from grade 3 on. */
    public static final int OWNER_REGEN = 200;
    /** Capacity one magic battery lends. */
    public static final int BATTERY_CAPACITY = 100_000;
    /** Extra magicule fed to the owner each second per battery standing by. */
    public static final int BATTERY_REGEN = 1_000;

    @Nullable
    private UUID owner;
    private int grade;
    /** The stored magicule itself. Charging fills it; draws drain it. */
    private int pool;
    /** Magic batteries standing by, keyed by position, with the game time each was last seen. */
    private final Map<BlockPos, Long> batteries = new HashMap<>();
    /** Progress counters earned for the owner that are not yet paid out; paid on the next check. */
    private final CompoundTag pendingCounts = new CompoundTag();
    private int generating;
    private int using;
    /** {@code generating} and {@code using} as of the last full second. */
    private int generated;
    private int used;
    /** The {@link MagusRace} stage the owner had when this workshop last checked. */
    private int ownerStage;

    /** Banks a progress counter for the owner, paid out on the next check. */
    public void addPendingCount(String counter, int n) {
        // An absent counter reads as 0, so the first add stores n.
        pendingCounts.putInt(counter, pendingCounts.getInt(counter) + n);
        setChanged();
    }

    /**
     * Each extension's commissioned tier and its built tier, indexed by {@link WorkshopExtension#ordinal()}.
     * The commissioned tier rises when a tier is commissioned; the built tier follows in {@link #check}
     * once that tier stands in the world. A save without them reads back as zero.
     */
    private final int[] extensionTier = new int[WorkshopExtension.values().length];
    private final int[] extensionBuilt = new int[WorkshopExtension.values().length];
    /** Ticks a Hipokute must sit unchanged before it counts as ready. */
    public static final int HIPOKUTE_STAGE_TICKS = 7200;

    /** The commissioned tier of one extension. */
    public int extensionTier(WorkshopExtension kind) {
        return extensionTier[kind.ordinal()];
    }

    /** The built tier of one extension: the tier that currently stands in the world. */
    public int extensionBuilt(WorkshopExtension kind) {
        return extensionBuilt[kind.ordinal()];
    }

    /** The blueprints still being worked towards: the next grade plus each commissioned extension tier. */
    public List<WorkshopBlueprint> plans() {
        List<WorkshopBlueprint> plans = new ArrayList<>();
        // At grade 4 the grade-4 blueprint stays in the plans, so its shell keeps being
        // maintained.
        plans.add(WorkshopBlueprint.forGrade(Math.min(4, grade + 1)));
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            if (extensionTier(kind) > 0) plans.add(kind.blueprint(extensionTier(kind)));
        }
        return plans;
    }

    /** What actually stands: every reached grade plus each fully built extension. */
    public List<WorkshopBlueprint> builtPlans() {
        List<WorkshopBlueprint> plans = new ArrayList<>();
        for (int g = 1; g <= Math.min(grade, 4); g++) plans.add(WorkshopBlueprint.forGrade(g));
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            // An extension whose next tier is commissioned but unfinished drops out entirely,
            // including its lower built tier, because built must reach the commissioned tier.
            if (extensionBuilt(kind) > 0 && extensionBuilt(kind) >= extensionTier(kind)) {
                plans.add(kind.blueprint(extensionBuilt(kind)));
            }
        }
        return plans;
    }

    /** Every known Hipokute, with the game time its current state began. */
    private final Map<BlockPos, Long> hipokuteSince = new HashMap<>();

    /** A Hipokute changed: its clock restarts. */
    public void hipokuteChanged(BlockPos pos) {
        // With no level the clock is not started, though the entity is still marked changed.
        if (level != null) hipokuteSince.put(pos.immutable(), level.getGameTime());
        setChanged();
    }

    /** A Hipokute not yet known starts its clock now and is not ready. */
    public boolean hipokuteReady(BlockPos pos) {
        if (level == null) return false;
        Long since = hipokuteSince.get(pos);
        // A first sighting starts the clock, so a Hipokute first queried is never ready at once.
        if (since == null) {
            hipokuteChanged(pos);
            return false;
        }
        // 7,200 ticks is six minutes at 20 ticks a second.
        return level.getGameTime() - since >= HIPOKUTE_STAGE_TICKS;
    }

    public void hipokuteGone(BlockPos pos) {
        // Marked changed only if the position was known.
        if (hipokuteSince.remove(pos) != null) setChanged();
    }

    /** The theme the castle wears. */
    private CastleTheme theme = CastleTheme.AS_BUILT;

    public CastleTheme theme() {
        return theme;
    }

    /** Steps the theme one place round. */
    public void cycleTheme(ServerPlayer player) {
        theme = theme.next();
        setChanged();
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.workshop.theme",
                Component.translatable("fate_tensura_addon.workshop.theme." + theme.key()))
            .withStyle(ChatFormatting.GOLD), false);
    }

    /** Game time of the last build-work survey. */
    private long buildCheckedAt = Long.MIN_VALUE;

    /** The answer of the last survey. */
    private boolean buildWork;

    /**
     * Whether any plan still has a part missing that builders are not lacking, or a built plan has
     * bare floors. Resurveyed at most every 100 ticks.
     */
    public boolean buildWork(ServerLevel level) {
        // The quiet window set by nothingToBuild short-circuits before any survey or cache
        // refresh.
        if (level.getGameTime() < nothingToBuildUntil) return false;
        if (buildCheckedAt == Long.MIN_VALUE || level.getGameTime() - buildCheckedAt >= 100) {
            buildCheckedAt = level.getGameTime();
            long now = level.getGameTime();
            // Expired lacks are dropped before the survey, so those parts count as work again.
            lacking.values().removeIf(t -> t <= now);
            // A missing slot counts as work only when its part key is not lacked. Bare floors
            // count only while "floor" is not lacked.
            buildWork = plans().stream()
                .anyMatch(bp -> bp.missing(level, worldPosition, front()).stream()
                    .anyMatch(s -> !lacking.containsKey(partKey(s))))
                || !lacking.containsKey("floor")
                    && builtPlans().stream().anyMatch(bp -> !bp.bareFloors(level, worldPosition, front()).isEmpty());
        }
        return buildWork;
    }

    /** Parts that could not be supplied, keyed by {@link #partKey}, with the game time until which they are skipped. */
    private final Map<String, Long> lacking = new HashMap<>();
    /** Game time until which surveys report nothing to build. */
    private long nothingToBuildUntil;
    /** Ticks an empty survey keeps the grounds quiet: doubles up to 6000, reset once something is built. */
    private int nothingBackoff = 600;

    public void nothingToBuild(long now) {
        // A repeat call inside the window is ignored, so the backoff doubles once per quiet
        // period: 600, 1200, 2400, 4800, then capped at 6000.
        if (now < nothingToBuildUntil) return;
        nothingToBuildUntil = now + nothingBackoff;
        nothingBackoff = Math.min(nothingBackoff * 2, 6000);
    }

    /** Something was built: the next empty survey rests for the base time again. */
    public void builtSomething() {
        nothingBackoff = 600;
    }

    /** Records that {@code part} cannot be supplied until {@code until}, and forces a fresh survey. */
    public void lack(String part, long until) {
        // Keeps the later of two deadlines for the same part.
        lacking.merge(part, until, Math::max);
        buildCheckedAt = Long.MIN_VALUE;
    }

    /** The key a slot's part is lacked under: roofs split into sloped and flat, other parts by name. */
    public static String partKey(WorkshopBlueprint.Slot slot) {
        if (slot.part() == WorkshopBlueprint.Part.ROOF) {
            // A roof slot with a facing is sloped; one without a facing is flat.
            return slot.facing() != null ? "roof_slope" : "roof_flat";
        }
        return slot.part().name().toLowerCase(Locale.ROOT);
    }

    /** Where infrastructure may walk: every grade's footprint plus every extension's full area. */
    private List<AABB> grounds;

    /** Game time {@link #grounds} was last computed; it is recomputed after a minute. */
    private long groundsAt = Long.MIN_VALUE;

    public List<AABB> grounds() {
        long now = level == null ? 0 : level.getGameTime();
        // Grounds cover all four grades and tier-3 extension areas regardless of what is built, so
        // they do not shift as the workshop grows. With no level, the time reads as 0.
        if (grounds == null || now - groundsAt > 1200) {
            List<AABB> boxes = new ArrayList<>();
            for (int g = 1; g <= 4; g++) {
                boxes.add(WorkshopBlueprint.forGrade(g).bounds(worldPosition, front()).inflate(1));
            }
            for (WorkshopExtension kind : WorkshopExtension.values()) {
                boxes.add(kind.area(worldPosition, front(), 3));
            }
            grounds = boxes;
            groundsAt = now;
        }
        return grounds;
    }

    /** Whether {@code pos} lies within the grounds. */
    public boolean onGrounds(BlockPos pos) {
        for (AABB box : grounds()) if (box.contains(pos.getCenter())) return true;
        return false;
    }

    public List<AABB> extensionAreas() {
        List<AABB> areas = new ArrayList<>();
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            if (extensionTier(kind) > 0) areas.add(kind.area(worldPosition, front(), extensionTier(kind)));
        }
        return areas;
    }

    /** Commissions the next tier of an extension, or says why not. Returns the new tier, or 0 if refused. */
    public int commission(ServerLevel level, ServerPlayer player, WorkshopExtension kind, int charters) {
        // Refusal reasons are checked in this order: maxed at 3, current tier unfinished, grade
        // below the next tier, too few charters. Example: tier 2 needs grade 2 and two charters.
        int at = extensionTier(kind), next = at + 1;
        String why = null;
        if (at >= 3) why = "maxed";
        else if (at > 0 && !kind.blueprint(at).missing(level, worldPosition, front()).isEmpty()) why = "unfinished";
        else if (grade < next) {
            why = "grade";
        } else if (charters < next) why = "charters";
        if (why != null) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.extension.refused." + why,
                    Component.translatable("fate_tensura_addon.extension." + kind.key()), next)
                .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        extensionTier[kind.ordinal()] = next;
        // A new tier is new work: wake the builders.
        nothingToBuildUntil = 0;
        setChanged();
        // Sync the new tier to clients.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1, 0.9F);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.extension.commissioned",
                Component.translatable("fate_tensura_addon.extension." + kind.key()), next)
            .withStyle(ChatFormatting.GOLD), false);
        return next;
    }

    /**
     * From grade 3, fully built extensions work on their own, paid from the pool: the forge is
     * hurried, the garden's crops get extra random ticks, and the stables age their animals.
     */
    private void tendExtensions(ServerLevel level) {
        if (grade < 3) return;
        // Runs once a second, so the forge is hurried by 20 each second.
        if (extensionBuilt(WorkshopExtension.FORGE) >= 3) ForgeWork.hurry(level, this, 20);
        if (extensionBuilt(WorkshopExtension.GARDEN) >= 3) {
            WorkshopBlueprint bp = WorkshopExtension.GARDEN.blueprint(3);
            List<WorkshopBlueprint.Slot> beds = bp.slots().stream()
                .filter(s -> s.part() == WorkshopBlueprint.Part.SOIL || s.part() == WorkshopBlueprint.Part.GROUND).toList();
            // Twelve probes a second at 20 magicule each.
            for (int i = 0; i < 12 && !beds.isEmpty(); i++) {
                // The crop is the block above the bed slot.
                BlockPos crop = bp.worldPos(worldPosition, front(), beds.get(level.random.nextInt(beds.size()))).above();
                BlockState state = level.getBlockState(crop);
                // The pool is checked first so a tick is never given without payment. Grade 3 is
                // already assured, so draw pays.
                if (state.isRandomlyTicking() && pool >= 20) {
                    draw(20);
                    state.randomTick(level, crop, level.random);
                }
            }
        }
        if (extensionBuilt(WorkshopExtension.STABLES) >= 3) {
            AABB area = WorkshopExtension.STABLES.area(worldPosition, front(), 3);
            for (Animal animal : level.getEntitiesOfClass(Animal.class, area, LivingEntity::isAlive)) {
                // Age 0 needs nothing. Each animal served costs 10 magicule a second.
                if (animal.getAge() == 0 || pool < 10) continue;
                draw(10);
                // Babies are aged up. A positive age, the breeding cooldown, is cut by 80 ticks
                // and never goes below 0.
                if (animal.getAge() < 0) animal.ageUp(4); else animal.setAge(Math.max(0, animal.getAge() - 80));
            }
        }
    }

    public WorkshopCoreBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.WORKSHOP_CORE_BE.get(), pos, state);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        setChanged();
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public int grade() {
        return grade;
    }

    public Direction front() {
        return getBlockState().getValue(WorkshopCoreBlock.FACING);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WorkshopCoreBlockEntity core) {
        if (!(level instanceof ServerLevel server)) return;
        // Order matters once a second. regenOwner runs before the counters roll over, so what it
        // takes counts toward the second just ended, and it sees batteries that have not yet been
        // pruned. tendExtensions runs after the reset, so its draws count toward the next second.
        if (level.getGameTime() % 20 == 0) {
            // The owner is fed from grade 3 on, or while any battery stands by.
            if (core.grade >= 3 || !core.batteries.isEmpty()) core.regenOwner(server);
            core.generated = core.generating;
            core.used = core.using;
            core.using = core.generating = 0;
            // A battery not seen for 60 ticks drops out.
            long now = level.getGameTime();
            core.batteries.values().removeIf(seen -> now - seen > 60);
            // The capacity may have fallen below the store.
            if (core.pool > core.capacity()) core.pool = core.capacity();
            core.tendExtensions(server);
        }
        // Adding the packed position staggers cores so they don't all check on the same tick. A
        // negative sum still hits a zero remainder once in every 100 consecutive ticks, so each
        // core checks every 100 ticks.
        if ((level.getGameTime() + pos.asLong()) % CHECK_INTERVAL != 0) return;
        core.check(server, null);
    }

    /** The core whose workshop contains {@code pos}. */
    @Nullable
    public static WorkshopCoreBlockEntity at(ServerLevel level, BlockPos pos) {
        Workshops.Entry entry = Workshops.containing(level, pos);
        // A registry entry whose core block entity is absent or of another type yields null.
        return entry != null && level.getBlockEntity(entry.core()) instanceof WorkshopCoreBlockEntity core
            ? core : null;
    }

    /** The core whose workshop or grounds cover {@code pos}. */
    @Nullable
    public static WorkshopCoreBlockEntity serving(ServerLevel level, BlockPos pos) {
        WorkshopCoreBlockEntity in = at(level, pos);
        if (in != null) return in;
        String dim = level.dimension().location().toString();
        for (Workshops.Entry entry : Workshops.all(level.getServer())) {
            // The squared-distance test (96 × 96 = 9,216) skips far cores before fetching their
            // block entity and grounds.
            if (!entry.dimension().equals(dim) || entry.core().distSqr(pos) > 96 * 96) continue;
            if (level.getBlockEntity(entry.core()) instanceof WorkshopCoreBlockEntity core && core.onGrounds(pos)) {
                return core;
            }
        }
        return null;
    }

    /** The core whose workshop contains {@code pos}, else the nearest core within 32 blocks in this dimension. */
    @Nullable
    public static WorkshopCoreBlockEntity atOrNear(ServerLevel level, BlockPos pos) {
        WorkshopCoreBlockEntity in = at(level, pos);
        if (in != null) return in;
        String dim = level.dimension().location().toString();
        Workshops.Entry best = null;
        // 32 × 32 = 1,024 squared blocks. Strict < keeps the first entry found on a tie.
        double bestD = 32.0 * 32.0;
        for (Workshops.Entry entry : Workshops.all(level.getServer())) {
            double d = entry.core().distSqr(pos);
            if (entry.dimension().equals(dim) && d < bestD) {
                best = entry;
                bestD = d;
            }
        }
        return best != null && level.getBlockEntity(best.core()) instanceof WorkshopCoreBlockEntity core
            ? core : null;
    }

    /** The stored magicule. */
    public int pool() {
        return pool;
    }

    /** Base capacity plus one battery's worth per battery standing by. */
    public int capacity() {
        return POOL_CAPACITY + BATTERY_CAPACITY * batteries.size();
    }

    /** A magic battery reports in at {@code pos}. */
    public void batteryStandsBy(BlockPos pos, long now) {
        // Stored immutable because callers may pass a mutable position. A later report only
        // refreshes the time.
        batteries.put(pos.immutable(), now);
    }

    /** Magicule brought into the pool in the last second. */
    public int generatedPerSecond() {
        return generated;
    }

    /** Magicule taken out of the pool in the last second. */
    public int usedPerSecond() {
        return used;
    }

    /** Adds magicule to the pool up to capacity; returns the amount taken. */
    public int charge(int amount) {
        // Returns 0 for a negative amount, and also while the store sits above capacity before the
        // next clamp.
        int taken = Math.max(0, Math.min(amount, capacity() - pool));
        if (taken > 0) {
            pool += taken;
            generating += taken;
            setChanged();
        }
        return taken;
    }

    /** Workshop tools draw from the pool only from grade 3 on. */
    @Override
    public int draw(int amount) {
        // The grade gate is here only. regenOwner calls take directly, so batteries feed the owner
        // even below grade 3.
        if (grade < 3) return 0;
        return take(amount);
    }

    /** Removes magicule from the pool and counts it as used. */
    private int take(int amount) {
        // A negative amount gives 0. The pool never goes below 0.
        int given = Math.max(0, Math.min(amount, pool));
        if (given > 0) {
            pool -= given;
            using += given;
            setChanged();
        }
        return given;
    }

    /** Feeds the owner from the pool while they stand inside this workshop. */
    private void regenOwner(ServerLevel level) {
        // The owner must be online in this level and standing in the workshop registered to this
        // very core, not merely in some workshop.
        if (owner == null || !(level.getPlayerByUUID(owner) instanceof ServerPlayer player)) return;
        Workshops.Entry in = Workshops.containing(level, player.blockPosition());
        if (in == null || !in.core().equals(worldPosition)) return;
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence == null) return;
        double max = player.getAttributeValue(TensuraAttributes.MAX_MAGICULE);
        // Example: grade 3 with two batteries gives 200 + 2 × 1,000 = 2,200 per second. Below
        // grade 3 only the batteries count.
        int rate = (grade >= 3 ? OWNER_REGEN : 0) + BATTERY_REGEN * batteries.size();
        // Capped by the room left under the owner's maximum. A full owner gives zero or less, and
        // nothing is taken.
        int want = (int) Math.min(rate, max - existence.getMagicule());
        int given = want > 0 ? take(want) : 0;
        if (given > 0) {
            existence.setMagicule(existence.getMagicule() + given);
            existence.markDirty();
        }
    }

    /** Whether a Grail Altar stands inside the chapel bounds. */
    public boolean altarInChapel(ServerLevel level) {
        var chapel = WorkshopBlueprint.chapel(worldPosition, front());
        // The AABB max is exclusive, so 1 is taken off to get the last whole block inside.
        for (BlockPos p : BlockPos.betweenClosed(
                (int) chapel.minX, (int) chapel.minY, (int) chapel.minZ,
                (int) chapel.maxX - 1, (int) chapel.maxY - 1, (int) chapel.maxZ - 1)) {
            if (level.getBlockState(p).is(MagusBlocks.GRAIL_ALTAR.get())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a living Greater Homunculus owned by the owner is near the core. */
    public boolean greaterHomunculus(ServerLevel level) {
        if (owner == null) return false;
        // Searches 64 blocks horizontally and 48 vertically around the core.
        var area = new AABB(worldPosition).inflate(64, 48, 64);
        return !level.getEntitiesOfClass(GreaterHomunculusEntity.class, area,
                h -> h.isAlive() && owner.equals(h.getOwnerUUID())).isEmpty();
    }

    /** Whether an occupied powerplant stands inside the grade 3 interior. */
    public boolean powerplantWorking(ServerLevel level) {
        AABB inside = WorkshopBlueprint.forGrade(3).interior(worldPosition);
        for (BlockPos p : BlockPos.betweenClosed(
            (int) inside.minX, (int) inside.minY, (int) inside.minZ,
            (int) inside.maxX - 1, (int) inside.maxY - 1, (int) inside.maxZ - 1)) {
            if (level.getBlockEntity(p) instanceof PowerplantBlockEntity pod
                    && !pod.isFree()) {
                return true;
            }
        }
        return false;
    }

    /** Whether castle stone stands inside the grade 2 interior. */
    public boolean castleStoneInside(ServerLevel level) {
        AABB inside = WorkshopBlueprint.forGrade(2).interior(worldPosition);
        for (BlockPos p : BlockPos.betweenClosed(
            (int) inside.minX, (int) inside.minY, (int) inside.minZ,
            (int) inside.maxX - 1, (int) inside.maxY - 1, (int) inside.maxZ - 1)) {
            if (level.getBlockState(p).is(MagusBlocks.CASTLE_STONE.get())) {
                return true;
            }
        }
        return false;
    }

    /** The number of cultivation tanks inside the grade 1 interior. */
    public int tanksInside(ServerLevel level) {
        AABB inside = WorkshopBlueprint.forGrade(1).interior(worldPosition);
        int count = 0;
        for (BlockPos p : BlockPos.betweenClosed(
                (int) inside.minX, (int) inside.minY, (int) inside.minZ,
                (int) inside.maxX - 1, (int) inside.maxY - 1, (int) inside.maxZ - 1)) {
            if (level.getBlockEntity(p) instanceof CultivationTankBlockEntity) {
                count++;
            }
        }
        return count;
    }

    public void check(ServerLevel level, @Nullable ServerPlayer reportTo) {
        WorkshopBlueprint factory = WorkshopBlueprint.forGrade(1);
        List<WorkshopBlueprint.Slot> factoryMissing = factory.missing(level, worldPosition, front());
        int tanks = tanksInside(level);
        // Without an owner the core stays at grade 0 whatever is built.
        boolean factoryOk = owner != null && factoryMissing.isEmpty() && tanks >= 1;
        // An earlier stage that fails leaves the later missing lists as List.of(). An empty list
        // therefore means "not checked", not "complete", so every later test must also go through
        // the matching Ok flag.
        List<WorkshopBlueprint.Slot> keepMissing = factoryOk
                ? WorkshopBlueprint.forGrade(2).missing(level, worldPosition, front()) : List.of();
        boolean stoneOk = factoryOk && castleStoneInside(level);
        boolean implBlockOk = factoryOk && keepMissing.isEmpty() && stoneOk;

        // Pay out banked counters now that the owner is online.
        if (owner != null && !pendingCounts.isEmpty()
                && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer back) {
            for (String key : pendingCounts.getAllKeys()) {
                MagusProgress.add(back, key, pendingCounts.getInt(key));
            }
            // Keys are copied first so the compound is not modified while its own key set is being
            // iterated.
            for (String key : new ArrayList<>(pendingCounts.getAllKeys())) pendingCounts.remove(key);
            setChanged();
        }

        // Refresh the owner's stage.
        if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer seen) {
            int stage = MagusRace.stageOf(seen);
            if (stage != ownerStage) {
                ownerStage = stage;
                setChanged();
            }
        }

        List<WorkshopBlueprint.Slot> curtainMissing = implBlockOk
                ? WorkshopBlueprint.forGrade(3).missing(level, worldPosition, front()) : List.of();
        boolean ionTower = implBlockOk && powerplantWorking(level);
        boolean oldMagus = ownerStage >= 3;
        boolean felixOk = implBlockOk && curtainMissing.isEmpty() && ionTower && oldMagus;

        List<WorkshopBlueprint.Slot> chapelMissing = felixOk
                ? WorkshopBlueprint.forGrade(4).missing(level, worldPosition, front()) : List.of();
        boolean grailOk = felixOk && altarInChapel(level);
        boolean headMagus = ownerStage >= 4;
        boolean homunculusOk = felixOk && greaterHomunculus(level);
        // Grades form a chain. Each needs all of the one below, and grade 4 additionally needs the
        // chapel, altar, head-magus stage and homunculus.
        int newGrade = !factoryOk ? 0 : !implBlockOk ? 1 : !felixOk ? 2
            : chapelMissing.isEmpty() && grailOk && headMagus && homunculusOk ? 4 : 3;
        if (newGrade != grade) {
            boolean up = newGrade > grade;
            grade = newGrade;
            // A new grade may mean new work.
            nothingToBuildUntil = 0;
            setChanged();
            // The block state shows the grade.
            level.setBlock(worldPosition, getBlockState().setValue(WorkshopCoreBlock.GRADE, grade), 3);
            level.playSound(null, worldPosition,
                up ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1, up ? 1.2F : 0.8F);
            if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer player
                    && player != reportTo) {
                Component msg = Component.translatable(up
                        ? "fate_tensura_addon.workshop.raised" : "fate_tensura_addon.workshop.fallen", grade)
                    .withStyle(up ? ChatFormatting.GOLD : ChatFormatting.RED);
                player.displayClientMessage(msg, false);
            }
        }
        if (owner != null) {
            // Registered with the interior of the current grade, at least grade 1.
            Workshops.set(level, worldPosition, front(), owner, grade,
                    WorkshopBlueprint.forGrade(Math.max(1, grade)).interior(worldPosition));
        }
        // Settle each extension's built tier and announce completions.
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            // Only the commissioned tier is surveyed. If it is incomplete, the tier below is taken
            // as built without checking it. Example: tier 2 with one block gone settles at built
            // 1, and tier 1 with a gap settles at 0.
            int at = extensionTier(kind), built = at > 0
                && kind.blueprint(at).missing(level, worldPosition, front()).isEmpty() ? at : Math.max(0, at - 1);
            if (built == extensionBuilt[kind.ordinal()]) continue;
            boolean up = built > extensionBuilt[kind.ordinal()];
            extensionBuilt[kind.ordinal()] = built;
            setChanged();
            // Only a rise is announced. A completed tier that loses a block drops back without a
            // message.
            if (up && owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.extension.finished",
                    Component.translatable("fate_tensura_addon.extension." + kind.key()), built)
                    .withStyle(ChatFormatting.GOLD), false);
            }
        }

        if (reportTo == null) return;
        reportTo.displayClientMessage(Component.translatable(
            "fate_tensura_addon.workshop.status", grade).withStyle(ChatFormatting.GOLD), false);
        if (!factoryOk) {
            reportShell(reportTo, 1, factoryMissing);
            reportTo.displayClientMessage(Component.translatable(tanks >= 1
                ? "fate_tensura_addon.workshop.tanks_ok" : "fate_tensura_addon.workshop.tanks_missing", tanks)
                    .withStyle(tanks >= 1 ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        } else if (!implBlockOk) {
            reportShell(reportTo, 2, keepMissing);
            reportTo.displayClientMessage(Component.translatable(stoneOk
                ? "fate_tensura_addon.workshop.stone_ok" : "fate_tensura_addon.workshop.stone_missing")
                    .withStyle(stoneOk ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        } else if (!felixOk) {
            reportShell(reportTo, 3, curtainMissing);
            reportTo.displayClientMessage(Component.translatable(ionTower
                ? "fate_tensura_addon.workshop.powerplant_ok" : "fate_tensura_addon.workshop.powerplant_missing")
                    .withStyle(ionTower ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            reportTo.displayClientMessage(Component.translatable(oldMagus
                ? "fate_tensura_addon.workshop.old_magus_ok" : "fate_tensura_addon.workshop.old_magus_missing")
                    .withStyle(oldMagus ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        } else if (grade < 4) {
            reportShell(reportTo, 4, chapelMissing);
            reportTo.displayClientMessage(Component.translatable(grailOk
                ? "fate_tensura_addon.workshop.altar_ok" : "fate_tensura_addon.workshop.altar_missing")
                    .withStyle(grailOk ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            reportTo.displayClientMessage(Component.translatable(homunculusOk
                ? "fate_tensura_addon.workshop.greater_ok" : "fate_tensura_addon.workshop.greater_missing")
                    .withStyle(homunculusOk ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            reportTo.displayClientMessage(Component.translatable(headMagus
                ? "fate_tensura_addon.workshop.head_magus_ok" : "fate_tensura_addon.workshop.head_magus_missing")
                    .withStyle(headMagus ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        }
        // One line per commissioned extension.
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            int at = extensionTier(kind);
            if (at <= 0) continue;
            Component name = Component.translatable("fate_tensura_addon.extension." + kind.key());
            if (extensionBuilt(kind) >= at) {
                reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.extension.status_done", name, at).withStyle(ChatFormatting.GREEN), false);
            } else {
                int left = kind.blueprint(at).missing(level, worldPosition, front()).size();
                reportTo.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.extension.status_building", name, at, left)
                    .withStyle(ChatFormatting.YELLOW), false);
            }
        }
        // The pool line appears from grade 2 on. Below grade 3 it is reported as idle.
        if (implBlockOk) {
            reportTo.displayClientMessage(Component.translatable(grade >= 3
                ? "fate_tensura_addon.workshop.pool" : "fate_tensura_addon.workshop.pool_idle",
                pool, capacity()).withStyle(ChatFormatting.AQUA), false);
        }
    }

    /**
     * Reports what a shell still lacks: a count per part, plus the positions when at most twelve
     * blocks are missing.
     */
    private void reportShell(ServerPlayer player, int shellGrade, List<WorkshopBlueprint.Slot> missing) {
        if (missing.isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.workshop.shell_done." + shellGrade)
                .withStyle(ChatFormatting.GREEN), false);
            return;
        }
        Map<WorkshopBlueprint.Part, Integer> byPart = new EnumMap<>(WorkshopBlueprint.Part.class);
        for (WorkshopBlueprint.Slot slot : missing) byPart.merge(slot.part(), 1, Integer::sum);
        MutableComponent line = Component.translatable("fate_tensura_addon.workshop.shell_missing." + shellGrade, missing.size());
        byPart.forEach((part, n) -> line.append(Component.literal("  ")
            .append(Component.translatable("fate_tensura_addon.workshop.part." + part.name().toLowerCase(Locale.ROOT)))
            .append(" x" + n)));
        player.displayClientMessage(line.withStyle(ChatFormatting.YELLOW), false);

        // Positions only for a handful of gaps.
        if (missing.size() > 12) return;
        WorkshopBlueprint blueprint = WorkshopBlueprint.forGrade(shellGrade);
        MutableComponent where = Component.translatable("fate_tensura_addon.workshop.missing_at");
        for (WorkshopBlueprint.Slot slot : missing) {
            BlockPos pos = blueprint.worldPos(worldPosition, front(), slot);
            where.append(Component.literal("  [" + pos.getX() + " " + pos.getY() + " " + pos.getZ() + "] ")
                .append(Component.translatable("fate_tensura_addon.workshop.part." + slot.part().name().toLowerCase(Locale.ROOT))));
        }
        player.displayClientMessage(where.withStyle(ChatFormatting.GRAY), false);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Grade", grade);
        tag.putInt("Pool", pool);
        // A copy, so later changes to the bank do not alter the written tag.
        tag.put("PendingCounts", pendingCounts.copy());
        tag.putInt("OwnerStage", ownerStage);
        tag.putIntArray("ExtensionTier", extensionTier);
        tag.putIntArray("ExtensionBuilt", extensionBuilt);
        tag.putString("Theme", theme.name());
        ListTag plants = new ListTag();
        for (Map.Entry<BlockPos, Long> e : hipokuteSince.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.putLong("Pos", e.getKey().asLong());
            p.putLong("Since", e.getValue());
            plants.add(p);
        }
        tag.put("Hipokute", plants);
    }

    /** Sends the extension tiers to clients with every block update. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the commissioned tiers go to clients. Built tiers, pool and owner stay server-side.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putIntArray("ExtensionTier", extensionTier);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        grade = tag.getInt("Grade");
        pool = tag.getInt("Pool");
        // Copied into the existing compound rather than replacing it.
        CompoundTag pending = tag.getCompound("PendingCounts");
        // Entries already held but absent from the tag are kept.
        for (String key : pending.getAllKeys()) pendingCounts.putInt(key, pending.getInt(key));
        ownerStage = tag.getInt("OwnerStage");
        int[] tiers = tag.getIntArray("ExtensionTier");
        int[] built = tag.getIntArray("ExtensionBuilt");
        // Arrays are sized by the current extension count: extra saved entries are ignored, and
        // short ones read as 0. Values are indexed by ordinal, so reordering the extensions moves
        // saved tiers to other kinds.
        for (int i = 0; i < extensionTier.length; i++) {
            extensionTier[i] = i < tiers.length ? tiers[i] : 0;
            extensionBuilt[i] = i < built.length ? built[i] : 0;
        }
        try {
            // An unknown or absent theme name falls back to AS_BUILT.
            theme = tag.contains("Theme") ? CastleTheme.valueOf(tag.getString("Theme")) : CastleTheme.AS_BUILT;
        } catch (IllegalArgumentException e) {
            theme = CastleTheme.AS_BUILT;
        }
        hipokuteSince.clear();
        // 10 is the compound tag type, so other entries are skipped.
        for (Tag t : tag.getList("Hipokute", 10)) {
            CompoundTag p = (CompoundTag) t;
            hipokuteSince.put(BlockPos.of(p.getLong("Pos")), p.getLong("Since"));
        }
    }
}
