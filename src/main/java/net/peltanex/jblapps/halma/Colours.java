/*
 * Keeps app-wide colours as static ints that stay 0 until setColours loads them from resources.
 * setColours must therefore run before any colour is read. SetPlayerColours then fills
 * PlayerColour from the four loaded player colours, in an order that depends on the player count.
 */
package net.peltanex.jblapps.halma;

import android.content.Context;

import androidx.core.content.ContextCompat;

class Colours {
    static int Background;
    static int BoardBackground;
    static int BoardHomeLine;
    static int MessageText;
    static int CellBckgrndLight;
    static int CellBckgrndDark;
    static int CellBckgrndHomeLight;
    static int CellBckgrndHomeDark;
    static int CellBckgrndMoved;
    static int ResultsBackground;

    /**
     * Read by drawing code by player index. It holds valid values only for the indices filled by
     * the latest SetPlayerColours call.
     */
    static final int[] PlayerColour =new int[4];

    /**
     * Player colours in resource order a to d. SetPlayerColours is their only reader.
     */
    private static final int[] player_colour=new int[4];

    /**
     * Every value is resolved through the given context, so calling this again overwrites all
     * fields and the raw player colours, but not PlayerColour.
     */
    static void setColours(Context context) {
        Background= ContextCompat.getColor(context,R.color.colorBackground);
        BoardBackground=ContextCompat.getColor(context,R.color.colorBoardBackground);
        BoardHomeLine=ContextCompat.getColor(context,R.color.colorBoardHomeLine);
        MessageText=ContextCompat.getColor(context,R.color.colorMessageText);
        CellBckgrndLight=ContextCompat.getColor(context,R.color.colorCellBckgrndLight);
        CellBckgrndDark=ContextCompat.getColor(context,R.color.colorCellBckgrndDark);
        CellBckgrndHomeLight=ContextCompat.getColor(context,R.color.colorCellBckgrndHomeLight);
        CellBckgrndHomeDark=ContextCompat.getColor(context,R.color.colorCellBckgrndHomeDark);
        CellBckgrndMoved=ContextCompat.getColor(context,R.color.colorCellBckgrndMoved);
        ResultsBackground=ContextCompat.getColor(context,R.color.colorResultsBckgrnd);

        player_colour[0]=ContextCompat.getColor(context,R.color.colorPlayer_a);
        player_colour[1]=ContextCompat.getColor(context,R.color.colorPlayer_b);
        player_colour[2]=ContextCompat.getColor(context,R.color.colorPlayer_c);
        player_colour[3]=ContextCompat.getColor(context,R.color.colorPlayer_d);
    }

    /**
     * number_of_players is the number of entries filled and must not exceed 4. For example, 2
     * gives {a,c}, 3 gives {a,b,c} and 4 gives {a,b,c,d}. Entries past number_of_players keep their
     * earlier values.
     */
    static void SetPlayerColours(int number_of_players)
    {
        // in games of up to two players the second player takes the third colour
        for (int player=0;player<number_of_players;player++)
            PlayerColour[player]=(player==1?player_colour[number_of_players<=2?2:1]:player_colour[player]);
    }
}
