/*
 * Static helpers used across the app: input checks, browser and photo-picker intents, group titles
 * built from the database's reactive queries, bitmap shaping, rendering of a profile share card,
 * date and number formatting, gender mapping to and from localized labels, and turning Retrofit
 * errors into user-facing strings. getGroupTitle prefers a stored display name and falls back to
 * formGroupTitle, which joins the other members' screen names. prepareShareProfile builds and
 * measures an off-screen 640 by 640 card, and getBitmapFromView then lays it out and draws it, so
 * the two are called in that order. The class has no fields; each method works only on its
 * arguments.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.views.CustomFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import retrofit.RetrofitError;

import rx.Observable;
import rx.functions.Func1;

public class Utils {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Utils() {
    }

    /**
     * The whole string must match the platform e-mail pattern, so leading or trailing spaces fail.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A null url does nothing; resolveActivity is checked first because startActivity throws when
     * no app handles the view intent.
     */
    public static void openUrlInBrowser(Context context, String url) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(intent);
        }
    }

    /**
     * Emits the group's displayName when the group query yields one and otherwise switches to
     * formGroupTitle, so the caller gets a single title stream either way.
     */
    public static Observable<String> getGroupTitle(final IDeemeDatabase database, final UUID groupId,
                                                   final UUID userId) {
        return database.queryUserGroup(groupId).flatMap(new Func1<Group, Observable<String>>() {

            @Override
            public Observable<String> call(Group group) {
                if (group != null && group.displayName != null) {
                    return Observable.just(group.displayName);
                } else {
                    return formGroupTitle(database, groupId, userId);
                }
            }
        });
    }

    /**
     * Masks the input to the oval inscribed in its bounds; a square input gives a circle. The red
     * oval is only a mask: with SRC_IN, source pixels are kept only where the destination already
     * has alpha. The input bitmap is recycled, so callers must not use it afterwards; the result
     * is a new ARGB_8888 bitmap of the same size.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears to fully transparent so the area outside the oval stays empty after the masked
        // draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // Set only after the oval is drawn, so that the next draw shows bitmap pixels only inside
        // the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }

    /**
     * Joins the screen names of all members except userId with ", " in query order. Example:
     * members A (id1), B (id2) and C (id3) with userId id2 give "A, C". An empty list, or one
     * holding only userId, gives the empty string.
     */
    public static Observable<String> formGroupTitle(final IDeemeDatabase database, final UUID groupId,
                                                    final UUID userId) {
        return database.queryGroupUsers(groupId).flatMap(new Func1<List<User>, Observable<String>>() {
            @Override
            public Observable<String> call(List<User> users) {
                String title = "";
                for (int i = 0; i < users.size(); i++) {
                    if (!users.get(i).id.equals(userId)) {
                        // The separator goes only between names, so the title never starts with a
                        // comma.
                        if (title.length() != 0) {
                            title += ", ";
                        }
                        title += users.get(i).screenName;
                    }
                }
                return Observable.just(title);
            }
        });
    }

    /**
     * Builds the share card with a Drawable photo. With a non-null root, View.inflate attaches the
     * layout to frameLayout and returns that root, so item is the 640 by 640 frame itself.
     */
    public static View prepareShareProfile(Context context, User user, Drawable drawable) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(640, 640);
        frameLayout.setLayoutParams(params);


        final View item = View.inflate(context, R.layout.item_profile_share, frameLayout);
        item.setLayoutParams(params);

        CustomFontTextView screenName = (CustomFontTextView) item.findViewById(R.id.screen_name);
        TextView username = (TextView) item.findViewById(R.id.username);
        CircleImageView photo = (CircleImageView) item.findViewById(R.id.user_photo);

        username.setText(user.username);
        screenName.setText(user.screenName);
        photo.setImageDrawable(drawable);
        // Measuring here sets the measured width that getBitmapFromView uses for both sides of the
        // bitmap; the view is not laid out yet.
        frameLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return item;
    }

    /**
     * Same card as the Drawable overload, but with a Bitmap photo; for verified users a verified
     * icon is drawn after the screen name.
     */
    public static View prepareShareProfile(Context context, User user, Bitmap bitmap) {
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(640, 640);
        frameLayout.setLayoutParams(params);

        final View item = View.inflate(context, R.layout.item_profile_share, frameLayout);
        item.setLayoutParams(params);

        CustomFontTextView screenName = (CustomFontTextView) item.findViewById(R.id.screen_name);
        TextView username = (TextView) item.findViewById(R.id.username);
        CircleImageView photo = (CircleImageView) item.findViewById(R.id.user_photo);

        username.setText(user.username);

        SpannableString ss = new SpannableString(user.screenName);
        if (user.isVerified) {
            // Four spaces are appended so the icon span has characters to cover; the span covers
            // the second space (screenName.length()+1 up to +2), leaving one space as a gap.
            // Example: "Ann" becomes "Ann    " with the icon over index 4.
            String text = user.screenName + "    ";
            ss = new SpannableString(text);
            final Drawable myIcon = ContextCompat.getDrawable(context, R.drawable.ic_verified_96);
            // The icon is fixed at 30 by 30 pixels whatever the text size.
            myIcon.setBounds(0, 0, 30, 30);
            ImageSpan imagespan = new ImageSpan(myIcon, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    Drawable b = getDrawable();
                    canvas.save();
                    int transY = bottom - b.getBounds().bottom;
                    transY = transY - (paint.getFontMetricsInt().descent + 10);
                    canvas.translate(x, transY);
                    b.draw(canvas);
                    canvas.restore();
                }
            };
            ss.setSpan(imagespan, user.screenName.length() + 1, user.screenName.length() + 2, 0);
        }

        screenName.setText(ss);
        photo.setImageBitmap(bitmap);

        frameLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return item;
    }

    /**
     * Renders a measured view into a square bitmap whose side is the measured width, after laying
     * the view out at that size. measure must have run first, as in prepareShareProfile; with a
     * measured width of zero, createBitmap throws.
     */
    public static Bitmap getBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredWidth(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredWidth());
        v.draw(c);
        return b;
    }

    /**
     * Formats in UTC, so the Z offset part is always +0000.
     */
    public static String dateToISO8601(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Values up to 999 come back unchanged, thousands as whole "k" and millions as "M" with one
     * decimal, using DecimalFormat's half-even rounding. Example: 1500 gives count 1.5 and then
     * "2k"; 999,500 gives count 999.5, still below 1000, and so "1000k"; 1,250,000 gives 1.25 and
     * then "1.2M".
     */
    public static String numberToK(long number) {

        String str;
        if (number > 999) {
            float count = number / (float) 1000;

            if (count < 1000) {
                DecimalFormat df = new DecimalFormat("#k");
                str = df.format(count);
            } else {
                DecimalFormat df = new DecimalFormat("#.#M");
                str = df.format(number / (float) 1000000);
            }
        } else {
            // return number (if it's 999 or lower)
            str = String.valueOf(number);
        }
        return str;
    }

    /**
     * Upper-cases the first character using the default locale; empty input is returned unchanged
     * and null throws.
     */
    public static String capitalizeFirstLetter(String original) {
        if (original.length() == 0)
            return original;
        return original.substring(0, 1).toUpperCase(Locale.getDefault()) + original.substring(1);
    }

    /**
     * Maps the stored codes "m" and "f" to localized labels; null or any other code gives the
     * empty string.
     */
    public static String getGenderTitle(Context context, String gender) {
        if (gender == null) return "";
        switch (gender) {
            case "m":
                return context.getString(R.string.text_male);
            case "f":
                return context.getString(R.string.text_female);
            default:
                return "";
        }
    }

    /**
     * Reverses getGenderTitle by comparing against the labels in the current language, so it
     * matches only text produced in that language; anything else, null included, gives null.
     */
    public static String convertGender(Context context, String gender) {
        if (context.getString(R.string.text_male).equals(gender)) {
            return "m";
        } else if (context.getString(R.string.text_female).equals(gender)) {
            return "f";
        }
        return null;
    }

    /**
     * month is zero-based as Calendar expects, so 0 is January. The fields are set on the current
     * time, and only the date part reaches the yyyy-MM-dd output. Out-of-range values roll over
     * because Calendar is lenient by default.
     */
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * Parses date with the caller's pattern and rewrites it as yyyy-MM-dd. Null input gives the
     * empty string, but unparsable input gives null after the stack trace is printed, so callers
     * must handle both results.
     */
    public static String formatDate(String date, String formatIn) {
        if (date == null) return "";
        SimpleDateFormat format = new SimpleDateFormat(formatIn, Locale.getDefault());
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date1 = format.parse(date);
            return format2.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a chooser for picking an image from the gallery, with camera capture offered as an
     * extra initial option. For a camera result the image is written to the EXTRA_OUTPUT file, not
     * returned in the result intent.
     */
    public static Intent getPhotoPickerIntent(Context context) {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(context.getExternalCacheDir() + "temp_file.jpg")));
        String title = context.getString(R.string.text_select_or_take_photo);
        Intent chooser = Intent.createChooser(galleryIntent, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCaptureIntent});
        return chooser;
    }

    /**
     * Shows a short snackbar on the activity's content root view.
     */
    public static void onNetworkFailure(BaseActivity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.error_network_failure), Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Reads in 1 KB chunks until read returns -1, then closes the stream. On IOException an empty
     * array is returned, so an empty result can mean an empty stream or a failed read.
     */
    public static byte[] toByteArray(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;
            while ((len = inputStream.read(buffer, 0, bufferSize)) >= 0) {
                byteBuffer.write(buffer, 0, len);
            }

            inputStream.close();
            return byteBuffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }


    /**
     * Parses the pattern that dateToISO8601 writes, with numeric offsets such as +0000. Because
     * date starts as new Date(), a parse failure returns the current time instead of failing.
     */
    public static long stringToMillis(String dateInString) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Date date = new Date();

        try {
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Universal Image Loader options that skip the memory and disk caches and apply the EXIF
     * orientation.
     */
    public static DisplayImageOptions getImageOptionsWithoutCache() {
        return new DisplayImageOptions.Builder().cacheInMemory(false).considerExifParams(true).cacheOnDisk(false).build();
    }

    /**
     * Masks off the alpha byte and prints the RGB part as six uppercase hex digits. Example:
     * 0x80FF8800 gives "#FF8800".
     */
    public static String intToStringColor(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Logs at error level, then returns "true" or "false" for whether the calling thread runs the
     * main looper.
     */
    public static String isUiThread(String tag) {
        Log.e(tag, (Looper.myLooper() == Looper.getMainLooper()) + "");
        return (Looper.myLooper() == Looper.getMainLooper()) + "";
    }


    /**
     * A network failure maps to the network message. Otherwise the body is read as ServerError,
     * and the first entry with a non-empty message list is used: its key is looked up as a string
     * resource name. If no entry has messages the result is the empty string; a missing response
     * or body gives error_unknown. The map's iteration order decides which entry wins when several
     * have messages.
     */
    public static String getError(Context context, RetrofitError error) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return context.getString(R.string.error_network_failure);
        } else {
            ServerError serverError = (ServerError) error.getBodyAs(ServerError.class);
            if (error.getResponse() != null && serverError != null) {
                for (Map.Entry<String, List<String>> entry : serverError.errors.entrySet()) {
                    if (!entry.getValue().isEmpty()) {
                        // getIdentifier returns 0 when no string resource has that name, which
                        // switches to the unknown-error text.
                        int id = context.getResources().getIdentifier(entry.getKey(), "string", context.getPackageName());
                        if (id == 0) id = R.string.error_unknown;
                        return context.getString(id);
                    }
                }
                return "";
            } else {
                return context.getString(R.string.error_unknown);
            }
        }
    }

}
