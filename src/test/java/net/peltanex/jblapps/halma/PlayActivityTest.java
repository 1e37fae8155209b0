/*
 * Drives whole games through the real main and play screens under Robolectric, then checks the
 * board views, flags and messages against what HalmaLib reports. Each test starts a game with
 * PlayScreen.start and picks the first player by tapping one of that player's pieces. It then runs
 * the main looper until the expected state shows. in_start_corner and player_words turn board
 * geometry and the library's game-detail words into values the assertions compare, and flags
 * counts the shown flag images.
 */
package net.peltanex.jblapps.halma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starting games, picking the first player and the computer's moves, through the app. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * These four arrays are parallel: index b picks a board button and its side, index t a game
     * type, and camp_sizes[b][t] the pieces each player starts with, so a 12x12 board with four
     * players expects 10.
     */
    private static final int[] boards = {R.id.board8x8, R.id.board12x12, R.id.board16x16};
    private static final int[] sides = {8, 12, 16};
    private static final int[] types = {R.id.players_2, R.id.players_4, R.id.players_2x2};
    private static final int[][] camp_sizes = {{10, 6, 6}, {15, 10, 10}, {19, 13, 13}};

    /** The corner that a player starts in: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
    static boolean in_start_corner(int cell, int side, int players, int player) {
        // In a two-player game player 1 maps to corner 2, opposite player 0. Example: side 8 and
        // cell 63 give x 7 and y 7, neither below 4, which fits corner 2 (right and bottom), so
        // player 1 owns it.
        int corner = players == 2 ? 2 * player : player;
        int x = cell % side, y = cell / side;
        return ((corner == 0 || corner == 3) == (x < side / 2)) && ((corner < 2) == (y < side / 2));
    }

    /**
     * Player blocks start at Halma.GameDetailsPlayers, and each takes two words plus the count
     * held in bits 11 to 15 of its first word. If player 0's first word holds 3 there, player 1
     * starts five words later. The tests expect the low 11 bits to go from 0 to 1 after the
     * player's first move.
     */
    static int[] player_words(int player) {
        short[] details = new short[Halma.MaxDetailsSize];
        new HalmaLib().GetCurrentGame(details);
        int index = Halma.GameDetailsPlayers;
        for (int p = 0; p < player; p++) index += 2 + ((details[index] >> 11) & 0x1f);
        return new int[]{details[index] & 0x7ff, (details[index] >> 11) & 0x1f};
    }

    @Test
    public void newGameSetsEveryPlayerInItsCamp() throws Exception {
        for (int b = 0; b < 3; b++)
            for (int t = 0; t < 3; t++) {
                // my_players 1 checks only black's box, and no one moves until a first player is
                // picked, so the board is still in its start layout.
                PlayActivity play = PlayScreen.start(boards[b], types[t], R.id.novice, 1, false);
                HalmaLib lib = new HalmaLib();
                int players = t == 0 ? 2 : 4;
                int[] count = new int[4];
                for (int cell = 0; cell < sides[b] * sides[b]; cell++) {
                    int owner = lib.OccupiedBy(cell);
                    ImageView view = (ImageView) PlayScreen.cell(play, cell);
                    assertEquals("cell " + cell, owner >= 0, view.getDrawable() != null);
                    if (owner < 0) continue;
                    count[owner]++;
                    assertTrue(in_start_corner(cell, sides[b], players, owner));
                }
                for (int p = 0; p < 4; p++)
                    assertEquals(p < players ? camp_sizes[b][t] : 0, count[p]);
                assertEquals(play.getString(R.string.select_first_player),
                        ((TextView) play.findViewById(PlayScreen.Message)).getText().toString());
            }
    }

    @Test
    public void tappingAPiecePicksItsOwnerToMoveFirst() throws Exception {
        // 0b0101 checks the black and yellow boxes; cell 63 is the corner that in_start_corner
        // gives to player 1, so the tap makes player 1 move first.
        PlayActivity play = PlayScreen.start(R.id.board8x8, R.id.players_2, R.id.novice, 0b0101, false);
        PlayScreen.tap(play, 63);
        PlayScreen.idle(1);
        assertEquals(View.VISIBLE, play.findViewById(PlayScreen.Flag + 1).getVisibility());
        assertEquals(View.INVISIBLE, play.findViewById(PlayScreen.Flag).getVisibility());
        assertEquals(play.getString(Halma.PointerMode ? R.string.pointer_select_piece : R.string.drag_select_piece),
                ((TextView) play.findViewById(PlayScreen.Message)).getText().toString());
        assertTrue(PlayScreen.enabled(play, PlayScreen.Suggest));
    }

    @Test
    public void computerMovesAtEachLevel() throws Exception {
        int[] levels = {R.id.novice, R.id.competent, R.id.expert, R.id.master};
        for (int level : levels) {
            // Only black is a person, so the computer makes one move and hands the turn to player
            // 0, whose flag then shows.
            PlayActivity play = PlayScreen.start(R.id.board8x8, R.id.players_2, level, 1, false);
            PlayScreen.tap(play, 63);
            assertTrue(PlayScreen.idleUntil(() ->
                    play.findViewById(PlayScreen.Flag).getVisibility() == View.VISIBLE, 30));
            assertEquals(1, player_words(1)[0]);
            assertEquals(0, player_words(0)[0]);
            HalmaLib lib = new HalmaLib();
            int moved = 0;
            // That single move must leave exactly one of player 1's pieces with a nonzero
            // HomeCell.
            for (int cell = 0; cell < 64; cell++)
                if (lib.OccupiedBy(cell) == 1 && lib.HomeCell(cell) != 0) moved++;
            assertEquals(1, moved);
        }
    }

    /** How many players' flags show the image. */
    private static int flags(PlayActivity play, int image) {
        // Drawables from one resource share a ConstantState, so an identity check tells which
        // image a flag shows; flag views that don't exist are skipped.
        Object state = play.getDrawable(image).getConstantState();
        int count = 0;
        for (int p = 0; p < 4; p++) {
            ImageView flag = play.findViewById(PlayScreen.Flag + p);
            if (flag != null && flag.getVisibility() == View.VISIBLE
                    && flag.getDrawable().getConstantState() == state) count++;
        }
        return count;
    }

    /** A computer-only game is played to its end on each board size, for each type. */
    private void computer_only_games(int board) throws Exception {
        for (int type : types) {
            // Clearing toasts stops the previous type's completion toast from ending this wait at
            // once.
            ShadowToast.reset();
            PlayActivity play = PlayScreen.start(board, type, R.id.expert, 1, true);
            PlayScreen.tap(play, 0);
            String completed = play.getString(R.string.game_completed);
            if (type == R.id.players_2x2) {
                // the first partner home shows the home flag, and the others play on
                assertTrue(PlayScreen.idleUntil(() -> flags(play, R.drawable.home) == 1, 600));
                assertNull(ShadowToast.getTextOfLatestToast());
            }
            // The expert computer plays every move, so each wait may take up to 600 real seconds.
            assertTrue(PlayScreen.idleUntil(() -> completed.equals(ShadowToast.getTextOfLatestToast()), 600));
            assertEquals(play.getString(R.string.back_halma),
                    ((Button) play.findViewById(PlayScreen.Quit)).getText().toString());
            assertEquals(type == R.id.players_2x2 ? 2 : 1, flags(play, R.drawable.winner));
            assertTrue(((TextView) play.findViewById(PlayScreen.Message)).getText().toString()
                    .matches("\\d \\d+ [0-9.]+ [0-9.]+ [0-9.]+ +[0-9:]+"));
        }
    }

    @Test
    public void computerOnlyGamesEndOn8x8() throws Exception {
        computer_only_games(R.id.board8x8);
    }

    @Test
    public void computerOnlyGamesEndOn12x12() throws Exception {
        computer_only_games(R.id.board12x12);
    }

    @Test
    public void computerOnlyGamesEndOn16x16() throws Exception {
        computer_only_games(R.id.board16x16);
    }

    @Test
    public void okHandsAComputerPlayerBackToAPerson() throws Exception {
        PlayActivity play = PlayScreen.start(R.id.board8x8, R.id.players_2, R.id.novice, 1, true);
        PlayScreen.tap(play, 0);
        play.findViewById(PlayScreen.Ok).performClick();
        // the player to move is a person from now on: after the others' moves its turn waits
        assertTrue(PlayScreen.idleUntil(() -> PlayScreen.enabled(play, PlayScreen.Suggest), 30));
        // While the person's turn waits, five more seconds must change neither player's word and
        // raise no toast.
        int[] moves = {player_words(0)[0], player_words(1)[0]};
        PlayScreen.idle(5);
        assertEquals(moves[0], player_words(0)[0]);
        assertEquals(moves[1], player_words(1)[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
