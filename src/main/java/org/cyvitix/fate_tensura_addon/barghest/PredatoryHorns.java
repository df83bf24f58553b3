package org.cyvitix.fate_tensura_addon.barghest;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;

/**
 * Predatory Horns: the owner is rooted in place for a short pull, then the horns
 * are torn and the Barghest form changes.
 * <p>
 * While pulling, movement and jumping are removed and black fire rises around the
 * owner. At the tear point a base-form owner becomes the hound; otherwise the owner
 * takes the Black Dog Galatine form for a limited time, is armed with the blade and
 * gains a pack. {@link #erupt} raises five columns of flame around a target and
 * burns everything hostile nearby.
 */
public final class PredatoryHorns {

    private PredatoryHorns() {}

    private static net.minecraft.core.particles.ParticleOptions black() {
        return (net.minecraft.core.particles.ParticleOptions)
                io.github.manasmods.tensura.registry.particle.TensuraParticleTypes.BLACK_FIRE.get();
    }

    private static net.minecraft.core.particles.ParticleOptions red() {
        return (net.minecraft.core.particles.ParticleOptions)
                io.github.manasmods.tensura.registry.particle.TensuraParticleTypes.RED_FIRE.get();
    }

    /** Length of the Black Dog Galatine form, in ticks. */
    public static final int DURATION = 20 * 300;
    /** Mastered Predatory Horns holds the form longer. */
    public static final int DURATION_MASTERED = 20 * 480;
    /** Tick of the pull at which the horns are torn. */
    public static final int GRIP = 40;
    /** Tick of the pull at which the owner is released. */
    public static final int DONE = 60;

    /**
     * May the horns be taken now? Not while already pulling, and not while in the
     * hound form (2) or the Black Dog Galatine form (3); players are told why.
     */
    public static boolean canBegin(net.minecraft.world.entity.LivingEntity owner) {
        if (pulling(owner)) return false;
        int form = BarghestForm.of(owner);
        if (form == 2 || form == 3) {
            if (owner instanceof net.minecraft.world.entity.player.Player p) {
                p.displayClientMessage(net.minecraft.network.chat.Component.translatable(form == 2
                        ? "fate_tensura_addon.skill.black_dog_galatine.hound"
                        : "fate_tensura_addon.skill.black_dog_galatine.already")
                        .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            }
            return false;
        }
        return true;
    }

    private static final net.minecraft.resources.ResourceLocation ROOT =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "predatory_horns_root");

    private record Pull(boolean mastered, long start) {}
    /**
     * Keyed by UUID and static, so one pull per entity across all levels. An entry is removed only
     * by tick(), on death or once DONE is reached.
     */
    private static final java.util.Map<java.util.UUID, Pull> PULLING = new java.util.concurrent.ConcurrentHashMap<>();

    /** Is he pulling at his horns right now? */
    public static boolean pulling(net.minecraft.world.entity.LivingEntity entity) {
        return PULLING.containsKey(entity.getUUID());
    }

    /** Start pulling — he roots to the spot, instantly, like he's planted his feet. */
    public static void begin(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LivingEntity owner, boolean mastered) {
        // Replaces any pull already stored for this owner. canBegin is the check that stops a
        // second pull from starting.
        PULLING.put(owner.getUUID(), new Pull(mastered, level.getGameTime()));
        root(owner, true);
        level.playSound(null, owner.blockPosition(),
                org.cyvitix.fate_tensura_addon.registry.sound.AllSounds.BARGHEST_NP.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 3f, 1f);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner,
                new org.cyvitix.fate_tensura_addon.network.BarghestPayloads.Transform(owner.getId()));
    }

    /** Pin him to the spot — no moving while the horns are down. */
    private static void root(net.minecraft.world.entity.LivingEntity owner, boolean rooted) {
        for (net.minecraft.world.entity.ai.attributes.AttributeInstance inst : new net.minecraft.world.entity.ai.attributes.AttributeInstance[] {
                owner.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED),
                owner.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH)}) {
            // Not every living entity has both attributes.
            if (inst == null) continue;
            // ADD_MULTIPLIED_TOTAL with -1.0 scales the final value by (1 - 1) = 0. Being
            // transient, it is not saved with the entity, and re-adding it under ROOT updates it
            // rather than stacking it.
            if (rooted) inst.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(ROOT,
                    -1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            else inst.removeModifier(ROOT);
        }
        // Horizontal motion stops at once. Upward motion is cut, but a falling owner keeps falling
        // instead of hanging in the air.
        if (rooted) owner.setDeltaMovement(0, Math.min(0, owner.getDeltaMovement().y), 0);
    }

    public static void tick(net.minecraft.world.entity.LivingEntity owner) {
        Pull pull = PULLING.get(owner.getUUID());
        if (pull == null || !(owner.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        // Ticks since begin. This must be called every tick for the tear to land exactly on t == GRIP.
        long t = level.getGameTime() - pull.start();
        // A dead owner is released without ever tearing.
        if (!owner.isAlive()) { PULLING.remove(owner.getUUID()); root(owner, false); return; }
        double top = owner.getY() + owner.getBbHeight();
        if (t < GRIP && t % 3 == 0) {
            // The smoke climbs the body: getY(t / 40.0) is a fraction of the bounding-box height,
            // so t = 20 puts it at mid-height. It is sent every third tick.
            level.sendParticles(black(), owner.getX(), owner.getY(t / 40.0), owner.getZ(), 4,
                    0.4, 0.2, 0.4, 0.01);
        }
        // Only t = 28, 32 and 36 pass, giving three small bursts at the head just before the tear.
        if (t >= 25 && t < GRIP && t % 4 == 0) {
            level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.SERENITY_GORE.get(),
                    owner.getX(), top, owner.getZ(), 2, 0.15, 0.05, 0.15, 0.05);
        }
        if (t == GRIP) tear(level, owner, pull.mastered());
        // The owner stays rooted for 20 ticks after the tear before the entry is dropped.
        if (t >= DONE) { PULLING.remove(owner.getUUID()); root(owner, false); }
    }

    /**
     * The tear. A base-form owner (1) becomes the hound; any other form takes the
     * Black Dog Galatine form for the given duration, is armed with the blade and
     * gets a pack.
     */
    private static void tear(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LivingEntity owner,
                             boolean mastered) {
        // Read before the form is changed below, since it chooses the branch.
        int form = BarghestForm.of(owner);
        // The moment the spirit takes him: light, smoke, the growl.
        double top = owner.getY() + owner.getBbHeight();
        level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.SERENITY_GORE.get(),
                owner.getX(), top, owner.getZ(), 40, 0.3, 0.2, 0.3, 0.2);
        level.sendParticles(red(), owner.getX(), owner.getY(0.5), owner.getZ(), 80, 0.8, 1.2, 0.8, 0.15);
        level.sendParticles(black(), owner.getX(), owner.getY(0.5), owner.getZ(), 120, 1.0, 1.4, 1.0, 0.12);
        level.playSound(null, owner.blockPosition(), net.minecraft.sounds.SoundEvents.WOLF_GROWL,
                net.minecraft.sounds.SoundSource.PLAYERS, 3f, 0.4f);
        if (form == 1) {
            BarghestForm.becomeHound(owner);
        } else {
            // Expiry is stored as an absolute game time: now + 6000 ticks (300 s), or 9600 (480 s)
            // when mastered.
            BarghestForm.set(owner, 3, level.getGameTime() + (mastered ? DURATION_MASTERED : DURATION));
            if (owner instanceof net.minecraft.world.entity.player.Player player) {
                arm(player);
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable("fate_tensura_addon.skill.black_dog_galatine.on")
                        .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD), false);
            }
            BarghestLord.pack(level, owner, 2);
        }
        // Runs in both branches, right after the new form is set.
        BarghestLord.tick(owner);
    }

    /**
     * Put the Black Dog Galatine in his main hand. Whatever was held moves into the
     * inventory, or is dropped if there is no room.
     */
    public static void arm(net.minecraft.world.entity.player.Player player) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Already holding the blade: nothing moves, so repeated calls never duplicate it.
        if (player.getMainHandItem().is(org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems.BLACK_DOG_GALATINE.get())) return;
        // Copied before setItem overwrites the slot; otherwise the held item would be lost.
        net.minecraft.world.item.ItemStack held = player.getMainHandItem().copy();
        inv.setItem(inv.selected,
                new net.minecraft.world.item.ItemStack(org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems.BLACK_DOG_GALATINE.get()));
        // An item that does not fit in the inventory is dropped instead of deleted.
        if (!held.isEmpty() && !inv.add(held)) player.drop(held, false);
    }

    // Guards against re-entry when the damage dealt here triggers another eruption.
    private static boolean erupting;

    /**
     * Five columns of black and red flame rise around the target: four in a ring,
     * one at its centre. Every other living, non-allied entity within three blocks
     * is hurt, set on fire and thrown up; the target itself is set on fire.
     */
    public static void erupt(net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.entity.LivingEntity target) {
        // Client levels do nothing. The flag makes any nested call during this one return at once.
        if (erupting || !(owner.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        erupting = true;
        try {
            net.minecraft.world.phys.Vec3 c = target.position();
            // Example: attack damage 10 gives 100 + 30 = 130.
            float damage = 100f + 3f * (float) owner.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
            net.minecraft.world.damagesource.DamageSource source =
                    KarnaFire.source(owner, (io.github.manasmods.manascore.skill.api.ManasSkill)
                            org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.BLACK_DOG_GALATINE.get());

            // Four columns a quarter turn apart around the target, the fifth on it.
            for (int i = 0; i < 5; i++) {
                double a = i * Math.PI * 2.0 / 4; // quarter-turn steps
                double r = i == 4 ? 0 : 1.6;      // the last column stands at the centre
                // With r = 1.6 the ring columns sit at (1.6, 0), (0, 1.6), (-1.6, 0) and (0, -1.6)
                // from the target. The centre column ignores its angle.
                double x = c.x + Math.cos(a) * r;
                double z = c.z + Math.sin(a) * r;
                int ground = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                        (int) Math.floor(x), (int) Math.floor(z));
                // A column starts on the surface but never more than one block above the target's
                // feet. Under a roof the heightmap is far above, so c.y + 1 wins.
                double base = Math.min(ground, c.y + 1.0);
                for (int h = 0; h < 6; h++) {
                    // The column narrows upward, from 0.35 at h = 0 to about 0.06 at h = 5, over 3
                    // blocks of height.
                    double w = 0.35 * (1.0 - h / 6.0);
                    level.sendParticles(black(), x, base + h * 0.6, z, 5, w, 0.15, w, 0.02);
                    level.sendParticles(red(), x, base + h * 0.6, z, 2, w, 0.15, w, 0.01);
                }
            }

            // Everything else caught nearby burns and is flung up.
            for (net.minecraft.world.entity.LivingEntity e : level.getEntitiesOfClass(
                    net.minecraft.world.entity.LivingEntity.class,
                    new net.minecraft.world.phys.AABB(c, c).inflate(3, 3, 3),
                    e -> e != target && e.isAlive() && !ArquebusVolley.isFriendly(owner, e)
                            && !FairyKnightSkill.kin(owner, e))) {
                // The search box reaches 3 blocks along each axis, a cube rather than a sphere.
                // The target, allies and kin are left out, so the target is only ignited, below. A
                // hurt here that leads back into erupt is stopped by the flag.
                e.hurt(source, damage);
                e.igniteForSeconds(5);
                e.push(0, 0.4, 0);
            }
            target.igniteForSeconds(5);

            level.playSound(null, c.x, c.y, c.z, net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.5f);
        } finally {
            // Cleared even if damage throws, so later eruptions are not blocked for good.
            erupting = false;
        }
    }
}
