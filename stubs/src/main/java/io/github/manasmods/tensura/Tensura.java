// Stand-in for Tensura's mod class: what Tensura sets up when it loads, before any add-on.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig;
import io.github.manasmods.tensura.config.entity.PlayerConfig;
import io.github.manasmods.tensura.handler.DamagingHandler;
import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.block.TensuraBlocks;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.race.TensuraRaces;
import io.github.manasmods.tensura.registry.recipe.TensuraRecipes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.Spells;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.world.TensuraGameRules;
import net.minecraft.client.gui.screens.MenuScreens;

public final class Tensura {
    private Tensura() {}

    private static boolean loaded;

    /**
     * Registers Tensura's configs and content (each registry class registers its entries when it
     * loads), once. ManasCore's ConfigRegistry runs this when it loads, so Tensura is in place by
     * the time an add-on registers its first config.
     */
    public static synchronized void init() {
        if (loaded) return;
        loaded = true;
        ConfigRegistry.registerConfig(new ReincarnationConfig());
        ConfigRegistry.registerConfig(new ExtraSkillConfig());
        ConfigRegistry.registerConfig(new PlayerConfig());
        for (Class<?> content : new Class<?>[]{TensuraAttributes.class, TensuraDamageTypes.class, TensuraMobEffects.class,
                TensuraParticleTypes.class, TensuraSoundEvents.class, TensuraBlocks.class, TensuraMaterialItems.class,
                TensuraToolItems.class, TensuraDataComponents.class, TensuraMenuTypes.class, TensuraRecipes.class, MiscEntityTypes.class,
                MonsterEntityTypes.class, HumanEntityTypes.class, CommonSkills.class, ExtraSkills.class, IntrinsicSkills.class,
                ResistanceSkills.class, UniqueSkills.class, Spells.class, TensuraRaces.class, TensuraGameRules.class}) {
            try {
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        DamagingHandler.init();
        DeathHandler.init();
        // The client's half (the client runs in this process): the screen of Tensura's menu.
        MenuScreens.register(TensuraMenuTypes.REINCARNATION_MENU.get(), ReincarnationScreen::new);
    }
}
