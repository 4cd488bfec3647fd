/*
 * Binds the activity_time_picker layout: inflate inflates it and passes the root to bind, which
 * finds the three required children by id and wraps them in a holder with final fields. The root
 * must be a LinearLayout. If any child is absent, bind throws before an instance exists, naming
 * the first id in lookup order that was not found.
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

public final class ActivityTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnTimeBack;

  @NonNull
  public final TextView btnTimeConfirm;

  @NonNull
  public final LinearLayout layoutTimeOptions;

  private ActivityTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnTimeBack, @NonNull TextView btnTimeConfirm,
      @NonNull LinearLayout layoutTimeOptions) {
    this.rootView = rootView;
    this.btnTimeBack = btnTimeBack;
    this.btnTimeConfirm = btnTimeConfirm;
    this.layoutTimeOptions = layoutTimeOptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so that attaching is decided below. A given parent still
    // supplies layout params for the root.
    View root = inflater.inflate(R.layout.activity_time_picker, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is rewritten before every lookup, so after a break it names the view that failed. For
    // example, if btnTimeConfirm is absent, btnTimeBack is found, id becomes R.id.btnTimeConfirm,
    // that lookup returns null, and the message names btnTimeConfirm.
    missingId: {
      id = R.id.btnTimeBack;
      TextView btnTimeBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTimeBack == null) {
        break missingId;
      }

      id = R.id.btnTimeConfirm;
      TextView btnTimeConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnTimeConfirm == null) {
        break missingId;
      }

      id = R.id.layoutTimeOptions;
      LinearLayout layoutTimeOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutTimeOptions == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. If it is not, this throws
      // ClassCastException, and only after all three lookups have passed.
      return new ActivityTimePickerBinding((LinearLayout) rootView, btnTimeBack, btnTimeConfirm,
          layoutTimeOptions);
    }
    // Reached only through a break, with id set to the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
