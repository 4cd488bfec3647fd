/*
 * Binds the dialog_date_picker layout to six typed fields: two buttons, three NumberPicker views
 * and one TextView. inflate inflates the layout without attaching, optionally adds it to the
 * parent, then defers to bind. bind finds each child by id, fails fast on the first missing one
 * with an exception carrying its resource name, and only then constructs the binding.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class DialogDatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  /**
   * The NumberPicker fields are exposed exactly as found. This class sets no range or value on
   * them, so any min, max or value setup falls to the caller.
   */
  @NonNull
  public final NumberPicker npDay;

  @NonNull
  public final NumberPicker npMonth;

  @NonNull
  public final NumberPicker npYear;

  @NonNull
  public final TextView tvLunarPreview;

  /**
   * Private: instances exist only after bind has confirmed every view is present.
   */
  private DialogDatePickerBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull NumberPicker npDay, @NonNull NumberPicker npMonth,
      @NonNull NumberPicker npYear, @NonNull TextView tvLunarPreview) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.npDay = npDay;
    this.npMonth = npMonth;
    this.npYear = npYear;
    this.tvLunarPreview = tvLunarPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching is controlled by the flag below. A given parent
    // still shapes the root's layout params.
    View root = inflater.inflate(R.layout.dialog_date_picker, parent, false);
    // When this flag is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDatePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btnCancel, btnConfirm, npDay, npMonth, npYear, tvLunarPreview. If npMonth and
    // npYear were both absent, only npMonth would be reported, because the search stops at the
    // first break.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.npDay;
      NumberPicker npDay = ViewBindings.findChildViewById(rootView, id);
      if (npDay == null) {
        break missingId;
      }

      id = R.id.npMonth;
      NumberPicker npMonth = ViewBindings.findChildViewById(rootView, id);
      if (npMonth == null) {
        break missingId;
      }

      id = R.id.npYear;
      NumberPicker npYear = ViewBindings.findChildViewById(rootView, id);
      if (npYear == null) {
        break missingId;
      }

      id = R.id.tvLunarPreview;
      TextView tvLunarPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvLunarPreview == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a different root type throws ClassCastException
      // at this point.
      return new DialogDatePickerBinding((LinearLayout) rootView, btnCancel, btnConfirm, npDay,
          npMonth, npYear, tvLunarPreview);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
