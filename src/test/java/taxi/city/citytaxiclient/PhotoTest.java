/*
 * Opens the full-screen photo pager with a user photo path and a car photo path and checks the
 * pages it builds: the user photo comes first, there is no car page when its path is empty, and
 * the pager starts on the page extra. Each page is described as its url, the resource its drawable
 * came from and its bitmap width, which tells a server photo apart from the car placeholder.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhotoTest extends AppTestCase {

    static ViewPager open(String car) {
        Intent i = new Intent().putExtra("user_image_url", "/media/driver.png").putExtra("car_image_url", car)
                .putExtra("is_user_avatar", true).putExtra("page", 1);
        return (ViewPager) Robolectric.buildActivity(PhotoFullScreenActivity.class, i).setup().get().findViewById(R.id.image_viewPager);
    }

    /** The page's photo and where it came from: "url resId width" (server photos are 64 wide). */
    static String page(ViewPager pager, int page) throws Exception {
        // instantiateItem builds the page's fragment even when the pager has not shown that page.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        ImageView view = (ImageView) f.getView();
        waitFor(() -> view.getDrawable() != null);
        BitmapDrawable d = (BitmapDrawable) view.getDrawable();
        // getCreatedFromResId gives -1 for a bitmap not loaded from a resource, as for the server
        // photos expected below.
        return f.getArguments().getString("url") + " " + shadowOf(d).getCreatedFromResId() + " " + d.getBitmap().getWidth();
    }

    @Test
    public void pagesShowServerPhotosUserFirstOrPlaceholder() throws Exception {
        ViewPager pager = open("/media/car.png");
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(SERVER + "/media/driver.png -1 64", page(pager, 0));
        assertEquals(SERVER + "/media/car.png -1 64", page(pager, 1));

        // An empty car path leaves a single page, the user photo.
        assertEquals(1, open("").getAdapter().getCount());
        // A path the server doesn't serve falls back to the car drawable, which is 40 wide, while
        // the url still holds the requested path.
        assertEquals(SERVER + "/media/none.png " + R.drawable.car + " 40", page(open("/media/none.png"), 1));
    }
}
