/*
 * Applies the effects of an active Barghest form on the server, driven by the post player tick.
 * Every 4 ticks it shows black-fire particles; once every 20 ticks tick ends timed forms, sets
 * attribute modifiers from per-form, per-stage tables, keeps the black dog sword in step with the
 * form, burns nearby enemies, keeps up the black dog pack and, in hound form, frees subordinates.
 * BarghestForm calls tick, pack and release directly when a form starts, and closing a container
 * strips the sword from slots that are not the player's own.
 */
package org.cyvitix.fate_tensura_addon.barghest;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeKind;
import org.cyvitix.fate_tensura_addon.race.servant.barghest.BarghestRace;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class BarghestLord {

    private static final ResourceLocation STAT_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "barghest_form");

    private static final ResourceLocation BARGHEST_MOB =
            ResourceLocation.fromNamespaceAndPath("tensura", "barghest");
    /**
     * Marks dogs made by spawnDog; only marked subordinates count toward the cap, and release
     * removes the mark.
     */
    public static final String DOG = "fate_bg_dog";

    private static final int DOG_CAP = 6;
    /**
     * Measured in seconds, because dogs divides game time by 20: the check holds for one 20-tick
     * window every 2400 ticks, and tick runs once per 20 ticks, so roughly one spawn attempt every
     * 120 seconds.
     */
    private static final int DOG_EVERY = 120;


    /**
     * Rows are up(form) (0 base, 1 lord, 2 hound, 3 black dog) and columns are race stage 0 to 4;
     * stats applies each row minus row 0, so for hound at stage 2 attack damage gains 4.5 - 3.5 =
     * 1.0.
     */
    private static final double[][] STR = {
            {2.5, 3.0, 3.5, 4.0, 4.5},
            {3.0, 3.5, 4.0, 4.5, 5.0},
            {3.5, 4.0, 4.5, 5.0, 5.5},
            {4.0, 4.5, 5.0, 5.5, 6.0}
    };
    private static final double[][] ASPD = {
            {0.60, 0.65, 0.70, 0.75, 0.80},
            {0.70, 0.75, 0.80, 0.85, 0.90},
            {0.80, 0.85, 0.90, 0.95, 1.00},
            {0.90, 0.95, 1.00, 1.05, 1.10}
    };
    private static final double[][] SPD = {
            {0.06, 0.07, 0.08, 0.09, 0.10},
            {0.07, 0.08, 0.09, 0.10, 0.12},
            {0.08, 0.09, 0.10, 0.12, 0.15},
            {0.09, 0.10, 0.11, 0.14, 0.18}
    };
    private static final double[][] HP = {
            {50,  200, 450, 800, 1400},
            {80,  250, 550, 900, 1600},
            {100, 300, 600, 1000, 1800},
            {120, 350, 650, 1100, 2000}
    };
    private static final double[][] SHP = {
            {200, 400, 1800, 3200, 4800},
            {320, 440, 2200, 3600, 5200},
            {400, 480, 2400, 4000, 5600},
            {480, 520, 2600, 4400, 6000}
    };

    /**
     * Table row for a form; NONE maps to row 0, which makes every modifier zero.
     */
    private static int up(int form) {
        return switch (form) {
            case BarghestForm.LORD -> 1;
            case BarghestForm.HOUND -> 2;
            case BarghestForm.BLACK_DOG -> 3;
            default -> 0;
        };
    }

    /**
     * Applied with ADD_MULTIPLIED_TOTAL, so scale is multiplied by 1 + value: lord ×1.5, black dog
     * ×2, hound ×3.
     */
    private static double size(int form) {
        return switch (form) {
            case BarghestForm.LORD -> 0.5;
            case BarghestForm.HOUND -> 2.0;
            case BarghestForm.BLACK_DOG -> 1.0;
            default -> 0.0;
        };
    }

    private static double reach(int form) {
        return switch (form) {
            case BarghestForm.LORD -> 1.0;
            case BarghestForm.HOUND -> 3.0;
            case BarghestForm.BLACK_DOG -> 2.0;
            default -> 0.0;
        };
    }

    /**
     * Multiplier on burn damage.
     */
    private static float flame(int form) {
        return switch (form) {
            case BarghestForm.BLACK_DOG -> 2.0f;
            case BarghestForm.HOUND -> 1.5f;
            default -> 1.0f;
        };
    }

    /**
     * Hound gets 0, so no pack is kept up in that form.
     */
    private static int dogCap(int form) {
        return switch (form) {
            case BarghestForm.LORD -> 4;
            case BarghestForm.BLACK_DOG -> DOG_CAP;
            default -> 0;
        };
    }

    private BarghestLord() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled; the client plays no part in this logic.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        int form = BarghestForm.of(player);
        // Runs every tick, whatever the form.
        PredatoryHorns.tick(player);
        if (form != BarghestForm.NONE && player.tickCount % 4 == 0) {
            flames(player, form);
        }
        // Runs in every form so stats and the sword are cleared once the form ends
        if (player.tickCount % 20 == 5) {
            tick(player);
        }
    }

    public static void tick(LivingEntity entity) {
        int form = BarghestForm.of(entity);
        long until = BarghestForm.until(entity);
        // An until of 0 means no expiry, so untimed forms are never ended here.
        if (until > 0 && form != BarghestForm.NONE && entity.level().getGameTime() >= until) {
            BarghestForm.set(entity, BarghestForm.NONE, 0L);
            // The local form is reset too, so the rest of this pass strips stats and the sword in
            // the same call.
            form = BarghestForm.NONE;
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.horn_regrown")
                        .withStyle(ChatFormatting.AQUA), true);
            }
        }
        stats(entity, form);
        if (entity instanceof Player p) {
            // The black dog sword only exists while in black dog form
            Item stolen = BarghestItems.BLACK_DOG_GALATINE.get();
            Inventory inv = p.getInventory();
            boolean holds = inv.items.stream().anyMatch(s -> s.is(stolen))
                    || inv.offhand.stream().anyMatch(s -> s.is(stolen));
            if (form != BarghestForm.BLACK_DOG && holds) {
                inv.items.replaceAll(s -> s.is(stolen) ? ItemStack.EMPTY : s);
                inv.offhand.replaceAll(s -> s.is(stolen) ? ItemStack.EMPTY : s);
            } else if (form == BarghestForm.BLACK_DOG && !holds
                    && p.containerMenu == p.inventoryMenu && p.containerMenu.getCarried().isEmpty()) {
                PredatoryHorns.arm(p);
            }
        }
        if (form != BarghestForm.NONE && entity.level() instanceof ServerLevel sl) {
            burn(sl, entity, form);
            if (dogCap(form) > 0) {
                dogs(sl, entity, dogCap(form));
            }
            if (form == BarghestForm.HOUND) {
                release(sl, entity);
            }
        }
    }

    /**
     * The black dog sword cannot be stored: a copy left in a closed container's own slots goes,
     * as tick would issue another and only clears the copies the player carries.
     */
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Item stolen = BarghestItems.BLACK_DOG_GALATINE.get();
        for (Slot slot : event.getContainer().slots) {
            if (slot.container != event.getEntity().getInventory() && slot.getItem().is(stolen)) {
                slot.set(ItemStack.EMPTY);
            }
        }
    }


    /**
     * Stage is clamped at 0 for the column index; with NONE every call in here removes the
     * modifier.
     */
    private static void stats(LivingEntity entity, int form) {
        int st = Math.max(0, BarghestRace.stage(entity));
        int uu = up(form);
        set(entity, Attributes.ATTACK_DAMAGE, STR[uu][st] - STR[0][st], uu);
        set(entity, Attributes.ATTACK_SPEED, ASPD[uu][st] - ASPD[0][st], uu);
        set(entity, Attributes.MOVEMENT_SPEED, SPD[uu][st] - SPD[0][st], uu);
        set(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP[uu][st] - SHP[0][st], uu);
        // The health share is taken before max health changes so it can be restored: 40 of 80
        // becomes 100 when the max rises to 200.
        float share = entity.getHealth() / entity.getMaxHealth();
        double maxBefore = entity.getMaxHealth();
        set(entity, Attributes.MAX_HEALTH, HP[uu][st] - HP[0][st], uu);
        if (entity.getMaxHealth() > maxBefore) {
            entity.setHealth(share * entity.getMaxHealth());
        } else if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
        set(entity, Attributes.SCALE, size(form), uu);
        set(entity, Attributes.ENTITY_INTERACTION_RANGE, reach(form), uu);
        set(entity, Attributes.STEP_HEIGHT, form == BarghestForm.HOUND ? 1.5 : (uu > 0 ? 0.5 : 0.0), uu);
    }

    /**
     * The form argument is the table row from up, not a form constant. The modifier is transient,
     * so it is not saved with the entity, and it is only replaced when its amount changes, so
     * repeated calls with the same values leave it alone.
     */
    private static void set(LivingEntity entity, Holder<Attribute> attr, double amount, int form) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) {
            return;
        }
        if (form == 0 || amount == 0) {
            inst.removeModifier(STAT_ID);
            return;
        }
        var op = attr == Attributes.SCALE ? AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                : AttributeModifier.Operation.ADD_VALUE;
        var mod = inst.getModifier(STAT_ID);
        if (mod == null || mod.amount() != amount) {
            inst.addOrUpdateTransientModifier(new AttributeModifier(STAT_ID, amount, op));
        }
    }


    private static void burn(ServerLevel level, LivingEntity owner, int form) {
        // The radius grows with scale, so a hound at scale 3 burns within 3 + 2 × 3 = 9 blocks; a
        // black dog at stage 2 deals (5 + 5 × 2) × 2 = 30.
        double radius = 3.0 + 2.0 * owner.getScale();
        float damage = (5.0f + 5.0f * Math.max(0, BarghestRace.stage(owner))) * flame(form);
        var sword = NoblePhantasmFateSkill.FAIRY_SWORD_GALATINE.get();
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(radius),
                e -> e.isAlive() && !e.isSpectator()
                        && !ArquebusVolley.isFriendly(owner, e)
                        && !(e instanceof Player p && p.isCreative())
                        && e.distanceToSqr(owner) <= radius * radius
                        && !FairyKnightSkill.kin(owner, e));
        for (var e : targets) {
            e.hurt(KarnaFire.source(owner, sword), damage);
            e.igniteForSeconds(4.0f);
        }
    }

    private static void flames(ServerPlayer player, int form) {
        ServerLevel level = player.serverLevel();
        double w = player.getBbWidth() * 0.6;
        double h = player.getBbHeight();
        level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(),
                player.getX(), player.getY() + h * 0.5, player.getZ(),
                form == BarghestForm.LORD ? 5 : 10, w, h * 0.4, w, 0.02);
    }


    private static boolean blackDog(LivingEntity e) {
        return e instanceof FaeEntity f
                && f.kind() == FaeKind.BLACK_DOG;
    }

    /**
     * Only players keep a pack.
     */
    private static void dogs(ServerLevel level, LivingEntity owner, int cap) {
        if (!(owner instanceof Player p)) {
            return;
        }
        int mine = 0;
        var found = level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(32.0),
                e -> e.isAlive() && blackDog(e));
        for (var e : found) {
            var f = (FaeEntity) e;
            // Marked dogs already bound to the owner are counted; recruited wild dogs carry no
            // mark and are not counted against the cap.
            if (SubordinateHelper.isSubordinate(owner, f)) {
                if (f.getPersistentData().getBoolean(DOG)) {
                    mine++;
                }
            } else if (!f.isTame() && f.getOwnerUUID() == null
                    && f.distanceToSqr(owner) < 24 * 24) {
                f.bindTo(p, FaeEntity.Pact.FULL);
                level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(),
                        f.getX(), f.getY() + 0.6, f.getZ(), 20, 0.4, 0.4, 0.4, 0.02);
            }
        }
        if (mine < cap && (level.getGameTime() / 20) % DOG_EVERY == 0) {
            spawnDog(level, p);
        }
    }

    public static void pack(ServerLevel level, LivingEntity owner, int count) {
        if (!(owner instanceof Player p)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            spawnDog(level, p);
        }
    }

    private static void spawnDog(ServerLevel level, Player p) {
        FaeEntity dog = AllEntities.BLACK_DOG.get().create(level);
        if (dog == null) {
            return;
        }
        // The spawn point is up to 2 blocks away on x and z, at the player's own Y.
        BlockPos at = p.blockPosition().offset(level.random.nextInt(5) - 2, 0, level.random.nextInt(5) - 2);
        dog.moveTo(at.getX() + 0.5, p.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        dog.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
                MobSpawnType.MOB_SUMMONED, null);
        // The mark is set before the dog enters the world, so dogs counts it from its first scan.
        dog.getPersistentData().putBoolean(DOG, true);
        level.addFreshEntity(dog);
        dog.bindTo(p, FaeEntity.Pact.FULL);
        level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(),
                dog.getX(), dog.getY() + 0.6, dog.getZ(), 40, 0.5, 0.5, 0.5, 0.05);
        level.playSound(null, dog.blockPosition(), SoundEvents.WOLF_GROWL, SoundSource.HOSTILE, 1f, 0.6f);
    }

    /**
     * Frees every subordinate within 128 blocks except the owner, clearing Tensura ownership,
     * vanilla taming, targets and pathing.
     */
    public static void release(ServerLevel level, LivingEntity owner) {
        var found = level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(128),
                e -> e != owner && e.isAlive()
                        && SubordinateHelper.isSubordinate(owner, e));
        for (var e : found) {
            IExistence ex = TensuraStorages.getExistenceFrom(e);
            if (ex != null) {
                ex.setPermanentOwner(null);
                ex.setTemporaryOwner(null);
                ex.setSummoner(null);
                ex.markDirty();
            }
            if (e instanceof TamableAnimal tame) {
                tame.setOrderedToSit(false);
                tame.setTame(false, true);
                tame.setOwnerUUID(null);
            }
            if (e instanceof TensuraTamableEntity t) {
                t.resetOwner(null);
            }
            if (e instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
            // Removing the mark means a dog bound again later no longer counts against the cap.
            e.getPersistentData().remove(DOG);
            level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(),
                    e.getX(), e.getY(0.5), e.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
        }
    }
}
