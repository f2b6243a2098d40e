/*
 * inflate builds the activity_native_ad tree and hands its root to bind. bind looks up the ad
 * view, the close button and the timer label by id, in that order. Lookup stops at the first
 * missing view and throws naming it; otherwise the four views are stored once in final fields.
 */
package com.support.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.support.library.R;

/**
 * View binding for activity_native_ad. It holds the root RelativeLayout, the native ad view, the
 * close button and the countdown label the layout must contain.
 */
public final class ActivityNativeAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final TextView tvTimer;

  private ActivityNativeAdBinding(@NonNull RelativeLayout rootView,
      @NonNull NativeAdView nativeAdView, @NonNull Button btnClose, @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.nativeAdView = nativeAdView;
    this.btnClose = btnClose;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, and the view is added afterwards, so bind always gets the layout's
    // own root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeAdBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break out of this block it names the view that was
    // missing.
    missingId: {
      id = R.id.native_ad_view;
      NativeAdView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // The cast requires the layout's root view to be a RelativeLayout.
      return new ActivityNativeAdBinding((RelativeLayout) rootView, nativeAdView, btnClose,
          tvTimer);
    }
    // Example: if btnClose is absent, id is R.id.btnClose and the message ends with its resource
    // name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
