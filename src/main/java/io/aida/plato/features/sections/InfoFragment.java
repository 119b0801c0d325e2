/*
 * Shows an info feature as pages of sections. Loading the feature yields a list of entries, and
 * the first entry's tabs become the pages of a pager, with a tab bar only when there are two or
 * more tabs. The first load and each pull-to-refresh both go through showTabs. showTabs keeps the
 * last shown tab list, so a reload that brings the same tabs leaves the pager as it is. The nested
 * adapter builds each page on demand as a SectionsFragment carrying the level, the feature id and
 * the tab's serialized section.
 */
package io.aida.plato.features.sections;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.InfoFeature;
import io.aida.plato.models.EntryList;
import io.aida.plato.models.Section;
import io.aida.plato.models.TabList;
import io.aida.plato.sections.SectionsFragment;

/**
 * The Info tab: the info's tabs (a tab bar when there are several), each a SectionsFragment of its sections.
 */
public final class InfoFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate, and passed on to every page the adapter creates later.
     */
    private String featureId;
    private InfoFeature loader;
    private TabLayout tabs;
    private ViewPager pager;
    /**
     * The tab list the pager currently shows. It stays null until the first load that has tabs,
     * and each later load is compared against it.
     */
    private TabList shownTabs;

    @Override
    protected int getLayoutId() {
        return R.layout.info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        loader = new InfoFeature(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadData() {
        tabs = (TabLayout) getView().findViewById(R.id.tabs);
        pager = (ViewPager) getView().findViewById(R.id.pager);
    }

    @Override
    public void setupViews() {
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
        getThemer().applyTabStyle(tabs);
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<EntryList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, EntryList data) {
                showTabs(data);
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<EntryList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, EntryList data) {
                showTabs(data);
                event.onComplete();
            }
        });
    }

    private void showTabs(EntryList infos) {
        // Only the first entry counts. An empty list, or an entry without tabs, leaves whatever is
        // already shown. An equal tab list returns early, so a refresh that brings the same tabs
        // does not rebuild the pages or lose the selected one.
        TabList infoTabs = infos.isEmpty() ? null : infos.get(0).getInfoTabs();
        if (infoTabs == null || infoTabs.equals(shownTabs)) {
            return;
        }
        shownTabs = infoTabs;
        // For example, one tab hides the bar and the pager shows that single page, while three
        // tabs show the bar with three titles.
        tabs.setVisibility(infoTabs.size() > 1 ? View.VISIBLE : View.GONE);
        // A new adapter replaces all pages. Because tabs was linked to the pager in setupViews,
        // its titles follow this adapter's getPageTitle.
        pager.setAdapter(new TabsAdapter(getChildFragmentManager(), infoTabs));
    }

    private final class TabsAdapter extends FragmentStatePagerAdapter {
        private final TabList infoTabs;

        TabsAdapter(FragmentManager fm, TabList infoTabs) {
            super(fm);
            this.infoTabs = infoTabs;
        }

        @Override
        public int getCount() {
            return infoTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return infoTabs.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // Called whenever the pager needs a page it does not hold, so each call makes a fresh
            // fragment whose only input is this bundle.
            Section tab = infoTabs.get(position);
            SectionsFragment fragment = new SectionsFragment();
            Bundle arguments = new Bundle();
            arguments.putString("level", getLevel().toJson());
            arguments.putString("feature_id", featureId);
            arguments.putString("tab", tab.toString());
            arguments.putString("tab_belongs_to", tab.getBelongsTo());
            fragment.setArguments(arguments);
            fragment.loadItem();
            return fragment;
        }
    }
}
