package io.aida.plato.components.fragments;

import android.os.Parcelable;

import c.k.a.i_2;
import c.k.a.o_2;
import c.k.a.p_2;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.FeatureList;

import java.util.ArrayList;

public final class TabFragmentAdapter extends o_2 {

    private i_2 fragmentManager;

    private final ArrayList<BaseFragment> fragments = new ArrayList<>();

    private final ArrayList<String> titles = new ArrayList<>();

    public TabFragmentAdapter(i_2 fm, FeatureList features) {
        super(fm);
        this.fragmentManager = fm;
    }

    public TabFragmentAdapter(i_2 fm) {
        super(fm);
        this.fragmentManager = fm;
        FeatureList features = new FeatureList();
    }

    @Override
    public Parcelable c() {
        return null;
    }

    public void addFragment(BaseFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public BaseFragment c(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence a(int position) { return titles.get(position); }

    @Override
    public int a() {
        return fragments.size();
    }

    public boolean hasFragments() {
        return fragments.size() > 0;
    }

    public void removeAllFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            p_2 removeTransaction =  fragmentManager.a();
            removeTransaction.c(fragments.get(i));
            removeTransaction.a();
        }
        fragments.clear();
    }

    public ArrayList<BaseFragment> getFragments() {
        return fragments;
    }
}
