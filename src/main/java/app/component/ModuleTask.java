/*
 * Binds a module to a registry, so the module's creation can be deferred and later run through get
 * as a ValueProvider.
 */
package app.component;

import app.callback.ValueProvider;

/**
 * Runs one module against its registry; get() returns what the module yields.
 */
public final class ModuleTask implements ValueProvider<Object> {
    public final ComponentRegistry registry;
    public final ComponentModule module;

    public ModuleTask(ComponentRegistry registry, ComponentModule module) {
        this.registry = registry;
        this.module = module;
    }

    @Override
    public final Object get() {
        // Nothing is cached: each call runs module.create again.
        return module.create(registry);
    }
}
