/*
 * Drives an owned mouse to carry a rice ball to the nearest hungry creature inside its owner's
 * burrow and feed it. canUse scans at most once per 60 calls, and only for an unposted, wandering,
 * non-swarm mouse with no target and no sit order that stands in its owner's burrow in the same
 * dimension. start puts a ball in the mouse's hand, tick walks up to the guest and feeds it, and
 * stop empties the hand. The game time stamped on the guest blocks another feeding for 1200 ticks.
 */
package org.cyvitix.fate_tensura_addon.entity.daikokuten;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.MeritoriousServiceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.Virtue;
import org.cyvitix.fate_tensura_addon.item.daikokuten.RiceBallItem;
import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;

/**
 * Guests get fed. A wandering mouse finds a hungry guest inside its owner's burrow and feeds it a
 * rice ball. The time of feeding is kept in the guest's persistent data.
 */
public class MouseFeedGoal extends Goal {

    private static final String FED = "fate_mouse_fed";
    /**
     * Minimum game ticks between two feedings of one guest, one minute at 20 ticks per second.
     */
    private static final int GAP = 1200;

    private final DaikokuMouseEntity mouse;
    /**
     * Chosen in canUse and set to null once fed or on stop; null ends the goal.
     */
    private LivingEntity guest;
    /**
     * Decremented on every canUse call.
     */
    private int cooldown;
    /**
     * Ticks spent on the current guest, capped at 300 by canContinueToUse.
     */
    private int time;

    public MouseFeedGoal(DaikokuMouseEntity mouse) {
        this.mouse = mouse;
        // The MOVE and LOOK flags make this goal exclusive with other goals that use either flag.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private boolean willing() {
        //only owned, unposted, wandering mice that are free to act feed guests
        return !this.mouse.isSwarm() && this.mouse.getPost() == null && this.mouse.isWandering() && !this.mouse.isOrderedToSit() && this.mouse.getTarget() == null
                && this.mouse.getOwnerUUID() != null;
    }

    /**
     * A missing FED stamp reads as 0, so a never-fed guest qualifies once game time reaches 1200;
     * a guest fed at 5000 is skipped until 6200. The position is tested 0.1 above the feet.
     */
    private boolean hungry(LivingEntity e, Burrows.Burrow b, long now) {
        if (!e.isAlive() || e == this.mouse || now - e.getPersistentData().getLong(FED) < GAP
                || !b.contains(e.position().add(0, 0.1D, 0))) {
            return false;
        }
        boolean owner = e.getUUID().equals(b.owner);
        // Players, the owner included, qualify only when injured and not in creative; other
        // creatures need only Virtue.guest, with no health check.
        if (e instanceof Player p) {
        	return (owner || Virtue.guest(p, b.owner)) && p.getHealth() < p.getMaxHealth() && !p.isCreative();
        }
        return Virtue.guest(e, b.owner);
    }

    @Override
    public boolean canUse() {
        // Because of the pre-decrement, the first call passes at -1, and after a scan sets 60 the
        // next 59 calls fail. An unwilling mouse keeps counting down, so it scans as soon as it
        // becomes willing.
        if (--this.cooldown > 0 || !this.willing() || !(this.mouse.level() instanceof ServerLevel level)) {
            return false;
        }
        // Reset before the burrow checks, so scans that find nothing are spaced out as well.
        this.cooldown = 60;
        Burrows.Burrow b = Burrows.of(level.getServer(), this.mouse.getOwnerUUID());
        //Only inside the owner's burrow
        if (b == null || !b.dimension.equals(Burrows.dimension(level)) || !b.contains(this.mouse.position().add(0, 0.1D, 0))) {
            return false;
        }
        long now = level.getGameTime();
        // Searches 16 blocks sideways and 6 up and down from the mouse's block, and picks the
        // nearest hungry entity by squared distance.
        this.guest = level.getEntitiesOfClass(LivingEntity.class, new AABB(this.mouse.blockPosition()).inflate(16, 6, 16),
                        e -> this.hungry(e, b, now)).stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(this.mouse))).orElse(null);
        return this.guest != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Hunger and burrow bounds are not checked again; the guest only has to stay alive, the
        // mouse stay willing, and 300 ticks not pass.
        return this.guest != null && this.guest.isAlive() && this.willing() && this.time < 300;
    }

    @Override
    public void start() {
        this.time = 0;
        //Owners with boons get the outstanding rice ball
        boolean outstanding = this.owner() != null && MeritoriousServiceSkill.boons(this.owner()) > 0;
        // The held ball is only for show, and the one fed is built in tick; an offline owner means
        // the plain ball.
        this.mouse.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(outstanding ? (ItemLike) DaikokutenItems.OUTSTANDING_RICE_BALL.get() : (ItemLike) DaikokutenItems.RICE_BALL.get()));
        this.mouse.setDropChance(EquipmentSlot.MAINHAND, 0);
    }

    @Override
    public void stop() {
        this.guest = null;
        // Empties the main hand whatever it holds, a knife included.
        this.mouse.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    private ServerPlayer owner() {
        UUID id = this.mouse.getOwnerUUID();
        // The ServerLevel cast holds because canUse starts the goal only on a server level;
        // returns null when the owner is offline.
        return id == null ? null : ((ServerLevel) this.mouse.level()).getServer().getPlayerList().getPlayer(id);
    }

    @Override
    public void tick() {
        this.time++;
        this.mouse.getLookControl().setLookAt(this.guest, 30, 30);
        // Compares squared distance with 2.2 squared, 4.84; while farther away, the mouse repaths
        // on ticks 1, 11, 21 and so on, not every tick.
        if (this.mouse.distanceToSqr(this.guest) > 2.2D * 2.2D) {
            if (this.time % 10 == 1) {
                this.mouse.getNavigation().moveTo(this.guest, 1.0D);
            }
            return;
        }
        this.mouse.getNavigation().stop();
        this.mouse.swing(InteractionHand.MAIN_HAND);
        ServerPlayer owner = this.owner();
        int boons = owner == null ? 0 : MeritoriousServiceSkill.boons(owner);
        // Boons are read from the owner who is online at the moment of feeding, so they can differ
        // from the ones used in start.
        ItemStack ball = RiceBallItem.make(boons > 0 ? DaikokutenItems.OUTSTANDING_RICE_BALL.get()
                : DaikokutenItems.RICE_BALL.get(), 1, this.mouse.getOwnerUUID(), boons);
        if (ball.getItem() instanceof RiceBallItem item) {
            item.feed(ball, this.guest, this.mouse);
        }
        // Stamps the feeding time, then nulls the guest so canContinueToUse ends the goal and stop
        // empties the hand.
        this.guest.getPersistentData().putLong(FED, this.mouse.level().getGameTime());
        this.guest = null;
    }
}
