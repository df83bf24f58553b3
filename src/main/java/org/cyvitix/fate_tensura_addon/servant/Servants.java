/*
 * Maps servant ids to NPC entity types and narrows id lists down to those that can be spawned. The
 * static block fills the shared NPCS table once when the class loads, and npc, summonable and all
 * only read it after that. answering starts from a catalyst's ids, adds the fae extras for a Round
 * Table shard, and passes the list through summonable, so every id it returns has an entry in the
 * table.
 */
package org.cyvitix.fate_tensura_addon.servant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.item.servant.Catalyst;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * The servants a catalyst can call, by string id, mapped to their NPC entity types. Ids without an entry are
 * skipped when summoning.
 */
public final class Servants {

    /**
     * The map keeps insertion order, so all() and any iteration follow the order of the static
     * block. Each value is a supplier, and the entity type is only fetched when an id is looked
     * up, not when this class loads. This initializer runs before the static block below because
     * static initializers run in textual order.
     */
    private static final Map<String, Supplier<? extends EntityType<? extends ServantEntity>>> NPCS = new LinkedHashMap<>();

    private Servants() {
    }

    /** The NPC entity type for a servant id, or {@code null} for an unknown id. */
    @Nullable
    public static EntityType<? extends ServantEntity> npc(String id) {
        // A missing id returns null without calling any supplier. A known id calls get() on every
        // lookup.
        Supplier<? extends EntityType<? extends ServantEntity>> type = NPCS.get(id);
        return type == null ? null : type.get();
    }

    /** Only the ids that map to an NPC entity type. */
    public static List<String> summonable(List<String> ids) {
        // Keeps the input order and any duplicates. Ids match exactly, with no case folding, so
        // "Altria" is dropped and "altria" is kept.
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            if (NPCS.containsKey(id)) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * What this catalyst answers with for this summoner. A Round Table shard also answers with the fae servants
     * when the summoner has the fae trait.
     */
    public static List<String> answering(Catalyst catalyst, LivingEntity summoner) {
        // Copies the catalyst's ids into a new list so the additions below never change the
        // catalyst's own list.
        List<String> ids = new ArrayList<>(catalyst.servants());
        // The catalyst is compared by identity with the registered shard. Each of the five checks
        // repeats the shard-and-trait test and skips an id that is already present, so no id is
        // added twice. For example, a FAE summoner whose shard lists [tristan, barghest] gets
        // [tristan, barghest, baobhan, melusine, altria_caster, morgan]. Without the trait, the
        // list stays [tristan, barghest].
        if (catalyst == MagusBlocks.ROUND_TABLE_SHARD.get() && FateTraits.has(summoner, FateTrait.FAE)
                && !ids.contains("barghest")) {
            ids.add("barghest");
        }
        if (catalyst == MagusBlocks.ROUND_TABLE_SHARD.get() && FateTraits.has(summoner, FateTrait.FAE)
                && !ids.contains("baobhan")) {
            ids.add("baobhan");
        }
        if (catalyst == MagusBlocks.ROUND_TABLE_SHARD.get() && FateTraits.has(summoner, FateTrait.FAE)
                && !ids.contains("melusine")) {
            ids.add("melusine");
        }
        if (catalyst == MagusBlocks.ROUND_TABLE_SHARD.get() && FateTraits.has(summoner, FateTrait.FAE)
                && !ids.contains("altria_caster")) {
            ids.add("altria_caster");
        }
        if (catalyst == MagusBlocks.ROUND_TABLE_SHARD.get() && FateTraits.has(summoner, FateTrait.FAE)
                && !ids.contains("morgan")) {
            ids.add("morgan");
        }
        // Filtering last drops any catalyst id that has no NPC entry. All five fae ids have
        // entries, so they are always kept.
        return summonable(ids);
    }

    static {
        // The ids put here are the whole set that npc, summonable and all recognise. Putting an id
        // a second time would replace its type but keep its first position.
        NPCS.put("altria", AllEntities.ALTRIA_SERVANT);
        NPCS.put("medusa", AllEntities.MEDUSA_SERVANT);
        NPCS.put("hassan", AllEntities.HASSAN_SERVANT);
        NPCS.put("heracles", AllEntities.HERACLES_SERVANT);
        NPCS.put("vlad", AllEntities.VLAD_SERVANT);
        NPCS.put("nobunaga", AllEntities.NOBUNAGA_SERVANT);
        NPCS.put("mozart", AllEntities.MOZART_SERVANT);
        NPCS.put("ushiwakamaru", AllEntities.USHIWAKAMARU_SERVANT);
        NPCS.put("nero", AllEntities.NERO_SERVANT);
        NPCS.put("caligula", AllEntities.CALIGULA_SERVANT);
        NPCS.put("consort_yu", AllEntities.CONSORT_YU_SERVANT);
        NPCS.put("enkidu", AllEntities.ENKIDU_SERVANT);
        NPCS.put("gilgamesh", AllEntities.GILGAMESH_SERVANT);
        NPCS.put("serenity", AllEntities.SERENITY_SERVANT);
        NPCS.put("hundred_face", AllEntities.HUNDRED_FACE_SERVANT);
        NPCS.put("ibaraki", AllEntities.IBARAKI_SERVANT);
        NPCS.put("roland", AllEntities.ROLAND_SERVANT);
        NPCS.put("tamamo", AllEntities.TAMAMO_SERVANT);
        NPCS.put("emiya", AllEntities.EMIYA_SERVANT);
        NPCS.put("paracelsus", AllEntities.PARACELSUS_SERVANT);
        NPCS.put("emiya_assassin", AllEntities.EMIYA_ASSASSIN_SERVANT);
        NPCS.put("chacha", AllEntities.CHACHA_SERVANT);
        NPCS.put("nobukatsu", AllEntities.NOBUKATSU_SERVANT);
        NPCS.put("okita", AllEntities.OKITA_SERVANT);
        NPCS.put("takeda", AllEntities.TAKEDA_SERVANT);
        NPCS.put("mori", AllEntities.MORI_SERVANT);
        NPCS.put("tristan", AllEntities.TRISTAN_SERVANT);
        NPCS.put("barghest", AllEntities.BARGHEST_SERVANT);
        NPCS.put("baobhan", AllEntities.BAOBHAN_SERVANT);
        NPCS.put("melusine", AllEntities.MELUSINE_SERVANT);
        NPCS.put("altria_caster", AllEntities.ALTRIA_CASTER_SERVANT);
        NPCS.put("habetrot", AllEntities.HABETROT_SERVANT);
        NPCS.put("morgan", AllEntities.MORGAN_SERVANT);
        NPCS.put("king_hassan", AllEntities.KING_HASSAN_SERVANT);
        NPCS.put("azrael", AllEntities.AZRAEL_SERVANT);
        NPCS.put("cu_lancer", AllEntities.CU_LANCER_SERVANT);
        NPCS.put("cu_caster", AllEntities.CU_CASTER_SERVANT);
        NPCS.put("cu_alter", AllEntities.CU_ALTER_SERVANT);
        NPCS.put("gawain", AllEntities.GAWAIN_SERVANT);
        NPCS.put("ryouma", AllEntities.RYOUMA_SERVANT);
        NPCS.put("leonidas", AllEntities.LEONIDAS_SERVANT);
        NPCS.put("daikokuten", AllEntities.DAIKOKUTEN_SERVANT);
    }

    /** Every servant id. */
    public static List<String> all() {
        // Returns an unmodifiable snapshot in registration order, so callers cannot change the
        // table through it.
        return List.copyOf(NPCS.keySet());
    }
}
