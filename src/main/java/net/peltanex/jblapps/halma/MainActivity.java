/*
 * Runs the start screen. It measures the display to pick a portrait or landscape layout, restores
 * saved settings and any saved game, and maps radio buttons and checkboxes to and from the static
 * settings in Halma. Starting play saves the settings, may first show an interstitial ad, packs
 * the game header into Halma.GameDetails and launches PlayActivity for a result. onResume then
 * acts on where the user came back from, using from_ad, from_web and the stored result code. A
 * two-second all_auto window opened by playAuto makes the play, results and privacy buttons take
 * alternative actions.
 */
package net.peltanex.jblapps.halma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.TransitionManager;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

@SuppressWarnings({"CatchMayIgnoreException", "ConstantConditions"})
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "Main";
    private MainLayout main_layout;
    private Context context = null;
    // Written by the timer thread and read on the main thread, hence volatile.
    private volatile boolean all_auto;
    // Created with the activity, so its posts run on the thread that built it.
    private final Handler time_up_handler = new Handler();

    private static final int[] board_button_ids = {
            R.id.board16x16, R.id.board8x8, R.id.board12x12};
    // Indexed by game type; the 1-player and 3-player types have no button, so their slots hold 0
    // and the loops skip them.
    private static final int[] type_button_ids = {
            0, R.id.players_2, 0, R.id.players_4, R.id.players_2x2};
    // One checkbox per MyPlayers bit: in four-player types bit 1 is black, 2 red, 4 yellow and 8
    // blue, while in two-player types bit 2 belongs to yellow.
    private static final int[] my_players_button_ids = {
            R.id.black, R.id.red, R.id.yellow, R.id.blue};
    private static final int[] level_button_ids = {
            R.id.novice, R.id.competent, R.id.expert, R.id.master};

    // The result code is stored here and acted on in onResume, which runs after this callback.
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result ->
                    game_result = result.getResultCode()
    );
    private int game_result;
    private boolean game_restored;

    // from_web marks a return from a browser or the results screen; from_ad marks a start deferred
    // until an interstitial closes, and saved_all_auto and saved_new_game keep that start's
    // arguments.
    private boolean from_web, from_ad, saved_all_auto;
    private boolean saved_new_game;
    private static Thread.UncaughtExceptionHandler app_handler, previous_handler;

    private void setDefaultUncaughtExceptionHandler() {
        try {
            // The handler found before this app's own, usually the platform's, still runs after
            // the report, so the process ends. A later start keeps the one found first.
            if (Thread.getDefaultUncaughtExceptionHandler() != app_handler)
                previous_handler = Thread.getDefaultUncaughtExceptionHandler();
            // The check against app_handler keeps a second start from chaining the new handler to
            // the old one, which would then recurse through previous_handler.
            app_handler = (t, e) -> {
                UncaughtExceptionHandler(e);
                if (previous_handler != null) previous_handler.uncaughtException(t, e);
            };
            Thread.setDefaultUncaughtExceptionHandler(app_handler);
        } catch (SecurityException ex) {
            Log.e("HALMAXMain", "Could not set the Default Uncaught Exception Handler" + ex);
        }
    }

    private void UncaughtExceptionHandler(Throwable t) {
        // Reports through Halma.FireStore, which onCreate assigns before it installs this handler.
        Halma.FireStore.CrashData("UncaughtExceptionHandler", 0, t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        // Created before the exception handler is installed, because that handler reports through
        // it.
        Halma.FireStore = new CloudFireStore();
        Halma.FireStore.GetFirebaseTaskId();

        setDefaultUncaughtExceptionHandler();

        String version_name;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_INSTRUMENTATION);
            // Debug follows the debuggable flag and changes the version label and what HalmaRules
            // does.
            Halma.Debug = (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
            // getLongVersionCode exists from API 28; older devices use the int versionCode.
            if (Halma.App28Plus)
                Halma.VersionCode = info.getLongVersionCode();
            else
                Halma.VersionCode = info.versionCode;
            version_name = info.versionName + (Halma.Debug ? " (debug)" : "");
        } catch (Exception e) {
            Log.e("HALMAXMain", "PackageManager exception " + e);
            version_name = "unknown";
        }

        try {
            // The ID arrives asynchronously, so Halma.appsetID keeps its default until the
            // listener runs, and any failure is only logged.
            AppSet.getClient(context).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo info) {
                    // This gets called on the main thread!
                    try {
                        Halma.appsetID = info.getId();
                    } catch (Exception e) {
                        Log.e("HALMAXMain", "AppSetIdInfo exception(2) " + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("HALMAXMain", "AppSetIdInfo exception(1) " + e);
        }

        // Measured before inflating, so the orientation chooses between the portrait and landscape
        // layouts.
        boolean portrait = Halma.MyDisplayMetrics(this);

        Colours.setColours(context);
        // SaveRestore receives its preferences before the restore and save calls that follow.
        SaveRestore.initPreferences(getPreferences(MODE_PRIVATE));

        setContentView(R.layout.activity_main);
        RelativeLayout activity_main = findViewById(R.id.activity_main);

        LayoutInflater inflater = getLayoutInflater();
        View main = inflater.inflate(
                portrait ? R.layout.portrait_main : R.layout.landscape_main,
                activity_main, false);

        // The inflated layout is wrapped in a MainLayout, whose main view onGameTypeClicked
        // animates.
        main_layout = new MainLayout(context);
        main_layout.addView(main);
        activity_main.addView(main_layout);

        Halma.Results = new ResultsOps(getResources(), getPreferences(MODE_PRIVATE));
        Halma.Undo = new UndoMove();

        // A saved game counts as restored only if its type word has the started bit; onResume then
        // asks whether to continue it.
        game_restored = SaveRestore.RestoreGame(context) && (((Halma.GameDetails[Halma.GameDetailsType] & Halma.GameTypeStarted) != 0));
        // Runs after RestoreGame so the controls show the restored settings.
        set_button_states();

        game_result = 0;
        from_ad = false;
        from_web = false;
        all_auto = false;

        try {
            TextView version_info = findViewById(R.id.version_info);
            version_info.setText(version_name);
        } catch (Exception e) {
            Log.e("HALMAXMain", "PackageManager exception " + e);
        }

        Halma.AdvertOp = new AdOperations(this);
    }

    public void playHalma(View view) {
        play_ad_or_halma(true);
    }

    private ImageView logo_view;

    // Hides the logo and opens the all_auto window for about two seconds; taps on this button
    // while the window is open do nothing.
    public void playAuto(View view) {
        if (!all_auto) {
            logo_view = findViewById(R.id.logo);
            logo_view.setVisibility(View.INVISIBLE);
            new Thread(new timer()).start();
        }
    }

    public void onLevelClicked(View view) {
    }

    public void exitHalma(View view) {
        get_and_save_button_states();
        finish();
    }

    // Debug builds use this button to call SaveRestore.DeleteGame instead of opening the rules
    // page.
    public void HalmaRules(View view) {
        if (Halma.Debug) {
            SaveRestore.DeleteGame(context);
            Toast.makeText(this, "Settings deleted", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri webpage = Uri.parse("https://en.wikipedia.org/wiki/Halma#Rules");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // A page opens only if some app resolves the intent, and from_web is set only then, so
        // onResume skips its result handling on return.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            from_web = true;
        }
    }

    // Inside the all_auto window this calls ResultsOps.TestSetUp instead of opening the results
    // screen.
    public void Results(View view) {
        if (!all_auto) {
            from_web = true;
            Intent intent = new Intent(this, ResultsActivity.class);
            startActivity(intent);
        } else Halma.Results.TestSetUp();
    }

    // Inside the all_auto window this resets ad consent and closes the activity.
    public void PrivacyPolicy(View view) {
        if (!all_auto) {
            Uri webpage = Uri.parse("https://games.example/privacy-policy");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                from_web = true;
            }
        } else {
            Halma.AdvertOp.resetConsent();
            finish();
        }
    }

    // The first checked type button wins, and the type defaults to two players.
    public void onGameTypeClicked(View view) {

        TransitionManager.beginDelayedTransition(main_layout.getMainView());

        int new_type = Halma.GameType2Player;
        for (int i = 0; i <= 4; i++)
            if (type_button_ids[i] != 0)
                if (((RadioButton) findViewById(type_button_ids[i])).isChecked()) {
                    new_type = i;
                    break;
                }

        // MyPlayers bit 2 means yellow in two-player games but red in four-player ones, so
        // switching between these families resets the mask to black alone; switching between
        // 4-player and 2x2 keeps it.
        if (((Halma.GameType >= Halma.GameType4Player) && (new_type == Halma.GameType2Player)) ||
                ((Halma.GameType == Halma.GameType2Player) && (new_type >= Halma.GameType4Player)))
            Halma.MyPlayers = 1;
        Halma.GameType = new_type;

        set_my_players_checkboxes();
    }

    // Deletes the saved game after PlayActivity reports a crash, so it is not offered again, then
    // closes the activity.
    private void crash_message() {

        if (context != null) SaveRestore.DeleteGame(context);
        finish();
    }

    private void confirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.continue_game).setTitle(R.string.main_title).setCancelable(false);
        // Yes resumes with the restored details left unchanged.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> play_ad_or_halma(false));
        // No reports the abandoned game with -1, deletes it and saves a new game ID.
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            // Type values up to GameType2Player report two players, and the others report four.
            int player_count = (Halma.GameType <= Halma.GameType2Player) ? 2 : 4;
            int[] moves = new int[player_count];
            int[] scores = new int[player_count];

            // Player records vary in length: a header word, a score word, then one word per piece;
            // a header of 0x5003 gives 10 pieces and 3 moves, and the next record starts 12 words
            // later. Masking after the shift also drops sign bits carried by the short.
            int base = Halma.GameDetailsPlayers;
            for (int p = 0; p < player_count; p++) {
                moves[p] = Halma.GameDetails[base] & Halma.GameDetailsMoveNumberMask;
                int pieces = (Halma.GameDetails[base] >> Halma.GameDetailsPiecesShift) &
                        Halma.GameDetailsPiecesMask;
                // The stored score word is reported multiplied by 100.
                scores[p] = 100 * Halma.GameDetails[base + 1];
                base += 2 + pieces;
            }

            Halma.FireStore.GameCompleted(-1, moves, scores, Halma.GameDetails[Halma.GameDetailsAutoFlags]);
            SaveRestore.DeleteGame(context);
            SaveRestore.SaveNewGameID();
        });
        builder.show();
    }

    private void set_my_players_checkboxes() {
        // Red and blue appear only in four-player types.
        findViewById(R.id.red).setVisibility((Halma.GameType >= Halma.GameType4Player) ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.redimage).setVisibility((Halma.GameType >= Halma.GameType4Player) ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.blue).setVisibility((Halma.GameType >= Halma.GameType4Player) ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.blueimage).setVisibility((Halma.GameType >= Halma.GameType4Player) ? View.VISIBLE : View.INVISIBLE);

        ((CheckBox) findViewById(my_players_button_ids[0])).setChecked((Halma.MyPlayers & 1) != 0);
        // In two-player types only black and yellow can be checked, and yellow follows bit 2.
        if (Halma.GameType <= Halma.GameType2Player) {
            ((CheckBox) findViewById(my_players_button_ids[1])).setChecked(false);
            ((CheckBox) findViewById(my_players_button_ids[2])).setChecked((Halma.MyPlayers & 2) != 0);
            ((CheckBox) findViewById(my_players_button_ids[3])).setChecked(false);
        } else {
            ((CheckBox) findViewById(my_players_button_ids[1])).setChecked((Halma.MyPlayers & 2) != 0);
            ((CheckBox) findViewById(my_players_button_ids[2])).setChecked((Halma.MyPlayers & 4) != 0);
            ((CheckBox) findViewById(my_players_button_ids[3])).setChecked((Halma.MyPlayers & 8) != 0);
        }
    }

    // Mirrors the static settings onto the controls; GameType and SkillLevel must index buttons
    // that exist.
    private void set_button_states() {
        ((RadioButton) findViewById(board_button_ids[Halma.BoardSizeValue(Halma.BoardSize)])).setChecked(true);
        ((RadioButton) findViewById(type_button_ids[Halma.GameType])).setChecked(true);
        set_my_players_checkboxes();
        ((RadioButton) findViewById(level_button_ids[Halma.SkillLevel])).setChecked(true);
    }

    // Reads the controls back into Halma and saves them. In a four-player type with black and
    // yellow checked, MyPlayers becomes 1 + 4 = 5; in a two-player type the same boxes give 1 + 2
    // = 3.
    private void get_and_save_button_states() {

        Halma.GameType = Halma.GameType2Player;
        for (int i = 0; i <= 4; i++) {
            if (type_button_ids[i] == 0) continue;
            if (((RadioButton) findViewById(type_button_ids[i])).isChecked()) {
                Halma.GameType = i;
                break;
            }
        }

        Halma.MyPlayers = 0;
        if (((CheckBox) findViewById(my_players_button_ids[0])).isChecked())
            Halma.MyPlayers += 1;
        if (Halma.GameType <= Halma.GameType2Player) {
            if (((CheckBox) findViewById(my_players_button_ids[2])).isChecked())
                Halma.MyPlayers += 2;
        } else {
            if (((CheckBox) findViewById(my_players_button_ids[1])).isChecked())
                Halma.MyPlayers += 2;
            if (((CheckBox) findViewById(my_players_button_ids[2])).isChecked())
                Halma.MyPlayers += 4;
            if (((CheckBox) findViewById(my_players_button_ids[3])).isChecked())
                Halma.MyPlayers += 8;
        }

        Halma.SkillLevel = 0;
        for (int i = 0; i < Halma.MaxSkillLevels; i++) {
            if (((RadioButton) findViewById(level_button_ids[i])).isChecked()) {
                Halma.SkillLevel = i;
                break;
            }
        }

        // Any board that is neither 16x16 nor 12x12 counts as the small board.
        Halma.BoardSize = (((RadioButton) findViewById(R.id.board16x16)).isChecked()) ?
                Halma.BoardSizes.LargeBoard :
                (((RadioButton) findViewById(R.id.board12x12)).isChecked()) ?
                        Halma.BoardSizes.MediumBoard : Halma.BoardSizes.SmallBoard;

        SaveRestore.SaveSettings();
    }

    // Saves the settings and, outside the all_auto window, requires at least one human player. If
    // an interstitial is shown, the arguments are kept so that onResume starts play after the ad
    // closes.
    private void play_ad_or_halma(boolean new_game) {
        get_and_save_button_states();

        if ((!all_auto) && (Halma.MyPlayers == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.select_players).setTitle(R.string.main_title).setCancelable(true);
            builder.setNeutralButton(R.string.OK, (dialog, which) -> {
            });
            builder.show();
            return;
        }

        if (Halma.AdvertOp.ShowInterstitialAd(this)) {
            from_ad = true;
            saved_all_auto = all_auto;
            saved_new_game = new_game;
            return;
        }

        play_halma(new_game, all_auto);
    }

    // For a new game this builds a fresh header in Halma.GameDetails; otherwise the restored
    // details are reused and the restart is counted. PlayActivity is launched for a result in both
    // cases.
    private void play_halma(boolean new_game, boolean auto_players) {
        // bit mask of the players taking part, indexed by game type
        short[] player_masks = new short[]{1, 3, 7, 15, 15};

        if (new_game) {
            Halma.GameRestartedCount = 0;
            Halma.NoOfSuggests = 0;
            if ((!auto_players) && (Halma.MyPlayers == 0)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.select_players).setTitle(R.string.main_title).setCancelable(true);
                builder.setNeutralButton(R.string.OK, (dialog, which) -> {
                });
                builder.show();
                return;
            }

            // player_bit starts at the last player's MyPlayers bit and steps down to bit 1 as the
            // loop moves toward player 0.
            int player_bit = (Halma.GameType >= Halma.GameType4Player) ? 0x08 : 0x02;
            Halma.GameDetails[Halma.GameDetailsType] =
                    (short) (Halma.GameType |
                            (Halma.BoardSizeValue(Halma.BoardSize) << Halma.GameTypeBoardShift));
            Halma.GameDetails[Halma.GameDetailsSkillLevels] = 0;
            // Packs two bits per player, with the last player in the highest bits; a human player
            // gets SkillLevel + 1 unless the level is already 3. For two players at level 1 with
            // black alone, player 1 gives 1, which shifts to 4, and player 0 adds 2, making 6.
            for (int i = (Halma.GameType >= Halma.GameType4Player) ? 3 : 1; i >= 0; i--) {
                Halma.GameDetails[Halma.GameDetailsSkillLevels] <<= 2;
                Halma.GameDetails[Halma.GameDetailsSkillLevels] +=
                        (auto_players || (Halma.SkillLevel == 3) ||
                                ((Halma.MyPlayers & player_bit) == 0)) ? Halma.SkillLevel :
                                Halma.SkillLevel + 1;
                player_bit >>= 1;
            }

            Halma.GameDetails[Halma.GameDetailsNextPlayer] = 0;
            // Marks the computer-played players: all of them in auto mode, otherwise those missing
            // from MyPlayers, limited to this type's players. For four players with MyPlayers 5,
            // 15 ^ 5 = 10, which marks players 1 and 3.
            Halma.GameDetails[Halma.GameDetailsAutoFlags] =
                    (short) (((auto_players) ? 15 : 15 ^ Halma.MyPlayers) &
                            player_masks[Halma.GameType]);
        } else {
            Halma.GameRestartedCount++;
        }

        Intent intent = new Intent(this, PlayActivity.class);
        mStartForResult.launch(intent);
    }

    // Holds all_auto true for two seconds on its own thread, then shows the logo again through
    // time_up_handler, because views may be changed only on the main thread.
    private class timer implements Runnable {

        public void run() {
            synchronized (this) {
                all_auto = true;
                try {
                    this.wait(2000);
                } catch (Exception e) {
                }
                all_auto = false;
                time_up_handler.post(() -> {
                    try {
                        logo_view.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                });
            }
        }
    }

    // Handles the return in priority order: a deferred start after an ad, a crash report, a return
    // from a web page or the results screen, and finally the outcome of PlayActivity.
    @Override
    protected void onResume() {
        super.onResume();

        if (from_ad) {
            from_ad = false;
            play_halma(saved_new_game, saved_all_auto);
        } else if (game_result == Halma.GAME_CRASHED) {
            crash_message();
        } else {
            all_auto = false;

            if (from_web) {
                from_web = false;
            } else {
                // GAME_NONE also covers the first resume after onCreate: a restored started game
                // prompts the user, and otherwise a new game ID is saved.
                if (game_result == Halma.GAME_NONE) {
                    if (game_restored) {
                        confirm();
                    } else {
                        SaveRestore.SaveNewGameID();
                    }
                } else if (game_result == Halma.GAME_IN_PROGRESS)
                    finish();
                else if (game_result == Halma.GAME_COMPLETED) {
                    // A completed game may show an interstitial, and the result is cleared so that
                    // a later resume takes the GAME_NONE path; GAME_IN_PROGRESS instead closes
                    // this activity.
                    Halma.AdvertOp.ShowInterstitialAd(this);
                    game_result = Halma.GAME_NONE;
                }
                // Only the first resume after a restore may offer to continue the saved game.
                game_restored = false;
            }
        }
    }
}
