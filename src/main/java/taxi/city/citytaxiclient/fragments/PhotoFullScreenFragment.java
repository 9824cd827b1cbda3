/*
 * Returns an empty ImageView at once and fills it from a background download. newInstance puts the
 * URL and the avatar flag into the arguments that onCreateView reads.
 */
package taxi.city.citytaxiclient.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import taxi.city.citytaxiclient.R;

/**
 * One photo, loaded from its URL; a person or car placeholder when it can't be loaded.
 */
public class PhotoFullScreenFragment extends Fragment {

    public static PhotoFullScreenFragment newInstance(String url, boolean isUserAvatar) {
        PhotoFullScreenFragment fragment = new PhotoFullScreenFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("is_user_avatar", isUserAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView imageView = new ImageView(getActivity());
        final String url = getArguments().getString("url");
        // The avatar flag picks the user picture; otherwise the car picture is used.
        final int placeholder = getArguments().getBoolean("is_user_avatar") ? R.drawable.user : R.drawable.car;
        // The download runs off the main thread, where Android forbids network access.
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                // Views may only be changed on the main thread, so the result is posted to its
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            imageView.setImageBitmap(loaded);
                        } else {
                            imageView.setImageResource(placeholder);
                        }
                    }
                });
            }
        }.start();
        return imageView;
    }
}
