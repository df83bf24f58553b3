// Stand-in for Minecraft's DamageTypes: vanilla damage type keys, registered (with their vanilla tags) on first use.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public final class DamageTypes {
    private DamageTypes() {}

    /**
     * In Minecraft these keys only name damage types and tags that come from data loaded with the
     * world, and there are many more keys, such as cactus; this stub instead registers just these
     * types, and binds the tags in the static block, into one static registry when the class is
     * first loaded.
     */
    private static final Registry<DamageType> REGISTRY = BuiltInRegistries.registry(Registries.DAMAGE_TYPE);

    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall", 0.0F);
    public static final ResourceKey<DamageType> CRAMMING = register("cramming", "cramming", 0.0F);
    public static final ResourceKey<DamageType> DROWN = register("drown", "drown", 0.0F);
    public static final ResourceKey<DamageType> STARVE = register("starve", "starve", 0.0F);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    public static final ResourceKey<DamageType> FREEZE = register("freeze", "freeze", 0.0F);
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    public static final ResourceKey<DamageType> TRIDENT = register("trident", "trident", 0.1F);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob", 0.1F);
    public static final ResourceKey<DamageType> THROWN = register("thrown", "thrown", 0.1F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> THORNS = register("thorns", "thorns", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);

    static {
        tag(DamageTypeTags.BYPASSES_ARMOR, ON_FIRE, IN_WALL, CRAMMING, DROWN, STARVE, FALL, FELL_OUT_OF_WORLD, GENERIC,
                MAGIC, INDIRECT_MAGIC, WITHER, FREEZE, GENERIC_KILL);
        tag(DamageTypeTags.BYPASSES_EFFECTS, STARVE, FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag(DamageTypeTags.BYPASSES_INVULNERABILITY, FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag(DamageTypeTags.BYPASSES_SHIELD, FALL, FELL_OUT_OF_WORLD, GENERIC_KILL, MAGIC, INDIRECT_MAGIC, WITHER,
                STARVE, DROWN, FREEZE, IN_WALL, CRAMMING, ON_FIRE, LAVA, LIGHTNING_BOLT, THORNS);
        tag(DamageTypeTags.IS_DROWNING, DROWN);
        tag(DamageTypeTags.IS_EXPLOSION, EXPLOSION, PLAYER_EXPLOSION);
        tag(DamageTypeTags.IS_FALL, FALL);
        tag(DamageTypeTags.IS_FIRE, IN_FIRE, ON_FIRE, LAVA);
        tag(DamageTypeTags.IS_FREEZING, FREEZE);
        tag(DamageTypeTags.IS_LIGHTNING, LIGHTNING_BOLT);
        tag(DamageTypeTags.IS_PROJECTILE, ARROW, TRIDENT, MOB_PROJECTILE, THROWN);
    }

    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        Registry.register(REGISTRY, key, new DamageType(msgId, exhaustion));
        return key;
    }

    @SafeVarargs
    private static void tag(TagKey<DamageType> tag, ResourceKey<DamageType>... members) {
        List<DamageType> values = new ArrayList<>();
        for (ResourceKey<DamageType> key : members) values.add(REGISTRY.get(key));
        REGISTRY.bindTag(tag, values);
    }
}
