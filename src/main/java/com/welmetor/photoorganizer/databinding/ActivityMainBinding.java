/*
 * Gives typed access to the views of the activity_main layout through public final fields, so
 * callers need no id lookups of their own. Both inflate overloads build the tree from
 * R.layout.activity_main and pass its root to bind. bind looks up each required child by id and
 * either returns a binding with every field filled or throws an exception naming the first absent
 * view. All fields are set once in the private constructor, so a binding exists only when all
 * eighteen children were found.
 */
package com.welmetor.photoorganizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welmetor.photoorganizer.R;

public final class ActivityMainBinding implements ViewBinding {
/**
 * Kept private and exposed only through getRoot; its type is ScrollView because bind casts the
 * layout root to that class.
 */
@NonNull
private final ScrollView rootView;

@NonNull
public final CardView activeFolderCard;

@NonNull
public final TextView activeFolderLabel;

@NonNull
public final TextView apoieButton;

@NonNull
public final TextView counterText;

@NonNull
public final Button createFolderButton;

@NonNull
public final LinearLayout folderListContainer;

@NonNull
public final Button grantPermissionButton;

@NonNull
public final ImageView headerLogo;

@NonNull
public final EditText newFolderEditText;

@NonNull
public final LinearLayout permissionStatusBox;

@NonNull
public final TextView permissionStatusIcon;

@NonNull
public final TextView permissionStatusText;

@NonNull
public final SwitchCompat screenshotSwitch;

@NonNull
public final TextView statusText;

@NonNull
public final CardView todayCard;

@NonNull
public final TextView todayCounterText;

@NonNull
public final Button toggleServiceButton;

@NonNull
public final Button undoButton;

private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull CardView activeFolderCard,
    @NonNull TextView activeFolderLabel, @NonNull TextView apoieButton,
    @NonNull TextView counterText, @NonNull Button createFolderButton,
    @NonNull LinearLayout folderListContainer, @NonNull Button grantPermissionButton,
    @NonNull ImageView headerLogo, @NonNull EditText newFolderEditText,
    @NonNull LinearLayout permissionStatusBox, @NonNull TextView permissionStatusIcon,
    @NonNull TextView permissionStatusText, @NonNull SwitchCompat screenshotSwitch,
    @NonNull TextView statusText, @NonNull CardView todayCard,
    @NonNull TextView todayCounterText, @NonNull Button toggleServiceButton,
    @NonNull Button undoButton) {
  this.rootView = rootView;
  this.activeFolderCard = activeFolderCard;
  this.activeFolderLabel = activeFolderLabel;
  this.apoieButton = apoieButton;
  this.counterText = counterText;
  this.createFolderButton = createFolderButton;
  this.folderListContainer = folderListContainer;
  this.grantPermissionButton = grantPermissionButton;
  this.headerLogo = headerLogo;
  this.newFolderEditText = newFolderEditText;
  this.permissionStatusBox = permissionStatusBox;
  this.permissionStatusIcon = permissionStatusIcon;
  this.permissionStatusText = permissionStatusText;
  this.screenshotSwitch = screenshotSwitch;
  this.statusText = statusText;
  this.todayCard = todayCard;
  this.todayCounterText = todayCounterText;
  this.toggleServiceButton = toggleServiceButton;
  this.undoButton = undoButton;
}

/**
 * Narrows the ViewBinding return type to ScrollView, so callers get the concrete root class
 * without casting.
 */
@Override
@NonNull
public ScrollView getRoot() {
  return rootView;
}

/**
 * Uses no parent and no attaching, so the root gets no layout params from a container.
 */
@NonNull
public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passes false so the inflater never attaches the view itself, while a non-null parent still
  // shapes the root's layout params; attaching by hand below lets bind always receive the layout
  // root rather than the parent.
  View root = inflater.inflate(R.layout.activity_main, parent, false);
  // When attachToParent is true, parent must be non-null, because addView is called on it
  // directly.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityMainBinding bind(@NonNull View rootView) {
  // Declared outside the labeled block so that after a break it still holds the id of the lookup
  // that failed.
  int id;
  // Each step sets id before searching, and any null result breaks out of this block. The first
  // absent view in this order ends the search, and later views go unchecked. For example, if
  // counterText and undoButton were both absent, the message would name only counterText.
  missingId: {
    id = R.id.activeFolderCard;
    // findChildViewById returns null when no view under rootView carries this id. The result's
    // type comes from the assignment, so a view of another class with this id fails with
    // ClassCastException instead of a null.
    CardView activeFolderCard = ViewBindings.findChildViewById(rootView, id);
    if (activeFolderCard == null) {
      break missingId;
    }

    id = R.id.activeFolderLabel;
    TextView activeFolderLabel = ViewBindings.findChildViewById(rootView, id);
    if (activeFolderLabel == null) {
      break missingId;
    }

    id = R.id.apoieButton;
    TextView apoieButton = ViewBindings.findChildViewById(rootView, id);
    if (apoieButton == null) {
      break missingId;
    }

    id = R.id.counterText;
    TextView counterText = ViewBindings.findChildViewById(rootView, id);
    if (counterText == null) {
      break missingId;
    }

    id = R.id.createFolderButton;
    Button createFolderButton = ViewBindings.findChildViewById(rootView, id);
    if (createFolderButton == null) {
      break missingId;
    }

    id = R.id.folderListContainer;
    LinearLayout folderListContainer = ViewBindings.findChildViewById(rootView, id);
    if (folderListContainer == null) {
      break missingId;
    }

    id = R.id.grantPermissionButton;
    Button grantPermissionButton = ViewBindings.findChildViewById(rootView, id);
    if (grantPermissionButton == null) {
      break missingId;
    }

    id = R.id.headerLogo;
    ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
    if (headerLogo == null) {
      break missingId;
    }

    id = R.id.newFolderEditText;
    EditText newFolderEditText = ViewBindings.findChildViewById(rootView, id);
    if (newFolderEditText == null) {
      break missingId;
    }

    id = R.id.permissionStatusBox;
    LinearLayout permissionStatusBox = ViewBindings.findChildViewById(rootView, id);
    if (permissionStatusBox == null) {
      break missingId;
    }

    id = R.id.permissionStatusIcon;
    TextView permissionStatusIcon = ViewBindings.findChildViewById(rootView, id);
    if (permissionStatusIcon == null) {
      break missingId;
    }

    id = R.id.permissionStatusText;
    TextView permissionStatusText = ViewBindings.findChildViewById(rootView, id);
    if (permissionStatusText == null) {
      break missingId;
    }

    id = R.id.screenshotSwitch;
    SwitchCompat screenshotSwitch = ViewBindings.findChildViewById(rootView, id);
    if (screenshotSwitch == null) {
      break missingId;
    }

    id = R.id.statusText;
    TextView statusText = ViewBindings.findChildViewById(rootView, id);
    if (statusText == null) {
      break missingId;
    }

    id = R.id.todayCard;
    CardView todayCard = ViewBindings.findChildViewById(rootView, id);
    if (todayCard == null) {
      break missingId;
    }

    id = R.id.todayCounterText;
    TextView todayCounterText = ViewBindings.findChildViewById(rootView, id);
    if (todayCounterText == null) {
      break missingId;
    }

    id = R.id.toggleServiceButton;
    Button toggleServiceButton = ViewBindings.findChildViewById(rootView, id);
    if (toggleServiceButton == null) {
      break missingId;
    }

    id = R.id.undoButton;
    Button undoButton = ViewBindings.findChildViewById(rootView, id);
    if (undoButton == null) {
      break missingId;
    }

    // Reached only when all eighteen lookups succeeded. The cast requires the layout root itself
    // to be a ScrollView and throws ClassCastException otherwise.
    return new ActivityMainBinding((ScrollView) rootView, activeFolderCard, activeFolderLabel,
        apoieButton, counterText, createFolderButton, folderListContainer, grantPermissionButton,
        headerLogo, newFolderEditText, permissionStatusBox, permissionStatusIcon,
        permissionStatusText, screenshotSwitch, statusText, todayCard, todayCounterText,
        toggleServiceButton, undoButton);
  }
  // Turns the numeric id into its resource name, such as "com.welmetor.photoorganizer:id/undoButton",
  // so the message says which view is absent.
  String missingId = rootView.getResources().getResourceName(id);
  // Throwing here instead of returning null keeps bind's @NonNull result true for every caller.
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
