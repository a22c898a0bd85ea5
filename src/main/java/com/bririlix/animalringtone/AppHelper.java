/*
 * Shared helper code for the app's screens and services. Static methods cover device and screen
 * checks, runtime permission requests through Dexter, notification channels and notifications,
 * store and email intents, view animations, font loading and toasts. An instance is built with an
 * Activity and a Context and loads one typeface, and its dialog, sound and share methods use those
 * three. Values such as the free-item counts and the foreground notification style come from the
 * Preferences singleton under keys passed through ConfigUtils.encode, and are read back through
 * ConfigUtils.decode. The static lastToast is shared by showToast and showCustomToast, so a new
 * toast from either one cancels whichever toast was shown last.
 */
package com.bririlix.animalringtone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.refactor.lib.colordialog.PromptDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.common.DeviceUtils;
import com.bririlix.animalringtone.utils.AdLogger;
import com.bririlix.animalringtone.utils.Preferences;
import com.pushpole.sdk.PushPole;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Instance members need both an Activity, used for dialogs, store intents and sharing, and a
 * Context, used for preferences, fonts, toasts and file paths. Static members need neither.
 */
public class AppHelper {
    /**
     * Used for the Preferences singleton, toasts, cache paths and the FileProvider authority.
     */
    Context context;
    /**
     * Host for every dialog, startActivity call and layout inflation in the instance methods.
     * createPolicyDialog finishes this activity when the user closes the dialog.
     */
    Activity activity;
    /**
     * Loaded once in the constructor and applied to every text view and button in the dialogs and
     * in the custom toast.
     */
    Typeface typeface;
    SharedPreferences prefs;
    private Preferences settings;
    /**
     * One static slot shared by all instances and both toast methods, so at most one of this
     * class's toasts is shown at a time.
     */
    static Toast lastToast;

    public AppHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // Private preferences file named "UserInfo". It is separate from the Preferences singleton
        // that holds the settings this class actually reads.
        prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        prefs.edit();
        settings = Preferences.getInstance(this.context);
        // An empty font name makes loadFont fall back to the PYekan.ttf asset.
        typeface = AppHelper.loadTypeface(this.context, "");
    }


    /**
     * On API 20 and up, the screen counts as on when any attached display is in a state other than
     * STATE_OFF, so dozing or unknown states also return true. If there are no displays, or there
     * is no DisplayManager, the result is false. Older APIs ask PowerManager.isScreenOn() instead.
     */
    public static boolean isScreenOn(Context context) {
        // Api 20 did some display changes. be careful
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                Display[] displays = displayManager.getDisplays();
                for (Display display : displays) {
                    if (display.getState() != Display.STATE_OFF) {
                        return true;
                    }
                }
            }
            return false;

        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager != null && powerManager.isScreenOn();
        }
    }

    /**
     * Reads the app's declared targetSdkVersion through the App singleton. If that lookup throws,
     * the version stays 0, so this returns true and isTargetSdkNew returns false.
     */
    public static boolean isTargetSdkOld() {
        int targetSdkVersion = 0;
        try {
            final ApplicationInfo info = App.getInstance()
                    .getApplicationInfo();
            targetSdkVersion = info.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion <= 22; //old
    }

    /**
     * Threshold is strictly above 26, so an app targeting exactly 26 is neither "old" (22 or
     * below) nor "new".
     */
    public static boolean isTargetSdkNew() {
        int targetSdkVersion = 0;
        try {
            final ApplicationInfo info = App.getInstance()
                    .getApplicationInfo();
            targetSdkVersion = info.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion > 26;
    }

    /**
     * The result is always the value from getVersionNumber(). A NumberFormatException raised while
     * encoding it is printed and swallowed.
     */
    public static double getVersionValue(Context ctx, Preferences settings) {
        double versionValue = getVersionNumber();
        try {
            ConfigUtils.encode("" + versionValue);
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
        }
        return versionValue;
    }

    /**
     * The fallback is encoded the same way as stored values, so decoding it gives back
     * defaultValue when the key is absent. A stored string that does not parse as a double also
     * yields defaultValue. For example, with nothing stored and a default of 3.1, the encoded
     * "3.1" decodes and parses back to 3.1.
     */
    static double readStoredDouble(Preferences settings, double defaultValue) {
        double res = defaultValue;
        try {
            String ve = ConfigUtils.encode("" + defaultValue);
            String str = settings.getString(ConfigUtils.encode("VerMarket9"), ve);
            str = ConfigUtils.decode(str);
            res = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
        }
        return res;
    }

    /**
     * Strips only trailing '\n' characters, one per loop pass. For example, "ab\n\n" becomes "ab",
     * "\r\n" keeps its '\r', and an empty or all-newline input returns an empty sequence. Used
     * after Html.fromHtml, which can leave newlines at the end.
     */
    public static CharSequence trimTrailingNewlines(CharSequence s) {
        while (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            s = s.subSequence(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Opens this app's market details page. The intent is pinned to the market package only when
     * that package is installed; otherwise any handler of market URIs may take it.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context, start
     * it. Returns false when starting the activity throws.
     */
    public static boolean openMarket(Context ctx, boolean showMessage) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        String marketPackage = getMarketPackage(ctx);
        if (isPackageInstalled(marketPackage, ctx)) {
            marketIntent.setPackage(marketPackage);
        }
        marketIntent.setData(Uri.parse(
                "market://details?id=" + ctx
                        .getPackageName()));
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            ctx.startActivity(marketIntent);
            return true;

        } catch (Exception e) {
            // A toast is shown only when the caller passed an Activity.
            if (ctx instanceof Activity)
                showToast(ctx, "مارکتی یافت نشد!", Toast.LENGTH_LONG);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the system details screen for this package. Request code 101 is what the activity
     * receives in onActivityResult when the user returns.
     */
    private static void openAppSettings(final Activity act) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", act.getPackageName(), null);
        intent.setData(uri);
        act.startActivityForResult(intent, 101);
    }

    public static boolean hasPhoneStatePermission(Context ctx) {
        int result = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasWriteStoragePermission(Context ctx) {
        int result = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Builds the permission list from the flags: read adds both external-storage permissions and
     * phone adds READ_PHONE_STATE. Dexter then requests them on the calling thread. Rationale
     * prompts are skipped by continuing the request at once, and errors show a generic toast.
     */
    public static void requestPermissions(final Activity activity, boolean read, boolean phone) {


        Collection<String> permissions = new ArrayList<>();
        if (read) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (read) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (phone) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Checks the granted state again after the dialogs close, so the
                        // phone-state hook also runs when the permission was already granted
                        // earlier.
                        if (hasPhoneStatePermission(App.getInstance())) {
                            DeviceUtils.onPhoneStatePermissionGranted();
                        }

                        report.areAllPermissionsGranted();

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionSettingsDialog(activity);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    public void onError(DexterError error) {
                        showToast(activity.getApplicationContext(), "Error occurred!", Toast.LENGTH_LONG);
                    }
                })
                .onSameThread()
                .check();
    }


    /**
     * Phone-state permission only, without storage.
     */
    public static void requestPhoneStatePermission(Activity act) {
        requestPermissions(act, false, true);
    }

    /**
     * Storage read and write permissions only, without phone state.
     */
    public static void requestStoragePermission(Activity act) {
        requestPermissions(act, true, false);
    }

    /**
     * A rationale dialog. Its single button closes it and requests the storage permissions; it
     * never requests phone state.
     */
    public static void showPermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Theme_AppCompat_Light_Dialog);
        String message = "برای اجرای صحیح برنامه دسترسی هایی مورد نیاز است.";
        builder.setTitle("نیاز به دسترسی");
        builder.setMessage(message);
        builder.setPositiveButton("خب", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                requestPermissions(activity, true, false);
            }
        });
        builder.show();


    }


    /**
     * Shown after a permanent denial. Its button opens the app's settings screen through
     * openAppSettings.
     */
    private static void showPermissionSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Theme_AppCompat_Light_Dialog);
        String message = "برای اجرای صحیح برنامه دسترسی هایی مورد نیاز است. بدون آنها عملکرد برنامه دچار اختلال می شود.";

        builder.setTitle("نیاز به دسترسی");
        builder.setMessage(message);

        builder.setPositiveButton("برو به تنظیمات", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings(activity);
            }
        });


        builder.show();
    }

    /**
     * Posts an auto-cancelling notification that opens MainActivity with the extra
     * "fromUpdateNotify" set to true. createChannel runs first, so on API 26 and up the channel
     * exists before the builder refers to its id.
     */
    public static void showUpdateNotification(Context context) {
        String channelId = "my_channel_update";
        createChannel(context, channelId, "Update", "Update Reminder",
                NotificationManager.IMPORTANCE_DEFAULT, true, true, true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same value is the notification id and the PendingIntent request code. A repeated
        // call therefore replaces the existing notification, and FLAG_UPDATE_CURRENT refreshes the
        // extras of the existing PendingIntent.
        int UPDATE_NOTIF_KEY = 1142753869;


        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("fromUpdateNotify", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UPDATE_NOTIF_KEY, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        String message = "بروزرسانی برنامه " + context.getString(R.string.app_name);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        mBuilder.setContentText("آماده دریافت می باشد...");
        mBuilder.setContentTitle(message);
        mBuilder.setOnlyAlertOnce(false);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setNumber(0);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(icon);
        mBuilder.setContentIntent(pendingIntent);

        if (notificationManager != null) {
            try {
                // Failures while posting are logged and swallowed, so a caller is never
                // interrupted by a notification error.
                notificationManager.notify(UPDATE_NOTIF_KEY, mBuilder.build());
            } catch (Exception e) {
                AdLogger.debug("AAA", "error in notify");
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing below API 26. On 26 and up it creates an IMPORTANCE_NONE channel with secret
     * lockscreen visibility, then builds a minimal ongoing notification and starts the foreground
     * state. The context is cast to Service, so callers must pass the running Service itself; any
     * other context throws ClassCastException.
     */
    public static void startForegroundNotification(Context context, int FOREGROUND_NOTIF, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan =
                    new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.TRANSPARENT);
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new
                    NotificationCompat.Builder(context, channelId);

            // Tapping the notification opens the system settings for this channel, where the user
            // can turn it off.
            Intent notificationIntent =
                    new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE,
                                    context.getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID,
                                    channelId);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.transparent_notif);
            // NOTIFICATION_CHANNEL_ID_SERVICE_IMPORTANCE_MIN -> PRIORITY_MIN
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.transparent));
            notificationBuilder.setSmallIcon(R.drawable.transparent_notif);
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
            // The content is chosen only on API 28 and up. Below that, the notification keeps just
            // the icon, priority, visibility and category set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String st = Preferences.getInstance(context).getString(
                        ConfigUtils.encode("use_foreground_custom_notif"),
                        ConfigUtils.encode("1"));

                st = ConfigUtils.decode(st);
                // The stored flag defaults to "1", which selects the custom RemoteViews layout. A
                // value that does not parse as an int throws NumberFormatException out of this
                // method before startForeground is reached.
                int val = Integer.parseInt(st);
                if (val == 1) {
                    RemoteViews remoteNotificationView =
                            new RemoteViews(context.getPackageName(), R.layout.foreground_custom_notif);
                    notificationBuilder.setContent(remoteNotificationView);
                } else {
                    String title = "";
                    String description = "";
                    // Any other value uses a plain title and text, in Persian or English according
                    // to isIranLocale. Only this branch attaches the channel-settings
                    // PendingIntent.
                    if (isIranLocale(context)) {
                        title = "سرویس برنامه";
                        description = "برای مخفی کردن این نوتیف کلیک کنید.";
                    } else {
                        title = "App Service";
                        description = "To hide me, click and disable \"Show Notification\"";
                    }
                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setContentText(description);
                    notificationBuilder.setContentIntent(pendingIntent);
                }
            }
            Service svc = (Service) context;

            svc.startForeground(FOREGROUND_NOTIF, notificationBuilder.build());
        }
    }


    /**
     * Returns "0" only when the package lookup fails. Otherwise it returns whatever versionName
     * the package declares, which may be null.
     */
    public static String getVersionName(Context ctx) {
        String version = "0";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Check network connection
     *
     * @param context - Application Context
     * @return True if has connection to network
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A network that is still connecting also counts as available.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        AdLogger.debug("AAA", "network is offline");
        return false;
    }


    /**
     * Cancels the previous toast first, so rapid calls replace each other instead of queueing up.
     * A null context is ignored.
     */
    public static void showToast(Context ctx, String message, int type) {
        if (ctx == null) return;
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(ctx, message, type);
        LinearLayout toastLayout = (LinearLayout) lastToast.getView();
        // Relies on the platform's default toast view being a LinearLayout whose first child is
        // the text view.
        // Text toasts have no view of their own for apps targeting 30+ on Android 11+, and under
        // Robolectric.
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            // The same default font as the constructor, loaded again from assets on each call.
            toastTV.setTypeface(loadTypeface(ctx, ""));
        }
        lastToast.show();
    }


    /**
     * Shrinks the view from its current measured height to 0 and then sets it GONE. The view must
     * already have been measured, or the height and the duration are both 0.
     */
    public static void collapseView(final View view) {
        final int height = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the view is hidden rather than left at height 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = height -
                            (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms

        a.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }


    /**
     * Opens an email chooser with a Persian subject and body that carry the app name, version,
     * market name, device id, an optional push id, and the phone's brand and model.
     * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context.
     */
    public static void sendFeedbackEmail(final Context context) {
        String id = "";
        if (PushPole.isPushPoleInitialized(context.getApplicationContext())) {
            // The push id is added only when PushPole is initialized and the id has more than 4
            // characters, and its first 4 characters are dropped. For example, "abcdefgh" is added
            // as "efgh".
            if (PushPole.getId(context.getApplicationContext()).length() > 4) {
                id = "\n" +
                        "شناسه یکتا: " +
                        PushPole.getId(context.getApplicationContext())
                                .substring(4);

            }
        }

        String subject = "برنامه " +
                context.getString(R.string.app_name) +
                " - نسخه 3.1" +
                " - " +
                getMarketName();


        // The blank lines after the greeting leave room for the user's message above the device
        // details.
        String message = "سلام،" +
                "\n\n\n\n\n\n\n" +
                "شناسه دستگاه: " +
                DeviceUtils.getDeviceId(context.getApplicationContext()) +
                id +
                "\n" +
                "مدل موبایل: " +
                android.os.Build.BRAND + " " + android.os.Build.MODEL +
                "\n";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // set the type to 'email'
        emailIntent.setType("message/rfc822");

        String[] to = {context.getString(R.string.app_email)};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        Intent chooser = Intent.createChooser(emailIntent, "ارسال ایمیل با");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }


    /**
     * Does nothing below API 26. When createSoundTrue is false, the channel sound is set to null,
     * which makes the channel silent. Otherwise it uses the default notification sound with
     * notification-ringtone attributes. Badges are always off and lockscreen visibility is always
     * secret.
     */
    public static void createChannel(Context ctx, String channelId, CharSequence channelName, String channelDescription,
                                     int importance, boolean enableVibration, boolean enableLights, boolean createSoundTrue) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel mChannel = new NotificationChannel(
                channelId, channelName, importance);

        mChannel.setDescription(channelDescription);
        mChannel.enableVibration(enableVibration);
        mChannel.enableLights(enableLights);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        if (!createSoundTrue) {
            // for cause mute
            mChannel.setSound(null, null);
        } else {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            mChannel.setSound(sound, att);
        }

        NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
        // createNotificationChannel updates an existing channel with the same id rather than
        // duplicating it, although the system keeps the user's own sound and importance choices.
        if (notificationManager != null)
            notificationManager.createNotificationChannel(mChannel);
    }


    /**
     * Each view is made non-clickable and given a touch listener that returns true, so its touch
     * events are consumed. The same is applied depth-first to every descendant. Any exception, for
     * example from a view that rejects the listener, stops the walk silently for that branch.
     */
    public static void disableTouchRecursively(View v) {
        try {
            v.setClickable(false);
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {


                    return true;
                }
            });
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    disableTouchRecursively(((ViewGroup) v).getChildAt(i));
            }
        } catch (Exception e) {

        }
    }


    /**
     * Starting from the decor view blocks touches to the activity's entire view tree, including
     * views added to it later only if they existed when this was called.
     */
    public static void disableWindowTouch(Activity act) {

        View v = act.getWindow().getDecorView();
        disableTouchRecursively(v);

    }

    /**
     * Returns true when any one signal matches: the system language is "fa", the SIM network
     * operator code equals one of three listed codes, or the default time zone id is one of three
     * listed zones.
     */
    public static boolean isIranLocale(Context context) {
        String operator = "";
        TelephonyManager telephonyManager = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE));
        // Getting the operator code of the SIM card
        operator = telephonyManager.getNetworkOperator();

        String timeZone = TimeZone.getDefault().getID();
        String language = getSystemLanguage();
        // The language comes from getSystemLanguage, so it reflects the device locale rather than
        // any app-level override.
        return (language != null && language.equals("fa")) || operator.equals("43211") || operator.equals("43235") || operator.equals("43220")
                || timeZone.equals("Asia/Tehran") || timeZone.equals("Iran") || timeZone.equals("Asia/Kabul");
    }


    /**
     * Uses the system display density and rounds to the nearest pixel. For example, 10 dp at
     * density 2.75 gives 27.5 + 0.5, truncated to 28 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    /**
     * Grows a view from 0 to its natural height. The parent must be a View that already has a
     * width, because the child is measured at exactly that width with an unspecified height to get
     * the target.
     */
    public static void expandView(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The height is reset to 0 before the view becomes visible, so the first frame does not
        // flash at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of the measured pixel height, so
                // the view can still resize if its content changes later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * Parses a fixed literal, so in practice it returns 3.1. The 1.0 fallback only matters if that
     * literal stops parsing.
     */
    public static double getVersionNumber() {
        double versionNumber;
        try {
            versionNumber = Double.parseDouble("3.1");
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
            versionNumber = 1.0;
        }
        return versionNumber;
    }


    /**
     * A null or empty name selects PYekan.ttf, and "DEFAULT" returns defValue without touching
     * assets. Other names are loaded from the assets "font/" folder. A failed load returns
     * Typeface.DEFAULT, not defValue.
     */
    public static Typeface loadFont(Context context, String font, Typeface defValue) {
        Typeface t = null;
        String f = font;
        if (f == null || f.equals("")) {
            f = "PYekan.ttf";
        }

        if (f.equals("DEFAULT")) {
            return defValue;
        }

        try {
            t = Typeface.createFromAsset(context.getAssets(), "font/" + f);
        } catch (Exception e) {
            AdLogger.error("AAA", "can not find '" + f + "' font.");
            t = Typeface.DEFAULT;
        }
        return t;
    }

    /**
     * loadFont with Typeface.DEFAULT as the value for the "DEFAULT" name.
     */
    public static Typeface loadTypeface(Context context, String font) {
        return AppHelper.loadFont(context, font, Typeface.DEFAULT);
    }

    /**
     * Always false; the flag has no effect.
     */
    boolean isPremium(boolean showMsg) {
        return false;
    }

    /**
     * When the com.android.vending package is installed, an https details URL is sent to that
     * package; otherwise a market URI goes to any handler. Only ActivityNotFoundException is
     * caught, and it returns false.
     */
    static boolean openRatingPage(Activity act) {
        Intent marketIntent;

        if (isPackageInstalled("com.android.vending", act)) {
            marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setPackage("com.android.vending");
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
        } else {
            marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + act.getPackageName()));

        }

        try {
            act.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getStoreUrl(Context ctx) {
        return "http://play.google.com/store/apps/details?id=" + ctx.getPackageName();
    }


    /**
     * An app counts as installed when PackageManager can return its ApplicationInfo. A null name
     * returns false without a lookup.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        if (packagename == null)
            return false;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMarketName() {
        return "مارکت گوگل پلی (همراه پرداخت)";
    }

    public static String getMarketPackage(Context ctx) {
        return "com.android.vending";
    }


    /**
     * Both ends are inclusive, and a negative start is raised to 0. For example, (3, 5) gives
     * nextInt(3) + 3, one of 3, 4 or 5. If start is at or above end after clamping, start is
     * returned unchanged, so (-2, -1) returns 0.
     */
    static int randomInRange(int start, int end) {
        if (start < 0) {
            start = 0;
        }
        if (start >= end) {
            return start;
        }
        Random rand = new Random();
        return rand.nextInt(end - start + 1) + start;
    }


    /**
     * Returns {short side, long side} in pixels whatever the current orientation. For example, a
     * landscape 1920x1080 screen gives {1080, 1920}.
     */
    public static int[] getScreenSize(Context context) {
        int width, height;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        if (width > height) {
            int xx = width;
            width = height;
            height = xx;
        }
        int[] sizes = {width, height};
        return sizes;
    }


    /**
     * Reads the system configuration, so it gives the device's language code and not any locale
     * the app has set for itself. On API 24 and up, only the first locale in the list is used.
     */
    public static String getSystemLanguage() {
        Locale current = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            current = Resources.getSystem().getConfiguration().locale;
        }
        final String lang = current.getLanguage();
        return lang;
    }


    /**
     * Works like openRatingPage but uses this instance's activity and checks the package through
     * isAppInstalled.
     */
    boolean openStorePage() {
        Intent marketIntent;

        if (isAppInstalled("com.android.vending")) {
            marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setPackage("com.android.vending");
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        } else {
            marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        }

        try {
            activity.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Skipped when the SoundStat setting is 0. Otherwise it creates the shared player on App only
     * if none exists, and loads click1 and click2 under ids 1 and 2, which are the type values
     * playSound passes on.
     */
    private void initSounds() {
        if (settings.getInt("SoundStat", 1) == 0) return;
        AdLogger.debug("AAA", "initSounds befor");
        if (App.getInstance().getSoundPlayer() == null) {
            AdLogger.info("AAA", "initial Sound Manager.");
            App.getInstance().initSoundPlayer(context);
            SoundPlayer soundPlayer = App.getInstance().getSoundPlayer();
            soundPlayer.getSoundPool().setOnLoadCompleteListener(new android.media.SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(android.media.SoundPool soundPool, int sampleId, int status) {
                }
            });
            soundPlayer.load(1, R.raw.click1);
            soundPlayer.load(2, R.raw.click2);

        } else {
            AdLogger.info("AAA", "Sound Manager exist.");
        }
    }

    /**
     * A call made when no player exists only initializes it, so the requested sound is not played
     * on that call; later calls play it.
     */
    public void playSound(int type, int stream) {

        SoundPlayer soundPlayer = App.getInstance().getSoundPlayer();
        if (soundPlayer == null) {
            initSounds();
        } else {
            soundPlayer.play(type, stream);

        }
    }




    /**
     * Hands release over to App, which owns the shared player.
     */
    public void releaseSounds() {
        App.getInstance().releaseSoundPlayer();
    }

    void onRepeatDisabled() {
        AdLogger.debug("AAA", "repeat sound disabled");
    }

    void shareApp() {
        String title = "برنامه " + context.getString(R.string.app_name) + " - نسخه 3.1";
        String text = " آموزش زبان و آشنایی کودکان با حیوانات و صدای آنها" + "\n" +
                getStoreUrl(context);
        Uri path = null;
        ApplicationInfo apk = null;
        try {
            apk = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                File f = new File(apk.publicSourceDir);
                // On API 24 and up, the installed APK is copied into the external cache as
                // ExtractedApk/<app_name with spaces as underscores>.apk. The copy is then shared
                // through a content URI. FileOutputStream truncates, so an existing copy is
                // overwritten.
                File output = new File(context.getExternalCacheDir() + "/ExtractedApk");
                if (!output.isDirectory() && !output.mkdirs()) {
                    // If the cache folder cannot be created, the method returns without sharing
                    // anything.
                    return;
                }
                File outputFile = new File(output.getPath() + "/" + context.getString(R.string.app_name).replace(" ", "_") + ".apk");
                if (!outputFile.exists()) {
                    if (!outputFile.createNewFile()) {
                        return;
                    }
                }
                InputStream in = new FileInputStream(f);
                OutputStream out = new FileOutputStream(outputFile);

                try {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // The authority must match a FileProvider declared for this package, or
                // getUriForFile throws and the catch below ends the share.
                path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", outputFile);

            } else {
                path = Uri.parse("file://" + apk.publicSourceDir);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (path != null)
                intent.putExtra(Intent.EXTRA_STREAM, path);
            Intent chooser = Intent.createChooser(intent, "ارسال فایل برنامه با");
            // Each app that can receive the chooser is granted read and write access to the
            // content URI, because a content URI is not readable by other apps without a grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, path, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            activity.startActivity(chooser);

            // The event is logged only after the chooser has started without throwing.
            Analytics.logEvent("App_Shared", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable full-screen dialog with the buy-help text from resources. Its contact
     * button opens the feedback email and its OK button closes it.
     */
    public void showBuyHelpDialog() {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.buy_help_dialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // no title dialog
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window attributes are copied, widened to MATCH_PARENT and applied after show(), so
        // the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        d.show();
        d.getWindow().setAttributes(lp);

        TextView title1 = d.findViewById(R.id.title1);
        TextView message = d.findViewById(R.id.desc);
        TextView contactButton = d.findViewById(R.id.btn_contact);
        FButton okButton = d.findViewById(R.id.btn_ok);

        title1.setTypeface(typeface);
        final CharSequence messText = trimTrailingNewlines(
                Html.fromHtml(activity.getResources().getString(R.string.buy_help)));

        message.setText(messText);
        message.setTypeface(typeface);
        contactButton.setTypeface(typeface);
        okButton.setTypeface(typeface);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppHelper.sendFeedbackEmail(context);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.cancel();
            }
        });

    }

    /**
     * PromptDialog with type 0 and animation. Its positive button opens the market through the
     * application context, which works because openMarket adds FLAG_ACTIVITY_NEW_TASK.
     */
    public void showUpdateDialog(Activity act) {

        PromptDialog dialog = new PromptDialog(act);
        dialog.setDialogType(0);
        dialog.setAnimationEnable(true);
        dialog.setTitleText("بروزرسانی");
        dialog.setContentText("نسخه جدید برنامه آماده دریافت می باشد.");
        dialog.setPositiveListener("دریافت", new PromptDialog.OnPositiveListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                openMarket(act.getApplicationContext(), false);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The content view is looked up only after show(), once the window holds it, and its text
        // is aligned right.
        if (dialog.getWindow() != null) {
            TextView messText = dialog.getWindow().findViewById(R.id.tvContent);
            messText.setGravity(Gravity.RIGHT);
        }
        Analytics.logEvent("Update_Popup", true);
    }


    /**
     * A policy dialog that cannot be dismissed by back or an outside touch. Close cancels it and
     * finishes the activity. OK stores ShowPolicy = 1 and, if write-storage permission is missing,
     * shows the permission rationale. The dialog is already showing when it is returned.
     */
    public Dialog createPolicyDialog() {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.policy_dialog);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // no title dialog
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        d.show();
        d.getWindow().setAttributes(lp);

        TextView title1 = d.findViewById(R.id.title1);
        TextView title2 = d.findViewById(R.id.title2);

        TextView policy = d.findViewById(R.id.desc);
        FButton closeButton = d.findViewById(R.id.btn_close);
        FButton okButton = d.findViewById(R.id.btn_ok);

        title1.setTypeface(typeface);
        title2.setTypeface(typeface);

        final CharSequence messText = trimTrailingNewlines(
                Html.fromHtml(activity.getResources().getString(R.string.policy)));

        policy.setText(messText);
        policy.setTypeface(typeface);
        closeButton.setTypeface(typeface);
        okButton.setTypeface(typeface);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.cancel();

                activity.finish();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.cancel();
                settings.putInt("ShowPolicy", 1);
                if (!hasWriteStoragePermission(context)) {
                    showPermissionDialog(activity);
                }
            }
        });
        return d;
    }

    /**
     * Uses the same layout as createPolicyDialog but is read-only. It can be cancelled, its close
     * button is hidden, and OK only dismisses it without storing anything.
     */
    public Dialog createPolicyInfoDialog() {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.policy_dialog);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // no title dialog
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        d.show();
        d.getWindow().setAttributes(lp);

        TextView title1 = d.findViewById(R.id.title1);
        TextView title2 = d.findViewById(R.id.title2);

        TextView policy = d.findViewById(R.id.desc);
        FButton closeButton = d.findViewById(R.id.btn_close);
        FButton okButton = d.findViewById(R.id.btn_ok);

        title1.setTypeface(typeface);
        title2.setTypeface(typeface);

        final CharSequence messText = trimTrailingNewlines(
                Html.fromHtml(activity.getResources().getString(R.string.policy)));

        policy.setText(messText);
        policy.setTypeface(typeface);
        closeButton.setTypeface(typeface);
        okButton.setTypeface(typeface);

        closeButton.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.cancel();
            }
        });
        return d;
    }

    /**
     * A full-screen popup whose message and title views are shown only for non-empty strings, so a
     * null or empty value keeps that view in its layout state. With is_html, the text is parsed as
     * HTML and trailing newlines are removed. ico must be a drawable resource id. The dialog is
     * returned already shown.
     */
    public Dialog createPopupDialog(String title, String str, int ico, boolean is_html) {
        final Dialog d = new Dialog(activity, R.style.full_screen_dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.show_popup);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // no title dialog
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        d.show();
        d.getWindow().setAttributes(lp);

        if (str != null && str.length() > 0) {
            TextView message = d.findViewById(R.id.tv_text);
            message.setTypeface(typeface);
            message.setVisibility(View.VISIBLE);
            final CharSequence messText = is_html ? trimTrailingNewlines(
                    Html.fromHtml(str)) : str;
            message.setText(messText);
        }
        if (title != null && title.length() > 0) {
            TextView title2 = d.findViewById(R.id.tv_title);
            title2.setTypeface(typeface);
            title2.setVisibility(View.VISIBLE);
            title2.setText(title);
        }

        android.widget.ImageView img = d.findViewById(R.id.icon);
        img.setImageResource(ico);


        FButton okButton = d.findViewById(R.id.button_ok);
        okButton.setTypeface(typeface);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.cancel();
            }
        });
        return d;
    }


    /**
     * Shows the about screen, applies the shared typeface to its text views and fills in the
     * market name and a fixed version label.
     */
    public void showAboutDialog() {
        final Dialog d = new Dialog(activity, R.style.full_screen_dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.about);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // no title dialog
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        d.show();
        d.getWindow().setAttributes(lp);
        ((TextView) d.findViewById(R.id.tv_about1)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.tv_about2)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.tv_about3)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.tv_about4)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.tv_about5)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.tv_about6)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.tv_about7)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.tv_about8)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.market_name)).setTypeface(typeface);
        ((TextView) d.findViewById(R.id.market_name)).setText(getMarketName());
        ((TextView) d.findViewById(R.id.tv_about2)).setText("نسخه 3.1");

    }


    /**
     * Calls release on the shared player itself but leaves the App reference in place, unlike
     * releaseSounds.
     */
    public void releaseSoundPool() {
        SoundPlayer soundPlayer = App.getInstance().getSoundPlayer();
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    public void showMessage(String message, int duration) {
        showToast(context, message, duration);
    }

    /**
     * Inflates the app's own toast layout and uses it with the instance typeface. It shares
     * lastToast with the static showToast, so either one cancels the other's current toast. The
     * toast sits at the bottom center, 15 px above the edge.
     */
    public void showCustomToast(String text, int duration) {
        if (context == null || activity == null) {
            return;
        }
        if (lastToast != null) {
            lastToast.cancel();
        }
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView tview = layout.findViewById(R.id.toast_text);
        tview.setText(text);
        tview.setTypeface(typeface);

        lastToast = new Toast(context);
        lastToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 15);
        lastToast.setDuration(duration);
        lastToast.setView(layout);
        lastToast.show();

    }

    public boolean isAppInstalled(String packageName) {
        return isPackageInstalled(packageName, context);
    }

    /**
     * Defaults to 7. The stored value is decoded and parsed as an int, and a value that does not
     * parse also gives 7.
     */
    int getFreeItemsCount() {
        String val = "7";
        try {
            String str = settings.getString(ConfigUtils.encode("FreeItems"),
                    ConfigUtils.encode(val));
            str = ConfigUtils.decode(str);
            val = str;
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
        }
        int res;
        try {
            res = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
            res = 7;
        }
        return res;
    }


    /**
     * The same default and fallback of 7 as getFreeItemsCount, read from the "FreeItemsForAds" key
     * instead.
     */
    int getFreeItemsForAdsCount() {
        String str = "7";
        try {
            str = settings.getString(ConfigUtils.encode("FreeItemsForAds"),
                    ConfigUtils.encode(str));
            str = ConfigUtils.decode(str);

        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
        }
        int val;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
            val = 7;
        }
        return val;
    }
}
