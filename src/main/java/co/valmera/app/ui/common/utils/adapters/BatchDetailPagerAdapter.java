package co.valmera.app.ui.common.utils.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager: fragments in the order they are added, and their titles. Titles are kept
 * in their own list, so a screen may add the titles first and the fragments after
 * (addTitle/addFragment) or both at once (addFragment with a title).
 */
public class BatchDetailPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public BatchDetailPagerAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * The fragment a FragmentManager restored for the page at position of the pager with id
     * pagerId, or null. FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
     */
    @Nullable
    public static Fragment findFragment(@NonNull FragmentManager fm, int pagerId, int position) {
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    @Nullable
    public static Fragment findExistingFragment(@NonNull FragmentManager fm, int pagerId, int position) {
        return findFragment(fm, pagerId, position);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    public void addFragment(Fragment fragment, @Nullable String title) {
        fragments.add(fragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    public void addTab(Fragment fragment, @Nullable String title) {
        addFragment(fragment, title);
    }

    public void addPage(Fragment fragment, @Nullable String title) {
        addFragment(fragment, title);
    }

    public void addTitle(@Nullable String title) {
        titles.add(title);
        notifyDataSetChanged();
    }

    /** Replaces every title, e.g. to show counts that changed. */
    public void setTitles(@NonNull List<String> newTitles) {
        titles.clear();
        titles.addAll(newTitles);
        notifyDataSetChanged();
    }

    /** The position of the page with this title, or -1 when no page has it. */
    public int positionOf(@Nullable String title) {
        return titles.indexOf(title);
    }

    public int getPageIndex(@Nullable String title) {
        return positionOf(title);
    }

    public int getPageTag(@Nullable String title) {
        return positionOf(title);
    }

    public int getTabTag(@Nullable String title) {
        return positionOf(title);
    }

    public int positionOfTitle(@Nullable String title) {
        return positionOf(title);
    }

    /** The position of the page with this title, or -1. */
    public int getFragment(@Nullable String title) {
        return positionOf(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position >= 0 && position < titles.size() ? titles.get(position) : null;
    }
}
