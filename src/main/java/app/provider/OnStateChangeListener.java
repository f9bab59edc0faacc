/*
 * Listens to the owning host's state: when the host returns to the foreground, it activates the
 * controller taken from the host's stateController, and background changes do nothing.
 */
package app.provider;

public final class OnStateChangeListener implements ComponentHost.StateListener {

    public final ComponentHost owner;

    public OnStateChangeListener(ComponentHost parent) {
        owner = parent;
    }

    @Override
    public final void onStateChanged(boolean inBackground) {
        if (!inBackground) {
            this.owner.stateController.get().activate();
            return;
        }
    }
}
