/*
 * Registers the mod's custom network messages, pairing each payload type with its stream codec and
 * a handler lambda. The mod event bus calls the static register method once during loading, and it
 * takes one versioned registrar for the fate_tensura_addon namespace. Each payload is declared
 * either client-bound (playToClient) or server-bound (playToServer). Every handler hands its body
 * to enqueueWork so it runs on the main game thread. Most server-bound bodies act only when the
 * sender is a ServerPlayer and then pass payload fields to static skill, item, block or menu
 * methods, while client-bound bodies pass the decoded payload to client screens, renderers and
 * state holders.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.BabbageItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.GoldenRule;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.TransfigurationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.FalseItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanGrafts;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.Shapeshifted;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.FlashOfTheSunGodSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine.DragonHeartSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.morgan.MorganItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus.ParacelsusItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.Shapeshift;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.ShapeshiftSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.TamamoShapeshiftSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.TamamoTerritorySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.ImaginaryNumberFineArtsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MotherOfTheNamelessWarriorSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru.WanderingTalesOfShanaOhSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh.DeSterrennachtSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.CasterTools;
import org.cyvitix.fate_tensura_addon.art.ArtSpecials;
import org.cyvitix.fate_tensura_addon.barghest.BarghestForm;
import org.cyvitix.fate_tensura_addon.barghest.FoulWeather;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlockEntity;
import org.cyvitix.fate_tensura_addon.block.morgan.WaterMirrorBlock;
import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaStatus;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationMenu;
import org.cyvitix.fate_tensura_addon.body.BodyEvents;
import org.cyvitix.fate_tensura_addon.client.altria.CorruptionUnlockClientState;
import org.cyvitix.fate_tensura_addon.client.altriacaster.AltriaCasterClient;
import org.cyvitix.fate_tensura_addon.client.altriacaster.CasterConstructionScreen;
import org.cyvitix.fate_tensura_addon.client.altriacaster.HopeSkyClient;
import org.cyvitix.fate_tensura_addon.client.altriacaster.RoundShowClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.AozakiHud;
import org.cyvitix.fate_tensura_addon.client.aozaki.CrestFlowersClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.DownedClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.MagicBulletClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.OverloadClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.PhoneScreen;
import org.cyvitix.fate_tensura_addon.client.aozaki.RedshiftClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.SpiritualLandClient;
import org.cyvitix.fate_tensura_addon.client.aozaki.StarbowClient;
import org.cyvitix.fate_tensura_addon.client.arjuna.ArjunaFormClientState;
import org.cyvitix.fate_tensura_addon.client.arjuna.MahapralayaFx;
import org.cyvitix.fate_tensura_addon.client.azrael.AzraelFxClient;
import org.cyvitix.fate_tensura_addon.client.azrael.AzraelKillsClient;
import org.cyvitix.fate_tensura_addon.client.babbage.AngrbodaScreen;
import org.cyvitix.fate_tensura_addon.client.babbage.SteamWorkshopScreen;
import org.cyvitix.fate_tensura_addon.client.babbage.WorkingStationScreen;
import org.cyvitix.fate_tensura_addon.client.baobhan.BaobhanClient;
import org.cyvitix.fate_tensura_addon.client.baobhan.BoneBurst;
import org.cyvitix.fate_tensura_addon.client.barghest.TransformClient;
import org.cyvitix.fate_tensura_addon.client.body.BodyClient;
import org.cyvitix.fate_tensura_addon.client.caligula.DianaMoonClientState;
import org.cyvitix.fate_tensura_addon.client.chacha.GoldenRuleScreen;
import org.cyvitix.fate_tensura_addon.client.cuchulainn.GaeBolgStreak;
import org.cyvitix.fate_tensura_addon.client.cuchulainn.RuneTabletScreen;
import org.cyvitix.fate_tensura_addon.client.daikokuten.KingdomScreen;
import org.cyvitix.fate_tensura_addon.client.emiya.ProjectionScreen;
import org.cyvitix.fate_tensura_addon.client.enkidu.TransfigurationScreen;
import org.cyvitix.fate_tensura_addon.client.gawain.NightlessSky;
import org.cyvitix.fate_tensura_addon.client.gilgamesh.FalseConstructionScreen;
import org.cyvitix.fate_tensura_addon.client.gilgamesh.GoldDomeRenderer;
import org.cyvitix.fate_tensura_addon.client.hassan.HassanGraftScreen;
import org.cyvitix.fate_tensura_addon.client.hundredface.PersonaLooks;
import org.cyvitix.fate_tensura_addon.client.hundredface.PersonaScreen;
import org.cyvitix.fate_tensura_addon.client.leonidas.PhalanxRenderer;
import org.cyvitix.fate_tensura_addon.client.magus.BeamFxRenderer;
import org.cyvitix.fate_tensura_addon.client.magus.BoundedFieldRenderer;
import org.cyvitix.fate_tensura_addon.client.magus.ConsciousnessClient;
import org.cyvitix.fate_tensura_addon.client.magus.JubstacheitScreen;
import org.cyvitix.fate_tensura_addon.client.magus.MagecraftFxRenderer;
import org.cyvitix.fate_tensura_addon.client.magus.PreservedSoulClientState;
import org.cyvitix.fate_tensura_addon.client.magus.RitualCircleRenderer;
import org.cyvitix.fate_tensura_addon.client.magus.TransfigurationClient;
import org.cyvitix.fate_tensura_addon.client.magus.WireBindRenderer;
import org.cyvitix.fate_tensura_addon.client.matou.CommandSealsClient;
import org.cyvitix.fate_tensura_addon.client.matou.OneMillionEyesClient;
import org.cyvitix.fate_tensura_addon.client.matou.SymbiosisClient;
import org.cyvitix.fate_tensura_addon.client.medb.BloodArmyScreen;
import org.cyvitix.fate_tensura_addon.client.medusa.BloodFortClientState;
import org.cyvitix.fate_tensura_addon.client.medusa.BridleCometClientState;
import org.cyvitix.fate_tensura_addon.client.medusa.LamiaFormClientState;
import org.cyvitix.fate_tensura_addon.client.melusine.MelusineClient;
import org.cyvitix.fate_tensura_addon.client.morgan.EmpireBorderClient;
import org.cyvitix.fate_tensura_addon.client.morgan.MorganWorksScreen;
import org.cyvitix.fate_tensura_addon.client.morgan.NorwichScreen;
import org.cyvitix.fate_tensura_addon.client.morgan.NorwichSkyClient;
import org.cyvitix.fate_tensura_addon.client.morgan.WatchClient;
import org.cyvitix.fate_tensura_addon.client.morgan.WaterMirrorScreen;
import org.cyvitix.fate_tensura_addon.client.morgan.WinterStormClient;
import org.cyvitix.fate_tensura_addon.client.mori.MoriClient;
import org.cyvitix.fate_tensura_addon.client.nobukatsu.ManjusakaClient;
import org.cyvitix.fate_tensura_addon.client.okita.OkitaHaori;
import org.cyvitix.fate_tensura_addon.client.paracelsus.ItemConstructionScreen;
import org.cyvitix.fate_tensura_addon.client.rogue.RogueFxClient;
import org.cyvitix.fate_tensura_addon.client.roland.RolandClient;
import org.cyvitix.fate_tensura_addon.client.ryouma.ProposalOverlayRenderer;
import org.cyvitix.fate_tensura_addon.client.ryouma.RyoumaClient;
import org.cyvitix.fate_tensura_addon.client.serenity.ShapeshiftScreen;
import org.cyvitix.fate_tensura_addon.client.tamamo.AmaterasuClient;
import org.cyvitix.fate_tensura_addon.client.tamamo.ShadowClient;
import org.cyvitix.fate_tensura_addon.client.tamamo.TalismanTableScreen;
import org.cyvitix.fate_tensura_addon.client.tamamo.TamamoClient;
import org.cyvitix.fate_tensura_addon.client.tamamo.TamamoRaceScreen;
import org.cyvitix.fate_tensura_addon.client.territory.ChunkOverlayClientState;
import org.cyvitix.fate_tensura_addon.client.tohsaka.ElementChoiceScreen;
import org.cyvitix.fate_tensura_addon.client.tohsaka.JewelSightClient;
import org.cyvitix.fate_tensura_addon.client.tohsaka.KaleidoscopeScreen;
import org.cyvitix.fate_tensura_addon.client.tohsaka.KaleidoscopeSightClient;
import org.cyvitix.fate_tensura_addon.client.tohsaka.ReinforcementLayer;
import org.cyvitix.fate_tensura_addon.client.tohsaka.TohsakaFxClient;
import org.cyvitix.fate_tensura_addon.client.tristan.LamentCage;
import org.cyvitix.fate_tensura_addon.client.tristan.VacuumStreaks;
import org.cyvitix.fate_tensura_addon.client.vangogh.ArtSpellScreen;
import org.cyvitix.fate_tensura_addon.client.vangogh.DeifyScreen;
import org.cyvitix.fate_tensura_addon.client.vangogh.PaintingScreen;
import org.cyvitix.fate_tensura_addon.client.vangogh.VanGoghFormClientState;
import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.event.MedbEvents;
import org.cyvitix.fate_tensura_addon.event.TohsakaEvents;
import org.cyvitix.fate_tensura_addon.item.aozaki.MagicPhoneItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunItem;
import org.cyvitix.fate_tensura_addon.item.mori.NingenMukotsu;
import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.magus.aozaki.NumerologySkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.OverloadSkill;
import org.cyvitix.fate_tensura_addon.magus.curse.TerritoryShelter;
import org.cyvitix.fate_tensura_addon.magus.emiya.ProjectionMenu;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueWorkshops;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneMagecraftSkill;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeSight;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.KaleidoscopeTargets;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.ObservationRoom;
import org.cyvitix.fate_tensura_addon.magus.workshop.PlanningTableMenu;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.cyvitix.fate_tensura_addon.morgan.MorganWorks;
import org.cyvitix.fate_tensura_addon.morgan.Norwich;
import org.cyvitix.fate_tensura_addon.persona.Personas;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowFolk;
import org.cyvitix.fate_tensura_addon.territory.burrow.Kingdom;

/**
 * RegisterPayloadHandlersEvent is posted on the mod event bus, so the MOD bus choice here is what
 * lets register run at all; on the game bus none of these payloads would be registered.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD)
public class FateNetworking {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All registrations below share this registrar, so every payload lives in the
        // fate_tensura_addon namespace under version "1". During connection negotiation both sides
        // compare this version string, so a client and server built with different values will not
        // agree on this channel.
        PayloadRegistrar r = event.registrar("fate_tensura_addon").versioned("1");

        // No payload field is read; the message's arrival alone asks the server to open the
        // sender's mount inventory. The instanceof pattern skips the call unless the sender is a
        // ServerPlayer and gives MedbEvents the server-side type it takes.
        r.playToServer(MedbMountInventoryPayload.TYPE, MedbMountInventoryPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) MedbEvents.openMountInventory(player); }));
        // Wall, SpiralFx and FlameMark each go to TohsakaFxClient.accept with a different record
        // type. Java picks the target at compile time from the declared type, so that class must
        // accept each of these records.
        r.playToClient(TohsakaFxPayloads.Wall.TYPE, TohsakaFxPayloads.Wall.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TohsakaFxClient.accept(payload)));
        // Sight is the one Tohsaka effect routed elsewhere, to JewelSightClient rather than
        // TohsakaFxClient.
        r.playToClient(TohsakaFxPayloads.Sight.TYPE, TohsakaFxPayloads.Sight.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> JewelSightClient.accept(payload)));
        r.playToClient(TohsakaFxPayloads.SpiralFx.TYPE, TohsakaFxPayloads.SpiralFx.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TohsakaFxClient.accept(payload)));
        r.playToClient(TohsakaFxPayloads.FlameMark.TYPE, TohsakaFxPayloads.FlameMark.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TohsakaFxClient.accept(payload)));
        // The Reinforce record is unpacked here into entity, mask and ticks, so ReinforcementLayer
        // receives plain values rather than the payload record.
        r.playToClient(TohsakaFxPayloads.Reinforce.TYPE, TohsakaFxPayloads.Reinforce.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ReinforcementLayer.accept(payload.entity(), payload.mask(), payload.ticks())));

        // The server opens the construction screen with the linked and mastered values it sent.
        // Enqueueing matters most for screen openers like this one, because Minecraft screens are
        // changed on the main client thread.
        r.playToClient(ParacelsusPayloads.Open.TYPE, ParacelsusPayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ItemConstructionScreen.open(payload.linked(), payload.mastered())));
        // The tab, index and count reach craft exactly as the client wrote them; any range
        // checking on them is up to craft.
        r.playToServer(ParacelsusPayloads.Craft.TYPE, ParacelsusPayloads.Craft.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) ParacelsusItemConstructionSkill.craft(player, payload.tab(), payload.index(), payload.count()); }));
        // The down flag is passed through unchanged, so the server sees each state the client
        // reports.
        r.playToServer(KiritsuguPayloads.OffTrigger.TYPE, KiritsuguPayloads.OffTrigger.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) CalicoItem.offTrigger(player, payload.down()); }));
        // Reload carries nothing the handler reads; receiving it is the whole request.
        r.playToServer(KiritsuguPayloads.Reload.TYPE, KiritsuguPayloads.Reload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) GunItem.reloadKey(player); }));
        r.playToClient(EmiyaPayloads.Open.TYPE, EmiyaPayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ProjectionScreen.open(payload)));
        // Unlike its neighbours, this body has no ServerPlayer check and writes straight to the
        // sender's persistent data. putLong stores the level's current game tick under
        // "fate_offhand_blow", and each new message overwrites the older tick, so readers can
        // compare it with the current game time to see how recent the blow was.
        r.playToServer(EmiyaPayloads.OffhandBlow.TYPE, EmiyaPayloads.OffhandBlow.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> context.player().getPersistentData().putLong("fate_offhand_blow", context.player().level().getGameTime())));
        // The slot and id pair chosen on the projection screen is forwarded to
        // ProjectionMenu.assign for the sending player.
        r.playToServer(EmiyaPayloads.Assign.TYPE, EmiyaPayloads.Assign.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) ProjectionMenu.assign(player, payload.slot(), payload.id()); }));
        r.playToClient(KaleidoscopePayloads.Open.TYPE, KaleidoscopePayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> KaleidoscopeScreen.open(payload)));
        // Only the on flag is sent, so the client's sight state is set to whatever the server last
        // reported rather than toggled.
        r.playToClient(KaleidoscopePayloads.SightState.TYPE, KaleidoscopePayloads.SightState.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> KaleidoscopeSightClient.set(payload.on())));
        // Choose passes a mode, a target player, a dimension and x, y, z coordinates all at once;
        // which of them matter is left to KaleidoscopeTargets.choose.
        r.playToServer(KaleidoscopePayloads.Choose.TYPE, KaleidoscopePayloads.Choose.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) KaleidoscopeTargets.choose(player, payload.mode(), payload.player(), payload.dimension(), payload.x(), payload.y(), payload.z()); }));
        // Mark runs only when ObservationRoom.hasKaleidoscope is true for the sender. Both
        // conditions sit in one &&, so a non-server sender never reaches the kaleidoscope check.
        r.playToServer(KaleidoscopePayloads.Mark.TYPE, KaleidoscopePayloads.Mark.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player && ObservationRoom.hasKaleidoscope(player)) KaleidoscopeTargets.mark(player, payload.mode(), payload.name(), payload.remove()); }));
        // The server sends a level together with the elements to offer. The reply, ChooseElement,
        // again carries a level beside the chosen element.
        r.playToClient(TohsakaPayloads.OpenElements.TYPE, TohsakaPayloads.OpenElements.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ElementChoiceScreen.open(payload.level(), payload.elements())));
        r.playToServer(TohsakaPayloads.ChooseElement.TYPE, TohsakaPayloads.ChooseElement.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) TohsakaEvents.chooseElement(player, payload.level(), payload.element()); }));
        r.playToClient(MedbPayloads.OpenArmy.TYPE, MedbPayloads.OpenArmy.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BloodArmyScreen.open(payload.data())));
        // choice, count and raise come from the blood army screen opened by OpenArmy and go
        // unchanged to fromMenu.
        r.playToServer(MedbPayloads.ChooseArmy.TYPE, MedbPayloads.ChooseArmy.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) MotherOfTheNamelessWarriorSkill.fromMenu(player, payload.choice(), payload.count(), payload.raise()); }));
        r.playToClient(EnkiduPayloads.OpenTransfiguration.TYPE, EnkiduPayloads.OpenTransfiguration.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TransfigurationScreen.open(payload.data())));
        // The reply is a CompoundTag rather than typed fields. Minecraft's CompoundTag getters
        // return defaults for missing keys, so a tag without "Ranks", "Apply" or "Save" reaches
        // fromScreen as an empty int array, false and 0, not as an error.
        r.playToServer(EnkiduPayloads.ChooseTransfiguration.TYPE, EnkiduPayloads.ChooseTransfiguration.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) TransfigurationSkill.fromScreen(player, payload.data().getIntArray("Ranks"), payload.data().getBoolean("Apply"), payload.data().getInt("Save")); }));
        r.playToClient(GilgameshPayloads.OpenFalseConstruction.TYPE, GilgameshPayloads.OpenFalseConstruction.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> FalseConstructionScreen.open(payload.items())));
        // The item and count chosen on the false construction screen are forwarded to make for the
        // sending player.
        r.playToServer(GilgameshPayloads.MakeItem.TYPE, GilgameshPayloads.MakeItem.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) FalseItemConstructionSkill.make(player, payload.item(), payload.count()); }));
        // Each Territories message replaces the whole client-side list instead of merging into it.
        // List.copyOf stores an unmodifiable list, so client code cannot change
        // TerritoryShelter.client in place, and it throws if the areas list holds a null element.
        r.playToClient(TamamoPayloads.Territories.TYPE, TamamoPayloads.Territories.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TerritoryShelter.client = List.copyOf(payload.areas())));
        r.playToClient(TamamoPayloads.OpenRaces.TYPE, TamamoPayloads.OpenRaces.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TamamoRaceScreen.open(payload)));
        // The race arrives as a string. ResourceLocation.tryParse returns null for a malformed id,
        // such as one with a space or an uppercase letter like "Fox Race", and the request is then
        // dropped before the sender is even checked.
        r.playToServer(TamamoPayloads.ChooseRace.TYPE, TamamoPayloads.ChooseRace.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { var id = ResourceLocation.tryParse(payload.race()); if (id != null && context.player()  instanceof ServerPlayer player) TamamoShapeshiftSkill.chooseRace(player, id); }));
        // ShadowPool and Ribbon both go to ShadowClient.accept, and Mirror, MirrorStrike and
        // Ritual below all go to AmaterasuClient.accept; each target receives the full record.
        r.playToClient(TamamoPayloads.ShadowPool.TYPE, TamamoPayloads.ShadowPool.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ShadowClient.accept(payload)));
        r.playToClient(TamamoPayloads.Ribbon.TYPE, TamamoPayloads.Ribbon.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ShadowClient.accept(payload)));
        r.playToClient(TamamoPayloads.Mirror.TYPE, TamamoPayloads.Mirror.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AmaterasuClient.accept(payload)));
        r.playToClient(TamamoPayloads.MirrorStrike.TYPE, TamamoPayloads.MirrorStrike.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AmaterasuClient.accept(payload)));
        r.playToClient(TamamoPayloads.Ritual.TYPE, TamamoPayloads.Ritual.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AmaterasuClient.accept(payload)));
        r.playToClient(TamamoPayloads.Stuck.TYPE, TamamoPayloads.Stuck.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TamamoClient.accept(payload)));
        r.playToClient(TamamoPayloads.OpenTable.TYPE, TamamoPayloads.OpenTable.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TalismanTableScreen.open(payload)));
        // Write carries the table's block position and a rank chosen on the talisman table screen
        // opened by OpenTable.
        r.playToServer(TamamoPayloads.Write.TYPE, TamamoPayloads.Write.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) TamamoTerritorySkill.write(player, payload.pos(), payload.rank()); }));
        // Phalanx goes to accept while PhalanxState goes to update, so the renderer keeps separate
        // entry points for the two record types.
        r.playToClient(LeonidasPayloads.Phalanx.TYPE, LeonidasPayloads.Phalanx.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> PhalanxRenderer.accept(payload)));
        r.playToClient(LeonidasPayloads.PhalanxState.TYPE, LeonidasPayloads.PhalanxState.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> PhalanxRenderer.update(payload)));
        // Breath goes to a method named breath rather than accept, whereas Overlay goes to
        // ProposalOverlayRenderer.accept.
        r.playToClient(RyoumaPayloads.Breath.TYPE, RyoumaPayloads.Breath.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RyoumaClient.breath(payload)));
        r.playToClient(RyoumaPayloads.Overlay.TYPE, RyoumaPayloads.Overlay.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ProposalOverlayRenderer.accept(payload)));
        r.playToClient(MoriPayloads.Lunge.TYPE, MoriPayloads.Lunge.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MoriClient.lunge(payload)));
        // Charge carries nothing the handler reads; its arrival triggers NingenMukotsu.release for
        // the sender.
        r.playToServer(MoriPayloads.Charge.TYPE, MoriPayloads.Charge.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) NingenMukotsu.release(player); }));
        // FoulWeather and BarghestForm sit outside the client package yet take client-bound
        // payloads, so these classes serve as the receiving end on the client.
        r.playToClient(BarghestPayloads.Weather.TYPE, BarghestPayloads.Weather.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> FoulWeather.accept(payload)));
        r.playToClient(BarghestPayloads.Transform.TYPE, BarghestPayloads.Transform.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TransformClient.accept(payload)));
        r.playToClient(BarghestPayloads.Form.TYPE, BarghestPayloads.Form.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BarghestForm.accept(payload)));
        r.playToClient(TristanPayloads.Cage.TYPE, TristanPayloads.Cage.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> LamentCage.accept(payload)));
        r.playToClient(MelusinePayloads.Form.TYPE, MelusinePayloads.Form.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MelusineClient.form(payload)));
        // Each AltriaCaster payload goes to its own client holder: the construction screen,
        // AltriaCasterClient.walls, and RoundShowClient.
        r.playToClient(AltriaCasterPayloads.OpenConstruction.TYPE, AltriaCasterPayloads.OpenConstruction.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> CasterConstructionScreen.open(payload)));
        r.playToClient(AltriaCasterPayloads.Walls.TYPE, AltriaCasterPayloads.Walls.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AltriaCasterClient.walls(payload)));
        r.playToClient(AltriaCasterPayloads.RoundShow.TYPE, AltriaCasterPayloads.RoundShow.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RoundShowClient.accept(payload)));
        r.playToClient(MorganPayloads.OpenWorks.TYPE, MorganPayloads.OpenWorks.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MorganWorksScreen.open(payload)));
        // Only an index is sent; MorganWorks.make decides what that index builds.
        r.playToServer(MorganPayloads.MakeWork.TYPE, MorganPayloads.MakeWork.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer p) MorganWorks.make(p, payload.index()); }));
        r.playToClient(MorganPayloads.MirrorMenu.TYPE, MorganPayloads.MirrorMenu.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> WaterMirrorScreen.open(payload)));
        // MirrorCommand is passed whole to WaterMirrorBlock.command, so that method reads the
        // payload's fields itself.
        r.playToServer(MorganPayloads.MirrorCommand.TYPE, MorganPayloads.MirrorCommand.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer p) WaterMirrorBlock.command(p, payload); }));
        r.playToClient(MorganPayloads.Watching.TYPE, MorganPayloads.Watching.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> WatchClient.accept(payload)));
        // StopWatching ends the sight only while KaleidoscopeSight.atMirror holds for the sender;
        // otherwise the message has no effect.
        r.playToServer(MorganPayloads.StopWatching.TYPE, MorganPayloads.StopWatching.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer p && KaleidoscopeSight.atMirror(p)) KaleidoscopeSight.end(p); }));
        r.playToServer(MorganPayloads.NextMirror.TYPE, MorganPayloads.NextMirror.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer p) MorganItemConstructionSkill.nextMirror(p); }));
        // Empire and Walls both feed EmpireBorderClient, through accept and walls respectively.
        r.playToClient(MorganPayloads.Empire.TYPE, MorganPayloads.Empire.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> EmpireBorderClient.accept(payload)));
        r.playToClient(MorganPayloads.Walls.TYPE, MorganPayloads.Walls.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> EmpireBorderClient.walls(payload)));
        r.playToClient(MorganPayloads.Storms.TYPE, MorganPayloads.Storms.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> WinterStormClient.accept(payload)));
        // NorwichFx and Lakes both go to NorwichSkyClient, through fx and accept, and NorwichMap
        // goes to NorwichScreen.accept rather than an open call.
        r.playToClient(MorganPayloads.NorwichFx.TYPE, MorganPayloads.NorwichFx.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> NorwichSkyClient.fx(payload)));
        r.playToClient(MorganPayloads.Lakes.TYPE, MorganPayloads.Lakes.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> NorwichSkyClient.accept(payload)));
        r.playToClient(MorganPayloads.NorwichMap.TYPE, MorganPayloads.NorwichMap.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> NorwichScreen.accept(payload)));
        // Norwich.get takes the server instance, so the ask is answered by server-held state
        // looked up from the sender's own server.
        r.playToServer(MorganPayloads.NorwichAsk.TYPE, MorganPayloads.NorwichAsk.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer p) Norwich.get(p.server).ask(p, payload); }));
        r.playToClient(AltriaCasterPayloads.HopeSky.TYPE, AltriaCasterPayloads.HopeSky.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> HopeSkyClient.accept(payload)));
        // As with MakeWork, only an index crosses the network, and CasterTools.make decides what
        // it means.
        r.playToServer(AltriaCasterPayloads.Construct.TYPE, AltriaCasterPayloads.Construct.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) CasterTools.make(player, payload.index()); }));
        r.playToClient(BaobhanPayloads.Taint.TYPE, BaobhanPayloads.Taint.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BaobhanClient.taint(payload)));
        r.playToClient(BaobhanPayloads.Bones.TYPE, BaobhanPayloads.Bones.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BoneBurst.accept(payload)));
        r.playToClient(TristanPayloads.Shot.TYPE, TristanPayloads.Shot.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> VacuumStreaks.accept(payload)));
        r.playToClient(CuPayloads.Streak.TYPE, CuPayloads.Streak.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> GaeBolgStreak.accept(payload)));
        r.playToClient(RunePayloads.Open.TYPE, RunePayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RuneTabletScreen.open(payload.data())));
        // The rune tablet reply carries a slot and an inscription, which save stores for the
        // sending player.
        r.playToServer(RunePayloads.Save.TYPE, RunePayloads.Save.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) RuneMagecraftSkill.save(player, payload.slot(), payload.inscription()); }));
        r.playToClient(MoriPayloads.Stains.TYPE, MoriPayloads.Stains.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MoriClient.accept(payload)));
        // Numerology feeds the HUD, and the player's answer comes back later as NumerologyKey
        // holding a single digit.
        r.playToClient(AozakiPayloads.Numerology.TYPE, AozakiPayloads.Numerology.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AozakiHud.accept(payload)));
        r.playToClient(AozakiPayloads.BulletPose.TYPE, AozakiPayloads.BulletPose.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MagicBulletClient.accept(payload)));
        // BulletPose and DrawBeam both go to MagicBulletClient.accept with their own record types.
        r.playToClient(AozakiPayloads.DrawBeam.TYPE, AozakiPayloads.DrawBeam.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MagicBulletClient.accept(payload)));
        r.playToClient(AozakiPayloads.PhoneBook.TYPE, AozakiPayloads.PhoneBook.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> PhoneScreen.open(payload.names())));
        // The target name and message text come straight from the phone screen's input and go to
        // MagicPhoneItem.call.
        r.playToServer(AozakiPayloads.PhoneCall.TYPE, AozakiPayloads.PhoneCall.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) MagicPhoneItem.call(player, payload.to(), payload.text()); }));
        // RogueAreas goes to RogueWorkshops, a class outside the client package.
        r.playToClient(AozakiPayloads.RogueAreas.TYPE, AozakiPayloads.RogueAreas.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RogueWorkshops.accept(payload)));
        r.playToClient(AozakiPayloads.Overload.TYPE, AozakiPayloads.Overload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> OverloadClient.accept(payload)));
        // LandView and LandWave share SpiritualLandClient.accept.
        r.playToClient(AozakiPayloads.LandView.TYPE, AozakiPayloads.LandView.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> SpiritualLandClient.accept(payload)));
        r.playToClient(AozakiPayloads.LandWave.TYPE, AozakiPayloads.LandWave.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> SpiritualLandClient.accept(payload)));
        r.playToClient(AozakiPayloads.RogueCast.TYPE, AozakiPayloads.RogueCast.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RogueFxClient.accept(payload)));
        r.playToClient(AozakiPayloads.Redshift.TYPE, AozakiPayloads.Redshift.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RedshiftClient.accept(payload)));
        r.playToClient(AozakiPayloads.Starbow.TYPE, AozakiPayloads.Starbow.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> StarbowClient.accept(payload)));
        // The single field is forwarded as it stands to OverloadSkill.input.
        r.playToServer(AozakiPayloads.OverloadDash.TYPE, AozakiPayloads.OverloadDash.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) OverloadSkill.input(player, payload.unused()); }));
        // Action and Look form a pair: the client reports an action here, and the server sends
        // appearance updates back through Look.
        r.playToServer(BodyPayloads.Action.TYPE, BodyPayloads.Action.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) BodyEvents.action(player, payload.action()); }));
        r.playToClient(BodyPayloads.Look.TYPE, BodyPayloads.Look.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BodyClient.accept(payload)));
        // The digit is forwarded as sent; NumerologySkill.answer checks it against whatever the
        // HUD prompt asked for.
        r.playToServer(AozakiPayloads.NumerologyKey.TYPE, AozakiPayloads.NumerologyKey.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) NumerologySkill.answer(player, payload.digit()); }));
        r.playToClient(OkitaPayloads.Coat.TYPE, OkitaPayloads.Coat.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> OkitaHaori.accept(payload)));
        r.playToClient(GawainPayloads.Nightless.TYPE, GawainPayloads.Nightless.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> NightlessSky.accept(payload)));
        // Sanctuary and Shatter share RolandClient.accept.
        r.playToClient(RolandPayloads.Sanctuary.TYPE, RolandPayloads.Sanctuary.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RolandClient.accept(payload)));
        r.playToClient(RolandPayloads.Shatter.TYPE, RolandPayloads.Shatter.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RolandClient.accept(payload)));
        r.playToClient(IbarakiPayloads.Conceal.TYPE, IbarakiPayloads.Conceal.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> Shapeshifted.accept(payload)));
        // On the client, context.player() is the local player, so its level is the client world
        // used to resolve the entity id.
        r.playToClient(ShapeshiftPayloads.Sync.TYPE, ShapeshiftPayloads.Sync.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            var e = context.player().level().getEntity(payload.entityId());
            // When the id is unknown on this client or names a non-player entity,
            // Shapeshift.accept receives null as the player instead of the body throwing.
            Shapeshift.accept(payload, e instanceof Player p ? p : null);
        }));
        r.playToClient(ShapeshiftPayloads.OpenMenu.TYPE, ShapeshiftPayloads.OpenMenu.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ShapeshiftScreen.open(payload)));
        // Choose carries a player field, and ShapeshiftSkill.choose gets it alongside the sending
        // ServerPlayer.
        r.playToServer(ShapeshiftPayloads.Choose.TYPE, ShapeshiftPayloads.Choose.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) ShapeshiftSkill.choose(player, payload.player()); }));
        // The apply logic lives on the payload class itself, next to its codec, rather than in a
        // skill or event class.
        r.playToServer(ChooseGenderPayload.TYPE, ChooseGenderPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) ChooseGenderPayload.apply(player, payload.gender()); }));
        r.playToClient(VanGoghArtPayloads.OpenDeify.TYPE, VanGoghArtPayloads.OpenDeify.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> DeifyScreen.open(payload)));
        // The trait from the deify screen is forwarded to DeSterrennachtSkill.setTraits for the
        // sender.
        r.playToServer(VanGoghArtPayloads.SetDeifyTrait.TYPE, VanGoghArtPayloads.SetDeifyTrait.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) DeSterrennachtSkill.setTraits(player, payload.trait()); }));
        r.playToClient(VanGoghArtPayloads.OpenPainting.TYPE, VanGoghArtPayloads.OpenPainting.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> PaintingScreen.open(payload)));
        r.playToClient(VanGoghArtPayloads.OpenArtSpells.TYPE, VanGoghArtPayloads.OpenArtSpells.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ArtSpellScreen.open(payload)));
        // PaintArtwork is passed whole, so paintArtwork reads its fields itself.
        r.playToServer(VanGoghArtPayloads.PaintArtwork.TYPE, VanGoghArtPayloads.PaintArtwork.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) VanGoghItemConstructionSkill.paintArtwork(player, payload); }));
        // Only players within 8 blocks of the artwork may use it.
        r.playToServer(VanGoghArtPayloads.UseArt.TYPE, VanGoghArtPayloads.UseArt.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player && player.distanceToSqr(Vec3.atCenterOf(payload.pos())) < 64.0D) { var be = player.level().getBlockEntity(payload.pos()); if (be instanceof ArtDisplayBlockEntity display) ArtSpecials.use(player, payload.pos(), display, payload.travel()); } }));
        // The spell and mode are applied to the artwork at pos; unlike UseArt, this handler itself
        // makes no distance check.
        r.playToServer(VanGoghArtPayloads.SetArtSpell.TYPE, VanGoghArtPayloads.SetArtSpell.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) ImaginaryNumberFineArtsSkill.setSpell(player, payload.pos(), payload.spell(), payload.mode()); }));
        r.playToClient(NobukatsuPayloads.Fields.TYPE, NobukatsuPayloads.Fields.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ManjusakaClient.accept(payload.data())));
        // PersonaLook carries an entity and a form, and PersonaLooks.accept receives them as two
        // separate values.
        r.playToClient(HundredFacePayloads.PersonaLook.TYPE, HundredFacePayloads.PersonaLook.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> PersonaLooks.accept(payload.entity(), payload.form())));
        r.playToClient(HundredFacePayloads.PersonaOpen.TYPE, HundredFacePayloads.PersonaOpen.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> PersonaScreen.open(payload.data())));
        // action and data from the persona screen are forwarded together to Personas.act.
        r.playToServer(HundredFacePayloads.PersonaAction.TYPE, HundredFacePayloads.PersonaAction.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) Personas.act(player, payload.action(), payload.data()); }));
        r.playToClient(DaikokutenPayloads.KingdomOpen.TYPE, DaikokutenPayloads.KingdomOpen.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> KingdomScreen.open(payload.data())));
        // An all-zero UUID stands for "no master".
        r.playToClient(DaikokutenPayloads.Folk.TYPE, DaikokutenPayloads.Folk.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BurrowFolk.setMaster(payload.servant(), payload.master().getLeastSignificantBits() == 0L && payload.master().getMostSignificantBits() == 0L ? null : payload.master())));
        // Kingdom edits follow the same action-plus-data shape as persona actions.
        r.playToServer(DaikokutenPayloads.KingdomEdit.TYPE, DaikokutenPayloads.KingdomEdit.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) Kingdom.edit(player, payload.action(), payload.data()); }));
        r.playToClient(ChachaPayloads.OpenGoldenRule.TYPE, ChachaPayloads.OpenGoldenRule.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> GoldenRuleScreen.open(payload.data())));
        // The skill flag picks the purchase path: true sends the id to buySkill and false to
        // buyStat, so one record type serves both shop tabs.
        r.playToServer(ChachaPayloads.Buy.TYPE, ChachaPayloads.Buy.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) { if (payload.skill()) GoldenRule.buySkill(player, payload.id()); else GoldenRule.buyStat(player, payload.id()); } }));
        r.playToClient(HassanPayloads.OpenGrafts.TYPE, HassanPayloads.OpenGrafts.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> HassanGraftScreen.open(payload.data())));
        // The skill and position chosen on the graft screen go to HassanGrafts.graft.
        r.playToServer(HassanPayloads.Graft.TYPE, HassanPayloads.Graft.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) HassanGrafts.graft(player, payload.skill(), payload.position()); }));
        r.playToClient(ChunkOverlayPayload.TYPE, ChunkOverlayPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ChunkOverlayClientState.update(payload)));
        r.playToClient(AzraelFxPayload.TYPE, AzraelFxPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AzraelFxClient.accept(payload)));
        r.playToClient(AzraelKillsPayload.TYPE, AzraelKillsPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AzraelKillsClient.accept(payload)));
        r.playToClient(CorruptionUnlockPayload.TYPE, CorruptionUnlockPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> CorruptionUnlockClientState.update(payload)));
        r.playToClient(CommandSealsPayload.TYPE, CommandSealsPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> CommandSealsClient.accept(payload)));
        r.playToClient(DownedPayload.TYPE, DownedPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> DownedClient.accept(payload)));
        r.playToClient(CrestFlowersPayload.TYPE, CrestFlowersPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> CrestFlowersClient.accept(payload)));
        r.playToClient(SymbiosisPayload.TYPE, SymbiosisPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> SymbiosisClient.accept(payload)));
        r.playToClient(TransfigurationPayload.TYPE, TransfigurationPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> TransfigurationClient.accept(payload)));
        r.playToClient(OneMillionEyesPayload.TYPE, OneMillionEyesPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> OneMillionEyesClient.accept(payload)));
        // DianaMoon calls start rather than accept, so each message begins the client effect anew.
        r.playToClient(DianaMoonPayload.TYPE, DianaMoonPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> DianaMoonClientState.start(payload)));
        // Whip and Gaze share MagecraftFxRenderer.accept.
        r.playToClient(MagecraftFxPayloads.Whip.TYPE, MagecraftFxPayloads.Whip.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MagecraftFxRenderer.accept(payload)));
        r.playToClient(MagecraftFxPayloads.Gaze.TYPE, MagecraftFxPayloads.Gaze.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MagecraftFxRenderer.accept(payload)));
        r.playToClient(ConsciousnessPayloads.State.TYPE, ConsciousnessPayloads.State.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ConsciousnessClient.accept(payload)));
        // Each Input message carries a full movement snapshot: forward, strafe, jump, sneak, yaw,
        // pitch and attack. ConsciousnessTransfer.input receives all of them at once instead of
        // taking deltas.
        r.playToServer(ConsciousnessPayloads.Input.TYPE, ConsciousnessPayloads.Input.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) ConsciousnessTransfer.input(player, payload.forward(), payload.strafe(), payload.jump(), payload.sneak(), payload.yaw(), payload.pitch(), payload.attack()); }));
        // Return carries nothing read here and always ends the transfer with false as the second
        // argument.
        r.playToServer(ConsciousnessPayloads.Return.TYPE, ConsciousnessPayloads.Return.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player()  instanceof ServerPlayer player) ConsciousnessTransfer.end(player, false); }));
        // Sync and Pulse both go to BoundedFieldRenderer.accept.
        r.playToClient(BoundedFieldPayloads.Sync.TYPE, BoundedFieldPayloads.Sync.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BoundedFieldRenderer.accept(payload)));
        r.playToClient(BoundedFieldPayloads.Pulse.TYPE, BoundedFieldPayloads.Pulse.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BoundedFieldRenderer.accept(payload)));
        // No ServerPlayer check is made; the name is applied only if the sender's open container
        // menu is a PlanningTableMenu. A player who has closed the table has a different menu
        // open, so the name is silently dropped.
        r.playToServer(PlanNamePayload.TYPE, PlanNamePayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { var menu = context.player().containerMenu; if (menu instanceof PlanningTableMenu planning) planning.setName(payload.name()); }));
        // The four collections are unpacked here: own and others, plus their winter counterparts,
        // and passed to WorkshopShells.acceptClient.
        r.playToClient(WorkshopShellsPayload.TYPE, WorkshopShellsPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> WorkshopShells.acceptClient(payload.own(), payload.others(), payload.winterOwn(), payload.winterOthers())));
        r.playToClient(BeamFxPayload.TYPE, BeamFxPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BeamFxRenderer.accept(payload)));
        r.playToClient(WireBindPayload.TYPE, WireBindPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> WireBindRenderer.accept(payload)));
        r.playToClient(GoldDomePayload.TYPE, GoldDomePayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> GoldDomeRenderer.accept(payload)));
        r.playToClient(BloodFortPayload.TYPE, BloodFortPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BloodFortClientState.accept(payload)));
        r.playToClient(BridleCometPayload.TYPE, BridleCometPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> BridleCometClientState.accept(payload)));
        r.playToClient(MahapralayaFxPayload.TYPE, MahapralayaFxPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> MahapralayaFx.accept(payload)));
        r.playToClient(ArjunaFormPayload.TYPE, ArjunaFormPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> ArjunaFormClientState.accept(payload)));
        r.playToClient(VanGoghFormPayload.TYPE, VanGoghFormPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> VanGoghFormClientState.accept(payload)));
        r.playToClient(LamiaFormPayload.TYPE, LamiaFormPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> LamiaFormClientState.accept(payload)));
        // Start and Stop share RitualCircleRenderer.accept, which tells them apart by record type.
        r.playToClient(RitualCirclePayloads.Start.TYPE, RitualCirclePayloads.Start.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RitualCircleRenderer.accept(payload)));
        r.playToClient(RitualCirclePayloads.Stop.TYPE, RitualCirclePayloads.Stop.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> RitualCircleRenderer.accept(payload)));
        r.playToClient(PreservedSoulPayload.TYPE, PreservedSoulPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> PreservedSoulClientState.accept(payload)));
        // One double-jump message serves two skills. Each lookup runs on its own, so a player
        // holding both gets both requests, with the sun god skill first.
        r.playToServer(DoubleJumpPayload.TYPE, DoubleJumpPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // The registry entry is looked up on the player's skill storage; when the skill is
                // absent the Optional is empty and nothing happens.
                SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.FLASH_OF_THE_SUN_GOD.get())
                        .ifPresent(instance -> {
                            // The instanceof check confirms the stored skill is
                            // FlashOfTheSunGodSkill before requestDoubleJump is called on it.
                            if (instance.getSkill() instanceof FlashOfTheSunGodSkill flash) flash.requestDoubleJump(instance, player);
                        });
                SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.DRAGON_HEART.get())
                        .ifPresent(instance -> {
                            // The same pattern is repeated for the dragon heart skill.
                            if (instance.getSkill() instanceof DragonHeartSkill heart) heart.requestDoubleJump(instance, player);
                        });
            }
        }));

        // The cast picks the Runnable overload of enqueueWork for the method reference; no field
        // of the Open payload is read.
        r.playToClient(SteamWorkshopPayloads.Open.TYPE, SteamWorkshopPayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork((Runnable) SteamWorkshopScreen::open));
        r.playToClient(AngrbodaPayloads.Open.TYPE, AngrbodaPayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> AngrbodaScreen.open(payload.pos(), payload.data())));
        // Assign passes the machine position and an id, and CycleGrade below passes only the
        // position.
        r.playToServer(AngrbodaPayloads.Assign.TYPE, AngrbodaPayloads.Assign.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player() instanceof ServerPlayer player) AngrbodaStatus.assign(player, payload.pos(), payload.id()); }));
        r.playToServer(AngrbodaPayloads.CycleGrade.TYPE, AngrbodaPayloads.CycleGrade.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player() instanceof ServerPlayer player) AngrbodaStatus.cycleGrade(player, payload.pos()); }));
        r.playToClient(JubstacheitPayloads.Open.TYPE, JubstacheitPayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> JubstacheitScreen.open(payload.entity(), payload.data())));
        // The whole Action record goes to JubstacheitEntity.handle, which reads its own fields.
        r.playToServer(JubstacheitPayloads.Action.TYPE, JubstacheitPayloads.Action.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player() instanceof ServerPlayer player) JubstacheitEntity.handle(player, payload); }));
        r.playToClient(WorkingStationPayloads.Open.TYPE, WorkingStationPayloads.Open.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> WorkingStationScreen.open(payload.pos(), payload.data())));
        // WorkingStationMenu.handle gets the whole Action record as well.
        r.playToServer(WorkingStationPayloads.Action.TYPE, WorkingStationPayloads.Action.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player() instanceof ServerPlayer player) WorkingStationMenu.handle(player, payload); }));
        // The steam workshop opens through a fieldless message, and its craft reply carries only
        // an index.
        r.playToServer(SteamWorkshopPayloads.Craft.TYPE, SteamWorkshopPayloads.Craft.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (context.player() instanceof ServerPlayer player) BabbageItemConstructionSkill.craft(player, payload.index()); }));

        // The dash direction arrives as an int and is turned back into an enum before any skill
        // lookup.
        r.playToServer(ManaBurstDashRequestPayload.TYPE, ManaBurstDashRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    AbstractManaBurstSkill.Direction direction = AbstractManaBurstSkill.Direction.fromOrdinal(payload.direction());
                    // A null from fromOrdinal means the number maps to no direction, so the
                    // request is dropped.
                    if (direction == null) {
                        return;
                    }
                    SkillAPI.getSkillsFrom(player);
                    // find returns an Optional, which orElse turns into null when the player has
                    // no mana burst skill; the instanceof check then confirms the instance's skill
                    // is an AbstractManaBurstSkill before use.
                    ManasSkillInstance instance = AbstractManaBurstSkill.find(player).orElse(null);
                    if (instance != null
                            && instance.getSkill() instanceof AbstractManaBurstSkill skill) {
                        // requestDash gets the instance as well as the skill, so the call can use
                        // the state held on that specific instance.
                        skill.requestDash(instance, player, direction);
                    }
                }));

        r.playToServer(ShanaOhMovePayload.TYPE, ShanaOhMovePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The action value is passed unchanged to the static requestMove; no skill
                        // instance is looked up here.
                        WanderingTalesOfShanaOhSkill.requestMove(player, payload.action());
                    }
                }));

        // One charge message covers both phases of a charged burst: holding and letting go.
        r.playToServer(ManaBurstChargeRequestPayload.TYPE, ManaBurstChargeRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    SkillAPI.getSkillsFrom(player);
                    ManasSkillInstance instance = AbstractManaBurstSkill.find(player).orElse(null);
                    if (instance != null
                            && instance.getSkill() instanceof AbstractManaBurstSkill skill) {
                        // released picks the path: true fires the charged burst at the given tier,
                        // and false only plays the charge sound for that tier, so a client sends
                        // false while holding and true once when letting go.
                        if (payload.released()) {
                            skill.requestChargedBurst(instance, player, payload.tier());
                        } else {
                            skill.requestChargeSound(instance, player, payload.tier());
                        }
                    }
                }));

    }
}
