/*
 * Binds the expand arrow item layout, whose single required child is the label TextView, through
 * the same inflate-then-bind path as the other bindings. Both inflate overloads end in bind, which
 * looks up the label and builds the binding.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class ItemExpandArrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvExpandLabel;

  private ItemExpandArrowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvExpandLabel) {
    this.rootView = rootView;
    this.tvExpandLabel = tvExpandLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpandArrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpandArrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below and not by the inflater, so bind always receives the inflated root
    // itself.
    View root = inflater.inflate(R.layout.item_expand_arrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpandArrowBinding bind(@NonNull View rootView) {
    int id = R.id.tvExpandLabel;
    TextView tvExpandLabel = ViewBindings.findChildViewById(rootView, id);
    // With only one lookup, no labelled block is needed, and the id is named directly in the
    // exception.
    if (tvExpandLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayout, or this cast throws a ClassCastException.
    return new ItemExpandArrowBinding((LinearLayout) rootView, tvExpandLabel);
  }
}
