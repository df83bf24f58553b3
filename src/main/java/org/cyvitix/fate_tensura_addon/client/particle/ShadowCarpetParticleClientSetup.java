/*
 * Registers, during client startup, the provider factory that each particle type in AllParticles
 * uses to build its particles from the sprites loaded for it. The annotations put the class on the
 * mod event bus for the client only, so NeoForge finds the single handler itself and it never runs
 * on a dedicated server. Each call pairs one type with a function that receives that type's own
 * sprite set. Many types share one provider class and are told apart by a Kind constant or a
 * boolean bound in a lambda. Others pass identical arguments, and so differ only in the sprite set
 * each type supplies.
 */
package org.cyvitix.fate_tensura_addon.client.particle;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import org.cyvitix.fate_tensura_addon.client.azrael.FeatherParticle;
import org.cyvitix.fate_tensura_addon.client.barghest.StormRainParticle;
import org.cyvitix.fate_tensura_addon.client.cuchulainn.GaeBolgParticle;
import org.cyvitix.fate_tensura_addon.client.cuchulainn.RuneGlyphParticle;
import org.cyvitix.fate_tensura_addon.client.gawain.SolarParticle;
import org.cyvitix.fate_tensura_addon.client.leonidas.SpearParticle;
import org.cyvitix.fate_tensura_addon.client.nobukatsu.LilyPetalParticle;
import org.cyvitix.fate_tensura_addon.client.okita.MumyouParticle;
import org.cyvitix.fate_tensura_addon.client.padoru.PadoruParticle;
import org.cyvitix.fate_tensura_addon.client.roland.GlassShardParticle;
import org.cyvitix.fate_tensura_addon.client.takeda.CrimsonParticle;
import org.cyvitix.fate_tensura_addon.client.tamamo.ShadowMoteParticle;
import org.cyvitix.fate_tensura_addon.client.tamamo.SpiritWispParticle;
import org.cyvitix.fate_tensura_addon.client.tamamo.WeddingParticle;
import org.cyvitix.fate_tensura_addon.client.tohsaka.PrismParticle;
import org.cyvitix.fate_tensura_addon.client.tohsaka.TohsakaParticle;
import org.cyvitix.fate_tensura_addon.client.tristan.HarpParticle;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Registers the client-side sprite-set providers for the addon's particle types.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ShadowCarpetParticleClientSetup {

    /**
     * NeoForge invokes this handler once, when it fires RegisterParticleProvidersEvent. By then
     * the particle types must already be registered, because every line calls get() on an
     * AllParticles holder. Each call names a different particle type, so the order of the calls
     * carries no dependency between them.
     */
    @SubscribeEvent
    public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
        // The constructor reference fits registerSpriteSet only because Factory has a constructor
        // taking just the SpriteSet, which is the sprite set loaded for SHADOW_CARPET.
        event.registerSpriteSet(AllParticles.SHADOW_CARPET.get(), ShadowCarpetParticle.Factory::new);
        // No argument but the sprite set reaches these providers, so any visual difference between
        // red, blue and Enkidu petals comes from each type's own sprites.
        event.registerSpriteSet(AllParticles.ROSE_PETAL.get(), RosePetalParticle.Provider::new);
        event.registerSpriteSet(AllParticles.BLUE_ROSE_PETAL.get(), RosePetalParticle.Provider::new);
        // Enkidu's petals reuse the rose petal provider.
        event.registerSpriteSet(AllParticles.ENKIDU_PETAL.get(), RosePetalParticle.Provider::new);
        // Only a sprite set is passed here, so the provider gets no extra configuration from this
        // line.
        event.registerSpriteSet(AllParticles.BEAST_SIX.get(), BeastSixParticle.Provider::new);
        // The three Pashupata types each use a separate provider nested in PashupataParticles,
        // rather than a Kind switch on one provider.
        event.registerSpriteSet(AllParticles.PASHUPATA_MOTE.get(), PashupataParticles.MoteProvider::new);
        event.registerSpriteSet(AllParticles.PASHUPATA_STAR.get(), PashupataParticles.StarProvider::new);
        event.registerSpriteSet(AllParticles.PASHUPATA_RING.get(), PashupataParticles.RingProvider::new);
        event.registerSpriteSet(AllParticles.MISTRAL.get(), MistralParticle.Provider::new);
        // BloodCarpetParticle and BloodRainParticle are not imported, so they resolve to this
        // package, as ShadowCarpetParticle does.
        event.registerSpriteSet(AllParticles.BLOOD_CARPET.get(), BloodCarpetParticle.Factory::new);
        event.registerSpriteSet(AllParticles.BLOOD_RAIN.get(), BloodRainParticle.Factory::new);
        // StormRainParticle is imported from the barghest package, unlike the unqualified
        // same-package particles around it.
        event.registerSpriteSet(AllParticles.STORM_RAIN.get(), StormRainParticle.Factory::new);
        event.registerSpriteSet(AllParticles.FATE_GLOW.get(), FateGlowParticle.Factory::new);
        // The soft variant shares the glow factory.
        event.registerSpriteSet(AllParticles.FATE_GLOW_SOFT.get(), FateGlowParticle.Factory::new);
        event.registerSpriteSet(AllParticles.FLAKE.get(), FlakeParticle.Provider::new);
        // POISON_MIST and SERENITY_GORE use the Provider nested in two different classes inside
        // SerenityParticles.
        event.registerSpriteSet(AllParticles.POISON_MIST.get(), SerenityParticles.Mist.Provider::new);
        event.registerSpriteSet(AllParticles.SERENITY_GORE.get(), SerenityParticles.Gore.Provider::new);
        // GlassShardParticle comes from the roland package.
        event.registerSpriteSet(AllParticles.GLASS_SHARD.get(), GlassShardParticle.Provider::new);
        // Tohsaka's effects share one provider class, told apart by the Kind.
        event.registerSpriteSet(AllParticles.FLASH_STAR.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.FLASH_STAR));
        // Each lambda fixes one Kind when the provider is built. Every particle that this provider
        // makes then uses that Kind. Pairing a type with the wrong Kind would show one effect's
        // behaviour under another type's sprites.
        event.registerSpriteSet(AllParticles.FLASH_MOTE.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.FLASH_MOTE));
        event.registerSpriteSet(AllParticles.VIOLET_BURST.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.VIOLET_BURST));
        event.registerSpriteSet(AllParticles.VIOLET_SHARD.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.VIOLET_SHARD));
        event.registerSpriteSet(AllParticles.CURSE_EMBER.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.CURSE_EMBER));
        // CURSE_GLYPH takes the CURSE_GLYPH kind, matching it by name as every Tohsaka line does.
        event.registerSpriteSet(AllParticles.CURSE_GLYPH.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.CURSE_GLYPH));
        event.registerSpriteSet(AllParticles.RUBY_CHAIN.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.RUBY_CHAIN));
        event.registerSpriteSet(AllParticles.SAPPHIRE_CHAIN.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.SAPPHIRE_CHAIN));
        event.registerSpriteSet(AllParticles.WIND_STREAK.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.WIND_STREAK));
        event.registerSpriteSet(AllParticles.STORM_DEBRIS.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.STORM_DEBRIS));
        event.registerSpriteSet(AllParticles.DARK_CHAIN.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.DARK_CHAIN));
        // HEXAGRAM is the last of the twelve types that share TohsakaParticle.Provider.
        event.registerSpriteSet(AllParticles.HEXAGRAM.get(), s -> new TohsakaParticle.Provider(s, TohsakaParticle.Kind.HEXAGRAM));
        // Prism motes (mote vs shard).
        event.registerSpriteSet(AllParticles.PRISM_MOTE.get(), s -> new PrismParticle.Provider(s, false));
        // The boolean is the only difference from PRISM_MOTE on the line above, which passes
        // false.
        event.registerSpriteSet(AllParticles.PRISM_SHARD.get(), s -> new PrismParticle.Provider(s, true));
        // Tamamo's particles.
        event.registerSpriteSet(AllParticles.SPIRIT_WISP.get(), SpiritWispParticle.Provider::new);
        // SPIRIT_WISP and SHADOW_MOTE each use their own provider class with no extra argument.
        event.registerSpriteSet(AllParticles.SHADOW_MOTE.get(), ShadowMoteParticle.Provider::new);
        // Wedding particles share one provider class, told apart by the Kind.
        event.registerSpriteSet(AllParticles.WEDDING_PETAL.get(), s -> new WeddingParticle.Provider(s, WeddingParticle.Kind.PETAL));
        // FOXFIRE maps to Kind.FOXFIRE, though its type name lacks the WEDDING prefix the other
        // wedding types share.
        event.registerSpriteSet(AllParticles.FOXFIRE.get(), s -> new WeddingParticle.Provider(s, WeddingParticle.Kind.FOXFIRE));
        // WEDDING_GLINT maps to the shorter Kind.GLINT, and the other wedding types follow the
        // same pattern with their prefix dropped.
        event.registerSpriteSet(AllParticles.WEDDING_GLINT.get(), s -> new WeddingParticle.Provider(s, WeddingParticle.Kind.GLINT));
        event.registerSpriteSet(AllParticles.WEDDING_RAINBOW.get(), s -> new WeddingParticle.Provider(s, WeddingParticle.Kind.RAINBOW));
        event.registerSpriteSet(AllParticles.SUN_DROP.get(), s -> new WeddingParticle.Provider(s, WeddingParticle.Kind.SUN_DROP));
        event.registerSpriteSet(AllParticles.WEDDING_HEART.get(), s -> new WeddingParticle.Provider(s, WeddingParticle.Kind.HEART));
        // Okita's particles (slash, star, glint).
        event.registerSpriteSet(AllParticles.MUMYOU_SLASH.get(), s -> new MumyouParticle.Provider(s, MumyouParticle.Kind.SLASH));
        // The three Mumyou types differ only in the Kind handed to one provider class.
        event.registerSpriteSet(AllParticles.MUMYOU_STAR.get(), s -> new MumyouParticle.Provider(s, MumyouParticle.Kind.STAR));
        event.registerSpriteSet(AllParticles.MUMYOU_GLINT.get(), s -> new MumyouParticle.Provider(s, MumyouParticle.Kind.GLINT));
        // Leonidas's particles (flash, ember, trail, shard).
        event.registerSpriteSet(AllParticles.SPEAR_FLASH.get(), s -> new SpearParticle.Provider(s, SpearParticle.Kind.FLASH));
        event.registerSpriteSet(AllParticles.SPEAR_EMBER.get(), s -> new SpearParticle.Provider(s, SpearParticle.Kind.EMBER));
        event.registerSpriteSet(AllParticles.SPEAR_TRAIL.get(), s -> new SpearParticle.Provider(s, SpearParticle.Kind.TRAIL));
        // SHIELD_SHARD also uses SpearParticle.Provider, with Kind.SHARD, so it follows the spear
        // provider's logic despite its name.
        event.registerSpriteSet(AllParticles.SHIELD_SHARD.get(), s -> new SpearParticle.Provider(s, SpearParticle.Kind.SHARD));
        // Padoru's particles (star, snow; burst below).
        event.registerSpriteSet(AllParticles.PADORU_STAR.get(), s -> new PadoruParticle.Provider(s, PadoruParticle.Kind.STAR));
        // PADORU_BURST, the third Padoru kind, is registered separately further down.
        event.registerSpriteSet(AllParticles.PADORU_SNOW.get(), s -> new PadoruParticle.Provider(s, PadoruParticle.Kind.SNOW));
        // Azrael's feathers.
        event.registerSpriteSet(AllParticles.AZRAEL_FEATHER.get(), FeatherParticle.Provider::new);
        // Nobukatsu's lily petals; the ash mote uses the same provider with its flag set.
        event.registerSpriteSet(AllParticles.LILY_PETAL.get(), LilyPetalParticle.Provider::new);
        // LILY_PETAL uses the one-argument constructor reference, so LilyPetalParticle.Provider
        // must also have this two-argument constructor taking the flag.
        event.registerSpriteSet(AllParticles.ASH_MOTE.get(), s -> new LilyPetalParticle.Provider(s, true));
        // This line sits apart from the other Padoru lines, which is harmless because the calls
        // are independent.
        event.registerSpriteSet(AllParticles.PADORU_BURST.get(), s -> new PadoruParticle.Provider(s, PadoruParticle.Kind.BURST));
        // Gawain's particles (flame, core, spark); the dragon flame reuses the flame kind.
        event.registerSpriteSet(AllParticles.SOLAR_FLAME.get(), s -> new SolarParticle.Provider(s, SolarParticle.Kind.FLAME));
        // DRAGON_FLAME passes exactly the same arguments as SOLAR_FLAME, so the two can only look
        // different through their own sprite sets.
        event.registerSpriteSet(AllParticles.DRAGON_FLAME.get(), s -> new SolarParticle.Provider(s, SolarParticle.Kind.FLAME));
        // CORE and SPARK are the remaining SolarParticle kinds registered here.
        event.registerSpriteSet(AllParticles.SOLAR_CORE.get(), s -> new SolarParticle.Provider(s, SolarParticle.Kind.CORE));
        event.registerSpriteSet(AllParticles.SOLAR_SPARK.get(), s -> new SolarParticle.Provider(s, SolarParticle.Kind.SPARK));
        // Takeda's particles (flame, ember).
        event.registerSpriteSet(AllParticles.CRIMSON_FLAME.get(), s -> new CrimsonParticle.Provider(s, CrimsonParticle.Kind.FLAME));
        // The crimson provider handles four further types below, using its FLAME and DIAMOND kinds
        // again.
        event.registerSpriteSet(AllParticles.CRIMSON_EMBER.get(), s -> new CrimsonParticle.Provider(s, CrimsonParticle.Kind.EMBER));
        // Kai's diamond, reusing the crimson provider.
        event.registerSpriteSet(AllParticles.KAI_DIAMOND.get(), s -> new CrimsonParticle.Provider(s, CrimsonParticle.Kind.DIAMOND));
        // The blue flame reuses the crimson flame kind.
        event.registerSpriteSet(AllParticles.BLUE_FLAME.get(), s -> new CrimsonParticle.Provider(s, CrimsonParticle.Kind.FLAME));
        // Kai's border, also the crimson diamond kind.
        event.registerSpriteSet(AllParticles.KAI_BORDER.get(), s -> new CrimsonParticle.Provider(s, CrimsonParticle.Kind.DIAMOND));
        // Gae Bolg particles (trail, head).
        event.registerSpriteSet(AllParticles.GAE_BOLG_TRAIL.get(), s -> new GaeBolgParticle.Provider(s, GaeBolgParticle.Kind.TRAIL));
        // HEAD and TRAIL differ only in the Kind handed to the shared Gae Bolg provider.
        event.registerSpriteSet(AllParticles.GAE_BOLG_HEAD.get(), s -> new GaeBolgParticle.Provider(s, GaeBolgParticle.Kind.HEAD));
        // Tristan's particles (note, shard, glint).
        event.registerSpriteSet(AllParticles.HARP_NOTE.get(), s -> new HarpParticle.Provider(s, HarpParticle.Kind.NOTE));
        // SPIRIT_SHARD and TRAP_GLINT reuse HarpParticle.Provider with the SHARD and GLINT kinds,
        // despite names unrelated to the harp.
        event.registerSpriteSet(AllParticles.SPIRIT_SHARD.get(), s -> new HarpParticle.Provider(s, HarpParticle.Kind.SHARD));
        // TRAP_GLINT is the last Kind-based registration. Only the rune glyph's plain constructor
        // reference follows it.
        event.registerSpriteSet(AllParticles.TRAP_GLINT.get(), s -> new HarpParticle.Provider(s, HarpParticle.Kind.GLINT));
        // Rune glyphs.
        event.registerSpriteSet(AllParticles.RUNE_GLYPH.get(), RuneGlyphParticle.Provider::new);
    }
}
