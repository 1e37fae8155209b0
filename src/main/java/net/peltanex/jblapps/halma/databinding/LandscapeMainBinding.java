/*
 * Gives typed access to the widgets of the landscape_main layout: colour check boxes with matching
 * images, radio groups for board size, level and player count, and several buttons and text
 * labels. inflate builds the tree and passes its root to bind, which looks up each required child
 * by ID in a fixed order and only then calls the private constructor with all of them. If any
 * lookup returns null, bind stops at that ID and throws, naming the missing resource, so a
 * constructed binding never holds a null view. The root itself is stored twice, as rootView and as
 * landscapeMain.
 */
package net.peltanex.jblapps.halma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.peltanex.jblapps.halma.R;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so
 * the references fixed at bind time never change.
 */
public final class LandscapeMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as landscapeMain.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton autoall;

  /**
   * black, blue, red and yellow are check boxes, each paired with an ImageView field named after
   * the same colour.
   */
  @NonNull
  public final CheckBox black;

  @NonNull
  public final ImageView blackimage;

  @NonNull
  public final CheckBox blue;

  @NonNull
  public final ImageView blueimage;

  /**
   * The three board-size radio buttons and boardgroup are four separate fields, and each is a
   * required lookup in bind.
   */
  @NonNull
  public final RadioButton board12x12;

  @NonNull
  public final RadioButton board16x16;

  @NonNull
  public final RadioButton board8x8;

  @NonNull
  public final RadioGroup boardgroup;

  @NonNull
  public final TextView boardtitle;

  @NonNull
  public final Button centre;

  @NonNull
  public final Button centreA;

  /**
   * competent, expert, master and novice are the level radio buttons, declared in alphabetical
   * field order.
   */
  @NonNull
  public final RadioButton competent;

  @NonNull
  public final RadioButton expert;

  /**
   * Not found by a child lookup: bind fills this with the root view cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout landscapeMain;

  @NonNull
  public final RadioGroup levelgroup;

  @NonNull
  public final TextView leveltitle;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RadioButton master;

  @NonNull
  public final RelativeLayout myplayerslayout;

  @NonNull
  public final TextView myplayerstitle;

  @NonNull
  public final RadioButton novice;

  @NonNull
  public final Button playbutton;

  /**
   * Field names drop the underscores of their resource IDs: players_2 becomes players2, and
   * likewise players_2x2 and players_4.
   */
  @NonNull
  public final RadioButton players2;

  @NonNull
  public final RadioButton players2x2;

  @NonNull
  public final RadioButton players4;

  @NonNull
  public final RadioGroup playersgroup;

  @NonNull
  public final TextView playerstitle;

  /**
   * Bound from resource ID privacy_policy; versionInfo likewise comes from version_info.
   */
  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final Button quitbutton;

  @NonNull
  public final CheckBox red;

  @NonNull
  public final ImageView redimage;

  @NonNull
  public final Button resultsbutton;

  @NonNull
  public final Button rulesbutton;

  @NonNull
  public final TextView versionInfo;

  @NonNull
  public final CheckBox yellow;

  @NonNull
  public final ImageView yellowimage;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null; the body just
   * stores each reference.
   */
  private LandscapeMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton autoall,
      @NonNull CheckBox black, @NonNull ImageView blackimage, @NonNull CheckBox blue,
      @NonNull ImageView blueimage, @NonNull RadioButton board12x12,
      @NonNull RadioButton board16x16, @NonNull RadioButton board8x8,
      @NonNull RadioGroup boardgroup, @NonNull TextView boardtitle, @NonNull Button centre,
      @NonNull Button centreA, @NonNull RadioButton competent, @NonNull RadioButton expert,
      @NonNull RelativeLayout landscapeMain, @NonNull RadioGroup levelgroup,
      @NonNull TextView leveltitle, @NonNull ImageView logo, @NonNull RadioButton master,
      @NonNull RelativeLayout myplayerslayout, @NonNull TextView myplayerstitle,
      @NonNull RadioButton novice, @NonNull Button playbutton, @NonNull RadioButton players2,
      @NonNull RadioButton players2x2, @NonNull RadioButton players4,
      @NonNull RadioGroup playersgroup, @NonNull TextView playerstitle,
      @NonNull TextView privacyPolicy, @NonNull Button quitbutton, @NonNull CheckBox red,
      @NonNull ImageView redimage, @NonNull Button resultsbutton, @NonNull Button rulesbutton,
      @NonNull TextView versionInfo, @NonNull CheckBox yellow, @NonNull ImageView yellowimage) {
    this.rootView = rootView;
    this.autoall = autoall;
    this.black = black;
    this.blackimage = blackimage;
    this.blue = blue;
    this.blueimage = blueimage;
    this.board12x12 = board12x12;
    this.board16x16 = board16x16;
    this.board8x8 = board8x8;
    this.boardgroup = boardgroup;
    this.boardtitle = boardtitle;
    this.centre = centre;
    this.centreA = centreA;
    this.competent = competent;
    this.expert = expert;
    this.landscapeMain = landscapeMain;
    this.levelgroup = levelgroup;
    this.leveltitle = leveltitle;
    this.logo = logo;
    this.master = master;
    this.myplayerslayout = myplayerslayout;
    this.myplayerstitle = myplayerstitle;
    this.novice = novice;
    this.playbutton = playbutton;
    this.players2 = players2;
    this.players2x2 = players2x2;
    this.players4 = players4;
    this.playersgroup = playersgroup;
    this.playerstitle = playerstitle;
    this.privacyPolicy = privacyPolicy;
    this.quitbutton = quitbutton;
    this.red = red;
    this.redimage = redimage;
    this.resultsbutton = resultsbutton;
    this.rulesbutton = rulesbutton;
    this.versionInfo = versionInfo;
    this.yellow = yellow;
    this.yellowimage = yellowimage;
  }

  /**
   * Returns the top RelativeLayout that owns the whole bound tree.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout parameters from a container and is left
   * unattached.
   */
  @NonNull
  public static LandscapeMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LandscapeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here because with true the inflater returns parent, not the new
    // root, and bind would then cast the wrong view; attaching is done below instead, and a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.landscape_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from any source, not just inflate, so it can bind a tree inflated elsewhere as
   * long as it carries all these IDs.
   */
  @NonNull
  public static LandscapeMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the throw below,
    // with id still set to the failed lookup; for example, if the layout lacks R.id.blue, the
    // three lookups before it succeed and the message names blue's resource.
    missingId: {
      id = R.id.autoall;
      // The generic lookup result is cast on assignment, so a view of the wrong type surfaces as a
      // ClassCastException here, not as a missing ID.
      ImageButton autoall = ViewBindings.findChildViewById(rootView, id);
      if (autoall == null) {
        break missingId;
      }

      id = R.id.black;
      CheckBox black = ViewBindings.findChildViewById(rootView, id);
      if (black == null) {
        break missingId;
      }

      id = R.id.blackimage;
      ImageView blackimage = ViewBindings.findChildViewById(rootView, id);
      if (blackimage == null) {
        break missingId;
      }

      id = R.id.blue;
      CheckBox blue = ViewBindings.findChildViewById(rootView, id);
      if (blue == null) {
        break missingId;
      }

      id = R.id.blueimage;
      ImageView blueimage = ViewBindings.findChildViewById(rootView, id);
      if (blueimage == null) {
        break missingId;
      }

      id = R.id.board12x12;
      RadioButton board12x12 = ViewBindings.findChildViewById(rootView, id);
      if (board12x12 == null) {
        break missingId;
      }

      id = R.id.board16x16;
      RadioButton board16x16 = ViewBindings.findChildViewById(rootView, id);
      if (board16x16 == null) {
        break missingId;
      }

      id = R.id.board8x8;
      RadioButton board8x8 = ViewBindings.findChildViewById(rootView, id);
      if (board8x8 == null) {
        break missingId;
      }

      id = R.id.boardgroup;
      RadioGroup boardgroup = ViewBindings.findChildViewById(rootView, id);
      if (boardgroup == null) {
        break missingId;
      }

      id = R.id.boardtitle;
      TextView boardtitle = ViewBindings.findChildViewById(rootView, id);
      if (boardtitle == null) {
        break missingId;
      }

      id = R.id.centre;
      Button centre = ViewBindings.findChildViewById(rootView, id);
      if (centre == null) {
        break missingId;
      }

      id = R.id.centreA;
      Button centreA = ViewBindings.findChildViewById(rootView, id);
      if (centreA == null) {
        break missingId;
      }

      id = R.id.competent;
      RadioButton competent = ViewBindings.findChildViewById(rootView, id);
      if (competent == null) {
        break missingId;
      }

      id = R.id.expert;
      RadioButton expert = ViewBindings.findChildViewById(rootView, id);
      if (expert == null) {
        break missingId;
      }

      // Unlike its neighbours this step cannot fail, since it reuses rootView rather than
      // searching for a child, so there is no null check.
      RelativeLayout landscapeMain = (RelativeLayout) rootView;

      id = R.id.levelgroup;
      RadioGroup levelgroup = ViewBindings.findChildViewById(rootView, id);
      if (levelgroup == null) {
        break missingId;
      }

      id = R.id.leveltitle;
      TextView leveltitle = ViewBindings.findChildViewById(rootView, id);
      if (leveltitle == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.master;
      RadioButton master = ViewBindings.findChildViewById(rootView, id);
      if (master == null) {
        break missingId;
      }

      id = R.id.myplayerslayout;
      RelativeLayout myplayerslayout = ViewBindings.findChildViewById(rootView, id);
      if (myplayerslayout == null) {
        break missingId;
      }

      id = R.id.myplayerstitle;
      TextView myplayerstitle = ViewBindings.findChildViewById(rootView, id);
      if (myplayerstitle == null) {
        break missingId;
      }

      id = R.id.novice;
      RadioButton novice = ViewBindings.findChildViewById(rootView, id);
      if (novice == null) {
        break missingId;
      }

      id = R.id.playbutton;
      Button playbutton = ViewBindings.findChildViewById(rootView, id);
      if (playbutton == null) {
        break missingId;
      }

      id = R.id.players_2;
      RadioButton players2 = ViewBindings.findChildViewById(rootView, id);
      if (players2 == null) {
        break missingId;
      }

      id = R.id.players_2x2;
      RadioButton players2x2 = ViewBindings.findChildViewById(rootView, id);
      if (players2x2 == null) {
        break missingId;
      }

      id = R.id.players_4;
      RadioButton players4 = ViewBindings.findChildViewById(rootView, id);
      if (players4 == null) {
        break missingId;
      }

      id = R.id.playersgroup;
      RadioGroup playersgroup = ViewBindings.findChildViewById(rootView, id);
      if (playersgroup == null) {
        break missingId;
      }

      id = R.id.playerstitle;
      TextView playerstitle = ViewBindings.findChildViewById(rootView, id);
      if (playerstitle == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.quitbutton;
      Button quitbutton = ViewBindings.findChildViewById(rootView, id);
      if (quitbutton == null) {
        break missingId;
      }

      id = R.id.red;
      CheckBox red = ViewBindings.findChildViewById(rootView, id);
      if (red == null) {
        break missingId;
      }

      id = R.id.redimage;
      ImageView redimage = ViewBindings.findChildViewById(rootView, id);
      if (redimage == null) {
        break missingId;
      }

      id = R.id.resultsbutton;
      Button resultsbutton = ViewBindings.findChildViewById(rootView, id);
      if (resultsbutton == null) {
        break missingId;
      }

      id = R.id.rulesbutton;
      Button rulesbutton = ViewBindings.findChildViewById(rootView, id);
      if (rulesbutton == null) {
        break missingId;
      }

      id = R.id.version_info;
      TextView versionInfo = ViewBindings.findChildViewById(rootView, id);
      if (versionInfo == null) {
        break missingId;
      }

      id = R.id.yellow;
      CheckBox yellow = ViewBindings.findChildViewById(rootView, id);
      if (yellow == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means all 36 child lookups succeeded.
      id = R.id.yellowimage;
      ImageView yellowimage = ViewBindings.findChildViewById(rootView, id);
      if (yellowimage == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as landscapeMain; argument order must match the
      // constructor exactly, because many parameters share a type and a swap would still compile
      // but bind the wrong widget.
      return new LandscapeMainBinding((RelativeLayout) rootView, autoall, black, blackimage, blue,
          blueimage, board12x12, board16x16, board8x8, boardgroup, boardtitle, centre, centreA,
          competent, expert, landscapeMain, levelgroup, leveltitle, logo, master, myplayerslayout,
          myplayerstitle, novice, playbutton, players2, players2x2, players4, playersgroup,
          playerstitle, privacyPolicy, quitbutton, red, redimage, resultsbutton, rulesbutton,
          versionInfo, yellow, yellowimage);
    }
    // Only reached via break: turns the numeric id of the failed lookup into its full resource
    // name, in the package:id/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
