package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.client.FateRenderTypes;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/** Overload client side: the double-tap dash, the air jump, the Magic Bullet charge on held attack,
 * and glowing rings drawn around entities the server reported as overloaded. */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class OverloadClient {
    // Game time until which the rings are shown, per entity id.
    private static final Map<Integer, Long> RINGS = new HashMap<>();

    private static final int DOUBLE_TAP = 7;           // ticks between presses on the same key
    private static final int DASH_COOLDOWN = 14;       // ticks
    private static final long[] lastTap = new long[4];        // indexed W S A D
    private static final boolean[] wasDown = new boolean[4];
    private static long lastDash;
    private static boolean jumpWasDown, airJumped;
    // Hold attack 0.75 s to charge the Magic Bullet; the air jump needs this many ticks airborne.
    public static final int CHARGE = 15, AIR_BEFORE_JUMP = 2;
    private static int holdTicks, airTicks;
    private static boolean attackWasDown, announced;

    private OverloadClient() {}

    public static void accept(AozakiPayloads.Overload msg) {
        var level = Minecraft.getInstance().level;
        // Each report shows rings for 50 ticks from now; repeated reports extend that time.
        if (level != null) RINGS.put(msg.entity(), level.getGameTime() + 50L);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids from one world mean nothing in the next.
        RINGS.clear();
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null) return;
        long now = mc.level.getGameTime();
        KeyMapping[] keys = {mc.options.keyUp, mc.options.keyDown, mc.options.keyLeft, mc.options.keyRight};
        // Overloaded if the effect is on or the rings are still live.
        Long until = RINGS.get(p.getId());
        boolean ring = p.hasEffect(AllEffects.OVERLOAD) || (until != null && until >= now);
        // Air jump: a fresh jump press once airborne for a few ticks, once per time in the air.
        boolean jumpDown = mc.options.keyJump.isDown();
        boolean pressed = jumpDown && !jumpWasDown;
        // Ground, water or a ladder resets the count and re-arms the air jump.
        if (p.onGround() || p.isInWater() || p.onClimbable()) { airTicks = 0; airJumped = false; }
        else airTicks++;
        // This needs a fresh press after more than 2 airborne ticks, so the press that started the
        // jump from the ground cannot trigger it. It works once per time in the air.
        if (pressed && airTicks > AIR_BEFORE_JUMP && ring && !airJumped && mc.screen == null
                && !p.getAbilities().flying && !p.isPassenger() && !p.isFallFlying()) {
            airJumped = true;
            Vec3 v = p.getDeltaMovement();      // horizontal boost + a fixed lift
            // The vertical speed is replaced by a fixed 0.62 and the horizontal speed is
            // multiplied by 1.3.
            p.setDeltaMovement(v.x * 1.3, 0.62, v.z * 1.3);
            // This drops the fall accumulated before the air jump.
            p.resetFallDistance();
            PacketDistributor.sendToServer(new AozakiPayloads.OverloadDash(1));
        }
        jumpWasDown = jumpDown;

        charge(mc, p, ring);

        for (int i = 0; i < 4; i++) {
            boolean down = keys[i].isDown();
            if (down && !wasDown[i]) {
                // A dash needs a second press on the same key within 7 ticks of the first and at
                // least 14 ticks since the last dash. For example, taps at 100 and 106 dash.
                if (ring && mc.screen == null && now - lastTap[i] <= DOUBLE_TAP
                        && now - lastDash >= DASH_COOLDOWN) {
                    dash(p, i);
                    lastDash = now;
                    // This clears the first tap so a third quick press starts a new pair instead
                    // of dashing again.
                    lastTap[i] = 0;
                } else {
                    lastTap[i] = now;
                }
            }
            // The edge state is tracked even while a screen is open, so closing it does not count
            // as a press.
            wasDown[i] = down;
        }
    }

    /** Hold attack to charge the Magic Bullet; release to fire. Block breaking is suppressed
     * while charging (see the input event below). */
    private static void charge(Minecraft mc, LocalPlayer p, boolean ring) {
        boolean down = mc.options.keyAttack.isDown() && mc.screen == null;
        if (down && ring) {
            holdTicks++;
            if (holdTicks >= CHARGE && !announced) {
                announced = true;
                PacketDistributor.sendToServer(new AozakiPayloads.OverloadDash(2));
            }
        } else if (attackWasDown) {
            // A release fires only after a full 15-tick charge, so a short click sends nothing.
            if (announced && ring) PacketDistributor.sendToServer(new AozakiPayloads.OverloadDash(3));
            holdTicks = 0;
            announced = false;
        }
        attackWasDown = down;
    }

    /** Suppress the swing and block breaking while charging at a block. */
    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        // Any attack at a block is suppressed, even before the tick handler has counted the
        // hold. Only the effect is checked here, not the rings.
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK) return;
        if (!mc.player.hasEffect(AllEffects.OVERLOAD)) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        if (mc.gameMode != null) mc.gameMode.stopDestroyBlock();
    }

    /** Lunge toward the pressed direction relative to where the player looks. */
    private static void dash(LocalPlayer p, int key) {
        float yaw = p.getYRot() * Mth.DEG_TO_RAD;
        // At yaw 0, forward is (0, 0, 1) and right is (-1, 0, 0).
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
        Vec3 dir = switch (key) {
            case 0 -> forward;     // W
            case 1 -> forward.scale(-1);
            case 2 -> right.scale(-1);
            default -> right;      // D
        };
        Vec3 v = dir.scale(1.8);
        // The horizontal speed is replaced by 1.8. The vertical speed is kept at 0.18 or more, so
        // a dash never cuts a rising jump.
        p.setDeltaMovement(v.x, Math.max(p.getDeltaMovement().y, 0.18), v.z);
        PacketDistributor.sendToServer(new AozakiPayloads.OverloadDash(0));
    }

    /** Three bobbing, spinning glow rings (feet, waist, chest) around anyone with live rings;
     * expired or dead entries are dropped. */
    @SubscribeEvent
    public static void onRender(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity e = event.getEntity();
        Long until = RINGS.get(e.getId());
        if (until == null) return;
        long now = e.level().getGameTime();
        // Entries are removed only when their entity is rendered; the rest stay until logout.
        if (now > until || !e.isAlive()) { RINGS.remove(e.getId()); return; }
        float t = now + event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        VertexConsumer add = event.getMultiBufferSource().getBuffer(FateRenderTypes.glow());
        float h = e.getBbHeight(), wBox = e.getBbWidth();

        float[][] layers = {
                {0.10F, 0.85F, 1.0F},   // y-frac, radius-mult, spin-mult
                {0.50F, 0.70F, -1.4F},
                {0.85F, 0.60F, 0.8F},
        };
        for (int L = 0; L < layers.length; L++) {
            float yFrac = layers[L][0], rMult = layers[L][1], spinMul = layers[L][2];
            float y = h * yFrac + 0.05F * Mth.sin(t * 0.15F + L);   // tiny bob offset per layer
            // For a width of 0.6 and the feet layer, (0.3 + 0.45) × 1.51 ≈ 1.13, pulsing ±4%.
            float r = (wBox * 0.5F + 0.45F) * (1.0F + rMult * 0.6F) * (1.0F + 0.04F * Mth.sin(t * 0.3F + L * 2));
            float band = 0.06F + 0.02F * L;
            float spin = t * 0.05F * spinMul;
            ring(pose, add, y, r, band, spin, L);
        }
    }

    /** A flat ring with gaps so rotation is perceivable. Two-tone: inner bright, outer dim. */
    private static void ring(PoseStack pose, VertexConsumer c, float y, float r, float band, float spin, int L) {
        PoseStack.Pose last = pose.last();
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            // Gap positions shift per layer.
            if ((i + L) % 8 == 7) continue;
            float a0 = spin + (Mth.TWO_PI * i / seg);
            float a1 = spin + (Mth.TWO_PI * (i + 1) / seg);
            // Inner band (bright cyan)
            float rIn = r - band, rMid = r + band, rOut = r + band * 4;
            quad(c, last, a0, a1, y, rIn, rMid, 120, 200, 255, 230);
            // Outer halo (dim blue)
            quad(c, last, a0, a1, y, rMid, rOut, 40, 110, 255, 90);
        }
    }

    private static void quad(VertexConsumer c, PoseStack.Pose last, float a0, float a1, float y,
                             float rIn, float rOut, int r, int g, int b, int a) {
        float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
        float[][] v = {
                {c0 * rIn, s0 * rIn}, {c0 * rOut, s0 * rOut},
                {c1 * rOut, s1 * rOut}, {c1 * rIn, s1 * rIn},
        };
        for (float[] q : v) c.addVertex(last, q[0], y, q[1]).setColor(r, g, b, a);
        // The same quad is drawn in reverse winding so it is visible from above and below.
        for (int k = 3; k >= 0; k--) c.addVertex(last, v[k][0], y, v[k][1]).setColor(r, g, b, a);
    }
}
