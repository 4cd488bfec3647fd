/*
 * Holds typed references to the views of the activity_profile layout, so callers can reach them
 * without calling findViewById themselves. An instance comes from inflate, which inflates the
 * layout and hands the root to bind, or from calling bind directly on a root that is already
 * inflated. bind looks up each required child by id in a fixed order and stops at the first one
 * that is absent, throwing an exception that names that id. Only when every lookup succeeds does
 * it pass the views to the private constructor, and every field is final after that.
 */
package com.elralio.alarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elralio.alarm.R;

/**
 * Implements ViewBinding so generic code can reach the layout root through getRoot. The
 * constructor is private, so instances exist only through inflate or bind.
 */
public final class ActivityProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field holds the view found under the root by its matching R.id. None is ever
   * null once a binding exists, because bind builds no instance while any lookup is missing.
   */
  @NonNull
  public final TextView btnDeleteAccount;

  @NonNull
  public final TextView btnEditNickname;

  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final TextView btnRecharge10;

  @NonNull
  public final TextView btnRecharge50;

  /**
   * The three CardView fields rely on the views with these ids in the layout being CardView or a
   * subclass. The lookup in bind assigns to that type, so a view of another class fails there.
   */
  @NonNull
  public final CardView cardContacts;

  @NonNull
  public final CardView cardInvite;

  @NonNull
  public final CardView cardUser;

  @NonNull
  public final LinearLayout itemAbout;

  @NonNull
  public final LinearLayout itemCheckUpdate;

  @NonNull
  public final LinearLayout itemFeedback;

  @NonNull
  public final LinearLayout itemPrivacy;

  @NonNull
  public final LinearLayout itemUpdate;

  @NonNull
  public final LinearLayout itemUserAgreement;

  @NonNull
  public final LinearLayout layoutContactSection;

  @NonNull
  public final LinearLayout layoutLoggedIn;

  @NonNull
  public final LinearLayout layoutNotLoggedIn;

  @NonNull
  public final LinearLayout layoutSmsSection;

  /**
   * Not looked up by id: bind assigns the root view itself here, so rootLayout and getRoot()
   * return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout tabAlarm;

  @NonNull
  public final LinearLayout tabMine;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvBonusCount;

  @NonNull
  public final TextView tvContactSummary;

  @NonNull
  public final TextView tvGiftCount;

  @NonNull
  public final TextView tvInviteInfo;

  @NonNull
  public final TextView tvMemberCount;

  @NonNull
  public final TextView tvPhoneDisplay;

  @NonNull
  public final TextView tvSmsRemaining;

  @NonNull
  public final TextView tvVersion;

  /**
   * Only stores the references. All checks run in bind before this is reached, and its arguments
   * follow the same order as the field declarations.
   */
  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView btnDeleteAccount,
      @NonNull TextView btnEditNickname, @NonNull TextView btnLogin, @NonNull TextView btnLogout,
      @NonNull TextView btnRecharge10, @NonNull TextView btnRecharge50,
      @NonNull CardView cardContacts, @NonNull CardView cardInvite, @NonNull CardView cardUser,
      @NonNull LinearLayout itemAbout, @NonNull LinearLayout itemCheckUpdate,
      @NonNull LinearLayout itemFeedback, @NonNull LinearLayout itemPrivacy,
      @NonNull LinearLayout itemUpdate, @NonNull LinearLayout itemUserAgreement,
      @NonNull LinearLayout layoutContactSection, @NonNull LinearLayout layoutLoggedIn,
      @NonNull LinearLayout layoutNotLoggedIn, @NonNull LinearLayout layoutSmsSection,
      @NonNull LinearLayout rootLayout, @NonNull LinearLayout tabAlarm,
      @NonNull LinearLayout tabMine, @NonNull LinearLayout toolbar, @NonNull TextView tvBonusCount,
      @NonNull TextView tvContactSummary, @NonNull TextView tvGiftCount,
      @NonNull TextView tvInviteInfo, @NonNull TextView tvMemberCount,
      @NonNull TextView tvPhoneDisplay, @NonNull TextView tvSmsRemaining,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnEditNickname = btnEditNickname;
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
    this.btnRecharge10 = btnRecharge10;
    this.btnRecharge50 = btnRecharge50;
    this.cardContacts = cardContacts;
    this.cardInvite = cardInvite;
    this.cardUser = cardUser;
    this.itemAbout = itemAbout;
    this.itemCheckUpdate = itemCheckUpdate;
    this.itemFeedback = itemFeedback;
    this.itemPrivacy = itemPrivacy;
    this.itemUpdate = itemUpdate;
    this.itemUserAgreement = itemUserAgreement;
    this.layoutContactSection = layoutContactSection;
    this.layoutLoggedIn = layoutLoggedIn;
    this.layoutNotLoggedIn = layoutNotLoggedIn;
    this.layoutSmsSection = layoutSmsSection;
    this.rootLayout = rootLayout;
    this.tabAlarm = tabAlarm;
    this.tabMine = tabMine;
    this.toolbar = toolbar;
    this.tvBonusCount = tvBonusCount;
    this.tvContactSummary = tvContactSummary;
    this.tvGiftCount = tvGiftCount;
    this.tvInviteInfo = tvInviteInfo;
    this.tvMemberCount = tvMemberCount;
    this.tvPhoneDisplay = tvPhoneDisplay;
    this.tvSmsRemaining = tvSmsRemaining;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the exact view given to bind, not a new or copied one.
    return rootView;
  }

  /**
   * Form with no parent: the root gets no layout params from a parent and is attached nowhere, so
   * the caller must place it, for example with setContentView.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent still lets the inflater build layout
    // params for the root from the parent's type, while attaching is handled separately below.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // parent is marked nullable, but it must be non-null whenever attachToParent is true, because
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere from the same layout. rootView must be a LinearLayout,
   * or the casts below throw ClassCastException.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so a break out of this block leaves id
    // holding exactly the id that was not found. Code after the block runs only through such a
    // break, because the block otherwise ends in a return.
    missingId: {
      id = R.id.btnDeleteAccount;
      // findChildViewById searches the views beneath rootView and returns null when none has this
      // id. The result type comes from the assignment, so a view of another class under this id
      // fails with ClassCastException.
      TextView btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      // The first missing view wins: later ids are not checked, so a layout lacking several views
      // reports only the earliest one in this order.
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.btnEditNickname;
      TextView btnEditNickname = ViewBindings.findChildViewById(rootView, id);
      if (btnEditNickname == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnRecharge10;
      TextView btnRecharge10 = ViewBindings.findChildViewById(rootView, id);
      if (btnRecharge10 == null) {
        break missingId;
      }

      id = R.id.btnRecharge50;
      TextView btnRecharge50 = ViewBindings.findChildViewById(rootView, id);
      if (btnRecharge50 == null) {
        break missingId;
      }

      id = R.id.cardContacts;
      CardView cardContacts = ViewBindings.findChildViewById(rootView, id);
      if (cardContacts == null) {
        break missingId;
      }

      id = R.id.cardInvite;
      CardView cardInvite = ViewBindings.findChildViewById(rootView, id);
      if (cardInvite == null) {
        break missingId;
      }

      id = R.id.cardUser;
      CardView cardUser = ViewBindings.findChildViewById(rootView, id);
      if (cardUser == null) {
        break missingId;
      }

      id = R.id.itemAbout;
      LinearLayout itemAbout = ViewBindings.findChildViewById(rootView, id);
      if (itemAbout == null) {
        break missingId;
      }

      id = R.id.itemCheckUpdate;
      LinearLayout itemCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (itemCheckUpdate == null) {
        break missingId;
      }

      id = R.id.itemFeedback;
      LinearLayout itemFeedback = ViewBindings.findChildViewById(rootView, id);
      if (itemFeedback == null) {
        break missingId;
      }

      id = R.id.itemPrivacy;
      LinearLayout itemPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (itemPrivacy == null) {
        break missingId;
      }

      id = R.id.itemUpdate;
      LinearLayout itemUpdate = ViewBindings.findChildViewById(rootView, id);
      if (itemUpdate == null) {
        break missingId;
      }

      id = R.id.itemUserAgreement;
      LinearLayout itemUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (itemUserAgreement == null) {
        break missingId;
      }

      id = R.id.layoutContactSection;
      LinearLayout layoutContactSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactSection == null) {
        break missingId;
      }

      id = R.id.layoutLoggedIn;
      LinearLayout layoutLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoggedIn == null) {
        break missingId;
      }

      id = R.id.layoutNotLoggedIn;
      LinearLayout layoutNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.layoutSmsSection;
      LinearLayout layoutSmsSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutSmsSection == null) {
        break missingId;
      }

      // The root doubles as rootLayout, so this needs no lookup and no null check. The cast
      // happens here, before the remaining lookups run.
      LinearLayout rootLayout = (LinearLayout) rootView;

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

      id = R.id.tvBonusCount;
      TextView tvBonusCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusCount == null) {
        break missingId;
      }

      id = R.id.tvContactSummary;
      TextView tvContactSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvContactSummary == null) {
        break missingId;
      }

      id = R.id.tvGiftCount;
      TextView tvGiftCount = ViewBindings.findChildViewById(rootView, id);
      if (tvGiftCount == null) {
        break missingId;
      }

      id = R.id.tvInviteInfo;
      TextView tvInviteInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteInfo == null) {
        break missingId;
      }

      id = R.id.tvMemberCount;
      TextView tvMemberCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberCount == null) {
        break missingId;
      }

      id = R.id.tvPhoneDisplay;
      TextView tvPhoneDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneDisplay == null) {
        break missingId;
      }

      id = R.id.tvSmsRemaining;
      TextView tvSmsRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsRemaining == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all 30 lookups have found their view. The root is passed twice, once as
      // rootView and once as rootLayout.
      return new ActivityProfileBinding((LinearLayout) rootView, btnDeleteAccount, btnEditNickname,
          btnLogin, btnLogout, btnRecharge10, btnRecharge50, cardContacts, cardInvite, cardUser,
          itemAbout, itemCheckUpdate, itemFeedback, itemPrivacy, itemUpdate, itemUserAgreement,
          layoutContactSection, layoutLoggedIn, layoutNotLoggedIn, layoutSmsSection, rootLayout,
          tabAlarm, tabMine, toolbar, tvBonusCount, tvContactSummary, tvGiftCount, tvInviteInfo,
          tvMemberCount, tvPhoneDisplay, tvSmsRemaining, tvVersion);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view rather than a number. It throws Resources.NotFoundException if these
    // resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so any code that wants to catch this case
    // must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
