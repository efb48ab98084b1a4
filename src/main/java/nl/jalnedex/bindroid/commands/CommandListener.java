/*
 * Base callback pair that Command calls from invokeBeforeListeners and invokeListeners; a plain
 * instance vetoes nothing and does nothing afterwards.
 */
package nl.jalnedex.bindroid.commands;

/**
 * Listens to a Command. Override what is needed: by default the command may run and nothing
 * happens after it.
 */
public class CommandListener {

    /**
     * @return false to stop the command from running
     */
    public boolean onBeforeInvoke() {
        return true;
    }

    public void onAfterInvoke() {
    }
}
