/*
 * Checks ProviderFactory: what each constructor builds, and the listener that activates the host's
 * state controller. A shared ComponentHost named "main" records each activation in a list.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import app.component.ComponentRegistry;
import app.component.ModuleTask;
import app.events.EventPublisher;
import app.settings.SettingsStore;
import app.storage.NamedStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderFactoryTest {
    final Context context = RuntimeEnvironment.getApplication();
    final List<String> activations = new ArrayList<>();
    /**
     * The supplier returns a controller that appends "activated" whenever it is activated, so the
     * tests can count activations.
     */
    final ComponentHost host = new ComponentHost("main", () -> () -> activations.add("activated"));

    @Test
    public void getBuildsTheValueOfEachKind() {
        // The name constructor builds a NamedStore over the private SharedPreferences file with
        // that name, so writes through it show up in the context's own copy.
        NamedStore store = (NamedStore) new ProviderFactory(context, "quiz").get();
        store.preferences.edit().putInt("count", 3).commit();
        assertEquals(3, context.getSharedPreferences("quiz", Context.MODE_PRIVATE).getInt("count", 0));

        EventPublisher publisher = new EventPublisher() {};
        host.components.put(EventPublisher.class, publisher);
        // Kind 0 builds a SettingsStore from the host's name and the EventPublisher registered
        // with the host.
        SettingsStore settings = (SettingsStore) new ProviderFactory(0, host, context).get();
        assertEquals("main", settings.name);
        assertSame(publisher, settings.publisher);

        List<ModuleTask> run = new ArrayList<>();
        // The registry's runner records each task before running it, so the test can see that
        // building went through it.
        ComponentRegistry registry = new ComponentRegistry(task -> {
            run.add(task);
            return task.get();
        });
        // Kind 1 asks the module with this registry. The module answers "built" only for that
        // exact registry, and the build runs through the registry once.
        Object component = new ProviderFactory(1, (app.component.ComponentModule) r -> r == registry ? "built" : null, registry).get();
        assertEquals("built", component);
        assertEquals(1, run.size());
    }

    @Test
    public void onlyTheForegroundActivatesTheStateController() {
        OnStateChangeListener listener = new OnStateChangeListener(host);
        // Passing true leaves the controller alone. Only false activates it, once.
        listener.onStateChanged(true);
        assertEquals(0, activations.size());
        listener.onStateChanged(false);
        assertEquals(1, activations.size());
    }

    @Test
    public void detailedExceptionRefusesAnEmptyMessage() {
        // A nonempty detail becomes the message, while an empty one is refused with
        // IllegalArgumentException.
        assertEquals("no deck", new DetailedException("no deck").getMessage());
        assertEquals("Detail message must not be empty",
                assertThrows(IllegalArgumentException.class, () -> new DetailedException("")).getMessage());
    }
}
