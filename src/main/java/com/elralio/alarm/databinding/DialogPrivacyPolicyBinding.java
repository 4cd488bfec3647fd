/*
 * Binds the dialog_privacy_policy layout: bind finds four required children by id under a
 * LinearLayout root and stores them in final fields. inflate inflates the layout, optionally
 * attaches it to a parent, and then calls bind. A missing child makes bind throw with that view's
 * resource name, so no partly filled instance is ever returned.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class DialogPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Typed as the AppCompat SwitchCompat. The view with this id in the layout must be that class or
   * a subclass, or the assignment in bind fails.
   */
  @NonNull
  public final SwitchCompat swPersonalizedAd;

  @NonNull
  public final TextView tvContent;

  private DialogPrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnConfirm, @NonNull ScrollView scrollView,
      @NonNull SwitchCompat swPersonalizedAd, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.scrollView = scrollView;
    this.swPersonalizedAd = swPersonalizedAd;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, and a given parent is used only for layout params. Attaching is done
    // below, and only when asked.
    View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each search means that on a break, id names the view not found. With
    // swPersonalizedAd absent, for instance, btnConfirm and scrollView pass and the exception
    // names swPersonalizedAd.
    missingId: {
      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swPersonalizedAd;
      SwitchCompat swPersonalizedAd = ViewBindings.findChildViewById(rootView, id);
      if (swPersonalizedAd == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The cast requires the root to be a
      // LinearLayout.
      return new DialogPrivacyPolicyBinding((LinearLayout) rootView, btnConfirm, scrollView,
          swPersonalizedAd, tvContent);
    }
    // Resolves the failing id to its resource name for the message. An id unknown to the resources
    // makes this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
