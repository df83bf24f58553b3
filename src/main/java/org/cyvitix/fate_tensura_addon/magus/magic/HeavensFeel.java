/*
 * Turns a stage-5 magus player outside the TOHSAKA family into a "magus", and gives an EINZBERN
 * magus a spirit form in place of death. The death handler cancels a lethal event and calls
 * becomeSoul. It sets the spiritual-form flag, reapplies the race attribute modifiers and restores
 * health, SHP and flight, and the tick handler then keeps those resources topped up. While
 * soulOfMagicien holds, the NeoForge handlers and the skill callbacks registered in init block
 * breaking, attacking, most skills and most incoming damage. Damage dealt by any magus player is
 * also copied onto the target's SHP by woundSoul, which lowers max SHP through one permanent
 * attribute modifier. Every 100 ticks keepRecord syncs the family holder in MagicienRecord and the
 * "root_taken" progress value, while init must be called for the skill-event hooks to exist at
 * all.
 */
package org.cyvitix.fate_tensura_addon.magus.magic;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * 天の杯 (Heaven's Feel)。
 *
 * <ul>
 *   <li>段階 5 に到達したトオサカ以外の魔術師が "魔術師" となる。</li>
 *   <li>アインツベルンの魔術師は致命傷を受けると精神体
 *       ({@code IExistence.setSpiritualForm(true)}) に転身する。</li>
 *   <li>精神体の間はブロック破壊 / スキル発動 / 攻撃 / 被ダメを拒否する。
 *       例外は取り憑き (Possession) と天の杯そのもの。</li>
 *   <li>魔術師の攻撃は相手の SHP を削り ({@link #SOUL_SHARE} × 被ダメ)、最大 SHP も
 *       同じだけ下げる。SHP が尽きれば霧散して死亡する。</li>
 *   <li>定期的に各家門の魔術師を記録し、root_taken (Magus 進度) に反映する。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HeavensFeel {

    /** 被ダメ −> SHP ダメ の比率 (1.0 = 完全転写)。 */
    public static final float SOUL_SHARE = 1.0F;

    /** 戦闘ダメージによる最大 SHP の損耗 (最大SHP 属性のモディファイア)。 */
    private static final ResourceLocation WOUND =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "heavens_feel_soul_wound");

    /**
     * Only static members and event handlers live here, so the class is never instantiated.
     */
    private HeavensFeel() {
    }

    /** @return 当該キャラが魔術師 = 段階 5 到達済み、かつトオサカではない */
    public static boolean isMagicien(LivingEntity entity) {
        // Only TOHSAKA is excluded, so a stage-5 entity whose family is null still counts as a
        // magus.
        return MagusRace.stageOf(entity) >= 5 && MagusRace.familyOf(entity) != MagusFamily.TOHSAKA;
    }

    public static boolean isEinzbernMagicien(LivingEntity entity) {
        return isMagicien(entity) && MagusRace.familyOf(entity) == MagusFamily.EINZBERN;
    }

    /** 現在精神体か。 */
    public static boolean isSoul(LivingEntity entity) {
        // Reads the flag from Tensura's existence storage, which becomeSoul sets.
        return TensuraStorages.getExistenceFrom(entity).isSpiritualForm();
    }

    // ── 致命傷で精神体に転身 ──────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        // Non-players and other families fall through and die normally.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isEinzbernMagicien(player))
            return;
        if (player.isCreative() || player.isSpectator())
            return;
        // 無敵貫通のダメージは素通し
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return;

        // Cancelling leaves the player alive, and becomeSoul below then refills health to the
        // maximum.
        event.setCanceled(true);
        // Captured before becomeSoul flips the flag; a lethal hit taken while already a soul only
        // heals, with no effects or message.
        boolean wasBody = !isSoul(player);
        becomeSoul(player);
        // 肉体からの離脱の演出
        if (wasBody) {
            // A ServerPlayer's level is a ServerLevel, so the cast holds.
            ServerLevel level = (ServerLevel) player.level();
            level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + 1.0,
                    player.getZ(), 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0,
                    player.getZ(), 60, 0.4, 0.8, 0.4, 0.2);
            level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                    SoundSource.PLAYERS, 1.0F, 1.4F);
            // The false argument sends the text to chat rather than the action bar.
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.heavens_feel.body_destroyed").withStyle(ChatFormatting.GOLD), false);
        }
    }

    /** 精神体に転身させ、体と SHP を全快させる (既に精神体なら全快のみ)。 */
    public static void becomeSoul(ServerPlayer player) {
        // The flag is set before the race modifiers are reapplied, so they are recomputed for the
        // new form.
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (!existence.isSpiritualForm()) {
            existence.setSpiritualForm(true);
            // 種族の属性モディファイアを剥がして付け直す
            RaceAPI.getRaceFrom(player).getRace().ifPresent(race -> {
                // Walks every registered attribute, because removeModifier needs each instance;
                // attributes the player lacks return null and are skipped.
                for (Holder.Reference<Attribute> holder : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
                    AttributeInstance attribute = player.getAttribute(holder);
                    if (attribute != null) attribute.removeModifier(TensuraRace.DEFAULT_RACE_ID);
                }
                race.addAttributeModifiers(player);
            });
        }
        // Runs on every call, so even an existing soul is fully healed and cleansed of effects.
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.fallDistance = 0.0F;
        player.removeAllEffects();
        // Read after the modifiers are reapplied so it reflects them; SHP is only raised here,
        // never lowered.
        double maxShp = player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (existence.getSpiritualHealth() < maxShp)
            existence.setSpiritualHealth(maxShp);
        existence.markDirty();
        // onUpdateAbilities pushes the changed flight flags to the client.
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // Runs in body and spirit form alike, so an EINZBERN magus's SHP is restored each tick
        // even after woundSoul damage from elsewhere.
        if (isEinzbernMagicien(player)) {
            // SHP を常に最大値に保つ
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            double maxShp = player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            if (existence.getSpiritualHealth() < maxShp) {
                existence.setSpiritualHealth(maxShp);
                existence.markDirty();
            }
        }
        // The else branch also covers an EINZBERN magus in body form who is a preserved soul.
        if (isEinzbernMagicien(player) && isSoul(player)) {
            // 精神体の間は Magicule を常に最大に保つ
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            double max = EnergyHelper.getMaxMagicule(player);
            if (existence.getMagicule() < max) {
                existence.setMagicule(max);
                existence.markDirty();
            }
        } else if (SoulPreservation.isPreservedSoul(player)) {
            // 魂保存者は Magicule が 1 を下回ったら 1 まで戻す
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            // A preserved soul is held at a floor of 1 magicule rather than at its maximum.
            if (existence.getMagicule() < 1.0) {
                existence.setMagicule(1.0);
                existence.markDirty();
            }
        }
        // 5 秒ごとに各家門の魔術師を記録する
        if (player.tickCount % 100 == 0)
            keepRecord(player);
    }

    /**
     * Counts every family, TOHSAKA included, unlike isMagicien.
     */
    private static void keepRecord(ServerPlayer player) {
        var family = MagusRace.familyOf(player);
        int stage = MagusRace.stageOf(player);
        // Returning here leaves the "root_taken" value from any earlier call unchanged.
        if (family == null || stage < 4)
            return;
        MagicienRecord record = MagicienRecord.get(player.getServer());
        UUID holder = record.holder(family);
        // The first stage-5 player seen claims the empty family slot; later stage-5 players of
        // that family never replace it.
        if (stage >= 5 && holder == null) {
            record.set(family, player.getUUID());
            holder = player.getUUID();
        } else if (stage < 5 && player.getUUID().equals(holder)) {
            record.set(family, null);
            holder = null;
        }
        // The value is 1 only when someone else holds the family slot: with A holding EINZBERN, a
        // stage-5 B gets 1 and A gets 0.
        MagusProgress.set(player, "root_taken",
                holder != null && !holder.equals(player.getUUID()) ? 1 : 0);
    }

    /** 魔術師 (または魂保存者) のプレイヤーが現在精神体か。 */
    public static boolean soulOfMagicien(LivingEntity entity) {
        // A non-EINZBERN magus in spirit form is not covered unless it is a preserved soul.
        return entity instanceof Player && isSoul(entity)
                && (isEinzbernMagicien(entity) || SoulPreservation.isPreservedSoul(entity));
    }

    // ── 精神体の行動制限 ─────────────────────────────────────────────────

    public static void init() {
        // 精神体からはスキルを使えない
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> soulMay(instance.get(), entity));
        // Activate, release and toggle all go through soulMay; its interruptFalse result stops the
        // skill, while pass lets it run.
        SkillEvents.RELEASE_SKILL.register(
                (instance, entity, keyNumber, mode, heldTicks) -> soulMay(instance.get(), entity));
        SkillEvents.TOGGLE_SKILL.register((instance, entity) -> soulMay(instance.get(), entity));
        // 精神体によるスキルの地形破壊を止める
        TensuraSkillEvents.SKILL_GRIEF_PRE.register(
                (instance, level, user, x, y, z) -> user instanceof LivingEntity living && soulOfMagicien(living)
                        ? EventResult.interruptFalse() : EventResult.pass());
        // 精神体は霊的ダメージも受けない
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((target, attacker, amount, resist, damage, source) ->
                soulOfMagicien(target) ? EventResult.interruptFalse() : EventResult.pass());
    }

    /**
     * A null instance always passes.
     */
    private static EventResult soulMay(@Nullable ManasSkillInstance instance, LivingEntity entity) {
        if (instance != null && soulOfMagicien(entity)) {
            // 取り憑きと天の杯だけは許可する
            var skill = instance.getSkill();
            // Compared by identity against the registered skill objects.
            if (skill == IntrinsicSkills.POSSESSION.get()
                    || skill == MagecraftSkills.HEAVENS_FEEL.get()) {
                return EventResult.pass();
            }
            // Shown only on the server side and in the action bar (true), so a cancelled key press
            // gives one notice.
            if (entity instanceof Player player && !player.level().isClientSide()) {
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.heavens_feel.no_skills")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return EventResult.interruptFalse();
        }
        return EventResult.pass();
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Catches block breaks that complete; onBreakSpeed below also stops mining progress from
        // building up.
        if (soulOfMagicien(event.getPlayer()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Cancelling BreakSpeed stops mining progress from accumulating at all.
        if (soulOfMagicien(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Stops melee swings from a spirit-form magus before any damage event is raised.
        if (soulOfMagicien(event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * 精神体の魔術師は被ダメも与ダメも拒否する。
     * 魔術師のプレイヤーが与えたダメージは {@link #woundSoul} で相手の SHP にも転写する。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Runs at HIGHEST priority and also on events already cancelled.
        LivingEntity target = event.getEntity();
        // 精神体の魔術師は無敵貫通以外のダメージを受けない
        if (soulOfMagicien(target) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
            return;
        }
        // Only server-side hits from a player other than the target go on to the soul transfer.
        if (target.level().isClientSide || !(event.getSource().getEntity() instanceof Player attacker)
                || attacker == target)
            return;
        // 精神体の魔術師の攻撃は通らない
        if (soulOfMagicien(attacker)) {
            event.setCanceled(true);
            return;
        }
        // Damage from non-magus attackers is left untouched.
        if (!isMagicien(attacker))
            return;
        // 無敵時間中の被弾は転写しない
        if (!target.isAlive() || target.invulnerableTime > 10)
            return;
        // With SOUL_SHARE 1.0, a 6-point hit removes 6 SHP; zero or negative amounts transfer
        // nothing.
        if (event.getAmount() <= 0.0F)
            return;
        // The normal damage still proceeds; SHP loss is applied on top of it.
        woundSoul(target, attacker, event.getAmount() * SOUL_SHARE);
    }

    /** 天の杯による損耗を除いた最大 SHP。 */
    public static double unwoundedMaxShp(LivingEntity target) {
        // With a value of 70 and a wound modifier of −30, this returns 100; a missing attribute
        // gives 0.
        AttributeInstance max = target.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (max == null)
            return 0.0;
        AttributeModifier wound = max.getModifier(WOUND);
        return max.getValue() - (wound == null ? 0.0 : wound.amount());
    }

    // ── 攻撃経由の SHP 転写 ──────────────────────────────────────────────

    /** 相手の SHP と最大 SHP を {@code amount} だけ削る。SHP が尽きれば霧散して死亡する。 */
    public static void woundSoul(LivingEntity target, LivingEntity attacker, float amount) {
        // Creative and spectator players lose no SHP.
        if (target instanceof Player p && (p.isCreative() || p.isSpectator()))
            return;
        // 精神体の魔術師は SHP を削られない
        if (soulOfMagicien(target))
            return;

        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double before = existence.getSpiritualHealth();
        // Loss is capped at the current SHP: with 4 SHP and an amount of 10, lost is 4.
        double lost = Math.min(before, amount);
        // Returns when SHP is already 0 or the amount is not positive.
        if (lost <= 0.0)
            return;
        existence.setSpiritualHealth(before - lost);
        existence.markDirty();
        // A null player means every nearby player hears the sound.
        target.level().playSound(null, target, SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL,
                1.0F, 0.8F);
        if (target.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
        }

        if (existence.getSpiritualHealth() <= 0.0) {
            // 魂が輪郭を保てなくなり霧散
            DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                    target.level(), TensuraDamageTypes.SOUL_SCATTER, attacker);
            // Recording the full remaining health credits the kill to the SOUL_SCATTER source
            // before health is forced to 0.
            target.getCombatTracker().recordDamage(source, target.getHealth());
            target.setHealth(0.0F);
            target.die(source);
            return;
        }
        // 最大 SHP も失った分だけ下げる。ただし最大 SHP は 1 を下回らない。
        AttributeInstance max =
                target.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (max == null) return;
        AttributeModifier old =
                max.getModifier(WOUND);
        double previous = old == null ? 0.0 : old.amount();
        // Strips the existing wound to get the base maximum, so repeated hits accumulate rather
        // than compound.
        double unwounded = max.getValue() - previous;
        // Starting at max 100 with no wound, losing 30 gives max(−30, −99) = −30, so the maximum
        // becomes 70. Losing 80 more gives max(−110, −99) = −99, so the maximum stops at 1.
        double wound = Math.max(previous - lost, 1.0 - unwounded);
        // The old modifier is removed first because adding a modifier whose id is already present
        // is rejected.
        max.removeModifier(WOUND);
        max.addPermanentModifier(new AttributeModifier(
                WOUND, wound, AttributeModifier.Operation.ADD_VALUE));
        // Keeps current SHP within the lowered maximum.
        if (existence.getSpiritualHealth() > max.getValue()) {
            existence.setSpiritualHealth(max.getValue());
            existence.markDirty();
        }
    }
}
