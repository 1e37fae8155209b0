/*
 * Plays whole Halma games through the app's screens under Robolectric and checks what each way of
 * ending leaves behind: the play screen's result code, the saved_game file, the preferences,
 * toasts, dialogs, the results table and the log lines tagged "Firestore" that documents() sorts
 * by collection. game() writes the preferences, opens a PlayActivity for an 8x8 two-player game
 * from the main screen kept in the main field, and back_to_main() then carries the result code
 * back to that main screen. save_last_move_game() writes a position straight into Halma's static
 * arrays and through SaveRestore, and continue_saved_game() answers the continue question, so a
 * test can reopen a crafted game. Halma's static fields and the shared preferences carry state
 * from one step to the next, so the order of calls inside each test matters.
 */
package net.peltanex.jblapps.halma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Finishing, leaving and resuming games, results and reports, through the app. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * The tests read cells of the game the activity plays, and undo a move in it, through this
     * separate instance.
     */
    private final HalmaLib lib = new HalmaLib();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by game() and reused by back_to_main(); tests that build their main screen another way
     * leave it unused.
     */
    private ActivityController<MainActivity> main;

    /**
     * Keeps only messages that begin with the collection name and a slash, so documents("games")
     * matches "games/..." but not a longer name that merely starts with "games".
     */
    private static List<String> documents(String collection) {
        return ShadowLog.getLogsForTag("Firestore").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(collection + "/")).collect(Collectors.toList());
    }

    /**
     * True only while the turn flag is shown and Suggest is enabled; the loops poll it to learn
     * that the computer has answered and black may move again.
     */
    private static boolean black_to_move(PlayActivity play) {
        return play.findViewById(PlayScreen.Flag).getVisibility() == android.view.View.VISIBLE
                && PlayScreen.enabled(play, PlayScreen.Suggest);
    }

    /**
     * The tests expect the back_halma label once the game is over or no move is left on the board,
     * and quit_halma while a resumed game has moves to save.
     */
    private static String quit_text(PlayActivity play) {
        return ((Button) play.findViewById(PlayScreen.Quit)).getText().toString();
    }

    /**
     * The file sits in the app's files directory; tests expect it after an unfinished game is
     * left, and expect it gone after a finish, a refusal or a failed setup.
     */
    private File saved_game() {
        return new File(context.getFilesDir(), "saved_game");
    }

    /** 8x8, two players in drag mode: black is mine, yellow the computer; black moves first. */
    private ActivityController<PlayActivity> game(int level) throws Exception {
        // The preferences are written before the main screen is built so that it reads them; VN 4
        // keeps them, while olderSettingsAreReset shows VN 3 being discarded.
        MainActivityTest.preferences().edit().putInt("VN", 4).putInt("S1", 1).putBoolean("AC", true).commit();
        main = MainActivityTest.controller();
        ActivityController<PlayActivity> play = PlayScreen.start(main.get(), R.id.board8x8,
                R.id.players_2, level, 1, false);
        PlayScreen.tap(play.get(), 0);
        PlayScreen.idle(1);
        return play;
    }

    /** Hands a result back to the main screen and brings it to the front again. */
    private static void back_to_main(ActivityController<MainActivity> main,
                                     ActivityController<PlayActivity> play, int result) {
        // The play screen must already have set this result before it is torn down, so a click or
        // back press that chose another outcome fails here.
        assertEquals(result, shadowOf(play.get()).getResultCode());
        // The play screen is destroyed and the main screen paused before the result arrives, then
        // resumed, in the order the platform uses when a started activity returns.
        play.pause().stop().destroy();
        main.pause();
        shadowOf(main.get()).receiveResult(play.getIntent(), result, null);
        main.resume();
        // One idle second lets work posted while handling the result run, such as the interstitial
        // log or removing the save file, before the caller asserts.
        PlayScreen.idle(1);
    }

    @Test
    public void gameAgainstTheComputerIsPlayedToItsEndAndRecorded() throws Exception {
        // Yellow plays at the competent level; black's moves come from Suggest, so the game
        // reaches its end with no scripted moves.
        ActivityController<PlayActivity> controller = game(R.id.competent);
        PlayActivity play = controller.get();
        // Clearing the log and the toasts first makes the checks below count only this game:
        // exactly one "games" document and this game's completion toast.
        ShadowLog.clear();
        ShadowToast.reset();
        String completed = play.getString(R.string.game_completed);
        // Each pass plays one black move; the cap of 200 turns stops a game that never ends, and
        // the assertion after the loop then fails.
        for (int turn = 0; turn < 200 && !completed.equals(ShadowToast.getTextOfLatestToast()); turn++) {
            assertTrue(PlayScreen.idleUntil(() -> black_to_move(play)
                    || completed.equals(ShadowToast.getTextOfLatestToast()), 60));
            if (completed.equals(ShadowToast.getTextOfLatestToast())) break;
            // Suggest fills in a move for black, and Ok is clicked only once it becomes enabled,
            // which plays that move.
            play.findViewById(PlayScreen.Suggest).performClick();
            assertTrue(PlayScreen.idleUntil(() -> PlayScreen.enabled(play, PlayScreen.Ok), 60));
            PlayScreen.click(play, PlayScreen.Ok);
        }
        assertEquals(completed, ShadowToast.getTextOfLatestToast());
        assertEquals(play.getString(R.string.back_halma), quit_text(play));
        List<String> games = documents("games");
        assertEquals(1, games.size());
        // The Moves and TimePerMove fields must each hold a bracketed pair of numbers joined by a
        // slash and ending in an asterisk.
        assertTrue(games.get(0), games.get(0).matches(".*Moves=\\[\\d+/\\d+\\*].*"));
        assertTrue(games.get(0), games.get(0).matches(".*TimePerMove=\\[\\d+/\\d+\\*].*"));
        assertTrue(games.get(0).contains("Board=8x8") && games.get(0).contains("Skill=competent"));
        assertTrue(PlayScreen.message(play).startsWith(play.getString(R.string.av_move_time)));

        play.findViewById(PlayScreen.Quit).performClick();
        // Quitting a finished game reports GAME_COMPLETED; the main screen then logs an
        // interstitial ad, stays open and has no saved game.
        back_to_main(main, controller, Halma.GAME_COMPLETED);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() > 0);
        assertFalse(main.get().isFinishing());
        assertFalse(saved_game().exists());

        // The finished game adds one row to the results table, which a fresh ResultsActivity shows
        // with its board, player count and skill.
        assertEquals(1, Halma.Results.RowsRequired());
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        assertNotNull(Views.withText(results.getWindow().getDecorView(), "  8x8 / 2 players"));
        assertNotNull(Views.withText(results.getWindow().getDecorView(), "Competent"));
    }

    @Test
    public void quitSavesTheGameAndTheNextStartContinuesIt() throws Exception {
        ActivityController<PlayActivity> controller = game(R.id.novice);
        PlayActivity play = controller.get();
        // Black's first move drags the piece on 24 to 32 and confirms it with Ok; the test then
        // waits for yellow's reply.
        PlayScreen.drag(play, 24, 32);
        PlayScreen.click(play, PlayScreen.Ok);
        assertTrue(PlayScreen.idleUntil(() -> black_to_move(play), 30));
        // The board is copied cell by cell so the resumed game can be compared with it.
        int[] board = new int[64];
        for (int cell = 0; cell < 64; cell++) board[cell] = lib.OccupiedBy(cell);
        play.findViewById(PlayScreen.Quit).performClick();
        // Quitting with moves on the board finishes the play screen with GAME_IN_PROGRESS; the
        // main screen then finishes as well and the saved file remains.
        assertTrue(play.isFinishing());
        back_to_main(main, controller, Halma.GAME_IN_PROGRESS);
        assertTrue(main.get().isFinishing());
        assertTrue(saved_game().exists());

        // A new main screen finds the file and asks the continue_game question; yes starts the
        // play screen whose intent the test then builds.
        MainActivity again = MainActivityTest.start();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.continue_game), shadowOf(question).getMessage().toString());
        PlayScreen.yes();
        PlayActivity resumed = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        PlayScreen.idle(1);
        // The resumed game must match the copied board on all 64 cells, black must be to move and
        // the move count must read 2.
        for (int cell = 0; cell < 64; cell++) assertEquals(board[cell], lib.OccupiedBy(cell));
        assertEquals(1, PlayActivityTest.player_words(0)[0]);
        assertEquals(1, PlayActivityTest.player_words(1)[0]);
        assertTrue(black_to_move(resumed));
        assertEquals("2", ((TextView) resumed.findViewById(PlayScreen.Count)).getText().toString());
        assertEquals(resumed.getString(R.string.quit_halma), quit_text(resumed));

        // Undo, after three idle seconds, takes black's move back: 24 holds black (0) again, 32 is
        // empty (-1), and with no move left the Quit label returns to back_halma.
        resumed.findViewById(PlayScreen.Undo).performClick();
        PlayScreen.idle(3);
        assertEquals(0, lib.OccupiedBy(24));
        assertEquals(-1, lib.OccupiedBy(32));
        assertEquals(resumed.getString(R.string.back_halma), quit_text(resumed));
    }

    @Test
    public void backKeyLeavesAsQuitDoes() throws Exception {
        // A back press right after the start, with no move made, ends with GAME_NONE, so nothing
        // is saved and the main screen stays open.
        ActivityController<PlayActivity> controller = game(R.id.novice);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(controller.get().isFinishing());
        back_to_main(main, controller, Halma.GAME_NONE);        // no move yet: nothing to save
        assertFalse(saved_game().exists());
        assertFalse(main.get().isFinishing());

        // The main screen that back_to_main() resumed starts a second game; after one move the
        // back press gives GAME_IN_PROGRESS and a saved file, as Quit does.
        controller = PlayScreen.start(main.get(), R.id.board8x8, R.id.players_2, R.id.novice, 1, false);
        PlayScreen.tap(controller.get(), 0);
        PlayScreen.drag(controller.get(), 24, 32);
        PlayScreen.click(controller.get(), PlayScreen.Ok);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(controller.get().isFinishing());
        back_to_main(main, controller, Halma.GAME_IN_PROGRESS);
        assertTrue(saved_game().exists());
    }

    @Test
    public void noToContinuingReportsTheGameAbandoned() throws Exception {
        // One move and Quit leave a saved game; its GD value is kept to compare after the refusal.
        ActivityController<PlayActivity> controller = game(R.id.novice);
        PlayScreen.drag(controller.get(), 24, 32);
        PlayScreen.click(controller.get(), PlayScreen.Ok);
        controller.get().findViewById(PlayScreen.Quit).performClick();
        back_to_main(main, controller, Halma.GAME_IN_PROGRESS);
        long id = MainActivityTest.preferences().getLong("GD", 0);
        // The log is cleared so the only "games" document counted is the one the refusal writes.
        ShadowLog.clear();

        MainActivityTest.start();
        // Answering no to the continue question must report the game with Winner=-1, delete the
        // file, remove GC and give GD a new value.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PlayScreen.idle(1);
        List<String> games = documents("games");
        assertEquals(1, games.size());
        assertTrue(games.get(0), games.get(0).contains("Winner=-1"));
        assertFalse(saved_game().exists());
        assertFalse(MainActivityTest.preferences().contains("GC"));
        assertTrue(MainActivityTest.preferences().getLong("GD", 0) != id);
    }

    /** Saves an 8x8 two-player game between computers in which black is one step from home. */
    private void save_last_move_game(int black_last) {
        MainActivityTest.start();
        short[] details = Halma.GameDetails;
        Arrays.fill(details, (short) 0);
        Arrays.fill(Halma.MoveDetails, (short) 0);
        // The first word packs the game type in its low bits and the board value shifted left by
        // three, as HalmaLibTest does: 1 | 1 << 3 is an 8x8 two-player game, here flagged as
        // started.
        details[0] = (short) (1 | 1 << 3 | Halma.GameTypeStarted);
        details[3] = 3;
        // Black has nine pieces in the far corner and the tenth on black_last, while yellow is
        // still in its own corner; with 38 black is one step from 39, as theLastPieceHomeIsMarked
        // shows, and with 63 one cell appears twice.
        int[][] cells = {{63, 62, 61, 60, 55, 54, 53, 47, 46, black_last}, {0, 1, 2, 3, 8, 9, 10, 16, 17, 24}};
        // Player records start at word 4 and each has a header, a zero word and ten cells, so
        // index ends at 4 + 2 * 12 = 28, the length passed to SaveGame.
        int index = 4;
        for (int[] player : cells) {
            // The header puts the piece count above bit 11: 10 << 11 | 20 is 20480 + 20 = 20500.
            details[index++] = (short) (10 << 11 | 20);
            details[index++] = 0;
            for (int cell : player) details[index++] = (short) cell;
        }
        // SaveSettings stores these beside the game; savedGameWithWrongIdOrLengthIsRefused later
        // overwrites the ID preference so that the save is refused.
        Halma.GameID = 0x1234;
        Halma.BoardSize = Halma.BoardSizes.SmallBoard;
        Halma.GameType = 1;
        SaveRestore.SaveSettings();
        SaveRestore.SaveGame(context, index, 2, new int[]{40000, 40000});
    }

    /**
     * Checks that the start asked the continue question, answers yes, and returns the play screen
     * unbuilt so the caller chooses setup() or only create().
     */
    private ActivityController<PlayActivity> continue_saved_game(MainActivity main) {
        assertEquals(main.getString(R.string.continue_game),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PlayScreen.yes();
        return Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void crashesAndEngineErrorsAreReported() throws Exception {
        List<Throwable> platform = new ArrayList<>();      // the platform's handler ends the process
        // This handler records what the app's handler passes on, instead of ending the test
        // process.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
        // Starting the main screen twice must still give a single crash document, so the app's
        // handler does not stack on itself.
        MainActivityTest.start();
        MainActivityTest.start();
        ShadowLog.clear();
        Throwable crash = new IllegalStateException("test crash");
        // The crash goes to the handler the app installed, which must write one "crash" document
        // naming UncaughtExceptionHandler and the message, then pass the same exception on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Clearing the default handler keeps later tests in this process from reporting through
        // it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        List<String> crashes = documents("crash");
        assertEquals(1, crashes.size());
        assertTrue(crashes.get(0).contains("Info=UncaughtExceptionHandler"));
        assertTrue(crashes.get(0).contains("test crash"));
        assertEquals(Arrays.asList(crash), platform);

        // A computer-only game with black one step from home is reopened; once the engine is made
        // inconsistent, the game must still end with the completion toast and leave a crash
        // document with the engine's error code.
        save_last_move_game(38);
        ActivityController<PlayActivity> controller = continue_saved_game(MainActivityTest.start()).setup();
        lib.UndoMove(0, 27, 28);                                // an inconsistency the engine notices
        ShadowToast.reset();
        assertTrue(PlayScreen.idleUntil(() -> controller.get().getString(R.string.game_completed)
                .equals(ShadowToast.getTextOfLatestToast()), 30));
        assertTrue(documents("crash").stream().anyMatch(d -> d.contains("Info=HalmaLib error code")));
    }

    @Test
    public void gameThatFailsToSetUpIsDeleted() throws Exception {
        save_last_move_game(63);                                // a cell taken twice
        ActivityController<MainActivity> main = MainActivityTest.controller();
        // With a cell taken twice the play screen finishes while being created; the main screen
        // receives GAME_CRASHED, finishes too and deletes the saved file.
        ActivityController<PlayActivity> controller = continue_saved_game(main.get()).create();
        assertTrue(controller.get().isFinishing());
        main.pause();
        shadowOf(main.get()).receiveResult(controller.getIntent(), Halma.GAME_CRASHED, null);
        main.resume();
        assertTrue(main.get().isFinishing());
        assertFalse(saved_game().exists());
    }

    @Test
    public void savedGameWithWrongIdOrLengthIsRefused() {
        save_last_move_game(38);
        // The stored ID no longer matches the saved game's 0x1234, so no continue question appears
        // and the file is deleted.
        MainActivityTest.preferences().edit().putInt("ID", 0x4321).commit();
        MainActivityTest.start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(saved_game().exists());

        save_last_move_game(38);
        // Raising GC by one makes the stored count disagree with the saved game, which is refused
        // the same way; resetting the dialog shadow makes the null check see only this start.
        MainActivityTest.preferences().edit().putInt("GC", MainActivityTest.preferences().getInt("GC", 0) + 1).commit();
        ShadowAlertDialog.reset();
        MainActivityTest.start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(saved_game().exists());
    }

    @Test
    public void resultsKeepTheFewestMovesAndTheBestTimePerMove() {
        MainActivityTest.start();
        // Medium board, type 3 and skill 1 select the row that reads "12x12 / 4 players" below.
        Halma.BoardSize = Halma.BoardSizes.MediumBoard;
        Halma.GameType = 3;
        Halma.SkillLevel = 1;
        // UpdateTotal precedes each Update, once per game, so three games are counted.
        Halma.Results.UpdateTotal();
        // Time per move is total time over moves: 400000 / 40 = 10000, shown as ten seconds, so
        // the times are in milliseconds.
        assertEquals("00:10s.", Halma.Results.Update(40, 0, 40, 400000));
        Halma.Results.UpdateTotal();
        // 600000 / 30 = 20000 is slower than the first game, but 30 moves beat 40.
        Halma.Results.Update(30, 0, 30, 600000);
        Halma.Results.UpdateTotal();
        Halma.Results.Update(0, 0, 50, 100000);                 // lost, but the fastest
        TextView date = new TextView(context);
        TextView[] row = new TextView[ResultsOps.Columns];
        for (int i = 0; i < row.length; i++) row[i] = new TextView(context);
        // Output fills the row: two won, one lost because the third game's first argument is 0,
        // fewest moves 30, and best time 100000 / 50 = 2000, taken from the lost game.
        Halma.Results.Output(date, row);
        assertEquals("12x12 / 4 players", row[0].getText().toString());
        assertEquals("2", row[2].getText().toString());         // won
        assertEquals("1", row[3].getText().toString());         // lost
        assertEquals("30", row[4].getText().toString());
        assertEquals("00:02s.", row[5].getText().toString());
    }
}
