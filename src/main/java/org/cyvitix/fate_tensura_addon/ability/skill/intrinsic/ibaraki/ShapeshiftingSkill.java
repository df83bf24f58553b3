/*
 * Changes the holder's body size and displayed race through two modes that nextMode swaps between.
 * In size mode, each press moves a stored index one step along SCALES, up when standing and down
 * when crouching, and apply turns that scale into scale and reach attribute modifiers. In disguise
 * mode, a standing press cycles Shapeshifted through its RACES list, and a crouching press clears
 * the disguise for free. Every successful press sets a cooldown of 1, adds a mastery point, and
 * plays smoke and a sound. onForgetSkill removes the modifiers and any disguise.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Shapeshifting: two modes.
 * SIZE: steps the body scale up, or down while crouching, along a fixed scale ladder.
 * DISGUISE: cycles the displayed race; crouching reveals the real one again (free).
 * Kind Demon cannot be activated while disguised.
 */
public class ShapeshiftingSkill extends Skill {

    /**
     * Mode numbers; nextMode relies on there being exactly these two.
     */
    public static final int SIZE = 0;
    public static final int DISGUISE = 1;

    /**
     * Scale ladder, walked one step per press; index 2 is normal size.
     */
    public static final double[] SCALES = {0.5, 0.75, 1.0, 1.25, 1.5, 2.0, 2.5, 3.0};
    /** Index of normal size (1.0), used when no scale is stored. */
    public static final int NORMAL = 2;
    /**
     * SIZE_COST is charged for both growing and shrinking; DISGUISE_COST applies only to a
     * standing disguise press.
     */
    public static final double SIZE_COST = 300.0;
    public static final double DISGUISE_COST = 2000.0;

    /**
     * Instance tag key holding the ladder index. One reach id serves both interaction range
     * attributes, since each attribute keeps its own modifiers.
     */
    private static final String SCALE_KEY = "fate_oni_scale";
    private static final ResourceLocation SCALE_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "oni_shapeshifting_scale");
    private static final ResourceLocation REACH_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "oni_shapeshifting_reach");

    public ShapeshiftingSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Flips 0 and 1 and ignores reverse, since with two modes both directions land on the
        // other mode.
        return 1 - mode;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == SIZE ? "shapeshifting.size" : "shapeshifting.disguise";
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Revealing (crouch in disguise mode) is free.
        if (mode == DISGUISE) return entity.isShiftKeyDown() ? 0.0 : DISGUISE_COST;
        return SIZE_COST;
    }

    /**
     * Clamps the stored index into the ladder, so a stored 12 reads as 7 and a missing key reads
     * as NORMAL.
     */
    public static int sizeIndex(ManasSkillInstance instance) {
        var tag = instance.getOrCreateTag();
        return tag.contains(SCALE_KEY) ? Math.max(0, Math.min(SCALES.length - 1, tag.getInt(SCALE_KEY))) : NORMAL;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Server only, where the tag, the disguise data and the particles are changed.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(mode)) return;

        boolean crouch = entity.isShiftKeyDown();
        if (mode == SIZE) {
            // Standing steps up and crouching steps down; from 1.0 (index 2), a crouching press
            // gives index 1, scale 0.75.
            int index = sizeIndex(instance) + (crouch ? -1 : 1);
            // A step past either end returns before any charge, cooldown or mastery point.
            if (index < 0 || index >= SCALES.length) return;
            // Charge only once the step is known to stay on the ladder.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
            instance.getOrCreateTag().putInt(SCALE_KEY, index);
            apply(instance, entity);
            // The message shows the new scale to two decimals, for example 1.25.
            tell(entity, Component.translatable(
                    "fate_tensura_addon.skill.shapeshifting.size",
                    String.format("%.2f", SCALES[index])));
        } else if (crouch) {
            // Revealing while undisguised does nothing and sets no cooldown; set with null removes
            // the key and syncs clients.
            if (!Shapeshifted.concealed(entity)) return;
            Shapeshifted.set(entity, null);
            tell(entity, Component.translatable("fate_tensura_addon.skill.shapeshifting.revealed"));
        } else {
            // Cycle to the race after the current disguise.
            String current = Shapeshifted.race(entity);
            // Starts at the first race, so an undisguised user or an unlisted stored race becomes
            // human. A listed race moves to the next one and wraps, so enlightened_dwarf (index 5)
            // goes back to index 0.
            int next = 0;
            for (int i = 0; i < Shapeshifted.RACES.size(); i++) {
                if (Shapeshifted.RACES.get(i).toString().equals(current)) {
                    next = (i + 1) % Shapeshifted.RACES.size();
                }
            }
            // Pay up front and only commit the disguise if the charge succeeds.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
            ResourceLocation race = Shapeshifted.RACES.get(next);
            Shapeshifted.set(entity, race);
            // The race name key is the namespace, then .race., then the path, for example
            // tensura.race.elf.
            tell(entity, Component.translatable("fate_tensura_addon.skill.shapeshifting.disguised",
                    Component.translatable(race.getNamespace() + ".race." + race.getPath())));
        }
        // Reached only after a completed step, reveal or disguise, because every failing path
        // returned above.
        instance.setCoolDown(1, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, entity.getX(), entity.getY(0.5), entity.getZ(),
                20, 0.4, 0.8, 0.4, 0.02);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8F, 0.8F);
    }

    /**
     * ADD_MULTIPLIED_TOTAL with scale - 1 multiplies the final scale by the ladder value: 2.0 adds
     * 1.0, doubling it, and adds (2.0 - 1.0) * 3 = 3 blocks of reach, while 0.5 takes away 1.5
     * blocks. At 1.0 every amount is 0, so all three modifiers are removed.
     */
    public static void apply(ManasSkillInstance instance, LivingEntity entity) {
        double scale = SCALES[sizeIndex(instance)];
        set(entity.getAttribute(Attributes.SCALE), SCALE_ID, scale - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Interaction range follows body size: 3 blocks per unit of scale away from 1.0.
        set(entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), REACH_ID, (scale - 1.0) * 3.0,
                AttributeModifier.Operation.ADD_VALUE);
        set(entity.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), REACH_ID, (scale - 1.0) * 3.0,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * A zero amount removes the modifier rather than storing a no-op; otherwise the transient
     * modifier under this id is replaced.
     */
    private static void set(AttributeInstance attribute, ResourceLocation id, double amount,
                            AttributeModifier.Operation operation) {
        if (attribute == null) return;
        if (amount == 0) {
            attribute.removeModifier(id);
        } else {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }

    /**
     * Removes by id with no amount check; onForgetSkill uses it.
     */
    private static void remove(LivingEntity entity, net.minecraft.core.Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(id);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Only the attribute modifiers are removed; the stored ladder index stays in the tag.
        remove(entity, Attributes.SCALE, SCALE_ID);
        remove(entity, Attributes.ENTITY_INTERACTION_RANGE, REACH_ID);
        remove(entity, Attributes.BLOCK_INTERACTION_RANGE, REACH_ID);
        // Forgetting Shapeshifting fully unhides: a concealed oni would otherwise stay stuck
        // disguised with no way to ever reverse it.
        if (!entity.level().isClientSide() && Shapeshifted.concealed(entity)) {
            // Server side only, since set writes persistent data and sends the sync packets.
            Shapeshifted.set(entity, null);
        }
    }

    private static void tell(LivingEntity entity, Component message) {
        if (entity instanceof Player player) {
            // Shown in grey on the action bar; the message is copied before styling, so the
            // caller's component is left unstyled.
            player.displayClientMessage(message.copy().withStyle(ChatFormatting.GRAY), true);
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon", "textures/skill/intrinsic/oni_shapeshifting.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.oni_shapeshifting");
    }

    public MutableComponent getColoredName() {
        // Name styled with the chat formatting of the skill's type.
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.oni_shapeshifting.description");
    }

    // Free to acquire and to learn.
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
