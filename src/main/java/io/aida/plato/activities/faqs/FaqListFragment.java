/*
 * Shows the FAQ feature as a pager with one SectionsFragment page per tab, and a tab bar only when
 * there is more than one tab. onCreate builds a FaqFeature loader from the feature_id argument and
 * the fragment's level. loadData finds the tab bar and pager, which setupViews then links, so
 * setupViews needs loadData to have run. The first load and a refresh both hand the loaded FAQ
 * sections to showTabs, which rebuilds the pager only when the merged tab list has changed.
 */
package io.aida.plato.activities.faqs;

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
import io.aida.plato.feature.FaqFeature;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.models.FaqSection;
import io.aida.plato.models.OptionList;
import io.aida.plato.models.Section;
import io.aida.plato.models.TabList;
import io.aida.plato.sections.SectionsFragment;

import org.json.JSONArray;

/**
 * The Faqs tab: the FAQ tabs (a tab bar when there are several), each a SectionsFragment of its questions and answers.
 */
public final class FaqListFragment extends BaseFragment {

    private String featureId;
    private FaqFeature loader;
    private TabLayout tabs;
    private ViewPager pager;
    private TabList shownTabs;

    @Override
    protected int getLayoutId() {
        return R.layout.info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments that hold feature_id.
        featureId = getArguments().getString("feature_id");
        loader = new FaqFeature(getActivity(), featureId, getLevel());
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
        loader.load(new GuardedDispatcher<OptionList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, OptionList data) {
                // The progress wheel is hidden only after the tabs are in place.
                showTabs(data);
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<OptionList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, OptionList data) {
                showTabs(data);
                // A refresh ends by telling its event it is complete, rather than touching the
                // progress wheel.
                event.onComplete();
            }
        });
    }

    // the tabs of every FAQ, in the FAQs' order
    private void showTabs(OptionList faqs) {
        TabList faqTabs = new TabList(new JSONArray(), "faq");
        for (FaqSection faq : faqs) {
            faqTabs.addAll(faq.getFaqTabs());
        }
        // If the merged list equals the one already shown, as judged by TabList.equals, the
        // adapter is kept, so a refresh with unchanged data does not recreate the pages.
        if (faqTabs.equals(shownTabs)) {
            return;
        }
        shownTabs = faqTabs;
        // Example: two FAQs with 2 and 1 tabs give 3 tabs and a visible bar, while one FAQ with a
        // single tab gives size 1 and no bar.
        tabs.setVisibility(faqTabs.size() > 1 ? View.VISIBLE : View.GONE);
        pager.setAdapter(new TabsAdapter(getChildFragmentManager(), faqTabs));
    }

    private final class TabsAdapter extends FragmentStatePagerAdapter {
        private final TabList faqTabs;

        TabsAdapter(FragmentManager fm, TabList faqTabs) {
            super(fm);
            this.faqTabs = faqTabs;
        }

        @Override
        public int getCount() {
            return faqTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return faqTabs.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            Section tab = faqTabs.get(position);
            SectionsFragment fragment = new SectionsFragment();
            Bundle arguments = new Bundle();
            arguments.putString("level", getLevel().toJson());
            arguments.putString("feature_id", featureId);
            // The page gets its tab in toString form and the tab's belongs-to value, beside the
            // level as JSON and the feature id. loadItem runs before the page is handed to the
            // pager.
            arguments.putString("tab", tab.toString());
            arguments.putString("tab_belongs_to", tab.getBelongsTo());
            fragment.setArguments(arguments);
            fragment.loadItem();
            return fragment;
        }
    }
}
