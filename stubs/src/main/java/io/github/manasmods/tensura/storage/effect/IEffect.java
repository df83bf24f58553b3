// Stand-in for Tensura's IEffect: lingering wounds on an entity (severance, which caps healing, and when it fades).
package io.github.manasmods.tensura.storage.effect;

public class IEffect {
    private float severanceAmount;
    private int severanceRemoveTime;

    public float getSeveranceAmount() { return severanceAmount; }

    public void setSeveranceAmount(float amount) { this.severanceAmount = Math.max(0, amount); }

    public void increaseSeveranceAmount(float amount) { setSeveranceAmount(severanceAmount + amount); }

    /** Ticks until the severance is removed. */
    public int getSeveranceRemoveTime() { return severanceRemoveTime; }

    public void setSeveranceRemoveTime(int ticks) { this.severanceRemoveTime = Math.max(0, ticks); }

    /** The host syncs a dirty storage to clients; here both sides share it, so nothing is sent. */
    public void markDirty() {
    }
}
