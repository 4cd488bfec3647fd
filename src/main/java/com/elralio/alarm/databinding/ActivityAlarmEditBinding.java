/*
 * Binds the alarm edit screen's layout to typed fields. inflate builds the tree from
 * R.layout.activity_alarm_edit and passes its root to bind, which looks up 53 child views by id in
 * alphabetical order of their ids. The root itself is kept twice: as the private rootView returned
 * by getRoot, and as the public rootLayout field. The private constructor is reached only from
 * bind after every lookup has succeeded, so each field of a returned binding refers to a view
 * inside that one tree. A missing id stops bind at the first failure, and it throws instead of
 * returning a partial binding.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

public final class ActivityAlarmEditBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, whose return type is narrowed to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field below is final and assigned once in the constructor, so it stays tied
   * to the tree bind was given; binding another tree means a new instance.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final CardView cardSmsSettings;

  /**
   * Typed TextView: bind casts the view found under R.id.chip12h to that type, so the layout must
   * supply a TextView or a subclass of it here.
   */
  @NonNull
  public final TextView chip12h;

  @NonNull
  public final TextView chip24h;

  @NonNull
  public final TextView chipAM;

  @NonNull
  public final TextView chipDaily;

  @NonNull
  public final TextView chipFri;

  /**
   * chipInterval1, chipInterval1min, chipInterval2 and chipInterval4 have separate ids, and bind
   * checks each, so the layout must contain all four; only the view's presence matters to the
   * lookup, not its visibility.
   */
  @NonNull
  public final TextView chipInterval1;

  @NonNull
  public final TextView chipInterval1min;

  @NonNull
  public final TextView chipInterval2;

  @NonNull
  public final TextView chipInterval4;

  @NonNull
  public final TextView chipModeFixed;

  @NonNull
  public final TextView chipModeInterval;

  @NonNull
  public final TextView chipMon;

  @NonNull
  public final TextView chipMonthly;

  @NonNull
  public final TextView chipOnce;

  @NonNull
  public final TextView chipPM;

  @NonNull
  public final TextView chipSat;

  @NonNull
  public final TextView chipSpecificDate;

  @NonNull
  public final TextView chipSun;

  @NonNull
  public final TextView chipThu;

  @NonNull
  public final TextView chipTue;

  @NonNull
  public final TextView chipWed;

  @NonNull
  public final TextView chipWeekly;

  @NonNull
  public final TextView chipYearly;

  /**
   * EditText rather than TextView, so callers get editing methods directly; a plain TextView under
   * R.id.etName would fail the cast in bind.
   */
  @NonNull
  public final EditText etName;

  /**
   * The layout fields are LinearLayout containers, and bind requires all nine to exist whatever
   * their visibility, since findChildViewById only checks presence.
   */
  @NonNull
  public final LinearLayout layoutAmPm;

  @NonNull
  public final LinearLayout layoutFixedMode;

  @NonNull
  public final LinearLayout layoutIntervalMode;

  @NonNull
  public final LinearLayout layoutMonthDays;

  @NonNull
  public final LinearLayout layoutNormal;

  @NonNull
  public final LinearLayout layoutPeriodic;

  @NonNull
  public final LinearLayout layoutSpecificDate;

  @NonNull
  public final LinearLayout layoutWeekDays;

  @NonNull
  public final LinearLayout layoutYearly;

  /**
   * The NumberPicker fields are typed so callers can use picker methods such as setMinValue
   * without casting; this class sets no value range on them.
   */
  @NonNull
  public final NumberPicker npEndHour;

  @NonNull
  public final NumberPicker npEndMin;

  @NonNull
  public final NumberPicker npHour;

  @NonNull
  public final NumberPicker npMin;

  @NonNull
  public final NumberPicker npStartHour;

  @NonNull
  public final NumberPicker npStartMin;

  /**
   * Not looked up by id: bind fills it with the root itself, so it and rootView are the same
   * object.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * SwitchCompat comes from AppCompat, so the layout must use that class or a subclass for these
   * ids; a platform Switch would fail the cast in bind.
   */
  @NonNull
  public final SwitchCompat swAutoSms;

  @NonNull
  public final SwitchCompat swLocation;

  @NonNull
  public final SwitchCompat swLunarMonthly;

  @NonNull
  public final SwitchCompat swLunarYearly;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvFixedTimes;

  @NonNull
  public final TextView tvMonthDays;

  @NonNull
  public final TextView tvSpecificDate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvYearlyDays;

  @NonNull
  public final TextView tvYearlyMonths;

  /**
   * Parameters follow the alphabetical order of the ids and are passed positionally from bind.
   * Since most are TextView, a swapped pair still compiles but binds the wrong views, so the order
   * here and in the call must change together.
   */
  private ActivityAlarmEditBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnSave, @NonNull CardView cardSmsSettings, @NonNull TextView chip12h,
      @NonNull TextView chip24h, @NonNull TextView chipAM, @NonNull TextView chipDaily,
      @NonNull TextView chipFri, @NonNull TextView chipInterval1, @NonNull TextView chipInterval1min,
      @NonNull TextView chipInterval2, @NonNull TextView chipInterval4,
      @NonNull TextView chipModeFixed, @NonNull TextView chipModeInterval, @NonNull TextView chipMon,
      @NonNull TextView chipMonthly, @NonNull TextView chipOnce, @NonNull TextView chipPM,
      @NonNull TextView chipSat, @NonNull TextView chipSpecificDate, @NonNull TextView chipSun,
      @NonNull TextView chipThu, @NonNull TextView chipTue, @NonNull TextView chipWed,
      @NonNull TextView chipWeekly, @NonNull TextView chipYearly, @NonNull EditText etName,
      @NonNull LinearLayout layoutAmPm, @NonNull LinearLayout layoutFixedMode,
      @NonNull LinearLayout layoutIntervalMode, @NonNull LinearLayout layoutMonthDays,
      @NonNull LinearLayout layoutNormal, @NonNull LinearLayout layoutPeriodic,
      @NonNull LinearLayout layoutSpecificDate, @NonNull LinearLayout layoutWeekDays,
      @NonNull LinearLayout layoutYearly, @NonNull NumberPicker npEndHour,
      @NonNull NumberPicker npEndMin, @NonNull NumberPicker npHour, @NonNull NumberPicker npMin,
      @NonNull NumberPicker npStartHour, @NonNull NumberPicker npStartMin,
      @NonNull LinearLayout rootLayout, @NonNull SwitchCompat swAutoSms,
      @NonNull SwitchCompat swLocation, @NonNull SwitchCompat swLunarMonthly,
      @NonNull SwitchCompat swLunarYearly, @NonNull LinearLayout toolbar,
      @NonNull TextView tvFixedTimes, @NonNull TextView tvMonthDays,
      @NonNull TextView tvSpecificDate, @NonNull TextView tvTitle, @NonNull TextView tvYearlyDays,
      @NonNull TextView tvYearlyMonths) {
    // Plain stores with no checks: bind establishes that every argument is non-null before this
    // runs.
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.cardSmsSettings = cardSmsSettings;
    this.chip12h = chip12h;
    this.chip24h = chip24h;
    this.chipAM = chipAM;
    this.chipDaily = chipDaily;
    this.chipFri = chipFri;
    this.chipInterval1 = chipInterval1;
    this.chipInterval1min = chipInterval1min;
    this.chipInterval2 = chipInterval2;
    this.chipInterval4 = chipInterval4;
    this.chipModeFixed = chipModeFixed;
    this.chipModeInterval = chipModeInterval;
    this.chipMon = chipMon;
    this.chipMonthly = chipMonthly;
    this.chipOnce = chipOnce;
    this.chipPM = chipPM;
    this.chipSat = chipSat;
    this.chipSpecificDate = chipSpecificDate;
    this.chipSun = chipSun;
    this.chipThu = chipThu;
    this.chipTue = chipTue;
    this.chipWed = chipWed;
    this.chipWeekly = chipWeekly;
    this.chipYearly = chipYearly;
    this.etName = etName;
    this.layoutAmPm = layoutAmPm;
    this.layoutFixedMode = layoutFixedMode;
    this.layoutIntervalMode = layoutIntervalMode;
    this.layoutMonthDays = layoutMonthDays;
    this.layoutNormal = layoutNormal;
    this.layoutPeriodic = layoutPeriodic;
    this.layoutSpecificDate = layoutSpecificDate;
    this.layoutWeekDays = layoutWeekDays;
    this.layoutYearly = layoutYearly;
    this.npEndHour = npEndHour;
    this.npEndMin = npEndMin;
    this.npHour = npHour;
    this.npMin = npMin;
    this.npStartHour = npStartHour;
    this.npStartMin = npStartMin;
    this.rootLayout = rootLayout;
    this.swAutoSms = swAutoSms;
    this.swLocation = swLocation;
    this.swLunarMonthly = swLunarMonthly;
    this.swLunarYearly = swLunarYearly;
    this.toolbar = toolbar;
    this.tvFixedTimes = tvFixedTimes;
    this.tvMonthDays = tvMonthDays;
    this.tvSpecificDate = tvSpecificDate;
    this.tvTitle = tvTitle;
    this.tvYearlyDays = tvYearlyDays;
    this.tvYearlyMonths = tvYearlyMonths;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, for callers that attach the root
    // themselves, such as by passing getRoot() to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed with attachToRoot false so layout parameters on the root can be
    // resolved against it. addView below attaches the root only when requested, and a null parent
    // with attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_alarm_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every break skips the return at the end of the block, so a binding is built only when all 53
    // lookups found a view.
    missingId: {
      // Lookups run in alphabetical id order and stop at the first miss. If both chipMon and
      // tvTitle were absent, the exception would name only chipMon; once that is fixed, the next
      // bind would report tvTitle.
      id = R.id.btnCancel;
      // findChildViewById searches the views under rootView, and its generic return type takes the
      // type of the local. A view of the wrong class under this id therefore throws
      // ClassCastException here rather than yielding null.
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cardSmsSettings;
      // The element with this id must be an AndroidX CardView or a subclass for the implicit cast
      // to pass.
      CardView cardSmsSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardSmsSettings == null) {
        break missingId;
      }

      id = R.id.chip12h;
      TextView chip12h = ViewBindings.findChildViewById(rootView, id);
      if (chip12h == null) {
        break missingId;
      }

      id = R.id.chip24h;
      TextView chip24h = ViewBindings.findChildViewById(rootView, id);
      if (chip24h == null) {
        break missingId;
      }

      id = R.id.chipAM;
      TextView chipAM = ViewBindings.findChildViewById(rootView, id);
      if (chipAM == null) {
        break missingId;
      }

      id = R.id.chipDaily;
      TextView chipDaily = ViewBindings.findChildViewById(rootView, id);
      if (chipDaily == null) {
        break missingId;
      }

      id = R.id.chipFri;
      TextView chipFri = ViewBindings.findChildViewById(rootView, id);
      if (chipFri == null) {
        break missingId;
      }

      id = R.id.chipInterval1;
      TextView chipInterval1 = ViewBindings.findChildViewById(rootView, id);
      if (chipInterval1 == null) {
        break missingId;
      }

      id = R.id.chipInterval1min;
      TextView chipInterval1min = ViewBindings.findChildViewById(rootView, id);
      if (chipInterval1min == null) {
        break missingId;
      }

      id = R.id.chipInterval2;
      TextView chipInterval2 = ViewBindings.findChildViewById(rootView, id);
      if (chipInterval2 == null) {
        break missingId;
      }

      id = R.id.chipInterval4;
      TextView chipInterval4 = ViewBindings.findChildViewById(rootView, id);
      if (chipInterval4 == null) {
        break missingId;
      }

      id = R.id.chipModeFixed;
      TextView chipModeFixed = ViewBindings.findChildViewById(rootView, id);
      if (chipModeFixed == null) {
        break missingId;
      }

      id = R.id.chipModeInterval;
      TextView chipModeInterval = ViewBindings.findChildViewById(rootView, id);
      if (chipModeInterval == null) {
        break missingId;
      }

      id = R.id.chipMon;
      TextView chipMon = ViewBindings.findChildViewById(rootView, id);
      if (chipMon == null) {
        break missingId;
      }

      id = R.id.chipMonthly;
      TextView chipMonthly = ViewBindings.findChildViewById(rootView, id);
      if (chipMonthly == null) {
        break missingId;
      }

      id = R.id.chipOnce;
      TextView chipOnce = ViewBindings.findChildViewById(rootView, id);
      if (chipOnce == null) {
        break missingId;
      }

      id = R.id.chipPM;
      TextView chipPM = ViewBindings.findChildViewById(rootView, id);
      if (chipPM == null) {
        break missingId;
      }

      id = R.id.chipSat;
      TextView chipSat = ViewBindings.findChildViewById(rootView, id);
      if (chipSat == null) {
        break missingId;
      }

      id = R.id.chipSpecificDate;
      TextView chipSpecificDate = ViewBindings.findChildViewById(rootView, id);
      if (chipSpecificDate == null) {
        break missingId;
      }

      id = R.id.chipSun;
      TextView chipSun = ViewBindings.findChildViewById(rootView, id);
      if (chipSun == null) {
        break missingId;
      }

      id = R.id.chipThu;
      TextView chipThu = ViewBindings.findChildViewById(rootView, id);
      if (chipThu == null) {
        break missingId;
      }

      id = R.id.chipTue;
      TextView chipTue = ViewBindings.findChildViewById(rootView, id);
      if (chipTue == null) {
        break missingId;
      }

      id = R.id.chipWed;
      TextView chipWed = ViewBindings.findChildViewById(rootView, id);
      if (chipWed == null) {
        break missingId;
      }

      id = R.id.chipWeekly;
      TextView chipWeekly = ViewBindings.findChildViewById(rootView, id);
      if (chipWeekly == null) {
        break missingId;
      }

      id = R.id.chipYearly;
      TextView chipYearly = ViewBindings.findChildViewById(rootView, id);
      if (chipYearly == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.layoutAmPm;
      LinearLayout layoutAmPm = ViewBindings.findChildViewById(rootView, id);
      if (layoutAmPm == null) {
        break missingId;
      }

      id = R.id.layoutFixedMode;
      LinearLayout layoutFixedMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutFixedMode == null) {
        break missingId;
      }

      id = R.id.layoutIntervalMode;
      LinearLayout layoutIntervalMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntervalMode == null) {
        break missingId;
      }

      id = R.id.layoutMonthDays;
      LinearLayout layoutMonthDays = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthDays == null) {
        break missingId;
      }

      id = R.id.layoutNormal;
      LinearLayout layoutNormal = ViewBindings.findChildViewById(rootView, id);
      if (layoutNormal == null) {
        break missingId;
      }

      id = R.id.layoutPeriodic;
      LinearLayout layoutPeriodic = ViewBindings.findChildViewById(rootView, id);
      if (layoutPeriodic == null) {
        break missingId;
      }

      id = R.id.layoutSpecificDate;
      LinearLayout layoutSpecificDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpecificDate == null) {
        break missingId;
      }

      id = R.id.layoutWeekDays;
      LinearLayout layoutWeekDays = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekDays == null) {
        break missingId;
      }

      id = R.id.layoutYearly;
      LinearLayout layoutYearly = ViewBindings.findChildViewById(rootView, id);
      if (layoutYearly == null) {
        break missingId;
      }

      id = R.id.npEndHour;
      // The six NumberPicker lookups follow name order (npEndHour before npHour before
      // npStartHour), so when several are missing, the alphabetically first is the one reported.
      NumberPicker npEndHour = ViewBindings.findChildViewById(rootView, id);
      if (npEndHour == null) {
        break missingId;
      }

      id = R.id.npEndMin;
      NumberPicker npEndMin = ViewBindings.findChildViewById(rootView, id);
      if (npEndMin == null) {
        break missingId;
      }

      id = R.id.npHour;
      NumberPicker npHour = ViewBindings.findChildViewById(rootView, id);
      if (npHour == null) {
        break missingId;
      }

      id = R.id.npMin;
      NumberPicker npMin = ViewBindings.findChildViewById(rootView, id);
      if (npMin == null) {
        break missingId;
      }

      id = R.id.npStartHour;
      NumberPicker npStartHour = ViewBindings.findChildViewById(rootView, id);
      if (npStartHour == null) {
        break missingId;
      }

      id = R.id.npStartMin;
      NumberPicker npStartMin = ViewBindings.findChildViewById(rootView, id);
      if (npStartMin == null) {
        break missingId;
      }

      // No lookup and no null check: the root is reused as rootLayout. This cast throws
      // ClassCastException if the layout's root element is not a LinearLayout, before any switch
      // is looked up.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.swAutoSms;
      SwitchCompat swAutoSms = ViewBindings.findChildViewById(rootView, id);
      if (swAutoSms == null) {
        break missingId;
      }

      id = R.id.swLocation;
      SwitchCompat swLocation = ViewBindings.findChildViewById(rootView, id);
      if (swLocation == null) {
        break missingId;
      }

      id = R.id.swLunarMonthly;
      SwitchCompat swLunarMonthly = ViewBindings.findChildViewById(rootView, id);
      if (swLunarMonthly == null) {
        break missingId;
      }

      id = R.id.swLunarYearly;
      SwitchCompat swLunarYearly = ViewBindings.findChildViewById(rootView, id);
      if (swLunarYearly == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // toolbar is typed LinearLayout, so the layout must use a LinearLayout or a subclass under
      // this id, not a Toolbar widget.
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvFixedTimes;
      TextView tvFixedTimes = ViewBindings.findChildViewById(rootView, id);
      if (tvFixedTimes == null) {
        break missingId;
      }

      id = R.id.tvMonthDays;
      TextView tvMonthDays = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthDays == null) {
        break missingId;
      }

      id = R.id.tvSpecificDate;
      TextView tvSpecificDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecificDate == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvYearlyDays;
      TextView tvYearlyDays = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyDays == null) {
        break missingId;
      }

      id = R.id.tvYearlyMonths;
      // Last of the 53 lookups; once it passes, every local is non-null and the constructor can
      // run.
      TextView tvYearlyMonths = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyMonths == null) {
        break missingId;
      }

      // The root is cast again here although rootLayout already holds it, so both arguments are
      // the same reference.
      return new ActivityAlarmEditBinding((LinearLayout) rootView, btnCancel, btnSave,
          cardSmsSettings, chip12h, chip24h, chipAM, chipDaily, chipFri, chipInterval1,
          chipInterval1min, chipInterval2, chipInterval4, chipModeFixed, chipModeInterval, chipMon,
          chipMonthly, chipOnce, chipPM, chipSat, chipSpecificDate, chipSun, chipThu, chipTue,
          chipWed, chipWeekly, chipYearly, etName, layoutAmPm, layoutFixedMode, layoutIntervalMode,
          layoutMonthDays, layoutNormal, layoutPeriodic, layoutSpecificDate, layoutWeekDays,
          layoutYearly, npEndHour, npEndMin, npHour, npMin, npStartHour, npStartMin, rootLayout,
          swAutoSms, swLocation, swLunarMonthly, swLunarYearly, toolbar, tvFixedTimes, tvMonthDays,
          tvSpecificDate, tvTitle, tvYearlyDays, tvYearlyMonths);
    }
    // id still holds the constant assigned just before the failing lookup, so getResourceName
    // yields its full name, such as one ending in id/tvTitle when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown instead of returning a binding with a null field, so a layout
    // mismatch surfaces at bind time rather than at first use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
