/*
 * Holds app-wide state as static fields that the activities share. It keeps the chosen board size,
 * game type, skill level and human-player bitmask. It also holds the GameDetails and MoveDetails
 * short arrays that the native engine reads and fills, together with the index and bit-layout
 * constants used to pack them. MyDisplayMetrics measures the usable window into Screen and reports
 * whether it is portrait. Shared service objects are stored here once MainActivity creates them.
 */
package net.peltanex.jblapps.halma;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.google.android.gms.tasks.Task;

class Halma {

    public enum BoardSizes {
        LargeBoard,
        SmallBoard,
        MediumBoard
    }

    private static final String TAG = "Halma";

    /**
     * Current settings, read and written by MainActivity and SaveRestore; MyPlayers is a bitmask
     * of the human-controlled players, one bit per player.
     */
    static BoardSizes BoardSize;
    static int GameType;
    static int SkillLevel;
    static int MyPlayers;

    /**
     * Indexed by BoardSizeValue: 0 gives 16 cells per side, 1 gives 8 and 2 gives 12, while
     * ValueToBoardSize maps the same index back to the enum.
     */
    static final int[] CellsPerSideList = {16, 8, 12};
    static final BoardSizes[] ValueToBoardSize = {
            BoardSizes.LargeBoard, BoardSizes.SmallBoard, BoardSizes.MediumBoard};

    /**
     * Computed once at class load from the running SDK level, to gate APIs added at levels 28, 30
     * and 34.
     */
    static final boolean App28Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    static final boolean App30Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    static final boolean App34Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    static long VersionCode;
    static boolean Debug;
    /**
     * Filled in place by MyDisplayMetrics, so readers see the latest measurement.
     */
    static final DisplayMetrics Screen = new DisplayMetrics();

    /**
     * Fills Screen from the default display, and on API 30 and later replaces width and height
     * with the window bounds less navigation-bar and cutout insets, so a 1080 by 2400 window with
     * a 126-pixel bottom bar gives 1080 by 2274. Returns true only when width does not exceed
     * height and the rotation is 0 or 180.
     */
    static boolean MyDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(Screen);
        if (Halma.App30Plus) {
            //noinspection PointlessBitwiseExpression
            int Mask = WindowInsets.Type.navigationBars() |
                    WindowInsets.Type.displayCutout();
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Insets are counted even while the bars are hidden, so the measured size does not
            // change when they show or hide.
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(Mask);
            Rect bounds = metrics.getBounds();
            Screen.widthPixels = bounds.width() - (insets.right + insets.left);
            Screen.heightPixels = bounds.height() - (insets.top + insets.bottom);
            // WindowMetrics.getDensity exists only from API 34; earlier levels keep the density
            // from getMetrics.
            if (Halma.App34Plus) {
                Screen.density = metrics.getDensity();
            }
        }
        int rotation = display.getRotation();
        return ((Screen.widthPixels <= Screen.heightPixels) &&
                ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)));
    }

    /**
     * LargeBoard and null both map to 0.
     */
    static int BoardSizeValue(BoardSizes board_size) {
        return (board_size == BoardSizes.SmallBoard) ? 1 :
                (board_size == BoardSizes.MediumBoard) ? 2 : 0;
    }

    /**
     * Word positions in GameDetails; the per-player records start at GameDetailsPlayers.
     */
    static final int GameDetailsType = 0;
    static final int GameDetailsSkillLevels = 1;
    static final int GameDetailsNextPlayer = 2;
    static final int GameDetailsAutoFlags = 3;
    static final int GameDetailsPlayers = 4;

    static final int MaxDetailsSize = 64;
    static final short[] GameDetails = new short[MaxDetailsSize];

    /**
     * A player's first word packs the piece count in bits 11 to 15 and the move number in bits 0
     * to 10, so 0x5003 means 10 pieces at move 3.
     */
    static final int GameDetailsPiecesShift = 11;
    static final int GameDetailsPiecesMask = 0x001F;
    static final int GameDetailsMoveNumberMask = 0x07FF;

    /**
     * GameDetails[GameDetailsType] holds the type in bits 0 to 2, the BoardSizeValue in bits 3 and
     * 4, and a started flag in bit 7; a small board gives 1 << 3, which equals GameTypeSmall.
     */
    static final short GameTypeType = 0x0007;
    static final short GameType1Player = 0x0000;
    static final short GameType2Player = 0x0001;
    static final short GameType3Player = 0x0002;
    static final short GameType4Player = 0x0003;
    static final short GameType2x2Player = 0x0004;

    static final short GameTypeBoardMask = 0x0018;
    static final short GameTypeBoardShift = 0x0003;
    static final short GameTypeSmall = 0x0008;

    static final short GameTypeStarted = 0x0080;

    static boolean SuggestMoveAdConsent;

    static final int MaxPlayers = 4;
    static final int MaxSkillLevels = 4;
    static final int MaxGameTypes = 4;

    /**
     * Word positions in MoveDetails, the array passed to the native AutoMove, followed by its
     * move-state values.
     */
    static final int MoveDetailsState = 0;
    static final int MoveDetailsPlayer = 1;
    static final int MoveDetailsType = 2;
    static final int MoveDetailsIsHome = 3;
    static final int MoveDetailsIndexTo = 4;
    static final int MoveDetailsList = 5;

    static final short MoveStateNone = 0;
    static final short MoveStateSet = 1;
    static final short MoveStateCompleted = 2;
    static final short MoveStatePieceSelected = 3;
    static final short MoveStateToSelected = 4;

    static final short[] MoveDetails = new short[MaxDetailsSize];

    static final int SettingsModeDefault = 0;
    static final int SettingModeDrag = 1;
    static final int SettingsModePointer = 2;
    static boolean PointerMode;
    static boolean LeftHanded;
    static int NoOfSuggests;

    static String appsetID = "unknown";
    static long GameID = 0;

    static int GameRestartedCount;

    static final int[] PlaySettings = new int[3];

    /**
     * Codes that MainActivity.onResume compares with the result returned from PlayActivity.
     */
    static final int GAME_NONE = 0;
    static final int GAME_IN_PROGRESS = 11;
    static final int GAME_COMPLETED = 10;
    static final int GAME_CRASHED = 999;

    static final int RC_REQUEST = 10001;

    static final boolean ConfirmRequired = true;

    /**
     * Assigned in MainActivity.onCreate and null before it runs.
     */
    static ResultsOps Results;
    static UndoMove Undo;
    static AdOperations AdvertOp;

    static CloudFireStore FireStore;
    static Task<String> FireBaseTaskId;

}
