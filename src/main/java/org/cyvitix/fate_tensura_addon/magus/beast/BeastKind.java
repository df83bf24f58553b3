/*
 * Defines each beast species as one constant row of rank, movement, hostility, mount mode, pack
 * bounds, base stats and render scale. `attributes()` turns a row into an attribute builder,
 * adding toughness, step height and knockback resistance that depend only on rank. `type()` maps
 * each constant to its registered entity type, and `of()` reverses that lookup. Both go through
 * the `AllEntities` suppliers, so they need the entity registry to be populated first.
 */
package org.cyvitix.fate_tensura_addon.magus.beast;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/// One beast species: its rank, how it moves, how it fights, and who may mount it.
public enum BeastKind {
    //                id              rank          move   hostile mnt   pack  hp    atk  armr spd   fly   scale
    SHANSHAN    ("shanshan",     Rank.MAGICAL,  Move.FLY,  false,Mount.NONE,0,0, 40,  5,   2,  .30, .70,  .55f),
    /**
     * The fly column is 0 for non-flyers, and `attributes()` ignores it for any kind whose move is
     * not FLY.
     */
    BUNYIP      ("bunyip",       Rank.PHANTASMA,Move.SWIM, true, Mount.NONE,0,0, 260,18,   8,  .28,  0,   1.10f),
    DEMON_BOAR  ("demon_boar",   Rank.PHANTASMA,Move.WALK, true, Mount.NONE,0,0, 220,20,  10,  .32,  0,   1.0f),
    /**
     * The pack columns are the only per-row data not read by `attributes()`; they are exposed
     * through `packMin()` and `packMax()`.
     */
    DYAVOL_TRON ("dyavol_tron",  Rank.PHANTASMA,Move.WALK, true, Mount.NONE,1,2, 300,18,  10,  .28,  0,   1.35f),
    AMMIT       ("ammit",        Rank.DIVINE,   Move.WALK, true, Mount.NONE,0,0, 900,30,  20,  .30,  0,   1.40f),
    CERBERUS    ("cerberus",     Rank.DIVINE,   Move.WALK, true, Mount.GROUND,0,0,1000,30, 16,  .32,  0,   1.90f),
    NEMEAN_LION ("nemean_lion",  Rank.DIVINE,   Move.WALK, true, Mount.NONE,0,0, 800,28,  18,  .34,  0,   1.40f),
    QUETZALCOATL("quetzalcoatl", Rank.DIVINE,   Move.FLY,  false,Mount.AIR,  0,0, 700,22,  10,  .30, .90,  1.80f),
    SIBUXIANG   ("sibuxiang",    Rank.DIVINE,   Move.FLY,  false,Mount.AIR,  0,0, 600,18,  12,  .34, .80,  .85f),
    /**
     * Pack min and max equal at 1 here, so `packMin()` and `packMax()` both return 1.
     */
    DIVINE_BULL ("divine_bull",  Rank.DIVINE,   Move.FLY,  false,Mount.AIR,  1,1, 650,24,  18,  .30, .80,  .90f);

    /**
     * Rank alone selects armour toughness, knockback resistance and step height in `attributes()`.
     */
    public enum Rank { MAGICAL, PHANTASMA, DIVINE }
    public enum Move { WALK, FLY, SWIM }
    /// Who may climb this beast and how it carries them.
    public enum Mount { NONE, GROUND, AIR }

    private final String id;
    private final Rank rank;
    private final Move move;
    private final boolean hostile;
    private final Mount mount;
    private final int packMin;
    private final int packMax;
    private final double health;
    private final double attack;
    private final double armour;
    private final double speed;
    private final double flySpeed;
    private final float scale;

    BeastKind(String id, Rank rank, Move move, boolean hostile, Mount mount, int packMin, int packMax,
              double health, double attack, double armour, double speed, double flySpeed, float scale) {
        this.id = id;
        this.rank = rank;
        this.move = move;
        this.hostile = hostile;
        this.mount = mount;
        this.packMin = packMin;
        this.packMax = packMax;
        this.health = health;
        this.attack = attack;
        this.armour = armour;
        this.speed = speed;
        this.flySpeed = flySpeed;
        this.scale = scale;
    }

    public String id() { return this.id; }
    public Rank rank() { return this.rank; }
    public Move move() { return this.move; }
    /**
     * Derived from `move`, so `flies()` and the FLYING_SPEED branch in `attributes()` always
     * agree.
     */
    public boolean flies() { return this.move == Move.FLY; }
    public boolean hostile() { return this.hostile; }
    public Mount mount() { return this.mount; }
    public int packMin() { return this.packMin; }
    public int packMax() { return this.packMax; }
    public float scale() { return this.scale; }

    /**
     * Builds on the shared mob base and layers the row's stats on top. For example, CERBERUS
     * (DIVINE) gets toughness 8, knockback resistance 0.9 and step height 1.5. SHANSHAN (MAGICAL)
     * gets 0, 0 and 1.0, while PHANTASMA kinds get 4, 0.6 and 1.5.
     */
    public AttributeSupplier.Builder attributes() {
        var b = BeastEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, this.health)
                .add(Attributes.ATTACK_DAMAGE, this.attack)
                .add(Attributes.ARMOR, this.armour)
                .add(Attributes.ARMOR_TOUGHNESS, this.rank == Rank.DIVINE ? 8.0 : this.rank == Rank.PHANTASMA ? 4.0 : 0.0)
                .add(Attributes.MOVEMENT_SPEED, this.speed)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, this.rank == Rank.MAGICAL ? 1.0 : 1.5)
                .add(Attributes.KNOCKBACK_RESISTANCE, this.rank == Rank.DIVINE ? 0.9 : this.rank == Rank.PHANTASMA ? 0.6 : 0.0);
        // Only FLY kinds get FLYING_SPEED. SHANSHAN receives 0.70, while BUNYIP's 0 is never
        // added.
        if (this.flies()) {
            b.add(Attributes.FLYING_SPEED, this.flySpeed);
        }
        return b;
    }

    public EntityType<BeastEntity> type() {
        // The switch has no default, so adding a constant without a matching case stops the code
        // from compiling.
        return switch (this) {
            case SHANSHAN -> AllEntities.SHANSHAN.get();
            case BUNYIP -> AllEntities.BUNYIP.get();
            case DEMON_BOAR -> AllEntities.DEMON_BOAR.get();
            case DYAVOL_TRON -> AllEntities.DYAVOL_TRON.get();
            case AMMIT -> AllEntities.AMMIT.get();
            case CERBERUS -> AllEntities.CERBERUS.get();
            case NEMEAN_LION -> AllEntities.NEMEAN_LION.get();
            case QUETZALCOATL -> AllEntities.QUETZALCOATL.get();
            case SIBUXIANG -> AllEntities.SIBUXIANG.get();
            case DIVINE_BULL -> AllEntities.DIVINE_BULL.get();
        };
    }

    /**
     * Linear scan over all constants. A type that matches none returns SHANSHAN, so callers cannot
     * tell an unknown type from a real shanshan.
     */
    public static BeastKind of(EntityType<?> type) {
        // Compares by identity, relying on each registered EntityType being a single instance.
        for (var k : values()) if (k.type() == type) return k;
        return SHANSHAN;
    }
}
