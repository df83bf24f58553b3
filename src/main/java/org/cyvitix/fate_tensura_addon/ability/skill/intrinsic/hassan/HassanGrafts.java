package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TerritoryCreationSkill;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.network.HassanPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Body-part grafting for Self Modification: parts are harvested from a victim, installed into graft
 * positions, and applied as transient attribute modifiers via {@link #refresh}.
 * - A harvested part may carry one of the victim's skills (luck-rolled); otherwise it grafts the victim's
 * raw stats as the gap over the bearer's own, scaled by harvest quality.
 * - Eye parts may instead carry one of the victim's Mystic Eyes skills (luck-rolled).
 */
public final class HassanGrafts {
    /** The seven graft positions. The two eyes and the two legs are separate sockets. */
    public static final List<String> POSITIONS = List.of("arm", "eye1", "eye2", "leg1", "leg2", "skin", "heart");
    /**
     * Must equal POSITIONS.size(). It caps capacity and is reached once Self Modification is
     * mastered.
     */
    public static final int POSITION_COUNT = 7;
    public static final String GRAFTS = "Grafts";
    /** Flat EP cost to install a part. */
    public static final double GRAFT_COST = 20000;
        public static final int BASE_SLOTS = 2;
    public static final double FULL_POWER_EP = 1.0e7;
    /** A body part's graft slot. Eyes and legs each cover two positions ({@link Slot#positions()}). */
    public enum Slot  {
        ARM, EYE, LEG, SKIN, HEART;
        public String key(){return name().toLowerCase(Locale.ROOT); }
        /**
         * Out-of-range ordinals clamp instead of throwing: -1 gives ARM and 9 gives HEART.
         */
        public static Slot of(int ordinal){return values()[java.lang.Math.max(0,java.lang.Math.min(values().length-1,ordinal))];}
        /** The concrete positions this slot covers. */
        public List<String> positions(){
            return switch (this){
                case EYE -> List.of("eye1","eye2");
                case LEG -> List.of("leg1","leg2");
                default -> List.of(key());
            };
        }
    }
    public static Slot slotOf(String position){
        for (Slot slot:Slot.values())
        if (slot.positions().contains(position))return slot;
        // Any position not in POSITIONS falls back to the arm slot.
        return Slot.ARM; //unknown position
    }

    private HassanGrafts(){}
    /** Harvest quality tiers: the multiplier applied to a part's raw stat gain. */
    public static final double[] QUALITY={0.25,0.45, 0.65,0.85,1.0};
    public static final String[] QUALITY_KEYS={"poor","common","fine","excellent","perfect"};

    /** Which base stats a harvested part records per slot. */
    public static List<Holder<Attribute>> statsOf(Slot slot){
        return switch (slot){
            case ARM-> List.of(Attributes.ATTACK_DAMAGE, Attributes.ATTACK_SPEED);
            case EYE->List.of(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
            case LEG->List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH);
            case SKIN->List.of(Attributes.ARMOR,Attributes.ARMOR_TOUGHNESS);
            case HEART->List.of(Attributes.MAX_HEALTH, TensuraAttributes.MAX_SPIRITUAL_HEALTH, Attributes.KNOCKBACK_RESISTANCE);
        };
    }
 /** The victim's attribute value as recorded on a part; a non-player's movement speed is scaled down. */
         private static double playerScale(LivingEntity entity,Holder<Attribute>  attribute){
        double entityAttribute =entity.getAttribute(attribute)==null?0:entity.getAttributeValue(attribute);
        // Example: a non-player's movement speed of 0.25 is recorded as 0.1075.
        if(attribute.equals(Attributes.MOVEMENT_SPEED) &&!(entity instanceof Player))entityAttribute*=0.43;
        return entityAttribute;

        }

        /** A skill counts as Mystic Eyes if it declares {@link MagecraftCategory#MYSTIC_EYES} or its id contains mystic_eye. */
    public static boolean mysticEyes(ManasSkill skill){
        ResourceLocation id=skill.getRegistryName();
        return MagecraftCategory.of(skill)== MagecraftCategory.MYSTIC_EYES ||(id!=null && id.getPath().contains("mystic_eye"));
    }
        /** Rolls a harvest's quality tier (0-4). Luck raises the roll; a mastered Self Modification adds 10 more. */
    public static int rollQuality(LivingEntity harvester,int bonus){

        double roll=harvester.getRandom().nextDouble()*100.0+FateLuck.getLuckPercent(harvester);
        ManasSkillInstance instance = skill(harvester);
        if(instance!=null && instance.isMastered(harvester))roll+=10.0;
        // Example: a roll of 50, plus luck 20, plus 10 for mastery, makes 80, which is tier 2
        // (fine). The bonus is added after the tiering and capped at perfect.
        int tier=roll<30.0 ?0: roll<60?1:roll<85?2:roll<97?3:4;
        return java.lang.Math.min(4, tier+bonus);
        }
        /** Skills no body part can carry. */
    public static final TagKey<ManasSkill> NOT_GRAFTABLE=TagKey.create(SkillAPI.getSkillRegistryKey(), ResourceLocation.fromNamespaceAndPath("fate_tensura_addon","not_graftable"));
        public static final double SKILL_CHANCE=35.0,EYES_CHANCE=50;
        /** The skill a part may carry for {@code skill}, or null if it is opted out ({@link #NOT_GRAFTABLE}).
     * Territory-like skills map to Territory Creation. */
    @Nullable
    public static ManasSkill graftable(ManasSkill skill){

        ResourceLocation id =skill.getRegistryName();
        if (id==null)return null;
        // Checked first so Territory Creation maps to itself. Territory-like skills return before
        // the NOT_GRAFTABLE check, so that tag cannot exclude them.
        if(skill instanceof TerritoryCreationSkill)return skill;
        if (id.getPath().contains("territory")||id.getPath().equals("concert_stage"))
            return IntrinsicFateSkill.TERRITORY_CREATION.get();
        if(skill.createDefaultInstance().is(NOT_GRAFTABLE))return null;
        return skill;
    }
        /** Severs a part with the given quality; luck decides which skill, if any, it carries. */
    public static ItemStack harvest(LivingEntity victim,Slot slot,int quality,LivingEntity harvester){
        ItemStack part =harvest(victim,slot);
        CompoundTag tag=partData(part);
        tag.putInt("Quality",quality);
        List<String> skills=new java.util.ArrayList<>();
        // Type 8 is the NBT string tag, so entries of any other type are skipped.
        for (Tag skillId:tag.getList("Skills",8)) {
            ManasSkill skill =SkillAPI.getSkillRegistry().get(ResourceLocation.tryParse(skillId.getAsString()));
        // Territory-like skills can collapse into one Territory Creation entry, so entries are
        // deduplicated by id.
        ManasSkill kept = skill==null?null:graftable(skill);
        if (kept!=null && kept.getRegistryName()!=null && !skills.contains(kept.getRegistryName().toString()))
            skills.add(kept.getRegistryName().toString());
        }
        //luck decides whether the part carries one skill; otherwise it carries none
        double luck = FateLuck.getLuckPercent(harvester);

        ListTag carried=new ListTag();
        // The chance is capped at 75%. Example: luck 20 gives 35 + 20 = 55%.
        if(!skills.isEmpty() && harvester.getRandom().nextDouble()*100.0<java.lang.Math.min(75.0,SKILL_CHANCE +luck))
            carried.add(StringTag.valueOf(skills.get(harvester.getRandom().nextInt(skills.size()))));
        tag.put("Skills",carried);
        //raw stats are always recorded
        CompoundTag stats=new CompoundTag();
        // Stats are keyed by attribute registry id. An attribute the victim lacks is recorded as
        // 0.
        for (Holder<Attribute> stat: statsOf(slot))stat.unwrapKey().ifPresent(key ->stats.putDouble(key.location().toString(),playerScale(victim,stat)));
        tag.put("Stats",stats);
        //mystic eyes
        if (slot==Slot.EYE){
        List<String> owned=new java.util.ArrayList<>();
            for (ManasSkillInstance instance: SkillAPI.getSkillsFrom(victim).getLearnedSkills()){
                ResourceLocation id=instance.getSkill().getRegistryName();
                if (id!=null && mysticEyes(instance.getSkill())&&graftable(instance.getSkill())!=null)owned.add(id.toString());
            }
            ListTag eyes=new ListTag();
            // The eye roll is capped at 90%. When it hits, Skills is overwritten with just the
            // chosen eye skill, replacing any skill picked by the earlier roll.
            if (!owned.isEmpty() && harvester.getRandom().nextDouble()*100.0<java.lang.Math.min(90.0,EYES_CHANCE +luck)){
                String id=owned.get(harvester.getRandom().nextInt(owned.size()));
                eyes.add(StringTag.valueOf(id));
                ListTag only=new ListTag();
                only.add(StringTag.valueOf(id));
                tag.put("Skills",only);
             }
            tag.put("Eyes",eyes);
        }
        part.set(DataComponents.CUSTOM_DATA,CustomData.of(tag));
        return part;
    }
    /** What grafting {@code part} at {@code position} adds to {@code entity}'s stats: the gap between the donor's
 * recorded stat and the entity's own (without this position's existing flat modifier), scaled by quality.
 * Only positive gains are kept. */
public static CompoundTag statGain(LivingEntity entity,CompoundTag part,String position){

        CompoundTag out=new CompoundTag();
        if (!part.contains("Stats"))return out;
    // The quality index is clamped to 0-4, so a part with no Quality reads as poor (0.25).
    double power=QUALITY[java.lang.Math.max(0,java.lang.Math.min(4,part.getInt("Quality")))];
        CompoundTag stats = part.getCompound("Stats");
        List<Holder<Attribute>> statsOf = statsOf(slotOf(position));
        for (int i=0;i < statsOf.size();i++){
            Holder<Attribute> stat=statsOf.get(i);
            // An attribute without a registry key maps to "", which never matches a recorded stat.
            String id=stat.unwrapKey().map(k->k.location().toString()).orElse("");
            if(!stats.contains(id))continue;
            AttributeInstance attr= entity.getAttribute(stat);
            double mine=attr==null?0:attr.getValue();
            AttributeModifier old=attr==null?null:attr.getModifier(modifierId(position,i));
            // Only a flat modifier is taken back out, so re-grafting a stat part over the same
            // position measures the gap against the bearer's own value. Percentage bonuses from
            // the fixed table stay counted in "mine".
            if (old!=null && old.operation()== AttributeModifier.Operation.ADD_VALUE)mine-=old.amount();
            // Example: donor armor 20, bearer armor 8, fine quality 0.65 gives (20 - 8) * 0.65 =
            // 7.8. A donor no stronger than the bearer gives nothing, and a part with no gain at
            // all is a dud.
            double gain=(stats.getDouble(id)-mine)*power;
            if(gain>1e-4)out.putDouble(id,gain);
         }
        return out;
  }

        /** Creates a part item from {@code victim}, recording its name, type, EP and intrinsic skills. */
    public static ItemStack harvest(LivingEntity victim,Slot slot){
        CompoundTag tag=new CompoundTag();
        tag.putInt("Slot",slot.ordinal());
        tag.putString("Source", victim.getName().getString());
        tag.putString("SourceType", BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString());
        tag.putDouble("EP",java.lang.Math.max(0.0,TensuraStorages.getExistenceFrom(victim).getEP()));
        //record every intrinsic skill the victim has learned
        ListTag skills=new ListTag();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(victim).getLearnedSkills())
            if (instance.getSkill() instanceof Skill skill &&skill.getType()== Skill.SkillType.INTRINSIC){
                ResourceLocation id=skill.getRegistryName();
                if (id!=null)skills.add(StringTag.valueOf(id.toString()));
            }
        tag.put("Skills",skills);
        ItemStack part=new ItemStack(Fate_tensura_addon.GRAFT_PART.get());
        part.set(DataComponents.CUSTOM_DATA,CustomData.of(tag));
        return part;
    }

    public static CompoundTag partData(ItemStack stack){
        // The tag is a copy. Changes reach the item only when written back with set, as harvest
        // does.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
    /** Scales a donor's EP logarithmically to 0.1-1, reaching 1 at {@link #FULL_POWER_EP}. */
    public static double power(double ep){
        // Example: 1e7 EP gives 1.0 and 1e5 EP gives 5/7, about 0.71. Anything below about 5 EP,
        // including 0 or negative EP, gives the 0.1 floor.
        return java.lang.Math.max(0.1, java.lang.Math.min(1.0, java.lang.Math.log10(java.lang.Math.max(1.0, ep))/java.lang.Math.log10(FULL_POWER_EP)));
    }
    /** The entity's Self Modification skill instance, or null if it doesn't have it. */
    @Nullable public static ManasSkillInstance skill(LivingEntity entity){
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.SELF_MODIFICATION.get()).orElse(null);
    }
        /** The graft map, migrating the old single keys (eye to eye1, leg to leg1). */
     public static CompoundTag grafts(ManasSkillInstance instance){
        CompoundTag grafts=instance.getOrCreateTag().getCompound(GRAFTS);
         for (String[] old:new String[][]{{"eye","eye1"},{"leg","leg1"}}){ //migration before slot split
             // An old key moves only if the new key is free. The result is written back so the
             // migration is stored.
             if (grafts.contains(old[0]) && !grafts.contains(old[1])){
                 grafts.put(old[1],grafts.getCompound(old[0]));
                 grafts.remove(old[0]);
                 instance.getOrCreateTag().put(GRAFTS,grafts);
             }
         }
         return grafts;
     }
        /** How many parts can be held: a base of 2 that grows with mastery, all 7 once mastered. */
    public static int capacity(ManasSkillInstance instance,LivingEntity entity){

        if (instance.isMastered(entity))return POSITION_COUNT;
        double fraction=instance.getMaxMastery()<=0?0:java.lang.Math.max(0.0,instance.getMastery())/instance.getMaxMastery();
        // Example: half mastery gives 2 + (int)(0.5 * 5) = 4 parts. A max mastery of zero or less
        // keeps the base of 2.
        return java.lang.Math.min(POSITION_COUNT, BASE_SLOTS +(int)(fraction*(POSITION_COUNT-BASE_SLOTS)));
    }

    /** Grafts the held part into {@code position}, replacing what was there, charging EP, teaching the chosen
     * skill if any, and applying its stats. Only serverside. */
    public static void graft(ServerPlayer player,String skillId,String position){
        ManasSkillInstance instance = skill(player);
        ItemStack part = player.getMainHandItem();
        // Needs both the skill and a part in the main hand. Otherwise nothing changes and no EP is
        // checked.
        if(instance==null ||!part.is(Fate_tensura_addon.GRAFT_PART.get()))return;
        CompoundTag data =partData(part);
        //slot integrity: an arm part cannot graft onto a leg socket.
        Slot slot=Slot.of(data.getInt("Slot"));
        if (!slot.positions().contains(position))return;
        CompoundTag grafts=grafts(instance);
        // Replacing an occupied position needs no free capacity. Only a new position counts
        // against the limit.
        if (!grafts.contains(position)&&grafts.size()>=capacity(instance,player)){
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.self_modification.full").withStyle(ChatFormatting.RED),true);
            return;
        }
        //the chosen skill must be one the part carries
        List<String> offered=new java.util.ArrayList<>();
        for (Tag skill:data.getList("Skills",8))offered.add(skill.getAsString());
        // An empty id means a stat graft. Any other id must be one the part itself offers.
        if (!skillId.isEmpty()&&!offered.contains(skillId))return;
        //record the skill the part actually grants
       if (!skillId.isEmpty()){
        ManasSkill wanted=SkillAPI.getSkillRegistry().get(ResourceLocation.tryParse(skillId));
        ManasSkill kept=wanted==null?null:graftable(wanted);
           if (kept==null){
               player.displayClientMessage(Component.translatable("fate_tensura_addon.graft.not_graftable").withStyle(ChatFormatting.RED),true);
               return;
        }
        skillId= String.valueOf(kept.getRegistryName());
    }
      // This comes after every validation, so a rejected graft returns before the EP check.
      if (EnergyHelper.isOutOfEnergy(player,0,GRAFT_COST))return;
        //the stat gain is computed before the old graft is removed
        CompoundTag gain=data.contains("Stats")&&skillId.isEmpty()? statGain(player, data, position):new CompoundTag();
        // The old graft is removed before the new skill is learned. So grafting the same skill
        // over a position that taught it forgets it, then relearns it, and the new graft still
        // ends up Owned.
        remove(player,instance,position);
        CompoundTag graft=new CompoundTag();
        if (data.contains("Stats")){ //harvested parts record their mode, gain and quality
            graft.putString("Mode",skillId.isEmpty()?"stats":"skill");
            graft.put("Gain",gain);
            graft.putInt("Quality",data.getInt("Quality"));
            if (skillId.isEmpty()&& gain.isEmpty())
            player.displayClientMessage(Component.translatable("fate_tensura_addon.graft.dud").withStyle(ChatFormatting.GRAY),false);
        }
        graft.putString("Source",data.getString("Source"));
        graft.putString("SourceType",data.getString("SourceType"));
        graft.putDouble("EP",data.getDouble("EP"));
        graft.putString("Skill",skillId);
        boolean owned=false;
        if (!skillId.isEmpty()){
            ManasSkill granted=SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skillId));
            // Owned is true only when this graft taught the skill. A skill the player already had
            // is never forgotten when the graft comes off.
            if (granted!=null && SkillAPI.getSkillsFrom(player).getSkill(granted).isEmpty())owned=SkillAPI.getSkillsFrom(player).learnSkill(granted);
        }
        graft.putBoolean("Owned",owned);
        grafts.put(position,graft);
        instance.getOrCreateTag().put(GRAFTS,grafts);
        instance.addMasteryPoint(player);
        instance.markDirty();
        // The part is consumed only after the graft is stored.
        part.shrink(1);
        refresh(player);
      if (player.level() instanceof ServerLevel level){
           level.playSound(null, player.blockPosition(), SoundEvents.SLIME_BLOCK_PLACE,SoundSource.PLAYERS,1,0.6f);
          level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT,SoundSource.PLAYERS,0.8f,0.7f);
          level.sendParticles(new DustParticleOptions(new Vector3f(0.5f, 0.0f, 0.05f),1.2f),
           player.getX(), player.getY()+1, player.getZ(), 30, 0.3, 0.5, 0.3, 0);
      }
      player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.self_modification.grafted",
                      Component.translatable("fate_tensura_addon.graft.slot."+position),data.getString("Source"))
              .withStyle(ChatFormatting.DARK_RED),true);
      // Re-sends the menu so the client sees the new grafts and capacity.
      open(player);
    }
    private static void remove(LivingEntity entity,ManasSkillInstance instance,String position){
        CompoundTag grafts=grafts(instance);
        CompoundTag old =grafts.getCompound(position);
        //a skill taught by the graft is forgotten unless another position grants the same skill
        if(old.getBoolean("Owned") && !old.getString("Skill").isEmpty()){
            ResourceLocation id=ResourceLocation.tryParse(old.getString("Skill"));
            ManasSkill skill=id==null?null:SkillAPI.getSkillRegistry().get(id);
            // The skill is kept if any other position records the same skill id, whether or not
            // that position taught it.
            if (skill!=null && !grantedElsewhere(grafts,position,old.getString("Skill")))
                SkillAPI.getSkillsFrom(entity).forgetSkill(skill);
            else if (skill!=null)
                for (String p:POSITIONS)
                    if (!p.equals(position)&& grafts.getCompound(p).getString("Skill").equals(old.getString("Skill"))){
                        grafts.getCompound(p).putBoolean("Owned",true);
                        break;
                    }
        }
        grafts.remove(position);
        instance.getOrCreateTag().put(GRAFTS,grafts);
        clearStats(entity,position);
    }
    private static boolean grantedElsewhere(CompoundTag grafts,String except,String skill){
        for (String p:POSITIONS)if (!p.equals(except)&& grafts.getCompound(p).getString("Skill").equals(skill))return true;
        return false;
    }
    private record Bonus(Holder<Attribute> attribute,double amount,AttributeModifier.Operation op){}

/** The stat bonuses a part without a graft mode installs, at {@code power} (0.1-1 by the donor's EP). */
private static List<Bonus> bonuses(Slot slot,double power){
        return switch (slot){
            case ARM->List.of(
                    new Bonus(Attributes.ATTACK_DAMAGE,0.50*power, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new Bonus(Attributes.ATTACK_SPEED,0.30*power, AttributeModifier.Operation.ADD_VALUE));
            case EYE->List.of(
                    new Bonus(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,10.0*power,AttributeModifier.Operation.ADD_VALUE),
                    new Bonus(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE,15.0*power,AttributeModifier.Operation.ADD_VALUE));
            case LEG->List.of(
                    new Bonus(Attributes.MOVEMENT_SPEED,0.25*power, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new Bonus(Attributes.JUMP_STRENGTH,0.10*power, AttributeModifier.Operation.ADD_VALUE),
                    new Bonus(Attributes.SAFE_FALL_DISTANCE,3.0*power, AttributeModifier.Operation.ADD_VALUE));
            case SKIN->List.of(
                    new Bonus(Attributes.ARMOR,8.0*power, AttributeModifier.Operation.ADD_VALUE),
                    new Bonus(Attributes.ARMOR_TOUGHNESS,4.0*power, AttributeModifier.Operation.ADD_VALUE));
            case HEART->List.of(
                    new Bonus(Attributes.MAX_HEALTH,0.5*power, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new Bonus(Attributes.KNOCKBACK_RESISTANCE,0.3*power, AttributeModifier.Operation.ADD_VALUE));
        };
    }
    /** Each position owns one modifier id per stat index. */
    private static ResourceLocation modifierId(String position,int i){
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon","graft_"+position+"_"+i);
    }
    private static void clearStats(LivingEntity entity,String position){
        List<Holder<Attribute>> all=new java.util.ArrayList<>();
        for (Bonus bonus: bonuses(slotOf(position),1))all.add(bonus.attribute());
        all.addAll(statsOf(slotOf(position)));
        for (Holder<Attribute> stat:all){
            AttributeInstance attr=entity.getAttribute(stat);
            // Four ids per attribute cover the longest lists, the three heart stats and the three
            // leg bonuses. This bound must stay at least the longest list in statsOf or bonuses,
            // or stale modifiers survive removal.
            if (attr!=null)for (int i=0;i<4;i++)attr.removeModifier(modifierId(position,i));
        }
    }
    /** Reapplies every graft's transient modifiers on {@code entity} from the current grafts map. */

    public static void refresh(LivingEntity entity){
        ManasSkillInstance instance = skill(entity);
        CompoundTag grafts = instance==null?new CompoundTag():grafts(instance);
        for (String position : POSITIONS){
            // An empty position is cleared every time, so a removed graft leaves no modifiers
            // behind.
            if (!grafts.contains(position)){clearStats(entity,position);continue;}
            CompoundTag graft=grafts.getCompound(position);
            if (graft.contains("Mode")){
                //harvested: only stat grafts apply their stored gain, as flat modifiers
                clearStats(entity,position);
                if (!graft.getString("Mode").equals("stats"))continue;
                CompoundTag gain=graft.getCompound("Gain");
                List<Holder<Attribute>> statsOf = statsOf(slotOf(position));
                for (int i=0;i<statsOf.size();i++){
                    String id=statsOf.get(i).unwrapKey().map(k->k.location().toString()).orElse("");
                    AttributeInstance attr= entity.getAttribute(statsOf.get(i));
                    if (attr!=null && gain.contains(id))
                        attr.addOrUpdateTransientModifier(new AttributeModifier(modifierId(position,i),gain.getDouble(id), AttributeModifier.Operation.ADD_VALUE));
                }
                continue;
            }
            // Grafts without a Mode use the fixed bonus table, scaled by the donor's EP rather
            // than by quality. These grafts have no Stats and so no quality-based gain.
            List<Bonus> bonuses= bonuses(slotOf(position),power(graft.getDouble("EP")));
            for (int i=0;i<bonuses.size();i++){
                Bonus bonus=bonuses.get(i);
                AttributeInstance attr=entity.getAttribute(bonus.attribute());
                if (attr!=null)
                    attr.addOrUpdateTransientModifier(new AttributeModifier(modifierId(position,i),bonus.amount(),bonus.op()));
            }
        }
        //remove modifiers left under the old single eye/leg ids
        for (String old:new String[]{"eye","leg"}) for (int i=0;i<3;i++)
            for (Holder<Attribute> attribute: List.of(Attributes.MOVEMENT_SPEED,Attributes.JUMP_STRENGTH,Attributes.SAFE_FALL_DISTANCE, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE)){
                AttributeInstance attr=entity.getAttribute(attribute);
                if (attr!=null)attr.removeModifier(modifierId(old,i));
            }
        //keep health within the new max
        if(entity.getHealth()>entity.getMaxHealth())entity.setHealth(java.lang.Math.min(entity.getHealth(),entity.getMaxHealth()));

    }
    /** Sends the grafts menu data to {@code player}: grafted parts, capacity, cost and, if a part is held,
 * a stat preview for each position it covers. */
   public static void open(ServerPlayer player){
    ManasSkillInstance instance=skill(player);
    if (instance==null)return;
    CompoundTag data=new CompoundTag();
    data.put(GRAFTS,grafts(instance).copy());
    data.putInt("Capacity",capacity(instance,player));
    data.putDouble("Cost",GRAFT_COST);
    ItemStack held =player.getMainHandItem();
    if (held.is(Fate_tensura_addon.GRAFT_PART.get())){
        CompoundTag part=partData(held);
        data.put("Part",part);
        CompoundTag preview=new CompoundTag();
        // A two-socket part previews both of its positions.
        for (String position:Slot.of(part.getInt("Slot")).positions())
            preview.put(position,statGain(player,part,position));
        data.put("Preview",preview);
    }
    PacketDistributor.sendToPlayer(player,new HassanPayloads.OpenGrafts(data));
    }
}
