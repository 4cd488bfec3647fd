/*
 * Inflates or binds the month-picker layout and keeps typed references to its title, lunar hint,
 * back and confirm buttons and the flexbox of day views. inflate creates the view tree, attaches
 * it to a parent only when asked, and passes the root to bind. bind resolves five children by id
 * and returns an instance only when all are present. rootLayout is the root view cast to
 * LinearLayout rather than a looked-up child, so it is the same object getRoot() returns.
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

import com.google.android.flexbox.FlexboxLayout;
import com.elralio.alarm.R;

public final class ActivityMonthPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnMonthBack;

  @NonNull
  public final TextView btnMonthConfirm;

  @NonNull
  public final FlexboxLayout flexMonthDays;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView tvLunarHint;

  @NonNull
  public final TextView tvMonthTitle;

  private ActivityMonthPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnMonthBack, @NonNull TextView btnMonthConfirm,
      @NonNull FlexboxLayout flexMonthDays, @NonNull LinearLayout rootLayout,
      @NonNull TextView tvLunarHint, @NonNull TextView tvMonthTitle) {
    this.rootView = rootView;
    this.btnMonthBack = btnMonthBack;
    this.btnMonthConfirm = btnMonthConfirm;
    this.flexMonthDays = flexMonthDays;
    this.rootLayout = rootLayout;
    this.tvLunarHint = tvLunarHint;
    this.tvMonthTitle = tvMonthTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMonthPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMonthPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the result is this layout's root; when attachToParent is true,
    // a non-null parent is needed for the addView below.
    View root = inflater.inflate(R.layout.activity_month_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMonthPickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnMonthBack;
      TextView btnMonthBack = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthBack == null) {
        break missingId;
      }

      id = R.id.btnMonthConfirm;
      TextView btnMonthConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthConfirm == null) {
        break missingId;
      }

      id = R.id.flexMonthDays;
      FlexboxLayout flexMonthDays = ViewBindings.findChildViewById(rootView, id);
      if (flexMonthDays == null) {
        break missingId;
      }

      // The root is cast between lookups, so a non-LinearLayout root fails with ClassCastException
      // after flexMonthDays is found and before tvLunarHint is searched.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.tvLunarHint;
      TextView tvLunarHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLunarHint == null) {
        break missingId;
      }

      id = R.id.tvMonthTitle;
      TextView tvMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthTitle == null) {
        break missingId;
      }

      // rootView is cast again here; it is the same object as rootLayout, so both fields hold one
      // reference.
      return new ActivityMonthPickerBinding((LinearLayout) rootView, btnMonthBack, btnMonthConfirm,
          flexMonthDays, rootLayout, tvLunarHint, tvMonthTitle);
    }
    // id is the one assigned just before the null lookup, so a layout lacking both tvLunarHint and
    // tvMonthTitle reports tvLunarHint, which is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
