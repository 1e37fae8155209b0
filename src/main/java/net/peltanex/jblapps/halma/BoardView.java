package net.peltanex.jblapps.halma;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Draws the board as a grid of ImageViews and stages every visual change in actions[].
 * PerformActions then applies only the cells whose action differs from the state recorded in
 * states[].
 */
class BoardView
{
	//  Strings
	private static final String TAG = "Board";
	//  Variables, Views
	private final PlayActivity play;
	private final Context context;
	private final HalmaLib halmalib;
	private final ImageView cells[];
	private final int cells_per_side;
	private final int cells_per_board;
	private final RelativeLayout board_layout;
	private final RelativeLayout.LayoutParams cell_params[];
	//  Animation
	private AnimatorSet animatorset;
	//  Cell States
	private final byte states[];
	private final byte actions[];
	//  Constants, Values
	private static final Drawable arrow_images[] = new Drawable[9];
	private final int[]    bkgrnd_colour;
	private final Drawable player_pieces[];
	private final Drawable shadow_pieces[];
	private boolean first_player_selected;
	//  Constants, Actions
	private static final byte action_none = 0;
	private static final byte action_image_null = 1;
	private static final byte action_image_shadow = 2;
	private static final byte action_image_piece = 6;
	/**
	 * The arrow code is 10 + 3 * vert + horz, giving arrow_images index 0..8. Index 4 means no
	 * direction and holds null.
	 */
	private static final byte action_arrow = 10; // 10 -> 18
	private static final byte action_bkgnd_moved = 32;
	private static final byte action_mask = 31;
	//  Constants, Spatial
	private static final int line_size = 2;
	private static final int margin = 8;
	private static final int max_home_lines = 36;
	private static final int Opacity = 128;
	private static final int cellId = 100;
	private int cell_size;
	private float cell_space;
	//  Pointer
	private final pointer_operations pointer;
	//  Touch Events
	private final touch_events touch;
	private int touched_x = -1;
	private int touched_y = -1;
	private int touched_cell = -1;
	private final short previous_move_details[] = new short[Halma.MaxDetailsSize];
	
	//---------------------------------------------------------------------
	
	//  Constructor
	BoardView(PlayActivity act, HalmaLib lib, Draw draw, RelativeLayout layout, int no_of_players,
	          boolean first_player_selected)
	{
		//  Initialise Variables 
		context = act.getApplicationContext();
		play = act;
		halmalib = lib;
		board_layout = layout;
		this.first_player_selected = first_player_selected;
		//  Number Of Cells On Board
		cells_per_side = Halma.CellsPerSideList[Halma.BoardSizeValue(Halma.BoardSize)];
		cells_per_board = cells_per_side * cells_per_side;
		//  Array of ImageViews
		cells = new ImageView[cells_per_board];
		//  Array Of Parameter Variables
		cell_params = new RelativeLayout.LayoutParams[cells_per_board];
		//  Array to keep track of current cell state (ie image present?)
		states = new byte[cells_per_board];
		//  Array to hold actions - what to do during next PerformActions
		actions = new byte[cells_per_board];
		//  Array to hold background colour of each cell
		bkgrnd_colour = new int[cells_per_board];
		//  Player Piece Images
		player_pieces = new Drawable[no_of_players];
		player_pieces[0] = draw.getDrawable(R.drawable.black);
		// Any count other than 2 fills four slots, so no_of_players must then be 4.
		if (no_of_players == 2)
			player_pieces[1] = draw.getDrawable(R.drawable.yellow);
		else
		{
			player_pieces[1] = draw.getDrawable(R.drawable.red);
			player_pieces[2] = draw.getDrawable(R.drawable.yellow);
			player_pieces[3] = draw.getDrawable(R.drawable.blue);
		}
		//  Player Piece Shadow Images
		shadow_pieces = new Drawable[no_of_players];
		//noinspection ConstantConditions
		shadow_pieces[0] = draw.getDrawable(R.drawable.shadow_black);
		// An alpha of 128 out of 255 draws shadows at about half strength.
		shadow_pieces[0].setAlpha(Opacity);
		if (no_of_players == 2)
		{
			shadow_pieces[1] = draw.getDrawable(R.drawable.shadow_yellow);
			shadow_pieces[1].setAlpha(Opacity);
		}
		else
		{
			shadow_pieces[1] = draw.getDrawable(R.drawable.shadow_red);
			shadow_pieces[2] = draw.getDrawable(R.drawable.shadow_yellow);
			shadow_pieces[3] = draw.getDrawable(R.drawable.shadow_blue);
			shadow_pieces[1].setAlpha(Opacity);
			shadow_pieces[2].setAlpha(Opacity);
			shadow_pieces[3].setAlpha(Opacity);
		}
		//  Arrow Images
		arrow_images[0] = draw.getDrawable(R.drawable.arrownw);
		arrow_images[1] = draw.getDrawable(R.drawable.arrown);
		arrow_images[2] = draw.getDrawable(R.drawable.arrowne);
		arrow_images[3] = draw.getDrawable(R.drawable.arroww);
		arrow_images[4] = null;
		arrow_images[5] = draw.getDrawable(R.drawable.arrowe);
		arrow_images[6] = draw.getDrawable(R.drawable.arrowsw);
		arrow_images[7] = draw.getDrawable(R.drawable.arrows);
		arrow_images[8] = draw.getDrawable(R.drawable.arrowse);
		//  Pointer Mode Stuff
		pointer = new pointer_operations(context, draw);
		touch = new touch_events();
		//  Add Initial Cells
		for (int y = 0; y < cells_per_side; y++)
			for (int x = 0; x < cells_per_side; x++)
			{
				int i = y * cells_per_side + x;
				cells[i] = new ImageView(context);
				cells[i].setId(i + cellId);
				boolean home_row = halmalib.HomeCell(i) >= 0;
				bkgrnd_colour[i] =
					((x + y & 1) != 0)
						? (home_row ? Colours.CellBckgrndHomeDark : Colours.CellBckgrndDark)
						: (home_row ? Colours.CellBckgrndHomeLight : Colours.CellBckgrndLight);
				cells[i].setBackgroundColor(bkgrnd_colour[i]);
				cell_params[i] = new RelativeLayout.LayoutParams(0, 0);
				// Row 0 chains RIGHT_OF its left neighbour. Later rows go BELOW the first cell of
				// the row above and RIGHT_OF the row-0 cell of the previous column (id x + cellId
				// - 1). Cell ids are i + cellId, so these rules need every id from cellId to
				// cellId + cells_per_board - 1.
				if (y == 0)
					if (x == 0)
					{
						cell_params[i].addRule(RelativeLayout.ALIGN_PARENT_TOP);
						cell_params[i].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					}
					else
					{
						cell_params[i].addRule(RelativeLayout.ALIGN_PARENT_TOP);
						cell_params[i].addRule(RelativeLayout.RIGHT_OF, x + cellId - 1);
					}
				else if (x == 0)
				{
					cell_params[i].addRule(RelativeLayout.BELOW, (y - 1) * cells_per_side + cellId);
					cell_params[i].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				else
				{
					cell_params[i].addRule(RelativeLayout.BELOW, (y - 1) * cells_per_side + cellId);
					cell_params[i].addRule(RelativeLayout.RIGHT_OF, x + cellId - 1);
				}
				states[i] = action_none;
				actions[i] = action_none;
			}
	}
	
	//---------------------------------------------------------------------
	
	//  Adjust cell sizes
	void LayoutCells(RelativeLayout layout, int layout_size, int first_player, boolean first_player_computer)
	{
		// Example: layout_size 800 with 8 cells per side gives (800 - 16) / 8 = 98. cell_space is
		// then the 98 px pitch and each cell is 96 px plus a 2 px line. The remainder of the
		// integer division is left unused.
		cell_size = ((layout_size - margin * 2) / cells_per_side);
		cell_space = cell_size;
		cell_size -= line_size;
		//  Adjust cell sizes and Add to layout 
		for (int y = 0; y < cells_per_side; y++)
			for (int x = 0; x < cells_per_side; x++)
			{
				int i = y * cells_per_side + x;
				cell_params[i].width = cell_size;
				cell_params[i].height = cell_size;
				// The 8 px margin applies only before the first row and column; elsewhere the 2 px
				// margin leaves the gap between cells.
				cell_params[i].setMargins((x == 0) ? margin : line_size,
				                          (y == 0) ? margin : line_size, 0, 0);
				cells[i].setLayoutParams(cell_params[i]);
				layout.addView(cells[i]);
			}
		//  Home lines
		add_home_lines(layout, cell_size + line_size);
		//  Pointer
		pointer.AddToBoard(layout, first_player, first_player_computer);
	}
	
	//---------------------------------------------------------------------
	
	//  Display Piece or Shadow Piece
	void DisplayPiece(int i, int player_no, boolean temp)
	{
		//  Shadow is 2,3,4,5  Piece is 6,7,8,9
		actions[i] = (byte) ((actions[i] & action_bkgnd_moved)
		                     | (temp ? action_image_shadow : action_image_piece) + player_no); // keep highlight
	}
	
	//---------------------------------------------------------------------
	
	//  Set arrow action for use by PerformActions
	private void set_arrow_action(int c1, int c2)
	{
		try
		{
			//  Draw arrow pointing from c1 to c2
			//  horz: 0 = left, 1 = none, 2 = right;  vert: 0 = up, 1 = none, 2 = down
			int horz = ((c2 % cells_per_side - c1 % cells_per_side) > 0)
			           ? 2 : ((c2 % cells_per_side - c1 % cells_per_side) < 0) ? 0 : 1;
			int vert = ((c2 / cells_per_side - c1 / cells_per_side) > 0)
			           ? 2 : ((c2 / cells_per_side - c1 / cells_per_side) >= 0) ? 1 : 0;
			actions[c1] = (byte) ((actions[c1] & action_bkgnd_moved) | action_arrow + 3 * vert + horz);
		}
		catch (Exception e)
		{ Halma.FireStore.CrashData("set_arrow_action", c1 * 2048 + c2, e); }
	}
	
	//---------------------------------------------------------------------
	
	//  Clear Path
	void ClearPath(String calling_routine)
	{
		// Move details as read here: the state is the kind (below MoveStateCompleted nothing,
		// MoveStateCompleted a move or jump, MoveStatePieceSelected a selected piece,
		// MoveStateToSelected a jump being shown), and the path's cells run from MoveDetailsList
		// to the index at MoveDetailsIndexTo. current only feeds the crash report; its thousands
		// show which branch was running.
		int current = -1;
		try
		{
			//  Undo DisplayPath
			if (previous_move_details[Halma.MoveDetailsState] < Halma.MoveStateCompleted)
			{ /* There wasn't a valid previous move */}
			else
			{ //  Clear arrows 
				short move_length = previous_move_details[Halma.MoveDetailsIndexTo];
				for (int i = Halma.MoveDetailsList; i <= move_length; i++)
				{
					current = i;
					// Every cell of the old path loses its highlight; what happens to its image
					// depends on the kind.
					actions[previous_move_details[i]] &= action_mask; // get rid of action_bkgnd_moved
					if (previous_move_details[Halma.MoveDetailsState] != Halma.MoveStateCompleted)
					{
						if (previous_move_details[Halma.MoveDetailsState] == Halma.MoveStatePieceSelected)
							current = i + 1000;
						else if (previous_move_details[Halma.MoveDetailsState] == Halma.MoveStateToSelected) // Jump - keep piece at origin, clear the rest
							if (i == Halma.MoveDetailsList)
							{
								// A shown jump gives the origin its solid piece back and empties
								// the cells holding the arrows and the destination shadow.
								current = i + 3000;
								DisplayPiece(previous_move_details[i], previous_move_details[Halma.MoveDetailsPlayer], false);
							}
							else
							{
								current = i + 2000;
								actions[previous_move_details[i]] = action_image_null;
							}
					}
					else //Could be move or jump
					{
						// After a finished move the piece is at the destination, so the origin and
						// intermediate cells are emptied.
						current = i + 4000;
						if (i != move_length)
						//Clear all but the destination
							actions[previous_move_details[i]] = action_image_null;
					}
				}
				current += 5000;
				// Marking the details cleared stops a later DisplayPath from clearing the same
				// cells again.
				previous_move_details[Halma.MoveDetailsState] = Halma.MoveStateNone; /* Flag that previous details have been cleared */
			}
		}
		catch (Exception e)
		{ Halma.FireStore.CrashData("ClearPath-" + calling_routine, current, e); }
	}
	
	//---------------------------------------------------------------------
	
	//  Set up actions with a new path
	void DisplayPath(String calling_routine, boolean computers_move)
	{
		// Copies MoveDetails into previous_move_details so ClearPath and the MovePiece listener
		// can still reach this path after MoveDetails changes. The copy holds 64 entries, so [4]
		// must not exceed 63.
		int current = -1;
		try
		{
			// The old path is cleared first because both paths write the same actions[] entries.
			if (previous_move_details[Halma.MoveDetailsState] != Halma.MoveStateNone)
			{ ClearPath("DisplayPath"); }
			if (Halma.MoveDetails[Halma.MoveDetailsState] == Halma.MoveStateNone)
			{ /* There isn't a new move */}
			else
				for (int i = 0; i <= Halma.MoveDetails[Halma.MoveDetailsIndexTo]; i++)
				{
					current = i;
					previous_move_details[i] = Halma.MoveDetails[i]; // save current move
					if (i < Halma.MoveDetailsList) continue;
					if (Halma.MoveDetails[Halma.MoveDetailsState] == Halma.MoveStateCompleted)
					{ //  Move or jump
						// Origin and destination are highlighted, and every cell except the
						// destination gets an arrow toward the next cell of the path.
						if (i == Halma.MoveDetailsList || i == Halma.MoveDetails[Halma.MoveDetailsIndexTo])
						{ // this is the origin or destination square of MoveDetails
							current = i + 4000;
							actions[Halma.MoveDetails[i]] |= action_bkgnd_moved;
							if (i == Halma.MoveDetails[Halma.MoveDetailsIndexTo])
							{
								current += 5000;
								// A computer move is animated by MovePiece, whose end listener
								// places the piece, so it is not drawn here.
								if (!computers_move)
								{ //  Display piece at the destination
									DisplayPiece(Halma.MoveDetails[i], Halma.MoveDetails[Halma.MoveDetailsPlayer], false);
								}
							}
							else
							{
								current += 6000;
								set_arrow_action(Halma.MoveDetails[i], Halma.MoveDetails[i + 1]);
							}
						}
						else //  Move, not origin or destination
						{
							current += 6000;
							set_arrow_action(Halma.MoveDetails[i], Halma.MoveDetails[i + 1]);
						}
					}
					else if (Halma.MoveDetails[Halma.MoveDetailsState] == Halma.MoveStatePieceSelected)
					{ //  Selected, highlight square
						current = i + 1000;
						actions[Halma.MoveDetails[i]] |= action_bkgnd_moved;
					}
					else if (Halma.MoveDetails[Halma.MoveDetailsState] == Halma.MoveStateToSelected)
					{ //  Display Jump
						if (i == Halma.MoveDetailsList || i == Halma.MoveDetails[Halma.MoveDetailsIndexTo])
						{
							current = i + 2000;
							actions[Halma.MoveDetails[i]] |= action_bkgnd_moved;
							// The origin shows the solid piece and the destination a shadow; temp
							// is true only at the last index.
							DisplayPiece(Halma.MoveDetails[i], Halma.MoveDetails[Halma.MoveDetailsPlayer],
							             i == Halma.MoveDetails[Halma.MoveDetailsIndexTo]);
						}
						else
						{
							current = i + 3000;
							set_arrow_action(Halma.MoveDetails[i], Halma.MoveDetails[i + 1]);
						}
					}
				}
		}
		catch (Exception e)
		{ Halma.FireStore.CrashData("DisplayPath-" + calling_routine, current, e); }
	}
	
	//---------------------------------------------------------------------
	
	//  Perform all changes to the state of our cells within the Activity
	void PerformActions(String calling_routine)
	{
		int current = -1;
		try
		{ //  Setup board according to actions
			for (int i = 0; i < cells_per_board; i++) // cell view state/action
			{
				current = i;
				//  If an action is to be performed or if the state of the cell will change
				byte action = actions[i];
				current = i + 1000;
				// A cell is updated only when its action differs from its last applied state.
				// Repeating an action therefore costs nothing, and states[] must mirror what is on
				// screen.
				if (action != states[i])
				{
					current = i + 3000;
					states[i] = action; // don't check this again
					current = i + 6000;
					//  Set background colour
					cells[i].setBackgroundColor((action >= action_bkgnd_moved)
							                            ? Colours.CellBckgrndMoved : bkgrnd_colour[i]);
					//  Set image, etc
					action &= action_mask;
					// After masking, 0 falls through every branch and keeps the current image;
					// only the background changed.
					if (action >= action_arrow)
					{
						current = i + 10000;
						cells[i].setImageDrawable(arrow_images[action - action_arrow]);
					}
					else if (action >= action_image_piece)
					{
						current = i + 11000;
						cells[i].setImageDrawable(player_pieces[action - action_image_piece]);
					}
					else if (action >= action_image_shadow)
					{
						current = i + 12000;
						cells[i].setImageDrawable(shadow_pieces[action - action_image_shadow]);
					}
					else if (action == action_image_null)
					{
						current = i + 13000;
						cells[i].setImageDrawable(null);
					}
				}
			}
		}
		catch (Exception e)
		{ Halma.FireStore.CrashData("PerformActions-" + calling_routine, current, e); }
	}
	
	//---------------------------------------------------------------------
	
	//  Animation - move player piece
	void MovePiece(final int player)
	{
		// Moves the image of player along MoveDetails[5]..MoveDetails[4] in 750 ms
		// steps. Positions come from getLeft and getTop, so the board must already be laid out.
		int current = 0;
		try
		{
			//  Place image of piece at current cell
			final ImageView mPiece = new ImageView(context);
			short path_index = Halma.MoveDetailsList;
			short origin = Halma.MoveDetails[path_index];
			int next;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cell_size, cell_size);
			params.addRule(RelativeLayout.ALIGN_TOP, origin + cellId);
			params.addRule(RelativeLayout.ALIGN_LEFT, origin + cellId);
			mPiece.setLayoutParams(params);
			mPiece.setImageDrawable(player_pieces[player]);
			board_layout.addView(mPiece);
			mPiece.bringToFront();
			//  Now animate
			// one step per cell after the origin
			AnimatorSet[] animatorarray =
				new AnimatorSet[Halma.MoveDetails[Halma.MoveDetailsIndexTo] - Halma.MoveDetailsList];
			ObjectAnimator from_x, from_y;
			float x_dest, y_dest;
			while (path_index < Halma.MoveDetails[Halma.MoveDetailsIndexTo])
			{
				next = Halma.MoveDetails[++path_index];
				current = origin * 2048 + next;
				//  Translation is relative to the origin cell, where the image was placed
				x_dest = cells[next].getLeft() - cells[origin].getLeft();
				y_dest = cells[next].getTop() - cells[origin].getTop();
				from_x = ObjectAnimator.ofFloat(mPiece, View.TRANSLATION_X, x_dest).setDuration(750);
				from_y = ObjectAnimator.ofFloat(mPiece, View.TRANSLATION_Y, y_dest).setDuration(750);
				animatorarray[path_index - 6] = new AnimatorSet();
				animatorarray[path_index - 6].playTogether(from_x, from_y);
			}
			animatorset = new AnimatorSet();
			// cancel() in StopAnimation also runs onAnimationEnd, so a stopped animation still
			// places the piece and passes the turn.
			animatorset.addListener(new AnimatorListenerAdapter()
			{ // Bind listener
				@Override
				public void onAnimationEnd(Animator animation)
				{
					board_layout.removeView(mPiece); // get rid of piece image
					// The destination is read from previous_move_details, so DisplayPath must have
					// saved this move before the animation ends.
					DisplayPiece(previous_move_details[previous_move_details[Halma.MoveDetailsIndexTo]],
					             previous_move_details[Halma.MoveDetailsPlayer], false); // display permanent
					PerformActions("Animator");
					play.SetNextPlayer();
				}
			});
			animatorset.playSequentially(animatorarray); // run animatorarray one after the other
			animatorset.start(); // run everything
		}
		catch (Exception e)
		{ Halma.FireStore.CrashData("MovePiece", current, e); }
	}
	
	//---------------------------------------------------------------------
	
	//  Undo move
	public void UndoMoves(final int no_to_move)
	{
		// Animates no_to_move undone moves one after another, each from m.to back to m.from over
		// 1000 ms. The undo list is walked twice from SetNextStart, so both walks must return the
		// same moves in the same order.
		try
		{
			final ImageView[] mPiece = new ImageView[no_to_move];
			RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[no_to_move];
			AnimatorSet[] animatorarray = new AnimatorSet[no_to_move];
			//  Place image over current cell
			int old_position;
			int new_position;
			int colour;
			float x_dest;
			float y_dest;
			ObjectAnimator from_x;
			ObjectAnimator from_y;
			Halma.Undo.SetNextStart();
			for (int idx = 0; idx < no_to_move; idx++)
			{
				UndoMove.Move m = Halma.Undo.GetNext();
				old_position = m.from;
				new_position = m.to;
				colour = m.player;
				//  Cell ids run from cellId to cellId+(no_of_cells-1)
				actions[new_position] = action_image_null;
				mPiece[idx] = new ImageView(context);
				params[idx] = new RelativeLayout.LayoutParams(cell_size, cell_size);
				params[idx].addRule(RelativeLayout.ALIGN_TOP, new_position + cellId);
				params[idx].addRule(RelativeLayout.ALIGN_LEFT, new_position + cellId);
				mPiece[idx].setLayoutParams(params[idx]);
				mPiece[idx].setImageDrawable(player_pieces[colour]);
				board_layout.addView(mPiece[idx]);
				mPiece[idx].bringToFront();
				//  Set up animation back to the original cell
				x_dest = cells[old_position].getLeft() - cells[new_position].getLeft();
				y_dest = cells[old_position].getTop() - cells[new_position].getTop();
				from_x = ObjectAnimator.ofFloat(mPiece[idx], View.TRANSLATION_X, x_dest).setDuration(1000);
				from_y = ObjectAnimator.ofFloat(mPiece[idx], View.TRANSLATION_Y, y_dest).setDuration(1000);
				animatorarray[idx] = new AnimatorSet();
				animatorarray[idx].playTogether(from_x, from_y);
			}
			// Applied before the animation starts, so the pieces leave their cells at once.
			PerformActions("AnimatorX"); // clear the pieces from their current cells
			animatorset = new AnimatorSet();
			animatorset.addListener(new AnimatorListenerAdapter()
			{ // Bind listener
				@Override
				public void onAnimationEnd(Animator animation)
				{
					//  Clear board of images and place final pieces on board
					Halma.Undo.SetNextStart();
					for (int idx = 0; idx < no_to_move; idx++)
					{
						UndoMove.Move m = Halma.Undo.GetNext();
						board_layout.removeView(mPiece[idx]);
						// Each piece is restored at its origin as a solid piece, without a
						// highlight.
						actions[m.from] = (byte) (action_image_piece + m.player);
					}
					Halma.Undo.SetNextAllDone();
					PerformActions("AnimatorY");
					play.EnableControls(true);
					play.SetMessage(PlayActivity.MoveMessageSelectPiece);
				}
			});
			animatorset.playSequentially(animatorarray); // run animatorarray one after the other
			animatorset.start(); // run everything
		}
		catch (Exception e)
		{ Halma.FireStore.CrashData("UndoMoves", 0, e); }
	}
	
	//---------------------------------------------------------------------
	
	//  Halt Animation
	public void StopAnimation()
	{
		try
		{
			// animatorset is null until a move or undo has been animated.
			if (animatorset != null)
				animatorset.cancel();
		}
		catch (Exception ignored)
		{ }
	}
	
	//---------------------------------------------------------------------
	
	//  Add a line between home cells and non home cells
	private void add_home_lines(RelativeLayout layout, int cell_size)
	{
		// Adds a line wherever one of two adjacent cells is a home cell and the other is not.
		// Horizontal neighbours get a vertical line right of cell i, vertical neighbours a
		// horizontal line below it. The arrays hold at most max_home_lines lines.
		int number = 0;
		View[] lines = new View[max_home_lines]; // up to this number of lines
		RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[lines.length];
		try
		{
			//  Look for a home line between two cells
			for (int v = 0; v < 2; v++) // horizontal or vertical lines
				for (int i = 0; i < cells_per_board - 1; i++) // exclude last cell
				{
					int j = i + ((v == 0) ? 1 : cells_per_side);
					// When j falls at the start of a row, i ended the previous row, so the two
					// cells are not neighbours.
					if (v == 0 && j % cells_per_side == 0) continue; // no row for i -> i+1 compare
					if (v != 0 && j >= cells_per_board) continue; // no column for i -> i+cells_per_side compare
					if (halmalib.HomeCell(i) < 0 && halmalib.HomeCell(j) >= 0
					    || halmalib.HomeCell(i) >= 0 && halmalib.HomeCell(j) < 0) // add home lines
					{
						lines[number] = new View(context);
						lines[number].setBackgroundColor(Colours.BoardHomeLine);
						params[number] = new RelativeLayout.LayoutParams(0, 0);
						params[number].addRule((v == 0) ? RelativeLayout.ALIGN_TOP : RelativeLayout.BELOW,
						                       i + cellId);
						params[number].addRule((v == 0) ? RelativeLayout.RIGHT_OF : RelativeLayout.ALIGN_LEFT,
						                       i + cellId);
						params[number].width = (v == 0) ? line_size : cell_size;
						params[number].height = (v == 0) ? cell_size : line_size;
						lines[number].setLayoutParams(params[number]);
						layout.addView(lines[number]);
						number++;
					}
				}
		}
		catch (Exception e)
		{ Halma.FireStore.CrashData("add_home_lines, error", number, e); }
	}
	
	//---------------------------------------------------------------------
	
	//  Display pointer
	void ShowPointer(int cell, int player, boolean is_computer)
	{
		if (Halma.PointerMode)
			pointer.ShowPointer(cell, player, is_computer);
	}
	
	//---------------------------------------------------------------------
	
	//  Hide Pointer
	void HidePointer()
	{
		if (Halma.PointerMode)
			pointer.HidePointer();
	}
	
	//---------------------------------------------------------------------
	
	private class pointer_operations
	{
		private class pointer_position
		{
			//  Generic pointer position children
			private final int left_offset;
			private final int top_offset;
			private final Drawable image;
			
			//  Constructor
			pointer_position(int left, int top, Drawable img)
			{ left_offset = left; top_offset = top; image = img; }
		}
		
		//  Pointer display and positioning
		private static final int pointer_size = 2;
		/**
		 * NW..SE index pointer_positions. N, S, W, E and the quadrant codes NWq..SEq only appear
		 * in the borders tables, where values below 8 form the two-cell ring round the edge.
		 */
		private static final int NW = 0;
		private static final int NE = 1;
		private static final int SW = 2;
		private static final int SE = 3;
		private static final int N = 4;
		private static final int S = 5;
		private static final int W = 6;
		private static final int E = 7;
		private static final int NWq = 8;
		private static final int NEq = 9;
		private static final int SWq = 10;
		private static final int SEq = 11;
		/**
		 * One entry per cell, row by row; the table in use must have cells_per_side squared
		 * entries.
		 */
		private final byte[] borders_8 =
			{ NW, NW, N, N, N, N, NE, NE,
				NW, NW, N, N, N, N, NE, NE,
				W, W, NWq, NWq, NEq, NEq, E, E,
				W, W, NWq, NWq, NEq, NEq, E, E,
				W, W, SWq, SWq, SEq, SEq, E, E,
				W, W, SWq, SWq, SEq, SEq, E, E,
				SW, SW, S, S, S, S, SE, SE,
				SW, SW, S, S, S, S, SE, SE };
		private final byte[] borders_12 =
			{ NW, NW, N, N, N, N, N, N, N, N, NE, NE,
				NW, NW, N, N, N, N, N, N, N, N, NE, NE,
				W, W, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, E, E,
				SW, SW, S, S, S, S, S, S, S, S, SE, SE,
				SW, SW, S, S, S, S, S, S, S, S, SE, SE };
		private final byte[] borders_16 =
			{ NW, NW, N, N, N, N, N, N, N, N, N, N, N, N, NE, NE,
				NW, NW, N, N, N, N, N, N, N, N, N, N, N, N, NE, NE,
				W, W, NWq, NWq, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, NEq, NEq, E, E,
				W, W, NWq, NWq, NWq, NWq, NWq, NWq, NEq, NEq, NEq, NEq, NEq, NEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, SEq, SEq, E, E,
				W, W, SWq, SWq, SWq, SWq, SWq, SWq, SEq, SEq, SEq, SEq, SEq, SEq, E, E,
				SW, SW, S, S, S, S, S, S, S, S, S, S, S, S, SE, SE,
				SW, SW, S, S, S, S, S, S, S, S, S, S, S, S, SE, SE };
		/**
		 * Chosen from Halma.BoardSize, which must match the cells_per_side used for the grid.
		 */
		private final byte[] borders = (Halma.BoardSize == Halma.BoardSizes.LargeBoard) ? borders_16
				                               : (Halma.BoardSize == Halma.BoardSizes.SmallBoard) ? borders_8
				                                                 : borders_12;
		private pointer_position[] pointer_positions = null; // not filled yet
		private ImageView pointer_image = null;
		private final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		private volatile boolean visible = false;
		private int pointer_direction;
		private int X, cell, Y;
		
		//  Constructor
		pointer_operations(final Context context, final Draw draw)
		{
			try
			{
				// Offsets are in cell ids: the 2x2-cell image is anchored left_offset columns left
				// of the target and top_offset ids above it (one row when it equals
				// cells_per_side). The target therefore sits at the named corner.
				pointer_positions = new pointer_position[] {
					new pointer_position(0, 0, draw.getDrawable(R.drawable.pointernw)),
					new pointer_position(1, 0, draw.getDrawable(R.drawable.pointerne)),
					new pointer_position(0, cells_per_side, draw.getDrawable(R.drawable.pointersw)),
					new pointer_position(1, cells_per_side, draw.getDrawable(R.drawable.pointerse))
				};
				pointer_image = new ImageView(context);
				cell = X = Y = -1;
			}
			catch (Exception e)
			{ Halma.FireStore.CrashData("pointer_operations", 0, e); }
		}
		
		//---------------------------------------------------------------------
		
		//  Add the pointer image to the board and show it in pointer mode
		private void AddToBoard(RelativeLayout layout, int first_player, boolean is_computer)
		{
			layout.addView(pointer_image); // it is now in  board_layout
			if (Halma.PointerMode) ShowPointer(-1, first_player, is_computer);
		}
		
		//---------------------------------------------------------------------
		
		private void ShowPointer(int c, int first_player, boolean is_computer)
		{
			try
			{
				// Nothing is shown before the first player is chosen, or for a computer player.
				if (!first_player_selected) return;
				if (is_computer) return;
				visible = true;
				if (c >= 0)
				{ //  Occupied cell
					X = c % cells_per_side;
					Y = c / cells_per_side;
					cell = c;
				}
				else
				{ //  First player to make a move
					// GameDetails as read here: from index 4, each player has a two-entry header
					// followed by that player's cell numbers. Bits 11..15 of the header's first
					// entry give the piece count. The loop skips earlier players and leaves p at
					// first_player's cells.
					int p = Halma.GameDetailsPlayers; // start of player details
					int i = 0;
					int pieces;
					while (true)
					{
						pieces = (Halma.GameDetails[p] >> Halma.GameDetailsPiecesShift)
						         & Halma.GameDetailsPiecesMask;
						p += 2; // point to coordinates
						if (i++ == first_player) break;
						p += pieces;
					}
					//  Starting point for pointer
					X = Y = cells_per_side / 2; // midpoint
					//  Add up the positions of the player's pieces
					for (int j = 0; j < pieces; j++)
					{
						X += Halma.GameDetails[p] % cells_per_side;
						Y += Halma.GameDetails[p++] / cells_per_side;
					}
					//  Get average position
					X = X / (pieces + 1);
					Y = Y / (pieces + 1);
					//  Now draw a spiral around this point until an empty square is found
					check_bounds();
					int X_center = X;
					int Y_center = Y;
					double radius = 1.0;
					double arc_start;
					switch (borders[cell])
					{
						case NW:
						case NWq:
						case N:
							arc_start = Math.PI * 5.0 / 4.0;
							break;
						case NE:
						case NEq:
						case E:
							arc_start = Math.PI * 3.0 / 4.0;
							break;
						case SW:
						case SWq:
						case W:
							arc_start = Math.PI * 7.0 / 4.0;
							break;
						case SE:
						case SEq:
						case S:
							arc_start = Math.PI * 1.0 / 4.0;
							break;
						default:
							arc_start = 0;
							break;
					}
					int prev_x, prev_y;
					// Steps on until the cell is free and outside the border ring (code NWq or
					// more). Each step adds pi/32 to the angle and 1/64 to the radius, so a full
					// turn takes 64 steps and widens the circle by one cell.
					while (halmalib.OccupiedBy(cell) >= 0 ||
							      (borders[cell] < NWq)) // no position on border
					{
						do
						{
							prev_x = X;
							prev_y = Y;
							X = (int) Math.rint(Math.sin(arc_start) * radius) + X_center;
							Y = (int) Math.rint(Math.cos(arc_start) * radius) + Y_center;
							check_bounds(); // arrest movement at the borders
							arc_start += Math.PI / 32.0;
							radius += 2.0 / 128.0;
						} while (X == prev_x && Y == prev_y); // i.e. not yet moved
					}
				}
				//  Position pointer
				pointer_direction = -1;
				set_pointer_position();
				//  Display pointer
				pointer_image.bringToFront();
				pointer_image.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{ Halma.FireStore.CrashData("ShowPointer", c, e); }
		}
		
		//---------------------------------------------------------------------
		
		private void HidePointer()
		{
			visible = false;
			pointer_image.setVisibility(View.INVISIBLE);
		}
		
		//---------------------------------------------------------------------
		
		private void check_bounds()
		{
			// Clamps X and Y to the board and recomputes cell, which must follow any change to X
			// or Y.
			if (X < 0)
				X = 0;
			else if (X >= cells_per_side)
				X = cells_per_side - 1;
			if (Y < 0)
				Y = 0;
			else if (Y >= cells_per_side)
				Y = cells_per_side - 1;
			cell = Y * cells_per_side + X;
		}
		
		//---------------------------------------------------------------------
		
		private void set_pointer_position()
		{
			try
			{
				// Top rows get NW or NE, bottom rows SW or SE, left columns NW or SW, and right
				// columns NE or SE. This keeps the 2x2 image on the board and its anchor id valid.
				// Interior cells keep the previous corner, or take their quadrant's corner when
				// there is none.
				int direction = borders[cell];
				switch (direction)
				{
					case NW:
					case NE:
					case SW:
					case SE:
						break; // just take the corner place
					case NWq:
						direction = (pointer_direction < 0) ? NW : pointer_direction;
						break;
					case NEq:
						direction = (pointer_direction < 0) ? NE : pointer_direction;
						break;
					case SWq:
						direction = (pointer_direction < 0) ? SW : pointer_direction;
						break;
					case SEq:
						direction = (pointer_direction < 0) ? SE : pointer_direction;
						break;
					case N:
						if (pointer_direction == SE) direction = NE;
						else if (pointer_direction < 0 || pointer_direction == SW) direction = NW;
						else direction = pointer_direction;
						break;
					case S:
						if (pointer_direction == NE) direction = SE;
						else if (pointer_direction < 0 || pointer_direction == NW) direction = SW;
						else direction = pointer_direction;
						break;
					case W:
						if (pointer_direction < 0 || pointer_direction == NE) direction = NW;
						else if (pointer_direction == SE) direction = SW;
						else direction = pointer_direction;
						break;
					case E:
						if (pointer_direction < 0 || pointer_direction == NW) direction = NE;
						else if (pointer_direction == SW) direction = SE;
						else direction = pointer_direction;
						break;
					default:
						direction = pointer_direction;
						break;
				}
				pointer_position pp = pointer_positions[direction];
				if (direction != pointer_direction) // change image
				{
					pointer_image.setImageDrawable(pp.image);
					pointer_direction = direction;
				}
				// Set layout
				params.width = (int) cell_space * pointer_size;
				params.height = (int) cell_space * pointer_size;
				// addRule on the same verb replaces the earlier anchor, which lets one params
				// object be reused.
				params.addRule(RelativeLayout.ALIGN_TOP, cell + cellId - pp.top_offset);
				params.addRule(RelativeLayout.ALIGN_LEFT, cell + cellId - pp.left_offset);
				pointer_image.setLayoutParams(params);
			}
			catch (Exception e)
			{ Halma.FireStore.CrashData("set_pointer_position", cell, e); }
		}
	}
	
	//---------------------------------------------------------------------
	
	//  Touch Event Handler
	void TouchEvent(MotionEvent event, int x_offset, int current_player, boolean[] is_computer)
	{ touch.TouchEvent(event, x_offset, current_player, is_computer); }
	
	//---------------------------------------------------------------------
	
	private class touch_events
	{
		private boolean down = false; // a finger went down on the board
		
		//  Finger touching screen
		private boolean not_touched(MotionEvent event, int x_offset)
		{
			try
			{
				//  Take into account position of main board within screen display and arrows etc
				float x = (event.getX() - board_layout.getLeft() - x_offset - margin) / cell_space;
				// Negatives are rejected before the int cast, because the cast truncates toward
				// zero and -0.5 would become cell 0.
				if (x < 0) return true;
				int new_x = (int) x;
				float y = (event.getY() - board_layout.getTop() - margin) / cell_space;
				if (y < 0) return true;
				int new_y = (int) y;
				//  Check that this is not off the board
				if (Halma.PointerMode && first_player_selected)
				{ //  Coordinates in pointer area
				}
				else if (new_x < 0 || new_x >= cells_per_side ||
						         new_y < 0 || new_y >= cells_per_side) return true;
				touched_x = new_x;
				touched_y = new_y;
				touched_cell = touched_y * cells_per_side + touched_x;
			}
			catch (Exception e)
			{ Halma.FireStore.CrashData("not_touched", touched_x * 2048 + touched_y, e); }
			return false;
		}
		
		//---------------------------------------------------------------------
		
		private void TouchEvent(MotionEvent event, int x_offset, int current_player, boolean[] is_computer)
		{
			int current = 0;
			try
			{
				int move_state = Halma.MoveDetails[Halma.MoveDetailsState];
				if (Halma.PointerMode && first_player_selected && !pointer.visible)
				{ return; } // ignore events until the pointer is shown
				int c = -1;
				int action = event.getAction();
				int m;
				boolean process_cell = true;
				boolean dragged = false;
				switch (action)
				{
					// Once the first player is chosen, a press acts on the cell immediately;
					// before that, the choice waits for the release.
					case MotionEvent.ACTION_DOWN: //   0 (once-per screen touch)
						current = 1;
						if (not_touched(event, x_offset)) return;
						down = true;
						if (!first_player_selected) return; // first player is selected on release
						break;
					case MotionEvent.ACTION_MOVE: //   2 (move)
						current = 2;
						if (!down || !first_player_selected) return; // don't get into a conflict with selecting first player
						m = touched_x;
						int n = touched_y;
						if (not_touched(event, x_offset)) return;
						//  Handle pointer movement
						if (touched_cell >= 0 & (m != touched_x || n != touched_y))
						{
							dragged = true;
							if (Halma.PointerMode)
							{ // can only be ACTION_MOVE
								pointer.X -= (m - touched_x);
								pointer.Y -= (n - touched_y);
								pointer.check_bounds();
								pointer.set_pointer_position();
							}
						}
						else
							process_cell = false;
						break;
					case MotionEvent.ACTION_UP: //   1 (once-per screen release)
						current = 3;
						if (!down) return; // no nested events
						down = false;
						//  Select first player
						if (!first_player_selected && touched_cell >= 0)
						{
							m = play.SetFirstPlayer(touched_cell);
							if (m >= 0)
							{
								first_player_selected = true;
								ShowPointer(-1, m, is_computer[m]);
							}
							return;
						}
						break;
					default:
						// Any other action, such as a cancel, ends the touch.
						current = 4;
						down = false;
						return;
				}
				
				if (process_cell)
					if (Halma.PointerMode)
						c = pointer.cell;
					else
						c = touched_cell;
				
				//  Ordinary move
				if (c < 0)
				{ /* no cell touched */}
				else
				{
					// A jump being shown drops back to the selected state, keeping only the origin
					// at MoveDetailsList.
					if (move_state > Halma.MoveStatePieceSelected)
					{ // Restart the move from the selected square
						Halma.MoveDetails[Halma.MoveDetailsState] = Halma.MoveStatePieceSelected;
						Halma.MoveDetails[Halma.MoveDetailsIndexTo] = Halma.MoveDetailsList;
						play.EnableConfirm(false);
					}
					if (halmalib.OccupiedBy(c) < 0)
					{ // target is unoccupied
						if (Halma.MoveDetails[Halma.MoveDetailsState] >= Halma.MoveStatePieceSelected)
						{ // do manual move from previously selected square
							// The second argument tells ManualMove whether the finger was lifted.
							play.ManualMove(c, action == MotionEvent.ACTION_UP);
						}
					}
					else if (!dragged && halmalib.OccupiedBy(c) == current_player)
					{ // own piece tapped: select it
						Halma.MoveDetails[Halma.MoveDetailsState] = Halma.MoveStatePieceSelected;
						play.SetMessage(PlayActivity.MoveMessageSelectMove);
						Halma.MoveDetails[Halma.MoveDetailsList] = (short) c;
						Halma.MoveDetails[Halma.MoveDetailsIndexTo] = Halma.MoveDetailsList;
						DisplayPath("SetUpMove", false);
					}
					PerformActions("Touch");
				}
			}
			catch (Exception e)
			{ Halma.FireStore.CrashData("TouchEvent", current, e); }
		}
		
	}
}
