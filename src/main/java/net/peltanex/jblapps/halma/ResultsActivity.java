/*
 * Displays a table of stored game results, built entirely in code with no layout file. onCreate
 * asks Halma.Results how many rows it needs. If that is zero, or the call throws, a dialog appears
 * and the activity finishes when it is dismissed. Otherwise onCreate creates the title, back
 * image, reset button, two rows of column captions and a grid of cells, gives each an ID and its
 * RelativeLayout rules, and has ResultsOps fill in their text. Sizes stay at zero until the
 * anonymous layout's onLayout, which on each changed pass derives row height and table width from
 * the display and rebuilds the view tree.
 */
package net.peltanex.jblapps.halma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public
class ResultsActivity extends AppCompatActivity {
/**
 * Pixel gap around the display edges, left of the first column and right of the last column.
 */
private static final int margin = 10;
private static final int min_chars_per_row_min = 54;
/**
 * Used with text_adjust to get the minimum table width: font height × 58 / 2 − 2 × margin. For
 * example, a 30px font gives 870 − 20 = 850.
 */
private static final int min_chars_per_row_max = 58;
private static final float text_adjust = 2;
private static final float title_text_adjustment = 0.8F;
/**
 * The table widens to 1.2 × the minimum width when that still fits the display.
 */
private static final float width_expansion = 1.2F;

private static final String TAG = "StatsAct";

/**
 * IDs used as anchors by the RelativeLayout rules. Upper captions take 411 + i, lower captions 421
 * + i, and cells take 431 + row × columns + column.
 */
private static final int TitleId = 400;
private static final int BackId = 401;
private static final int subtitleId = 410;
private static final int subtitleAId = 411;
private static final int subtitleBId = 421;
private static final int DataCellId = 431;

// Results
private ResultsOps resultsops;

/**
 * Zero means there are no results to show. The view fields below are created only when this is
 * positive.
 */
private int number_of_rows;
private int number_of_columns;
/**
 * Recomputed on every changed layout pass. It is true when the minimum table width does not fit
 * the display.
 */
private boolean narrow_screen;

// Views
private RelativeLayout results_layout;

private TextView title;
private ImageView mBack;
private Button mReset;


private RelativeLayout subtitle;
private TextView[] subtitle_a;
private TextView[] subtitle_b;

private RelativeLayout scroll_window;
private ScrollView scroll;
private RelativeLayout table_window;
private RelativeLayout results_table;
private TextView[] cells;

private Context context;

// LayoutParams
private final RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(0, 0);
private final RelativeLayout.LayoutParams back_params = new RelativeLayout.LayoutParams(0, 0);
private final RelativeLayout.LayoutParams reset_params = new RelativeLayout.LayoutParams(0, 0);
private final RelativeLayout.LayoutParams subtitle_params = new RelativeLayout.LayoutParams(0, 0);
private final RelativeLayout.LayoutParams scroll_window_params = new RelativeLayout.LayoutParams(0, 0);
private final RelativeLayout.LayoutParams table_window_params = new RelativeLayout.LayoutParams(0, 0);
private final RelativeLayout.LayoutParams results_table_params = new RelativeLayout.LayoutParams(0, 0);
private RelativeLayout.LayoutParams cells_params[];
private RelativeLayout.LayoutParams subtitle_a_params[];
private RelativeLayout.LayoutParams subtitle_b_params[];

/**
 * Upper caption gravities, indexed by column; these arrays have six entries, so ResultsOps.Columns
 * must not exceed six. Column 2 gets zero width in onLayout, and column 3's caption is widened to
 * cover both.
 */
private final int [] gravity_a = { 
		Gravity.BOTTOM | Gravity.LEFT,
		Gravity.BOTTOM | Gravity.LEFT,
		Gravity.NO_GRAVITY,             // just 1 caption spans columns 2 and 3
		Gravity.BOTTOM | Gravity.CENTER,
		Gravity.BOTTOM | Gravity.RIGHT,
		Gravity.BOTTOM | Gravity.RIGHT };

private final int[] gravity_b = {
		Gravity.TOP | Gravity.LEFT,
		Gravity.TOP | Gravity.LEFT,
		Gravity.TOP | Gravity.RIGHT,
		Gravity.TOP | Gravity.RIGHT,
		Gravity.TOP | Gravity.RIGHT,
		Gravity.TOP | Gravity.RIGHT };

/**
 * Cell gravities by column. The first two columns are left-aligned and the rest right-aligned,
 * matching the lower captions.
 */
private final int[] gravity_d = {       // data item gravities match subtitle_b
		Gravity.LEFT  | Gravity.CENTER_VERTICAL,
		Gravity.LEFT  | Gravity.CENTER_VERTICAL,
		Gravity.RIGHT | Gravity.CENTER_VERTICAL,
		Gravity.RIGHT | Gravity.CENTER_VERTICAL,
		Gravity.RIGHT | Gravity.CENTER_VERTICAL,
		Gravity.RIGHT | Gravity.CENTER_VERTICAL };

/** Called when activity starts */
@Override
protected
void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);
resultsops = Halma.Results;
  // A failure while counting rows is handled the same way as having no results.
  try {
    number_of_rows = resultsops.RowsRequired();
  } catch( Exception ex){
    number_of_rows = 0;
  }
  number_of_columns = ResultsOps.Columns;
  context = getApplicationContext();
  // Supplies the drawable for the back image.
  Draw imageDraw = new Draw(getResources(), getTheme());

  // When there are no rows these views stay null. The number_of_rows guard in onLayout keeps it
  // from touching them.
  if( number_of_rows > 0 ) {
    title = new TextView(context);
    mBack  = new ImageView(context);
    mReset = new Button(context);
    scroll = new ScrollView(context);
    subtitle_a = new TextView[number_of_columns];
    subtitle_b = new TextView[number_of_columns];
    cells = new TextView[number_of_rows * number_of_columns];
    subtitle = new RelativeLayout(context);

  scroll_window = new RelativeLayout(context);
  table_window  = new RelativeLayout(context);
  results_table = new RelativeLayout(context);

  subtitle_a_params = new RelativeLayout.LayoutParams[number_of_columns];
  subtitle_b_params = new RelativeLayout.LayoutParams[number_of_columns];
  cells_params = new RelativeLayout.LayoutParams[number_of_rows * number_of_columns];
}
  // All sizing is deferred to onLayout, because it depends on the pixel size this layout receives.
  results_layout = new RelativeLayout(context)
  {
    // This gets called multiple times !
    @Override
    protected
    void onLayout (boolean changed,
             int l,
             int t,
             int r,
             int b)
    {
      super.onLayout(changed, l, t, r, b);

      // Skips passes where the bounds did not change, and skips entirely when there are no rows.
      if ( changed & (number_of_rows > 0) )
      {
        // The usable area is the layout bounds minus one margin on each side.
        int displayWidth = r - l - 2 * margin;
        int displayHeight = b - t - 2 * margin;
        // Row height is the reset button's line height plus a margin. font_height reads the
        // title's current size; on a pass after the first, that is the 0.8 × row height set
        // further down.
        int row_height = mReset.getLineHeight() + margin;
        float font_height = title.getTextSize();
        int total_width = 0;
        for ( int i = 0; i < number_of_columns; i++ )
          total_width += ResultsOps.CellWidths[i];
        int table_height = number_of_rows * row_height;
        int min_width = (int) (font_height
            * min_chars_per_row_max / text_adjust) - 2 * margin;

///////////// Determine if narrow screen /////////////
        narrow_screen = false;

        // On a narrow display in portrait, landscape is requested to get more width.
        if (min_width > displayWidth)
        {
          if (displayHeight > displayWidth)
            lock_orientation();
          narrow_screen = true;
        }

        // For example, with a minimum of 850 and a display of 1000, 850 × 1.2 = 1020 does not fit,
        // so the table takes 1000. With a display of 1200, it takes 1020.
        int table_width = displayWidth;
        if (min_width <= displayWidth)
        {
          float expanded_width = min_width * width_expansion;
          if (expanded_width < displayWidth)
            table_width = (int) expanded_width;
        }

/////////// Construct widgets with Layout Parameters ///////////
        results_layout.removeAllViews();
        subtitle.removeAllViews();
        results_table.removeAllViews();
        scroll_window.removeAllViews();
        scroll.removeAllViews();
        table_window.removeAllViews();

        // Title
        title_params.width = displayWidth / 2;
        // The title is half the display wide and three rows tall. Its text size is set from
        // row_height so it scales with the button font.
        title_params.height = 3 * row_height;
        title_params.setMargins (margin, margin, 0,0);
        // The title text is 0.8 of a row height.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, row_height * title_text_adjustment);

        title.setLayoutParams (title_params);
        results_layout.addView (title);

        // Back button
        back_params.width = displayWidth / 8;
        back_params.height = 2*row_height;
        back_params.setMargins(0,0, margin, 0);
        mBack.setLayoutParams (back_params);
        results_layout.addView (mBack);

        // Reset button
        reset_params.width = displayWidth / 4;
        reset_params.height = 2*row_height;
        reset_params.setMargins(0,0, margin, 0);
        mReset.setLayoutParams (reset_params);
        results_layout.addView (mReset);

        // Data Subtitle
        subtitle_params.width = table_width;
        // On a narrow screen the subtitle is three rows tall, to fit the two-row last caption set
        // below.
        subtitle_params.height = (narrow_screen) ? 3*row_height : 2*row_height;
        subtitle_params.setMargins (0,0,0, row_height/2);
        subtitle.setLayoutParams (subtitle_params);
        results_layout.addView (subtitle);

        // Column subtitle - positioning calculated first then params
        for (int i = 0; i < number_of_columns; i++)
        {
          // Widths are proportional to ResultsOps.CellWidths, using integer division. For example,
          // a width of 10 out of a total of 60 in a 900px table gives 150. Column 2's upper
          // caption has zero width, and column 3's caption takes both shares.
          int cw_a = ResultsOps.CellWidths[i];
          if( i == 2 ) cw_a = 0;
          else if( i == 3 ) cw_a += ResultsOps.CellWidths[i - 1];

          subtitle_a_params[i].width = cw_a * table_width / total_width;
          subtitle_a_params[i].height = row_height;
          subtitle_a_params[i].setMargins(
              i==0 ? margin : 0,
              0,
              i==number_of_columns - 1 ? margin : 0, 0);
          subtitle_a[i].setLayoutParams (subtitle_a_params[i]);
          subtitle.addView (subtitle_a[i]);

          int cw_b = ResultsOps.CellWidths[i];
          subtitle_b_params[i].width = cw_b * table_width / total_width;

          subtitle_b_params[i].setMargins(
              i==0 ? margin : 0,
              0,
              i==number_of_columns - 1 ? margin : 0,
              0);

          // On a narrow screen the last column's lower caption becomes two rows tall with
          // alternative text. Otherwise every caption is one row tall.
          if ( i >= number_of_columns-1 & narrow_screen )
            {
              subtitle_b_params[i].height = 2*row_height;
              subtitle_b[i].setText(R.string.timepernmove);
            }
          else
            subtitle_b_params[i].height = row_height;

          subtitle_b[i].setLayoutParams (subtitle_b_params[i]);
          subtitle.addView (subtitle_b[i]);
        }

        // Scrolling window and table
        scroll_window_params.width  = results_table_params.width =
                               table_window_params.width = table_width;
        scroll_window_params.height = results_table_params.height =
                               table_window_params.height = table_height;
        scroll_window.setLayoutParams (scroll_window_params);
        table_window.setLayoutParams  (table_window_params);
        results_table.setLayoutParams (results_table_params);

        // Cells are indexed row-major, so the index is row × columns + column. Each cell's width
        // uses the same proportional formula as the captions.
        for( int i = 0; i < number_of_rows; i++ )
          for( int k = 0; k < number_of_columns; k++ )
          {
            int id = i * number_of_columns + k;
            cells_params[id].width = ResultsOps.CellWidths[k] * table_width / total_width;
            cells_params[id].height = row_height;
            cells_params[id].setMargins(
                k==0 ? margin : 0,
                0,
                k==number_of_columns - 1 ? margin : 0, 0);
            cells[id].setLayoutParams (cells_params[id]);
            results_table.addView (cells[id]);
          }

        // The nesting is scroll window, then ScrollView, then table window, then the table itself.
        scroll_window.addView(scroll);
        scroll.addView(table_window);
        table_window.addView(results_table);
        results_layout.addView(scroll_window);
      }
    }
  };

  results_layout.setBackgroundColor (Colours.Background);
  
  // With no results, only the dialog is shown, over an empty background layout.
  if( number_of_rows == 0 )
    no_results ();
  else
  {
/////////////// Setup widgets //////////////////////////
  title.setId (TitleId);
  // Rules are added here once. Adding them inside onLayout would repeat them on every pass.
  title_params.addRule (RelativeLayout.CENTER_HORIZONTAL);
  title_params.addRule (RelativeLayout.ALIGN_PARENT_TOP);

  mBack.setImageDrawable(imageDraw.getDrawable(R.drawable.back));
  mBack.setId (BackId);
  mBack.setContentDescription(getString(R.string.back_from_results));
  back_params.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
  back_params.addRule (RelativeLayout.ALIGN_PARENT_TOP);
  mBack.setOnClickListener (v -> finish());

  mReset.setGravity (Gravity.CENTER);
  mReset.setText (R.string.reset_results);
  mReset.setAllCaps (false);  // keep case as shown!
  reset_params.addRule (RelativeLayout.ALIGN_PARENT_TOP);
  reset_params.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
  mReset.setOnClickListener (v -> confirm_reset());

  // Data Subtitle
  subtitle.setId (subtitleId);
  subtitle_params.addRule (RelativeLayout.CENTER_HORIZONTAL);
  subtitle_params.addRule (RelativeLayout.BELOW, TitleId);

  for (int i = 0; i < number_of_columns; i++)
  {
    subtitle_a[i] = new TextView (context);
    subtitle_a[i].setId (subtitleAId + i);
    subtitle_a[i].setGravity (gravity_a[i]);
    subtitle_a_params[i] = new RelativeLayout.LayoutParams (0, 0);
    if (i == 0)
      subtitle_a_params[i].addRule (RelativeLayout.ALIGN_PARENT_LEFT);
    else
      subtitle_a_params[i].addRule (RelativeLayout.RIGHT_OF, subtitleId + i);
    subtitle_a_params[i].addRule (RelativeLayout.ALIGN_PARENT_TOP);
    subtitle_a[i].setText (ResultsOps.Subtitles_A[i]);

    subtitle_b[i] = new TextView (context);
    subtitle_b[i].setId (subtitleBId + i);
    subtitle_b[i].setGravity (gravity_b[i]);
    subtitle_b_params[i] = new RelativeLayout.LayoutParams (0, 0);
    // Each lower caption sits right of the previous lower caption, below the view with ID
    // subtitleAId.
    if (i == 0)
      subtitle_b_params[i].addRule (RelativeLayout.ALIGN_PARENT_LEFT);
    else
      subtitle_b_params[i].addRule (RelativeLayout.RIGHT_OF, subtitleBId + i - 1);

    subtitle_b_params[i].addRule (RelativeLayout.BELOW, subtitleAId);
    subtitle_b[i].setText (ResultsOps.Subtitles_B[i]);
  }

  // Data Items
  results_table.setBackgroundColor (Colours.ResultsBackground);

  scroll_window_params.addRule (RelativeLayout.BELOW, subtitleId);
  scroll_window_params.addRule (RelativeLayout.CENTER_HORIZONTAL);
  table_window_params.addRule (RelativeLayout.CENTER_HORIZONTAL);
  results_table_params.addRule (RelativeLayout.CENTER_HORIZONTAL);

  for( int i = 0; i < number_of_rows; i++ )
    for( int k = 0; k < number_of_columns; k++ )
      {
        int id = i * number_of_columns + k;

        cells[ id ] = new TextView( context );
        cells[ id ].setId( DataCellId + id );
        cells[ id ].setGravity (gravity_d[k]);
        cells_params[ id ] = new RelativeLayout.LayoutParams( 0, 0 );

        // Each cell is chained to its left neighbour and to the cell one row above. The first
        // column anchors to the parent's left edge and the first row to its top.
        if (k == 0)
          cells_params[id].addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
          cells_params[id].addRule(RelativeLayout.RIGHT_OF, DataCellId + id - 1);

        if (i == 0)
          cells_params[id].addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
          cells_params[id].addRule(RelativeLayout.BELOW, DataCellId + id - number_of_columns);
        }

  // Runs after every cell exists, so ResultsOps can write the text into the title and all cells.
  resultsops.Output (title, cells);
  }

  // Set in both branches, so the dialog case still has a background layout.
  setContentView(results_layout);
}

private
void lock_orientation()
{
  setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
}

private
void no_results()
{
  // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
  AlertDialog.Builder no_results = new AlertDialog.Builder(this);
  no_results.setMessage(R.string.no_results)
      .setTitle (R.string.main_title)
      .setCancelable (false);
  
  no_results.setNeutralButton(R.string.OK,
      (dialog, id) -> finish() );
 
  no_results.create().show();
}

private
void confirm_reset() {

  // Yes clears all stored results through ResultsOps.Reset and then closes the screen. No, or
  // cancelling, leaves everything unchanged.
  AlertDialog.Builder confirm_reset = new AlertDialog.Builder(this);

  confirm_reset.setMessage(R.string.all_results_delete)
      .setTitle(R.string.main_title)
      .setCancelable(true);

  confirm_reset.setPositiveButton(R.string.yes,
      (dialog, id) -> {
        resultsops.Reset();
        finish();
      });

  confirm_reset.setNegativeButton(R.string.no,
      (dialog, id) -> {
      });

  confirm_reset.create().show();
}

} // class ResultsActivity
