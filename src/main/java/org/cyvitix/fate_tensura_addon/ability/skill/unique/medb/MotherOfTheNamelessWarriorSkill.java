/*
 * Raises blood-soldier copies of a warrior chosen from MedbWarriors.all around the caster. The
 * chosen index and quantity live in the skill instance's tag. A shift-press sends the roster and
 * current state to the client in an OpenArmy payload. `fromMenu` writes the picker's answer back
 * and can raise straight away. `raise` checks cooldown, free room under the cap and energy, in
 * that order. It then places the soldiers on rings around the caster and sets cooldown and
 * mastery. The magicule cost is the warrior's cost times the number that would be raised.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.medb.BloodSoldierEntity;
import org.cyvitix.fate_tensura_addon.network.MedbPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Mother of the Nameless Warrior — raises blood soldiers of the chosen warrior around the caster,
 * up to a cap of living soldiers. Shift-use opens the warrior and quantity picker.
 */
public class MotherOfTheNamelessWarriorSkill extends Skill {
    /**
     * This is the number of owned living soldiers allowed at once, and `cap` doubles it to 16 once
     * the skill is mastered.
     */
    public static final int CAP = 8;
    /**
     * Soldier lifetime in seconds, doubled when mastered and turned into ticks in `raise`: 1800
     * ticks, or 3600.
     */
    public static final int SECONDS = 90;
    public static final int COOLDOWN = 30;
    private static final String CHOICE = "Choice";
    private static final String COUNT = "Count";
    private static final BlockParticleOption BLOOD = new BlockParticleOption(ParticleTypes.BLOCK,
        Blocks.REDSTONE_BLOCK.defaultBlockState());

    public MotherOfTheNamelessWarriorSkill() {
        super(SkillType.UNIQUE);
    }

    public static int cap(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? CAP * 2 : CAP;
    }

    private static MedbWarriors.Warrior chosen(ManasSkillInstance instance, Player medb) {
        List<MedbWarriors.Warrior> all = MedbWarriors.all(medb);
        // The stored index is clamped to the current roster. `all` always holds the Connacht
        // soldier, so the upper bound is never below 0.
        return all.get(Mth.clamp(instance.getOrCreateTag().getInt(CHOICE), 0, all.size() - 1));
    }

    private static int count(ManasSkillInstance instance, LivingEntity entity) {
        // An unset tag reads as 0, so at least one soldier is asked for. The result is then
        // limited by free room. With cap 8 and 6 alive, asking for 5 gives 2. With 8 alive it
        // gives 0.
        int asked = Math.max(1, instance.getOrCreateTag().getInt(COUNT));
        return Math.max(0, Math.min(asked, cap(instance, entity) - alive(entity)));
    }

    private static int alive(LivingEntity medb) {
        // Only soldiers owned by this caster within 128 blocks of its bounding box are counted.
        // Soldiers farther away do not use up the cap.
        return medb.level().getEntitiesOfClass(BloodSoldierEntity.class,
            medb.getBoundingBox().inflate(128.0),
            s -> s.isAlive() && medb.getUUID().equals(s.getOwnerUUID())).size();
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (!(entity instanceof Player player)) {
            return 0.0;
        }
        // A full army still reports the cost of one warrior, because the count is raised to at
        // least 1. Three Connacht soldiers cost 3 * 14200 = 42600.
        return chosen(instance, player).cost() * Math.max(1, count(instance, entity));
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Shift opens the picker instead of raising, so a shift-press never spends cooldown or
        // energy.
        if (player.isShiftKeyDown()) {
            openMenu(player, instance);
            return;
        }
        raise(player, instance, mode);
    }

    /**
     * The client receives only the display values of each warrior (name, hp, attack, cost), plus
     * the cap, the live count, the saved choice and quantity, and current magicules.
     */
    private static void openMenu(ServerPlayer player, ManasSkillInstance instance) {
        CompoundTag data = new CompoundTag();
        ListTag list = new ListTag();
        for (MedbWarriors.Warrior w : MedbWarriors.all(player)) {
            CompoundTag t = new CompoundTag();
            t.putString("Name", w.name());
            t.putDouble("Hp", w.hp());
            t.putDouble("Atk", w.attack());
            t.putDouble("Cost", w.cost());
            list.add(t);
        }
        data.put("Warriors", list);
        data.putInt("Cap", cap(instance, player));
        data.putInt("Alive", alive(player));
        data.putInt(CHOICE, instance.getOrCreateTag().getInt(CHOICE));
        // The quantity is sent as at least 1, matching what `count` would ask for.
        data.putInt(COUNT, Math.max(1, instance.getOrCreateTag().getInt(COUNT)));
        data.putDouble("Mp", TensuraStorages.getExistenceFrom(player).getMagicule());
        PacketDistributor.sendToPlayer(player,
            new MedbPayloads.OpenArmy(data));
    }

    /** Stores the picker's warrior and quantity, and raises them if asked. */
    public static void fromMenu(ServerPlayer player, int choice, int count, boolean raise) {
        // If the player does not have this skill, the menu answer is ignored.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
            .getSkill(NoblePhantasmFateSkill.MOTHER_OF_THE_NAMELESS_WARRIOR.get()).orElse(null);
        if (instance == null) {
            return;
        }
        // Both values are clamped before they are saved: the choice to the roster, and the
        // quantity to 1..cap. A raise from the menu always uses mode 0.
        instance.getOrCreateTag().putInt(CHOICE, Mth.clamp(choice, 0, MedbWarriors.all(player).size() - 1));
        instance.getOrCreateTag().putInt(COUNT, Mth.clamp(count, 1, cap(instance, player)));
        instance.markDirty();
        if (raise) {
            ((MotherOfTheNamelessWarriorSkill) instance.getSkill()).raise(player, instance, 0);
        }
    }

    private void raise(ServerPlayer player, ManasSkillInstance instance, int mode) {
        // The cap is checked before energy, so a full army shows the "full" message without
        // reaching the energy check.
        if (!(player.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }
        int count = count(instance, player);
        if (count <= 0) {
            player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.skill.mother_of_the_nameless_warrior.full").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, mode)) {
            return;
        }
        MedbWarriors.Warrior warrior = chosen(instance, player);
        int ticks = (instance.isMastered(player) ? SECONDS * 2 : SECONDS) * 20;
        level.sendParticles(BLOOD, player.getX(), player.getY() + 0.1, player.getZ(), 80, 2.0, 0.05, 2.0, 0.05);
        level.sendParticles(ParticleTypes.DRIPPING_DRIPSTONE_LAVA, player.getX(), player.getY(0.6), player.getZ(),
            6, 0.2, 0.2, 0.2, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.HONEY_BLOCK_SLIDE,
            SoundSource.PLAYERS, 1.5F, 0.5F);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_EMERGE,
            SoundSource.PLAYERS, 0.6F, 1.4F);
        // A failed entity creation is skipped, but the message below still reports the requested
        // count.
        for (int i = 0; i < count; i++) {
            BloodSoldierEntity soldier = AllEntities.BLOOD_SOLDIER.get().create(level);
            if (soldier == null) {
                continue;
            }
            // Spread the soldiers on rings around the caster
            double angle = Math.PI * 2 * i / count + player.getRandom().nextDouble() * 0.3;
            // The radius cycles 2.5, 3.5, 4.5 with the index, which spreads larger groups over
            // three rings.
            double radius = 2.5 + (i % 3);
            int x = Mth.floor(player.getX() + Math.cos(angle) * radius);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * radius);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // When the surface is more than 6 blocks above or below the caster, as on cliffs or
            // under a roof, the caster's own height is used instead.
            if (Math.abs(y - player.getY()) > 6) {
                y = Mth.floor(player.getY());
            }
            soldier.moveTo(x + 0.5, y, z + 0.5, (float) Math.toDegrees(angle) + 90f, 0f);
            // The last argument grows by 4 per soldier: 30, 34, 38 and so on.
            soldier.become(warrior, player, ticks, 30 + i * 4);
            level.addFreshEntity(soldier);
            level.sendParticles(BLOOD, x + 0.5, y + 0.1, z + 0.5, 30, 0.6, 0.05, 0.6, 0.05);
        }
        player.displayClientMessage(Component.translatable(
            "fate_tensura_addon.skill.mother_of_the_nameless_warrior.raised", count, warrior.name())
            .withStyle(ChatFormatting.DARK_RED), true);
        // Cooldown, mastery and the dirty flag are set only after a successful raise. The early
        // returns above leave them unchanged.
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/skill/unique/mother_of_the_nameless_warrior.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.mother_of_the_nameless_warrior");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.mother_of_the_nameless_warrior.description");
    }
}
