/*
 * Lets a worker hand a result to code that runs later, for example on the UI thread. Call
 * setResult before run, since run passes whatever is stored, and null if nothing was set.
 */
package nl.jalnedex.core.api;

/**
 * A Runnable that carries a result: setResult stores it, and run() (e.g. posted to a Handler)
 * passes the stored result to runWithResult. The result stays stored until the next setResult.
 */
public abstract class TypedRunnable<T> implements Runnable {
    private T result;

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public void run() {
        runWithResult(result);
    }

    protected abstract void runWithResult(T result);
}
