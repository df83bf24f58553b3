/*
 * Wires client-side rendering and menu screens for the addon's content onto the NeoForge mod event
 * bus, active only on the client. registerRenderers binds each entity and block-entity type to a
 * renderer factory and, from inside that handler, calls secretOfTheEarth to append two ore-sight
 * entries to TENSURA's x-ray list. registerScreens pairs each menu type with its screen, and
 * addLayers attaches the reinforcement layer once renderer instances exist. Most GeckoLib
 * renderers share the model helper, which derives the geometry, texture and animation paths from
 * one name. The two nested renderers draw wire familiars and wire swords with emissive
 * translucency at full brightness.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.Tags;

import org.cyvitix.fate_tensura_addon.client.tohsaka.EyeLatheScreen;
import org.cyvitix.fate_tensura_addon.client.tohsaka.JewelCrucibleScreen;
import org.cyvitix.fate_tensura_addon.client.tohsaka.JewelWorkbenchScreen;
import org.cyvitix.fate_tensura_addon.client.tohsaka.KaleidoscopeForgeScreen;
import org.cyvitix.fate_tensura_addon.client.tohsaka.ReinforcementLayer;
import org.cyvitix.fate_tensura_addon.entity.magus.ExperimentEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireSwordProjectile;
import org.cyvitix.fate_tensura_addon.entity.medb.MedbChariotEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Client-only hookups for the Magecraft content: menu screens, entity and
 * block-entity renderers, the reinforcement render layer, and the Secret of
 * the Earth resource sight via TENSURA's own X-ray pipeline.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MagusClientSetup {

    private MagusClientSetup() {}

    /** Registers the Secret of the Earth ore sight with TENSURA's X-ray pipeline. */
    private static void secretOfTheEarth() {
        // While Secret of the Earth is toggled, show magic ores and regular
        // ores separately through walls — TENSURA's x-ray pipeline takes a
        // block predicate, so two entries give the two colours. Radius
        // grows once the skill is mastered.
        java.util.function.Function<net.minecraft.world.entity.player.Player, Integer> radius = player -> {
            // The skill is looked up by key on every call; if the key is absent the radius is 0,
            // which makes both x-ray entries below yield null for that player.
            var supplier = MagecraftSkills.FAE_GIFTS.get("secret_of_the_earth");
            if (supplier == null) return 0;
            // The radius follows live skill state: a held and toggled skill gives 24 blocks, or 40
            // once mastered, and a skill not held or not toggled leaves the Optional empty and
            // falls through to 0. Because this runs each time an entry is evaluated, toggling or
            // mastering takes effect without registering anything again.
            return SkillAPI.getSkillsFrom(player)
                    .getSkill(supplier.get())
                    .filter(i -> i.isToggled())
                    .map(i -> i.isMastered(player) ? 40 : 24)
                    .orElse(0);
        };
        // The first entry matches blocks in TENSURA's magic-ore tag. It returns null instead of an
        // XrayType when the radius is 0, so a player without the toggled skill gets nothing from
        // it; the four float arguments after the radius are what set its display apart from the
        // second entry.
        io.github.manasmods.tensura.ability.SkillClientUtils.XRAY_TYPES.add(player -> {
            int r = radius.apply(player);
            return r <= 0 ? null : new io.github.manasmods.tensura.ability.SkillClientUtils.XrayType(
                    state -> state.is(io.github.manasmods.tensura.data.TensuraBlockTags.MAGIC_ORES),
                    r, 0.7f, 0.3f, 1.0f, 1.0f);
        });
        // The second entry takes common ores and TENSURA ores but rejects magic ores first, so a
        // block carrying both tags is matched only by the first entry and not drawn twice.
        // Example: a block only in Tags.Blocks.ORES passes here, while one in both MAGIC_ORES and
        // ORES passes only above.
        io.github.manasmods.tensura.ability.SkillClientUtils.XRAY_TYPES.add(player -> {
            int r = radius.apply(player);
            return r <= 0 ? null : new io.github.manasmods.tensura.ability.SkillClientUtils.XrayType(
                    state -> !state.is(io.github.manasmods.tensura.data.TensuraBlockTags.MAGIC_ORES)
                            && (state.is(Tags.Blocks.ORES) || state.is(io.github.manasmods.tensura.data.TensuraBlockTags.ORES)),
                    r, 1.0f, 0.8f, 0.2f, 0.8f);
        });
    }

    /**
     * Runs when NeoForge fires the renderer registration event on the client. Each call maps a
     * type to a provider that receives the renderer context; the lambdas and constructor
     * references are handed to the event, so no renderer is constructed in this method itself.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both wire familiars share one renderer class and one model; only the scale argument
        // differs.
        event.registerEntityRenderer(AllEntities.WIRE_EAGLE.get(),
                ctx -> new WireFamiliarRenderer(ctx, 1.0f));
        event.registerEntityRenderer(AllEntities.WIRE_BIRD.get(),
                ctx -> new WireFamiliarRenderer(ctx, 0.45f));
        event.registerEntityRenderer(AllEntities.WIRE_SWORD.get(), WireSwordRenderer::new);
        event.registerEntityRenderer(AllEntities.GANDR.get(),
                org.cyvitix.fate_tensura_addon.client.tohsaka.GandrRenderer::new);
        event.registerEntityRenderer(AllEntities.GIANT_ICICLE.get(),
                org.cyvitix.fate_tensura_addon.client.tohsaka.GiantIcicleRenderer::new);
        // Vanilla ThrownItemRenderer with a scale of 1.1 and its full-bright flag set draws the
        // shard as its item sprite.
        event.registerEntityRenderer(AllEntities.JEWEL_SHARD.get(),
                ctx -> new net.minecraft.client.renderer.entity.ThrownItemRenderer<>(ctx, 1.1f, true));
        // NoopRenderer draws nothing; it only gives the seat type a registered renderer.
        event.registerEntityRenderer(AllEntities.SEAT.get(), net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(AllEntities.PARALLEL_SELF.get(),
                org.cyvitix.fate_tensura_addon.client.tohsaka.ParallelSelfRenderer::new);
        event.registerEntityRenderer(AllEntities.SIGHT_BODY.get(),
                org.cyvitix.fate_tensura_addon.client.tohsaka.SightBodyRenderer::new);
        event.registerEntityRenderer(AllEntities.KALEIDOSCOPE_GATE.get(),
                org.cyvitix.fate_tensura_addon.client.tohsaka.KaleidoscopeGateRenderer::new);
        // Plain GeckoLib renderer whose assets all come from the model helper under the name
        // jade_bird.
        event.registerEntityRenderer(AllEntities.JADE_BIRD.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("jade_bird")));
        event.registerEntityRenderer(AllEntities.ELEMENTAL.get(),
                org.cyvitix.fate_tensura_addon.client.paracelsus.ElementalRenderer::new);
        event.registerEntityRenderer(AllEntities.PARACELSUS_HOMUNCULUS.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("paracelsus_homunculus")));
        // Talisman and runestone use the single-argument ThrownItemRenderer constructor, so they
        // get the default scale and lighting, unlike the jewel shard above.
        event.registerEntityRenderer(AllEntities.TALISMAN.get(),
                net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        event.registerEntityRenderer(AllEntities.RUNESTONE.get(),
                net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        event.registerEntityRenderer(AllEntities.SHADOW_GIANT.get(),
                org.cyvitix.fate_tensura_addon.client.tamamo.ShadowGiantRenderer::new);
        event.registerEntityRenderer(AllEntities.STONE_STATUE.get(),
                org.cyvitix.fate_tensura_addon.client.statue.StoneStatueRenderer::new);
        // TENSURA's beam renderer is reused for this type; the Ea rupture beam further down uses
        // the same class.
        event.registerEntityRenderer(AllEntities.RAINBOW_BEAM.get(),
                io.github.manasmods.tensura.client.entity.beam.BeamProjectileRenderer::new);
        // Typed explicitly so the AutoGlowingGeoLayer, built with this renderer as its parent, is
        // bound to the chariot entity type; the layer is added before the renderer is returned, so
        // every chariot drawn by it gets the layer.
        event.registerEntityRenderer(AllEntities.MEDB_CHARIOT.get(), ctx -> {
            GeoEntityRenderer<MedbChariotEntity> r = new GeoEntityRenderer<>(ctx, model("medb_chariot"));
            r.addRenderLayer(new AutoGlowingGeoLayer<>(r));
            return r;
        });
        // Scales the vimana model to 2.5 times its authored size before the renderer is returned.
        event.registerEntityRenderer(AllEntities.VIMANA.get(), ctx -> {
            var r = new GeoEntityRenderer<>(ctx, model("vimana"));
            r.withScale(2.5f);
            return r;
        });
        event.registerEntityRenderer(AllEntities.BLOOD_SOLDIER.get(),
                org.cyvitix.fate_tensura_addon.client.medb.BloodSoldierRenderer::new);
        // Block-entity renderers go through the same event; each factory here must accept the
        // block-entity renderer context rather than the entity one.
        event.registerBlockEntityRenderer(MagusBlocks.CULTIVATION_TANK_BE.get(),
                CultivationTankRenderer::new);
        event.registerBlockEntityRenderer(MagusBlocks.INSECT_POT_BE.get(),
                InsectPotRenderer::new);
        event.registerBlockEntityRenderer(TohsakaItems.OBSERVATION_BOOK_BE.get(),
                org.cyvitix.fate_tensura_addon.client.tohsaka.ObservationBookRenderer::new);
        event.registerBlockEntityRenderer(TohsakaItems.JEWEL_PEDESTAL_BE.get(),
                org.cyvitix.fate_tensura_addon.client.tohsaka.JewelPedestalRenderer::new);
        event.registerBlockEntityRenderer(org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems.PUPPET_STAND_BE.get(),
                org.cyvitix.fate_tensura_addon.client.aozaki.PuppetStandRenderer::new);
        // The Holy Grail's GeckoLib renderer takes no context.
        event.registerBlockEntityRenderer(org.cyvitix.fate_tensura_addon.registry.block.AllBlocks.SAINT_GRAIL_BLOCK_ENTITY.get(),
                ctx -> new org.cyvitix.fate_tensura_addon.client.altria.SaintGrailBlockEntityRenderer());
        // The worm and larva family reuse the generic GeckoLib renderer; withScale returns the
        // renderer, so it can be chained inside the factory. Scales vary by type, from 0.5 for the
        // heart worm up to 2.6 for the giant worm.
        event.registerEntityRenderer(AllEntities.LARVA.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("larva")).withScale(0.6f));
        event.registerEntityRenderer(AllEntities.BLOOD_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("blood_worm")).withScale(0.8f));
        event.registerEntityRenderer(AllEntities.BLADE_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("blade_worm")).withScale(0.8f));
        event.registerEntityRenderer(AllEntities.BLADE_WORM_SWARM.get(),
                BladeWormSwarmRenderer::new);
        // One registration per fae kind. The enhanced-for variable is a fresh, effectively final
        // binding on each pass, so each lambda captures its own kind and FaeRenderer receives the
        // matching one when the provider is invoked.
        for (var kind : org.cyvitix.fate_tensura_addon.magus.fae.FaeKind.values()) {
            event.registerEntityRenderer(kind.type(), ctx -> new FaeRenderer(ctx, kind));
        }
        // The ore-sight entries are added from inside this handler, so they are appended whenever
        // this event fires; nothing else in the class calls secretOfTheEarth.
        secretOfTheEarth();
        // Same per-kind capture as the fae loop, binding each BeastKind's type to a BeastRenderer
        // for that kind.
        for (var kind : org.cyvitix.fate_tensura_addon.magus.beast.BeastKind.values()) {
            event.registerEntityRenderer(kind.type(), ctx -> new BeastRenderer(ctx, kind));
        }
        event.registerEntityRenderer(AllEntities.NECRO_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("necro_worm")).withScale(1.0f));
        event.registerEntityRenderer(AllEntities.HIVE_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("hive_worm")).withScale(1.9f));
        event.registerEntityRenderer(AllEntities.WASP_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("wasp_worm")).withScale(0.7f));
        event.registerEntityRenderer(AllEntities.GIANT_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("giant_worm")).withScale(2.6f));
        event.registerEntityRenderer(AllEntities.BLADE_ABERRATION.get(),
                BladeAberrationRenderer::new);
        event.registerEntityRenderer(AllEntities.LARGE_BLADE_LARVA.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("large_blade_larva")).withScale(1.4f));
        event.registerEntityRenderer(AllEntities.GIANT_LARVA.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("giant_larva")).withScale(1.8f));
        event.registerEntityRenderer(AllEntities.HEART_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("heart_worm")).withScale(0.5f));
        event.registerEntityRenderer(AllEntities.BLOOD_LARVA.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("blood_larva")).withScale(0.7f));
        event.registerEntityRenderer(AllEntities.BLADE_LARVA.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("blade_larva")).withScale(0.7f));
        event.registerEntityRenderer(AllEntities.LARGE_LARVA.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("large_larva")).withScale(1.0f));
        event.registerEntityRenderer(AllEntities.TUNNELING_WORM.get(),
                ctx -> new GeoEntityRenderer<>(ctx, model("tunneling_worm")).withScale(0.7f));
        // The castle gate block entity is registered among the entity renderers, but it still
        // needs a block-entity renderer constructor.
        event.registerBlockEntityRenderer(MagusBlocks.CASTLE_GATE_BE.get(),
                CastleGateRenderer::new);
        // Five homunculus types share LesserHomunculusRenderer through its constructor and four
        // static factories, one per type.
        event.registerEntityRenderer(AllEntities.LESSER_HOMUNCULUS.get(),
                LesserHomunculusRenderer::new);
        event.registerEntityRenderer(AllEntities.HOMUNCULUS.get(),
                LesserHomunculusRenderer::full);
        event.registerEntityRenderer(AllEntities.JUBSTACHEIT.get(),
                LesserHomunculusRenderer::jubstacheit);
        event.registerEntityRenderer(AllEntities.GRAIL_VESSEL.get(),
                LesserHomunculusRenderer::vessel);
        event.registerEntityRenderer(AllEntities.GREATER_HOMUNCULUS.get(),
                LesserHomunculusRenderer::greater);
        // Each servant type is bound to one of two ServantRenderer static factories, slim or wide;
        // moving a servant between them only changes the method reference here.
        event.registerEntityRenderer(AllEntities.ALTRIA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.MEDUSA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.HASSAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.HERACLES_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.VLAD_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.NOBUNAGA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.MOZART_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.USHIWAKAMARU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.NERO_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.CALIGULA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.CONSORT_YU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.ENKIDU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.GILGAMESH_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.SERENITY_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.IBARAKI_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.ROLAND_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.TAMAMO_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.EMIYA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.PARACELSUS_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.EMIYA_ASSASSIN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.CHACHA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.GAWAIN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.RYOUMA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.LEONIDAS_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.OKITA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.TAKEDA_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.CU_LANCER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.CU_CASTER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.CU_ALTER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.BARGHEST_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.BAOBHAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.ALTRIA_CASTER_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.KING_HASSAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.AZRAEL_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.MORGAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.HABETROT_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.MELUSINE_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::slim);
        event.registerEntityRenderer(AllEntities.TRISTAN_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.MORI_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        event.registerEntityRenderer(AllEntities.NOBUKATSU_SERVANT.get(),
                org.cyvitix.fate_tensura_addon.client.servant.ServantRenderer::wide);
        // Oryou is built through a static create factory instead of a constructor reference.
        event.registerEntityRenderer(AllEntities.ORYOU.get(),
                org.cyvitix.fate_tensura_addon.client.ryouma.OryouRenderer::create);
        // The no-op renderer gives poison mist a registration without drawing anything for it.
        event.registerEntityRenderer(AllEntities.POISON_MIST.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        // The four Gilgamesh renderers are nested classes of GilgameshRenderers, each referenced
        // by its constructor.
        event.registerEntityRenderer(AllEntities.GATE_PORTAL.get(),
                org.cyvitix.fate_tensura_addon.client.gilgamesh.GilgameshRenderers.Portal::new);
        event.registerEntityRenderer(AllEntities.AUTODEFENSOR.get(),
                org.cyvitix.fate_tensura_addon.client.gilgamesh.GilgameshRenderers.Autodefensor::new);
        event.registerEntityRenderer(AllEntities.UTU_ARROW.get(),
                org.cyvitix.fate_tensura_addon.client.gilgamesh.GilgameshRenderers.UtuArrow::new);
        event.registerEntityRenderer(AllEntities.URUK_BALLISTA.get(),
                org.cyvitix.fate_tensura_addon.client.gilgamesh.GilgameshRenderers.Ballista::new);
        event.registerEntityRenderer(AllEntities.EA_RUPTURE_BEAM.get(),
                io.github.manasmods.tensura.client.entity.beam.BeamProjectileRenderer::new);
        // Declared with its entity type like the chariot, with an explicit scale of 1.0.
        event.registerEntityRenderer(AllEntities.EXPERIMENT.get(), ctx -> {
            GeoEntityRenderer<ExperimentEntity> r = new GeoEntityRenderer<>(ctx,
                    model("experiment"));
            r.withScale(1.0f);
            return r;
        });
        event.registerEntityRenderer(AllEntities.ROGUE_MAGUS.get(),
                org.cyvitix.fate_tensura_addon.client.rogue.RogueMagusRenderer::new);
        event.registerEntityRenderer(AllEntities.RUBY_GOLEM.get(),
                org.cyvitix.fate_tensura_addon.client.rogue.RubyGolemRenderer::new);
        event.registerEntityRenderer(AllEntities.DEMON_MAW.get(),
                org.cyvitix.fate_tensura_addon.client.aozaki.DemonMawRenderer::new);
        event.registerEntityRenderer(AllEntities.ETHER_CAT.get(),
                org.cyvitix.fate_tensura_addon.client.aozaki.EtherCatRenderer::new);
        event.registerEntityRenderer(AllEntities.LUGH.get(),
                org.cyvitix.fate_tensura_addon.client.aozaki.LughRenderer::new);
        event.registerEntityRenderer(AllEntities.MAGIC_BULLET.get(),
                org.cyvitix.fate_tensura_addon.client.aozaki.MagicBulletRenderer::new);
        event.registerEntityRenderer(AllEntities.LESSER_PUPPET.get(),
                org.cyvitix.fate_tensura_addon.client.aozaki.PuppetRenderer::new);
        event.registerEntityRenderer(AllEntities.SIMULACRUM.get(),
                org.cyvitix.fate_tensura_addon.client.aozaki.SimulacrumRenderer::new);
        // The bird projector and the crystal damselfly have no renderer class, so, as for the seat, a
        // no-op renderer gives their types one.
        event.registerEntityRenderer(AllEntities.BIRD_PROJECTOR.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(AllEntities.CRYSTAL_DAMSELFLY.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
    }

    /**
     * Runs on the client menu-screen registration event. Each menu type taken from its registry
     * holder is paired with a factory that receives the menu, the player inventory and the title,
     * so the client builds the matching screen when that menu is opened.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MagusBlocks.CULTIVATION_TANK_MENU.get(),
                (menu, inventory, title) -> new CultivationTankScreen(menu, inventory, title));
        event.register(MagusBlocks.INSECT_POT_MENU.get(),
                (menu, inventory, title) -> new InsectPotScreen(menu, inventory, title));
        event.register(MagusBlocks.PLANNING_TABLE_MENU.get(),
                (menu, inventory, title) -> new PlanningTableScreen(menu, inventory, title));
        event.register(TohsakaItems.JEWEL_WORKBENCH_MENU.get(),
                (menu, inventory, title) -> new JewelWorkbenchScreen(menu, inventory, title));
        event.register(TohsakaItems.JEWEL_CRUCIBLE_MENU.get(),
                (menu, inventory, title) -> new JewelCrucibleScreen(menu, inventory, title));
        event.register(TohsakaItems.EYE_LATHE_MENU.get(),
                (menu, inventory, title) -> new EyeLatheScreen(menu, inventory, title));
        event.register(TohsakaItems.KALEIDOSCOPE_FORGE_MENU.get(),
                (menu, inventory, title) -> new KaleidoscopeForgeScreen(menu, inventory, title));
        event.register(MagusBlocks.HOMUNCULUS_INVENTORY_MENU.get(),
                (menu, inventory, title) -> new HomunculusInventoryScreen(menu, inventory, title));
        event.register(MagusBlocks.ALCHEMIC_FURNACE_MENU.get(),
                (menu, inventory, title) -> new AlchemicFurnaceScreen(menu, inventory, title));
        event.register(MagusBlocks.FORGE_LEDGER_MENU.get(),
                (menu, inventory, title) -> new ForgeLedgerScreen(menu, inventory, title));
        // The treasury and the two puppet screens are fully qualified because their packages are
        // not imported above.
        event.register(MagusBlocks.TREASURY_MENU.get(),
                (menu, inventory, title) -> new org.cyvitix.fate_tensura_addon.client.gilgamesh.TreasuryScreen(menu, inventory, title));
        event.register(org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems.PUPPET_WORKBENCH_MENU.get(),
                (menu, inventory, title) -> new org.cyvitix.fate_tensura_addon.client.aozaki.PuppetWorkbenchScreen(menu, inventory, title));
        event.register(org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems.PUPPET_STAND_MENU.get(),
                (menu, inventory, title) -> new org.cyvitix.fate_tensura_addon.client.aozaki.PuppetStandScreen(menu, inventory, title));
    }

    /**
     * Runs after renderers have been built, which is why the layer can be attached to existing
     * renderer instances here rather than during registerRenderers.
     */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Reinforcement layer over every player skin and every living
        // renderer whose model is humanoid.
        for (var skin : event.getSkins()) {
            // Each skin name maps to a player renderer; the pattern match both filters and casts,
            // and a skin whose renderer is not a PlayerRenderer is left without the layer.
            if (event.getSkin(skin) instanceof PlayerRenderer player) {
                player.addLayer(new ReinforcementLayer<>(player));
            }
        }
        // Walks every registered entity type. A type with no renderer, or one that is not a
        // LivingEntityRenderer, fails the pattern match and is skipped, and of the rest only
        // renderers whose model is a HumanoidModel get the layer.
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (event.getRenderer(type) instanceof LivingEntityRenderer<?, ?> living
                    && living.getModel() instanceof HumanoidModel<?>) {
                // The raw RenderLayerParent cast is needed because living is wildcard-typed, so
                // the layer's generic types cannot be inferred from it; the compiler then only
                // warns of an unchecked conversion.
                living.addLayer(new ReinforcementLayer<>((RenderLayerParent) living));
            }
        }
    }

    /**
     * Builds a fresh anonymous GeoModel per call from one asset name in the fate_tensura_addon
     * namespace. The name is captured and the animatable argument is ignored, so every entity
     * drawn with one instance uses the same three files; T is inferred from the renderer the model
     * is passed to.
     */
    private static <T extends GeoAnimatable> GeoModel<T> model(String name) {
        return new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(T animatable) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                        "geo/entity/" + name + ".geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(T animatable) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                        "textures/entity/" + name + ".png");
            }

            @Override
            public ResourceLocation getAnimationResource(T animatable) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                        "animations/entity/" + name + ".animation.json");
            }
        };
    }

    /** Full-bright translucent body. */
    public static class WireFamiliarRenderer extends GeoEntityRenderer<WireFamiliarEntity> {
        /**
         * Scale sets both the model size and the shadow: shadowRadius is 0.2 times scale, so the
         * eagle at 1.0 casts 0.2 and the bird at 0.45 casts 0.09.
         */
        public WireFamiliarRenderer(EntityRendererProvider.Context context, float scale) {
            super(context, model("wire_familiar"));
            this.withScale(scale);
            this.shadowRadius = 0.2f * scale;
        }

        /**
         * Every familiar uses the translucent emissive render type for its texture, whatever the
         * animatable or buffers passed in.
         */
        @Override
        public RenderType getRenderType(WireFamiliarEntity animatable, ResourceLocation texture,
                                        MultiBufferSource buffers, float partialTick) {
            return RenderType.entityTranslucentEmissive(texture);
        }

        /**
         * The incoming packedLight is discarded and FULL_BRIGHT passed up instead, so the familiar
         * is lit the same whatever the light level where it stands.
         */
        @Override
        public void render(WireFamiliarEntity entity, float entityYaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            super.render(entity, entityYaw, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
        }
    }

    /**
     * Draws the wire sword with no shadow, emissive translucency and full brightness, and turns
     * the model each frame to face along its current velocity.
     */
    public static class WireSwordRenderer extends GeoEntityRenderer<WireSwordProjectile> {
        public WireSwordRenderer(EntityRendererProvider.Context context) {
            super(context, model("wire_sword"));
            this.shadowRadius = 0f;
        }

        @Override
        protected void applyRotations(WireSwordProjectile sword, PoseStack pose, float ageInTicks,
                                      float rotationYaw, float partialTick, float nativeScale) {
            // The superclass rotations are never applied. Below a squared speed of 1.0e-6, that is
            // a speed under 0.001, the method returns before rotating, so a stalled sword keeps
            // its default facing.
            Vec3 dir = sword.getDeltaMovement();
            if (dir.lengthSqr() < 1.0e-6) {
                return;
            }
            dir = dir.normalize();
            // Pivot 0.2 above the origin so the blade points along its
            // direction of motion.
            pose.translate(0.0, 0.2, 0.0);
            // Yaw comes from atan2(x, z): moving along +x gives atan2(1, 0) = π/2 about Y, and
            // moving along +z gives 0.
            pose.mulPose(com.mojang.math.Axis.YP.rotation((float) Math.atan2(dir.x, dir.z)));
            // Pitch is minus the arcsine of the vertical component, so moving straight up with y =
            // 1 gives -π/2 about X. The clamp keeps asin from returning NaN if rounding leaves y
            // just outside -1..1.
            pose.mulPose(com.mojang.math.Axis.XP.rotation((float) -Math.asin(Mth.clamp(dir.y, -1.0, 1.0))));
            // Lowering by the same 0.2 after both rotations completes the rotate-about-a-point
            // pattern, so the rotation does not shift the model's origin.
            pose.translate(0.0, -0.2, 0.0);
        }

        @Override
        public RenderType getRenderType(WireSwordProjectile animatable, ResourceLocation texture,
                                        MultiBufferSource buffers, float partialTick) {
            return RenderType.entityTranslucentEmissive(texture);
        }

        @Override
        public void render(WireSwordProjectile entity, float entityYaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            // As with the familiar, the packed light is replaced with FULL_BRIGHT before
            // delegating to the GeckoLib render.
            super.render(entity, entityYaw, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
        }
    }

}
