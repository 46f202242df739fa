package app.reminders;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Simple background task replacement for AsyncTask-like behavior.
 * Runs doInBackground() in a background thread, then posts result to main thread via onPostExecute().
 */
public abstract class BackgroundTask {

    /**
     * Single thread, so runs never overlap; the thread ends after a second idle. The executor
     * also serves as the monitor for wait/notify between callers and the worker.
     */
    final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    Handler handler;
    Object result;
    // False from the start of a run until its result is ready.
    boolean done;

    /** Called on main thread before background work starts. */
    public void onPreExecute() {}

    /** Called in background thread. Perform long-running operations here. */
    public abstract Object doInBackground(Object... args);

    /** Called on main thread after doInBackground() completes. */
    public abstract void onPostExecute(Object result);

    /** Called on main thread for progress updates during doInBackground(). */
    public void onProgressUpdate(Integer... values) {}

    /** Call this from background thread to publish progress. */
    public void publishProgress(Integer... values) {
        if (handler != null) {
            handler.post(() -> onProgressUpdate(values));
        }
    }

    /** Start asynchronous execution and return immediately (like AsyncTask.execute()). */
    public void execute(Object... args) {
        onPreExecute();
        // Progress and results are always posted to the main looper, whichever thread called
        // execute.
        handler = new Handler(Looper.getMainLooper());
        synchronized (executor) {
            done = false;
            executor.execute(() -> runInBackground(args));
        }
    }

    /** Execute synchronously and block until done (like AsyncTask.get()). */
    public synchronized Object executeSync(Object... args) {
        onPreExecute();
        handler = new Handler(Looper.getMainLooper());

        // This run's own result and end, so an earlier run still queued cannot answer for it.
        final Object[] own = new Object[1];
        final boolean[] ownDone = new boolean[1];
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Object value = doInBackground(args);
                result = value;
                own[0] = value;
                // If executeSync was called on the main thread, this posted onPostExecute runs
                // only after executeSync returns.
                handler.post(() -> onPostExecute(value));
                synchronized (executor) {
                    done = true;
                    ownDone[0] = true;
                    executor.notifyAll();
                }
            }
        };

        // Submitting and waiting under one lock means the worker cannot notifyAll before wait()
        // starts, so the signal is not lost.
        synchronized (executor) {
            done = false;
            executor.execute(task);
            try {
                // On interrupt the trace is printed and null is returned.
                while (!ownDone[0]) executor.wait(); // like .get()
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return own[0];
    }

    /** Run the background work (internal use). */
    private void runInBackground(Object[] args) {
        Object value = doInBackground(args);
        result = value;
        handler.post(() -> deliverResult(value));
        synchronized (executor) {
            done = true;
            executor.notifyAll(); // allow .get()
        }
    }

    private void deliverResult(Object value) {
        onPostExecute(value);
    }

    /** Blocks (not recommended on UI thread) until result is ready — similar to AsyncTask.get(). */
    public Object awaitResult() {
        // Returns at once when the run has already finished.
        synchronized (executor) {
            try {
                while (!done) executor.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
