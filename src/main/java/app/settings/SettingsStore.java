/*
 * Opens the host's private preferences file, named by its identifier, and keeps the host's event
 * publisher beside it.
 */
package app.settings;

import android.content.Context;

import app.events.EventPublisher;
import app.storage.NamedStore;

/**
 * The settings of one component host, stored under its identifier, with the publisher it
 * registered.
 */
public final class SettingsStore extends NamedStore {
    public final EventPublisher publisher;

    public SettingsStore(Context context, String identifier, EventPublisher publisher) {
        super(context, identifier);
        this.publisher = publisher;
    }
}
