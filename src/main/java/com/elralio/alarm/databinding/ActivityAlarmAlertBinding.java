/*
 * Binds the alarm alert screen's layout to typed fields. inflate builds the view tree from
 * R.layout.activity_alarm_alert and passes its root to bind, which finds five child views by id
 * and stores them with the root. bind either returns an object whose fields are all non-null or
 * throws, so code holding a binding can use each field without checks.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class ActivityAlarmAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final Button btnSnooze;

  @NonNull
  public final TextView tvAlarmName;

  @NonNull
  public final TextView tvSmsHint;

  /**
   * Private, so bind is the only way to build one, and each argument has already passed its null
   * check there.
   */
  private ActivityAlarmAlertBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull Button btnDismiss, @NonNull Button btnSnooze,
      @NonNull TextView tvAlarmName, @NonNull TextView tvSmsHint) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnDismiss = btnDismiss;
    this.btnSnooze = btnSnooze;
    this.tvAlarmName = tvAlarmName;
    this.tvSmsHint = tvSmsHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater resolve the root's layout
    // parameters against the parent without adding it. The add happens below only when asked, and
    // a true flag with a null parent makes that addView call throw.
    View root = inflater.inflate(R.layout.activity_alarm_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btnDismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btnSnooze;
      Button btnSnooze = ViewBindings.findChildViewById(rootView, id);
      if (btnSnooze == null) {
        break missingId;
      }

      id = R.id.tvAlarmName;
      TextView tvAlarmName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmName == null) {
        break missingId;
      }

      id = R.id.tvSmsHint;
      TextView tvSmsHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsHint == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityAlarmAlertBinding((LinearLayout) rootView, adContainer, btnDismiss,
          btnSnooze, tvAlarmName, tvSmsHint);
    }
    // getResourceName gives the full resource name, for example one ending in id/btnSnooze, so the
    // message names the view absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
