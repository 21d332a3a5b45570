package app.events;

import java.util.EventListener;

/**
 * Event listener interface.
 */
public interface AppEventListener extends EventListener {
}
