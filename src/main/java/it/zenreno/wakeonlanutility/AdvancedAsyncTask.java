package it.zenreno.wakeonlanutility;

import android.os.Handler;
import android.os.Looper;

/**
 * Background task in the manner of the old AsyncTask: execute runs onPreExecute on the calling
 * thread, doInBackground on a new worker thread, and then onPostExecute, or onCancelled when the
 * task was cancelled, on the main thread. publishProgress hands values to onProgressUpdate on the
 * main thread.
 */
public abstract class AdvancedAsyncTask<Params, Progress, Result> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a cancel made on the main thread is seen by the worker when it polls
     * isCancelled, and by the result callback it posts.
     */
    private volatile boolean cancelled = false;
    private Thread worker;

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // Runs synchronously on the caller before the worker exists, so whatever it sets up is in
        // place before doInBackground starts.
        onPreExecute();
        worker = new Thread(() -> {
            final Result result = doInBackground(params);
            // A task cancelled while doInBackground ran ends in onCancelled, and its result is
            // dropped.
            mainHandler.post(() -> {
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
            });
        });
        worker.start();
    }

    /**
     * Marks the task cancelled; doInBackground is expected to check isCancelled. With
     * mayInterruptIfRunning the worker thread is interrupted as well, which cuts short a sleep or
     * a blocking call in progress.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute there is no worker, so cancel only sets the flag.
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Values published after cancel are not delivered.
     */
    @SafeVarargs
    public final void publishProgress(final Progress... values) {
        // The check is made when the value is published, so a value posted just before cancel is
        // still delivered.
        if (!isCancelled()) {
            mainHandler.post(() -> onProgressUpdate(values));
        }
    }
}
