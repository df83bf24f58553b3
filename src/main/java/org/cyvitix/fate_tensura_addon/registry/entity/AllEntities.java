/*
 * Declares the addon's entity types as static holders on one DeferredRegister for the entity-type
 * registry, under the fate_tensura_addon namespace. Each holder pairs a registry name with a
 * supplier that builds an EntityType from a constructor reference, a MobCategory, a hitbox size
 * and client-sync settings. The suppliers do not run when this class loads; NeoForge calls them
 * while it fills the entity-type registry, and only then are the holders bound and usable through
 * get(). Several holders reuse one entity class under different names and sizes, so the class
 * alone does not say which type an entity is. The ENTITY_TYPES register is the only state the
 * holders share.
 */
package org.cyvitix.fate_tensura_addon.registry.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.cyvitix.fate_tensura_addon.entity.ArtCasterEntity;
import org.cyvitix.fate_tensura_addon.entity.BabalonSerpentEntity;
import org.cyvitix.fate_tensura_addon.entity.BurningSkeletonEntity;
import org.cyvitix.fate_tensura_addon.entity.FlowerSpiritEntity;
import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.entity.KazikliBeyBloodBeamEntity;
import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;
import org.cyvitix.fate_tensura_addon.entity.PseudoAngelEntity;
import org.cyvitix.fate_tensura_addon.entity.RashoumonArmEntity;
import org.cyvitix.fate_tensura_addon.entity.SteamLocomotiveEntity;
import org.cyvitix.fate_tensura_addon.entity.VladWitherSubordinateEntity;
import org.cyvitix.fate_tensura_addon.entity.ZabaniyaProjectile;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.CarnwennanBladeEntity;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.FairyKnightEntity;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.KnightLanceEntity;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.LightDiscEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.BirdProjectorEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.CrystalDamselflyEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.DemonMawEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.EtherCatEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.LughEntity;
import org.cyvitix.fate_tensura_addon.entity.aozaki.MagicBulletProjectile;
import org.cyvitix.fate_tensura_addon.entity.aozaki.SimulacrumEntity;
import org.cyvitix.fate_tensura_addon.entity.arjuna.AgniArrowEntity;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusBatteryEntity;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusMountEntity;
import org.cyvitix.fate_tensura_addon.entity.azrael.ZabaniyaPartEntity;
import org.cyvitix.fate_tensura_addon.entity.baobhan.CurseDoubleEntity;
import org.cyvitix.fate_tensura_addon.entity.chacha.PhoenixEntity;
import org.cyvitix.fate_tensura_addon.entity.chacha.ToyotomiRevenantEntity;
import org.cyvitix.fate_tensura_addon.entity.cuchulainn.WickerManEntity;
import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.entity.emiya.RhoAiasEntity;
import org.cyvitix.fate_tensura_addon.entity.emiya.ShurikenEntity;
import org.cyvitix.fate_tensura_addon.entity.emiya.SwordArrowEntity;
import org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity;
import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.AfterimageEntity;
import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.GunBulletEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.BabylonWeaponProjectile;
import org.cyvitix.fate_tensura_addon.entity.enkidu.ClaySpearSpikeEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.EnumaElishFieldEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.EnumaElishLanceEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.GoldenWallEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.HeavenChainEntity;
import org.cyvitix.fate_tensura_addon.entity.gawain.GalatineSunEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.AutodefensorEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.EaRuptureBeamProjectile;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.GatePortalEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.UrukBallistaEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.UtuArrowEntity;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.VimanaEntity;
import org.cyvitix.fate_tensura_addon.entity.habetrot.BlackBarrelEntity;
import org.cyvitix.fate_tensura_addon.entity.habetrot.SpinningWheelEntity;
import org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity;
import org.cyvitix.fate_tensura_addon.entity.leonidas.SpartanEntity;
import org.cyvitix.fate_tensura_addon.entity.leonidas.ThrownDoryEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.ExperimentEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.GrailVesselEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.GreaterHomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.HomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireSwordProjectile;
import org.cyvitix.fate_tensura_addon.entity.medb.BloodSoldierEntity;
import org.cyvitix.fate_tensura_addon.entity.medb.MedbChariotEntity;
import org.cyvitix.fate_tensura_addon.entity.medb.RainbowBeamProjectile;
import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.DemonSkeletonEntity;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.HeavenFireEntity;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.NobbuEntity;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.ScatteringEntity;
import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;
import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruMissileEntity;
import org.cyvitix.fate_tensura_addon.entity.paracelsus.ElementalEntity;
import org.cyvitix.fate_tensura_addon.entity.paracelsus.ParacelsusHomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;
import org.cyvitix.fate_tensura_addon.entity.rogue.RubyGolemEntity;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouDragonEntity;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.entity.serenity.PoisonMistEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.AltriaCasterServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.AltriaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.AzraelServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.BaobhanServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.BarghestServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.CaligulaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ChachaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ConsortYuServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.CuServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.DaikokutenServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.EmiyaAssassinServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.EmiyaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.EnkiduServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.GawainServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.GilgameshServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.HabetrotServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.HassanServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.HeraclesServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.HundredFaceServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.IbarakiServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.KingHassanServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.LeonidasServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.MedusaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.MelusineServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.MorganServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.MoriServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.MozartServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.NeroServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.NobukatsuServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.NobunagaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.OkitaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ParacelsusServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.RolandServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.RyoumaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.SerenityServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.TakedaServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.TamamoServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.TristanServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.UshiwakamaruServantEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.VladServantEntity;
import org.cyvitix.fate_tensura_addon.entity.statue.StoneStatueEntity;
import org.cyvitix.fate_tensura_addon.entity.takeda.FieryCavalryEntity;
import org.cyvitix.fate_tensura_addon.entity.takeda.FurinkazanMeteorEntity;
import org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity;
import org.cyvitix.fate_tensura_addon.entity.tamamo.ShadowGiantEntity;
import org.cyvitix.fate_tensura_addon.entity.tamamo.TalismanProjectile;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.GandrProjectile;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.GiantIcicleEntity;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.JadeBirdEntity;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.JewelShardProjectile;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.KaleidoscopeGateEntity;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.ParallelSelfEntity;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.SeatEntity;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.SightBodyEntity;
import org.cyvitix.fate_tensura_addon.magus.beast.BeastEntity;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.BladeAberrationEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.BladeLarvaEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.BladeWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.BladeWormSwarmEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.BloodLarvaEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.BloodWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.GiantLarvaEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.GiantWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.HeartWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.HiveWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.LargeBladeLarvaEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.LargeLarvaEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.LarvaEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.NecroWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.TunnelingWormEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.WaspWormEntity;
import org.cyvitix.fate_tensura_addon.magus.rune.RunestoneProjectile;
import org.cyvitix.fate_tensura_addon.magus.rune.ThornSpikeEntity;

/**
 * Holds no instance state; its static fields are the only members, and they are set up in
 * declaration order when the class initialises.
 */
public class AllEntities {
    /**
     * Every holder below is created through this one register, so its register calls run during
     * class initialisation and only queue suppliers. The types are built when NeoForge fires
     * registration for entity types, which needs this register attached to the mod event bus
     * before that happens; calling get() on a holder earlier fails because it is still unbound. A
     * second registration under the same name is rejected by the register, so each name string
     * must be unique.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "fate_tensura_addon");

    /**
     * The MONSTER category puts this type under the hostile spawn cap. It sets neither
     * clientTrackingRange nor updateInterval, so the builder defaults apply: 5 chunks (80 blocks)
     * of tracking and a regular movement packet every 3 ticks. The box is 0.7 wide on both X and Z
     * and 2.4 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VladWitherSubordinateEntity>> VLAD_WITHER_SUBORDINATE =
            ENTITY_TYPES.register("vlad_wither_subordinate", () -> EntityType.Builder.of(VladWitherSubordinateEntity::new, MobCategory.MONSTER)
                    .sized(0.7f, 2.4f)
                    .build("vlad_wither_subordinate"));
    /**
     * Tracking range counts in chunks, so 8 means clients within 128 blocks receive this entity,
     * still capped by the server's view distance. updateInterval(1) sends movement every tick, 20
     * times a second, instead of the default 3-tick spacing; without noSave the entity is written
     * out with its chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RainbowBeamProjectile>> RAINBOW_BEAM =
            ENTITY_TYPES.register("rainbow_beam", () -> EntityType.Builder.of(RainbowBeamProjectile::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("rainbow_beam"));
    /**
     * A 3-wide, 2-tall box covers a 3 by 3 footprint, since sized() applies the width to both X
     * and Z. fireImmune stops fire and lava damage to it. Tracking range 10 reaches 160 blocks,
     * and with no updateInterval call it syncs every 3 ticks, about 6.7 times a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MedbChariotEntity>> MEDB_CHARIOT =
            ENTITY_TYPES.register("medb_chariot", () -> EntityType.Builder.of(MedbChariotEntity::new, MobCategory.MISC)
                    .sized(3.0f, 2.0f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("medb_chariot"));
    /**
     * MISC is the category vanilla gives to non-mob entities such as projectiles, so this type
     * does not take part in the monster or creature spawn caps and spawns only when code or a
     * command creates it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodSoldierEntity>> BLOOD_SOLDIER =
            ENTITY_TYPES.register("blood_soldier", () -> EntityType.Builder.of(BloodSoldierEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(10)
                    .build("blood_soldier"));
    /**
     * Uses a 0.6 by 1.8 box, the same size as the builder's default, with 160-block tracking and
     * default 3-tick syncing; because noSave is not called, statues persist through chunk unloads
     * and restarts.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StoneStatueEntity>> STONE_STATUE =
            ENTITY_TYPES.register("stone_statue", () -> EntityType.Builder.of(StoneStatueEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(10)
                    .build("stone_statue"));
    /**
     * Same size, category and sync settings as the statue type above, but registered under its own
     * name with its own constructor, so the two stay separate types with separate registry ids.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CurseDoubleEntity>> CURSE_DOUBLE =
            ENTITY_TYPES.register("curse_double", () -> EntityType.Builder.of(CurseDoubleEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(10)
                    .build("curse_double"));
    /**
     * noSave keeps it out of chunk data, so any of these still present when the chunk unloads or
     * the server stops is gone on reload rather than restored. Per-tick syncing keeps its 0.5
     * block box accurate on clients while it moves.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BabylonWeaponProjectile>> BABYLON_WEAPON =
            ENTITY_TYPES.register("babylon_weapon", () -> EntityType.Builder.of(BabylonWeaponProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("babylon_weapon"));
    /**
     * The 1 by 3 box stands three blocks tall on a one-block footprint. updateInterval(20) spaces
     * regular movement packets a full second apart, so motion between them reaches clients only
     * once per second; it is also not saved.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ClaySpearSpikeEntity>> CLAY_SPEAR_SPIKE =
            ENTITY_TYPES.register("clay_spear_spike", () -> EntityType.Builder.of(ClaySpearSpikeEntity::new, MobCategory.MISC)
                    .sized(1.0f, 3.0f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .build("clay_spear_spike"));
    /**
     * updateInterval(5) sends regular movement packets four times a second (20 ticks divided by
     * 5), between the per-tick projectiles and the once-a-second spikes; the small 0.5 box and
     * noSave match the other transient effects.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HeavenChainEntity>> HEAVEN_CHAIN =
            ENTITY_TYPES.register("heaven_chain", () -> EntityType.Builder.of(HeavenChainEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(5)
                    .build("heaven_chain"));
    /**
     * Combines noSave and fireImmune on a 1 by 1 box, with movement synced once a second; a wall
     * built from these is not restored after a reload, and fire or lava cannot damage it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoldenWallEntity>> GOLDEN_WALL =
            ENTITY_TYPES.register("golden_wall", () -> EntityType.Builder.of(GoldenWallEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .build("golden_wall"));
    /**
     * A 1-wide, 0.2-tall box makes a flat slab-like hitbox one block across. updateInterval(2)
     * gives ten regular movement packets a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EnumaElishFieldEntity>> ENUMA_ELISH_FIELD =
            ENTITY_TYPES.register("enuma_elish_field", () -> EntityType.Builder.of(EnumaElishFieldEntity::new, MobCategory.MISC)
                    .sized(1.0f, 0.2f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("enuma_elish_field"));
    /**
     * Tracking range 16 asks for 256 blocks, the widest here, but the server's view distance still
     * caps it, so on a server with 10-chunk view distance clients see it from about 160 blocks. It
     * syncs every tick, takes no fire damage and is not saved.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EnumaElishLanceEntity>> ENUMA_ELISH_LANCE =
            ENTITY_TYPES.register("enuma_elish_lance", () -> EntityType.Builder.of(EnumaElishLanceEntity::new, MobCategory.MISC)
                    .sized(1.5f, 1.5f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("enuma_elish_lance"));
    /**
     * Same 1 by 1 box, 128-block tracking and per-tick sync as RAINBOW_BEAM; unlike many
     * short-lived effects in this class it has no noSave call, so it is written out with its
     * chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EaRuptureBeamProjectile>> EA_RUPTURE_BEAM =
            ENTITY_TYPES.register("ea_rupture_beam", () -> EntityType.Builder.of(EaRuptureBeamProjectile::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("ea_rupture_beam"));
    /**
     * Saved with its chunk, immune to fire, 1 wide and 1.4 tall; updateInterval(5) means four
     * regular movement packets a second, enough for a slow or fixed object.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UrukBallistaEntity>> URUK_BALLISTA =
            ENTITY_TYPES.register("uruk_ballista", () -> EntityType.Builder.of(UrukBallistaEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.4f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(5)
                    .build("uruk_ballista"));
    /**
     * The 6-block width makes a 6 by 6 footprint, 36 square blocks, only 2.4 tall; tracking range
     * 16 asks for 256 blocks, capped by view distance. With no updateInterval call it uses the
     * 3-tick default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VimanaEntity>> VIMANA =
            ENTITY_TYPES.register("vimana", () -> EntityType.Builder.of(VimanaEntity::new, MobCategory.MISC)
                    .sized(6.0f, 2.4f)
                    .fireImmune()
                    .clientTrackingRange(16)
                    .build("vimana"));
    /**
     * The explicit type argument on of() fixes the builder's generic type; the resulting
     * EntityType is the same as the inferred form used elsewhere. updateInterval(20) spaces
     * regular movement packets a second apart, and this type is saved with the chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UtuArrowEntity>> UTU_ARROW =
            ENTITY_TYPES.register("utu_arrow", () -> EntityType.Builder.<UtuArrowEntity>of(UtuArrowEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("utu_arrow"));
    /**
     * The 0.6 by 0.2 box is flat and small; it is not saved, and it syncs every tick, so its
     * position on clients follows the server closely.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AutodefensorEntity>> AUTODEFENSOR =
            ENTITY_TYPES.register("autodefensor", () -> EntityType.Builder.of(AutodefensorEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.2f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("autodefensor"));
    /**
     * Not saved and synced every tick on a 1 by 1 box; any of these left in a chunk disappear on
     * unload rather than reloading.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GatePortalEntity>> GATE_PORTAL =
            ENTITY_TYPES.register("gate_portal", () -> EntityType.Builder.of(GatePortalEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("gate_portal"));

    // --- Vlad entities ---

    public static final DeferredHolder<EntityType<?>, EntityType<KazikliBeySpikeEntity>> KAZIKLI_BEY_SPIKE =
            ENTITY_TYPES.register("kazikli_bey_spike", () -> EntityType.Builder.<KazikliBeySpikeEntity>of(KazikliBeySpikeEntity::new, MobCategory.MISC)
                    .sized(1.0f, 3.0f)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .build("kazikli_bey_spike"));
    /**
     * Differs from the spike registered just above, which keeps a 1 by 3 box, is saved and syncs
     * every 20 ticks: this beam is 0.25 across, not saved, synced every tick and tracked from up
     * to 256 blocks, capped by view distance.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KazikliBeyBloodBeamEntity>> KAZIKLI_BEY_BLOOD_BEAM =
            ENTITY_TYPES.register("kazikli_bey_blood_beam", () -> EntityType.Builder.of(KazikliBeyBloodBeamEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .noSave()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("kazikli_bey_blood_beam"));

    /**
     * CREATURE category places it under the passive-creature spawn cap; it sets only size and a
     * 160-block tracking range, so movement syncs on the default 3-tick cycle.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HelterSkelterEntity>> HELTER_SKELTER =
            ENTITY_TYPES.register("helter_skelter", () -> EntityType.Builder.of(HelterSkelterEntity::new, MobCategory.CREATURE)
                    .sized(0.7f, 1.9f)
                    .clientTrackingRange(10)
                    .build("helter_skelter"));

    /**
     * The 0.98-wide box is just under one block, so it fits through a one-block gap with 0.02 to
     * spare; tracking reaches 128 blocks and the entity is saved with its chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SteamLocomotiveEntity>> STEAM_LOCOMOTIVE =
            ENTITY_TYPES.register("steam_locomotive", () -> EntityType.Builder.of(SteamLocomotiveEntity::new, MobCategory.MISC)
                    .sized(0.98f, 0.7f)
                    .clientTrackingRange(8)
                    .build("steam_locomotive"));
    /**
     * A 3 by 3 by 3 box that is not saved, takes no fire damage, is tracked up to 256 blocks
     * (capped by view distance) and syncs every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BabalonSerpentEntity>> BABALON_SERPENT =
            ENTITY_TYPES.register("babalon_serpent", () -> EntityType.Builder.of(BabalonSerpentEntity::new, MobCategory.MISC)
                    .sized(3.0f, 3.0f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("babalon_serpent"));

    /**
     * Eye height 0.1 sits at the middle of its 0.2 tall box instead of the proportional default.
     * noSummon keeps it out of the summon command, noSave drops it on unload, and tracking range 4
     * (64 blocks) is the shortest in this class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArtCasterEntity>> ART_CASTER =
            ENTITY_TYPES.register("art_caster", () -> EntityType.Builder.of(ArtCasterEntity::new, MobCategory.MISC)
                    .sized(0.2f, 0.2f)
                    .eyeHeight(0.1f)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(4)
                    .build("art_caster"));

    /**
     * A small CREATURE-category type, 0.6 by 0.9, that is saved and uses the default 3-tick sync
     * with 160-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlowerSpiritEntity>> FLOWER_SPIRIT =
            ENTITY_TYPES.register("flower_spirit", () -> EntityType.Builder.of(FlowerSpiritEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.9f)
                    .clientTrackingRange(10)
                    .build("flower_spirit"));

    // --- Arjuna ---

    public static final DeferredHolder<EntityType<?>, EntityType<AgniArrowEntity>> AGNI_ARROW =
            ENTITY_TYPES.register("agni_arrow", () -> EntityType.Builder.<AgniArrowEntity>of(AgniArrowEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("agni_arrow"));

    /**
     * The 4 by 4 box covers a 4 by 4 footprint and stands four blocks tall; it is transient
     * (noSave) and synced every tick within 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RashoumonArmEntity>> RASHOUMON_ARM =
            ENTITY_TYPES.register("rashoumon_arm", () -> EntityType.Builder.of(RashoumonArmEntity::new, MobCategory.MISC)
                    .sized(4.0f, 4.0f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("rashoumon_arm"));

    /**
     * A 0.5 block projectile-sized box, tracked to 128 blocks, synced each tick and dropped from
     * chunk data on unload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZabaniyaProjectile>> ZABANIYA =
            ENTITY_TYPES.register("zabaniya", () -> EntityType.Builder.of(ZabaniyaProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("zabaniya"));

    /**
     * Unlike the battery below, this mount has no noSave call, so it persists across reloads; its
     * 1.2 by 0.6 box is wide and low, and it syncs every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArquebusMountEntity>> ARQUEBUS_MOUNT =
            ENTITY_TYPES.register("arquebus_mount", () -> EntityType.Builder.of(ArquebusMountEntity::new, MobCategory.MISC)
                    .sized(1.2f, 0.6f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("arquebus_mount"));
    /**
     * The battery is not saved, so after a reload only the saved mount above comes back; it syncs
     * every tick on a 0.5 block box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArquebusBatteryEntity>> ARQUEBUS_BATTERY =
            ENTITY_TYPES.register("arquebus_battery", () -> EntityType.Builder.of(ArquebusBatteryEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("arquebus_battery"));
    /**
     * Immune to fire despite being a burning type, so it does not take fire damage from its own
     * flames or from lava; it is not saved and syncs every tick within 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BurningSkeletonEntity>> BURNING_SKELETON =
            ENTITY_TYPES.register("burning_skeleton", () -> EntityType.Builder.of(BurningSkeletonEntity::new, MobCategory.MISC)
                    .sized(0.6f, 2.0f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("burning_skeleton"));
    /**
     * Not saved and immune to fire, with a tall 0.7 by 2.2 box; it syncs on the default 3-tick
     * cycle since updateInterval is not set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PseudoAngelEntity>> PSEUDO_ANGEL =
            ENTITY_TYPES.register("pseudo_angel", () -> EntityType.Builder.of(PseudoAngelEntity::new, MobCategory.MISC)
                    .sized(0.7f, 2.2f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("pseudo_angel"));

    // Larvas
    public static final DeferredHolder<EntityType<?>, EntityType<LarvaEntity>> LARVA =
            ENTITY_TYPES.register("larva", () -> EntityType.Builder.of(LarvaEntity::new, MobCategory.CREATURE)
                    .sized(0.3f, 0.18f)
                    .clientTrackingRange(8)
                    .build("larva"));
    /**
     * Part of a size ladder with LARVA above and the larger larvae below: widths rise 0.3, 0.35,
     * 0.4, 0.7 and heights 0.18, 0.25, 0.3, 0.45. All of them are CREATURE category and tracked to
     * 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodLarvaEntity>> BLOOD_LARVA =
            ENTITY_TYPES.register("blood_larva", () -> EntityType.Builder.of(BloodLarvaEntity::new, MobCategory.CREATURE)
                    .sized(0.35f, 0.25f)
                    .clientTrackingRange(8)
                    .build("blood_larva"));
    /**
     * 0.4 wide and 0.3 tall; the width sets both X and Z, so it fits under a slab-height gap of
     * 0.5 with room to spare.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BladeLarvaEntity>> BLADE_LARVA =
            ENTITY_TYPES.register("blade_larva", () -> EntityType.Builder.of(BladeLarvaEntity::new, MobCategory.CREATURE)
                    .sized(0.4f, 0.3f)
                    .clientTrackingRange(8)
                    .build("blade_larva"));
    /**
     * The largest of the four larvae at 0.7 by 0.45, still under half a block tall, with the same
     * 128-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LargeLarvaEntity>> LARGE_LARVA =
            ENTITY_TYPES.register("large_larva", () -> EntityType.Builder.of(LargeLarvaEntity::new, MobCategory.CREATURE)
                    .sized(0.7f, 0.45f)
                    .clientTrackingRange(8)
                    .build("large_larva"));

    // Beasts
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> SHANSHAN =
            ENTITY_TYPES.register("shanshan", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(0.7f, 0.9f)
                    .clientTrackingRange(12)
                    .build("shanshan"));
    /**
     * Shares BeastEntity::new with SHANSHAN above and the beasts below; the factory receives the
     * EntityType being created, so the type passed in is the only thing that separates these
     * entities at construction. This one is MONSTER category, unlike SHANSHAN's CREATURE.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> BUNYIP =
            ENTITY_TYPES.register("bunyip", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(1.2f, 1.9f)
                    .clientTrackingRange(12)
                    .build("bunyip"));
    /**
     * Same class as the other beasts, with a 1.4 by 1.3 box and MONSTER category; tracking range
     * 12 reaches 192 blocks, subject to view distance.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> DEMON_BOAR =
            ENTITY_TYPES.register("demon_boar", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(1.4f, 1.3f)
                    .clientTrackingRange(12)
                    .build("demon_boar"));
    /**
     * A 2.6 by 2.2 beast; its footprint of 2.6 by 2.6 needs a three-block-wide opening to pass.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> DYAVOL_TRON =
            ENTITY_TYPES.register("dyavol_tron", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(2.6f, 2.2f)
                    .clientTrackingRange(12)
                    .build("dyavol_tron"));
    /**
     * One of the two largest beasts at 4.0 wide by 3.5 tall, a 16 square block footprint; still
     * the shared BeastEntity class and the 192-block tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> AMMIT =
            ENTITY_TYPES.register("ammit", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(4.0f, 3.5f)
                    .clientTrackingRange(12)
                    .build("ammit"));
    /**
     * The tallest beast at 4.3 by 4.6; a 4.6 tall box needs five blocks of clear height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> CERBERUS =
            ENTITY_TYPES.register("cerberus", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(4.3f, 4.6f)
                    .clientTrackingRange(12)
                    .build("cerberus"));
    /**
     * A MONSTER beast of 2.5 by 2.7 with the shared tracking range of 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> NEMEAN_LION =
            ENTITY_TYPES.register("nemean_lion", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(2.5f, 2.7f)
                    .clientTrackingRange(12)
                    .build("nemean_lion"));
    /**
     * Returns to CREATURE category with a wide, low 2.5 by 1.4 box; category changes only which
     * spawn cap it counts toward, not its class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> QUETZALCOATL =
            ENTITY_TYPES.register("quetzalcoatl", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(2.5f, 1.4f)
                    .clientTrackingRange(12)
                    .build("quetzalcoatl"));
    /**
     * A CREATURE beast taller than it is wide, 1.3 by 2.4.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> SIBUXIANG =
            ENTITY_TYPES.register("sibuxiang", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(1.3f, 2.4f)
                    .clientTrackingRange(12)
                    .build("sibuxiang"));
    /**
     * Last of the beasts, CREATURE category at 1.6 by 1.9; like the others it saves normally and
     * uses the default sync interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> DIVINE_BULL =
            ENTITY_TYPES.register("divine_bull", () -> EntityType.Builder.of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(1.6f, 1.9f)
                    .clientTrackingRange(12)
                    .build("divine_bull"));

    // --- Magus fae ---

    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> WIND_FAIRY =
            ENTITY_TYPES.register("wind_fairy", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("wind_fairy"));
    /**
     * Like every fae type here, it is built by FaeEntity::new, so the many fairy variants share
     * one class and differ by registry name, size, category and tracking range. This one is 0.7 by
     * 1.3.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> EARTH_FAIRY =
            ENTITY_TYPES.register("earth_fairy", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.7f, 1.3f).clientTrackingRange(10).build("earth_fairy"));
    /**
     * A 0.8 by 2.0 fae; at exactly two blocks tall it fits through a two-block doorway with no
     * margin.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> FANG_FAIRY =
            ENTITY_TYPES.register("fang_fairy", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.8f, 2.0f).clientTrackingRange(10).build("fang_fairy"));
    /**
     * The smallest fae at 0.3 by 0.5, under a third of a block wide.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> WING_FAIRY =
            ENTITY_TYPES.register("wing_fairy", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.3f, 0.5f).clientTrackingRange(10).build("wing_fairy"));
    /**
     * Shares size 0.6 by 1.5 and tracking 10 with RAIN_FAIRY below; only the registry name and the
     * EntityType passed to the shared constructor set them apart.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> MIRROR_FAIRY =
            ENTITY_TYPES.register("mirror_fairy", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.5f).clientTrackingRange(10).build("mirror_fairy"));
    /**
     * Same settings as MIRROR_FAIRY above; any behaviour difference between the two has to come
     * from the type they are built with.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> RAIN_FAIRY =
            ENTITY_TYPES.register("rain_fairy", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.5f).clientTrackingRange(10).build("rain_fairy"));
    /**
     * A player-sized 0.6 by 1.8 fae with 160-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> CORAL =
            ENTITY_TYPES.register("coral", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("coral"));
    /**
     * Same 0.7 by 1.3 size as EARTH_FAIRY above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> ONPHAM =
            ENTITY_TYPES.register("onpham", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.7f, 1.3f).clientTrackingRange(10).build("onpham"));
    /**
     * A 0.9 by 2.4 fae, taller than two blocks, so it needs three blocks of headroom.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> BOGGART =
            ENTITY_TYPES.register("boggart", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.9f, 2.4f).clientTrackingRange(10).build("boggart"));
    /**
     * A 1.0 by 1.1 fae registered as "habetrot"; it is a separate type from HABETROT_SERVANT,
     * which uses its own servant class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> HABETROT =
            ENTITY_TYPES.register("habetrot", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(1.0f, 1.1f).clientTrackingRange(10).build("habetrot"));
    /**
     * Player-sized fae with the same settings as CORAL.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> MAD =
            ENTITY_TYPES.register("mad", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("mad"));
    /**
     * Same size as CORAL and MAD, but tracking range 12 extends client visibility from 160 to 192
     * blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> AURORA =
            ENTITY_TYPES.register("aurora", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("aurora"));
    /**
     * A tall 1.0 by 2.6 fae tracked at 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> WOODWOSE =
            ENTITY_TYPES.register("woodwose", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(1.0f, 2.6f).clientTrackingRange(12).build("woodwose"));
    /**
     * A slim 0.5 by 1.3 fae tracked at 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> MURYAN =
            ENTITY_TYPES.register("muryan", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.5f, 1.3f).clientTrackingRange(12).build("muryan"));
    /**
     * Player-sized fae tracked at 12 chunks, like AURORA.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> CNOC_NA_RIABH =
            ENTITY_TYPES.register("cnoc_na_riabh", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("cnoc_na_riabh"));
    /**
     * A 0.6 by 1.9 fae, slightly taller than player size, tracked at 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> LORD_SPRIGGAN =
            ENTITY_TYPES.register("lord_spriggan", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.9f).clientTrackingRange(12).build("lord_spriggan"));
    /**
     * One of the two fae registered as MONSTER, so it counts toward the hostile spawn cap even
     * though it shares the FaeEntity class with the creature fae; its box is 0.4 by 0.6.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> HUMAN_EATING_FAIRY =
            ENTITY_TYPES.register("human_eating_fairy", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.MONSTER)
                    .sized(0.4f, 0.6f).clientTrackingRange(10).build("human_eating_fairy"));
    /**
     * A large 1.4 by 2.8 CREATURE fae, separate from LORD_SPRIGGAN above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> SPRIGGAN =
            ENTITY_TYPES.register("spriggan", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.CREATURE)
                    .sized(1.4f, 2.8f).clientTrackingRange(10).build("spriggan"));
    /**
     * The other MONSTER-category fae, 1.05 by 1.6; the width just over one block keeps it out of
     * one-block gaps.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> BLACK_DOG =
            ENTITY_TYPES.register("black_dog", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.MONSTER)
                    .sized(1.05f, 1.6f).clientTrackingRange(10).build("black_dog"));

    // --- Matou (worms) ---
    public static final DeferredHolder<EntityType<?>, EntityType<TunnelingWormEntity>> TUNNELING_WORM =
            ENTITY_TYPES.register("tunneling_worm", () -> EntityType.Builder.of(TunnelingWormEntity::new, MobCategory.CREATURE)
                    .sized(0.4f, 0.3f).clientTrackingRange(8).build("tunneling_worm"));
    /**
     * Matou worms each have their own class, unlike the beasts and fae. This one is 0.45 by 0.3
     * with 128-block tracking, slightly larger than TUNNELING_WORM above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodWormEntity>> BLOOD_WORM =
            ENTITY_TYPES.register("blood_worm", () -> EntityType.Builder.of(BloodWormEntity::new, MobCategory.CREATURE)
                    .sized(0.45f, 0.3f).clientTrackingRange(8).build("blood_worm"));
    /**
     * A 0.6 by 0.45 worm, the same width as a player but under half a block tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BladeWormEntity>> BLADE_WORM =
            ENTITY_TYPES.register("blade_worm", () -> EntityType.Builder.of(BladeWormEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.45f).clientTrackingRange(8).build("blade_worm"));
    /**
     * At 1.4 by 0.9 the swarm is far wider than a single worm and is tracked at 10 chunks instead
     * of 8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BladeWormSwarmEntity>> BLADE_WORM_SWARM =
            ENTITY_TYPES.register("blade_worm_swarm", () -> EntityType.Builder.of(BladeWormSwarmEntity::new, MobCategory.CREATURE)
                    .sized(1.4f, 0.9f).clientTrackingRange(10).build("blade_worm_swarm"));
    /**
     * A 0.35 by 0.22 worm with 128-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NecroWormEntity>> NECRO_WORM =
            ENTITY_TYPES.register("necro_worm", () -> EntityType.Builder.of(NecroWormEntity::new, MobCategory.CREATURE)
                    .sized(0.35f, 0.22f).clientTrackingRange(8).build("necro_worm"));
    /**
     * The widest of the small-worm group at 1.6 by 1.2, tracked to 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HiveWormEntity>> HIVE_WORM =
            ENTITY_TYPES.register("hive_worm", () -> EntityType.Builder.of(HiveWormEntity::new, MobCategory.CREATURE)
                    .sized(1.6f, 1.2f).clientTrackingRange(10).build("hive_worm"));
    /**
     * A 0.3 by 0.25 worm, among the smallest creatures here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WaspWormEntity>> WASP_WORM =
            ENTITY_TYPES.register("wasp_worm", () -> EntityType.Builder.of(WaspWormEntity::new, MobCategory.CREATURE)
                    .sized(0.3f, 0.25f).clientTrackingRange(8).build("wasp_worm"));

    /**
     * A 3.0 by 2.6 worm; as the biggest matou type it is tracked at 12 chunks, 192 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantWormEntity>> GIANT_WORM =
            ENTITY_TYPES.register("giant_worm", () -> EntityType.Builder.of(GiantWormEntity::new, MobCategory.CREATURE)
                    .sized(3.0f, 2.6f).clientTrackingRange(12).build("giant_worm"));
    /**
     * 2.4 by 2.0 with 192-block tracking, next in size to GIANT_WORM.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BladeAberrationEntity>> BLADE_ABERRATION =
            ENTITY_TYPES.register("blade_aberration", () -> EntityType.Builder.of(BladeAberrationEntity::new, MobCategory.CREATURE)
                    .sized(2.4f, 2.0f).clientTrackingRange(12).build("blade_aberration"));
    /**
     * Sits between BLADE_LARVA (0.4 by 0.3) and GIANT_LARVA (1.2 by 0.8) at 0.8 by 0.55.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LargeBladeLarvaEntity>> LARGE_BLADE_LARVA =
            ENTITY_TYPES.register("large_blade_larva", () -> EntityType.Builder.of(LargeBladeLarvaEntity::new, MobCategory.CREATURE)
                    .sized(0.8f, 0.55f).clientTrackingRange(8).build("large_blade_larva"));
    /**
     * The largest larva at 1.2 by 0.8, still tracked only to 128 blocks like the smaller ones.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantLarvaEntity>> GIANT_LARVA =
            ENTITY_TYPES.register("giant_larva", () -> EntityType.Builder.of(GiantLarvaEntity::new, MobCategory.CREATURE)
                    .sized(1.2f, 0.8f).clientTrackingRange(8).build("giant_larva"));
    /**
     * The smallest worm at 0.25 by 0.18, under a fifth of a block tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HeartWormEntity>> HEART_WORM =
            ENTITY_TYPES.register("heart_worm", () -> EntityType.Builder.of(HeartWormEntity::new, MobCategory.CREATURE)
                    .sized(0.25f, 0.18f).clientTrackingRange(8).build("heart_worm"));

    /**
     * A wide, low 0.90 by 0.65 CREATURE type, saved with its chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ExperimentEntity>> EXPERIMENT =
            ENTITY_TYPES.register("experiment", () -> EntityType.Builder.of(ExperimentEntity::new, MobCategory.CREATURE)
                    .sized(0.90f, 0.65f).clientTrackingRange(10).build("experiment"));
    /**
     * A 0.6 by 1.75 CREATURE type, a little shorter than player size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LesserPuppetEntity>> LESSER_PUPPET =
            ENTITY_TYPES.register("lesser_puppet", () -> EntityType.Builder.of(LesserPuppetEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.75f).clientTrackingRange(10).build("lesser_puppet"));

    // --- Misc Creatures & Mobs ---
    public static final DeferredHolder<EntityType<?>, EntityType<RogueMagusEntity>> ROGUE_MAGUS =
            ENTITY_TYPES.register("rogue_magus", () -> EntityType.Builder.of(RogueMagusEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("rogue_magus"));

    /**
     * Uses MISC category, keeping it out of spawn caps, with fireImmune on a 0.6 by 0.7 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EtherCatEntity>> ETHER_CAT =
            ENTITY_TYPES.register("ether_cat", () -> EntityType.Builder.of(EtherCatEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.7f).fireImmune().clientTrackingRange(10).build("ether_cat"));
    /**
     * A wide, flat 1.2 by 0.5 MISC type that is saved with its chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BirdProjectorEntity>> BIRD_PROJECTOR =
            ENTITY_TYPES.register("bird_projector", () -> EntityType.Builder.of(BirdProjectorEntity::new, MobCategory.MISC)
                    .sized(1.2f, 0.5f).clientTrackingRange(10).build("bird_projector"));
    /**
     * noSave comes after clientTrackingRange here; builder calls only set fields, so their order
     * does not change the result.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DemonMawEntity>> DEMON_MAW =
            ENTITY_TYPES.register("demon_maw", () -> EntityType.Builder.of(DemonMawEntity::new, MobCategory.MISC)
                    .sized(1.5f, 1.5f).clientTrackingRange(10).noSave().build("demon_maw"));

    /**
     * A player-sized MISC type that persists across reloads.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SimulacrumEntity>> SIMULACRUM =
            ENTITY_TYPES.register("simulacrum", () -> EntityType.Builder.of(SimulacrumEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("simulacrum"));

    /**
     * A player-sized MISC type with default sync settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LughEntity>> LUGH =
            ENTITY_TYPES.register("lugh", () -> EntityType.Builder.of(LughEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("lugh"));
    /**
     * One of the few MONSTER-category types outside the beast and fae groups, sized 1.4 by 2.2.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RubyGolemEntity>> RUBY_GOLEM =
            ENTITY_TYPES.register("ruby_golem", () -> EntityType.Builder.of(RubyGolemEntity::new, MobCategory.MONSTER)
                    .sized(1.4f, 2.2f).clientTrackingRange(10).build("ruby_golem"));
    /**
     * A small 0.5 by 0.3 MISC type with 160-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrystalDamselflyEntity>> CRYSTAL_DAMSELFLY =
            ENTITY_TYPES.register("crystal_damselfly", () -> EntityType.Builder.of(CrystalDamselflyEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.3f).clientTrackingRange(10).build("crystal_damselfly"));

    /**
     * The homunculus types step from 0.55 by 1.65 here to 0.6 by 1.8 for the two below, each with
     * its own class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LesserHomunculusEntity>> LESSER_HOMUNCULUS =
            ENTITY_TYPES.register("lesser_homunculus", () -> EntityType.Builder.of(LesserHomunculusEntity::new, MobCategory.CREATURE)
                    .sized(0.55f, 1.65f).clientTrackingRange(10).build("lesser_homunculus"));
    /**
     * Player-sized CREATURE with 160-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HomunculusEntity>> HOMUNCULUS =
            ENTITY_TYPES.register("homunculus", () -> EntityType.Builder.of(HomunculusEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("homunculus"));
    /**
     * Same size and tracking as HOMUNCULUS; the separate class and registry name keep them
     * distinct.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GreaterHomunculusEntity>> GREATER_HOMUNCULUS =
            ENTITY_TYPES.register("greater_homunculus", () -> EntityType.Builder.of(GreaterHomunculusEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("greater_homunculus"));
    /**
     * A player-sized CREATURE with default sync interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JubstacheitEntity>> JUBSTACHEIT =
            ENTITY_TYPES.register("jubstacheit", () -> EntityType.Builder.of(JubstacheitEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("jubstacheit"));

    // --- Servants ---
    public static final DeferredHolder<EntityType<?>, EntityType<AltriaServantEntity>> ALTRIA_SERVANT =
            ENTITY_TYPES.register("altria_servant", () -> EntityType.Builder.of(AltriaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("altria_servant"));
    /**
     * Servants are CREATURE category with 12-chunk (192-block) tracking. This one is 0.6 by 1.9, a
     * little taller than the default-sized servants.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MedusaServantEntity>> MEDUSA_SERVANT =
            ENTITY_TYPES.register("medusa_servant", () -> EntityType.Builder.of(MedusaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.9f).clientTrackingRange(12).build("medusa_servant"));
    /**
     * A 0.6 by 1.95 servant, the tallest of this first group.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HassanServantEntity>> HASSAN_SERVANT =
            ENTITY_TYPES.register("hassan_servant", () -> EntityType.Builder.of(HassanServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f).clientTrackingRange(12).build("hassan_servant"));
    /**
     * Player-sized servant with the shared 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HeraclesServantEntity>> HERACLES_SERVANT =
            ENTITY_TYPES.register("heracles_servant", () -> EntityType.Builder.of(HeraclesServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("heracles_servant"));
    /**
     * A 0.6 by 1.9 servant, the same height as MEDUSA_SERVANT.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VladServantEntity>> VLAD_SERVANT =
            ENTITY_TYPES.register("vlad_servant", () -> EntityType.Builder.of(VladServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.9f).clientTrackingRange(12).build("vlad_servant"));
    /**
     * Player-sized servant; like the others in this run it uses the default 3-tick sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NobunagaServantEntity>> NOBUNAGA_SERVANT =
            ENTITY_TYPES.register("nobunaga_servant", () -> EntityType.Builder.of(NobunagaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("nobunaga_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MozartServantEntity>> MOZART_SERVANT =
            ENTITY_TYPES.register("mozart_servant", () -> EntityType.Builder.of(MozartServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("mozart_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UshiwakamaruServantEntity>> USHIWAKAMARU_SERVANT =
            ENTITY_TYPES.register("ushiwakamaru_servant", () -> EntityType.Builder.of(UshiwakamaruServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("ushiwakamaru_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NeroServantEntity>> NERO_SERVANT =
            ENTITY_TYPES.register("nero_servant", () -> EntityType.Builder.of(NeroServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("nero_servant"));
    /**
     * A 0.6 by 1.9 servant.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CaligulaServantEntity>> CALIGULA_SERVANT =
            ENTITY_TYPES.register("caligula_servant", () -> EntityType.Builder.of(CaligulaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.9f).clientTrackingRange(12).build("caligula_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ConsortYuServantEntity>> CONSORT_YU_SERVANT =
            ENTITY_TYPES.register("consort_yu_servant", () -> EntityType.Builder.of(ConsortYuServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("consort_yu_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EnkiduServantEntity>> ENKIDU_SERVANT =
            ENTITY_TYPES.register("enkidu_servant", () -> EntityType.Builder.of(EnkiduServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("enkidu_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GilgameshServantEntity>> GILGAMESH_SERVANT =
            ENTITY_TYPES.register("gilgamesh_servant", () -> EntityType.Builder.of(GilgameshServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("gilgamesh_servant"));
    /**
     * Registered among the servants but is a MISC type, not a servant: a fire-immune 1 by 1 box
     * synced ten times a second, saved with its chunk because noSave is not called.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PoisonMistEntity>> POISON_MIST =
            ENTITY_TYPES.register("poison_mist", () -> EntityType.Builder.of(PoisonMistEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).fireImmune().clientTrackingRange(10).updateInterval(2).build("poison_mist"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EmiyaAssassinServantEntity>> EMIYA_ASSASSIN_SERVANT =
            ENTITY_TYPES.register("emiya_assassin_servant", () -> EntityType.Builder.of(EmiyaAssassinServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("emiya_assassin_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DaikokutenServantEntity>> DAIKOKUTEN_SERVANT =
            ENTITY_TYPES.register("daikokuten_servant", () -> EntityType.Builder.of(DaikokutenServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("daikokuten_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LeonidasServantEntity>> LEONIDAS_SERVANT =
            ENTITY_TYPES.register("leonidas_servant", () -> EntityType.Builder.of(LeonidasServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("leonidas_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RyoumaServantEntity>> RYOUMA_SERVANT =
            ENTITY_TYPES.register("ryouma_servant", () -> EntityType.Builder.of(RyoumaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("ryouma_servant"));
    /**
     * Player-sized servant with 192-block tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GawainServantEntity>> GAWAIN_SERVANT =
            ENTITY_TYPES.register("gawain_servant", () -> EntityType.Builder.of(GawainServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("gawain_servant"));
    /**
     * Last servant of the shorter form; the servants after it mostly add a vehicle attachment.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OkitaServantEntity>> OKITA_SERVANT =
            ENTITY_TYPES.register("okita_servant", () -> EntityType.Builder.of(OkitaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f).clientTrackingRange(12).build("okita_servant"));

    // Takeda
    public static final DeferredHolder<EntityType<?>, EntityType<TakedaServantEntity>> TAKEDA_SERVANT =
            ENTITY_TYPES.register("takeda_servant", () -> EntityType.Builder.of(TakedaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("takeda_servant"));

    // Cu Chulainn classes
    public static final DeferredHolder<EntityType<?>, EntityType<CuServantEntity.Lancer>> CU_LANCER_SERVANT =
            ENTITY_TYPES.register("cu_lancer_servant", () -> EntityType.Builder.of(CuServantEntity.Lancer::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("cu_lancer_servant"));
    /**
     * Lancer, Caster and Alter are separate nested types under CuServantEntity, each with its own
     * constructor and registry name. The vehicle attachment sets a point 0.6 up the Y axis that
     * the engine uses to place this entity on whatever it rides.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CuServantEntity.Caster>> CU_CASTER_SERVANT =
            ENTITY_TYPES.register("cu_caster_servant", () -> EntityType.Builder.of(CuServantEntity.Caster::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("cu_caster_servant"));
    /**
     * Shares every builder setting with the Lancer and Caster forms above; only the class and name
     * differ.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CuServantEntity.Alter>> CU_ALTER_SERVANT =
            ENTITY_TYPES.register("cu_alter_servant", () -> EntityType.Builder.of(CuServantEntity.Alter::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("cu_alter_servant"));

    // Barghest Servant
    public static final DeferredHolder<EntityType<?>, EntityType<BarghestServantEntity>> BARGHEST_SERVANT =
            ENTITY_TYPES.register("barghest_servant", () -> EntityType.Builder.of(BarghestServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("barghest_servant"));

    // Baobhan Servant
    public static final DeferredHolder<EntityType<?>, EntityType<BaobhanServantEntity>> BAOBHAN_SERVANT =
            ENTITY_TYPES.register("baobhan_servant", () -> EntityType.Builder.of(BaobhanServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("baobhan_servant"));

    // Altria Caster
    public static final DeferredHolder<EntityType<?>, EntityType<AltriaCasterServantEntity>> ALTRIA_CASTER_SERVANT =
            ENTITY_TYPES.register("altria_caster_servant", () -> EntityType.Builder.of(AltriaCasterServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("altria_caster_servant"));

    // King Hassan
    public static final DeferredHolder<EntityType<?>, EntityType<KingHassanServantEntity>> KING_HASSAN_SERVANT =
            ENTITY_TYPES.register("king_hassan_servant", () -> EntityType.Builder.of(KingHassanServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("king_hassan_servant"));

    // Azrael Servant
    public static final DeferredHolder<EntityType<?>, EntityType<AzraelServantEntity>> AZRAEL_SERVANT =
            ENTITY_TYPES.register("azrael_servant", () -> EntityType.Builder.of(AzraelServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("azrael_servant"));

    // Morgan Servant
    public static final DeferredHolder<EntityType<?>, EntityType<MorganServantEntity>> MORGAN_SERVANT =
            ENTITY_TYPES.register("morgan_servant", () -> EntityType.Builder.of(MorganServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("morgan_servant"));

    // Habetrot Servant
    public static final DeferredHolder<EntityType<?>, EntityType<HabetrotServantEntity>> HABETROT_SERVANT =
            ENTITY_TYPES.register("habetrot_servant", () -> EntityType.Builder.of(HabetrotServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("habetrot_servant"));

    // Melusine Servant
    public static final DeferredHolder<EntityType<?>, EntityType<MelusineServantEntity>> MELUSINE_SERVANT =
            ENTITY_TYPES.register("melusine_servant", () -> EntityType.Builder.of(MelusineServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("melusine_servant"));

    // Tristan Servant
    public static final DeferredHolder<EntityType<?>, EntityType<TristanServantEntity>> TRISTAN_SERVANT =
            ENTITY_TYPES.register("tristan_servant", () -> EntityType.Builder.of(TristanServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("tristan_servant"));

    // Mori Servant
    public static final DeferredHolder<EntityType<?>, EntityType<MoriServantEntity>> MORI_SERVANT =
            ENTITY_TYPES.register("mori_servant", () -> EntityType.Builder.of(MoriServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .vehicleAttachment(new Vec3(0.0, 0.6, 0.0))
                    .clientTrackingRange(12)
                    .build("mori_servant"));

    // Nobukatsu Servant
    public static final DeferredHolder<EntityType<?>, EntityType<NobukatsuServantEntity>> NOBUKATSU_SERVANT =
            ENTITY_TYPES.register("nobukatsu_servant", () -> EntityType.Builder.of(NobukatsuServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("nobukatsu_servant"));

    // Chacha Servant
    public static final DeferredHolder<EntityType<?>, EntityType<ChachaServantEntity>> CHACHA_SERVANT =
            ENTITY_TYPES.register("chacha_servant", () -> EntityType.Builder.of(ChachaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("chacha_servant"));

    // Paracelsus Servant
    public static final DeferredHolder<EntityType<?>, EntityType<ParacelsusServantEntity>> PARACELSUS_SERVANT =
            ENTITY_TYPES.register("paracelsus_servant", () -> EntityType.Builder.of(ParacelsusServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("paracelsus_servant"));

    // Emiya Servant
    public static final DeferredHolder<EntityType<?>, EntityType<EmiyaServantEntity>> EMIYA_SERVANT =
            ENTITY_TYPES.register("emiya_servant", () -> EntityType.Builder.of(EmiyaServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("emiya_servant"));

    // Tamamo Servant
    public static final DeferredHolder<EntityType<?>, EntityType<TamamoServantEntity>> TAMAMO_SERVANT =
            ENTITY_TYPES.register("tamamo_servant", () -> EntityType.Builder.of(TamamoServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("tamamo_servant"));

    // Roland Servant
    public static final DeferredHolder<EntityType<?>, EntityType<RolandServantEntity>> ROLAND_SERVANT =
            ENTITY_TYPES.register("roland_servant", () -> EntityType.Builder.of(RolandServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("roland_servant"));

    // Ibaraki Servant
    public static final DeferredHolder<EntityType<?>, EntityType<IbarakiServantEntity>> IBARAKI_SERVANT =
            ENTITY_TYPES.register("ibaraki_servant", () -> EntityType.Builder.of(IbarakiServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("ibaraki_servant"));

    // Hundred Face Servant
    public static final DeferredHolder<EntityType<?>, EntityType<HundredFaceServantEntity>> HUNDRED_FACE_SERVANT =
            ENTITY_TYPES.register("hundred_face_servant", () -> EntityType.Builder.of(HundredFaceServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("hundred_face_servant"));

    // Serenity Servant
    public static final DeferredHolder<EntityType<?>, EntityType<SerenityServantEntity>> SERENITY_SERVANT =
            ENTITY_TYPES.register("serenity_servant", () -> EntityType.Builder.of(SerenityServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .build("serenity_servant"));

    // Grail Vessel
    public static final DeferredHolder<EntityType<?>, EntityType<GrailVesselEntity>> GRAIL_VESSEL =
            ENTITY_TYPES.register("grail_vessel", () -> EntityType.Builder.of(GrailVesselEntity::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(10)
                    .build("grail_vessel"));

    // Wire Familiar
    public static final DeferredHolder<EntityType<?>, EntityType<WireFamiliarEntity>> WIRE_EAGLE =
            ENTITY_TYPES.register("wire_eagle", () -> EntityType.Builder.of(WireFamiliarEntity::new, MobCategory.MISC)
                    .sized(0.9f, 0.6f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("wire_eagle"));
    /**
     * Shares WireFamiliarEntity::new with WIRE_EAGLE above, so the same class backs both; this
     * variant is smaller at 0.45 by 0.35 and, like the eagle, is not saved and is immune to fire.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WireFamiliarEntity>> WIRE_BIRD =
            ENTITY_TYPES.register("wire_bird", () -> EntityType.Builder.of(WireFamiliarEntity::new, MobCategory.MISC)
                    .sized(0.45f, 0.35f)
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("wire_bird"));

    /**
     * A 0.6 by 1.95 MISC type tracked at 12 chunks and saved with its chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowGiantEntity>> SHADOW_GIANT =
            ENTITY_TYPES.register("shadow_giant", () -> EntityType.Builder.of(ShadowGiantEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.95f).clientTrackingRange(12).build("shadow_giant"));
    /**
     * A 3 by 10 box needs ten blocks of clear height; tracking range 16 and per-tick sync keep the
     * large figure visible and in step from far away, within the view-distance cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WickerManEntity>> WICKER_MAN =
            ENTITY_TYPES.register("wicker_man", () -> EntityType.Builder.of(WickerManEntity::new, MobCategory.MISC)
                    .sized(3.0f, 10.0f).clientTrackingRange(16).updateInterval(1).build("wicker_man"));
    /**
     * A 0.8 by 1.5 spike synced every tick within 128 blocks; it has no noSave, so it persists
     * through reloads.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThornSpikeEntity>> THORN_SPIKE =
            ENTITY_TYPES.register("thorn_spike", () -> EntityType.Builder.of(ThornSpikeEntity::new, MobCategory.MISC)
                    .sized(0.8f, 1.5f).clientTrackingRange(8).updateInterval(1).build("thorn_spike"));

    // --- Magecraft ---
    public static final DeferredHolder<EntityType<?>, EntityType<RunestoneProjectile>> RUNESTONE =
            ENTITY_TYPES.register("runestone", () -> EntityType.Builder.<RunestoneProjectile>of(RunestoneProjectile::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f).clientTrackingRange(8).updateInterval(1).build("runestone"));
    /**
     * Same settings as RUNESTONE above: an explicitly typed builder, a 0.25 box, 128-block
     * tracking and per-tick sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TalismanProjectile>> TALISMAN =
            ENTITY_TYPES.register("talisman", () -> EntityType.Builder.<TalismanProjectile>of(TalismanProjectile::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f).clientTrackingRange(8).updateInterval(1).build("talisman"));

    // --- Noble Phantasm ---
    // Altria Caster
    public static final DeferredHolder<EntityType<?>, EntityType<LightDiscEntity>> LIGHT_DISC =
            ENTITY_TYPES.register("light_disc", () -> EntityType.Builder.of(LightDiscEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.2f).noSave().clientTrackingRange(8).updateInterval(1).build("light_disc"));
    /**
     * A large 0.9 by 2.7 transient entity, immune to fire, with the default 3-tick sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FairyKnightEntity>> FAIRY_KNIGHT =
            ENTITY_TYPES.register("fairy_knight", () -> EntityType.Builder.of(FairyKnightEntity::new, MobCategory.MISC)
                    .sized(0.9f, 2.7f).noSave().fireImmune().clientTrackingRange(10).build("fairy_knight"));
    // Azrael
    public static final DeferredHolder<EntityType<?>, EntityType<ZabaniyaPartEntity>> ZABANIYA_PART =
            ENTITY_TYPES.register("zabaniya_part", () -> EntityType.Builder.of(ZabaniyaPartEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).noSave().fireImmune().clientTrackingRange(12).updateInterval(1).build("zabaniya_part"));
    // Altria Caster
    public static final DeferredHolder<EntityType<?>, EntityType<CarnwennanBladeEntity>> CARNWENNAN_BLADE =
            ENTITY_TYPES.register("carnwennan_blade", () -> EntityType.Builder.of(CarnwennanBladeEntity::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f).noSave().clientTrackingRange(8).updateInterval(1).build("carnwennan_blade"));
    /**
     * A 0.4 box lance that is not saved and syncs every tick within 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KnightLanceEntity>> KNIGHT_LANCE =
            ENTITY_TYPES.register("knight_lance", () -> EntityType.Builder.of(KnightLanceEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f).noSave().clientTrackingRange(8).updateInterval(1).build("knight_lance"));
    /**
     * A 0.3 box projectile that is not saved and syncs each tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicBulletProjectile>> MAGIC_BULLET =
            ENTITY_TYPES.register("magic_bullet", () -> EntityType.Builder.of(MagicBulletProjectile::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f).noSave().clientTrackingRange(8).updateInterval(1).build("magic_bullet"));

    /**
     * Shares the 0.3 box, noSave, 128-block tracking and per-tick sync of MAGIC_BULLET above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GandrProjectile>> GANDR =
            ENTITY_TYPES.register("gandr", () -> EntityType.Builder.of(GandrProjectile::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f).noSave().clientTrackingRange(8).updateInterval(1).build("gandr"));
    /**
     * Same projectile settings as GANDR.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JewelShardProjectile>> JEWEL_SHARD =
            ENTITY_TYPES.register("jewel_shard", () -> EntityType.Builder.of(JewelShardProjectile::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f).noSave().clientTrackingRange(8).updateInterval(1).build("jewel_shard"));
    /**
     * A heavier projectile at 0.8 by 0.8, tracked to 160 blocks instead of 128.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantIcicleEntity>> GIANT_ICICLE =
            ENTITY_TYPES.register("giant_icicle", () -> EntityType.Builder.of(GiantIcicleEntity::new, MobCategory.MISC)
                    .sized(0.8f, 0.8f).noSave().clientTrackingRange(10).updateInterval(1).build("giant_icicle"));

    /**
     * A player-sized MISC type saved with its chunk and synced on the default interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PersonaEntity>> PERSONA =
            ENTITY_TYPES.register("persona", () -> EntityType.Builder.of(PersonaEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("persona"));
    /**
     * Player-sized MISC type; unlike most summoned effects here it has no noSave and no noSummon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ParallelSelfEntity>> PARALLEL_SELF =
            ENTITY_TYPES.register("parallel_self", () -> EntityType.Builder.of(ParallelSelfEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("parallel_self"));
    /**
     * Player-sized MISC type with default sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThoughtformEntity>> THOUGHTFORM =
            ENTITY_TYPES.register("thoughtform", () -> EntityType.Builder.of(ThoughtformEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).build("thoughtform"));

    /**
     * A 0.8 box that is not saved, is tracked up to 256 blocks (capped by view distance) and syncs
     * each tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RhongomyniadSpearEntity>> RHONGOMYNIAD_SPEAR =
            ENTITY_TYPES.register("rhongomyniad_spear", () -> EntityType.Builder.of(RhongomyniadSpearEntity::new, MobCategory.MISC)
                    .sized(0.8f, 0.8f).noSave().clientTrackingRange(16).updateInterval(1).build("rhongomyniad_spear"));

    // --- Tohsaka ---
    public static final DeferredHolder<EntityType<?>, EntityType<SightBodyEntity>> SIGHT_BODY =
            ENTITY_TYPES.register("sight_body", () -> EntityType.Builder.of(SightBodyEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).noSummon().clientTrackingRange(10).build("sight_body"));
    /**
     * A 2 by 3 gate that cannot be made with the summon command; its movement syncs once a second
     * since it moves little or not at all on the server side.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KaleidoscopeGateEntity>> KALEIDOSCOPE_GATE =
            ENTITY_TYPES.register("kaleidoscope_gate", () -> EntityType.Builder.of(KaleidoscopeGateEntity::new, MobCategory.MISC)
                    .sized(2.0f, 3.0f).noSummon().clientTrackingRange(10).updateInterval(20).build("kaleidoscope_gate"));
    /**
     * Shares SwordArrowEntity::new with HRUNTING_ARROW below; the two types differ in registry
     * name, tracking range (8 versus 10) and sync spacing (20 ticks versus every tick).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SwordArrowEntity>> SWORD_ARROW =
            ENTITY_TYPES.register("sword_arrow", () -> EntityType.Builder.<SwordArrowEntity>of(SwordArrowEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(8).updateInterval(20).build("sword_arrow"));

    // --- Emiya ---
    // Hrunting
    public static final DeferredHolder<EntityType<?>, EntityType<SwordArrowEntity>> HRUNTING_ARROW =
            ENTITY_TYPES.register("hrunting", () -> EntityType.Builder.<SwordArrowEntity>of(SwordArrowEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(10).updateInterval(1).build("hrunting"));
    // UBW
    public static final DeferredHolder<EntityType<?>, EntityType<UbwBladeEntity>> UBW_BLADE =
            ENTITY_TYPES.register("ubw_blade", () -> EntityType.Builder.<UbwBladeEntity>of(UbwBladeEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f).clientTrackingRange(10).updateInterval(2).noSave().build("ubw_blade"));

    // --- Emiya Assassin ---
    // Shuriken
    public static final DeferredHolder<EntityType<?>, EntityType<ShurikenEntity>> SHURIKEN =
            ENTITY_TYPES.register("iga_shuriken", () -> EntityType.Builder.of(ShurikenEntity::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f).clientTrackingRange(8).updateInterval(5).build("iga_shuriken"));
    /**
     * Sits after SHURIKEN, whose registry name is "iga_shuriken" rather than its field name, so id
     * lookups must use that string. This afterimage is player-sized, not saved, not summonable and
     * synced once a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AfterimageEntity>> AFTERIMAGE =
            ENTITY_TYPES.register("afterimage", () -> EntityType.Builder.of(AfterimageEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(8).updateInterval(20).noSave().noSummon().build("afterimage"));
    // Toyotomi
    public static final DeferredHolder<EntityType<?>, EntityType<ToyotomiRevenantEntity>> TOYOTOMI_REVENANT =
            ENTITY_TYPES.register("toyotomi_revenant", () -> EntityType.Builder.of(ToyotomiRevenantEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.95f).fireImmune().clientTrackingRange(10).noSave().build("toyotomi_revenant"));

    // --- Nobukatsu ---
    public static final DeferredHolder<EntityType<?>, EntityType<NobbuEntity>> NOBBU =
            ENTITY_TYPES.register("nobbu", () -> EntityType.Builder.of(NobbuEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.05f).clientTrackingRange(10).build("nobbu"));
    /**
     * A 3 by 6 box needs six blocks of headroom; it is fire-immune, transient, kept out of the
     * summon command and synced every tick within 192 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DemonSkeletonEntity>> DEMON_SKELETON =
            ENTITY_TYPES.register("demon_skeleton", () -> EntityType.Builder.of(DemonSkeletonEntity::new, MobCategory.MISC)
                    .sized(3.0f, 6.0f).fireImmune().noSave().noSummon().clientTrackingRange(12).updateInterval(1).build("demon_skeleton"));
    /**
     * A 0.5 box that is fire-immune, transient and not summonable, with ten regular movement
     * packets a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HeavenFireEntity>> HEAVEN_FIRE =
            ENTITY_TYPES.register("heaven_fire", () -> EntityType.Builder.of(HeavenFireEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).fireImmune().noSave().noSummon().clientTrackingRange(10).updateInterval(2).build("heaven_fire"));
    /**
     * Player-sized, transient and not summonable, with the default 3-tick sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScatteringEntity>> SCATTERING =
            ENTITY_TYPES.register("scattering", () -> EntityType.Builder.of(ScatteringEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).noSave().noSummon().clientTrackingRange(10).build("scattering"));
    /**
     * A CREATURE type of 0.55 by 1.2 that is saved, unlike its missile below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PadoruEntity>> PADORU =
            ENTITY_TYPES.register("padoru", () -> EntityType.Builder.of(PadoruEntity::new, MobCategory.CREATURE)
                    .sized(0.55f, 1.2f).clientTrackingRange(10).build("padoru"));
    /**
     * The missile is not saved and not summonable and syncs every tick, while the PADORU type
     * above persists.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PadoruMissileEntity>> PADORU_MISSILE =
            ENTITY_TYPES.register("padoru_missile", () -> EntityType.Builder.of(PadoruMissileEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(10).updateInterval(1).noSave().noSummon().build("padoru_missile"));
    /**
     * A CREATURE type of 0.45 by 0.9 with 160-block tracking and default sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DaikokuMouseEntity>> DAIKOKU_MOUSE =
            ENTITY_TYPES.register("daikoku_mouse", () -> EntityType.Builder.of(DaikokuMouseEntity::new, MobCategory.CREATURE)
                    .sized(0.45f, 0.9f).clientTrackingRange(10).build("daikoku_mouse"));

    // --- Leonidas ---
    public static final DeferredHolder<EntityType<?>, EntityType<SpartanEntity>> SPARTAN =
            ENTITY_TYPES.register("spartan", () -> EntityType.Builder.of(SpartanEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).clientTrackingRange(10).noSave().noSummon().build("spartan"));
    /**
     * A thrown spear that is not saved, not summonable and synced every tick, paired with the
     * transient SPARTAN type above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownDoryEntity>> THROWN_DORY =
            ENTITY_TYPES.register("thrown_dory", () -> EntityType.Builder.of(ThrownDoryEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(10).updateInterval(1).noSave().noSummon().build("thrown_dory"));

    /**
     * passengerAttachments(1.88f) puts the rider's seat 1.88 above the entity's origin, 0.22 below
     * the top of its 2.1 tall box. It is fire-immune, transient and not summonable.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KurokumoEntity>> KUROKUMO =
            ENTITY_TYPES.register("kurokumo", () -> EntityType.Builder.of(KurokumoEntity::new, MobCategory.MISC)
                    .sized(1.8f, 2.1f)
                    .passengerAttachments(1.88f)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .noSave().noSummon().build("kurokumo"));

    // --- Habetrot ---
    public static final DeferredHolder<EntityType<?>, EntityType<SpinningWheelEntity>> SPINNING_WHEEL =
            ENTITY_TYPES.register("spinning_wheel", () -> EntityType.Builder.of(SpinningWheelEntity::new, MobCategory.MISC)
                    .sized(1.4f, 1.0f)
                    .passengerAttachments(1.02f)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .noSave().noSummon().build("spinning_wheel"));
    /**
     * A 1 by 1 barrel tracked up to 256 blocks within the view-distance cap and synced every tick;
     * fire cannot damage it and it is not saved.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlackBarrelEntity>> BLACK_BARREL =
            ENTITY_TYPES.register("black_barrel", () -> EntityType.Builder.of(BlackBarrelEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .noSave().noSummon().build("black_barrel"));

    // --- Takeda ---
    public static final DeferredHolder<EntityType<?>, EntityType<FieryCavalryEntity>> FIERY_CAVALRY =
            ENTITY_TYPES.register("fiery_cavalry", () -> EntityType.Builder.of(FieryCavalryEntity::new, MobCategory.MISC)
                    .sized(1.4f, 1.6f)
                    .passengerAttachments(1.44f)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .noSave().noSummon().build("fiery_cavalry"));
    /**
     * An 11 by 11 box has a footprint of 121 square blocks and is eleven blocks tall, the largest
     * here; it is tracked up to 256 blocks and synced every tick, and it is not saved or
     * summonable.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FurinkazanMeteorEntity>> FURINKAZAN_METEOR =
            ENTITY_TYPES.register("furinkazan_meteor", () -> EntityType.Builder.of(FurinkazanMeteorEntity::new, MobCategory.MISC)
                    .sized(11.0f, 11.0f)
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .noSave().noSummon().build("furinkazan_meteor"));

    // --- Ryouma ---
    public static final DeferredHolder<EntityType<?>, EntityType<OryouDragonEntity>> ORYOU_DRAGON =
            ENTITY_TYPES.register("oryou_dragon", () -> EntityType.Builder.of(OryouDragonEntity::new, MobCategory.MISC)
                    .sized(3.0f, 2.0f).fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .noSave().noSummon().build("oryou_dragon"));
    /**
     * A player-sized companion type that is not saved and not summonable, tracked at 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OryouEntity>> ORYOU =
            ENTITY_TYPES.register("oryou", () -> EntityType.Builder.of(OryouEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(12)
                    .noSave().noSummon().build("oryou"));
    /**
     * A 1 by 1 fire-immune object that is not saved or summonable and syncs every tick within 160
     * blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GalatineSunEntity>> GALATINE_SUN =
            ENTITY_TYPES.register("galatine_sun", () -> EntityType.Builder.of(GalatineSunEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .noSave().noSummon().build("galatine_sun"));

    // --- Chacha ---
    public static final DeferredHolder<EntityType<?>, EntityType<PhoenixEntity>> PHOENIX =
            ENTITY_TYPES.register("phoenix", () -> EntityType.Builder.of(PhoenixEntity::new, MobCategory.MISC)
                    .sized(2.0f, 1.5f).fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .noSave().noSummon().build("phoenix"));

    /**
     * The 0.15 box is among the smallest here; the explicit type argument on of() matches the
     * inferred form, and the bullet syncs each tick and is not saved.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GunBulletEntity>> GUN_BULLET =
            ENTITY_TYPES.register("gun_bullet", () -> EntityType.Builder.<GunBulletEntity>of(GunBulletEntity::new, MobCategory.MISC)
                    .sized(0.15f, 0.15f).clientTrackingRange(8).updateInterval(1).noSave().build("gun_bullet"));
    // Shield
    public static final DeferredHolder<EntityType<?>, EntityType<RhoAiasEntity>> RHO_AIAS =
            ENTITY_TYPES.register("rho_aias", () -> EntityType.Builder.<RhoAiasEntity>of(RhoAiasEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(10).updateInterval(1).noSave().fireImmune().build("rho_aias"));

    // Seat entity
    public static final DeferredHolder<EntityType<?>, EntityType<SeatEntity>> SEAT =
            ENTITY_TYPES.register("seat", () -> EntityType.Builder.of(SeatEntity::new, MobCategory.MISC)
                    .sized(0.01f, 0.01f)
                    .noSummon()
                    .clientTrackingRange(10)
                    .build("seat"));

    // --- Paracelsus ---
    public static final DeferredHolder<EntityType<?>, EntityType<ParacelsusHomunculusEntity>> PARACELSUS_HOMUNCULUS =
            ENTITY_TYPES.register("paracelsus_homunculus", () -> EntityType.Builder.of(ParacelsusHomunculusEntity::new, MobCategory.MISC)
                    .sized(1.4f, 2.1f).clientTrackingRange(10).build("paracelsus_homunculus"));
    /**
     * Its registry and build name is "paracelsus_elemental", not the field name, so commands and
     * id lookups must use that string; it is fire-immune, saved, and synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ElementalEntity>> ELEMENTAL =
            ENTITY_TYPES.register("paracelsus_elemental", () -> EntityType.Builder.of(ElementalEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.8f).clientTrackingRange(10).updateInterval(1).fireImmune().build("paracelsus_elemental"));

    /**
     * A 0.4 by 0.3 MISC type that is saved with its chunk and synced every tick within 160 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JadeBirdEntity>> JADE_BIRD =
            ENTITY_TYPES.register("jade_bird", () -> EntityType.Builder.of(JadeBirdEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.3f).clientTrackingRange(10).updateInterval(1).build("jade_bird"));
    /**
     * Last holder in the register: a 0.4 box projectile that is not saved and syncs each tick
     * within 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WireSwordProjectile>> WIRE_SWORD =
            ENTITY_TYPES.register("wire_sword", () -> EntityType.Builder.of(WireSwordProjectile::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f).noSave().clientTrackingRange(8).updateInterval(1).build("wire_sword"));
}
