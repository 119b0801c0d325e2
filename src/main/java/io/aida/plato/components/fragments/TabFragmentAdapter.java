/*
 * Holds an ordered list of fragments and a parallel list of tab titles for a ViewPager.
 * addFragment appends to both, and the pager reads them by position through getItem, getPageTitle
 * and getCount. removeAllFragments removes each fragment from the FragmentManager and then empties
 * both lists.
 */
package io.aida.plato.components.fragments;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.FeatureList;

import java.util.ArrayList;

public final class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;

    /**
     * Index i here matches index i in titles; addFragment and removeAllFragments keep the two
     * lists the same length.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();

    private final ArrayList<String> titles = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm, FeatureList features) {
        super(fm);
        this.fragmentManager = fm;
    }

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        FeatureList features = new FeatureList();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void addFragment(BaseFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) { return titles.get(position); }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public boolean hasFragments() {
        return fragments.size() > 0;
    }

    public void removeAllFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            // A separate transaction is committed for each fragment, and the lists are cleared
            // only after the loop, because the loop reads fragments by index.
            FragmentTransaction removeTransaction =  fragmentManager.beginTransaction();
            removeTransaction.remove(fragments.get(i));
            removeTransaction.commit();
        }
        fragments.clear();
        titles.clear();
    }

    public ArrayList<BaseFragment> getFragments() {
        return fragments;
    }
}
