/*
 * Binds the wait layout, whose only referenced view is its FrameLayout root. That root is exposed
 * both through getRoot and as screenWait. Both inflate overloads end in bind.
 */
package net.peltanex.jblapps.halma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.peltanex.jblapps.halma.R;

public final class WaitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout screenWait;

  private WaitBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout screenWait) {
    this.rootView = rootView;
    this.screenWait = screenWait;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the inflated FrameLayout itself reaches bind; the parent is added
    // to manually below.
    View root = inflater.inflate(R.layout.wait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitBinding bind(@NonNull View rootView) {
    // Needed because bind does no child lookup; without this check a null root would be cast and
    // stored silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // screenWait is the root itself, so it cannot be missing; a non-FrameLayout root throws
    // ClassCastException.
    FrameLayout screenWait = (FrameLayout) rootView;

    return new WaitBinding((FrameLayout) rootView, screenWait);
  }
}
