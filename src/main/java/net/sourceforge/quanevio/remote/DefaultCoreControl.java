/*
 * Keeps the pause, single-step and job-termination state plus a name-sorted script registry,
 * shared between an executing thread and control calls. The pause state is guarded by a
 * ReentrantLock and its notPaused condition. waitNotPaused blocks while paused, and
 * setPaused(false) or setStep wakes a waiter. setStep also sets pauseAgain so that the next
 * updatePause pauses again after one step. Termination is a one-shot atomic flag set by
 * setJobTermination and consumed by checkAndResetJobTermination. The script map uses its own
 * monitor, and each pause or script-list change is broadcast through StateChangeManager.
 */
package net.sourceforge.quanevio.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.script.ScriptException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultCoreControl implements CoreControl {
    
    private static final Log log = LogFactory.getLog(DefaultCoreControl.class);
    
    private final Lock               lock = new ReentrantLock();
    /**
     * Awaited and signalled only while lock is held, and signalled when paused changes from true
     * to false.
     */
    private final Condition          notPaused = lock.newCondition();
    private final AtomicBoolean      jobTermination = new AtomicBoolean();
    private final StateChangeManager stateChangeManager;
    private final Map<String,Script> scripts;
    
    /**
     * volatile lets isPaused read the flag without taking the lock.
     */
    private volatile boolean paused;
    /**
     * Set only by setStep. updatePause turns it into paused = true and clears it.
     */
    private volatile boolean pauseAgain;
    
    public DefaultCoreControl(StateChangeManager stateChangeManager) {
        this.stateChangeManager   = stateChangeManager;
        this.scripts              = new TreeMap<String,Script>();
        this.paused               = false;
        this.pauseAgain           = false;
    }

    private void notifyPauseChange() {
        stateChangeManager.notifyListeners(
                new StateChangeManager.Notifier() {
                    public void notifyListener(StateChangeListener listener)
                            throws RemoteException {
                        
                        listener.notifyPaused(paused);
                    }
                });
    }
    
    
    public void waitNotPaused()
        throws InterruptedException {

        lock.lock();
        boolean hasWaited = false;
        try {
            // The loop re-checks paused after each wakeup, so a spurious wakeup keeps waiting.
            // Listeners are notified once, after a real wait, so they see the resumed state.
            while (paused) {
                hasWaited = true;
                log.debug("Execution paused. Waiting...");
                notPaused.await();
                log.debug("Pause ended. pauseAgain = " + pauseAgain);
            }
            if (hasWaited)
                notifyPauseChange();
        }
        finally {
            lock.unlock();
        }
    }
    
    public void updatePause() {
        lock.lock();
        try {
            boolean wasPaused = paused;
            // For example, after setStep, paused is false and pauseAgain is true. Here paused
            // becomes true, pauseAgain is cleared and listeners are notified because the value
            // changed, so the next waitNotPaused blocks.
            paused |= pauseAgain;
            pauseAgain = false;
            if (paused != wasPaused)
                notifyPauseChange();
        }
        finally {
            lock.unlock();
        }
    }
    
    public boolean setPaused(boolean paused) {
        lock.lock();
        try {
            boolean wasPaused = this.paused;
            this.paused = paused;
            log.debug("paused = " + paused + ", wasPaused = " + wasPaused);
            // signal wakes one waiting thread. Listeners are notified even when the value did not
            // change.
            if (wasPaused && !paused)
                notPaused.signal();
            notifyPauseChange();
            return wasPaused;
        }
        finally {
            lock.unlock();
        }
    }
    
    public boolean isPaused() {
        return paused;
    }
    
    public boolean setStep() {
        lock.lock();
        try {
            boolean wasPaused = paused;
            // When not paused, a step changes nothing, still notifies listeners and returns false.
            if (wasPaused) {
                paused = false;
                pauseAgain = true;
                notPaused.signal();
            }
            notifyPauseChange();
            return wasPaused;
        }
        finally {
            lock.unlock();
        }
    }
    
    public boolean checkAndResetJobTermination() {
        // Returns true once per request. The atomic swap from true to false makes a second call
        // return false until the flag is set again.
        return jobTermination.compareAndSet(true, false);
    }
    
    public boolean setJobTermination(boolean value) {
        return jobTermination.getAndSet(value);
    }
    
    private void notifyScriptListChange() {
        stateChangeManager.notifyListeners(
                new StateChangeManager.Notifier() {
                    public void notifyListener(StateChangeListener listener)
                            throws RemoteException {
                        
                        ArrayList<Script> list = new ArrayList<Script>();
                        synchronized (scripts) {
                            list.addAll(scripts.values());
                        }
                        listener.notifyScripts(list);
                    }
                });

    }
    
    public void runScripts() {
        boolean scriptsRemoved = false;
        synchronized (scripts) {
            for (Iterator<Script> iterator = scripts.values().iterator(); iterator.hasNext();) {
                Script script = iterator.next();
                try {
                    // Evaluates in name order while holding the map's monitor, so register and
                    // unregister wait until the whole pass ends.
                    GroovySpy.INSTANCE.evaluate(script.getText());
                }
                catch (ScriptException e) {
                    log.error("Script " + script.getName() + " failed. The script will be removed.", e);
                    // Removing through the iterator avoids ConcurrentModificationException. The
                    // listener notification waits until the monitor is released.
                    iterator.remove();
                    scriptsRemoved = true;
                }
            }
        }
        if (scriptsRemoved)
            notifyScriptListChange();
    }
    
    public Collection<Script> getRegisteredScripts() {
        ArrayList<Script> regScripts = new ArrayList<Script>();
        synchronized(scripts) {
            regScripts.addAll(scripts.values());
        }
        return regScripts;
    }
    
    public boolean registerScript(String name, String script) {
        boolean registered;
        synchronized(scripts) {
            // put replaces any script with the same name. In that case the result is false even
            // though the new text is stored.
            registered = scripts.put(name, new Script(name, script)) == null;
            notifyScriptListChange();
        }
        return registered;
    }
    
    public boolean unregisterScript(String name) {
        boolean unregistered;
        synchronized(scripts) {
            unregistered = scripts.remove(name) != null;
            notifyScriptListChange();
        }
        return unregistered;
    }

}
