// Stand-in for PhotoPicker's preview entry: shows a single photo (path or URL) in PhotoPagerActivity.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {

    public static void showSinglePic(Activity activity, String photo) {
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo);
        Intent intent = new Intent(activity, PhotoPagerActivity.class);
        intent.putStringArrayListExtra(PhotoPagerActivity.EXTRA_PHOTOS, photos);
        intent.putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, 0);
        activity.startActivity(intent);
    }
}
