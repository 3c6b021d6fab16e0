/*
 * Serves the remote control operations over RMI. Pause, step, run and job termination go to a
 * DefaultCoreControl, listener registration goes to a StateChangeManager that the core control
 * shares, and script evaluation runs here as a background task. At most one evaluation is held at
 * a time, in evalTaskRef: startEvaluation fills it, and either the task's completion or
 * cancelEvaluation empties it. Listeners hear notifyEvaluating(true) before the task is submitted,
 * then the script output if it finishes uncancelled, then notifyEvaluating(false) once for that
 * task. Rejected requests come back as error results rather than exceptions.
 */
package net.sourceforge.quanevio.remote;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultExecutionControl extends UnicastRemoteObject implements ExecutionControl, RemoteControl {
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(DefaultExecutionControl.class);

    /**
     * The same manager is given to the core control, so its notifications and the evaluation
     * notifications reach one listener list.
     */
    private final StateChangeManager stateChangeManager = new StateChangeManager();
    private final DefaultCoreControl coreControl = new DefaultCoreControl(stateChangeManager);

    /**
     * Holds the running evaluation, or null when there is none. Compare-and-set on it allows only
     * one evaluation at a time, and lets cancellation and completion race without both clearing
     * it.
     */
    private final AtomicReference<EvalTask> evalTaskRef = new AtomicReference<EvalTask>();
    private final ExecutorService evalExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            // A daemon thread, so that an idle or running evaluation does not keep the program alive
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    });

    public DefaultExecutionControl(int port) throws RemoteException {
        // Exports this object on the given port, so remote clients reach it through RMI.
        super(port);
    }

    public CoreControl getCoreControl() { return coreControl; }

    /**
     * The object itself is the remote interface, so callers get the exported instance.
     */
    public RemoteControl getRemoteControl() { return this; }

    public RemoteResult<Boolean> registerListener(StateChangeListener listener) throws RemoteException {
        return stateChangeManager.registerListener(listener);
    }

    public RemoteResult<Boolean> unregisterListener(StateChangeListener listener) throws RemoteException {
        return stateChangeManager.unregisterListener(listener);
    }

    public RemoteResult<Boolean> isPaused() throws RemoteException { return RemoteResult.createOk(coreControl.isPaused()); }
    public RemoteResult<Boolean> step() throws RemoteException {
        // The boolean from setStep is read as whether the core was paused: a step is granted only
        // from the paused state, otherwise the call is rejected as already running.
        final boolean wasPaused = coreControl.setStep();
        return wasPaused
                ? RemoteResult.createOk(true)
                : RemoteResult.createError("Already running.");
    }
    public RemoteResult<Boolean> run() throws RemoteException {
        // Resuming from pause succeeds; if setPaused(false) reports that it was not paused, the
        // call fails as already running.
        final boolean wasPaused = coreControl.setPaused(false);
        return wasPaused
                ? RemoteResult.createOk(true)
                : RemoteResult.createError("Already running.");
    }
    public RemoteResult<Boolean> pause() throws RemoteException {
        // The reverse mapping to run: a previous paused state of true means there was nothing to
        // do.
        final boolean wasPaused = coreControl.setPaused(true);
        return wasPaused
                ? RemoteResult.createError("Already paused.")
                : RemoteResult.createOk(true);
    }
    public RemoteResult<Boolean> terminateJob() throws RemoteException {
        // Fails when the termination flag was already set, so a repeated request is reported as an
        // error.
        final boolean alreadySet = coreControl.setJobTermination(true);
        return alreadySet
                ? RemoteResult.createError("Already terminating job.")
                : RemoteResult.createOk(true);
    }

    /**
     * True from the moment startEvaluation stores a task until cancelEvaluation or the task's
     * completion clears it.
     */
    public RemoteResult<Boolean> isEvaluating() throws RemoteException { return RemoteResult.createOk(evalTaskRef.get() != null); }

    /**
     * Wraps one script evaluation through GroovySpy and reports its outcome to listeners from
     * done(), which FutureTask calls after normal completion, failure or cancellation.
     */
    private static class EvalTask extends FutureTask<String> {
        private final StateChangeManager stateChangeManager;
        private final AtomicReference<EvalTask> evalTaskRef;
        public EvalTask(final String script, StateChangeManager stateChangeManager, AtomicReference<EvalTask> evalTaskRef) {
            super(new Callable<String>() {
                public String call() throws Exception {
                    return GroovySpy.INSTANCE.evaluate(script);
                }
            });
            this.stateChangeManager = stateChangeManager;
            this.evalTaskRef = evalTaskRef;
        }

        @Override
        protected void done() {
            log.debug("Script evaluation done: cancelled = " + isCancelled());
            // A cancelled task sends no result; listeners only learn that evaluation stopped.
            if (!isCancelled()) {
                String result;
                // A script failure is sent to listeners as the exception's message in place of
                // output.
                try {
                    result = get();
                } catch (Exception e) {
                    log.error("Script evaluation failed.", e);
                    result = e.getMessage();
                }
                log.debug("Script result: " + result);
                final String res = result;
                stateChangeManager.notifyListeners(new StateChangeManager.Notifier() {
                    public void notifyListener(StateChangeListener listener) throws RemoteException {
                        listener.notifyEvaluationResult(res);
                    }
                });
            }
            // Clears the reference only if it still holds this task. If cancelEvaluation has
            // already taken it, or a newer evaluation has replaced it, neither the reference nor
            // the listeners are touched, so the false notice is not repeated.
            if (evalTaskRef.compareAndSet(this, null)) {
                stateChangeManager.notifyListeners(new StateChangeManager.Notifier() {
                    public void notifyListener(StateChangeListener listener) throws RemoteException {
                        listener.notifyEvaluating(false);
                    }
                });
            }
        }
    }

    public RemoteResult<Boolean> startEvaluation(final String script) throws RemoteException {
        final EvalTask evalTask = new EvalTask(script, stateChangeManager, evalTaskRef);
        // Succeeds only when no evaluation is held; otherwise the task just built is dropped
        // without running.
        if (evalTaskRef.compareAndSet(null, evalTask)) {
            stateChangeManager.notifyListeners(new StateChangeManager.Notifier() {
                // Read when the notifier is built, just after the swap, so it is normally true.
                private final boolean evaluating = evalTaskRef.get() != null;
                public void notifyListener(StateChangeListener listener) throws RemoteException {
                    listener.notifyEvaluating(evaluating);
            } });
            // Submitted after the notice, so listeners see evaluating true before done() can send
            // the result and false.
            evalExecutor.execute(evalTask);
            return RemoteResult.createOk(true);
        } else {
            return RemoteResult.createError("Already evaluating a script.");
        }
    }

    public RemoteResult<Boolean> cancelEvaluation() throws RemoteException {
        // Taking the task out first means done() later finds the reference changed and skips its
        // own false notice.
        EvalTask evalTask = evalTaskRef.getAndSet(null);
        if (evalTask == null) {
            return RemoteResult.createError("Nothing to cancel.");
        } else {
            log.debug("Cancelling script evaluation...");
            stateChangeManager.notifyListeners(new StateChangeManager.Notifier() {
                public void notifyListener(StateChangeListener listener) throws RemoteException {
                    listener.notifyEvaluating(false);
            }
            });
            // cancel(true) interrupts the evaluating thread if it is running; done() then runs as
            // cancelled and sends no result.
            evalTask.cancel(true);
            return RemoteResult.createOk(evalTask.isDone());
        }
    }

    public RemoteResult<? extends Collection<Script>> getRegisteredScripts() throws RemoteException {
        return RemoteResult.createOk(coreControl.getRegisteredScripts());
    }

    public RemoteResult<Boolean> registerScript(String name, String script) throws RemoteException {
        return RemoteResult.createOk(coreControl.registerScript(name, script));
    }

    public RemoteResult<Boolean> unregisterScript(String name) throws RemoteException {
        return RemoteResult.createOk(coreControl.unregisterScript(name));
    }
}
