package net.peltanex.jblapps.halma;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Saves settings in SharedPreferences and the game in progress to a private file. The file is
 * accepted back only when its first two bytes match the "ID" preference.
 */
class SaveRestore {
    private static final String TAG = "SaveRestore";

    private static final String SAVE_FILE_NAME = "saved_game";

    private static final int DataVersion = 4;

    /**
     * Must be set by initPreferences before any other method is called.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor spe;
    
    private static int data_version;

    static void initPreferences(SharedPreferences sh_prefs) {
        sp = sh_prefs;
        spe = sp.edit();
    }	
    
	/**
	 * Only the low 16 bits of this ID go into the save file as its check value.
	 */
	static void SaveNewGameID() {
        /* A unique long ID is created for each new game and
         * will be used to ensure game history is not saved more than once.
        */
        Halma.GameID = System.currentTimeMillis();
		spe.putLong("GD", Halma.GameID);
	}

	static void SaveSettings() {

		// SaveGame writes the ID again only after the file is finished, so a save cut short leaves
		// no ID and restore rejects the file.
		spe.remove("ID"); // Ensure interrupted save cannot be restored

		spe.putInt("VN", DataVersion);
        spe.putBoolean("AC", Halma.SuggestMoveAdConsent);
		 spe.putInt("BS", Halma.BoardSizeValue(Halma.BoardSize));
		spe.putInt("GT", Halma.GameType);
		spe.putInt("MS", Halma.MyPlayers == 0 ? 1 : Halma.MyPlayers);
		spe.putInt("GL", Halma.SkillLevel);
        spe.putBoolean("LH", Halma.LeftHanded);
        spe.putInt("NS", Halma.NoOfSuggests);
        spe.putInt("RS", Halma.GameRestartedCount);
        spe.putInt("S0", Halma.PlaySettings[0]);
        spe.putInt("S1", Halma.PlaySettings[1]);
        spe.putInt("S2", Halma.PlaySettings[2]);

		spe.apply();
	}
	
	/**
	 * The file holds a 2-byte ID, then player_moves big-endian shorts from GameDetails, then
	 * move_count shorts from MoveDetails, then 3 single bytes per undo record. For example, 10
	 * player moves, 5 moves and 2 undo records take 2 + 30 + 6 = 38 bytes.
	 */
	static void SaveGame(Context context, int player_moves, int move_times_count, int[] move_times) {

		int i, uint_bytes_required;
		short uid; // unsigned as short
		
        try (FileOutputStream fos = context.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE)) {

            int move_count = Halma.MoveDetails[Halma.MoveDetailsIndexTo] + 1;
            int undo_records = Halma.Undo.GetTotal();

            // Add move time stamps to player move details
            int k = Halma.GameDetailsPlayers;
            // Each player entry in GameDetails from index 4 is a header whose bits 11-15 give the
            // piece count (0 to 31), then a time stamp, then one cell per piece.
            for (i = 0; i < move_times_count; i++) {
               int no_of_pieces =  (Halma.GameDetails[k] >> Halma.GameDetailsPiecesShift) & Halma.GameDetailsPiecesMask;

               // Save time stamp divided by 100 so that it fits in a short
               Halma.GameDetails[k+1] =  (short) (move_times[i]/100);
               k += 2 + no_of_pieces;
            }

            uint_bytes_required = 2 +
                    (player_moves + move_count) * 2 +
                               undo_records * 3; // 1 byte per number

            byte[] data = new byte[uint_bytes_required];
            int j = 0;

            // Low 16 bits of GameID. If these are all zero the stored ID is 0, which restore
            // treats as no saved game.
            uid = (short) (Halma.GameID & 0x000000000000FFFF);

            data[j++] = uint_to_bytes(uid, true);
            data[j++] = uint_to_bytes(uid, false);

            /* Write out game details followed by move details at game start
             * and any further moves played. Original game at start - plus moves after any undos.
             */
            for (i = 0; i < player_moves; i++) {
                data[j++] = uint_to_bytes(Halma.GameDetails[i], true);
                data[j++] = uint_to_bytes(Halma.GameDetails[i], false);
            }
            for (i = 0; i < move_count; i++)  {
                data[j++] = uint_to_bytes(Halma.MoveDetails[i], true);
                data[j++] = uint_to_bytes(Halma.MoveDetails[i], false);
            }
            if (undo_records > 0) {
                UndoMove.Move undone_move;
                // Backwards for last to first
                Halma.Undo.SetNextStart();
                for (i = 0; i < undo_records; i++)  {
                    undone_move = Halma.Undo.GetNext();
                    // Only the low byte of each field is kept, so from and to must be 0 to 255,
                    // and player 0 to 127, to read back the same.
                    data[j++] = uint_to_bytes(undone_move.player, false);
                    data[j++] = uint_to_bytes(undone_move.from, false);
                    data[j++] = uint_to_bytes(undone_move.to, false);
                }
            }

            // Due to uint_to_bytes, resulting data may contain negative numbers
            fos.write(data);
            fos.close();

            // Written only after the file is closed, so the preferences never point at a partly
            // written file.
            spe.putInt("ID", uid); // Only required on restore to check file is the same
            spe.putInt("GC", player_moves); // No of moves that need replaying on restore
            spe.putInt("MC", move_count);   // No of moves that need moving the players on restore
            spe.putInt("UC", undo_records);

            spe.apply();
        }
        catch(final Exception e){
            // If an error occurred on save, DELETE the game as it could be corrupted!
            DeleteGame(context);
        }
	}
	
	/**
	 * Returns true only if the settings have the current version, the stored ID is nonzero, and
	 * the file is exactly the expected length with a matching ID. Any failure deletes the saved
	 * game.
	 */
	static boolean RestoreGame(Context context) {
		
		boolean saved_game;
		int i;
		short uid; 
		int move_count;
		
		uid = load_settings(context);
		saved_game = uid != 0;
		
		if (saved_game) {
            try {
                int player_moves = sp.getInt("GC", 0);

                if (player_moves != 0) {

                    move_count = sp.getInt("MC", 0);
                    int undo_records = sp.getInt("UC", 0);

                    // Must match the size SaveGame computed from the same three counts.
                    int uint_bytes_required = 2 +
                            (player_moves + move_count) * 2 +
                            undo_records * 3;

                    byte[] data = new byte[uint_bytes_required];
                    int bytes_read = -1;

                    try (FileInputStream fis = context.openFileInput(SAVE_FILE_NAME)) {
                        bytes_read = fis.read(data, 0, uint_bytes_required);
                        fis.close();
                    } catch (final Exception e) {
                        saved_game = false;
                    }

                    if (saved_game) {
                        if (bytes_read == uint_bytes_required &&
                                uid == bytes_to_uint(data[0], data[1])) {
                            for (i = 0; i < player_moves; i++) {
                                Halma.GameDetails[i] = bytes_to_uint(data[2 + i * 2], data[3 + i * 2]);
                            }
                            for (i = 0; i < move_count; i++) {
                                Halma.MoveDetails[i] =
                                        bytes_to_uint(data[2 + player_moves * 2 + i * 2], data[3 + player_moves * 2 + i * 2]);
                            }
                            if (undo_records > 0) {

                                // Start of the last undo record; the loop steps back 3 bytes each
                                // time.
                                int offset = 2 + (player_moves + move_count) * 2 + (undo_records - 1) * 3;

                                /* Backwards from last to first
                                 */
                                for (i = 0; i < undo_records; i++) {
                                    Halma.Undo.Record(
                                            data[offset], // player
                                            bytes_to_uint((byte) 0, data[offset + 1]), // from
                                            bytes_to_uint((byte) 0, data[offset + 2])  // to
                                    );
                                    offset = offset - 3;
                                }
                            }
                        } else {
                            saved_game = false;
                        }
                    }
                } else {
                    saved_game = false;
                }
            }
            catch(final Exception e){
                saved_game = false;
            }
            if (!saved_game) {
                // If an error occurred on restore, DELETE the game as it could be corrupted!
                DeleteGame(context);
            }
        }

		return(saved_game);
	}
	
	/**
	 * Removes the saved file and the game keys but keeps the settings keys, and zeroes both detail
	 * arrays.
	 */
	static void DeleteGame(Context context) {

        context.deleteFile(SAVE_FILE_NAME);

        spe.remove("GD");
		spe.remove("ID");
		spe.remove("GC");
		spe.remove("MC");
		spe.remove("UC");

		spe.apply();

        // Special case - if settings are restored but no game is restored
        // then may have a stale previous update in GameDetails!
        Arrays.fill(Halma.GameDetails, (short) 0);
        Arrays.fill(Halma.MoveDetails, (short) 0);
	}
	
	private static short load_settings(Context context) {

		short id = 0;
		boolean version_ok = true;
		
        try {
            // getLong throws if "GD" holds another type, which is treated like a version mismatch.
            Halma.GameID = sp.getLong("GD", 0);
        }
        catch(final Exception e){
            version_ok = false;
        }

        data_version = sp.getInt("VN", 0);
        version_ok = version_ok && (data_version == DataVersion);

        // Resets settings to defaults and returns 0, so no game is restored.
        if (!version_ok) {
            // Restoring from an earlier, incompatible version
            DeleteGame(context);
            Halma.SuggestMoveAdConsent = false;
            Halma.BoardSize = Halma.ValueToBoardSize[1];
            Halma.PlaySettings[0] = Halma.PlaySettings[1] = Halma.PlaySettings[2]  = 0;
            Halma.GameType = Halma.GameType2Player;
            Halma.MyPlayers = 1;
            Halma.LeftHanded = false;
            Halma.GameRestartedCount = 0;
            Halma.NoOfSuggests = 0;
            Halma.SkillLevel = 0;
            return id;
        }

         id = (short) sp.getInt("ID", 0);

         // If valid ID do not delete game
        if (id == 0) {
            // Invalid game ID - the other settings are still loaded
            DeleteGame(context);
        }

        Halma.SuggestMoveAdConsent = sp.getBoolean("AC",false);
        // The value was stored via BoardSizeValue, so this is the reverse lookup.
        Halma.BoardSize = Halma.ValueToBoardSize[sp.getInt("BS",1)];
        Halma.PlaySettings[0] = sp.getInt("S0",0);
        Halma.PlaySettings[1] = sp.getInt("S1",0);
        Halma.PlaySettings[2] = sp.getInt("S2",0);
        Halma.GameType = sp.getInt("GT",1);
        Halma.MyPlayers = sp.getInt("MS", 1);
        Halma.SkillLevel = sp.getInt("GL", 0);
        Halma.LeftHanded = sp.getBoolean("LH",false);
        Halma.NoOfSuggests = sp.getInt("NS",0);
        Halma.GameRestartedCount = sp.getInt("RS",0);

        return(id);
	}
	
	/* Note:
	 * a) that numbers are saved as byte[] or int which is a signed rep.
	 * b) need unsigned values
	 * c) Problems converting between byte[] and integer
	 *    (string and integer conversions work fine)
	*/
		 
	private static short bytes_to_uint(byte higher, byte lower) {
	    // Masks stop sign extension. For example, bytes 0xFF and 0x38 give 0xFF38, which as a
	    // short is -200.
	    return (short)(((0xFF & higher)<<8)+(0xFF & lower));
	}
	
	/**
	 * Returns the high or low byte of the low 16 bits, so -200 gives 0xFF and 0x38.
	 */
	private static byte uint_to_bytes(int val, boolean higher) {
		val = val & 0xFFFF;
		return (byte)(higher ? (val>>8) & 0xff: val & 0xff);
	}
}
