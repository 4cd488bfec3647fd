/*
 * Holds direct references to the views of the alarm plan item layout so callers can reach them
 * without repeated lookups. Both inflate overloads end in bind, and a caller may also call bind on
 * a root it has already inflated. bind finds thirteen child views in a fixed order and builds the
 * binding only when every one of them is present. The root is kept as a LinearLayout and returned
 * by getRoot, and every field is final, so a binding always points at the views it was built with.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class ItemAlarmPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutCard;

  @NonNull
  public final LinearLayout layoutSection;

  @NonNull
  public final LinearLayout layoutTags;

  /**
   * Typed as the AppCompat switch, so the view with this id must be a SwitchCompat or a subclass,
   * or the assignment in bind fails.
   */
  @NonNull
  public final SwitchCompat switchEnabled;

  @NonNull
  public final TextView tvMainTime;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSectionCount;

  @NonNull
  public final TextView tvSectionIcon;

  @NonNull
  public final TextView tvSectionTitle;

  @NonNull
  public final TextView tvSubInfo;

  @NonNull
  public final TextView tvTagLocation;

  @NonNull
  public final TextView tvTagRepeat;

  @NonNull
  public final TextView tvTagSms;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ItemAlarmPlanBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutCard,
      @NonNull LinearLayout layoutSection, @NonNull LinearLayout layoutTags,
      @NonNull SwitchCompat switchEnabled, @NonNull TextView tvMainTime, @NonNull TextView tvName,
      @NonNull TextView tvSectionCount, @NonNull TextView tvSectionIcon,
      @NonNull TextView tvSectionTitle, @NonNull TextView tvSubInfo,
      @NonNull TextView tvTagLocation, @NonNull TextView tvTagRepeat, @NonNull TextView tvTagSms) {
    this.rootView = rootView;
    this.layoutCard = layoutCard;
    this.layoutSection = layoutSection;
    this.layoutTags = layoutTags;
    this.switchEnabled = switchEnabled;
    this.tvMainTime = tvMainTime;
    this.tvName = tvName;
    this.tvSectionCount = tvSectionCount;
    this.tvSectionIcon = tvSectionIcon;
    this.tvSectionTitle = tvSectionTitle;
    this.tvSubInfo = tvSubInfo;
    this.tvTagLocation = tvTagLocation;
    this.tvTagRepeat = tvTagRepeat;
    this.tvTagSms = tvTagSms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are generated for it. Attaching is
    // always left to the check below, so bind receives the item root itself and not the parent.
    View root = inflater.inflate(R.layout.item_alarm_plan, parent, false);
    // A true attachToParent needs a non-null parent, since the new view goes straight into
    // parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmPlanBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out of this block, skipping the return and landing on the throw
    // with id still holding the id that was not found. For example, if layoutCard and
    // layoutSection are found but layoutTags is not, the exception names layoutTags and no later
    // view is looked up.
    missingId: {
      id = R.id.layoutCard;
      LinearLayout layoutCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutCard == null) {
        break missingId;
      }

      id = R.id.layoutSection;
      LinearLayout layoutSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutSection == null) {
        break missingId;
      }

      id = R.id.layoutTags;
      LinearLayout layoutTags = ViewBindings.findChildViewById(rootView, id);
      if (layoutTags == null) {
        break missingId;
      }

      id = R.id.switchEnabled;
      SwitchCompat switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.tvMainTime;
      TextView tvMainTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMainTime == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSectionCount;
      TextView tvSectionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionCount == null) {
        break missingId;
      }

      id = R.id.tvSectionIcon;
      TextView tvSectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionIcon == null) {
        break missingId;
      }

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvSubInfo;
      TextView tvSubInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSubInfo == null) {
        break missingId;
      }

      id = R.id.tvTagLocation;
      TextView tvTagLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvTagLocation == null) {
        break missingId;
      }

      id = R.id.tvTagRepeat;
      TextView tvTagRepeat = ViewBindings.findChildViewById(rootView, id);
      if (tvTagRepeat == null) {
        break missingId;
      }

      id = R.id.tvTagSms;
      TextView tvTagSms = ViewBindings.findChildViewById(rootView, id);
      if (tvTagSms == null) {
        break missingId;
      }

      // The root is cast unchecked, so a layout whose root is not a LinearLayout fails here with a
      // ClassCastException rather than the missing-view exception.
      return new ItemAlarmPlanBinding((LinearLayout) rootView, layoutCard, layoutSection, layoutTags,
          switchEnabled, tvMainTime, tvName, tvSectionCount, tvSectionIcon, tvSectionTitle,
          tvSubInfo, tvTagLocation, tvTagRepeat, tvTagSms);
    }
    // This is reached only through a break, so id is a real resource id and getResourceName turns
    // it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
