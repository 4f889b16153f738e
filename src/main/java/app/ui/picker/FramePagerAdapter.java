package app.ui.picker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the sticker panel, one fragment per pack. A downloaded pack's page carries its folder
 * name as title; pages are cleared and rebuilt when the packs change.
 */
public class FramePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FramePagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment) {
        addTitledFragment(fragment, null);
    }

    public void addTitledFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
    }

    /** The page of the pack of that title, or -1. */
    public int findPosition(String title) {
        return titles.indexOf(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /** Every page is rebuilt after a change. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
