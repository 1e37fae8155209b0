/*
 * Sends per-game statistics to the Firestore collection "games" and error reports to "crash". Each
 * document is stamped with local time, zone, OS level, app version, ABIs and the installation ID
 * from the task that GetFirebaseTaskId stores. GameCompleted tries a write, tries once more if the
 * first throws, and reports a second exception as a crash document. With Halma.Debug set, no game
 * data is sent and CrashData only logs locally.
 */
package net.peltanex.jblapps.halma;

import android.os.Build;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CloudFireStore {

    private static final String TAG = "Cloud";

    /**
     * Looked up by Halma.BoardSizeValue, Halma.GameType and Halma.SkillLevel respectively. Each
     * auto_masks entry is the bit for one player within autoPlayer.
     */
    private static final String[] board_size_name={"16x16","8x8","12x12"};
    private static final String[] game_type_name={"1","2","3","4","2x2"};
    private static final String[] skill_level_name={"novice","competent","expert","master"};
    private static final int[] auto_masks={1,2,4,8};

    void GetFirebaseTaskId()
    {
        Halma.FireBaseTaskId= FirebaseInstallations.getInstance().getId();
    }

    public void GameCompleted(int winner, int[] moves, int[] times, int autoPlayer)
    {
        if (!Halma.Debug && !write_document(false,winner,moves,times,autoPlayer))
            write_document(true,winner,moves,times,autoPlayer);
    }

    /**
     * Returns false only when the first attempt throws. The add() result is not awaited, so only
     * exceptions raised while building or submitting the document count as failures.
     */
    private boolean write_document(boolean retry,int winner,int[] moves,int[] times,int autoPlayer)
    {
        try {
            final TimeZone tz=TimeZone.getDefault();
            // Date and time are joined by a colon and formatted in Locale.UK. The zone is stored
            // separately in the Zone field.
            SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd':'HH:mm:ss", Locale.UK);
            Date now=new Date();

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            Map<String, Object> data = new HashMap<>();
            data.put("Date",df.format(now));
            data.put("Zone",tz.getID());
            data.put("Android",Build.VERSION.SDK_INT);
            data.put("AppVersion",Halma.VersionCode);
            data.put("ABIs",supported_abis());
            // getResult throws if the installation-ID task is missing or unfinished, and the catch
            // below then handles it.
            data.put("InstanceId",Halma.FireBaseTaskId.getResult());
            data.put("Players",game_type_name[Halma.GameType]);
            data.put("Board",board_size_name[Halma.BoardSizeValue(Halma.BoardSize)]);
            data.put("Skill",skill_level_name[Halma.SkillLevel]);
            data.put("Restarts",Halma.GameRestartedCount);
            data.put("Suggests",Halma.NoOfSuggests);
            // Holds two slots for types up to Halma.GameType2Player and four otherwise, with "*"
            // after auto-played players. For example, moves {12,15} with autoPlayer 2 gives
            // "[12/15*]".
            data.put("Moves","["+moves(moves,0,(autoPlayer&auto_masks[0])!=0)
                    +"/"+moves(moves,1,(autoPlayer&auto_masks[1])!=0)
                    +(Halma.GameType<=Halma.GameType2Player ? "]"
                        : "/"+moves(moves,2,(autoPlayer&auto_masks[2])!=0)
                        +"/"+moves(moves,3,(autoPlayer&auto_masks[3])!=0)+"]"));
            data.put("TimePerMove","["+duration(times,moves,0,(autoPlayer&auto_masks[0])!=0)
                    +"/"+duration(times,moves,1,(autoPlayer&auto_masks[1])!=0)
                    +(Halma.GameType<=Halma.GameType2Player ? "]"
                        :  "/"+duration(times,moves,2,(autoPlayer&auto_masks[2])!=0)
                        + "/"+duration(times,moves,3,(autoPlayer&auto_masks[3])!=0)+"]"));
            data.put("Winner",winner);
            data.put("appsetID",Halma.appsetID);

            db.collection("games")
                    .add(data);
            return true;
        }
        catch (Exception ex)
        {
            if (!retry)
                return false;
            Halma.FireStore.CrashData("GameCompleted",0,ex);
            return true;
        }

    }
    private String moves(int[] data,int offs,boolean auto)
    {
        return ""+data[offs]+(auto?"*":"");
    }
    private String duration(int[] times,int[] moves,int offs,boolean auto)
    {
        // Gives whole seconds per move using integer division, so 90000 ms over 30 moves gives 3.
        // A player with zero moves gives "0", which avoids dividing by zero.
        return ""+(moves[offs]==0?"0":(times[offs]/(1000*moves[offs])))+(auto?"*":"");
    }
    private String supported_abis()
    {
        StringBuilder abis=new StringBuilder(32);
        // ABI names are joined with no separator, and a single "/" is appended at the end.
        for (int abi=0;abi<Build.SUPPORTED_ABIS.length;abi++)
            abis.append(Build.SUPPORTED_ABIS[abi]);

        return abis.append("/").toString();
    }

    /**
     * Any exception raised while reporting is caught and logged, so callers such as
     * write_document's retry path never see it.
     */
    public void CrashData(String type,int index,Throwable ex) {
        try {
            if (Halma.Debug)
                Log.e("HALMAXCloud","result => ["+type+","+index+"]["+Build.VERSION.SDK_INT+"/"+Halma.VersionCode+"] \""
                        +Halma.FireBaseTaskId.getResult()+"\"\n"
                        + Log.getStackTraceString(ex));
            else {
                TimeZone tz = TimeZone.getDefault();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd':'HH:mm:ss", Locale.UK);
                Date now = new Date();

                FirebaseFirestore db = FirebaseFirestore.getInstance();

                Map<String, Object> data = new HashMap<>();

                data.put("Info",type);
                data.put("Data",index);
                data.put("Date", df.format(now));
                data.put("Zone", tz.getID());
                data.put("Android", Build.VERSION.SDK_INT);
                data.put("AppVersion", Halma.VersionCode);
                data.put("InstanceId", Halma.FireBaseTaskId.getResult());
                data.put("Manufacturer",Build.MANUFACTURER);
                data.put("Model",Build.MODEL);
                data.put("Fingerprint",Build.FINGERPRINT);
                data.put("ABIs",supported_abis());

                if (ex!=null) data.put("Stack", Log.getStackTraceString(ex));

                db.collection("crash")
                    .add(data);
            }
        } catch (Exception e) {
            Log.e("Cloud","CrashData exception: "+e);
        }
    }
}
