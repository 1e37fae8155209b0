/*
 * Keeps recorded moves in a doubly linked list behind a sentinel node whose player is -1. Record
 * appends after list_end, and SetNextStart followed by GetNext walks from the newest move to the
 * oldest. SetNextAllDone then cuts the list back to just before the last move returned.
 */
package net.peltanex.jblapps.halma;

class UndoMove {
	private static final String TAG = "UndoMove";

	private Move the_move;
    private Move list_end;

    private int moves_undone = 0;
    private int total_moves = 0;

    UndoMove() {

        list_end = new Move(null, (byte) -1, (short) 0, (short) 0);
    }

    public void Record(byte player, short from, short to)  {

        // Nodes beyond list_end stay linked after SetNextAllDone, so they are overwritten here
        // rather than allocated again.
        if (list_end.next_move == null) {
            Move new_move = new Move(list_end, player, from, to);
            list_end.next_move = new_move;
            list_end = new_move;
        }
        else {
            list_end = list_end.next_move;
            list_end.player = player;
            list_end.from = from;
            list_end.to = to;
        }
        total_moves++;
    }

    public void SetNextStart() {

        the_move = null;
        moves_undone = 0;
    }

    public Move GetNext() {

        // A negative player marks the terminator at the start of the list

        the_move = the_move == null ? list_end : the_move.previous_move;
        if (the_move.player >= 0) {
            moves_undone++;
            return(the_move);
        }
        else {
            return null;
        }
    }

    /**
     * Needs at least one GetNext after SetNextStart, because the_move is otherwise null.
     */
    public void SetNextAllDone() {

        // A walk that reached the sentinel drops every move, and the sentinel is the end again.
        list_end = the_move.player >= 0 ? the_move.previous_move : the_move;

        total_moves = total_moves - moves_undone;
    }

    public int GetTotal() {

        return total_moves;
    }

    public static class Move {
        public byte player;
        public short from;
        public short to;

        private Move next_move;
        private final Move previous_move;

        Move(Move previous_move, byte player, short from, short to) {
            this.previous_move = previous_move;
            this.next_move = null;

            this.player = player;
            this.from = from;
            this.to = to;
        }
    }

}
