package net.peltanex.jblapps.halma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts games through the main screen and plays on the play screen as a person would. */
final class PlayScreen {
    static final int Ok = 403, Undo = 404, Message = 405, Settings = 406, Quit = 407, Suggest = 408;
    static final int Flag = 412, Count = 416;

    private PlayScreen() {}

    /** Sets the main screen's choices, then Play (inside the logo window when auto) opens the game. */
    static ActivityController<PlayActivity> start(MainActivity main, int board, int type, int level,
                                                  int my_players, boolean auto) throws Exception {
        main.findViewById(board).performClick();
        main.findViewById(type).performClick();
        main.findViewById(level).performClick();
        int[] boxes = {R.id.black, R.id.red, R.id.yellow, R.id.blue};
        for (int i = 0; i < 4; i++) {
            CompoundButton box = main.findViewById(boxes[i]);
            if (box.isChecked() != ((my_players & (1 << i)) != 0)) box.performClick();
        }
        if (auto) MainActivityTest.openLogoWindow(main);
        main.findViewById(R.id.playbutton).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, play).setup();
        idle(1);
        return controller;
    }

    static PlayActivity start(int board, int type, int level, int my_players, boolean auto) throws Exception {
        return start(MainActivityTest.start(), board, type, level, my_players, auto).get();
    }

    static ViewGroup playLayout(PlayActivity play) {
        return (ViewGroup) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
    }

    static View cell(PlayActivity play, int cell) {
        return play.findViewById(100 + cell);
    }

    /** Sends one touch event at the centre of a cell, in the play layout's coordinates. */
    static void touch(PlayActivity play, int action, int cell) {
        View view = cell(play, cell);
        View board = (View) view.getParent();
        touchAt(play, action, board.getLeft() + view.getLeft() + view.getWidth() / 2f,
                board.getTop() + view.getTop() + view.getHeight() / 2f);
    }

    static void touchAt(PlayActivity play, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        playLayout(play).dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags from one cell over the others in turn and lifts on the last. */
    static void drag(PlayActivity play, int... cells) {
        touch(play, MotionEvent.ACTION_DOWN, cells[0]);
        for (int i = 1; i < cells.length; i++) touch(play, MotionEvent.ACTION_MOVE, cells[i]);
        touch(play, MotionEvent.ACTION_UP, cells[cells.length - 1]);
        idle(1);
    }

    /** Picks an entry of the Settings menu and answers Yes. */
    static void settings(PlayActivity play, int item) {
        play.findViewById(Settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        yes();
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    static String message(PlayActivity play) {
        return ((TextView) play.findViewById(Message)).getText().toString();
    }

    static void tap(PlayActivity play, int cell) {
        touch(play, MotionEvent.ACTION_DOWN, cell);
        touch(play, MotionEvent.ACTION_UP, cell);
    }

    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Runs the main looper until done holds, for at most the given real seconds. */
    static boolean idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
            Thread.sleep(5);
        }
        return false;
    }

    /** Clicks a control, which a person can do only while it is enabled. */
    static void click(PlayActivity play, int id) {
        assertTrue(play.findViewById(id).isEnabled());
        play.findViewById(id).performClick();
    }

    static boolean enabled(PlayActivity play, int id) {
        return play.findViewById(id).isEnabled();
    }
}
