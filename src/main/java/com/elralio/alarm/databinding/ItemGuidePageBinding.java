/*
 * Binds the guide page item layout, a LinearLayout root holding description, icon and title
 * TextViews. Both inflate overloads lead into bind, which fetches the three children in the order
 * description, icon, title and returns a binding only if all of them are found. Otherwise it
 * throws a NullPointerException naming the first one that is absent.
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

public final class ItemGuidePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvGuideDesc;

  @NonNull
  public final TextView tvGuideIcon;

  @NonNull
  public final TextView tvGuideTitle;

  /**
   * Private, because bind is the only caller and passes views it has already checked for null.
   */
  private ItemGuidePageBinding(@NonNull LinearLayout rootView, @NonNull TextView tvGuideDesc,
      @NonNull TextView tvGuideIcon, @NonNull TextView tvGuideTitle) {
    this.rootView = rootView;
    this.tvGuideDesc = tvGuideDesc;
    this.tvGuideIcon = tvGuideIcon;
    this.tvGuideTitle = tvGuideTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuidePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuidePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view and from returning the parent, so
    // bind always gets the item root.
    View root = inflater.inflate(R.layout.item_guide_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuidePageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // A break here jumps to the throw with id set to the failing lookup. If only tvGuideIcon is
    // absent, the message names tvGuideIcon and tvGuideTitle is never searched for.
    missingId: {
      id = R.id.tvGuideDesc;
      TextView tvGuideDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideDesc == null) {
        break missingId;
      }

      id = R.id.tvGuideIcon;
      TextView tvGuideIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideIcon == null) {
        break missingId;
      }

      id = R.id.tvGuideTitle;
      TextView tvGuideTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideTitle == null) {
        break missingId;
      }

      return new ItemGuidePageBinding((LinearLayout) rootView, tvGuideDesc, tvGuideIcon,
          tvGuideTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
