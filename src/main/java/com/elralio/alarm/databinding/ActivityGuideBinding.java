/*
 * Inflates or binds the guide screen's layout and keeps typed references to its pager, indicator
 * container, skip and next controls, and the checkbox with its row. inflate creates the view tree,
 * optionally adds it to a parent, and passes the root to bind. bind resolves all six children in
 * declaration order and returns a new instance only when every one exists. Any missing child stops
 * the search and becomes a NullPointerException carrying its resource name.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.elralio.alarm.R;

public final class ActivityGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final CheckBox cbNoMore;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final LinearLayout layoutNoMore;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final ViewPager2 viewPagerGuide;

  private ActivityGuideBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNext,
      @NonNull CheckBox cbNoMore, @NonNull LinearLayout indicatorContainer,
      @NonNull LinearLayout layoutNoMore, @NonNull TextView tvSkip,
      @NonNull ViewPager2 viewPagerGuide) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.cbNoMore = cbNoMore;
    this.indicatorContainer = indicatorContainer;
    this.layoutNoMore = layoutNoMore;
    this.tvSkip = tvSkip;
    this.viewPagerGuide = viewPagerGuide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the returned root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    // The inflater returned the root unattached, so adding it here by hand keeps the value passed
    // to bind the inflated root rather than the parent; a null parent with true throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuideBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.cbNoMore;
      CheckBox cbNoMore = ViewBindings.findChildViewById(rootView, id);
      if (cbNoMore == null) {
        break missingId;
      }

      id = R.id.indicatorContainer;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.layoutNoMore;
      LinearLayout layoutNoMore = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoMore == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.viewPagerGuide;
      // findChildViewById is generic, so each result is assigned to its declared type without an
      // explicit cast; a view of another type under this id fails with ClassCastException at this
      // assignment rather than returning null.
      ViewPager2 viewPagerGuide = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerGuide == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, so a different root type fails after all six
      // lookups have succeeded.
      return new ActivityGuideBinding((LinearLayout) rootView, btnNext, cbNoMore,
          indicatorContainer, layoutNoMore, tvSkip, viewPagerGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
