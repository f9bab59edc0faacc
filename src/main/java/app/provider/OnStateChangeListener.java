package app.provider;

public final class OnStateChangeListener implements ComponentHost.StateListener {

    public final ComponentHost owner;

    public OnStateChangeListener(ComponentHost parent) {
        owner = parent;
    }

    @Override
    public final void onStateChanged(boolean inBackground) {
        ComponentHost owner = this.owner;
        // Only a move to the foreground activates the state controller; a move to the background
        // does nothing.
        if (!inBackground) {
            owner.stateController.get().activate();
            return;
        }
    }
}
