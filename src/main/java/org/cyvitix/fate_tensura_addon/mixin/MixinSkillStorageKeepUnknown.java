/*
 * Before SkillStorage.load runs, copies each saved skill entry whose id is not in the skill
 * registry, and after save finishes, appends those copies to the skills list. Load is not
 * cancelled, so normal loading still happens, and the kept list lives on the storage instance
 * between the two calls.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remembers saved skills whose id is no longer registered when {@link SkillStorage#load} runs and
 * writes them back on save, so their data survives and the skill works again once it is registered.
 */
@Mixin(value = SkillStorage.class, remap = false)
public abstract class MixinSkillStorageKeepUnknown {

    @Unique private final List<CompoundTag> fate$unknownSkills = new ArrayList<>();

    @Inject(method = "load", at = @At("HEAD"), remap = false)
    private void fate$keepUnknown(CompoundTag tag, CallbackInfo ci) {
        // Cleared first, so loading the same storage twice does not keep old entries and write
        // them back twice.
        fate$unknownSkills.clear();
        for (Tag t : tag.getList("skills", 10)) {
            CompoundTag skillTag = (CompoundTag) t;
            ResourceLocation id = ResourceLocation.tryParse(skillTag.getString("skill"));
            if (id != null && SkillAPI.getSkillRegistry().get(id) == null) {
                fate$unknownSkills.add(skillTag.copy());
            }
        }
    }

    @Inject(method = "save", at = @At("TAIL"), remap = false)
    private void fate$writeUnknown(CompoundTag tag, CallbackInfo ci) {
        if (fate$unknownSkills.isEmpty()) return;
        // 10 is the compound tag type. If save wrote no skills list, this returns a fresh empty
        // list, which is why the list is put back below.
        ListTag list = tag.getList("skills", 10);
        for (CompoundTag skillTag : fate$unknownSkills) list.add(skillTag.copy());
        tag.put("skills", list);
    }
}
