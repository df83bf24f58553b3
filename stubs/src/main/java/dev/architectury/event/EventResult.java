// Stand-in for the host class dev.architectury.event.EventResult: only the members this project calls.
package dev.architectury.event;

public class EventResult {
}
