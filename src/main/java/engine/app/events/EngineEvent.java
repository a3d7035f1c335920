/*
 * Carries one event name, fixed at construction; any string, null included, is accepted.
 */
package engine.app.events;

/**
 * A named engine event, handed to EngineApplication.dispatchEvent.
 */
public class EngineEvent {
    public final String name;

    public EngineEvent(String name) {
        this.name = name;
    }
}
