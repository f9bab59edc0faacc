/*
 * Each get call builds a new value from mPrimary and mSecondary: kind 0 makes a SettingsStore for
 * a host, kind 1 runs a ModuleTask on a registry's executor, and every other kind makes a
 * NamedStore.
 */
package app.provider;

import android.content.Context;

import app.callback.ValueProvider;
import app.component.ComponentModule;
import app.component.ComponentRegistry;
import app.component.ModuleTask;
import app.events.EventPublisher;
import app.settings.SettingsStore;
import app.storage.NamedStore;

/** Creates one of several values, chosen by the kind given at construction. */
public final class ProviderFactory implements ValueProvider {

    public final int mKind;

    public final Object mPrimary;
    public final Object mSecondary;

    public ProviderFactory(Context context, String choice) {
        // Kind 2 matches no case, so this constructor always yields a NamedStore named by choice.
        mKind = 2;
        mSecondary = context;
        mPrimary = choice;
    }

    /**
     * The argument types must match the kind because get casts them, and a mismatch throws
     * ClassCastException.
     */
    public ProviderFactory(int kind, Object primary, Object secondary) {
        mKind = kind;
        mPrimary = primary;
        mSecondary = secondary;
    }

    @Override
    public final Object get() {
        switch (mKind) {
            default:
                return new NamedStore((Context)mSecondary, (String)mPrimary);
            case 0:
                ComponentHost host = (ComponentHost)mPrimary;
                Context context = (Context)mSecondary;
                // The store receives the host's identifier and the EventPublisher registered in
                // the host's components.
                return new SettingsStore(context, host.getIdentifier(), (EventPublisher)host.components.get(EventPublisher.class));
            case 1:
                ComponentModule module = (ComponentModule)mPrimary;
                ComponentRegistry registry = (ComponentRegistry)mSecondary;
                // Returns whatever the executor's execute call returns, not the module itself.
                return registry.executor.execute(
                    new ModuleTask(registry, module));
        }
    }
}
