/*
 * Client-side visuals for the steam forms and machines: player models, a tool-switching entity
 * renderer, block renderers, marble fog, and a heat tint on the HUD. The mod-bus Setup listener
 * registers menu screens, renderers and a layer definition, and builds the two player-replacing
 * renderers in addLayers, storing them in static fields. The game-bus Events listener reads those
 * fields each frame, so player replacement does nothing until addLayers has run. The fog handlers
 * and the HUD tint read the local client's level and player each call and keep no state of their
 * own.
 */
package org.cyvitix.fate_tensura_addon.client.babbage;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;

import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class BabbageClient {
    /**
     * Static holder only; the private constructor keeps it from being instantiated.
     */
    private BabbageClient() {
    }

    /** Fog distance inside the steam marble. */
    public static final float FOG_DISTANCE = 9f;

    /** Fog distance for a player holding the full-stage form. */
    public static final float OWNER_FOG_DISTANCE = 18f;

    /**
     * Puts every asset path in the mod's namespace, e.g. id("geo/block/x.geo.json") gives
     * fate_tensura_addon:geo/block/x.geo.json.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    // --- Mechanised Armor --------------------------------------------------

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * WALK and SWING both loop; the controllers below decide when each one stops.
     */
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation SWING = RawAnimation.begin().thenLoop("swing");

    /** Scale that brings the armour model down to player size. */
    private static final float ARMOR_FIT = 0.5877551f;

    /** Scale of the Steam Colossus model. */
    private static final float COLOSSUS_FIT = 0.61935484f;

    /**
     * GeoReplacedEntity animatable that stands in for a player. Each renderer below builds its own
     * instance, so every player drawn by one renderer goes through that single animatable and its
     * cache.
     */
    public static final class MechanisedArmor implements GeoReplacedEntity {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        @Override
        public EntityType<?> getReplacingEntityType() {
            // Declares the player type as the entity this model replaces.
            return EntityType.PLAYER;
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // Locomotion: walk when moving, idle otherwise.
            controllers.add(new AnimationController<>(this, "main", 4, state -> {
                if (!state.isMoving()) {
                    state.setControllerSpeed(1.0f);
                    return state.setAndContinue(IDLE);
                }
                // Scale the walk with how fast the limbs are actually swinging.
                float pace = state.getLimbSwingAmount() * 2.4f;
                state.setControllerSpeed(Mth.clamp(pace, 0.4f, 2.2f));
                return state.setAndContinue(WALK);
            }));
            // Arms: the swing plays whenever the player swings, over locomotion.
            controllers.add(new AnimationController<>(this, "arms", 1, state -> {
                // The arms controller takes the rendered entity from the DataTickets.ENTITY data.
                // When that entity is not a LivingEntity, or is not swinging, the animation is
                // force-reset before STOP. The reset makes the next swing start from its first
                // frame instead of resuming partway through.
                if (state.getData(DataTickets.ENTITY) instanceof net.minecraft.world.entity.LivingEntity living
                        && living.swinging) {
                    return state.setAndContinue(SWING);
                }
                state.getController().forceAnimationReset();
                return PlayState.STOP;
            }));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return cache;
        }
    }

    /** Draws the steam armour in place of the player's own model. */
    public static final class MechanisedArmorRenderer
        extends GeoReplacedEntityRenderer<AbstractClientPlayer, MechanisedArmor> {
        public MechanisedArmorRenderer(EntityRendererProvider.Context context) {
            super(context, new GeoModel<MechanisedArmor>() {
                @Override
                public ResourceLocation getModelResource(MechanisedArmor animatable) {
                    return id("geo/entity/mechanised_armor.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(MechanisedArmor animatable) {
                    return id("textures/entity/mechanised_armor.png");
                }

                @Override
                public ResourceLocation getAnimationResource(MechanisedArmor animatable) {
                    return id("animations/entity/mechanised_armor.animation.json");
                }
            }, new MechanisedArmor());
            // ARMOR_FIT shrinks the armour model to about 0.59 of its authored size, and the
            // shadow is enlarged to match the bulkier outline.
            withScale(ARMOR_FIT);
            this.shadowRadius = 0.8f;
        }
    }


    /** The Steam Colossus model, sharing the armour's animations. */
    public static final class ColossusRenderer
        extends GeoReplacedEntityRenderer<AbstractClientPlayer, MechanisedArmor> {
        /**
         * Uses the colossus geometry and texture but the armour's animation file, so the same
         * MechanisedArmor controllers drive it.
         */
        public ColossusRenderer(EntityRendererProvider.Context context) {
            super(context, new GeoModel<MechanisedArmor>() {
                @Override
                public ResourceLocation getModelResource(MechanisedArmor animatable) {
                    return id("geo/entity/steam_colossus.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(MechanisedArmor animatable) {
                    return id("textures/entity/steam_colossus.png");
                }

                @Override
                public ResourceLocation getAnimationResource(MechanisedArmor animatable) {
                    return id("animations/entity/mechanised_armor.animation.json");
                }
            }, new MechanisedArmor());
            // The larger 1.8 shadow radius matches the colossus's bigger footprint.
            withScale(COLOSSUS_FIT);
            this.shadowRadius = 1.8f;
        }
    }

    /**
     * Set by Setup.addLayers and replaced each time that event fires. Both stay null until then,
     * which is why onRenderPlayer checks them.
     */
    private static MechanisedArmorRenderer armorRenderer;
    private static ColossusRenderer colossusRenderer;

    /** The full-stage form, only inside the reality marble. */
    public static boolean isColossus(net.minecraft.client.player.AbstractClientPlayer player) {
        // Needs both conditions. A stage-4 player outside the marble dimension returns false and
        // is drawn with the ordinary armour renderer.
        return org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace.stage(player) >= 4
            && player.level().dimension() == org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble.DIMENSION;
    }

    /**
     * Is the local player inside the reality marble within 160 blocks of a
     * player holding the full-stage form?
     */
    public static boolean inSteamMarble() {
        // Returns false when there is no client player or level, or when the level is not the
        // marble dimension.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || mc.level == null
            || mc.level.dimension() != org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble.DIMENSION) {
            return false;
        }
        // Compares squared distances (160 × 160 = 25600) to avoid a square root. The scan covers
        // every player in the client level, the local one included, so a local stage-4 player in
        // the marble matches at distance 0.
        for (net.minecraft.world.entity.player.Player other : mc.level.players()) {
            if (other.distanceToSqr(mc.player) < 160d * 160d
                && org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace.stage(other) >= 4) {
                return true;
            }
        }
        return false;
    }


    // --- Helter Skelter ----------------------------------------------------

    public static final class HelterSkelterRenderer
        extends GeoEntityRenderer<org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity> {
        /**
         * The texture is chosen per entity from its grade. The enum constant's name is lowercased
         * with Locale.ROOT so the file name does not change with the system locale; a grade named
         * ALPHA, for instance, would load helter_skelter_alpha.png.
         */
        public HelterSkelterRenderer(EntityRendererProvider.Context context) {
            super(context, new GeoModel<org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity>() {
                @Override
                public ResourceLocation getModelResource(org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity a) {
                    return id("geo/entity/helter_skelter.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity a) {
                    // Per-grade body texture.
                    return id("textures/entity/helter_skelter_"
                        + a.getGrade().name().toLowerCase(java.util.Locale.ROOT) + ".png");
                }

                @Override
                public ResourceLocation getAnimationResource(org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity a) {
                    return id("animations/entity/helter_skelter.animation.json");
                }
            });
            withScale(0.75f);
            this.shadowRadius = 0.45f;
        }

        /** Tool bones; only the one for the current tool is shown, set before rendering. */
        private static final String[] TOOL_BONES = {
            "fist", "tool_blade", "tool_drill", "tool_chainsaw", "tool_tractor", "tool_gun"
        };

        @Override
        public void preRender(com.mojang.blaze3d.vertex.PoseStack poseStack,
                              org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity animatable,
                              software.bernie.geckolib.cache.object.BakedGeoModel model,
                              @org.jetbrains.annotations.Nullable net.minecraft.client.renderer.MultiBufferSource bufferSource,
                              @org.jetbrains.annotations.Nullable com.mojang.blaze3d.vertex.VertexConsumer buffer,
                              boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
            // A switch expression over the tool enum with no default, so a new tool constant will
            // not compile until it is mapped here. Its bone also has to be added to TOOL_BONES, or
            // that bone is never shown and the previous ones are all hidden.
            String shown = switch (animatable.getTool()) {
                case NONE -> "fist";
                case BLADE -> "tool_blade";
                case DRILL -> "tool_drill";
                case CHAINSAW -> "tool_chainsaw";
                case TRACTOR -> "tool_tractor";
                case GUN -> "tool_gun";
            };
            for (String bone : TOOL_BONES) {
                // Sets every bone's hidden flag on every frame, both hiding and showing, so a bone
                // hidden for the last tool reappears when the tool changes. This must happen
                // before super.preRender so the render sees the new flags.
                model.getBone(bone).ifPresent(b -> b.setHidden(!bone.equals(shown)));
            }
            super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
        }
    }

    // --- Locomotive Depot --------------------------------------------------

    public static final class DepotRenderer
        extends GeoBlockRenderer<org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity> {
        public DepotRenderer() {
            super(new GeoModel<org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity>() {
                @Override
                public ResourceLocation getModelResource(org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity a) {
                    return id("geo/block/locomotive_depot.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity a) {
                    return id("textures/block/locomotive_depot.png");
                }

                @Override
                public ResourceLocation getAnimationResource(org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity a) {
                    return id("animations/block/locomotive_depot.animation.json");
                }
            });
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }

        @Override
        public net.minecraft.world.phys.AABB getRenderBoundingBox(
            org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity depot) {
            // The unit box at the block is widened by 4 on x and z and raised 4 upward, giving 9 ×
            // 5 × 9 blocks. The depot model stays drawn while any of that area is on screen, even
            // if the block itself is not.
            return new net.minecraft.world.phys.AABB(depot.getBlockPos())
                .inflate(4, 0, 4).expandTowards(0, 4, 0);
        }
    }


    // --- Angrboda ----------------------------------------------------------

    public static final class AngrbodaRenderer
        extends GeoBlockRenderer<org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity> {
        public AngrbodaRenderer() {
            super(new GeoModel<org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity>() {
                @Override
                public ResourceLocation getModelResource(org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity a) {
                    return id("geo/block/steam_engine_angrboda.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity a) {
                    return id("textures/block/steam_engine_angrboda.png");
                }

                @Override
                public ResourceLocation getAnimationResource(org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity a) {
                    return id("animations/block/steam_engine_angrboda.animation.json");
                }
            });
            // AutoGlowingGeoLayer adds an emissive pass over the model, as the depot renderer
            // does.
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }

        @Override
        public net.minecraft.world.phys.AABB getRenderBoundingBox(
            org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity hub) {
            // Widened by 3 on x and z and raised 4, giving a 7 × 5 × 7 culling box around the hub
            // block.
            return new net.minecraft.world.phys.AABB(hub.getBlockPos())
                .inflate(3, 0, 3).expandTowards(0, 4, 0);
        }
    }

    /** Everything that must run on the mod bus, in one listener. */
    @net.neoforged.fml.common.EventBusSubscriber(
        modid = "fate_tensura_addon", bus = net.neoforged.fml.common.EventBusSubscriber.Bus.MOD,
        value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static final class Setup {
        private Setup() {
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void registerScreens(net.neoforged.neoforge.client.event.RegisterMenuScreensEvent event) {
            // Links each menu type to the screen the client opens for it; the lambdas just forward
            // the menu, inventory and title.
            event.register(org.cyvitix.fate_tensura_addon.registry.menu.AllMenus.ANGRBODA_STORAGE.get(),
                (menu, inventory, title) -> new AngrbodaStorageScreen(menu, inventory, title));
            event.register(org.cyvitix.fate_tensura_addon.registry.menu.AllMenus.ANGRBODA_TRASH.get(),
                (menu, inventory, title) -> new AngrbodaTrashScreen(menu, inventory, title));
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void registerRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
            // Block entity renderers take no context here, so the lambdas ignore ctx and build a
            // fresh renderer.
            event.registerEntityRenderer(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HELTER_SKELTER.get(),
                HelterSkelterRenderer::new);
            event.registerEntityRenderer(org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.STEAM_LOCOMOTIVE.get(),
                SteamLocomotiveRenderer::new);
            event.registerBlockEntityRenderer(
                org.cyvitix.fate_tensura_addon.registry.block.AllBlocks.LOCOMOTIVE_DEPOT_BLOCK_ENTITY.get(),
                ctx -> new DepotRenderer());
            event.registerBlockEntityRenderer(
                org.cyvitix.fate_tensura_addon.registry.block.AllBlocks.ANGRBODA_BLOCK_ENTITY.get(),
                ctx -> new AngrbodaRenderer());
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void registerLayerDefinitions(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Registers the model layer SteamLocomotiveRenderer reads by its LAYER key. It must be
            // registered here or that layer cannot be baked when the renderer is built.
            event.registerLayerDefinition(SteamLocomotiveRenderer.LAYER, SteamLocomotiveRenderer::createLayer);
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void addLayers(net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers event) {
            // AddLayers supplies a renderer context. Both player renderers are rebuilt each time
            // it fires, replacing the static fields.
            armorRenderer = new MechanisedArmorRenderer(event.getContext());
            colossusRenderer = new ColossusRenderer(event.getContext());
        }
    }

    @net.neoforged.fml.common.EventBusSubscriber(
        modid = "fate_tensura_addon", bus = net.neoforged.fml.common.EventBusSubscriber.Bus.GAME,
        value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static final class Events {
        private Events() {
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void onRenderPlayer(net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre event) {
            // Leaves vanilla rendering alone until the renderers exist or when the entity is not a
            // client player.
            if (armorRenderer == null || !(event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer player)) {
                return;
            }
            // Invisible players and players below stage 1 keep the normal player model, because
            // the event is not cancelled for them.
            if (player.isInvisible()) {
                return;
            }
            if (org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace.stage(player) < 1) {
                return;
            }

            // Cancelling stops the vanilla player model from also being drawn under the
            // replacement.
            event.setCanceled(true);
            com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
            net.minecraft.client.renderer.MultiBufferSource buffers = event.getMultiBufferSource();
            // rotLerp interpolates yaw along the short way round, so 350° to 10° passes through 0°
            // instead of swinging back through 180°.
            float yaw = net.minecraft.util.Mth.rotLerp(event.getPartialTick(), player.yRotO, player.getYRot());
            // Falls back to the armour renderer if the colossus one has not been built, so a
            // stage-4 player is never left undrawn.
            if (isColossus(player) && colossusRenderer != null) {
                colossusRenderer.render(player, yaw, event.getPartialTick(), poseStack, buffers, event.getPackedLight());
            } else {
                armorRenderer.render(player, yaw, event.getPartialTick(), poseStack, buffers, event.getPackedLight());
            }
        }

        /**
         * Inside the steam marble the horizon closes in; a player holding the
         * full-stage form sees further.
         */
        @net.neoforged.bus.api.SubscribeEvent
        public static void onFog(net.neoforged.neoforge.client.event.ViewportEvent.RenderFog event) {
            if (!inSteamMarble()) {
                return;
            }
            // inSteamMarble has already confirmed the marble dimension. Only the local player's
            // stage decides the range: stage 4 or above sees to 18 blocks, anyone else to 9.
            event.setNearPlaneDistance(0.5f);
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            boolean owner = mc.player != null
                && org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace.stage(mc.player) >= 4;
            event.setFarPlaneDistance(owner ? OWNER_FOG_DISTANCE : FOG_DISTANCE);
            // Cancel so these distances are applied.
            event.setCanceled(true);
        }

        @net.neoforged.bus.api.SubscribeEvent
        public static void onFogColour(net.neoforged.neoforge.client.event.ViewportEvent.ComputeFogColor event) {
            if (!inSteamMarble()) {
                return;
            }
            // Grey-violet fog colour, applied under the same inSteamMarble condition as the fog
            // distances.
            event.setRed(0.66f);
            event.setGreen(0.64f);
            event.setBlue(0.68f);
        }


        // --- The overload heat signal -------------------------------------

        @net.neoforged.bus.api.SubscribeEvent
        public static void onGui(net.neoforged.neoforge.client.event.RenderGuiEvent.Post event) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Runs after the HUD is drawn; nothing happens without a client player.
            if (mc.player == null) return;
            // Overload if held, otherwise Steam Engine Output Increase.
            io.github.manasmods.manascore.skill.impl.SkillStorage skills =
                io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(mc.player);
            java.util.Optional<io.github.manasmods.manascore.skill.api.ManasSkillInstance> instance0 =
                skills.getSkill(org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.OVERLOAD.get())
                    .or(() -> skills.getSkill(
                        org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.STEAM_ENGINE_OUTPUT_INCREASE.get()));
            if (instance0.isEmpty()) return;
            io.github.manasmods.manascore.skill.api.ManasSkillInstance instance = instance0.get();
            // Whichever skill was found must be an OverloadSkill that reports itself on; otherwise
            // no tint is drawn.
            if (!(instance.getSkill() instanceof org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.OverloadSkill overload)
                || !org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.OverloadSkill.isOn(instance)) return;

            // Math.max keeps the budget at least 1, so the division cannot be by zero. Worked
            // example: 30 seconds against a 60-second budget gives heat 0.5. Alpha is capped at 1,
            // then scaled by the ceiling, 0.36 or 0.30 depending on isOutput. With 0.30 that gives
            // 0.15.
            int seconds = org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.OverloadSkill.seconds(instance);
            // Heat is measured against the skill's own overheat budget.
            int budget = Math.max(1, overload.overheatSeconds(instance, mc.player));
            float heat = (float) seconds / budget;
            float alpha = Math.min(1f, heat);
            float top = overload.isOutput() ? 0.36f : 0.30f;
            alpha *= top;
            // Below 0.004 the alpha would become 0 after ×255 (0.0039 × 255 rounds down to 0), so
            // the fill is skipped.
            if (alpha < 0.004f) return;

            // Once overheated, the tint pulses.
            if (heat >= 1f) {
                float pulse = 0.5f + 0.5f * net.minecraft.util.Mth.sin(
                    (mc.player.tickCount + event.getPartialTick().getGameTimeDeltaPartialTick(false)) * 0.3f);
                alpha += 0.12f * pulse;
            }
            // Alpha is capped at 0.55 and turned into a 0–140 byte. In the worked example, 0.15 ×
            // 255 gives 38.
            int a = (int) (Math.min(0.55f, alpha) * 255f);
            // Blood-red screen tint.
            net.minecraft.client.gui.GuiGraphics g2 = event.getGuiGraphics();
            // Shift binds tighter than OR, so the alpha byte lands in the top 8 bits above the
            // 0xb01008 colour, giving an ARGB fill over the whole GUI area.
            g2.fill(0, 0, g2.guiWidth(), g2.guiHeight(), a << 24 | 0xb01008);
        }
    }
}
