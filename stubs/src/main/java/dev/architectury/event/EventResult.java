// Stand-in for Architectury's EventResult: a listener's verdict (pass on, or stop with true/false/default).
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);

    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    public static EventResult pass() { return PASS; }

    public static EventResult interruptFalse() { return FALSE; }

    /** Whether later listeners are skipped. */
    public boolean interruptsFurtherEvaluation() { return interrupts; }

    public boolean isFalse() { return Boolean.FALSE.equals(value); }
}
