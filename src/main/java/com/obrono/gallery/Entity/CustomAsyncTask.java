/*
 * Runs doInBackground on its own thread and wraps it in callbacks. start() runs onPreExecute on
 * the calling thread, the worker thread runs doInBackground, and onPostExecute is then posted
 * through the handler. Unless setHandler is called before start(), start() must be called on the
 * main thread.
 */
package com.obrono.gallery.Entity;

import android.os.Handler;
import android.os.Looper;

public abstract class CustomAsyncTask extends Thread
{
    private volatile boolean isCanceled, isRunning;

    private Handler handler;

    protected void onPreExecute()
    {

    }

    protected abstract void doInBackground();

    protected void onPostExecute()
    {

    }

    protected void onProgressUpdate(Object value)
    {

    }

    public void cancel()
    {
        // Only sets a flag: doInBackground must poll isCanceled to stop, and onPostExecute still
        // runs afterwards.
        isCanceled = true;
    }

    protected final void publishProgress(final Object value)
    {
        // Updates published after cancel are dropped; updates already posted still run.
        if (!isCanceled()) handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onProgressUpdate(value);
            }
        });
    }

    public final boolean isCanceled()
    {
        return isCanceled;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    private void initHandler()
    {
        if (handler == null)
        {
            if (Looper.myLooper() != Looper.getMainLooper())
                throw new IllegalStateException("You must initialize this Task from UI thread or provide a handler by setHandler() befor start this Task");
            else
                handler = new Handler();
        }

    }

    @Override
    public final void run()
    {
        doInBackground();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onPostExecute();
                // isRunning stays true until onPostExecute has finished on the handler's thread.
                isRunning = false;
            }
        });
    }

    @Override
    public final synchronized void start()
    {
        isRunning = true;
        initHandler();
        onPreExecute();
        super.start();
    }

    public final boolean isRunning()
    {
        return isRunning;
    }
}
