/*
 * Exercises the rules engine with no screen: new_game() and position() fill the shared
 * Halma.GameDetails array and call StartGame, and the tests then move pieces with ManualMove or
 * StartAutoMove followed by PerformMove. Each move is read back from Halma.MoveDetails, where word
 * 1 names the mover, word 4 the index of the last path cell and words from 5 on the path.
 * GetCurrentGame writes the game back in the GameDetails layout, so a saved game can be restarted
 * from it. The search tests run StartAutoMove on a second thread and end it early with CleanStop
 * or Quit.
 */
package net.peltanex.jblapps.halma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules engine through HalmaLib, as PlayActivity, BoardView and SaveRestore call it. */
@RunWith(RobolectricTestRunner.class)
public class HalmaLibTest {
    private final HalmaLib lib = new HalmaLib();
    /**
     * Holds the same array as Halma.MoveDetails, so it shows what the engine last wrote there.
     */
    private final short[] move = Halma.MoveDetails;

    /** A new game of a type (1, 3 or 4) on a board value (0 16x16, 1 8x8, 2 12x12). */
    private int new_game(int type, int board, int levels, int seed) {
        // Clearing first keeps words left in these static arrays by an earlier test out of the new
        // game; the first word packs type and board, so type 3 on board 2 gives 3 | 2 << 3 = 19.
        Arrays.fill(Halma.GameDetails, (short) 0);
        Halma.GameDetails[0] = (short) (type | board << 3);
        // Word 1 holds the levels, two bits per player, as everyLevelMakesALegalMove packs them.
        Halma.GameDetails[1] = (short) levels;
        lib.StartGame(seed, Halma.CellsPerSideList[board], false);
        return Halma.CellsPerSideList[board];
    }

    /** A started game with every player's cells given, player to move first. */
    private void position(int type, int board, int to_move, int[]... cells) {
        short[] details = Halma.GameDetails;
        Arrays.fill(details, (short) 0);
        // Unlike new_game(), the first word carries the started flag, and word 2 names the player
        // to move.
        details[0] = (short) (type | board << 3 | Halma.GameTypeStarted);
        details[2] = (short) to_move;
        // Each player record is a header, a zero word and the cells; the header puts the count
        // above bit 11, so ten cells give 10 << 11 | 1 = 20481.
        int index = Halma.GameDetailsPlayers;
        for (int[] player : cells) {
            details[index++] = (short) (player.length << 11 | 1);
            details[index++] = 0;
            for (int cell : player) details[index++] = (short) cell;
        }
        // The position must be accepted; badSavedGamesAreRefused starts from it and then breaks
        // it.
        assertTrue(lib.StartGame(0, Halma.CellsPerSideList[board], false));
    }

    /**
     * Both ends are included: cells(54, 63) gives the ten cells 54 to 63.
     */
    private static int[] cells(int from, int to) {
        int[] list = new int[to - from + 1];
        for (int i = 0; i < list.length; i++) list[i] = from + i;
        return list;
    }

    private int[] path() {
        // move[4] indexes the last path cell, so the path runs from word 5 through word move[4];
        // the chain 49 > 35 > 21 > 5 has move[4] = 8 and four cells.
        return ints(Arrays.copyOfRange(move, 5, move[4] + 1), move[4] - 4);
    }

    private static int[] ints(short[] shorts, int length) {
        int[] list = new int[length];
        for (int i = 0; i < length; i++) list[i] = shorts[i];
        return list;
    }

    // 8x8, black (player 0) to move: black 49 can jump 49 > 35 > 21 > 5 over 42, 28 and 13.
    private void chain_position() {
        position(1, 1, 0,
                new int[]{49, 28, 13, 57, 58, 59, 60, 61, 62, 63},
                new int[]{42, 0, 1, 2, 3, 8, 9, 10, 11, 16});
    }

    @Test
    public void stepsAndJumpChainsWriteTheirPath() {
        chain_position();
        // A step and a jump chain both fill the path; word 2 reads 0 for the step and 1 for the
        // chain, word 1 names black, and word 3 stays 0 because black is not yet home.
        assertTrue(lib.ManualMove(49, 48, move));
        assertArrayEquals(new int[]{49, 48}, path());
        assertEquals(0, move[2]);
        assertTrue(lib.ManualMove(49, 5, move));
        assertArrayEquals(new int[]{49, 35, 21, 5}, path());
        assertEquals(0, move[1]);
        assertEquals(1, move[2]);
        assertEquals(0, move[3]);
        lib.PerformMove();
        assertEquals(0, lib.OccupiedBy(5));
        assertEquals(-1, lib.OccupiedBy(49));
        assertEquals(0, lib.GetError());
    }

    @Test
    public void illegalTargetsAreRefused() {
        chain_position();
        // Planting 49 in word 5 shows that each refused move leaves the move array as it was.
        move[5] = 49;
        assertFalse(lib.ManualMove(49, 42, move));      // occupied
        assertFalse(lib.ManualMove(49, 33, move));      // two cells away with nothing between
        assertFalse(lib.ManualMove(42, 34, move));      // not the player to move
        assertFalse(lib.ManualMove(61, 52, move));      // out of the home camp
        assertEquals(49, move[5]);
        assertTrue(lib.ManualMove(61, 54, move));       // inside the home camp
    }

    @Test
    public void undoPutsThePieceBackAndGivesTheTurnBack() {
        chain_position();
        lib.ManualMove(49, 5, move);
        lib.PerformMove();
        // After black's move the turn passes to yellow; UndoMove(0, 5, 49) then returns black's
        // piece from 5 to 49 and gives the turn back, so GetCurrentGame reports player 0 to move
        // and the low 11 bits of black's header read 1, as position() wrote them.
        assertEquals(1, lib.SetNextPlayer());
        lib.UndoMove(0, 5, 49);
        assertEquals(0, lib.OccupiedBy(49));
        assertEquals(-1, lib.OccupiedBy(5));
        short[] details = new short[64];
        lib.GetCurrentGame(details);
        assertEquals(0, details[2]);
        assertEquals(1, details[4] & 0x7ff);
        lib.UndoMove(0, 5, 49);                         // nothing of player 0 stands on 5
        assertTrue(lib.GetError() != 0);
    }

    @Test
    public void savedGameComesBackTheSame() {
        // A four-player 12x12 game with seed 7: SetFirstPlayer(false, i % 4) hands the turn to 0,
        // 1, 2 and 3 in turn for twelve computer moves.
        new_game(3, 2, 0, 7);
        for (int i = 0; i < 12; i++) {
            lib.SetFirstPlayer(false, i % 4);
            assertTrue(lib.StartAutoMove(false));
            lib.PerformMove();
        }
        lib.SetFirstPlayer(false, 2);
        short[] saved = new short[64];
        int length = lib.GetCurrentGame(saved);
        // Four leading words, then for each of four players a header, a zero word and ten cells: 4
        // + 4 * 12 = 52.
        assertEquals(4 + 4 * (2 + 10), length);
        assertTrue((saved[0] & Halma.GameTypeStarted) != 0);
        int[] board = new int[144];
        for (int c = 0; c < 144; c++) board[c] = lib.OccupiedBy(c);

        // An unrelated 8x8 game replaces the engine's state before the saved words are copied
        // back, so the board compared below comes from the restart and not from the earlier game.
        new_game(1, 1, 0, 1);
        System.arraycopy(saved, 0, Halma.GameDetails, 0, length);
        assertTrue(lib.StartGame(3, 12, false));
        for (int c = 0; c < 144; c++) assertEquals(board[c], lib.OccupiedBy(c));
        short[] again = new short[64];
        assertEquals(length, lib.GetCurrentGame(again));
        assertArrayEquals(ints(saved, length), ints(again, length));
    }

    @Test
    public void badSavedGamesAreRefused() {
        // Word 6 is black's first cell; cells(0, 9) put 0 there, and 54 already belongs to yellow.
        position(1, 1, 0, cells(0, 9), cells(54, 63));
        Halma.GameDetails[6] = 54;                       // a cell taken twice
        assertFalse(lib.StartGame(0, 8, false));
        position(1, 1, 0, cells(0, 9), cells(54, 63));
        Halma.GameDetails[0] = (short) (2 | 1 << 3 | Halma.GameTypeStarted);   // no such type
        assertFalse(lib.StartGame(0, 8, false));
    }

    @Test
    public void homePlayersAndTheTurnOrder() {
        // 2x2 on 8x8: player 2's home is the top-left camp, where all its pieces stand
        position(4, 1, 1, new int[]{27, 28, 35, 36, 19, 20}, new int[]{7, 6, 15, 5, 14, 23},
                new int[]{0, 1, 8, 2, 9, 16}, new int[]{56, 57, 48, 58, 49, 40});
        assertTrue(lib.IsPlayerHome(2));
        assertFalse(lib.IsPlayerHome(0));
        assertEquals(2, lib.HomeCell(0));
        assertEquals(0, lib.HomeCell(63));
        assertEquals(-1, lib.HomeCell(27));
        // Player 1 moves first; the turn then goes 3, 0, 1, skipping player 2, whose pieces are
        // all home.
        assertEquals(3, lib.SetNextPlayer());
        assertEquals(0, lib.SetNextPlayer());
        assertEquals(1, lib.SetNextPlayer());
        // two players use two corners only, and pass the turn between them
        new_game(1, 1, 0, 1);
        assertEquals(-1, lib.HomeCell(7));
        assertEquals(1, lib.SetNextPlayer());
        assertEquals(0, lib.SetNextPlayer());
    }

    @Test
    public void theLastPieceHomeIsMarked() {
        position(1, 1, 0, new int[]{63, 62, 61, 60, 55, 54, 53, 47, 46, 38},
                new int[]{0, 1, 2, 3, 8, 9, 10, 16, 17, 24});
        // move[3] marks the move that brings the last piece home before it is made; IsPlayerHome
        // turns true only after PerformMove.
        assertTrue(lib.ManualMove(38, 39, move));
        assertEquals(1, move[3]);
        assertFalse(lib.IsPlayerHome(0));
        lib.PerformMove();
        assertTrue(lib.IsPlayerHome(0));
    }

    @Test
    public void everyLevelMakesALegalMove() {
        for (int level = 0; level < 4; level++) {
            // The same level goes into both two-bit fields: level 3 gives 3 | 3 << 2 = 15.
            new_game(1, 1, level | level << 2, 5);
            lib.SetFirstPlayer(false, 1);
            assertTrue(lib.StartAutoMove(false));
            // The engine's own move, read from the ends of its path, must start on a cell of
            // player 1 and be one that ManualMove also accepts.
            int from = move[5], to = move[move[4]];
            assertEquals(1, move[1]);
            assertEquals(1, lib.OccupiedBy(from));
            assertTrue(lib.ManualMove(from, to, move));
        }
    }

    @Test
    public void masterBeatsNovice() {
        new_game(1, 1, 3, 11);                    // black master, yellow novice
        int player = lib.SetFirstPlayer(false, 1);
        for (int moves = 0; moves < 400; moves++) {
            assertTrue(lib.StartAutoMove(false));
            // Word 3 is read before PerformMove, and the loop breaks before SetNextPlayer, so
            // player still names who made the last move; the 400-move cap ends a game that never
            // finishes.
            boolean home = move[3] != 0;
            lib.PerformMove();
            if (home) break;
            player = lib.SetNextPlayer();
        }
        assertTrue(lib.IsPlayerHome(0));
        assertFalse(lib.IsPlayerHome(1));
        assertEquals(0, player);
    }

    /** A master's search in the middle of a 16x16 game, how long it takes, and its result. */
    private long search(Runnable stop, long after, boolean[] result) throws InterruptedException {
        // The search thread writes result[0]; join() makes that write visible here before the
        // caller reads it.
        Thread search = new Thread(() -> result[0] = lib.StartAutoMove(false));
        long start = System.nanoTime();
        search.start();
        if (stop != null) {
            Thread.sleep(after);
            stop.run();
        }
        search.join();
        // Elapsed wall time in milliseconds, including the wait before a stop.
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Test
    public void cleanStopGivesAMoveSoonAndDirtyStopNone() throws Exception {
        new_game(1, 0, 0, 3);
        // Sixty computer moves take the 16x16 game into its middle, where a search at level 3 is
        // slow enough to time.
        for (int i = 0; i < 60; i++) {
            assertTrue(lib.StartAutoMove(false));
            lib.PerformMove();
            lib.SetNextPlayer();
        }
        // The position is written into GameDetails and restarted with levels 0x0f, that is 3 | 3
        // << 2, so both players search at level 3.
        lib.GetCurrentGame(Halma.GameDetails);
        Halma.GameDetails[1] = 0x0f;
        assertTrue(lib.StartGame(3, 16, false));
        boolean[] result = new boolean[1];
        long whole = search(null, 0, result);
        assertTrue(result[0]);
        // The uninterrupted search must take over 40 ms so that a stop after an eighth of it falls
        // during the search.
        assertTrue(whole > 40);
        // CleanStop after an eighth of the full time must still give a move, legal by ManualMove,
        // in under half the full time, while Quit at the same point must give none.
        long stopped = search(lib::CleanStop, whole / 8, result);
        assertTrue(result[0]);
        assertTrue(stopped < whole / 2);
        assertTrue(lib.ManualMove(move[5], move[move[4]], move));
        search(lib::Quit, whole / 8, result);
        assertFalse(result[0]);
        assertTrue(lib.StartAutoMove(false));     // the next search starts afresh
    }

    private static long tickers() {
        // Counts live threads that have a HalmaLib$ticker frame in their stack.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("HalmaLib$ticker"))).count();
    }

    @Test
    public void quitEndsTheClockEvenWhenItRestartsAtOnce() throws Exception {
        lib.StartClock();
        lib.Quit();                 // before the ticker has run
        lib.StartClock();           // while the first ticker still sleeps
        Thread.sleep(1300);
        long running = tickers();
        lib.Quit();
        Thread.sleep(1300);
        // The second Quit must end exactly one ticker thread, so the count drops by one.
        assertEquals(1, running - tickers());
    }
}
