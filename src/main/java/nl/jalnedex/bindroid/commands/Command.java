/*
 * Lets a view model expose an action that views can trigger. A subclass implements Invoke, and the
 * CommandListeners registered here are asked before it runs and told after it has run.
 * CommandBinder drives the sequence: it calls invokeBeforeListeners, then Invoke, then
 * invokeListeners when Invoke returns true. A command that finishes later calls invokeListeners
 * itself.
 */
package nl.jalnedex.bindroid.commands;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An action of a view model that a view can be bound to with CommandBinder. Listeners hear before
 * the action runs (and may stop it) and after it has run.
 */
public abstract class Command {

    /**
     * Kept in registration order; a listener added twice is called twice, and remove drops only
     * its first entry.
     */
    private final List<CommandListener> mListeners = new ArrayList<>();

    /**
     * Runs the action.
     *
     * @return true when the action is done, so the listeners' onAfterInvoke runs at once; false
     * when it is not (yet) done, e.g. while it waits for a server, which then calls
     * invokeListeners itself
     */
    public abstract boolean Invoke(View sender, Object... args);

    public void addCommandListener(CommandListener listener) {
        mListeners.add(listener);
    }

    public void removeCommandListener(CommandListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Asks every listener whether the action may run; all are asked, each one can stop it.
     */
    boolean invokeBeforeListeners() {
        boolean proceed = true;
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException; &= does not short-circuit, so later listeners
        // are still asked after a veto.
        for (CommandListener listener : new ArrayList<>(mListeners)) {
            proceed &= listener.onBeforeInvoke();
        }
        return proceed;
    }

    /**
     * Tells every listener that the action has run.
     */
    public void invokeListeners() {
        for (CommandListener listener : new ArrayList<>(mListeners)) {
            listener.onAfterInvoke();
        }
    }
}
