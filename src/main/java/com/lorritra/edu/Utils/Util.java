/*
 * Static UI and image helpers that use the application context from App.instance(), so no Activity
 * reference is needed. It covers toasts, resource lookups, keyboard show and hide, themed Snackbar
 * messages, bitmap recoloring and conversion, and recursive enabling of a view tree. The resource
 * lookups catch exceptions and return a fallback ("", 0, black or an empty list) instead of
 * throwing. rotateAndSave reads an image from a content Uri and corrects its rotation through
 * rotateImage using the EXIF orientation tag. It then writes the image as JPEG to one fixed file
 * in the app's files directory, replacing the previous one.
 */
package com.lorritra.edu.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorritra.edu.App;
import com.lorritra.edu.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class Util {
    public static void showToast(String pMsg, int pDuration) {
        Toast.makeText(App.instance(), pMsg, pDuration).show();
    }

    /**
     * Null or empty messages are dropped without showing anything.
     */
    public static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Calls the two-argument overload directly, so unlike showToast(String) a message that
     * resolves to "" is not filtered out.
     */
    public static void showToast(int msgId) {
        showToast(getStringRes(msgId), Toast.LENGTH_SHORT);
    }

    /**
     * Any failure, such as Resources.NotFoundException for an unknown id, yields "" instead of an
     * exception.
     */
    public static String getStringRes(int pResourceId) {
        try {
            return App.instance().getResources().getString(pResourceId);
        } catch (Exception pException) {
            return "";
        }
    }

    public static int getIntRes(int pResourceId) {
        try {
            return App.instance().getResources().getInteger(pResourceId);
        } catch (Exception pException) {
            return 0;
        }
    }

    /**
     * getDimension returns pixels, so dividing by density converts back to dp, and the cast
     * truncates; e.g. 24dp on a density-2.0 screen gives 48px / 2.0 = 24. Any failure returns 0.
     */
    public static int getDimenRes(int pResourceId) {
        try {
            return (int) (App.instance().getResources().getDimension(pResourceId) / App.instance().getResources().getDisplayMetrics().density);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Always returns a list, empty when the lookup fails, so callers can iterate it without a null
     * check.
     */
    public static ArrayList<String> getStringArrayRes(int pResourceId) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            list.addAll(Arrays.asList(App.instance().getResources().getStringArray(pResourceId)));
        } catch (Exception pException) {
            pException.printStackTrace();
        }
        return list;
    }

    /**
     * An unknown color id falls back to Color.BLACK instead of throwing.
     */
    public static int getColorRes(int pResourceId) {
        try {
            return ContextCompat.getColor(App.instance(), pResourceId);
        } catch (Exception pException) {
            return Color.BLACK;
        }
    }

    /**
     * A null view is ignored, and any error from the input method service is only logged.
     */
    public static void hideKeyboard(View view) {

        if (view != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) App.instance().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The keyboard is requested only if the view actually took focus. SHOW_IMPLICIT lets the
     * system decline. The view must not be null, since requestFocus is called on it outside any
     * try.
     */
    public static void showKeyboard(View view) {
        boolean result = view.requestFocus();

        if (result) {
            InputMethodManager inputMethodManager = (InputMethodManager) App.instance().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * LightingColorFilter multiplies each RGB channel by mColor's channel (scaled to 0–1) and then
     * adds the add color, here 1, which raises only blue by one step. So a white pixel with mColor
     * red becomes red, and black stays black. Alpha is not touched, so transparent areas stay
     * transparent.
     */
    public static Bitmap changeImageColor(Bitmap sourceBitmap, int mColor) {

        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint mPaint = new Paint();
        ColorFilter filter = new LightingColorFilter(mColor, 1);
        mPaint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, mPaint);

        return resultBitmap;
    }


    public static Drawable covertBitmapToDrawable(Context context, Bitmap mBitmap) {
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new bitmap of
     * its intrinsic size, which must be positive, because createBitmap rejects the -1 that
     * size-less drawables report.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds, draw would paint nothing into the canvas; setting them to the full
        // bitmap makes the drawable fill it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Throws on any I/O or decoding failure, so callers must handle exceptions. The returned file
     * is always the same path.
     */
    public static File rotateAndSave(Uri selectedImageUri) throws Exception {

        // The fixed file name means each call overwrites the previously saved picture.
        File SD = new File(App.instance().getFilesDir(), "UserPic.jpg");
        ParcelFileDescriptor parcelFileDescriptor =
                App.instance().getContentResolver().openFileDescriptor(selectedImageUri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        // BitmapFactory does not apply the EXIF orientation, so the tag is read separately below
        // and the rotation is done by hand.
        Bitmap original = BitmapFactory.decodeFileDescriptor(fileDescriptor);

        ExifInterface exif;

        // ExifInterface can read from an InputStream only from API 24 (N). Older versions need a
        // file path, which BitmapUtils.getFilePathFromUri resolves from the Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream inputStream = App.instance().getContentResolver().openInputStream(selectedImageUri);
            exif = new ExifInterface(inputStream);
        } else {
            exif = new ExifInterface(BitmapUtils.getFilePathFromUri(App.instance(), selectedImageUri));
        }
        // A missing tag gives ORIENTATION_UNDEFINED. That value, and the flip or transpose values,
        // fall into the default branch and leave the image unrotated.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Bitmap bmRotated;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmRotated = rotateImage(original, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmRotated = rotateImage(original, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmRotated = rotateImage(original, 270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                bmRotated = original;
        }

        // Encoding to memory first, as JPEG at quality 90, means the old file is deleted only
        // after compression has succeeded.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmRotated.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] bitmapdata = bos.toByteArray();
        if (SD.exists()) {
            SD.delete();
        }

        FileOutputStream fos = new FileOutputStream(SD);

        fos.write(bitmapdata);
        fos.flush();
        fos.close();
        return SD;
    }

    /**
     * createBitmap with a rotation matrix computes the new bounds, so 90 degrees on a 400x300
     * image gives 300x400. filter=true smooths the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Null or empty messages show nothing. The bar uses the background Constants.THEME_VALUE and
     * white text, and any error while building it is only logged.
     */
    public static void showMessage(View rootView, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            view.setBackgroundColor(Constants.THEME_VALUE);
            // R.id.snackbar_text is the material library's id for the Snackbar's message TextView.
            final TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        } catch (Exception pEx) {
            pEx.printStackTrace();
        }
    }

    public static void showMessage(View rootView, int messageId) {
        // An invalid messageId throws here, before reaching the try block in the String overload.
        showMessage(rootView, rootView.getContext().getString(messageId));
    }

    /**
     * Walks the tree depth-first and sets every view to the same state. Each recursive call has
     * its own try, so an exception in one child's subtree is logged and the remaining siblings are
     * still processed.
     */
    public static void setViewAndChildrenEnabled(View view,
                                                 boolean enabled) {
        try {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                    View child = viewGroup.getChildAt(idx);
                    setViewAndChildrenEnabled(child, enabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
