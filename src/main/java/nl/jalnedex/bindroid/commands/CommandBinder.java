/*
 * Wires a Command to a view's click listener, so that each click runs the command's
 * before-listeners, then the command, then its after-listeners when it reports completion.
 */
package nl.jalnedex.bindroid.commands;

import android.view.View;

/**
 * Binds a command to the clicks of a view.
 */
public class CommandBinder {

    /**
     * A click asks the command's listeners first, then invokes the command with the view as sender;
     * when the command reports it is done the listeners hear it afterwards.
     */
    public static void bind(View view, final Command command) {
        // setOnClickListener replaces any click listener the view already had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits: a vetoed click never reaches Invoke, and when Invoke
                // returns false, calling invokeListeners is left to the command.
                if (command.invokeBeforeListeners() && command.Invoke(v)) {
                    command.invokeListeners();
                }
            }
        });
    }
}
