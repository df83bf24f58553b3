// Stand-in for Minecraft's EntityType: a factory for one kind of entity plus its size, category and flags.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityType<T extends Entity> implements net.minecraft.world.level.entity.EntityTypeTest<Entity, T> {
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> ARROW = vanilla("arrow",
            Builder.<net.minecraft.world.entity.projectile.Arrow>of(net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Bat> BAT = vanilla("bat", Builder.of(Bat::new, MobCategory.MISC).sized(0.5F, 0.9F));
    public static final EntityType<EnderDragon> ENDER_DRAGON = vanilla("ender_dragon", Builder.of(EnderDragon::new, MobCategory.MONSTER).fireImmune().sized(16.0F, 8.0F));
    /**
     * With createNothing, create(Level) gives null for this type in this stub. Minecraft registers
     * an elder guardian factory here.
     */
    public static final EntityType<Monster> ELDER_GUARDIAN = vanilla("elder_guardian", Builder.<Monster>createNothing(MobCategory.MONSTER).sized(1.9975F, 1.9975F));
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = vanilla("item_display", Builder.of(Display.ItemDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", Builder.of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0F, 0.0F));
    public static final EntityType<Rabbit> RABBIT = vanilla("rabbit", Builder.of(Rabbit::new, MobCategory.CREATURE).sized(0.4F, 0.5F));
    /**
     * With createNothing, create(Level) gives null for this type in this stub. Minecraft registers
     * a warden factory here.
     */
    public static final EntityType<Monster> WARDEN = vanilla("warden", Builder.<Monster>createNothing(MobCategory.MONSTER).sized(0.9F, 2.9F).fireImmune());
    public static final EntityType<WitherBoss> WITHER = vanilla("wither", Builder.of(WitherBoss::new, MobCategory.MONSTER).fireImmune().sized(0.9F, 3.5F));
    /**
     * No eye height is set, so the player's eye height is 0.85 × 1.8 = 1.53, where Minecraft gives
     * 1.62. Types here also keep the builder's default tracking range and update interval where
     * Minecraft sets their own.
     */
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>createNothing(MobCategory.MISC).noSave().noSummon().sized(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final boolean summon;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final Vec3 passengerAttachment;
    private final Vec3 vehicleAttachment;

    private EntityType(Builder<T> builder) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.dimensions = builder.dimensions;
        this.serialize = builder.serialize;
        this.summon = builder.summon;
        this.fireImmune = builder.fireImmune;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.updateInterval = builder.updateInterval;
        this.passengerAttachment = builder.passengerAttachment;
        this.vehicleAttachment = builder.vehicleAttachment;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.build(name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    /** The id this type is registered under, or null when it is not registered. */
    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(location);
    }

    /** A new entity of the type named by the tag's "id", loaded from the tag. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(type -> type.create(level)).map(entity -> {
            entity.load(tag);
            return entity;
        });
    }

    /** Creates the entity and its saved passengers, passing each through the function. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        Entity entity = create(tag, level).map(after).orElse(null);
        if (entity == null) return null;
        ListTag passengers = tag.getList("Passengers", 10);
        for (int i = 0; i < passengers.size(); i++) {
            Entity passenger = loadEntityRecursive(passengers.getCompound(i), level, after);
            if (passenger != null) passenger.startRiding(entity, true);
        }
        return entity;
    }

    /** A new entity made by this type's factory, or null for types that cannot be made this way. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * Creates an entity standing on the block, facing a random way; a mob is set up for the spawn
     * reason; the consumer sees it last. Null for types that cannot be made this way.
     */
    public T create(net.minecraft.server.level.ServerLevel level, java.util.function.Consumer<T> consumer, net.minecraft.core.BlockPos pos,
                    MobSpawnType spawnType, boolean shouldOffsetY, boolean shouldOffsetYMore) {
        T entity = create(level);
        if (entity == null) return null;
        // With shouldOffsetY, the stub lifts the entity by a flat 1.0 and ignores
        // shouldOffsetYMore. Minecraft instead works out the lift from the collision shapes at the
        // position.
        double y = pos.getY() + (shouldOffsetY ? 1.0 : 0.0);
        entity.moveTo(pos.getX() + 0.5, y, pos.getZ() + 0.5, net.minecraft.util.Mth.wrapDegrees(level.random.nextFloat() * 360.0F), 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent(
                    mob, level, mob.getX(), mob.getY(), mob.getZ(), spawnType));
            if (!event.isSpawnCancelled()) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), spawnType, null);
        }
        if (consumer != null) consumer.accept(entity);
        return entity;
    }

    /** Creates the entity at the block and adds it to the level; null when it could not be made. */
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level, null, pos, spawnType, true, false);
        // Only the entity itself is added here. Minecraft adds it with its passengers and plays a
        // mob's ambient sound.
        if (entity != null) level.addFreshEntity(entity);
        return entity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity) {
        return entity.getType() == this ? (T) entity : null;
    }

    /** How far from a player (in chunks) clients are sent the entity. */
    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    Vec3 passengerAttachment() {
        return passengerAttachment;
    }

    Vec3 vehicleAttachment() {
        return vehicleAttachment;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    public String getDescriptionId() {
        ResourceLocation key = getKey(this);
        return key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    /** The box an entity of this type would have standing at the given feet position. */
    public AABB getSpawnAABB(double x, double y, double z) {
        return dimensions.makeBoundingBox(x, y, z);
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private Vec3 passengerAttachment;
        private Vec3 vehicleAttachment = Vec3.ZERO;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        /**
         * Only one point is kept here, apart from the dimensions, whose attachments stay empty.
         * Minecraft takes several heights and adds them to the dimensions' passenger attachments.
         */
        public Builder<T> passengerAttachments(float y) {
            this.passengerAttachment = new Vec3(0.0, y, 0.0);
            return this;
        }

        public Builder<T> vehicleAttachment(Vec3 offset) {
            this.vehicleAttachment = offset;
            return this;
        }

        public Builder<T> noSummon() {
            this.summon = false;
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** The id is only a name for data fixing; the registry gives the real id. */
        public EntityType<T> build(String id) {
            return new EntityType<>(this);
        }
    }
}
