/*
 * Pager adapter that builds a PhotoFullScreenFragment for each Item from its URL and user-photo
 * flag. FragmentStatePagerAdapter may destroy off-screen pages and ask getItem again. Each page is
 * therefore rebuilt only from its Item, so the Item list must stay in step with getCount.
 */
package taxi.city.citytaxiclient.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import taxi.city.citytaxiclient.fragments.PhotoFullScreenFragment;

public class PhotoFullScreenAdapter extends FragmentStatePagerAdapter {

    public static class Item {
        public String url;
        public boolean isUserAvatar;

        public Item(String url, boolean isUserAvatar) {
            this.url = url;
            this.isUserAvatar = isUserAvatar;
        }

        /**
         * The single-argument form sets the user-photo flag to false.
         */
        public Item(String url) {
            this.url = url;
            this.isUserAvatar = false;
        }
    }

    ArrayList<Item> items;

    public PhotoFullScreenAdapter(FragmentManager fm, ArrayList<Item> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        Item item = items.get(position);
        // Called by the pager each time it needs the page at this position, not only once.
        return PhotoFullScreenFragment.newInstance(item.url, item.isUserAvatar);
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
