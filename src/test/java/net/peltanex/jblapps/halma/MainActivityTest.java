/*
 * Checks the main screen's jobs through clicks under Robolectric: each test writes the
 * "MainActivity" preferences if it needs them, builds the screen from the launcher intent, clicks
 * views and reads the checked boxes, dialogs, started intents, logs and preferences. controller(),
 * start(), preferences() and openLogoWindow() are shared with GamesTest, which relies on the same
 * preference keys. registerBrowser() gives web links an activity to resolve to.
 */
package net.peltanex.jblapps.halma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.peltanex.jblapps.halma.databinding.LandscapeMainBinding;
import net.peltanex.jblapps.halma.databinding.PortraitMainBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's jobs: start, game type, settings, results, rules, privacy policy, quit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static ActivityController<MainActivity> controller() {
        // The package's launcher intent starts the screen as the launcher does, and setup() runs
        // it through to resumed; each call builds a new screen, while the preferences persist
        // between calls.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.peltanex.jblapps.halma");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static MainActivity start() {
        return controller().get();
    }

    static SharedPreferences preferences() {
        // Mode 0 keeps the file private to the app; the screen reads these preferences at start
        // and writes them on quit.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    static boolean checked(MainActivity main, int id) {
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    /** Opens the two-second logo window and waits until the timer thread has opened it. */
    static void openLogoWindow(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.autoall).performClick();
        // A timer thread opens the window, not the main looper, so the test waits 300 ms of real
        // time instead of idling the looper.
        Thread.sleep(300);
    }

    static void registerBrowser(String url) {
        // Registers an activity for a VIEW intent on that URL, so the package manager resolves the
        // link and getNextStartedActivity() returns it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void startShowsSavedSettingsAndVersion() {
        // BS 2 selects 12x12, GT 3 four players and GL 2 expert; MS 5 leaves black and yellow
        // checked and red not, and VN 4 keeps these values.
        preferences().edit().putInt("VN", 4).putInt("BS", 2).putInt("GT", 3).putInt("MS", 5)
                .putInt("GL", 2).commit();
        MainActivity main = start();
        assertTrue(checked(main, R.id.board12x12));
        assertTrue(checked(main, R.id.players_4));
        assertTrue(checked(main, R.id.black));
        assertFalse(checked(main, R.id.red));
        assertTrue(checked(main, R.id.yellow));
        assertTrue(checked(main, R.id.expert));
        assertEquals("1.0", ((TextView) main.findViewById(R.id.version_info)).getText().toString());
    }

    @Test
    public void olderSettingsAreReset() {
        // With VN 3 the saved values are dropped and the defaults are shown: 8x8, two players,
        // novice.
        preferences().edit().putInt("VN", 3).putInt("BS", 0).putInt("GT", 4).putInt("GL", 3).commit();
        MainActivity main = start();
        assertTrue(checked(main, R.id.board8x8));
        assertTrue(checked(main, R.id.players_2));
        assertTrue(checked(main, R.id.novice));
    }

    @Test
    public void gameTypeSetsMyPlayerBoxes() {
        MainActivity main = start();
        // Four players show the red box and the blue image; two players hide red and blue with
        // INVISIBLE, which keeps their space, and leave only black checked.
        main.findViewById(R.id.players_4).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.red).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.blueimage).getVisibility());

        main.findViewById(R.id.players_2).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.red).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.blue).getVisibility());
        assertTrue(checked(main, R.id.black));
        assertFalse(checked(main, R.id.yellow));
        assertFalse(checked(main, R.id.blue));
    }

    @Test
    public void playWithoutMyPlayerIsRefused() {
        MainActivity main = start();
        // The click unchecks black, the only player checked by default, so Play shows
        // select_players and starts nothing.
        main.findViewById(R.id.black).performClick();
        main.findViewById(R.id.playbutton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.select_players), shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resultsScreenWithoutResultsSaysSo() {
        MainActivity main = start();
        main.findViewById(R.id.resultsbutton).performClick();
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        // With no results the screen shows no_results, and its neutral button closes the screen
        // once the looper has run.
        ResultsActivity screen = Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.no_results), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void testFiguresFillTheResultsAndResetClearsThem() throws Exception {
        MainActivity main = start();
        // While the logo window is open, the results button starts nothing and loads test figures
        // instead: 36 rows, among them the 16x16 two-player row.
        openLogoWindow(main);
        main.findViewById(R.id.resultsbutton).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(36, Halma.Results.RowsRequired());

        ResultsActivity screen = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        assertNotNull(Views.withText(root, "16x16 / 2 players"));
        assertNotNull(Views.withText(root, "856/859"));   // fewest moves of a team game
        Button reset = (Button) Views.withText(root, screen.getString(R.string.reset_results));
        reset.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.all_results_delete), shadowOf(confirm).getMessage().toString());
        // Confirming the reset empties the table and closes the results screen.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Halma.Results.RowsRequired());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rulesOpenTheRulesPage() {
        // The rules button opens a VIEW intent on the rules page; the browser is registered first
        // so that the intent resolves.
        String rules = "https://en.wikipedia.org/wiki/Halma#Rules";
        registerBrowser(rules);
        MainActivity main = start();
        main.findViewById(R.id.rulesbutton).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(rules, web.getDataString());
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        String policy = "https://games.example/privacy-policy";
        registerBrowser(policy);
        MainActivity main = start();
        // Outside the logo window the privacy button starts a VIEW intent on the policy page, and
        // the main screen stays open.
        main.findViewById(R.id.privacy_policy).performClick();
        assertEquals(policy, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void privacyPolicyInLogoWindowResetsConsentAndCloses() throws Exception {
        MainActivity main = start();
        ShadowLog.clear();
        openLogoWindow(main);
        // Inside the logo window the same button opens no page, logs "reset" under the Consent tag
        // and closes the main screen.
        main.findViewById(R.id.privacy_policy).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("Consent").stream().anyMatch(l -> l.msg.equals("reset")));
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitSavesTheSettingsAndCloses() {
        MainActivity main = start();
        main.findViewById(R.id.board16x16).performClick();
        main.findViewById(R.id.players_4).performClick();
        main.findViewById(R.id.master).performClick();
        // Quit writes the current choices: 16x16 as BS 0, four players as GT 3, master as GL 3,
        // and MS 1; the looper is idled before the checks.
        main.findViewById(R.id.quitbutton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(0, preferences().getInt("BS", -1));
        assertEquals(3, preferences().getInt("GT", -1));
        assertEquals(3, preferences().getInt("GL", -1));
        assertEquals(1, preferences().getInt("MS", -1));
    }

    @Test
    public void bothMainLayoutsBindEveryView() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // Inflating each generated binding fails if its layout lacks a view the binding expects;
        // one field from each is checked as well.
        PortraitMainBinding portrait = PortraitMainBinding.inflate(inflater);
        assertNotNull(portrait.autoall);
        assertNotNull(portrait.yellowimage);
        LandscapeMainBinding landscape = LandscapeMainBinding.inflate(inflater);
        assertNotNull(landscape.levelgroup);
        assertNotNull(landscape.versionInfo);
    }

    @Test
    public void landscapeScreenUsesTheLandscapeLayout() {
        // The "+land" qualifier makes the screen use the landscape layout, which must still show
        // the red box when four players are chosen.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity main = start();
        assertNotNull(main.findViewById(R.id.landscape_main));
        assertEquals(null, main.findViewById(R.id.portrait_main));
        main.findViewById(R.id.players_4).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.red).getVisibility());
    }
}
