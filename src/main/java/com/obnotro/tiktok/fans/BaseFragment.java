/*
 * Shared base for the app's fragments. It fills the title bar, sends coin taps to the store tab of
 * the host MainActivity, ends a subclass's busy dialog, loads round profile pictures and builds
 * AlertDialogs. Every dialog helper except showDialogWithNegativeButton goes through build, which
 * turns an empty button text into the platform OK string and adapts View.OnClickListener callbacks
 * to dialog buttons through forView.
 */
package com.obnotro.tiktok.fans;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnotro.tiktok.fans.ui.view.RiseNumberTextView;
import com.tiktok.followers.likes.mania.R;

/**
 * Base of the app's fragments: the title bar with the coin counter, the host MainActivity and
 * plain dialog helpers.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by setupTitleBar; it is null until then, or when the layout has no tvCoins view.
     */
    public RiseNumberTextView tvCoins;
    /** The busy dialog a subclass shows while a request runs; hideProgressBar ends it. */
    public ProgressDialog progressDialog;

    /** Title text, coin counter (with the current coins) and coin taps of the title bar in view. */
    public void setupTitleBar(View view, String title) {
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // Every view is looked up with a null check, so layouts without a title, counter or coin
        // icon still work.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        tvCoins = view.findViewById(R.id.tvCoins);
        if (tvCoins != null) {
            // Shows the coin count held in FansApplication at setup time.
            tvCoins.setText(String.valueOf(FansApplication.coins));
            tvCoins.setOnClickListener(this);
        }
        View ivCoins = view.findViewById(R.id.ivCoins);
        if (ivCoins != null) {
            ivCoins.setOnClickListener(this);
        }
    }

    /** A coin tap opens the store tab. */
    @Override
    public void onClick(View v) {
        // The host check keeps the cast in getMainActivity from failing when the fragment sits in
        // another activity.
        if ((v.getId() == R.id.ivCoins || v.getId() == R.id.tvCoins)
                && getActivity() instanceof MainActivity) {
            getMainActivity().selectTab(3);
        }
    }

    public MainActivity getMainActivity() {
        // Plain cast: returns null when detached and throws ClassCastException when the host is
        // not a MainActivity.
        return (MainActivity) getActivity();
    }

    public void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared in every case, so a second call does nothing.
        progressDialog = null;
    }

    public void setProfile(String url, ImageView imageView) {
        // Circle-cropped; the default profile drawable shows while loading and when the load
        // fails.
        Glide.with(this).load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.default_profile).error(R.drawable.default_profile))
                .into(imageView);
    }

    /** Shows a server message. */
    public void showResult(String message) {
        // Skips null or empty messages and a fragment no longer attached to a context.
        if (!TextUtils.isEmpty(message) && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void showNonCancelableDialog(Context context, String title, String message,
                                        String positiveText, View.OnClickListener listener) {
        // Not cancelable: back press and outside taps do not close it, only the button does.
        build(context, title, message, positiveText, listener).setCancelable(false).show();
    }

    public void showPromoteDialog(Context context, String title, String message,
                                  View.OnClickListener listener) {
        // Null positive text, so the button reads OK.
        build(context, title, message, null, listener).show();
    }

    public void showPromoteDialogWithPositiveText(Context context, String title, String message,
                                                  String positiveText, View.OnClickListener listener) {
        build(context, title, message, positiveText, listener).show();
    }

    /**
     * Positive button (positiveText, or OK when empty) calls positive; when negative is set, a
     * negative button (negativeText, or Cancel when null) calls it.
     */
    public static void showDialog(Context context, String title, String message, String positiveText,
                                  View.OnClickListener positive, Object negativeText,
                                  View.OnClickListener negative) {
        AlertDialog.Builder builder = build(context, title, message, positiveText, positive);
        // The negative button appears only with a listener. negativeText may be any object, shown
        // through toString, or null for Cancel; for example, a String Later shows Later.
        if (negative != null) {
            builder.setNegativeButton(negativeText(context, negativeText), forView(negative));
        }
        builder.show();
    }

    public static void showDialogWithNegativeButton(Context context, String title, String message,
                                                    String positiveText,
                                                    DialogInterface.OnClickListener positive,
                                                    Object negativeText,
                                                    DialogInterface.OnClickListener negative) {
        // Unlike showDialog, this always adds the negative button and passes both DialogInterface
        // listeners straight through, so either may be null.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(positiveText)
                        ? context.getString(android.R.string.ok) : positiveText, positive)
                .setNegativeButton(negativeText(context, negativeText), negative)
                .show();
    }

    private static AlertDialog.Builder build(Context context, String title, String message,
                                             String positiveText, View.OnClickListener listener) {
        // TextUtils.isEmpty covers both null and "", so both get the platform OK string.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(positiveText)
                        ? context.getString(android.R.string.ok) : positiveText, forView(listener));
    }

    private static String negativeText(Context context, Object text) {
        return text != null ? text.toString() : context.getString(android.R.string.cancel);
    }

    /** Hands a dialog button click to a View.OnClickListener with the button as the view. */
    private static DialogInterface.OnClickListener forView(View.OnClickListener listener) {
        if (listener == null) {
            // A null listener leaves the button with no callback; clicking it still closes the
            // dialog.
            return null;
        }
        // The cast holds because every dialog here comes from the androidx AlertDialog.Builder;
        // which is the button constant, so getButton returns the clicked button.
        return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
    }
}
