/*
 * Runs a one-shot delay: start schedules this task on its own Timer, and after the delay run sends
 * empty message 0 through the Handler to its Handler.Callback.
 */
package utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class SmallDelay extends TimerTask
{
    private Timer timer;
    private Handler handler;

    public SmallDelay(Callback handler)
    {
        this.timer = new Timer();
        this.handler = handler;
    }

    @Override
    public void run()
    {
        handler.sendEmptyMessage(0);
    }

    /**
     * A TimerTask can be scheduled only once, so each instance serves a single start call.
     */
    public void start(int millisec)
    {
        timer.schedule(this, millisec);
    }



    public static class Callback extends Handler
    {
        public Callback(Handler.Callback callback)
        {
            super(callback);
        }
    }
}
