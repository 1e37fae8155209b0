/*
 * Wraps the native engine in native-lib, which the constructor loads. It adds a one-second ticker
 * thread that limits how long an automatic move may search. StartGame starts the ticker before
 * initialising the engine with Halma.GameDetails. StartAutoMove arms the countdown around each
 * AutoMove on Halma.MoveDetails. Quit halts both the ticker and the search, and the countdown is
 * shared with the ticker through volatile fields.
 */
package net.peltanex.jblapps.halma;

@SuppressWarnings("unused")
class HalmaLib {

    private final int max_time;     // max time in seconds to suggest a move
    private final int suggest_time_increment;   // added to max time for each suggest

    HalmaLib() {
        max_time = 10;
        suggest_time_increment = 0;
        System.loadLibrary("native-lib");
    }

    native boolean IsPlayerHome(int player);

    native int HomeCell(int cell);

    native int StartCell(int player);

    native int OccupiedBy(int cell);

    native void UndoMove(int player, int at, int back);

    native boolean ManualMove(int from, int to, short[] details);

    native void PerformMove();

    native int SetFirstPlayer(boolean game_restart, int player);

    native int SetNextPlayer();

    native int GetCurrentGame(short[] details);

    private native int Initialise(short[] details, int seed, boolean endTurn);

    private native boolean AutoMove(short[] details);

    native int GetError();

    native void CleanStop();                // Stop nicely after max_time

    private native void DirtyStop();        // Stop immediately

    /**
     * Clears stop and disarms the countdown at -1 before the new ticker replaces clock, which
     * makes any earlier ticker leave its loop.
     */
    void StartClock() {
        stop = false;
        time_remaining = -1;
        clock = new ticker();
        new Thread(clock).start();
    }

    /**
     * Succeeds only when the native Initialise reports the same cells per side as requested, for
     * example 12 for a medium board.
     */
    boolean StartGame(int seed, int cells_per_side, boolean endTurn) {

        StartClock();
        return (Initialise(Halma.GameDetails, seed, endTurn) == cells_per_side);
    }

    /**
     * Arms the countdown at max_time, which is 10, so the ticker calls CleanStop after about 10
     * seconds of search; resetting it to -1 afterwards keeps later ticks from reaching 0.
     */
    boolean StartAutoMove(boolean suggest) {
        time_remaining = max_time;
        boolean success = AutoMove(Halma.MoveDetails);
        time_remaining = -1;
        return success;
    }

    private volatile int time_remaining;
    private volatile boolean stop;
    private volatile ticker clock;
    private static final String TAG = "HalmaLib";

    /**
     * Sets stop first so the ticker exits, then stops the native search at once rather than
     * waiting for the countdown.
     */
    void Quit() {

        stop = true;        // stop the ticker
        DirtyStop();        // stop the search
    }

    private class ticker implements Runnable {

        public void run() {
            // A ticker that a later StartClock has replaced ends, so only one counts down.
            while (!stop && clock == this) {
                synchronized (this) {
                    try {
                        Thread.sleep(1000L);
                        // While the countdown is disarmed it goes from -1 further negative, so
                        // CleanStop fires only during an armed search.
                        time_remaining--;
                        if (time_remaining == 0)  CleanStop();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }
}
