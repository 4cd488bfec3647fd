/*
 * Binds the section header layout, a LinearLayout root with count, icon and title TextViews. The
 * same three ids also appear in the alarm plan item layout, and each binding finds them under its
 * own root. inflate ends in bind, which checks the children in the order count, icon, title and
 * throws a NullPointerException naming the first one missing.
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

public final class ItemSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSectionCount;

  @NonNull
  public final TextView tvSectionIcon;

  @NonNull
  public final TextView tvSectionTitle;

  /**
   * Private, so instances come only from bind after every child has been found.
   */
  private ItemSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSectionCount, @NonNull TextView tvSectionIcon,
      @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.tvSectionCount = tvSectionCount;
    this.tvSectionIcon = tvSectionIcon;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is left to the check below so that the
    // inflated root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.item_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectionHeaderBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Each null result breaks to the throw while id still names that view. When all three are
    // present the block returns and the throw is never reached.
    missingId: {
      id = R.id.tvSectionCount;
      TextView tvSectionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionCount == null) {
        break missingId;
      }

      id = R.id.tvSectionIcon;
      TextView tvSectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionIcon == null) {
        break missingId;
      }

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      return new ItemSectionHeaderBinding((LinearLayout) rootView, tvSectionCount, tvSectionIcon,
          tvSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
