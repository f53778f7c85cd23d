/*
 * Timer tick that refreshes the countdown and reposts itself each second while the fragment still
 * has a handler; updateTimer nulls it at time up, ending the loop.
 */
package com.evdatix.latihansoalsma;

class TimerTickRunnable implements Runnable {

    final RunTestFragment fragment;

    TimerTickRunnable(RunTestFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateTimer();

        //Repeat at the tick interval
        if (this.fragment.timerHandler != null) {
            this.fragment.timerHandler.postDelayed(this, RunTestFragment.TICK_INTERVAL_MS);
        }
    }

}
