/*
 * Bundles a host's identifier with a class-keyed map of its components and a provider for its
 * state controller. Components are found by their exact class key, so one registered under an
 * interface is reached only through that interface's class.
 */
package app.provider;

import java.util.HashMap;
import java.util.Map;

import app.callback.ValueProvider;

/**
 * Holds an identifier, the components registered by their class, and the controller activated
 * when the host comes to the foreground.
 */
public class ComponentHost {

    /** Hears the host move between foreground and background. */
    public interface StateListener {
        void onStateChanged(boolean inBackground);
    }

    /** Controller whose activate() runs when the host comes to the foreground. */
    public interface StateController {
        void activate();
    }

    public final String identifier;
    public final ValueProvider<StateController> stateController;
    /**
     * A HashMap: one component per class key, so putting a second one under the same class
     * replaces the first.
     */
    public final Map<Class<?>, Object> components = new HashMap<>();

    public ComponentHost(String identifier, ValueProvider<StateController> stateController) {
        this.identifier = identifier;
        this.stateController = stateController;
    }

    public String getIdentifier() {
        return identifier;
    }
}
