/*
 * Binds the dialog_scroll_text layout: bind looks up three TextView buttons, a ScrollView and a
 * content TextView under a LinearLayout root, then builds the binding. inflate inflates the layout
 * detached, adds it to the parent if requested, and calls bind. The first missing child, in lookup
 * order, stops the search, and its resource name is reported in the thrown exception.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class DialogScrollTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAgree;

  @NonNull
  public final TextView btnReject;

  @NonNull
  public final TextView btnToggle;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvContent;

  /**
   * Called only from bind after every lookup has returned a view, so each stored field is
   * non-null.
   */
  private DialogScrollTextBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAgree,
      @NonNull TextView btnReject, @NonNull TextView btnToggle, @NonNull ScrollView scrollView,
      @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnReject = btnReject;
    this.btnToggle = btnToggle;
    this.scrollView = scrollView;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScrollTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScrollTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever the caller asks for. The flag below decides attaching,
    // and a given parent still provides layout params.
    View root = inflater.inflate(R.layout.dialog_scroll_text, parent, false);
    // Needs a non-null parent when attachToParent is true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScrollTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order checked: btnAgree, btnReject, btnToggle, scrollView, tvContent. id is set before each
    // search, so a break leaves it on the first view not found, for example btnReject when only
    // btnAgree exists.
    missingId: {
      id = R.id.btnAgree;
      TextView btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnReject;
      TextView btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.btnToggle;
      TextView btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout. Otherwise this cast throws ClassCastException.
      return new DialogScrollTextBinding((LinearLayout) rootView, btnAgree, btnReject, btnToggle,
          scrollView, tvContent);
    }
    // Turns the missing id into its resource name, then throws, so a failed bind never returns a
    // value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
