/*
 * Plays 8x8 two-player games by hand with touch events on the play layout. It checks what the
 * board shows, what Ok, Undo and Suggest allow, and what HalmaLib and the Halma fields record.
 * game() writes the input-mode preference before the main screen starts, then picks black to move
 * first and idles one second, so each test begins on black's first turn. Helpers read cell
 * highlighting, the pointer's cell and the banner's log calls, and UndoMove is also tested on its
 * own.
 */
package net.peltanex.jblapps.halma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Playing by hand: drag and pointer mode, suggestions, undo, handedness and the banner. */
@RunWith(RobolectricTestRunner.class)
public class PlayControlsTest {
    /**
     * The tests read the game through this separate instance, so the library's state is the game
     * the activity plays.
     */
    private final HalmaLib lib = new HalmaLib();

    /** 8x8, two players: black is mine and moves first, yellow is the computer (novice). */
    private ActivityController<PlayActivity> game(int mode) throws Exception {
        // The preferences are written before the main screen starts so that it reads them. As the
        // mode tests show, S1 1 gives drag mode and 0 lets the cell size choose.
        MainActivityTest.preferences().edit().putInt("VN", 4).putInt("S1", mode).commit();
        ActivityController<PlayActivity> controller = PlayScreen.start(MainActivityTest.start(),
                R.id.board8x8, R.id.players_2, R.id.novice, 1, false);
        // Cell 0 holds one of black's pieces, so the tap makes black move first.
        PlayScreen.tap(controller.get(), 0);
        PlayScreen.idle(1);
        return controller;
    }

    private static ImageView image(PlayActivity play, int cell) {
        return (ImageView) PlayScreen.cell(play, cell);
    }

    private static boolean highlighted(PlayActivity play, int cell) {
        // The cast holds only while cell backgrounds are plain colours.
        return ((ColorDrawable) PlayScreen.cell(play, cell).getBackground()).getColor() == Colours.CellBckgrndMoved;
    }

    /**
     * Both must hold, so the computer's reply has finished.
     */
    private boolean black_to_move(PlayActivity play) {
        return play.findViewById(PlayScreen.Flag).getVisibility() == View.VISIBLE
                && PlayScreen.enabled(play, PlayScreen.Suggest);
    }

    @Test
    public void dragModeMoveIsConfirmedWithOk() throws Exception {
        PlayActivity play = game(1).get();
        // On this board cell n sits at column n % 8 and row n / 8, so 24 is column 0, row 3.
        PlayScreen.touch(play, MotionEvent.ACTION_DOWN, 24);
        assertTrue(highlighted(play, 24));
        assertEquals(play.getString(R.string.drag_select_move_or_piece), PlayScreen.message(play));
        PlayScreen.touch(play, MotionEvent.ACTION_MOVE, 33);
        assertNotNull(image(play, 33).getDrawable());                  // the shadow
        PlayScreen.touch(play, MotionEvent.ACTION_MOVE, 32);
        // Moving on from 33 must clear the shadow from the cell left behind.
        assertNull(image(play, 33).getDrawable());
        assertNotNull(image(play, 32).getDrawable());
        // Lifting on a legal target only proposes the move; the library changes when Ok is
        // clicked.
        PlayScreen.touch(play, MotionEvent.ACTION_UP, 32);
        assertTrue(PlayScreen.enabled(play, PlayScreen.Ok));
        assertEquals(play.getString(R.string.tap_ok), PlayScreen.message(play));

        PlayScreen.click(play, PlayScreen.Ok);
        assertEquals(0, lib.OccupiedBy(32));
        assertEquals(-1, lib.OccupiedBy(24));
        assertEquals(1, PlayActivityTest.player_words(0)[0]);
        assertTrue(PlayScreen.idleUntil(() -> black_to_move(play), 30));
        assertEquals(1, PlayActivityTest.player_words(1)[0]);
        assertEquals("2", ((android.widget.TextView) play.findViewById(PlayScreen.Count)).getText().toString());
    }

    @Test
    public void jumpChainEndedByAStepIsInvalid() throws Exception {
        PlayActivity play = game(1).get();
        ShadowToast.reset();
        // 16 jumps over black's own piece on 24 to reach 32, then steps to 40, so the whole drag
        // is refused and 16 keeps its piece.
        PlayScreen.drag(play, 16, 32, 40);
        assertEquals(play.getString(R.string.invalid_move), ShadowToast.getTextOfLatestToast());
        assertFalse(PlayScreen.enabled(play, PlayScreen.Ok));
        assertEquals(0, lib.OccupiedBy(16));
    }

    @Test
    public void anotherOwnPieceStartsTheMoveAgain() throws Exception {
        PlayActivity play = game(1).get();
        // A move from 16 to 32 is waiting for Ok when another of black's pieces is pressed.
        PlayScreen.drag(play, 16, 32);
        assertTrue(PlayScreen.enabled(play, PlayScreen.Ok));
        PlayScreen.touch(play, MotionEvent.ACTION_DOWN, 17);
        PlayScreen.touch(play, MotionEvent.ACTION_UP, 17);
        assertFalse(PlayScreen.enabled(play, PlayScreen.Ok));
        // MoveDetails[5] holds the move's start cell, so the new piece replaces 16 and the
        // proposed piece is drawn back at home.
        assertEquals(17, Halma.MoveDetails[5]);
        assertTrue(highlighted(play, 17));
        assertFalse(highlighted(play, 16));
        assertNotNull(image(play, 16).getDrawable());                  // the piece stays home
        assertNull(image(play, 32).getDrawable());
    }

    @Test
    public void touchesOutsideTheBoardAreIgnored() throws Exception {
        MainActivityTest.preferences().edit().putInt("VN", 4).putInt("S1", 1).commit();
        PlayActivity play = PlayScreen.start(R.id.board8x8, R.id.players_2, R.id.novice, 1, false);
        // Id 400 is the board group, whose cell children carry ids of 100 plus the cell number.
        View board = play.findViewById(400);
        // These coordinates are in the play layout, so 40 pixels below the board misses it. The
        // game hasn't started, and the tap on empty cell 27 must not start it either.
        PlayScreen.touchAt(play, MotionEvent.ACTION_DOWN, board.getLeft() + 20, board.getBottom() + 40);
        PlayScreen.touchAt(play, MotionEvent.ACTION_UP, board.getLeft() + 20, board.getBottom() + 40);
        PlayScreen.tap(play, 27);                                       // an empty cell
        assertEquals(play.getString(R.string.select_first_player), PlayScreen.message(play));
        PlayScreen.tap(play, 0);
        // MoveDetails[0] is taken after black is picked, and the two presses at the board's right
        // edge and left of it must leave it unchanged.
        short kind = Halma.MoveDetails[0];
        PlayScreen.touchAt(play, MotionEvent.ACTION_DOWN, board.getRight() - 2, board.getTop() + 20);
        PlayScreen.touchAt(play, MotionEvent.ACTION_DOWN, board.getLeft() - 20, board.getTop() + 20);
        assertEquals(kind, Halma.MoveDetails[0]);
    }

    /** The cell that the pointer marks: the corner of its 2x2 image that its drawable names. */
    private static int pointer_cell(PlayActivity play) {
        ViewGroup board = play.findViewById(400);
        int[] corners = {R.drawable.pointernw, R.drawable.pointerne, R.drawable.pointersw, R.drawable.pointerse};
        for (int i = 0; i < board.getChildCount(); i++) {
            View child = board.getChildAt(i);
            // Cell views have ids from 100 up, so only visible images with lower ids can be the
            // pointer.
            if (!(child instanceof ImageView) || child.getId() >= 100 || child.getVisibility() != View.VISIBLE)
                continue;
            Drawable drawable = ((ImageView) child).getDrawable();
            for (int c = 0; c < 4; c++)
                if (drawable != null && drawable.getConstantState() == play.getDrawable(corners[c]).getConstantState())
                    for (int cell = 0; cell < 64; cell++) {
                        View v = PlayScreen.cell(play, cell);
                        // Even indexes are west corners and match on left edges, and indexes below
                        // 2 are north corners and match on tops. Example: pointerse, index 3,
                        // picks the cell whose right and bottom edges meet the image's, so its
                        // lower-right quarter.
                        if ((c % 2 == 0 ? v.getLeft() == child.getLeft() : v.getRight() == child.getRight())
                                && (c < 2 ? v.getTop() == child.getTop() : v.getBottom() == child.getBottom()))
                            return cell;
                    }
        }
        return -1;
    }

    /** Drags the finger from cell 27 so that the pointer moves from one cell to another. */
    private static void move_pointer(PlayActivity play, int from, int to) {
        // The finger ends offset from 27 by the same columns and rows as the wanted pointer move.
        // Example: from 9 to 24 the column changes by -1 and the row by 2, so the finger ends on
        // 27 - 1 + 16 = 42.
        int finger = 27 + (to % 8 - from % 8) + 8 * (to / 8 - from / 8);
        PlayScreen.drag(play, 27, finger);
    }

    @Test
    public void pointerModeMovesThePointerAndActsWhereItIsLifted() throws Exception {
        PlayActivity play = game(1).get();
        assertEquals(-1, pointer_cell(play));
        // Turning pointer mode on from the menu sets PlaySettings[1] to 2, and turning it off at
        // the end sets 1.
        PlayScreen.settings(play, R.id.opmode);
        assertTrue(Halma.PointerMode);
        assertEquals(2, Halma.PlaySettings[1]);
        PlayScreen.idle(1);
        int cell = pointer_cell(play);
        assertTrue(cell % 8 < 5 && cell / 8 < 5);                      // near black's camp
        assertEquals(-1, lib.OccupiedBy(cell));

        // Lifting with the pointer on 24 selects that piece, and lifting again over 32 proposes
        // the move.
        move_pointer(play, cell, 24);
        assertEquals(24, pointer_cell(play));
        assertEquals(24, Halma.MoveDetails[5]);
        move_pointer(play, 24, 32);
        assertTrue(PlayScreen.enabled(play, PlayScreen.Ok));
        PlayScreen.click(play, PlayScreen.Ok);
        assertEquals(0, lib.OccupiedBy(32));
        assertTrue(PlayScreen.idleUntil(() -> black_to_move(play), 30));   // the reply is played here

        PlayScreen.settings(play, R.id.opmode);
        assertFalse(Halma.PointerMode);
        assertEquals(1, Halma.PlaySettings[1]);
    }

    @Test
    public void modeFollowsTheCellSizeByItself() throws Exception {
        game(0);
        assertTrue(Halma.PointerMode);                                  // 8x8 cells of 6 mm
        assertEquals(2, Halma.PlaySettings[1]);
        // These qualifiers give a larger screen, and with it bigger cells, so mode 0 now chooses
        // drag mode.
        RuntimeEnvironment.setQualifiers("w600dp-h1000dp");
        game(0);
        assertFalse(Halma.PointerMode);
        assertEquals(1, Halma.PlaySettings[1]);
    }

    @Test
    public void suggestionAsksConsentOnceAndCostsThreeMinutes() throws Exception {
        ActivityController<PlayActivity> controller = game(1);
        PlayActivity play = controller.get();
        play.findViewById(PlayScreen.Suggest).performClick();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.getString(R.string.ads_warning),
                org.robolectric.Shadows.shadowOf(consent).getMessage().toString());
        // Once consent is given, the suggested move is shown on the board but isn't played until
        // Ok.
        PlayScreen.yes();
        assertTrue(Halma.SuggestMoveAdConsent);
        assertTrue(PlayScreen.idleUntil(() -> PlayScreen.enabled(play, PlayScreen.Ok), 30));
        // MoveDetails[4] indexes the move's last entry, so this reads the target cell.
        int from = Halma.MoveDetails[5], to = Halma.MoveDetails[Halma.MoveDetails[4]];
        assertEquals(0, lib.OccupiedBy(from));
        assertEquals(-1, lib.OccupiedBy(to));
        assertNotNull(image(play, to).getDrawable());                   // shown, not yet played
        PlayScreen.click(play, PlayScreen.Ok);
        assertEquals(0, lib.OccupiedBy(to));

        assertTrue(PlayScreen.idleUntil(() -> black_to_move(play), 30));
        play.findViewById(PlayScreen.Suggest).performClick();
        // The latest dialog is still the first one, so consent is not asked again.
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());  // no second question
        assertTrue(PlayScreen.idleUntil(() -> PlayScreen.enabled(play, PlayScreen.Ok), 30));
        controller.pause();
        // 1800 tenths of a second make 180 seconds; pausing also saves the consent under AC.
        assertTrue(Halma.GameDetails[5] >= 1800);                       // black's time in 100 ms
        assertTrue(MainActivityTest.preferences().getBoolean("AC", false));
    }

    @Test
    public void undoTakesBackMyMoveAndTheComputersReply() throws Exception {
        PlayActivity play = game(1).get();
        PlayScreen.drag(play, 24, 32);
        PlayScreen.click(play, PlayScreen.Ok);
        assertTrue(PlayScreen.idleUntil(() -> black_to_move(play), 30));
        assertTrue(PlayScreen.enabled(play, PlayScreen.Undo));
        assertEquals(play.getString(R.string.quit_halma), ((android.widget.Button) play.findViewById(PlayScreen.Quit)).getText());

        play.findViewById(PlayScreen.Undo).performClick();
        // One Undo takes back black's move and yellow's reply, sets both players' words back to 0,
        // disables Undo and returns Quit to back_halma, as at the start.
        PlayScreen.idle(3);
        assertEquals(0, lib.OccupiedBy(24));
        assertEquals(-1, lib.OccupiedBy(32));
        assertNotNull(image(play, 24).getDrawable());
        assertNull(image(play, 32).getDrawable());
        for (int cell = 0; cell < 64; cell++)
            if (lib.OccupiedBy(cell) == 1) assertEquals(0, lib.HomeCell(cell));   // yellow is back
        assertEquals(0, PlayActivityTest.player_words(0)[0]);
        assertEquals(0, PlayActivityTest.player_words(1)[0]);
        assertEquals(play.getString(R.string.back_halma), ((android.widget.Button) play.findViewById(PlayScreen.Quit)).getText());
        assertFalse(PlayScreen.enabled(play, PlayScreen.Undo));
        assertTrue(PlayScreen.enabled(play, PlayScreen.Suggest));
    }

    @Test
    public void undoListWalkedToItsStartAndDroppedTakesNewMoves() {
        UndoMove undo = new UndoMove();
        // Record takes a player and the from and to cells. GetNext returns the moves from
        // SetNextStart on, then null.
        undo.Record((byte) 0, (short) 24, (short) 32);
        undo.SetNextStart();
        while (undo.GetNext() != null) ;
        // Marking the walked moves done drops them, so the total falls to 0 and later walks see
        // only newer records.
        undo.SetNextAllDone();
        assertEquals(0, undo.GetTotal());
        undo.Record((byte) 1, (short) 40, (short) 33);
        undo.SetNextStart();
        assertEquals(40, undo.GetNext().from);
        assertNull(undo.GetNext());
    }

    private static void check_hand(PlayActivity play) {
        // Each leftright choice flips LeftHanded. When left-handed, view 401 shifts right and view
        // 402 shifts left, and when right-handed 401 has no shift.
        PlayScreen.settings(play, R.id.leftright);
        assertTrue(Halma.LeftHanded);
        assertTrue(play.findViewById(401).getTranslationX() > 0);
        assertTrue(play.findViewById(402).getTranslationX() < 0);
        PlayScreen.settings(play, R.id.leftright);
        assertFalse(Halma.LeftHanded);
        assertEquals(0f, play.findViewById(401).getTranslationX(), 0f);
    }

    @Test
    public void handMovesTheControlsToTheOtherSide() throws Exception {
        ActivityController<PlayActivity> controller = game(1);
        check_hand(controller.get());
        // check_hand ends right-handed, so this third flip sets left, and pausing saves it under
        // LH.
        PlayScreen.settings(controller.get(), R.id.leftright);
        controller.pause();
        assertTrue(MainActivityTest.preferences().getBoolean("LH", false));
        // The check is repeated in landscape after the saved choice is cleared, so the new game
        // starts right-handed.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivityTest.preferences().edit().putBoolean("LH", false).commit();
        check_hand(game(1).get());
    }

    private static List<String> banner_calls() {
        return ShadowLog.getLogsForTag("AdView").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void bannerSitsAtTheBottomAndFollowsThePlayScreen() throws Exception {
        ShadowLog.clear();
        ActivityController<PlayActivity> controller = game(1);
        View banner = Views.withText(controller.get().getWindow().getDecorView(), "Ad");
        assertNotNull(banner);
        // The banner's bottom equals the play layout's height, so it sits at the layout's bottom
        // edge.
        assertEquals(PlayScreen.playLayout(controller.get()).getHeight(), banner.getBottom());
        assertEquals(List.of("loadAd"), banner_calls());
        controller.pause();
        // After its one load, the banner must receive pause then resume as the activity does.
        controller.resume();
        assertEquals(List.of("loadAd", "pause", "resume"), banner_calls());
    }
}
