// Stand-in for Tensura's MonsterEntityTypes: the entity types of Tensura's monsters and spirits, registered when Tensura loads.
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.entity.monster.PegasusEntity;
import io.github.manasmods.tensura.entity.template.GreaterSpiritEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.IElementalSpirit;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;

public final class MonsterEntityTypes {
    private MonsterEntityTypes() {}

    /** One of Tensura's monsters (their own behaviour is the host's; here they are plain Tensura mobs). */
    public static class Monster extends TensuraTamableEntity {
        public Monster(EntityType<? extends TamableAnimal> type, Level level) {
            super(type, level);
        }
    }

    /** A lesser elemental spirit. */
    public static class LesserSpirit extends Monster implements IElementalSpirit {
        private final Element element;

        public LesserSpirit(EntityType<? extends TamableAnimal> type, Level level, Element element) {
            super(type, level);
            this.element = element;
        }

        @Override
        public Element getElemental() { return element; }

        @Override
        public SpiritualMagic.SpiritLevel getSpiritLevel() { return SpiritualMagic.SpiritLevel.LESSER; }
    }

    public static final RegistrySupplier<EntityType<PegasusEntity>> PEGASUS = register("pegasus", EntityType.Builder.of(PegasusEntity::new, MobCategory.CREATURE).sized(1.4F, 1.6F));
    public static final RegistrySupplier<EntityType<Monster>> UNICORN = monster("unicorn", 1.4F, 1.6F);
    public static final RegistrySupplier<EntityType<Monster>> PEGACORN = monster("pegacorn", 1.4F, 1.6F);
    public static final RegistrySupplier<EntityType<Monster>> TEMPEST_SERPENT = monster("tempest_serpent", 3F, 2F);
    public static final RegistrySupplier<EntityType<Monster>> MEGALODON = monster("megalodon", 3F, 1.5F);
    public static final RegistrySupplier<EntityType<Monster>> BASILISK = monster("basilisk", 2F, 1F);
    public static final RegistrySupplier<EntityType<Monster>> ARMORSAURUS = monster("armorsaurus", 2F, 1.5F);
    public static final RegistrySupplier<EntityType<Monster>> ARMY_WASP = monster("army_wasp", 0.8F, 0.8F);
    public static final RegistrySupplier<EntityType<Monster>> BARGHEST = monster("barghest", 1.2F, 1.2F);
    public static final RegistrySupplier<EntityType<Monster>> BLACK_SPIDER = monster("black_spider", 1.4F, 0.9F);
    public static final RegistrySupplier<EntityType<Monster>> BLADE_TIGER = monster("blade_tiger", 1.4F, 1.2F);
    public static final RegistrySupplier<EntityType<Monster>> DIREWOLF = monster("direwolf", 1F, 1F);
    public static final RegistrySupplier<EntityType<Monster>> DRAGON_PEACOCK = monster("dragon_peacock", 1F, 1.2F);
    public static final RegistrySupplier<EntityType<Monster>> GIANT_ANT = monster("giant_ant", 1.2F, 0.8F);
    public static final RegistrySupplier<EntityType<Monster>> GIANT_BAT = monster("giant_bat", 1F, 0.9F);
    public static final RegistrySupplier<EntityType<Monster>> GIANT_BEAR = monster("giant_bear", 1.8F, 1.8F);
    public static final RegistrySupplier<EntityType<Monster>> HORNED_BEAR = monster("horned_bear", 1.6F, 1.6F);
    public static final RegistrySupplier<EntityType<Monster>> HORNED_RABBIT = monster("horned_rabbit", 0.5F, 0.5F);
    public static final RegistrySupplier<EntityType<Monster>> HOUND_DOG = monster("hound_dog", 0.8F, 0.9F);
    public static final RegistrySupplier<EntityType<Monster>> HOVER_LIZARD = monster("hover_lizard", 1F, 0.6F);
    public static final RegistrySupplier<EntityType<Monster>> KNIGHT_SPIDER = monster("knight_spider", 1.6F, 1.2F);
    public static final RegistrySupplier<EntityType<Monster>> LEECH_LIZARD = monster("leech_lizard", 1F, 0.6F);
    public static final RegistrySupplier<EntityType<Monster>> ONE_EYED_OWL = monster("one_eyed_owl", 0.6F, 0.8F);
    public static final RegistrySupplier<EntityType<Monster>> SPEAR_TORO = monster("spear_toro", 1.2F, 1.2F);
    public static final RegistrySupplier<EntityType<Monster>> SALAMANDER = lesser("salamander", Element.FLAME);
    public static final RegistrySupplier<EntityType<Monster>> AQUA_FROG = lesser("aqua_frog", Element.WATER);
    public static final RegistrySupplier<EntityType<Monster>> FEATHERED_SERPENT = lesser("feathered_serpent", Element.WIND);
    public static final RegistrySupplier<EntityType<Monster>> BEAST_GNOME = lesser("beast_gnome", Element.EARTH);
    public static final RegistrySupplier<EntityType<Monster>> WINGED_CAT = lesser("winged_cat", Element.SPACE);
    public static final RegistrySupplier<EntityType<GreaterSpiritEntity>> IFRIT = greater("ifrit", Element.FLAME);
    public static final RegistrySupplier<EntityType<GreaterSpiritEntity>> UNDINE = greater("undine", Element.WATER);
    public static final RegistrySupplier<EntityType<GreaterSpiritEntity>> SYLPHIDE = greater("sylphide", Element.WIND);
    public static final RegistrySupplier<EntityType<GreaterSpiritEntity>> WAR_GNOME = greater("war_gnome", Element.EARTH);
    public static final RegistrySupplier<EntityType<GreaterSpiritEntity>> AKASH = greater("akash", Element.SPACE);

    private static RegistrySupplier<EntityType<Monster>> monster(String name, float width, float height) {
        return register(name, EntityType.Builder.of(Monster::new, MobCategory.MONSTER).sized(width, height));
    }

    private static RegistrySupplier<EntityType<Monster>> lesser(String name, Element element) {
        return register(name, EntityType.Builder.<Monster>of((type, level) -> new LesserSpirit(type, level, element), MobCategory.CREATURE).sized(0.8F, 0.8F));
    }

    private static RegistrySupplier<EntityType<GreaterSpiritEntity>> greater(String name, Element element) {
        return register(name, EntityType.Builder.<GreaterSpiritEntity>of((type, level) -> new GreaterSpiritEntity(type, level, element), MobCategory.CREATURE).sized(0.9F, 2F));
    }

    /** Registers the kind with Tensura's mob attributes. */
    static <T extends TensuraTamableEntity> RegistrySupplier<EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        EntityType<T> type = builder.build(id.toString());
        DefaultAttributes.put(type, TensuraTamableEntity.createMobAttributes().build());
        return RegistrySupplier.registered(BuiltInRegistries.ENTITY_TYPE, id, type);
    }
}
