/*
 * A parallel self tied to its owner's throne. of() copies the queen through become, stores an HP
 * cap of 60% of her max health in persistent data, equips copies of her Morgan armaments and lists
 * her offensive magecraft by registry name. The cap is a transient attribute modifier, so
 * capHealth rebuilds it from persistent data on each expired() check. pay() and expired() both
 * draw on the MorganThrones reserve for the owner's UUID and mark that data dirty after every
 * deduction. expired() returns true when the owner is offline, the throne is missing or unbuilt,
 * she stands outside it, or, at the once-per-second check, the reserve is below DRAIN.
 */
package org.cyvitix.fate_tensura_addon.entity.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.RhongomyniadSkill;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.ParallelSelfEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.morgan.MorganThrones;

/**
 * "Thoughtform" — Morgan's parallel self.
 *
 * Its upkeep and art costs are paid from the reserve stored in her throne, and it
 * expires as soon as she leaves the built throne or the reserve runs dry. HP is
 * capped at 60% of hers; it carries her Morgan armaments and knows her offensive
 * magecraft, except Rhongomyniad.
 */
public class ThoughtformEntity extends ParallelSelfEntity {

    /** Fraction of the queen imprinted, including her max HP. */
    public static final double SHARE = 0.6;
    /** Throne reserve drained per second on the field. */
    public static final double DRAIN = 20000.0;

    /** Persistent data key holding the HP cap. */
    private static final String HP_CAP = "fate_thoughtform_hp";
    /**
     * A fixed id lets capHealth remove the previous cap before adding a new one, so only one cap
     * modifier is ever present.
     */
    private static final ResourceLocation CAP_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "thoughtform_cap");

    /** Apply the imprint's HP ceiling — no-op unless the cap is stored (survives load). */
    private void capHealth() {
        // getDouble yields 0 when the key is absent, which makes this a no-op before of() has
        // stored a cap.
        double cap = this.getPersistentData().getDouble(HP_CAP);
        AttributeInstance attr = this.getAttribute(Attributes.MAX_HEALTH);
        if (cap <= 0 || attr == null) return;
        // The old cap is removed first so getValue reads the uncapped maximum.
        attr.removeModifier(CAP_ID);
        double value = attr.getValue();
        // The 0.5 margin skips adding a modifier when the uncapped value is already at or barely
        // above the cap.
        if (value > cap + 0.5) {
            // ADD_MULTIPLIED_TOTAL scales the total by 1 + amount, so value 100 with cap 60 gets
            // -0.4 and lands exactly on 60.
            attr.addTransientModifier(new AttributeModifier(
                    CAP_ID, cap / value - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Lowering max health does not lower current health, so it is clamped here.
        if (this.getHealth() > this.getMaxHealth()) this.setHealth(this.getMaxHealth());
    }

    public ThoughtformEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** Imprints the queen: capped HP, her Morgan armaments and her offensive magecraft. */
    public void of(Player queen) {
        this.become(queen, SHARE, Integer.MAX_VALUE / 2);
        // Marks this entity as Morgan's thoughtform.
        this.getPersistentData().putBoolean("fate_morgan_thoughtform", true);
        // arm runs after become and keeps a Morgan weapon already in the main hand.
        arm(queen);
        // The cap has a floor of 10: a queen with 40 max health gives 24, but one with 10 gives 10
        // rather than 6.
        this.getPersistentData().putDouble(HP_CAP, Math.max(10.0, queen.getMaxHealth() * SHARE));
        this.capHealth();
        // Healing follows capHealth so the thoughtform starts at its capped maximum.
        this.setHealth(this.getMaxHealth());
        // Her offensive magecraft, except Rhongomyniad.
        net.minecraft.nbt.ListTag skills = this.getPersistentData().getList(
                "fate_parallel_skills",
                net.minecraft.nbt.Tag.TAG_STRING);
        for (ManasSkillInstance i : SkillAPI.getSkillsFrom(queen).getLearnedSkills()) {
            // Skills without a registry name are left out, since only names are stored.
            if (i.getSkill() instanceof Magecraft m && m.offensive()
                    && !(m instanceof RhongomyniadSkill)
                    && m.getRegistryName() != null)
                skills.add(net.minecraft.nbt.StringTag.valueOf(m.getRegistryName().toString()));
        }
        this.getPersistentData().put("fate_parallel_skills", skills);
        this.setCustomName(net.minecraft.network.chat.Component
                .translatable("entity.fate_tensura_addon.thoughtform.of", queen.getGameProfile().getName()));
    }

    private void arm(Player queen) {
        // A Morgan armament already in the main hand is kept, unless it is a staff.
        ItemStack weapon = org.cyvitix.fate_tensura_addon.item.morgan.MorganArmament.is(this.getMainHandItem())
                && !(this.getMainHandItem().getItem() instanceof org.cyvitix.fate_tensura_addon.item.morgan.MorganStaffItem)
                ? this.getMainHandItem() : ItemStack.EMPTY;
        ItemStack staff = ItemStack.EMPTY;
        // Only her main inventory list is scanned; the first staff and the first non-staff
        // armament win.
        for (ItemStack stack : queen.getInventory().items) {
            if (!org.cyvitix.fate_tensura_addon.item.morgan.MorganArmament.is(stack)) continue;
            if (stack.getItem() instanceof org.cyvitix.fate_tensura_addon.item.morgan.MorganStaffItem) {
                if (staff.isEmpty()) staff = stack;
            } else if (weapon.isEmpty()) weapon = stack;
        }
        // Copies with count 1 are equipped, so the queen's own stacks are not moved.
        if (!weapon.isEmpty()) this.setItemSlot(EquipmentSlot.MAINHAND, weapon.copyWithCount(1));
        // The staff goes to the off hand unless the main hand already holds a staff.
        if (!staff.isEmpty() && !(this.getMainHandItem().getItem()
                instanceof org.cyvitix.fate_tensura_addon.item.morgan.MorganStaffItem))
            this.setItemSlot(EquipmentSlot.OFFHAND, staff.copyWithCount(1));
        // Equipment copied from the queen never drops.
        this.setDropChance(EquipmentSlot.MAINHAND, 0f);
        this.setDropChance(EquipmentSlot.OFFHAND, 0f);
    }

    @Override
    protected boolean pay(double cost) {
        // Payment fails on the client or with no owner.
        if (!(this.level() instanceof ServerLevel level) || this.getOwnerUUID() == null) return false;
        MorganThrones thrones = MorganThrones.get(level.getServer());
        MorganThrones.Throne t = thrones.of(this.getOwnerUUID());
        // All or nothing: a reserve smaller than the cost leaves it untouched and refuses the
        // payment.
        if (t == null || t.stored < cost) return false;
        t.stored -= cost;
        // Marks the throne data dirty so the deduction is saved.
        thrones.setDirty();
        return true;
    }

    @Override
    protected boolean usable(ManasSkillInstance instance) {
        // Also her offensive magecraft, except Rhongomyniad.
        return super.usable(instance)
                || (instance.getSkill() instanceof Magecraft m && m.offensive()
                && !(m instanceof RhongomyniadSkill));
    }

    @Override
    protected boolean expired(ServerLevel level) {
        // Without an owner the thoughtform expires at once.
        if (this.getOwnerUUID() == null) return true;
        this.capHealth(); // reapply the stored cap, e.g. after a reload
        // The queen must be online on this server; getPlayer returns null otherwise.
        ServerPlayer queen = level.getServer().getPlayerList().getPlayer(this.getOwnerUUID());
        MorganThrones thrones = MorganThrones.get(level.getServer());
        MorganThrones.Throne t = thrones.of(this.getOwnerUUID());
        // Upkeep from the throne's reserve, only while the queen stands within her built throne.
        if (queen == null || t == null || !t.built()
                || !t.contains(queen.level().dimension(), queen.position()))
            return true;
        // Presence is checked every tick, but the reserve is charged only every 20 ticks.
        if (this.tickCount % 20 != 0) return false; // drain once per second
        // At 20000 per second, a reserve below one payment ends the thoughtform and warns her on
        // the action bar.
        if (t.stored < DRAIN) {
            queen.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("fate_tensura_addon.thoughtform.dry")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return true;
        }
        t.stored -= DRAIN;
        thrones.setDirty();
        return false;
    }

    @Override
    protected void shimmer() {
        // nextInt(1) is always 0, so while arriving every call spawns a particle; otherwise about
        // one call in five does.
        if (this.random.nextInt(this.isArriving() ? 1 : 5) != 0) return;
        // A random angle places the glow on a 0.7-block ring, at a random height up to 2 blocks.
        double a = this.random.nextDouble() * Math.PI * 2;
        this.level().addParticle(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                        org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(),
                        new org.joml.Vector3f(0.38f, 0.92f, 1f), 0.25f),
                this.getX() + Math.cos(a) * 0.7, this.getY() + this.random.nextDouble() * 2,
                this.getZ() + Math.sin(a) * 0.7, 0, 0.04, 0);
    }

    @Override
    public void part(ServerLevel level) {
        // Its art entities are cleared before the burst and the discard.
        this.clearArtEntities();
        level.sendParticles(
                new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                        org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(),
                        new org.joml.Vector3f(0.38f, 0.92f, 1f), 0.4f),
                this.getX(), this.getY(1.0), this.getZ(), 30, 0.3, 0.7, 0.3, 0.05);
        level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.NEUTRAL, 1.0f, 0.7f);
        this.discard();
    }
}
