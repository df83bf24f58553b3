/*
 * Filters the list returned by Great Sage's ReincarnationPool.addons to take this mod's skills out
 * of it. @Pseudo and require = 0 let the mixin load without error when that class is absent. Gift
 * objects are read through their unique, minor and evolved methods and rebuilt through a
 * three-String constructor. A reflection or cast failure logs a warning and leaves the list as it
 * was.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps this mod's skills out of Great Sage's reincarnation pool. Gifts whose unique skill is ours are dropped;
 * gifts whose minor skill is ours keep their unique and evolved skills with the minor cleared.
 */
@Pseudo
@Mixin(targets = "dev.dedek.greatsage.ReincarnationPool", remap = false)
public abstract class MixinGreatSageReincarnationPool {

    @Inject(method = "addons", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void fate$noServantGifts(CallbackInfoReturnable<List<Object>> cir) {
        List<Object> gifts = cir.getReturnValue();
        if (gifts == null || gifts.isEmpty()) return;
        // Reflective, since the gift record belongs to another mod.
        try {
            // The gift type comes from the first element, and its accessors are then invoked on
            // every element.
            Class<?> gift = gifts.get(0).getClass();
            Method unique = gift.getMethod("unique");
            Method minor = gift.getMethod("minor");
            Method evolved = gift.getMethod("evolved");
            Constructor<?> make =
                    gift.getConstructor(String.class, String.class, String.class);
            List<Object> kept = new ArrayList<>(gifts.size());
            boolean changed = false;
            for (Object g : gifts) {
                if (ours((String) unique.invoke(g))) {
                    changed = true;
                    continue;
                }
                if (ours((String) minor.invoke(g))) {
                    // Constructor arguments go in the order unique, minor, evolved, with null in
                    // the minor slot.
                    kept.add(make.newInstance(unique.invoke(g), null, evolved.invoke(g)));
                    changed = true;
                    continue;
                }
                kept.add(g);
            }
            // An unchanged pool keeps its original list; a changed one is replaced by an
            // unmodifiable copy.
            if (changed) cir.setReturnValue(List.copyOf(kept));
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogUtils.getLogger().warn(
                "Couldn't keep Fate skills out of Great Sage's reincarnation pool", e);
        }
    }

    private static boolean ours(String id) {
        return id != null && id.startsWith("fate_tensura_addon:");
    }
}
