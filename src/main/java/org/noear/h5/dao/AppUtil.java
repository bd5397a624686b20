/*
 * Static helpers that an HTML-shell activity uses for device and UI chores: unit conversion,
 * toasts, view visibility, intents for links, sharing, email and external components, permission
 * checks, screenshots saved to the gallery, input dialogs and a night-mode overlay. All
 * user-facing labels are read through Settings.getSetting with "lang_" keys, so Settings.loadPrefs
 * must already have run. The methods keep two pieces of shared state: a display density that is
 * cached on first use, and one reused Toast. Dialog results go back through TwoArgCallback, whose
 * first argument tells whether the user confirmed.
 */
package org.noear.h5.dao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.noear.h5.App;
import org.noear.h5.callback.TwoArgCallback;
import org.noear.h5.controller.WebActivity;
import org.noear.h5.listener.H5WebView;

public final class AppUtil
{
    /**
     * Converts dp to pixels and rounds to the nearest integer by adding 0.5 before truncating. For
     * example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
     */
    public static int dpToPx(float dpValue) {
        // Density is read from resources only while the cached value is still zero, so later calls
        // skip the lookup.
        if (0f == density) {
            density = App.getInstance().getResources().getDisplayMetrics().density;
        }
        return (int) (dpValue * density + 0.5f);
    }
    /**
     * 创建边距
     *
     * @return
     */
    private static LinearLayout.LayoutParams createMarginParams() {
        // Full width and content height, with 22dp side margins, so dialog inputs do not touch the
        // dialog edges.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(AppUtil.dpToPx(22), 0, AppUtil.dpToPx(22), 0);

        return params;
    }

    /**
     * 是否为主页地址
     *
     * @param url
     * @return
     */
    public static Boolean isHomeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The marker must follow a scheme of 1 to 9 characters, for example index 5 after "https".
        // A match at index 0 (no scheme) or deep in the path does not count as the home page.
        int idx1 = url.indexOf("://h5.example");

        return idx1 > 0 && idx1 < 10;
    }

    /**
     * 启动地址
     *
     * @param activity
     */
    public static void openUrlDirect(Activity activity, String url) {
        // Unlike openUrl, only a missing handler is swallowed here; other exceptions propagate to
        // the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * 启动地址
     *
     * @param activity
     */
    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Any failure, including a missing handler, is ignored, so the call silently does nothing.
        try {
            activity.startActivity(it);
        } catch (Exception ex) {
        }
    }

    /**
     * 提示窗口静太
     */
    static Toast toast = null;
    /**
     * Zero means not yet measured; dpToPx fills it in.
     */
    static float density = 0.0F;

    /**
     * 提示一个窗口（防程多）
     *
     * @param message
     */
    public static void showToast(String message) {
        if (message == null) {
            return;
        }

        // One Toast is reused, so rapid calls replace the visible text rather than queueing many
        // popups.
        if (toast == null) {
            toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * 设置视图为可见
     *
     * @param items
     */
    public static void setViewsVisible(Boolean visible, View... items) {
        // Visibility is never INVISIBLE here: hidden views use GONE and give up their layout
        // space. A null visible value would throw on unboxing.
        if (visible) {
            showViews(items);
        } else {
            hideViews(items);
        }
    }

    /**
     * 显示一组视图
     *
     * @param views
     */
    public static void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏一组视图
     *
     * @param views
     */
    public static void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 是否已连接wifi网路
     *
     * @return
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, which counts as not on Wi-Fi.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 请求权限
     *
     * @param act
     * @param requestCode
     * @param perms
     * @return
     */
    public static boolean requestPermission(Activity act, final int requestCode, String... perms) {
        // Returns true when the caller may proceed now. On a false result, the answer arrives
        // later through the activity's permission callback with requestCode.
        boolean isOk = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission decides the outcome, so perms must hold at least one
            // entry. When it is missing, the whole array is requested.
            int check = act.checkSelfPermission(perms[0]);
            if (check != PackageManager.PERMISSION_GRANTED) {
                act.requestPermissions(perms, requestCode);
            } else {
                isOk = true;
            }
        } else {
            // Below Android M, permissions are granted at install, so no runtime check is needed.
            isOk = true;
        }

        return isOk;
    }

    /**
     * 两个输入框确认对话框
     *
     * @param activity
     */
    public static void showTwoInputDialog(final WebActivity activity, final TwoArgCallback<Boolean, String[]> callback) {
        final EditText user = new EditText(activity);
        user.setHint(Settings.getSetting("lang_10"));

        final EditText pwd = new EditText(activity);
        pwd.setHint(Settings.getSetting("lang_11"));
        // The class and variation flags are combined so the second field masks its text as a
        // password.
        pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(user, AppUtil.createMarginParams());
        layout.addView(pwd, AppUtil.createMarginParams());

        new AlertDialog.Builder(activity)
                .setTitle(Settings.getSetting("lang_12"))
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(Settings.getSetting("lang_13"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm passes both field values in order {first field, second field},
                        // while cancel passes a null array, so callbacks must check the flag
                        // before reading it.
                        callback.accept(true, new String[]{user.getText().toString(), pwd.getText().toString()});
                    }
                })
                .setNegativeButton(Settings.getSetting("lang_14"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.accept(false, null);
                    }
                })
                .show();
    }

    /**
     * 保存截屏
     *
     * @param webView
     */
    public static void saveScreenshot(final H5WebView webView) {
        // The screenshot is taken only if storage permission is already held. Otherwise the
        // permission prompt is shown with code 127 and nothing is saved on this call.
        if (requestPermission(webView.activity, 127, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(Settings.getSetting("lang_7"));
            // The capture is delayed 100 ms so the progress toast is posted before the page
            // drawing work runs on the UI thread.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Picture picture = webView.capturePicture();
                    Bitmap bitmap = null;
                    // An empty picture, with zero width or height, leaves bitmap null and shows
                    // the failure message instead of saving.
                    if (picture.getWidth() > 0 && picture.getHeight() > 0) {
                        bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        picture.draw(canvas);
                    }

                    if (bitmap == null) {
                        showToast(Settings.getSetting("lang_8"));
                    } else {
                        Context context = webView.activity;

                        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, Settings.getSetting("lang_0"), Settings.getSetting("lang_0"));
                        // The broadcast asks the media scanner to rescan external storage so the
                        // gallery shows the new image.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));//更新图库

                        showToast(Settings.getSetting("lang_9"));
                    }
                }
            }, 100);
        }
    }

    /**
     * 分享文本
     *
     * @param activity
     * @param title
     * @param desc
     */
    public static void shareText(Activity activity, String title, String desc) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // The shared text is built as 《title》，desc。 followed by the "lang_15" suffix.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "《" + title + "》，" + desc + "。" + Settings.getSetting("lang_15"));
        shareIntent.setType("text/plain");

        activity.startActivity(Intent.createChooser(shareIntent, Settings.getSetting("lang_16")));
    }

    /**
     * 分享（标题、描述、链接、图片、来源）
     */
    public static void shareText(H5WebView webView, String title, String desc, String url, String image, String site) {
        // Link, image and site are appended to the description separated by spaces. Java string
        // concatenation turns any null among them into the text "null".
        shareText(webView.activity, title, desc + " " + url + " " + image + " " + site);
    }

    /**
     * 总是将内容复制到剪帖板
     *
     * @param url
     */
    public static void copyToClipboard(String url) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", url);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 创建输入框对话框
     *
     * @param context
     * @param title
     * @param message
     * @param defaultInput
     * @param isInputCancelable
     * @param positiveText
     * @param negativeText
     * @param callback
     */
    public static void showInputDialog(final Context context, final String title, final String message, final String defaultInput, final boolean isInputCancelable, final String positiveText, final String negativeText, final TwoArgCallback<Boolean, String> callback) {
        showInputDialog(context, title, message, defaultInput, isInputCancelable, positiveText, null, negativeText, callback);
    }

    /**
     * 创建输入框对话框
     *
     * @param context
     * @param title
     * @param message
     * @param defaultInput
     * @param isInputCancelable
     * @param positiveText
     * @param neutralText
     * @param negativeText
     * @param callback
     */
    public static void showInputDialog(final Context context, final String title, final String message, final String defaultInput, final boolean isInputCancelable, final String positiveText, final String neutralText, final String negativeText, final TwoArgCallback<Boolean, String> callback) {
        // The input field is created in every case, but it is only placed in the dialog when
        // isInputCancelable is true. Otherwise confirm always reports an empty string.
        final EditText input = new EditText(context);
        input.setTextIsSelectable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Results are (true, text) for confirm, (false, "") for the negative
                        // button and (false, "mid") for a custom neutral button. Callers tell the
                        // two false cases apart by the string.
                        callback.accept(true, input.getText().toString());
                    }
                });

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.accept(false, "");
                }
            });
        }

        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.accept(false, "mid");
                }
            });
        }

        if (isInputCancelable) {
            if (defaultInput != null) {
                input.setText(defaultInput);
            }

            if (TextUtils.isEmpty(neutralText)) {
                // A neutral "clear" button is added with a null listener as a placeholder; its
                // real handler is attached after show().
                builder.setNeutralButton(Settings.getSetting("lang_38"), null);
            }

            input.setSingleLine(true);

            LinearLayout layout = new LinearLayout(context);
            layout.addView(input, createMarginParams());

            builder.setView(layout);

        }

        AlertDialog dialog = builder.create();
        // getButton only returns the button once the dialog has been shown, so the neutral handler
        // must be wired after this call.
        dialog.show();

        if (isInputCancelable && TextUtils.isEmpty(neutralText)) {
            Button btnMid = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            // Setting the listener directly on the Button, rather than through the builder, clears
            // the input without dismissing the dialog.
            btnMid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setText("");
                }
            });
        }
    }

    /**
     * 发送邮件
     *
     * @param activity
     * @param address
     */
    public static void sendEmail(Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});//接收人
        intent.putExtra(Intent.EXTRA_SUBJECT, "");//主题
        intent.putExtra(Intent.EXTRA_TEXT, "");//正文
        // The chooser lets the user pick the mail app, with the recipient filled in and the
        // subject and body left empty.
        activity.startActivity(Intent.createChooser(intent, Settings.getSetting("lang_6")));
    }






    /**
     * 启动外部应用
     *
     * @param uri
     * @param activity
     */
    public static void openUri(Activity activity, String uri) {
        openUrlDirect(activity, uri);
    }

    /**
     * 启动外部组件
     *
     * @param webView
     * @param action
     */
    public static void launchAddin(H5WebView webView, String action, String packageName, String className, String port, String param){

        //打开界面
        try {
            Intent intent = new Intent(action);
            intent.setClassName(packageName, className);

            // The param argument holds "key=value" pairs separated by semicolons. For example,
            // "a=1;b;c=2=3" passes only a=1, because entries without exactly one '=' are skipped.
            // Values are always added as strings.
            String[] ps = param.split(";");
            for (String p : ps) {
                String[] kv = p.split("=");
                if (kv.length == 2) {
                    intent.putExtra(kv[0], kv[1]);
                }
            }

            // Result code 911 lets the activity recognise the reply from the launched component.
            webView.activity.startActivityForResult(intent, 911);
        } catch (Exception ex) {
            // Any failure, such as an unknown component or a null param, falls back to a per-port
            // script stored under "txt:addin:alert:" + port. The script is run only when it is
            // longer than 4 characters.
            String script = BrowserStore.getValue("txt:addin:alert:" + port);
            if (script.length() > 4) {
                webView.runScript(script);
            }
        }
    }






    public static void setBlackMode(final WebActivity activity) {
        // Night mode is on only when the stored value is exactly "1"; a missing setting reads as
        // "" and means off.
        boolean isBlack = Settings.getSetting("sys_night_mode").equals("1");

        if (isBlack) {
            // The overlay is created only once and kept on the activity, so repeated calls in
            // night mode do not stack several dim layers.
            if (activity.nightOverlay == null) {
                activity.nightOverlay = new LinearLayout(activity);
                // A semi-transparent dark layer over the entire decor frame dims all content
                // beneath it.
                activity.nightOverlay.setBackgroundColor(Color.parseColor("#99000000"));
                activity.getDecorFrame().addView(activity.nightOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(Color.parseColor("#99000000"));
            }
        } else {
            if (activity.nightOverlay != null) {
                activity.getDecorFrame().removeView(activity.nightOverlay);
                // The reference is cleared so a later switch back to night mode builds a fresh
                // overlay.
                activity.nightOverlay = null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Restores the status bar from the "app_ui_stbar" setting, falling back to grey.
                activity.getWindow().setStatusBarColor(Settings.getColorSetting("app_ui_stbar", "#888888"));
            }
        }
    }
}
