/*
 * Inflates or binds the contact-edit layout and exposes typed references to its two buttons, two
 * name fields and two phone fields. Both inflate overloads end in bind, which looks up each child
 * by id in a fixed order and builds the instance only once all six are found. The first lookup
 * that returns null ends the search, and its id becomes a resource name in a NullPointerException,
 * so a layout missing several views reports only the earliest one in that order. bind casts the
 * root to LinearLayout, so any other root type fails with ClassCastException.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class ActivityContactEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etContactName1;

  @NonNull
  public final EditText etContactName2;

  @NonNull
  public final EditText etContactPhone1;

  @NonNull
  public final EditText etContactPhone2;

  private ActivityContactEditBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnSave, @NonNull EditText etContactName1,
      @NonNull EditText etContactName2, @NonNull EditText etContactPhone1,
      @NonNull EditText etContactPhone2) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.etContactName1 = etContactName1;
    this.etContactName2 = etContactName2;
    this.etContactPhone1 = etContactPhone1;
    this.etContactPhone2 = etContactPhone2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, which is what bind needs; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_contact_edit, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactEditBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etContactName1;
      EditText etContactName1 = ViewBindings.findChildViewById(rootView, id);
      if (etContactName1 == null) {
        break missingId;
      }

      id = R.id.etContactName2;
      EditText etContactName2 = ViewBindings.findChildViewById(rootView, id);
      if (etContactName2 == null) {
        break missingId;
      }

      id = R.id.etContactPhone1;
      EditText etContactPhone1 = ViewBindings.findChildViewById(rootView, id);
      if (etContactPhone1 == null) {
        break missingId;
      }

      id = R.id.etContactPhone2;
      EditText etContactPhone2 = ViewBindings.findChildViewById(rootView, id);
      if (etContactPhone2 == null) {
        break missingId;
      }

      return new ActivityContactEditBinding((LinearLayout) rootView, btnCancel, btnSave,
          etContactName1, etContactName2, etContactPhone1, etContactPhone2);
    }
    // id still holds the value set just before the failed lookup; for example, if only
    // etContactPhone1 is absent, the first four lookups pass and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
