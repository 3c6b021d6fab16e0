package net.sourceforge.quanevio.remote;

public interface CoreControl {

    /**
     * Blocks the calling thread while execution is paused.
     * @throws InterruptedException
     */
    public abstract void waitNotPaused() throws InterruptedException;

    /**
     * Updates the 'paused' flag, pausing again if a single step was requested.
     */
    public abstract void updatePause();

    /**
     * Iterates over the registered scripts and evaluates them.
     * If a script throws an exception, it will be unregistered.
     */
    public abstract void runScripts();

    /**
     * Returns whether a job termination was requested and resets the request.
     */
    public abstract boolean checkAndResetJobTermination();

}
