/*
 * Binds the guide overlay layout, which has an arrow view, the bubble, a title and description,
 * and next and skip buttons. Both inflate overloads pass the inflated root to bind, which looks up
 * five children by id and throws a NullPointerException naming the first one absent. The bubble is
 * not looked up at all, because it is the root LinearLayout itself, so guideBubble and getRoot
 * return the same view.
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

public final class ViewGuideOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Kept as a plain View, so a view of any type with this id is accepted.
   */
  @NonNull
  public final View guideArrow;

  @NonNull
  public final LinearLayout guideBubble;

  @NonNull
  public final TextView guideDesc;

  @NonNull
  public final TextView guideNextBtn;

  @NonNull
  public final TextView guideSkipBtn;

  @NonNull
  public final TextView guideTitle;

  private ViewGuideOverlayBinding(@NonNull LinearLayout rootView, @NonNull View guideArrow,
      @NonNull LinearLayout guideBubble, @NonNull TextView guideDesc,
      @NonNull TextView guideNextBtn, @NonNull TextView guideSkipBtn,
      @NonNull TextView guideTitle) {
    this.rootView = rootView;
    this.guideArrow = guideArrow;
    this.guideBubble = guideBubble;
    this.guideDesc = guideDesc;
    this.guideNextBtn = guideNextBtn;
    this.guideSkipBtn = guideSkipBtn;
    this.guideTitle = guideTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGuideOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGuideOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left false so that bind receives the overlay root rather than the parent.
    View root = inflater.inflate(R.layout.view_guide_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGuideOverlayBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Lookups run in the order arrow, description, next, skip, title, and a break leaves id on the
    // one that failed. For example, a missing guideNextBtn is reported even if guideSkipBtn is
    // also absent.
    missingId: {
      id = R.id.guideArrow;
      View guideArrow = ViewBindings.findChildViewById(rootView, id);
      if (guideArrow == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only below rootView, so the bubble, being the
      // root, is taken by a cast instead and can never cause the missing-view exception.
      LinearLayout guideBubble = (LinearLayout) rootView;

      id = R.id.guideDesc;
      TextView guideDesc = ViewBindings.findChildViewById(rootView, id);
      if (guideDesc == null) {
        break missingId;
      }

      id = R.id.guideNextBtn;
      TextView guideNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (guideNextBtn == null) {
        break missingId;
      }

      id = R.id.guideSkipBtn;
      TextView guideSkipBtn = ViewBindings.findChildViewById(rootView, id);
      if (guideSkipBtn == null) {
        break missingId;
      }

      id = R.id.guideTitle;
      TextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }

      return new ViewGuideOverlayBinding((LinearLayout) rootView, guideArrow, guideBubble,
          guideDesc, guideNextBtn, guideSkipBtn, guideTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
