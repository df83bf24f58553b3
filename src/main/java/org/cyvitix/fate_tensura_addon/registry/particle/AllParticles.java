/*
 * Declares the mod's particle types in one deferred register under the fate_tensura_addon
 * namespace, each kept in a static holder that other code spawns by reference. All but three
 * entries are parameterless SimpleParticleType instances; FATE_GLOW, FATE_GLOW_SOFT and FLAKE
 * instead carry FateColoredParticleOptions, so a colour travels with each spawn through the codecs
 * their anonymous ParticleType subclasses supply. The boolean given to each constructor is the
 * vanilla limiter override: true lets a spawn skip the client's distance cut-off and the Minimal
 * particle setting, while false keeps those limits. Nothing exists until PARTICLE_TYPES is
 * attached to the mod event bus and the registry event runs.
 */
package org.cyvitix.fate_tensura_addon.registry.particle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllParticles {

    /**
     * The namespace is spelled out, so each name below becomes an id such as
     * fate_tensura_addon:sun_drop, and assets such as the particle JSON are looked up under that
     * namespace. A holder's get() only works after this register has been attached and the
     * particle registry event has fired; an earlier call throws.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "fate_tensura_addon");

    /**
     * Each supplier runs once, at registration time. The true flag is the limiter override, so
     * sun_drop is created even when the camera is far away or the client uses the Minimal particle
     * setting. Names must be unique within this register, and a duplicate name throws when it is
     * queued.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SUN_DROP =
            PARTICLE_TYPES.register("sun_drop", () -> new SimpleParticleType(true));

    /**
     * A SimpleParticleType is its own options object, so a spawn passes the holder's value
     * directly and encodes no data beyond the type itself.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WEDDING_PETAL =
            PARTICLE_TYPES.register("wedding_petal", () -> new SimpleParticleType(true));

    /**
     * Each type here still needs a provider registered on the client under the same id before its
     * spawns can be drawn; registration in this class only creates the type.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FOXFIRE =
            PARTICLE_TYPES.register("foxfire", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WEDDING_GLINT =
            PARTICLE_TYPES.register("wedding_glint", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WEDDING_HEART =
            PARTICLE_TYPES.register("wedding_heart", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WEDDING_RAINBOW =
            PARTICLE_TYPES.register("wedding_rainbow", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHADOW_MOTE =
            PARTICLE_TYPES.register("shadow_mote", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPIRIT_WISP =
            PARTICLE_TYPES.register("spirit_wisp", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GLASS_SHARD =
            PARTICLE_TYPES.register("glass_shard", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> POISON_MIST =
            PARTICLE_TYPES.register("poison_mist", () -> new SimpleParticleType(true));

    /**
     * This is one of the entries built with false, so serenity_gore follows the normal limits: the
     * client drops it past the distance cut-off or under the Minimal setting unless the spawning
     * call forces it.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SERENITY_GORE =
            PARTICLE_TYPES.register("serenity_gore", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOLAR_FLAME =
            PARTICLE_TYPES.register("solar_flame", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOLAR_CORE =
            PARTICLE_TYPES.register("solar_core", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOLAR_SPARK =
            PARTICLE_TYPES.register("solar_spark", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUMYOU_SLASH =
            PARTICLE_TYPES.register("mumyou_slash", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUMYOU_STAR =
            PARTICLE_TYPES.register("mumyou_star", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUMYOU_GLINT =
            PARTICLE_TYPES.register("mumyou_glint", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CRIMSON_FLAME =
            PARTICLE_TYPES.register("crimson_flame", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CRIMSON_EMBER =
            PARTICLE_TYPES.register("crimson_ember", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> KAI_DIAMOND =
            PARTICLE_TYPES.register("kai_diamond", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HARP_NOTE =
            PARTICLE_TYPES.register("harp_note", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPIRIT_SHARD =
            PARTICLE_TYPES.register("spirit_shard", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAP_GLINT =
            PARTICLE_TYPES.register("trap_glint", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLUE_FLAME =
            PARTICLE_TYPES.register("blue_flame", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GAE_BOLG_TRAIL =
            PARTICLE_TYPES.register("gae_bolg_trail", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GAE_BOLG_HEAD =
            PARTICLE_TYPES.register("gae_bolg_head", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RUNE_GLYPH =
            PARTICLE_TYPES.register("rune_glyph", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> KAI_BORDER =
            PARTICLE_TYPES.register("kai_border", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPEAR_TRAIL =
            PARTICLE_TYPES.register("spear_trail", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPEAR_EMBER =
            PARTICLE_TYPES.register("spear_ember", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPEAR_FLASH =
            PARTICLE_TYPES.register("spear_flash", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_SHARD =
            PARTICLE_TYPES.register("shield_shard", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PADORU_STAR =
            PARTICLE_TYPES.register("padoru_star", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PADORU_SNOW =
            PARTICLE_TYPES.register("padoru_snow", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PADORU_BURST =
            PARTICLE_TYPES.register("padoru_burst", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AZRAEL_FEATHER =
            PARTICLE_TYPES.register("azrael_feather", () -> new SimpleParticleType(true));

    /**
     * Built with false like serenity_gore, so lily_petal is culled by distance and by the particle
     * setting. The same holds for ash_mote, the enkidu, hope, rose and blue rose petals, and
     * beast_six below, but not for dragon_flame, which sits between them and uses true.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LILY_PETAL =
            PARTICLE_TYPES.register("lily_petal", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ASH_MOTE =
            PARTICLE_TYPES.register("ash_mote", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRAGON_FLAME =
            PARTICLE_TYPES.register("dragon_flame", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ENKIDU_PETAL =
            PARTICLE_TYPES.register("enkidu_petal", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HOPE_PETAL =
            PARTICLE_TYPES.register("hope_petal", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ROSE_PETAL =
            PARTICLE_TYPES.register("rose_petal", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLUE_ROSE_PETAL =
            PARTICLE_TYPES.register("blue_rose_petal", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAST_SIX =
            PARTICLE_TYPES.register("beast_six", () -> new SimpleParticleType(false));

    /**
     * mistral returns to true, as do the three pashupata types after it.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MISTRAL =
            PARTICLE_TYPES.register("mistral", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PASHUPATA_MOTE =
            PARTICLE_TYPES.register("pashupata_mote", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PASHUPATA_STAR =
            PARTICLE_TYPES.register("pashupata_star", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PASHUPATA_RING =
            PARTICLE_TYPES.register("pashupata_ring", () -> new SimpleParticleType(true));

    /**
     * shadow_carpet, blood_carpet and blood_rain are built with false and stay under the normal
     * limits, whereas storm_rain just after them uses true and bypasses those limits.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHADOW_CARPET =
            PARTICLE_TYPES.register("shadow_carpet", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOOD_CARPET =
            PARTICLE_TYPES.register("blood_carpet", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOOD_RAIN =
            PARTICLE_TYPES.register("blood_rain", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STORM_RAIN =
            PARTICLE_TYPES.register("storm_rain", () -> new SimpleParticleType(true));

    /**
     * A glow particle whose colour travels in {@link FateColoredParticleOptions}.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<FateColoredParticleOptions>> FATE_GLOW =
            PARTICLE_TYPES.register("fate_glow", () ->
                    new ParticleType<>(true) {
                        // ParticleType is abstract, so each coloured type is an anonymous
                        // subclass. codec() returns the MapCodec used when the options are read or
                        // written as data, for example when the /particle command parses them.
                        @Override
                        public MapCodec<FateColoredParticleOptions> codec() {
                            // The owning type instance is handed to the shared options factory.
                            // Among the three coloured types, this argument is the only thing that
                            // differs in their codec and stream codec bodies.
                            return FateColoredParticleOptions.codec(this);
                        }

                        // streamCodec() supplies the RegistryFriendlyByteBuf encoding used when
                        // the server sends this particle to clients, so the colour is carried in
                        // the packet and not only the type id.
                        @Override
                        public StreamCodec<? super RegistryFriendlyByteBuf, FateColoredParticleOptions> streamCodec() {
                            // Built from the same type instance as codec(), so network and data
                            // decoding produce options for the same particle.
                            return FateColoredParticleOptions.streamCodec(this);
                        }
                    });

    /**
     * Soft variant of {@link #FATE_GLOW}, coloured the same way.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<FateColoredParticleOptions>> FATE_GLOW_SOFT =
            PARTICLE_TYPES.register("fate_glow_soft", () ->
                    new ParticleType<>(true) {
                        // Wired exactly like FATE_GLOW, with its own instance passed in and the
                        // same true flag, so in this class only its registry name sets it apart.
                        @Override
                        public MapCodec<FateColoredParticleOptions> codec() {
                            return FateColoredParticleOptions.codec(this);
                        }

                        // Uses the same network encoding as FATE_GLOW's stream codec, tied to this
                        // type.
                        @Override
                        public StreamCodec<? super RegistryFriendlyByteBuf, FateColoredParticleOptions> streamCodec() {
                            return FateColoredParticleOptions.streamCodec(this);
                        }
                    });

    /**
     * A coloured flake particle using {@link FateColoredParticleOptions}.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<FateColoredParticleOptions>> FLAKE =
            PARTICLE_TYPES.register("flake", () ->
                    new ParticleType<>(false) {
                        // FLAKE is the only coloured type built with false, so unlike the two glow
                        // types the client drops it by distance and under the Minimal setting
                        // unless the spawn is forced; its codecs are wired the same way.
                        @Override
                        public MapCodec<FateColoredParticleOptions> codec() {
                            return FateColoredParticleOptions.codec(this);
                        }

                        // Stream codec for flakes, so the colour reaches clients together with the
                        // type.
                        @Override
                        public StreamCodec<? super RegistryFriendlyByteBuf, FateColoredParticleOptions> streamCodec() {
                            return FateColoredParticleOptions.streamCodec(this);
                        }
                    });

    /**
     * From here to the end the entries are plain SimpleParticleType again with no options, and
     * each is built with true.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PRISM_MOTE =
            PARTICLE_TYPES.register("prism_mote", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PRISM_SHARD =
            PARTICLE_TYPES.register("prism_shard", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_STREAK =
            PARTICLE_TYPES.register("wind_streak", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STORM_DEBRIS =
            PARTICLE_TYPES.register("storm_debris", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DARK_CHAIN =
            PARTICLE_TYPES.register("dark_chain", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEXAGRAM =
            PARTICLE_TYPES.register("hexagram", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLASH_STAR =
            PARTICLE_TYPES.register("flash_star", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLASH_MOTE =
            PARTICLE_TYPES.register("flash_mote", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VIOLET_BURST =
            PARTICLE_TYPES.register("violet_burst", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VIOLET_SHARD =
            PARTICLE_TYPES.register("violet_shard", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CURSE_EMBER =
            PARTICLE_TYPES.register("curse_ember", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CURSE_GLYPH =
            PARTICLE_TYPES.register("curse_glyph", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RUBY_CHAIN =
            PARTICLE_TYPES.register("ruby_chain", () -> new SimpleParticleType(true));

    /**
     * All holders are created during static initialisation, so loading the class queues every
     * entry before the register is attached. A registration attempted after the registry event has
     * fired throws instead of being added.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHAIN =
            PARTICLE_TYPES.register("sapphire_chain", () -> new SimpleParticleType(true));
}
