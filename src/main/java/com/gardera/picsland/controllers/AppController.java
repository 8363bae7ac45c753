/*
 * Static helpers shared across screens, with no state of their own beyond preferences and the
 * DataHolderClass singleton. Runtime permissions go through Dexter: permissionGranted checks a
 * permission, while the denial and rationale paths lead to dialogs or the app settings screen. On
 * the way back from settings, onSettingsResult uses the PermissionCallback of the Activity to
 * finish the deferred action. Fetch scheduling walks categories and subcategories through
 * ApiController's per-name throttle. The rest are preference-backed settings, unit and size
 * conversions, random numbers, share, mail and browser intents, and view styling for bottom menus.
 */
package com.gardera.picsland.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardera.picsland.R;
import com.gardera.picsland.api.controllers.ApiController;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.interfaces.PermissionCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

public class AppController {

    /**
     * Returns true only when Dexter reported a grant before check() returned; otherwise it returns
     * false now, and the outcome arrives later through the listener.
     */
    public static boolean permissionGranted(final Activity mActivity, String permission) {
        // A two-element array lets the anonymous listener write the result, since captured locals
        // must be effectively final. Element 1 marks that this method has returned.
        final boolean[] isGranted = new boolean[2];
        isGranted[0] = false;
        Dexter.withActivity(mActivity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        isGranted[0] = true;
                        // A grant from the system prompt comes after the return: it runs the
                        // screen's deferred action.
                        if (isGranted[1] && mActivity instanceof PermissionCallback) {
                            ((PermissionCallback) mActivity).onPermissionGranted();
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A permanent denial can only be undone in system settings, so that dialog
                        // is offered; an ordinary denial leaves the screen through back.
                        if (response.isPermanentlyDenied()) {
                            // open device settings when the permission is
                            // denied permanently
                            showSettingsDialog(mActivity);
                        } else {
                            mActivity.onBackPressed();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                   PermissionToken token) {
                        // The token keeps Dexter's request pending until the dialog continues or
                        // cancels it.
                        showPermissionDialog(mActivity, token);
                    }
                }).check();

        // Set after check(), so any grant from here on counts as late and is routed to the
        // callback.
        isGranted[1] = true;
        return isGranted[0];
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates to Settings Screen
     */
    private static void showSettingsDialog(final Activity mActivity) {
        // Both buttons cancel the dialog; Cancel also leaves the screen, and GOTO SETTINGS opens
        // the app details page, whose result returns as request 101.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permissions to use this feature. You can grant them" +
                " in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings(mActivity);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mActivity.onBackPressed();
            }
        });
        builder.show();

    }

    /**
     * OK resumes the system prompt through the token, and Cancel aborts it and leaves the screen.
     * A dismissal also calls cancelPermissionRequest on the token.
     */
    private static void showPermissionDialog(final Activity mActivity, final PermissionToken token) {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.msg_ask_permission)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                token.cancelPermissionRequest();
                                mActivity.onBackPressed();
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    // navigating user to app settings
    private static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is the value onSettingsResult checks, so the two must stay equal.
        activity.startActivityForResult(intent, 101);
    }

    // Back from the app settings: a permission allowed there runs the screen's deferred action
    public static void onSettingsResult(Activity activity, int requestCode, String permission) {
        // The activity must implement PermissionCallback, because the cast is made unconditionally
        // once the permission is granted.
        if (requestCode == 101 && ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED)
            ((PermissionCallback) activity).onPermissionGranted();
    }

    /**
     * Returns the display size in pixels as a two-element list, with width at index 0 and height
     * at index 1.
     */
    public static ArrayList<Integer> getScreenDisplay(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        ArrayList<Integer> integers = new ArrayList<>();
        integers.add(width);
        integers.add(height);
        return integers;
    }

    /**
     * Reads the JSON map stored under "adjustContracts", sets or replaces the entry for spinner,
     * and writes the whole map back with a synchronous commit. A LinkedHashMap keeps keys in their
     * first insertion order across saves.
     */
    public static void putInAdjustsContracts(Context ctx, String spinner, float level) {
        SharedPreferences sp = ctx.getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        LinkedHashMap<String, Float> adjustLevels = new Gson().fromJson(sp.getString
                        ("adjustContracts", ""),
                new TypeToken<LinkedHashMap<String, Float>>() {
                }.getType());
        adjustLevels.put(spinner, level);
        String json = new Gson().toJson(adjustLevels);
        editor.putString("adjustContracts", json);
        editor.commit();
    }

    /**
     * Decodes the same stored map with String keys and Float values, in saved order; the raw
     * return type leaves casting to callers.
     */
    public static LinkedHashMap getInAdjustsContracts(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        return new Gson().fromJson(sp.getString
                        ("adjustContracts", ""),
                new TypeToken<LinkedHashMap<String, Float>>() {
                }.getType());
    }

    /**
     * Scales by the horizontal physical dpi rather than the density bucket, with 160 as the
     * baseline: xdpi 320 and 10 dp give 10 × 2 = 20 px, rounded to the nearest int.
     */
    public static int dpToPx(Context ctx, int dp) {
        float dpiValue = ctx.getResources().getDisplayMetrics().xdpi;
        float px = dp * (dpiValue / 160);
        return Math.round(px);
    }

    /**
     * Loads the font from the app's assets on each call; nothing is cached here.
     */
    public static Typeface getTypeface(Context mCtx) {
        return Typeface.createFromAsset(mCtx.getAssets(), "Fonts/Calligraphy/mvboli.ttf");
    }

    /**
     * Returns null for a malformed string after printing the stack trace, so callers must check
     * the result.
     */
    public static URL stringToURL(String urlString) {
        URL url = null;

        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * All eight radii, an x and y pair for each of the four corners, get the same value, and the
     * null inset keeps the shape solid; for 16, every corner is a 16 px quarter circle.
     */
    public static Drawable getRoundedRect(int roundedValue) {
        float[] radius = new float[]{roundedValue, roundedValue, roundedValue, roundedValue,
                roundedValue,
                roundedValue, roundedValue, roundedValue};

        RoundRectShape rectShape = new RoundRectShape(radius, null, null);

        // Initializing a new shape drawable with rectangle shape
        ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);

        // Set the shape drawable background color
        shapeDrawable.getPaint().setColor(Color.parseColor("#E06E38"));

        // Fill the shape and smooth its edges
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

        return shapeDrawable;
    }

    /**
     * Decodes the whole file into a bitmap only to read its size, returned as width then height in
     * pixels.
     */
    public static ArrayList<Integer> getImageDimensions(String uri) {
        File imgFile = new File(uri);
        String imgPath = imgFile.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, null);
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        ArrayList<Integer> integers = new ArrayList<>();
        integers.add(imageWidth);
        integers.add(imageHeight);
        return integers;
    }

    /**
     * digitGroups is the floor of the log base 1024 and picks the unit. For 1536 the log is about
     * 1.06, so the group is 1, and 1536 / 1024 = 1.5 gives "1.5 kB". A size of zero or less
     * returns "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " "
                + units[digitGroups];
    }

    /**
     * Uniform over [min, max): nextFloat stays below 1, so max itself is never returned.
     */
    public static float randFloat(float min, float max) {
        Random rand = new Random();
        return rand.nextFloat() * (max - min) + min;
    }

    /**
     * Inclusive at both ends: min 1 and max 6 call nextInt(6), which gives 0 to 5, shifted to 1 to
     * 6.
     */
    public static int randInteger(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Each category is checked against its own throttle file, so one can be fetched while the
     * other is still waiting.
     */
    public static void sendCategoryRequest(Context mCtx) {
        if (ApiController.isAllowRequest(mCtx, "Backgrounds")) {
            ApiController.jsonSubCategories(mCtx, "Backgrounds");
        }

        if (ApiController.isAllowRequest(mCtx, "Stickers")) {
            ApiController.jsonSubCategories(mCtx, "Stickers");
        }
    }

    /**
     * Either list may be null, and is then skipped. The throttle state for a name is written only
     * when its response arrives, so checks in these loops see nothing from requests they just
     * sent.
     */
    public static void sendSubcategoryRequest(Context mCtx, ArrayList<RsSubCategoriesItem> subcategoriesTabs, ArrayList<RsSubCategoriesItem> subcategoriesFragment) {
        if (subcategoriesTabs != null) {
            for (int i = 0; i < subcategoriesTabs.size(); i++) {
                if (ApiController.isAllowRequest(mCtx, subcategoriesTabs.get(i).getName())) {
                    ApiController.jsonResources(mCtx, subcategoriesTabs.get(i).getName()
                            , subcategoriesTabs.get(i).getId());
                }
            }
        }

        if (subcategoriesFragment != null) {
            for (int i = 0; i < subcategoriesFragment.size(); i++) {
                if (ApiController.isAllowRequest(mCtx, subcategoriesFragment.get(i).getName())) {
                    ApiController.jsonResources(mCtx, subcategoriesFragment.get(i).getName()
                            , subcategoriesFragment.get(i).getId());
                }
            }
        }
    }

    /**
     * True only when the stored int is exactly 1; an absent value reads as 0.
     */
    public static boolean runAnalytics(Context mCtx) {
        SharedPreferences sp = mCtx.getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        int run = sp.getInt("runAnalytics", 0);
        return run == 1;
    }

    /**
     * Changes the configuration of this Context's Resources, so strings and layouts loaded through
     * them afterwards use the new language; views already inflated keep their text.
     */
    public static void setLocale(Context mCtx, String language) {
        Locale myLocale = new Locale(language);

        Resources res = mCtx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Opens a chooser so the user picks a mail app; the subject includes the app name.
     */
    public static void sendFeedback(Context mCtx) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/html");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + mCtx.getString(R.string.app_name));
        mailIntent.putExtra(Intent.EXTRA_TEXT, "Let us know what's on your mind! Thank you, ");
        mCtx.startActivity(Intent.createChooser(mailIntent, "Send Feedback:"));
    }

    public static void shareIntent(Context mContext, String packageName, String textIntent,
                                   Uri imageUri) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setPackage(packageName);
        i.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(textIntent) ? "" : textIntent));

        if (imageUri != null) {
            i.putExtra(Intent.EXTRA_STREAM, imageUri);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("image/*");
        }

        try {
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toasty.warning(mContext, "No Such App Found", Toast.LENGTH_SHORT, true).show();
        }
    }

    public static void hideKeyboard(Activity activity) {
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each item's first child must be a LinearLayout with an ImageView at index 0 and a TextView
     * at index 1, or the casts fail. The clicked item, matched by reference, gets a white
     * background with a black icon and text, and every other item gets the reverse.
     */
    public static void setSelectedMenuItem(Context mContext, ArrayList<LinearLayout>
            adjustbottomMenuItems, View clickedView) {
        for (int i = 0; i < adjustbottomMenuItems.size(); i++) {
            if (adjustbottomMenuItems.get(i) != clickedView) {
                adjustbottomMenuItems.get(i).setBackgroundColor(mContext.getResources()
                        .getColor(R.color.black));

                LinearLayout parentLinearLayout = (LinearLayout) adjustbottomMenuItems
                        .get(i).getChildAt(0);
                ((ImageView) parentLinearLayout.getChildAt(0))
                        .setColorFilter(ContextCompat.getColor(mContext, R.color.white), android
                                .graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) parentLinearLayout.getChildAt(1)).setTextColor(mContext.getResources()
                        .getColor(R.color.white));
            } else {
                adjustbottomMenuItems.get(i).setBackgroundColor(mContext.getResources()
                        .getColor(R.color.white));

                LinearLayout parentLinearLayout = (LinearLayout) adjustbottomMenuItems
                        .get(i).getChildAt(0);
                ((ImageView) parentLinearLayout.getChildAt(0))
                        .setColorFilter(ContextCompat.getColor(mContext, R.color.black), android
                                .graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) parentLinearLayout.getChildAt(1)).setTextColor(mContext.getResources()
                        .getColor(R.color.black));
            }
        }
    }

    /**
     * Hides every item except wrapperView, matched by reference; if wrapperView is not in the
     * list, all items are hidden and it is left as it was.
     */
    public static void showSelectedWrapper(ArrayList<LinearLayout> adjustbottomSubMenuItems,
                                           View wrapperView) {
        for (int i = 0; i < adjustbottomSubMenuItems.size(); i++) {
            if (adjustbottomSubMenuItems.get(i) != wrapperView) {
                adjustbottomSubMenuItems.get(i).setVisibility(View.GONE);
            } else {
                wrapperView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The selected filter, or null when neither branch runs, is also stored in the DataHolderClass
     * singleton, which replaces whatever filter was stored before.
     */
    public static MaskFilter getMaskFilter(String maskFilter) {
        EmbossMaskFilter f = null;
        if (maskFilter == "Emboss") {
            f = new EmbossMaskFilter(
                    new float[]{1, 5, 1},   // direction of the light source
                    0.8f,   // ambient light between 0 and 1
                    8,      // specular highlights
                    7    // blur before applying lighting
            );
        } else if (maskFilter == "Deboss") {
            f = new EmbossMaskFilter(
                    new float[]{0f, -1f, 0.5f},     // direction of the light source
                    0.8f,   // ambient light between 0 and 1
                    13,     // specular highlights
                    7    // blur before applying lighting
            );
        }

        DataHolderClass.getInstance().setMaskFilter(f);
        return f;
    }

    /**
     * Hands the URL to any app that can view it; if there is none, startActivity throws
     * ActivityNotFoundException.
     */
    public static void openUrl(Context mCtx, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        mCtx.startActivity(intent);
    }

    /**
     * Logs a select_content event with itemName as the item name, not a screen_view event.
     */
    public static void trackScreen(Context mCtx, String itemName) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mCtx);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Clickable text span that opens its URL through openUrl when tapped, using the Context it was
     * built with.
     */
    public static class LinkSpan extends ClickableSpan {
        private Context mContext;
        private String url;

        public LinkSpan(Context context, String url) {
            super();
            this.mContext = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            AppController.openUrl(mContext, url);
        }
    }

    /**
     * Sets all four margins to m pixels; the view's layout params must be MarginLayoutParams. A
     * null view is ignored.
     */
    public static void setViewMargin(View view, int m) {
        if (view != null) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();
            marginParams.topMargin = m;
            marginParams.bottomMargin = m;
            marginParams.leftMargin = m;
            marginParams.rightMargin = m;
            view.setLayoutParams(marginParams);
        }
    }

    /**
     * Opens a chooser for an app that views uri with the MIME type "image".
     */
    public static void openFolder(Context mCtx, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image");
        mCtx.startActivity(Intent.createChooser(intent, "Open folder"));
    }

}
