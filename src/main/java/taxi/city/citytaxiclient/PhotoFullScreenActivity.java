/*
 * Shows up to two photos, a user photo and a car photo, full screen in a swipeable pager, taking
 * their URLs from the launching Intent. The is_user_avatar flag decides which photo comes first.
 * Empty or missing URLs are skipped, so the pager may hold zero, one or two pages. The pager then
 * opens at the "page" extra, which indexes into this built order.
 */
package taxi.city.citytaxiclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import taxi.city.citytaxiclient.adapters.PhotoFullScreenAdapter;
import taxi.city.citytaxiclient.utils.ZoomOutPageTransformer;

public class PhotoFullScreenActivity extends AppCompatActivity {

    ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_full_screen);

        Intent intent = getIntent();
        String userUrl = intent.getStringExtra("user_image_url");
        String carUrl = intent.getStringExtra("car_image_url");
        boolean isUserAvatar = intent.getBooleanExtra("is_user_avatar", false);

        viewPager = (ViewPager) findViewById(R.id.image_viewPager);


        ArrayList<PhotoFullScreenAdapter.Item> items = new ArrayList<>();
        // The flag puts the user photo first when true, and the car photo first otherwise.
        if (isUserAvatar) {
            if (userUrl != null && !userUrl.equals("")) {
                if (!userUrl.startsWith("http")) {
                    // URLs not starting with "http" are treated as server-relative. A base of the
                    // form "<root>/api/v1/" becomes "<root>" and the path is appended as is, so
                    // the relative path must bring its own leading slash.
                    userUrl = getString(R.string.api_url_path).replace("/api/v1/", "") + userUrl;
                }
                // The boolean passed to each Item marks the user photo as true and the car photo
                // as false, whichever comes first.
                items.add(new PhotoFullScreenAdapter.Item(userUrl, true));
            }
            if (carUrl != null && !carUrl.equals("")) {
                if (!carUrl.startsWith("http")) {
                    carUrl = getString(R.string.api_url_path).replace("/api/v1/", "") + carUrl;
                }
                items.add(new PhotoFullScreenAdapter.Item(carUrl, false));
            }
        } else {
            if (carUrl != null && !carUrl.equals("")) {
                if (!carUrl.startsWith("http")) {
                    carUrl = getString(R.string.api_url_path).replace("/api/v1/", "") + carUrl;
                }
                items.add(new PhotoFullScreenAdapter.Item(carUrl, false));
            }
            if (userUrl != null && !userUrl.equals("")) {
                if (!userUrl.startsWith("http")) {
                    userUrl = getString(R.string.api_url_path).replace("/api/v1/", "") + userUrl;
                }
                items.add(new PhotoFullScreenAdapter.Item(userUrl, true));
            }
        }

        PhotoFullScreenAdapter adapter = new PhotoFullScreenAdapter(getSupportFragmentManager(), items);


        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Defaults to page 0 when no "page" extra is given.
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));

    }
}
