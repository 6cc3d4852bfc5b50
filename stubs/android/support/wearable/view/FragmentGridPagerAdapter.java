/*
 * Stand-in for the Wear UI support library: FragmentGridPagerAdapter. Supplies the pages of a
 * GridViewPager as android.app.Fragments arranged in rows, each row with its own number of
 * columns. The adapter asks getFragment once per position; the fragment is added to the pager
 * (tagged by pager id, row and column), detached when it leaves the pager's window of kept pages,
 * attached again when it comes back, and removed when the pager drops the adapter.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FragmentGridPagerAdapter {

    private final FragmentManager fragmentManager;
    private final Map<Long, Fragment> fragments = new HashMap<Long, Fragment>();
    private FragmentTransaction transaction;

    public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment of a page; called once per position while this adapter is on a pager. */
    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** The image shown behind a page, or null for none. */
    public ImageReference getBackground(int row, int column) {
        return null;
    }

    /** The fragment this adapter has put at a position, or null if that page was never shown. */
    public Fragment findExistingFragment(int row, int column) {
        return fragments.get(key(row, column));
    }

    // ---- used by GridViewPager --------------------------------------------------------------

    /** Adds or re-attaches the page's fragment in the container; null if the adapter has none. */
    Fragment attachPage(ViewGroup container, int row, int column) {
        Long key = key(row, column);
        Fragment fragment = fragments.get(key);
        String tag = tag(container.getId(), row, column);

        if (fragment == null) {
            // A fragment the manager restored after the activity was recreated.
            fragment = fragmentManager.findFragmentByTag(tag);
        }

        if (fragment != null) {
            if (fragment.isDetached()) {
                transaction().attach(fragment);
            } else if (!fragment.isAdded()) {
                transaction().add(container.getId(), fragment, tag);
            }
        } else {
            fragment = getFragment(row, column);
            if (fragment == null) {
                return null;
            }
            transaction().add(container.getId(), fragment, tag);
        }

        fragments.put(key, fragment);
        return fragment;
    }

    /** Detaches the page's fragment (its view goes, the instance stays for a later attach). */
    void detachPage(int row, int column) {
        Fragment fragment = fragments.get(key(row, column));
        if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
            transaction().detach(fragment);
        }
    }

    /** Removes every fragment this adapter added. */
    void removeAllPages() {
        List<Fragment> all = new ArrayList<Fragment>(fragments.values());
        fragments.clear();
        for (Fragment fragment : all) {
            if (fragment.isAdded() || fragment.isDetached()) {
                transaction().remove(fragment);
            }
        }
        commitPages();
    }

    /** Runs the pending adds, attaches, detaches and removals now. */
    void commitPages() {
        if (transaction != null) {
            FragmentTransaction pending = transaction;
            transaction = null;
            if (!fragmentManager.isDestroyed()) {
                pending.commitNowAllowingStateLoss();
            }
        }
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    private static Long key(int row, int column) {
        return Long.valueOf(((long) row << 32) | (column & 0xFFFFFFFFL));
    }

    private static String tag(int containerId, int row, int column) {
        return "gridpager:" + containerId + ":" + row + ":" + column;
    }
}
