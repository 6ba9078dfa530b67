/*
 * Holds one installed app's name, package, version and icon, and can be sorted by name or sent in
 * a Parcel. A Parcel carries the icon as the bitmap that getIconBitmap draws, so any kind of
 * Drawable can travel, but it comes back as a BitmapDrawable of the same pixels. writeToParcel and
 * CREATOR must keep the same field order.
 */
package com.mellatec.game.gamebooster.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of one installed app. Its natural order is A to Z by app name, ignoring case.
 */
public class AppData implements Parcelable, Comparable<AppData> {

    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable icon;

    /**
     * Draws the icon, whatever kind of Drawable it is, into a new bitmap of its own size.
     */
    public Bitmap getIconBitmap() {
        // Math.max(1, ...) is needed because a Drawable with no intrinsic size reports -1, and
        // createBitmap throws for a width or height below 1. Such an icon gives a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A Drawable paints into its bounds, so they are set to the whole canvas before draw. This
        // also changes the bounds of this shared icon object.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    @Override
    public int compareTo(AppData other) {
        // Throws NullPointerException if either appName is null.
        return appName.compareToIgnoreCase(other.appName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        // Bitmap is Parcelable, so the icon's pixels go into the parcel; a null icon throws in
        // getIconBitmap.
        dest.writeParcelable(getIconBitmap(), flags);
    }

    public static final Creator<AppData> CREATOR = new Creator<AppData>() {
        @Override
        public AppData createFromParcel(Parcel in) {
            AppData appData = new AppData();
            // Reads in exactly the order writeToParcel wrote. A change to one side without the
            // other misreads every later field.
            appData.appName = in.readString();
            appData.packageName = in.readString();
            appData.versionName = in.readString();
            appData.versionCode = in.readInt();
            Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            appData.icon = new BitmapDrawable(Resources.getSystem(), bitmap);
            return appData;
        }

        @Override
        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };
}
