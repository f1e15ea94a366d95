package app.camera.ui;

import android.os.Handler;

import app.ui.ActionDispatcher;

/**
 * A thread that runs the task and then notifies the handler.
 */
public final class TaskThread extends Thread {


    public final Handler handler;

    public final ActionDispatcher task;


    public TaskThread(ActionDispatcher t, ProgressHandler h) {
        task = t;
        handler = h;
    }

    @Override
    public final void run() {
        try {
            task.saveBestFrame();
        } catch (Exception ex) {
            // Exceptions from saveBestFrame are swallowed and their message discarded. The thread
            // therefore always reaches the notification below.
            ex.getLocalizedMessage();
        }

        // Notify [ProgressHandler] that the work is done, whether it failed or not
        handler.sendEmptyMessage(0);
    }
}
