/*
 * Inflates or binds the main screen layout and holds typed references to its toolbar, subtitle,
 * add and periodic-task buttons, alarm list, empty-state panel and two tabs. inflate builds the
 * tree, optionally attaches it, then calls bind, which looks up eight children by id in order and
 * returns an instance once all are found. rootLayout is not looked up: it is the root view itself,
 * so it and getRoot() refer to the same object. The first missing child aborts with a
 * NullPointerException naming its id.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final TextView btnPeriodicTask;

  @NonNull
  public final LinearLayout layoutEmpty;

  /**
   * Set from the same cast root as rootView, so both fields hold one object.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final RecyclerView rvAlarms;

  @NonNull
  public final LinearLayout tabAlarm;

  @NonNull
  public final LinearLayout tabMine;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvSubtitle;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdd,
      @NonNull TextView btnPeriodicTask, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout rootLayout, @NonNull RecyclerView rvAlarms,
      @NonNull LinearLayout tabAlarm, @NonNull LinearLayout tabMine, @NonNull LinearLayout toolbar,
      @NonNull TextView tvSubtitle) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnPeriodicTask = btnPeriodicTask;
    this.layoutEmpty = layoutEmpty;
    this.rootLayout = rootLayout;
    this.rvAlarms = rvAlarms;
    this.tabAlarm = tabAlarm;
    this.tabMine = tabMine;
    this.toolbar = toolbar;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the return value the inflated root; the parent, if any,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnAdd;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnPeriodicTask;
      TextView btnPeriodicTask = ViewBindings.findChildViewById(rootView, id);
      if (btnPeriodicTask == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      // The root is used directly instead of being searched for, so id still refers to layoutEmpty
      // across this step; a root that is not a LinearLayout throws ClassCastException here, before
      // rvAlarms and the later lookups run.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.rvAlarms;
      RecyclerView rvAlarms = ViewBindings.findChildViewById(rootView, id);
      if (rvAlarms == null) {
        break missingId;
      }

      id = R.id.tabAlarm;
      LinearLayout tabAlarm = ViewBindings.findChildViewById(rootView, id);
      if (tabAlarm == null) {
        break missingId;
      }

      id = R.id.tabMine;
      LinearLayout tabMine = ViewBindings.findChildViewById(rootView, id);
      if (tabMine == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // rootLayout fills both the rootView and rootLayout parameters.
      return new ActivityMainBinding(rootLayout, btnAdd, btnPeriodicTask, layoutEmpty, rootLayout,
          rvAlarms, tabAlarm, tabMine, toolbar, tvSubtitle);
    }
    // Reached only through a break, when id names the first lookup in the order above that
    // returned null, for example tabMine if it alone is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
