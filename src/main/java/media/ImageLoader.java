package media;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads an ad image with Glide: the given URL when there is one, falling back to the bundled asset
 * if it fails; the bundled asset when there is none.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(ImageView view, String url, String assetName) {
        RequestManager glide = Glide.with(view.getContext().getApplicationContext());
        String asset = "file:///android_asset/" + assetName;
        if (url != null && !url.isEmpty()) {
            glide.load(url).error(glide.load(asset)).into(view);
        } else {
            glide.load(asset).into(view);
        }
    }
}
