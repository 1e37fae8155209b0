package net.peltanex.jblapps.halma;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.TransitionManager;

import java.util.Arrays;

/*****************************************************************************
 * Project:     HALMAX
 * Description: activity for the Android environment
 *****************************************************************************/

public class PlayActivity extends AppCompatActivity {
    private static final String TAG = "Play";

    // Id's of the relative layouts of the activity
    private static final int    ControlAId = 401, BoardId = 400, ControlBId = 402;
    // dimensions and spacing
    private static final int    margin = 10, border = 4; // number of pixels for the margin and border around the items
    // Id's used for layouting and callbacks
    private static final int    ArrowId = 412, CountId = 416, ConfirmId = 403, UndoId = 404,
            MessageId = 405, SettingsId = 406, QuitId = 407, SuggestMoveId = 408, ProgressId = 420;
    // indicate the state of the current move and associated display message
    static final String[]   StateMessage_D = new String[11],
            StateMessage_P = new String[11]; // StateMessage_D are used to indicate the state of the current move.
    // Same texts are available in both modes. StateMessage_P provides specific texts for pointer mode
    static final short      MoveMessageInitial = 5, MoveMessageNone = 6, MoveMessageSetFirst = 7,
            MoveMessageConfirm = 8, MoveMessageSelectPiece = 9, MoveMessageSelectMove = 10;

    // number of messages to display before stopping
    private static final short max_messages = 8;

    // the sizes for the text on controls is a fraction of the control height
    private final float count_text_size_large = 3.0f/4.0f, count_text_size_small = 1.0f/2.0f, button_text_size = 9.0f/40.0f,
            message_text_size = 0.07f;
    // this is the time in milli-seconds a proper suggestion of a move will get added to the response time
    private static final int SuggestMovePenalty = 3 * 60 * 1000,
        SuggestAdsFreq = 1; // the suggested move ads frequency is a numeric: 0 = ad every time, 1 = ad every second time etc.

    // display related variables
    private boolean        portrait, orientation_defined; // portrait/landscape mode

    // layout params for the board and the banner ad
    private RelativeLayout.LayoutParams     board_params, ad_params;
    private final RelativeLayout.LayoutParams[]   mCount_params   = new RelativeLayout.LayoutParams[4],
            mFlag_params    = new RelativeLayout.LayoutParams[4];
    // layout params for the controls
    private RelativeLayout.LayoutParams controlA_params, controlB_params,
            mSettings_params, mMessage_params, mQuit_params,
            mConfirm_params, mUndo_params, mSuggestMove_params;
    private int controlA_shift, controlB_shift, board_shift; // shift amount of each section when right handed or left handed is selected
    private boolean popup_ad; // indicates if the ad has a popup (Y) or is part of the lay-out (N)

    // the relative layouts of the screen. The play layout contains all items.
    // The board and two control layouts are contained inside
    private RelativeLayout board_layout, controlA_layout, controlB_layout, play_layout;
    private BoardView board_view; // board drawing

    // the display controls
    private TextView[]      mCount; // displays the current move number for each player
    private TextView        mMessage;
    private Button          mQuit, mSettings, mConfirm, mUndo, mSuggestMove;
    private ImageView[]     mFlag; // indicator who's turn it is
    private ProgressBar[]   mProgress;

    // drawables used for the up pointers, home and winner images
    private Drawable[]  UpPointerImage;
    private Drawable    HomeImage, WinnerImage;

    private int[]   move_number; // current move number for each player
    private int[]   moves_duration; // accumulated move duration for each player
    private long    move_time; // time the move started in ms for the current move
    private int     current_player = 0; // index of the player to move

    /**
     * These are static, so the hint count and state carry across instances of this activity.
     */
    static private short current_move_state, message_count;
    private float small_count_text_size;
    /**
     * volatile because the worker thread reads it.
     */
    private volatile boolean    stop = false; // stop processing in the move thread
    private boolean     game_completed, // game completed
            team_game,      // 4 player team game or not
            game_started;   // Game started in setup mode or completed

    // suggestion, ad and control states
    private boolean     suggest_move, // a suggested move is being determined/performed
            suggest_ad, quit_ad, controls_enabled, ad_visible, bannerad_started;

    // auto_play move support
    private final boolean[] auto_play = new boolean[4]; // defines if a player should use auto-play
    private volatile boolean         all_auto; // all players are set to auto-play
    private volatile boolean    initialisation_complete ,
            initialisation_failed; // initialise completing or failed (set to true for failure)
    private boolean     settings_changed; // settings were changed and need to be saved
    private Context HalmaContext;
    private HalmaLib    halmalib;
    // the number of players for this game
    private int     cells_per_side,    // number of cells per side on the board
            number_of_players, // 2 or 4 players
            ads_count; // count of the ads
    private final Handler move_done_handler = new Handler(); // handler function end_auto_move
    private int max_time, total_moves, total_time;
    private AdOperations ad_ops = null;             // used for advertising
    private AdOperations.BannerAdInfo banner_ad_info;
    private boolean[] player_home;    // player reached home

    @Override
    protected void onCreate(Bundle savedInstanceState) { // create or restart a game
        super.onCreate(savedInstanceState);
        HalmaContext = getApplicationContext();
        lock_orientation();
        // prepare the playing area
        initialisation_failed = false;
        initialisation_complete = false;
        orientation_defined = false;
        ad_ops = Halma.AdvertOp;
        Halma.MyDisplayMetrics(this);
        banner_ad_info = ad_ops.getBannerAdInfo(Halma.Screen.widthPixels);
        bannerad_started = false;
        halmalib = new HalmaLib();
        cells_per_side = Halma.CellsPerSideList[Halma.BoardSizeValue(Halma.BoardSize)];
        // start the game with a random seed
        if (!halmalib.StartGame((int) (System.nanoTime() & 0x7fff_ffff),
                cells_per_side, false)) {
            initialisation_failed = true;
            Halma.FireStore.CrashData("PlayActivity - onCreate", 0, null);
        } else {
            quit_ad = false;
            suggest_ad = false;
            suggest_move = false;
            team_game = false;
            game_completed = false;
            // set the number of players
            switch (Halma.GameType) {
                case Halma.GameType2Player :   // standalone 2
                    number_of_players = 2;
                    break;
                case Halma.GameType4Player :   // standalone 4
                    number_of_players = 4;
                    break;
                case Halma.GameType2x2Player :   // team-play
                    number_of_players = 4;
                    team_game = true;
                    break;
                default :
                    initialisation_failed = true;
                    Halma.FireStore.CrashData("PlayActivity - onCreate", 1, null);
                    break;
            }
            // everything ok, now continue setting up the playing area
            if (!initialisation_failed) {
                // Messages and colours depending on the current state
                StateMessage_D[MoveMessageNone] = StateMessage_P[MoveMessageNone] = "";
                StateMessage_D[MoveMessageInitial] = StateMessage_P[MoveMessageInitial] = "";
                StateMessage_D[MoveMessageSetFirst] = StateMessage_P[MoveMessageSetFirst] = getString(R.string.select_first_player);
                StateMessage_D[MoveMessageConfirm] = StateMessage_P[MoveMessageConfirm] = getString(R.string.tap_ok);
                StateMessage_D[MoveMessageSelectPiece] = getString(R.string.drag_select_piece);
                StateMessage_D[MoveMessageSelectMove] = getString(R.string.drag_select_move_or_piece);
                StateMessage_P[MoveMessageSelectPiece] = getString(R.string.pointer_select_piece);
                StateMessage_P[MoveMessageSelectMove] = getString(R.string.pointer_select_move_or_piece);
                Colours.SetPlayerColours(number_of_players);
                // set the game started state and current player from the saved game details
                game_started = (Halma.GameDetails[Halma.GameDetailsType] & Halma.GameTypeStarted) != 0;
                current_player = Halma.GameDetails[Halma.GameDetailsNextPlayer];
                move_number = new int[number_of_players];
                player_home = new boolean[number_of_players];
                moves_duration = new int[number_of_players];
                // the widgets for the player count, pointers and progress display while waiting for auto-play
                mCount = new TextView[number_of_players];
                mFlag = new ImageView[number_of_players];
                mProgress = new ProgressBar[number_of_players];
                Draw draw = new Draw(getResources(), getTheme());
                all_auto = true;
                int player_bit = 1;
                // initialise the auto_play indicators and determine if all auto_play was selected
                for (int player = 0; player < number_of_players; player++) {
                    // Bit n of the auto flags selects auto-play for player n. For example 0b0101
                    // makes players 0 and 2 auto-play, and a single manual player clears all_auto.
                    if ((Halma.GameDetails[Halma.GameDetailsAutoFlags] & player_bit) != 0)
                        auto_play[player] = true;
                    else {
                        auto_play[player] = false;
                        all_auto = false;
                    }
                    player_bit = player_bit * 2;
                }
                // if all players had auto-play, make sure the screen is not dimmed when the handheld is left unattended
                if (all_auto) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // obtain the up arrows for indication of who's turn it is
                UpPointerImage = new Drawable[number_of_players];
                UpPointerImage[0] = draw.getDrawable(R.drawable.black_pointer);
                if (number_of_players <= 2)
                    UpPointerImage[1] = draw.getDrawable(R.drawable.yellow_pointer);
                else {
                    UpPointerImage[1] = draw.getDrawable(R.drawable.red_pointer);
                    UpPointerImage[2] = draw.getDrawable(R.drawable.yellow_pointer);
                    UpPointerImage[3] = draw.getDrawable(R.drawable.blue_pointer);
                }
                HomeImage = draw.getDrawable(R.drawable.home);
                WinnerImage = draw.getDrawable(R.drawable.winner);
                // the relative layout that will contain the board
                board_layout = new RelativeLayout(HalmaContext);
                board_layout.setId(BoardId);
                // prepares the board's cells, sides and grid
                board_layout.setBackgroundColor(Colours.BoardBackground);
                board_view = new BoardView(this, halmalib, draw, board_layout,
                        number_of_players, game_started);
                // the relative layout that will contain the controls on the left side
                controlA_layout = new RelativeLayout(HalmaContext);
                controlA_layout.setId(ControlAId);
                // the relative layout that will contain the controls on the right side
                controlB_layout = new RelativeLayout(HalmaContext);
                controlB_layout.setId(ControlBId);
                create_controls();
                display_current_positions();
                if (game_started)
                    SetMessage((short) 3);
                // layout the items when the main layout changes size or orientation
                play_layout = new RelativeLayout(HalmaContext) {
                    @Override
                    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                        super.onLayout(changed, left, top, right, bottom);
                        // The first layout pass normally follows onResume, which sets
                        // initialisation_complete, so a changed layout before that is reported.
                        if (changed && !initialisation_complete)
                            Halma.FireStore.CrashData("PlayActivity - onLayout", 0, null);
                        if (changed) {
                            int could_be_width = right - left;
                            int could_be_height = bottom - top;
                            try {
                                if (banner_ad_info != null)
                                    could_be_height = could_be_height - banner_ad_info.height; // allow real estate for the banner ad
                                // the board takes at most 2/3 of the height in portrait mode or half of the width in landscape mode
                                int portrait_board = Math.min(could_be_width, (int) (could_be_height * 0.66f));
                                int landscape_board = Math.min(could_be_height, (int) (could_be_width * 0.5f));
                                // set the portrait and landscape orientation once, then make it 'stick' unless a change in ratio is substantial
                                if (!orientation_defined) {
                                    // The first layout fixes the orientation and creates the
                                    // layout params that every later pass reuses. Later passes
                                    // only flip it when the other shape gives a board more than
                                    // 10% larger, so small size changes do not make the layout
                                    // jump.
                                    portrait = portrait_board >= landscape_board;
                                    orientation_defined = true;
                                    create_layout_control_params();
                                } else
                                    if (portrait) {
                                        if (landscape_board / (float) portrait_board > 1.1f) {  // need some difference to switch
                                            portrait = false;
                                            // addRule only sets or overwrites single verbs, so
                                            // rules from the old orientation (for example LEFT_OF
                                            // against BELOW) would stay active unless they are
                                            // cleared here.
                                            reset_layout_control_params();
                                        }
                                    } else
                                        if (portrait_board / (float) landscape_board > 1.1f) {
                                            portrait = true;
                                            reset_layout_control_params();
                                        }
                                int board_dimension, controls_width, controls_height;
                                if (portrait) {
                                    board_dimension = portrait_board;
                                    controls_width = portrait_board;
                                    controls_height = could_be_height - portrait_board; // controls below the board
                                } else {
                                    board_dimension = landscape_board;
                                    controls_width = could_be_width - landscape_board; // controls at each side of the board
                                    controls_height = landscape_board;
                                }
                                // take off some pixels for the border
                                board_dimension = board_dimension - (2 * border);
                                // the board size is a multiple of the cells per side
                                int min_board_dimension = board_dimension / cells_per_side * cells_per_side;
                                // layout for portrait and landscape
                                int controlA_width, controlB_width;
                                if (portrait) {
                                    popup_ad = false;
                                    // Portrait splits the width below the board 2:1 after 30 px of
                                    // margins. For example 1080 - 30 = 1050 gives 700 px for A and
                                    // 350 px for B.
                                    controls_width = controls_width - 30;
                                    controlA_width = (controls_width * 2) / 3;
                                    controlB_width = controls_width / 3;
                                    controls_height = controls_height - 20; // top and bottom margins
                                    // These shifts let the two control blocks swap places for
                                    // left-handed play: A moves right by B's width plus the 20 px
                                    // gap, and B moves left by A's width plus the gap.
                                    controlA_shift = controlB_width + 20;
                                    controlB_shift = -(controlA_width + 20);
                                    board_shift = 0; // board remains in the middle
                                } else { // landscape
                                    popup_ad = false;
                                    controls_width = controls_width - 40; // left and right margins
                                    controlA_width = controls_width / 2;  // half goes to the left, another half to the right
                                    controls_height = controls_height - 20; // top and bottom margins
                                    // In landscape A moves past the board to the right side and B
                                    // moves by the same amount to the left, which swaps the two
                                    // sides.
                                    controlA_shift = min_board_dimension + controlA_width + 20; // board + control + margins
                                    controlB_shift = -controlA_shift;
                                    board_shift = 0;
                                    controlB_width = controlA_width;
                                }
                                // because a 'move' to another parent occurs, need to remove all views
                                board_layout.removeAllViews();
                                controlA_layout.removeAllViews();
                                controlB_layout.removeAllViews();
                                play_layout.removeAllViews();
                                // determine the pointer setting: drag mode, pointer mode, otherwise depending on the cell size
                                switch (Halma.PlaySettings[Halma.BoardSizeValue(Halma.BoardSize)]) {
                                    case Halma.SettingModeDrag:
                                        Halma.PointerMode = false;
                                        break;
                                    case Halma.SettingsModePointer:
                                        Halma.PointerMode = true;
                                        break;
                                    default:
                                        // Automatic mode picks pointer mode when cells are smaller
                                        // than 6.5 mm. The choice is stored for this board size,
                                        // so later layouts keep it.
                                        Halma.PointerMode = cell_size_mm(min_board_dimension) < 6.5f;
                                        Halma.PlaySettings[Halma.BoardSizeValue(Halma.BoardSize)] =
                                                Halma.PointerMode ? Halma.SettingsModePointer : Halma.SettingModeDrag;
                                        break;
                                }
                                // prepare and layout the board
                                board_params.height = board_params.width = min_board_dimension;
                                board_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                board_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                board_params.setMargins(0, 5, 0, 0);
                                board_view.LayoutCells(board_layout, min_board_dimension,
                                        current_player, auto_play[current_player]);
                                // set the actual width of the left screen
                                controlA_params.width = controlA_width;
                                // set the actual height of the left screen
                                controlA_params.height = controls_height;
                                // and position it, depending on whether landscape or portrait is shown
                                if (portrait) {
                                    controlA_params.addRule(RelativeLayout.ALIGN_LEFT, BoardId);
                                    controlA_params.addRule(RelativeLayout.BELOW, BoardId);
                                    controlA_params.setMargins(0, margin, 0, 0);
                                }
                                else {
                                    controlA_params.addRule(RelativeLayout.LEFT_OF, BoardId);
                                    controlA_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    controlA_params.setMargins(margin, 0, margin, 0);
                                }
                                // set the actual width of the right screen
                                controlB_params.width = controlB_width;
                                // set the actual height of the right screen
                                controlB_params.height = controls_height;
                                // and position it, depending on whether landscape or portrait is shown
                                if (portrait) {
                                    controlB_params.addRule(RelativeLayout.ALIGN_RIGHT, BoardId);
                                    controlB_params.addRule(RelativeLayout.BELOW, BoardId);
                                    controlB_params.setMargins(0, margin, 0, 0);
                                }
                                else {
                                    controlB_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    controlB_params.addRule(RelativeLayout.RIGHT_OF, BoardId);
                                    controlB_params.setMargins(margin, 0, margin, 0);
                                }
                                // layout the controls, the button height of one side is used for the other side
                                if (portrait)
                                    layout_controls_B(controlB_width, controls_height,
                                            layout_controls_A(controlA_width, controls_height, 0));
                                else
                                    layout_controls_A(controlA_width, controls_height,
                                            layout_controls_B(controlB_width, controls_height, 0));
                                board_layout.setLayoutParams(board_params);
                                play_layout.addView(board_layout);
                                controlA_layout.setLayoutParams(controlA_params);
                                play_layout.addView(controlA_layout);
                                controlB_layout.setLayoutParams(controlB_params);
                                play_layout.addView(controlB_layout);
                                if (Halma.LeftHanded)
                                    shift_controls(true);
                                // A restored game whose last move was a confirmed move shows that
                                // path again.
                                if (Halma.MoveDetails[Halma.MoveDetailsState] == Halma.MoveStateCompleted)
                                    // path between start pos and setup pos set
                                    board_view.DisplayPath("Setup", false);
                                board_view.PerformActions("initial");
                                // make sure the banner ad, if there is one, is switched on
                                if (banner_ad_info != null && banner_ad_info.view != null) {
                                    ad_params.width = banner_ad_info.width;
                                    ad_params.height = banner_ad_info.height;
                                    ad_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    ad_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    banner_ad_info.view.setLayoutParams(ad_params);
                                    // add the banner to the main relative layout
                                    play_layout.addView(banner_ad_info.view);
                                    // The banner is only added to the layout here; onResume starts
                                    // it, and resumes it once it has been started.
                                    // the visibility only applies for a pop-up banner ad
                                    ad_visible = true;
                                    // set the visibility of the ad correctly for continuation of the game
                                    if (game_started) ad_visibility(false);
                                }
                                // the lay-outs are initialised and all items contained, now make them visible
                                board_layout.setVisibility(View.VISIBLE);
                                controlA_layout.setVisibility(View.VISIBLE);
                                controlB_layout.setVisibility(View.VISIBLE);
                                play_layout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                // abandon the activity when the layout fails
                                set_result(Halma.GAME_CRASHED);
                                finish();
                            }
                        }
                    }
                    // for touch events
                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                        // Calling performClick from the touch handler lets accessibility services
                        // see the click.
                        super.performClick();
                        // Touches reach the board only after onResume finished, and either before
                        // the game starts (to pick the first player) or during a manual turn with
                        // the controls enabled.
                        if (initialisation_complete && (!game_started || controls_enabled)) {
                            ad_visibility(false);   // move the ad out of view for any touch down on the board
                            // board_shift is 0 in both orientations, so no offset is applied to
                            // the touch position.
                            board_view.TouchEvent(event, Halma.LeftHanded ? board_shift : 0,
                                    current_player, auto_play);
                            return true;
                        }
                        else
                            // call the super class handler
                            return super.onTouchEvent(event);
                    }

                    @Override
                    public boolean performClick() {
                        // Ensure that `performClick` is called when the view is clicked on.
                        return super.performClick();
                    }
                };
                // process the 'back-button' click
                OnBackPressedCallback callback = new OnBackPressedCallback(true) { // default to enabled
                    @Override
                    public void handleOnBackPressed() {
                        // set the result depending on the current state of the game, as Quit does
                        quit();
                        finish();
                    }
                };
                // make sure the 'back press' is activated
                getOnBackPressedDispatcher().addCallback(this, callback);
                // set the main screen and hide it until layout parameters for all elements have completed
                play_layout.setBackgroundColor(Colours.Background);
                setContentView(play_layout);
                play_layout.setVisibility(View.INVISIBLE);
                // initialise for ad handling and no settings changed
                settings_changed = false;
                ads_count = 0;
            }
        }
        // The same crashed result tells the caller that the game could not be set up.
        if (initialisation_failed) {
            // revert to previous state and start the quit process for this activity
            set_result(Halma.GAME_CRASHED);
            finish();
        }
    }

    private void set_result(int result) {
        setResult(result);
    }

    /**
     * Integer pixels per cell divided by dpi, then by 25.4 mm per inch. For example 1065 px / 15
     * cells = 71 px at 420 dpi gives about 4.29 mm.
     */
    private float cell_size_mm(int board_size) {
            return (float) (board_size / cells_per_side) /
                    Halma.Screen.densityDpi * 25.4f;
    }

    private void create_controls() {
        for (int player = 0; player < number_of_players; player++) {
            mCount[player] = new TextView(HalmaContext);
            // Ids are CountId + player (416 to 419), ArrowId + player (412 to 415) and ProgressId
            // + player (420 to 423), which stay clear of the fixed ids 400 to 408 that the layout
            // rules refer to.
            mCount[player].setId(CountId + player);
            mCount[player].setTextColor(Colours.PlayerColour[player]);
            mCount[player].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            mCount[player].setVisibility(View.INVISIBLE);
            mFlag[player] = new ImageView(HalmaContext);
            mFlag[player].setId(ArrowId + player);
            mFlag[player].setImageDrawable(UpPointerImage[player]);
            mFlag[player].setVisibility(View.INVISIBLE);
            mProgress[player] = new ProgressBar(HalmaContext);
            mProgress[player].setId(ProgressId + player);
            mProgress[player].setBackgroundColor(Colours.PlayerColour[player]);
            mProgress[player].setVisibility(View.INVISIBLE);
        }
        // the signal to the computer that the current move is acceptable
        mConfirm = new Button(HalmaContext);
        mConfirm.setGravity(Gravity.CENTER);
        mConfirm.setText(R.string.OK);
        mConfirm.setAllCaps(false);
        mConfirm.setId(ConfirmId);
        mConfirm.setEnabled(false);
        // While every player is auto-play the OK button works as a stop: it hands the current
        // player back to manual play and ends all-auto timing.
        mConfirm.setOnClickListener(v -> {
            if (!all_auto) {
                mConfirm.setEnabled(false);
                confirm_clicked();
            }
            else {  // cancel auto-play for the current player
                auto_play[current_player] = false;
                all_auto = false;
            }
        });
        // the undo control
        mUndo = new Button(HalmaContext);
        mUndo.setGravity(Gravity.CENTER);
        mUndo.setText(R.string.undo);
        mUndo.setAllCaps(false);
        mUndo.setId(UndoId);
        mUndo.setEnabled(false);
        mUndo.setOnClickListener(view -> start_undo_moves());
        // the message control, used to advise the user what action to take
        mMessage = new TextView(HalmaContext);
        mMessage.setTextColor(Colours.MessageText);
        mMessage.setId(MessageId);
        SetMessage(MoveMessageInitial); // this sets the mMessage visibility
        // the quit control, causing a return to main. Text is 'Back' when game has not started or completed.
        mQuit = new Button(HalmaContext);
        mQuit.setGravity(Gravity.CENTER);
        mQuit.setText(game_started ? R.string.quit_halma : R.string.back_halma);
        mQuit.setAllCaps(false);
        mQuit.setId(QuitId);
        mQuit.setOnClickListener(view -> {
            // quit() only sets the result code; finish() then returns to the caller.
            quit();
            finish();
        });
        // the settings control, shows the play settings popup
        mSettings = new Button(HalmaContext);
        mSettings.setGravity(Gravity.CENTER);
        mSettings.setText(R.string.settings);
        mSettings.setAllCaps(false);
        mSettings.setId(SettingsId);
        mSettings.setOnClickListener(this::settings_popup);
        // the suggest control, queries the user and if the ad is shown (or an ad is not shown) calculates a suggested move
        mSuggestMove = new Button(HalmaContext);
        mSuggestMove.setGravity(Gravity.CENTER);
        mSuggestMove.setText(R.string.suggest_move);
        mSuggestMove.setAllCaps(false);
        mSuggestMove.setId(SuggestMoveId);
        mSuggestMove.setEnabled(false);
        mSuggestMove.setOnClickListener(v -> {
            // ask for consent to show ads the first time a suggestion is requested
            if (!Halma.SuggestMoveAdConsent) {
                // display a dialog box and let the user decide
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
                builder.setMessage(R.string.ads_warning)
                        .setTitle(R.string.main_title)
                        .setCancelable(true);
                // Consent is stored and marked for saving, so the dialog appears only until the
                // user says yes; 'no' leaves everything unchanged.
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    show_ad_or_suggestion("A");
                    Halma.SuggestMoveAdConsent = true;
                    settings_changed = true;
                });
                builder.setNegativeButton(R.string.no, (dialog, which) -> {});
                builder.show();
            } else {
                show_ad_or_suggestion("B");
            }
        });
        // set the controls which provide move processing to disabled for now
        controls_enabled = false;
    }

    private void create_layout_control_params() {
        for (int player = 0; player < number_of_players; player++) {
            mCount_params[player] = new RelativeLayout.LayoutParams(0,0);
            mFlag_params[player] = new RelativeLayout.LayoutParams(0,0);
        }
        board_params = new RelativeLayout.LayoutParams(0,0);
        controlA_params = new RelativeLayout.LayoutParams(0,0);
        controlB_params = new RelativeLayout.LayoutParams(0,0);
        ad_params = new RelativeLayout.LayoutParams(0,0);
        mMessage_params = new RelativeLayout.LayoutParams(0,0);
        mQuit_params = new RelativeLayout.LayoutParams(0,0);
        mSettings_params = new RelativeLayout.LayoutParams(0,0);
        mConfirm_params = new RelativeLayout.LayoutParams(0,0);
        mUndo_params = new RelativeLayout.LayoutParams(0,0);
        mSuggestMove_params = new RelativeLayout.LayoutParams(0,0);
    }

    /**
     * getRules is indexed by verb, so every non-zero entry is a rule that is currently set and is
     * removed.
     */
    private void remove_rules(RelativeLayout.LayoutParams layout_params) {
        // remove all existing rules as this is now re-calculated
        int[] rules = layout_params.getRules();
        for (int i = 0; i < rules.length; i++)
            if(rules[i] != 0) layout_params.removeRule(i);
    }

    private void reset_layout_control_params() {
        for (int player = 0; player < number_of_players; player++) {
            remove_rules(mCount_params[player]);
            remove_rules(mFlag_params[player]);
        }
        remove_rules(board_params);
        remove_rules(controlA_params);
        remove_rules(controlB_params);
        remove_rules(ad_params);
        remove_rules(mMessage_params);
        remove_rules(mQuit_params);
        remove_rules(mSettings_params);
        remove_rules(mConfirm_params);
        remove_rules(mUndo_params);
        remove_rules(mSuggestMove_params);
    }

    /**
     * ads_count starts at 0, so the first request drops it to -1 and tries an ad. After a shown ad
     * it is set to SuggestAdsFreq, so with 1 the next request goes straight to a suggestion and
     * the one after shows an ad again. If no ad is shown the suggestion is made at once, and the
     * count stays negative so the next request tries again.
     */
    private void show_ad_or_suggestion(String origin) {
        ads_count--;
        if (ads_count < 0 && ad_ops.ShowInterstitialAd(this)) {
            // The ad covers the activity; onResume sees this flag and makes the suggestion then.
            suggest_ad = true; // return here after the ad
            ads_count = SuggestAdsFreq;
        }
        else
            // show the suggestion
            make_suggestion();
    }

    private int layout_controls_A(int part_width, int part_height, int button_height) {
        // layout the controls on the left side of the screen. Portrait shows the move counters and flags at the top,
        // with the rest below it. In landscape orientation the button height is given by the right side controls.
        int mMessage_height, button_width;
        // portrait layout mode
        if (portrait) {
            // pick the box dimension as either a quarter of the width or a 6th of the height, whichever is the smallest
            int box_dimension = Math.min(part_width / 4, part_height / 6);
            int width_slack = (part_width - (4 * box_dimension)) / 4;
            int remaining_height = part_height - (2 * box_dimension) - margin;
            mMessage_height = (remaining_height * 6) / 11;
            button_width = (part_width - margin) / 2;
            button_height = (remaining_height * 5) / 11;
            for (int player = 0; player < number_of_players; player++) {
                mCount_params[player].height = mCount_params[player].width = box_dimension;
                mCount_params[player].addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (player == 0)
                    mCount_params[player].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                else
                    mCount_params[player].addRule(RelativeLayout.RIGHT_OF, player - 1 + CountId);
                // Player 0 gets half the slack on its left and each later counter a full slack, so
                // the four boxes are spread evenly across the width.
                mCount_params[player].setMargins(player == 0 ? width_slack / 2 : width_slack,
                        0, 0,0);
                mCount[player].setTextSize(TypedValue.COMPLEX_UNIT_PX, box_dimension * count_text_size_large);
                small_count_text_size = box_dimension * count_text_size_small;
                mCount[player].setLayoutParams(mCount_params[player]);
                controlA_layout.addView(mCount[player]);
                mFlag_params[player].height = mFlag_params[player].width = box_dimension;
                mFlag_params[player].addRule(RelativeLayout.BELOW, player + CountId);
                mFlag_params[player].addRule(RelativeLayout.ALIGN_LEFT, player + CountId);
                mFlag[player].setLayoutParams(mFlag_params[player]);
                controlA_layout.addView(mFlag[player]);
                // The progress bar shares the flag's params, so it sits exactly over the flag
                // while an auto move is being computed.
                mProgress[player].setLayoutParams(mFlag_params[player]);
                controlA_layout.addView(mProgress[player]);
            }
        }
        else { // landscape orientation
            // Landscape gives the message whatever height is left above the Settings and Quit
            // buttons, at button height plus margin each.
            mMessage_height = part_height - (button_height + margin) * 2;
            button_width = part_width;
        }
        mMessage_params.width = part_width;
        mMessage_params.height = mMessage_height;
        mMessage_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (portrait) {
            // ArrowId is player 0's flag, so the message starts below the row of flags.
            mMessage_params.addRule(RelativeLayout.BELOW, ArrowId);
            mMessage_params.setMargins(0,margin,0,0);
        }
        else {
            mMessage_params.addRule(RelativeLayout.ABOVE, SettingsId);
            mMessage_params.setMargins(0,0,0,margin);
        }
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMessage_height *
                (portrait ? 2.5f : 2.0f) * message_text_size);
        mMessage.setLayoutParams(mMessage_params);
        controlA_layout.addView(mMessage);
        mQuit_params.width = button_width;
        mQuit_params.height = button_height;
        mQuit_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mQuit_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mQuit.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_height * button_text_size);
        mQuit.setLayoutParams(mQuit_params);
        controlA_layout.addView(mQuit);
        mSettings_params.width = button_width;
        mSettings_params.height = button_height;
        if (portrait) {
            mSettings_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mSettings_params.addRule(RelativeLayout.RIGHT_OF, QuitId);
        }
        else {
            mSettings_params.addRule(RelativeLayout.ABOVE, QuitId);
            mSettings_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mMessage_params.setMargins(0,0,0,margin);
        }
        mSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_height * button_text_size);
        mSettings.setLayoutParams(mSettings_params);
        controlA_layout.addView(mSettings);
        return button_height;
    }

    private int layout_controls_B(int part_width, int part_height, int button_height) {
        // landscape layout mode for the right side only, in portrait mode the button height is given by the left side controls
        if (!portrait) {
            // Landscape stacks up to four counters and four flags vertically in the upper 6/11 of
            // the height, so that share is split into 8 boxes. For example 1000 px gives 545 / 8 =
            // 68 px per box, and the three buttons share the lower 5/11 less 20 px: (454 - 20) / 3
            // = 144 px.
            int box_dimension = ((part_height * 6) / 11) / 8; // the available portion of the height
            button_height = ((part_height * 5) / 11 - 20) / 3;
            // the counters and flags are stacked vertically
            for (int player = 0; player < number_of_players; player++) {
                mCount_params[player].height = mCount_params[player].width = box_dimension;
                if (player == 0)
                    mCount_params[player].addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else
                    mCount_params[player].addRule(RelativeLayout.BELOW, player - 1 + ArrowId);
                mCount_params[player].addRule(RelativeLayout.CENTER_HORIZONTAL);
                mCount[player].setTextSize(TypedValue.COMPLEX_UNIT_PX, box_dimension * count_text_size_large);
                small_count_text_size = box_dimension * count_text_size_small;
                mCount[player].setLayoutParams(mCount_params[player]);
                controlB_layout.addView(mCount[player]);
                mFlag_params[player].height = mFlag_params[player].width = box_dimension;
                mFlag_params[player].addRule(RelativeLayout.BELOW, player + CountId);
                mFlag_params[player].addRule(RelativeLayout.ALIGN_LEFT, player + CountId);
                mFlag[player].setLayoutParams(mFlag_params[player]);
                controlB_layout.addView(mFlag[player]);
                mProgress[player].setLayoutParams(mFlag_params[player]);
                controlB_layout.addView(mProgress[player]);
            }
        }

        // the undo control at the bottom
        mUndo_params.width = part_width;
        mUndo_params.height = button_height;
        mUndo_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mUndo_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mUndo_params.setMargins(0, 0, 0, 0);
        mUndo.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_height * button_text_size);
        mUndo.setLayoutParams(mUndo_params);
        controlB_layout.addView(mUndo);
        // the suggest move control above the undo control
        mSuggestMove_params.width = part_width;
        mSuggestMove_params.height = button_height;
        mSuggestMove_params.addRule(RelativeLayout.ABOVE, UndoId);
        mSuggestMove_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mSuggestMove_params.setMargins(0, 0, 0, margin);
        mSuggestMove.setTextSize(TypedValue.COMPLEX_UNIT_PX,button_height * button_text_size);
        mSuggestMove.setLayoutParams(mSuggestMove_params);
        controlB_layout.addView(mSuggestMove);
        // the 'OK' control above the suggest move control, with a larger text
        mConfirm_params.width = part_width;
        mConfirm_params.height = button_height;
        mConfirm_params.addRule(RelativeLayout.ABOVE, SuggestMoveId);
        mConfirm_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mConfirm_params.setMargins(0,0,0,margin);
        mConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_height * 3.0f / 2.0f * button_text_size);
        mConfirm.setLayoutParams(mConfirm_params);
        controlB_layout.addView(mConfirm);
        return button_height;
    }

    /**
     * Hints are shown for at most max_messages (8) changes of state. Once the count reaches 0 and
     * the state is confirm, message_count becomes -1 and hints stop until MoveMessageInitial or
     * ResetMessage restores the count. Message 0 never uses up the count, a repeat of the current
     * state is not written again, and the state is recorded in every case.
     */
    void SetMessage(short message) {
        mMessage.setVisibility(View.INVISIBLE);
        if (message == MoveMessageInitial) {
            message_count = max_messages;
            mMessage.setText("");
        }
        else
            if (message_count >= 0) {
                if (message_count == 0 && current_move_state == MoveMessageConfirm) {
                    message_count = -1; // 'halt' the display of messages
                    mMessage.setText("");
                }
                else
                    if (message != current_move_state) {
                        // show the current state message
                        mMessage.setText(Halma.PointerMode ? StateMessage_P[message] :
                                StateMessage_D[message]);
                        if (message_count > 0 && message != 0) message_count--;
                    }
            }
        mMessage.setVisibility(View.VISIBLE);
        current_move_state = message;
    }

    /**
     * Restores the hint count and shows the current state's text in the current pointer or drag
     * wording; it is used after the mode changes.
     */
    void ResetMessage() {
        message_count = max_messages;
        mMessage.setText(Halma.PointerMode ? StateMessage_P[current_move_state] :
                StateMessage_D[current_move_state]);
    }

    /**
     * Setting the state to None makes the next SetMessage with a real state replace this text.
     */
    void ForceMessage(String message) {
        mMessage.setText(message); current_move_state = MoveMessageNone;
    }

    public int SetFirstPlayer(int cell) {
        // the cell selected determines the player that will start first.
        // returns the player if a player piece was chosen, otherwise -1
        int piece = halmalib.OccupiedBy(cell);
        // A negative result means the cell holds no piece.
        if (piece < 0) return -1;
        else {
            TransitionManager.beginDelayedTransition(play_layout);
            current_player = piece;
            halmalib.SetFirstPlayer(true, piece);
            start_game();
            return current_player;
        }
    }

    /**
     * MoveDetails layout used here: [0] move type (2 = confirmed or auto, 4 = manual), [1] player,
     * [4] the index in this array that holds the destination, [5] the start cell and [6] the
     * destination. [3] is non-zero when the move reaches home.
     */
    public void ManualMove(int to_cell, boolean show_synch) {
        EnableConfirm(false);
        Halma.MoveDetails[Halma.MoveDetailsState] = Halma.MoveStateToSelected; // manual move
        Halma.MoveDetails[Halma.MoveDetailsPlayer] = (short) current_player;
        Halma.MoveDetails[Halma.MoveDetailsType] = 0;
        Halma.MoveDetails[Halma.MoveDetailsIsHome] = 0;
        Halma.MoveDetails[Halma.MoveDetailsIndexTo] = 6; // index of the destination cell
        Halma.MoveDetails[6] = (short) to_cell;
        board_view.DisplayPath("ManualMoveX", false);
        if (halmalib.ManualMove(Halma.MoveDetails[Halma.MoveDetailsList], to_cell, Halma.MoveDetails)) {
            // The type is set again after the call so that later steps see a manual move.
            Halma.MoveDetails[Halma.MoveDetailsState] = Halma.MoveStateToSelected;
            if (show_synch) {
                // show the full path
                board_view.DisplayPath("ManualMoveY", false);
                EnableConfirm(true);
                SetMessage(MoveMessageConfirm);
            }
        }
        else {
            if (show_synch)
                Toast.makeText(HalmaContext, R.string.invalid_move, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The buttons change only when the state changes, while the counter and flag of the current
     * player always follow the flag passed in. Undo is enabled only when a recorded move exists.
     */
    public void EnableControls(boolean enabled) {
        if (enabled != controls_enabled) { // only do this if the UI is to change
            mSuggestMove.setEnabled(enabled);
            mUndo.setEnabled(enabled && Halma.Undo.GetTotal() > 0);
            controls_enabled = enabled;
        }
        if (enabled) {
            set_count_text(current_player);
            ad_visibility(false);
        }
        mCount[current_player].setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        mFlag[current_player].setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void EnableConfirm(boolean enabled) {
        mConfirm.setEnabled(enabled);
    }

    private void lock_orientation() {
        // keep the current orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void confirm_clicked() {
        // apply the move selected
        moves_duration[current_player] =
                moves_duration[current_player] +
                        (int) (System.currentTimeMillis() - move_time);
        if (suggest_move) {
            // A move that came from a suggestion is charged 3 minutes (180000 ms) on top of its
            // real duration.
            moves_duration[current_player] = moves_duration[current_player] + SuggestMovePenalty;
            suggest_move = false;
        }
        Halma.MoveDetails[Halma.MoveDetailsState] = Halma.MoveStateCompleted;
        board_view.HidePointer();
        board_view.DisplayPath("Confirm", false);
        board_view.PerformActions("Confirm");
        halmalib.PerformMove();
        move_piece(true);
        // set the next player
        SetNextPlayer();
    }

    private void start_game() {
        if (auto_play[current_player])
            start_auto_move();
        else { // prepare for first manual move
            if (!game_started) SetMessage(MoveMessageSelectPiece);
            else if (team_game)   // pick up 'finished' state and show as such
                for (int player = 0; player < number_of_players; player++)
                    if (halmalib.IsPlayerHome(player)) {
                        set_count_text(player);
                        mCount[player].setVisibility(View.VISIBLE);
                        mFlag[player].setImageDrawable(HomeImage);
                        mFlag[player].setVisibility(View.VISIBLE);
                    }
            EnableControls(true);
            move_time = System.currentTimeMillis();
        }
    }

    private void make_suggestion() {
        // the suggestion is determined as an auto move with the suggest move flag set
        EnableConfirm(false);
        board_view.HidePointer();
        board_view.ClearPath("make_suggestion");
        board_view.PerformActions("make_suggestion");
        // set the suggest move flag
        suggest_move = true;
        start_auto_move();
        Halma.NoOfSuggests++;
    }

    /**
     * A pop-up banner is slid down by its own height to hide it and slid back to 0 to show it.
     * Nothing happens when popup_ad is false or the state already matches.
     */
    private void ad_visibility(boolean visible) {
        // handle visibility for pop-up ads. If not visible the ad is moved down out of view, if visible it is moved back up
        if (popup_ad)
            if (visible != ad_visible) {
                if (banner_ad_info != null && banner_ad_info.view != null) {
                    // ensure it is displayed on top of the other items
                    if (visible)
                        banner_ad_info.view.bringToFront();
                    ObjectAnimator move_ad = ObjectAnimator.ofFloat(banner_ad_info.view, "translationY",
                            visible ? 0f : banner_ad_info.height);
                    move_ad.setDuration(750);
                    move_ad.start();
                    ad_visible = visible;
                }
            }
    }

    private void start_auto_move() {
        set_count_text(current_player);
        mCount[current_player].setVisibility(View.VISIBLE);
        mProgress[current_player].setVisibility(View.VISIBLE);
        SetMessage(MoveMessageNone); // no user interaction expected at this point
        // In mixed games move_time was set when the manual turn began, so time spent waiting for a
        // suggestion still counts toward that move.
        if (all_auto)   // start the clock for the move statistics
            move_time = System.currentTimeMillis();
        (new Thread(new determine_move())).start();     // start new thread with the auto move code
        ad_visibility(true);
    }

    private void end_auto_move() {
        // Checked again here because onPause can set stop between the post and this callback
        // running.
        if (!stop) {
            if (all_auto) {
                int time = (int) (System.currentTimeMillis() - move_time);
                moves_duration[current_player] = moves_duration[current_player] + time;
                total_time = total_time + time;
                if (time > max_time)
                    max_time = time;
                total_moves++;
                // show the move statistics when all players use auto-play
                ForceMessage(current_player + " " + (move_number[current_player] + 1) + " " + to_ss(time) + " " +
                        to_ss(total_time / total_moves) + " " + to_ss(max_time) +
                        " " + to_hh_mm_ss(total_time));
            }
            // set the move type in the path and perform
            Halma.MoveDetails[Halma.MoveDetailsState] = auto_play[current_player] ?
                    Halma.MoveStateCompleted : Halma.MoveStateToSelected;
            // this shows the full path on the canvas
            board_view.DisplayPath("end_auto_move", true);
            board_view.PerformActions("end_auto_move");
            mProgress[current_player].setVisibility(View.INVISIBLE);
            // A suggestion is not applied. The pointer is placed on the suggested destination and
            // the player must confirm it, which adds the penalty in confirm_clicked.
            if (!suggest_move) {
                mCount[current_player].setVisibility(View.INVISIBLE);
                board_view.MovePiece(current_player);
                halmalib.PerformMove();
                // For auto moves an undo entry is recorded only in all-auto games or once earlier
                // moves are already recorded.
                move_piece(all_auto || Halma.Undo.GetTotal() > 0);
            }
            else {
                // a suggested move, the player has to confirm it
                ad_visibility(false);
                EnableConfirm(true);
                board_view.ShowPointer(Halma.MoveDetails[Halma.MoveDetails[Halma.MoveDetailsIndexTo]],
                        current_player, auto_play[current_player]);
            }
        }
    }

    private void start_undo_moves() {
        // undo the last move, and any auto-play moves before it
        mConfirm.setEnabled(false);
        EnableControls(false); // make sure no further moves are entered
        SetMessage(MoveMessageNone);
        Halma.Undo.SetNextStart();
        UndoMove.Move undo_move = Halma.Undo.GetNext();
        if (undo_move != null) {
            int total_undone = 0;
            boolean looping = true;
            // Undo starts with the latest move and continues while the undone move belonged to an
            // auto-play player. It stops after the first manual move or when nothing is left, so
            // that person is to move again.
            while (undo_move != null && looping) {
                total_undone++;
                current_player = undo_move.player;
                halmalib.UndoMove(current_player, undo_move.to, undo_move.from);
                move_number[current_player]--;
                // A player who is home after an undone move is no longer home, so the flag returns
                // to the turn pointer.
                if (player_home[current_player]) {
                    player_home[current_player] = false;
                    EnableControls(false);
                    mFlag[current_player].setImageDrawable(UpPointerImage[current_player]);
                }
                undo_move = Halma.Undo.GetNext();
                // When no recorded move remains the game counts as not started: the button reads
                // 'Back' and the saved game is deleted rather than cleared.
                game_started = undo_move != null;
                if (!game_started)
                    mQuit.setText(R.string.back_halma);
                // keep undoing while the previous move was an auto-play move
                looping = auto_play[current_player] && game_started;
            }
            board_view.ClearPath("start_undo_moves");
            board_view.UndoMoves(total_undone);
            // clear the move details, or remove the saved game when all moves were undone
            if (game_started)
                Arrays.fill(Halma.MoveDetails, (short) 0);
            else
                SaveRestore.DeleteGame(HalmaContext);
        }
    }

    /**
     * Milliseconds to seconds with two decimals. For example 1234 ms gives round(123.4) / 100 =
     * "1.23".
     */
    private String to_ss(long time) {
        return Float.toString((Math.round(time / 10.0f)) / 100.0f);
    }

    /**
     * Pads a single digit to two characters; values of 100 or more are left unchanged.
     */
    private String two_digits(int p) {
        String s = "" + p;
        return s.length() == 1 ? ("0" + s) : s;
    }

    /**
     * For example 3725400 ms gives 3725 s, 62 min and 1 h, shown as " 01:02:05".
     */
    private String to_hh_mm_ss(long total_time) {
        int seconds = Math.round(total_time / 1000.0f);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return " " + two_digits(hours) + ":" + two_digits(minutes - (hours * 60)) + ":" +
                two_digits(seconds - (minutes * 60));
    }

    /**
     * Restores the move numbers, durations and pieces of every player from the saved game details.
     */
    private void display_current_positions() {
        // per player: move number and piece count, move duration, followed by the cells of the pieces
        int index = Halma.GameDetailsPlayers;
        int number_of_pieces;
        for (int player = 0; player < number_of_players; player++) {
            // Each player entry packs the move number into the low 11 bits (0 to 2047) and the
            // piece count into the next 5 bits (0 to 31). For example 0x2805 gives move 5 and 5
            // pieces. It is followed by a duration entry and then one cell per piece.
            move_number[player] = (Halma.GameDetails[index] & Halma.GameDetailsMoveNumberMask);
            number_of_pieces = ((Halma.GameDetails[index++] >> Halma.GameDetailsPiecesShift) &
                    Halma.GameDetailsPiecesMask);
            // Durations are saved in tenths of a second, so they are multiplied by 100 to give
            // milliseconds again.
            moves_duration[player] = Halma.GameDetails[index++] * 100;
            for (int piece = 0; piece < number_of_pieces; piece++)
                board_view.DisplayPiece(Halma.GameDetails[index++], player, false);
        }
    }

    private void move_piece(boolean enable_undo) {
        // the move has been performed, record it and check if the game completed
        if (!game_started) {
            game_started = true;
            mQuit.setText(R.string.quit_halma);
            Halma.Results.UpdateTotal();
        }
        if (enable_undo)
            Halma.Undo.Record((byte) current_player, Halma.MoveDetails[Halma.MoveDetailsList],
                    Halma.MoveDetails[Halma.MoveDetails[Halma.MoveDetailsIndexTo]]);
        move_number[current_player]++;
        if (Halma.MoveDetails[Halma.MoveDetailsIsHome] != 0) { // piece reached home
            player_home[current_player] = true;
            // In a team game players 0 and 2 form one team and 1 and 3 the other, so
            // current_player & 0x1 is the first team member and +2 its partner. For example player
            // 3 gives players 1 and 3. The game ends only when both are home.
            if (!game_completed && (!team_game || (player_home[current_player & 0x1] &&
                    player_home[(current_player & 0x1) + 2]))) { // game completed
                game_completed = true;
                mQuit.setText(R.string.back_halma);
                int completed_move_number, completed_partner_move_number;
                // A win by an auto-play player against people records zero move numbers. The
                // totals below count only the manual players unless every player is auto-play.
                if (auto_play[current_player] && !all_auto) {
                    completed_move_number = 0;
                    completed_partner_move_number = 0;
                } else if (team_game) {
                    completed_move_number = move_number[current_player & 0x1];
                    completed_partner_move_number = move_number[(current_player & 0x1) + 2];
                } else {
                    completed_move_number = move_number[current_player];
                    completed_partner_move_number = 0;
                }
                int total_move_numbers = 0;
                int total_duration = 0;
                for (int player = 0; player < number_of_players; player++)
                    if (!auto_play[player] || all_auto) {
                        total_move_numbers = total_move_numbers + move_number[player];
                        total_duration = total_duration + moves_duration[player];
                    }
                CloudFireStore fire_store_instance = new CloudFireStore();
                fire_store_instance.GameCompleted(current_player,
                        move_number, moves_duration, Halma.GameDetails[Halma.GameDetailsAutoFlags]);
                int error_number = halmalib.GetError();
                if (error_number != 0)
                    fire_store_instance.CrashData("HalmaLib error code", error_number, null);
                if (!all_auto)
                    // do not popup information during 'all auto' play
                    ForceMessage(HalmaContext.getString(R.string.av_move_time) + " " +
                            Halma.Results.Update(completed_move_number, completed_partner_move_number,
                                    total_move_numbers, total_duration));
                board_view.HidePointer();
                EnableControls(false);
                SetMessage(MoveMessageNone);
                // for all players disable auto_play and show the winners
                for (int player = 0; player < number_of_players; player++) {
                    auto_play[player] = false;
                    if ((!team_game && player == current_player) || (team_game &&
                            (player == (current_player & 0x1) ||
                                    (player == (current_player & 0x1) + 2)))) {
                        TransitionManager.beginDelayedTransition(play_layout);
                        mCount[current_player].setVisibility(View.VISIBLE);
                        mFlag[player].setImageDrawable(WinnerImage);
                        mFlag[player].setVisibility(View.VISIBLE);
                    }
                }
                Toast.makeText(HalmaContext, R.string.game_completed, Toast.LENGTH_LONG).show();
            }
            else if (team_game) { // team mate still in play
                TransitionManager.beginDelayedTransition(play_layout);
                mFlag[current_player].setImageDrawable(HomeImage);
                mCount[current_player].setVisibility(View.VISIBLE);
                mFlag[current_player].setVisibility(View.VISIBLE);
            }
        }
    }

    public void SetNextPlayer() {
        // set the image and count indicators once the current player finished play
        TransitionManager.beginDelayedTransition(play_layout);
        // Controls are disabled only after a manual player's turn; a player already home keeps
        // them.
        if (!auto_play[current_player] && !player_home[current_player])
            EnableControls(false);
        if (!game_completed) {
            // setup next player
            current_player = halmalib.SetNextPlayer();
            // set the UI state: the controls are either enabled or automatic processing started
            if (auto_play[current_player])
                start_auto_move();
            else {
                board_view.ShowPointer(-1, current_player, auto_play[current_player]);
                EnableControls(true);
                SetMessage(MoveMessageSelectPiece);
                move_time = System.currentTimeMillis();
            }
        }
    }

    private void set_count_text(int player) {
        // show the full text for count up to 2 digits, otherwise a smaller text
        if (move_number[player] >= 99)
            mCount[player].setTextSize(TypedValue.COMPLEX_UNIT_PX, small_count_text_size);
        mCount[player].setText(String.valueOf(move_number[player] + 1));
    }

    private void settings_popup(View view) {
        PopupMenu settings_popup = new PopupMenu(HalmaContext, view);
        settings_popup.setOnMenuItemClickListener(item -> {
            int menu_option = item.getItemId();
            if (menu_option == R.id.opmode) {
                change_mode();
                return true;
            }
            else if (menu_option == R.id.leftright) {
                change_hand();
                return true;
            }
            else
                return false;
        });
        settings_popup.inflate(R.menu.play_settings); // inflate the play settings menu
        settings_popup.show();
    }

    private void change_mode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // the alert applies to the current size of the board
        builder.setTitle(Halma.PointerMode ? R.string.dragtitle : R.string.pointertitle);
        builder.setMessage(Halma.PointerMode ? R.string.dragexplantion : R.string.pointerexplanation);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            if (Halma.PointerMode) {
                board_view.HidePointer();   // remove the pointer and switch to drag mode
                Halma.PointerMode = false;
                Halma.PlaySettings[Halma.BoardSizeValue(Halma.BoardSize)] = Halma.SettingModeDrag;
            } else {
                Halma.PointerMode = true;
                Halma.PlaySettings[Halma.BoardSizeValue(Halma.BoardSize)] = Halma.SettingsModePointer;
                if (!game_completed)
                    board_view.ShowPointer(-1, current_player, auto_play[current_player]);
            }
            ResetMessage();
            settings_changed = true;
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
        });
        builder.show();
    }

    private void change_hand() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.handedtitle);
        builder.setMessage(Halma.LeftHanded ? R.string.righthanded : R.string.lefthanded);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Halma.LeftHanded = !Halma.LeftHanded;
            settings_changed = true;
            shift_controls(false); // animate the controls to the other side
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
        });
        builder.show();
    }

    private void shift_controls(boolean initial_shift) {
        // shift the controls and, in landscape mode, the board for left or right handed play
        ObjectAnimator anim_a = ObjectAnimator.ofFloat(controlA_layout, "translationX", Halma.LeftHanded ?
                controlA_shift : 0.0f);
        ObjectAnimator anim_b = ObjectAnimator.ofFloat(controlB_layout, "translationX", Halma.LeftHanded ?
                controlB_shift : 0.0f);
        // The board is only animated in landscape.
        ObjectAnimator anim_board = portrait ? null :
                ObjectAnimator.ofFloat(board_layout, "translationX",
                        Halma.LeftHanded ? board_shift : 0.0f);
        // The first shift, done during layout, moves the controls at once; a change of hand is
        // animated over 750 ms.
        long duration = initial_shift ? 0 : 750;
        anim_a.setDuration(duration);
        anim_a.start();
        anim_b.setDuration(duration);
        anim_b.start();
        if (!portrait) {
            anim_board.setDuration(duration);
            anim_board.start();
        }
    }

    private void quit() {
        // set the result based on the state of the game
        set_result(!game_started ? Halma.GAME_NONE :
                (game_completed ? Halma.GAME_COMPLETED : Halma.GAME_IN_PROGRESS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialisation_failed) {
            set_result(Halma.GAME_CRASHED);
            finish();
        }
        else {
            // start or resume the banner ad, if there is one
            if (banner_ad_info != null && banner_ad_info.view != null)
                if (!bannerad_started) {
                    ad_ops.ShowBannerAd();
                    bannerad_started = true;
                }
                else
                    ad_ops.ResumeBannerAd();
            stop = false;
            if (quit_ad) {
                quit_ad = false;
                finish();      // back to the main page, no further processing here
            }
            if (suggest_ad) {
                suggest_ad = false;
                // resume after suggest ad
                halmalib.StartClock();
                make_suggestion();
            }
            if (!game_started) SetMessage(MoveMessageSetFirst);
            else {
                SetMessage(MoveMessageSelectPiece);
                start_game();
            }
            // Touch handling is enabled only from this point.
            initialisation_complete = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This tells the worker thread not to post its result.
        stop = true;    // exit the worker thread as soon as possible
        board_view.StopAnimation();
        if (banner_ad_info != null && banner_ad_info.view != null)
            ad_ops.PauseBannerAd();
        halmalib.Quit();
        if (settings_changed) {
            SaveRestore.SaveSettings();
            settings_changed = false;
        }
        // An unfinished game is saved for later; a finished one is deleted so it is not offered
        // again.
        if (game_started)
            if (!game_completed)
                SaveRestore.SaveGame(HalmaContext, halmalib.GetCurrentGame(Halma.GameDetails),
                        number_of_players, moves_duration);
            else
                SaveRestore.DeleteGame(HalmaContext);
    }

    @Override
    protected void onDestroy() {
        // shutdown any ad operations which might have been started
        super.onDestroy();
        if (ad_ops != null && banner_ad_info != null)
            ad_ops.StopBannerAds();
    }

    /**
     * Computes the next auto move or suggestion off the main thread and hands the result back
     * through move_done_handler.
     */
    private class determine_move implements Runnable {
        @Override
        public void run() {
            // The worker holds each auto move on screen for a minimum time: 1500 ms plus the 100
            // ms added below when a person is playing, and only 100 ms when every player is
            // auto-play, so an all-auto game runs at full speed.
            long required_end = System.currentTimeMillis() + (all_auto ? 0 : 1500L);
            boolean succeeded = false;
            try {
                succeeded = halmalib.StartAutoMove(suggest_move);
            } catch (Exception e) {
                Log.e("HALMAXPlay", "interrupted");
            }
            // Nothing is posted when onPause set stop or the library failed, so an interrupted
            // auto move is dropped; onResume later calls start_game, which starts the auto move
            // again.
            if (!stop && succeeded) {
                // wait until the minimum move time has passed
                long stop_time = required_end + 100L;
                // wait() can return early on a spurious wakeup or an interrupt, so the clock is
                // checked again on each pass until the stop time has really passed.
                while (System.currentTimeMillis() < stop_time)
                    synchronized (this) {
                        try {
                            wait(Math.max(1L, stop_time - System.currentTimeMillis()));
                        }
                        catch (Exception e) {
                            // the thread was interrupted
                        }
                    }
                // post the process lambda handler class
                move_done_handler.post(() -> {
                    try {
                        end_auto_move(); // to be executed on the 'main' thread
                    } catch (Exception e) {
                        Log.e("HALMAXPlay", "exception calling EndAutoMove " + e);
                    }
                });
            }
        }
    }
}
