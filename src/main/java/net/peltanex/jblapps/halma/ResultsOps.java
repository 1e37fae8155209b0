/*
 * Keeps Halma game statistics in SharedPreferences, one set per combination of board size, game
 * type and skill level, and lays them out as a text grid. Each combination owns six consecutive
 * integer keys "S_n", located by stat_index: started games, completed games, wins, a packed best
 * winning result, and the moves and milliseconds of the player's best average pace. UpdateTotal
 * bumps the first record and Update the others, both for the configuration in the current Halma
 * settings. Output fills a TextView array whose row count must equal RowsRequired, since both skip
 * combinations with no started games.
 */
package net.peltanex.jblapps.halma;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

class ResultsOps {
    private static final String TAG = "HistoryOps";
    /**
     * Stored under "VERSION"; the constructor erases all statistics when it finds a nonzero stored
     * version below this value, then writes this one with a fresh date.
     */
    private static final int Version = 2;
    private static final int StatBoardSize = 3;
    private static final int StatGameTypeSize = 3;
    private static final int StatSkillLevelSize = 4;
    private static final int StatRecordTotal = 0;
    private static final int StatRecordCompleted = 1;
    private static final int StatRecordWon = 2;
    private static final int StatRecordLeastMoves = 3;
    private static final int StatRecordPlayersMoves = 4;
    private static final int StatRecordPlayersTime = 5;
    private static final int StatRecordSize = 6;
    /**
     * 3 x 3 x 4 x 6 = 216 keys, S_0 to S_215, which is the range remove_all_S clears.
     */
    private static final int StatLength = StatBoardSize * StatGameTypeSize *
                                          StatSkillLevelSize * StatRecordSize;
    /**
     * Update packs a winning result as moves << 14 plus winner, so the low 14 bits hold values up
     * to 16383 and the moves sit above them.
     */
    private static final int StatMoveShift = 14;

    /**
     * Two header rows for the six-column table; being static, they are rebuilt by every
     * constructor call.
     */
    static String[] Subtitles_A;
    static String[] Subtitles_B;
    
    // Column headings: [ 'Board/ Skill' ; '' ; Games ; Fewest ; Fastest av.moves ]             
    // Column headings: [ Players ; Level ; Won ; Lost ; Moves ; Secs.]             

    private final String[] board_size_name;
    private final String[] players_type_name;
    private final String[] skill_level_name;

    private final SharedPreferences sp;
    private final SharedPreferences.Editor spe;
    static final int Columns = 6;
    /**
     * One width per column, Columns entries in all.
     */
    static final int[] CellWidths = {120,100,60,60,80,100};

    /**
     * Maps Halma.GameType to a statistics game-type slot: types 1, 3 and 4 become slots 0, 1 and
     * 2, while types 0 and 2 map to -1.
     */
    private static final int[] StatGameType = { -1, 0, -1, 1, 2 };

    private final Resources resources;

    ResultsOps(Resources r, SharedPreferences sp) {
        resources = r;

        Subtitles_A = new String[] {
                    r.getString(R.string.board) + "/",
                    r.getString(R.string.skill), "",
                    r.getString(R.string.games),
                    r.getString(R.string.fewest),
                    r.getString(R.string.fastest_av) };

        Subtitles_B = new String[] {
                    r.getString(R.string.players),
                    r.getString(R.string.level),
                    r.getString(R.string.won),
                    r.getString(R.string.lost),
                    r.getString(R.string.moves),
                    r.getString(R.string.timepermove) };

        board_size_name = new String[] {
                r.getString(R.string.board_16x16),
                "  " + r.getString(R.string.board_8x8),
                r.getString(R.string.board_12x12) };
        
        players_type_name = new String[] {
                r.getString(R.string.play_halma_2),
                r.getString(R.string.play_halma_4),
                r.getString(R.string.play_halma_2x2) };

        skill_level_name = new String[] {
                r.getString(R.string.novice),
                r.getString(R.string.competent),
                r.getString(R.string.expert),
                r.getString(R.string.master) };

        this.sp = sp;
        this.spe = sp.edit();

        int version = sp.getInt("VERSION", 0);
        // The single & evaluates both sides; for version 1 the stats are erased and version is set
        // to 0 so the next block stores the current version. A missing key reads as 0, skips the
        // erase and only writes version and date.
        if ((version < Version) & (version != 0)) {
            /* Nullify any obsolete data by erasing the stored statistics.
            */
            remove_all_S();
            version = 0;
        }
        if (version == 0) {
            spe.putInt("VERSION", Version);
            set_date();
            spe.apply();
        }
    }

    /**
     * Clears all statistics and restamps the date in one apply; VERSION is left as it is.
     */
    void Reset() {
        set_date();
        remove_all_S();
        spe.apply();
    }

    private void set_date() {
        spe.putString("DATE", DateFormat.
                getDateInstance().format(Calendar.getInstance().getTime()));
    }
    
    private void remove_all_S() {
        for (int i = 0; i < StatLength; i++) {
            spe.remove("S_" + i);
        }
    }

    /**
     * Records a finished game for the current settings and returns this game's pace from
     * average_time. A winner above 0 counts as a win; players_moves and players_time, in
     * milliseconds, replace the stored best pace when their integer average is lower.
     */
    String Update(int winner, int moves, int players_moves, int players_time) {

        int stat_index = stat_index(Halma.BoardSizeValue(Halma.BoardSize),
                                    StatGameType[Halma.GameType],
                                    Halma.SkillLevel);

        // For 40 moves and winner 2 the packed value is 40*16384+2 = 655362.
        int value = (moves << StatMoveShift) + winner;

        // This counts completed games; UpdateTotal counts the total.
        String key = "S_" + (stat_index+StatRecordCompleted);
        int total = sp.getInt(key, 0);
        spe.putInt(key,total+1);

        if (winner > 0) {
            key = "S_" + (stat_index+StatRecordWon);
            int won = sp.getInt(key, 0);
            spe.putInt(key,won+1);

            key = "S_" + (stat_index+StatRecordLeastMoves);
            int least_moves = sp.getInt(key, 0);
            int least_moves_shifted = least_moves >> StatMoveShift;
            // The stored record is split into its low part (winner) plus high part (moves) and
            // compared with moves+winner; a stored 655362 sums to 42, so a new win must total 41
            // or less to replace it. An empty record (0) is always replaced.
            if (least_moves == 0 ||
                    ((moves+winner) < (least_moves - (least_moves_shifted << StatMoveShift) + least_moves_shifted))) {
                spe.putInt(key,value); // No of AI players << StatMoveShift + no of moves
            }
        }

        key = "S_" + (stat_index+StatRecordPlayersMoves);
        int playersmoves = sp.getInt(key, 0);

        key = "S_" + (stat_index+StatRecordPlayersTime);
        int playerstime = sp.getInt(key, 0);
        
        // Integer averages: 90000 ms over 3 moves gives 30000, which beats a stored 62000 over 2
        // (31000). players_moves of 0 skips the update, and a stored move count of 0 means nothing
        // is stored yet, which also keeps the division from running on zero.
        if (players_moves != 0 &&
            (playersmoves == 0 || (players_time/players_moves < playerstime/playersmoves))) {
            key = "S_" + (stat_index+StatRecordPlayersMoves);
            spe.putInt(key,players_moves);

            key = "S_" + (stat_index+StatRecordPlayersTime);
            spe.putInt(key,players_time); // milliseconds
        }

        spe.apply();

        return average_time(players_time, players_moves);
    }

    void UpdateTotal() {
        String key = "S_" + (stat_index(Halma.BoardSizeValue(Halma.BoardSize),
                StatGameType[Halma.GameType],
                Halma.SkillLevel) +StatRecordTotal);
        int total = sp.getInt(key, 0);
        spe.putInt(key,total+1);
        spe.apply();
    }

    /**
     * Pads to two characters, so 5 becomes "05"; larger values pass through unchanged.
     */
    private static String two_digits(int n) {
        String str = n + "";
        return (str.length() == 1 ? "0":"") + str;
    }

    /**
     * Milliseconds per move are truncated to whole seconds, so 150000 ms over 2 moves is 75 s,
     * shown as "01:15s."; zero moves or under one second per move gives "--".
     */
    private static String average_time(int players_time, int players_moves) {
        String score = "--";
        if (players_moves != 0) {
            int play_time = (players_time / players_moves) /1000;
            if (play_time > 0) {
                int minutes = play_time /60;
                int seconds = play_time - 60*minutes;
                score = two_digits(minutes) + ":" + two_digits(seconds) + "s.";
            }
        }
        return score;
    }

    /**
     * Counts the configurations whose started-games key is nonzero, the same test Output uses to
     * emit a row.
     */
    int RowsRequired(){

        int rows = 0;
        for (int i = 0; i < StatBoardSize; i++) {
            for (int j = 0; j < StatGameTypeSize; j++) {
                for (int k = 0; k < StatSkillLevelSize; k++) {
                    int stat_index = stat_index(i, j, k);
                    String key = "S_" + stat_index;
                    int total_played = sp.getInt(key, 0);
                    if (total_played != 0) {
                        rows = rows + 1;
                    }
                }
            }
        }
        return rows;
    }
    
    /**
     * dest is read as a row-major grid of Columns cells per row, so it needs at least
     * RowsRequired()*Columns entries; rows follow board, then game type, then skill order.
     */
    void Output(TextView date_txt, TextView[] dest) {

        String key;

        date_txt.setText(String.format(resources.getString(R.string.games_since) +"\n   %s",
                sp.getString("DATE", resources.getString(R.string.unknown))));

        int row = 0;
        for (int i = 0; i < StatBoardSize; i++) {
            for (int j = 0; j < StatGameTypeSize; j++) {
                // Reset for each game type so the board/players label appears only on the first
                // emitted row of each group; later rows leave column 0 untouched.
                boolean name_needs_writing = true;
                for (int k = 0; k < StatSkillLevelSize; k++) {

                    int stat_index = stat_index(i, j, k);
                    key = "S_" + stat_index;
                    int total_played =
                                sp.getInt(key, 0);
                    key = "S_" + (stat_index+StatRecordCompleted);
                    int total_completed =
                            sp.getInt(key, 0);
                    key = "S_" + (stat_index+StatRecordWon);
                    int total_won =
                            sp.getInt(key, 0);
                    key = "S_" + (stat_index+StatRecordLeastMoves);
                    int fewest_moves =
                            sp.getInt(key, 0);
                    key = "S_" + (stat_index+StatRecordPlayersMoves);
                    int my_min_moves =
                            sp.getInt(key, 1000);
                    key = "S_" + (stat_index+StatRecordPlayersTime);
                    int my_min_time =
                            sp.getInt(key, 0);

                    if (total_played != 0) {
                        for (int col = 0; col < Columns; col++) {
                            switch (col) {
                                case 0:
                                    if (name_needs_writing) {
                                        name_needs_writing = false;
                                        dest[row*Columns+col].setText(String.format("%s / %s",
                                                board_size_name[i], players_type_name[j]));
                                    }
                                    break;
                                case 1:
                                    dest[row*Columns+col].setText(skill_level_name[k]);
                                    break;
                                case 2:
                                    dest[row*Columns+col].setText(String.valueOf(total_won));
                                    break;
                                case 3:
                                    // Lost is completed minus won, so games that were started but
                                    // never completed count in neither column.
                                    dest[row*Columns+col].setText(String.valueOf(total_completed - total_won));
                                    break;
                                case 4:
                                    // Game-type slots 0 and 1 show the raw stored number; slot 2
                                    // splits it into the low 14 bits and the part above them,
                                    // shown as low/high.
                                    if (j < 2) {
                                        dest[row * Columns + col].setText(String.valueOf(fewest_moves));
                                    } else {
                                        // No of AI players, plus no of moves
                                        int least_moves_shifted = fewest_moves >> StatMoveShift;
                                        int least_moves = fewest_moves - (least_moves_shifted << StatMoveShift);
                                        dest[row * Columns + col].setText(
                                                String.format(Locale.UK, "%d/%d", least_moves, least_moves_shifted));
                                    }
                                    break;
                                case 5:
                                    dest[row*Columns+col].setText(average_time(my_min_time, my_min_moves));
                                    break;
                            }
                        }
                        row++;
                    }
                }
            }
        }
    }

    /**
     * Overwrites every statistics key with synthetic values that change per configuration: started
     * games rise by 10, the fewest-moves base drops by 9 and the player's moves rise by 5. The
     * last of the 36 configurations gets 10350 games and a base of 185.
     */
    void TestSetUp() {
        String key;
        int games = 10000;
        int fewest = 500;
        int my_moves = 45;
        for (int i = 0; i < StatBoardSize; i++) {
            for (int j = 0; j < StatGameTypeSize; j++) {
                for (int k = 0; k < StatSkillLevelSize; k++) {
                    int stat_index = stat_index(i, j, k);
                    key = "S_" + stat_index;
                    spe.putInt(key, games);
                    key = "S_" + (stat_index+StatRecordCompleted);
                    spe.putInt(key, games-1);
                    key = "S_" + (stat_index+StatRecordWon);
                    spe.putInt(key, games/2);
                    key = "S_" + (stat_index+StatRecordLeastMoves);
                    // Slot 2 packs fewest*2 in the low bits and fewest*2+3 above them, giving 1000
                    // and 1003 for the first configuration, which Output shows as "1000/1003".
                    spe.putInt(key, j==2? fewest*2+((fewest*2+3)<< StatMoveShift):fewest*2);
                    key = "S_" + (stat_index+StatRecordPlayersMoves);
                    spe.putInt(key, my_moves); 
                    key = "S_" + (stat_index+StatRecordPlayersTime);
                    spe.putInt(key, games*30000);

                    games += 10;
                    fewest -= 9;
                    my_moves += 5;
                }
            }
        }
        spe.apply();
    }

	/**
	 * Returns the first of six keys for board i, game type j and skill k; i=1, j=2, k=3 gives
	 * ((1*3+2)*4+3)*6 = 138. The largest base, 210, plus record offset 5 reaches 215.
	 */
	private int stat_index(int i, int j, int k) {
        return 
                (
                (i*StatGameTypeSize +j)*StatSkillLevelSize
                                          +k)*StatRecordSize
                                             +StatRecordTotal;
    }

}
