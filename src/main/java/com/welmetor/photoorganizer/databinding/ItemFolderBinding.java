/*
 * Gives typed access to the views of the item_folder layout by the same path: inflate builds the
 * tree from R.layout.item_folder, and bind looks up each child by id, throwing with the resource
 * name of the first one absent. The root LinearLayout is exposed twice, through getRoot and as
 * folderRootCard, and both refer to the same view object.
 */
package com.welmetor.photoorganizer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welmetor.photoorganizer.R;

public final class ItemFolderBinding implements ViewBinding {
/**
 * The same object as folderRootCard; bind casts the layout root to LinearLayout for both.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final TextView folderActiveBadge;

@NonNull
public final TextView folderCount;

@NonNull
public final TextView folderIcon;

@NonNull
public final TextView folderMenuButton;

@NonNull
public final TextView folderName;

@NonNull
public final TextView folderOpenIcon;

/**
 * Filled without an id lookup, so it can never be the view reported as missing.
 */
@NonNull
public final LinearLayout folderRootCard;

@NonNull
public final Button folderUseButton;

private ItemFolderBinding(@NonNull LinearLayout rootView, @NonNull TextView folderActiveBadge,
    @NonNull TextView folderCount, @NonNull TextView folderIcon,
    @NonNull TextView folderMenuButton, @NonNull TextView folderName,
    @NonNull TextView folderOpenIcon, @NonNull LinearLayout folderRootCard,
    @NonNull Button folderUseButton) {
  this.rootView = rootView;
  this.folderActiveBadge = folderActiveBadge;
  this.folderCount = folderCount;
  this.folderIcon = folderIcon;
  this.folderMenuButton = folderMenuButton;
  this.folderName = folderName;
  this.folderOpenIcon = folderOpenIcon;
  this.folderRootCard = folderRootCard;
  this.folderUseButton = folderUseButton;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // As in the other binding, the inflater never attaches the view; when attachToParent is true the
  // view is added by hand, so parent must then be non-null.
  View root = inflater.inflate(R.layout.item_folder, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ItemFolderBinding bind(@NonNull View rootView) {
  int id;
  // Lookups run in field order, and a null breaks out with id still naming that view. For example,
  // if folderName and folderUseButton were both absent, only folderName would be reported.
  missingId: {
    id = R.id.folderActiveBadge;
    TextView folderActiveBadge = ViewBindings.findChildViewById(rootView, id);
    if (folderActiveBadge == null) {
      break missingId;
    }

    id = R.id.folderCount;
    TextView folderCount = ViewBindings.findChildViewById(rootView, id);
    if (folderCount == null) {
      break missingId;
    }

    id = R.id.folderIcon;
    TextView folderIcon = ViewBindings.findChildViewById(rootView, id);
    if (folderIcon == null) {
      break missingId;
    }

    id = R.id.folderMenuButton;
    TextView folderMenuButton = ViewBindings.findChildViewById(rootView, id);
    if (folderMenuButton == null) {
      break missingId;
    }

    id = R.id.folderName;
    TextView folderName = ViewBindings.findChildViewById(rootView, id);
    if (folderName == null) {
      break missingId;
    }

    id = R.id.folderOpenIcon;
    TextView folderOpenIcon = ViewBindings.findChildViewById(rootView, id);
    if (folderOpenIcon == null) {
      break missingId;
    }

    // The root layout itself is the folder card.
    LinearLayout folderRootCard = (LinearLayout) rootView;

    // The root cast above runs before this lookup, so a root that is not a LinearLayout throws
    // ClassCastException even when this view is also absent.
    id = R.id.folderUseButton;
    Button folderUseButton = ViewBindings.findChildViewById(rootView, id);
    if (folderUseButton == null) {
      break missingId;
    }

    return new ItemFolderBinding((LinearLayout) rootView, folderActiveBadge, folderCount,
        folderIcon, folderMenuButton, folderName, folderOpenIcon, folderRootCard, folderUseButton);
  }
  // Reached only through a break, so id holds the failed lookup's id.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
