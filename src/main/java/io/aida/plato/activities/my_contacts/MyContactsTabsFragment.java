/*
 * Builds a pager of four ContactsFragment tabs, one for all contacts and one for each category
 * from CategorizedItem, each given the feature_id, level and category through its arguments. A
 * shared scan button opens ScanContactModalActivity for the feature. An export button, shown when
 * the feature's ContactSettings enable export, asks ContactFeature to export the leads and shows a
 * toast with the outcome. A tab loads its contacts when it is selected, and the current tab loads
 * again when the progress wheel is hidden or a refresh arrives.
 */
package io.aida.plato.activities.my_contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.feature.ContactFeature;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Feature;
import io.aida.plato.models.CategorizedItem;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.util.Objects;

// The My Contacts tab: the scanned contacts, all of them and by temperature (hot, warm, cold), one tab each, and
// the button that scans a badge; where the feature's config has is_export_enabled, a button that has the server send
// the user the leads.
public final class MyContactsTabsFragment extends BaseFragment {
    private String featureId;
    private TabFragmentAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws at once when the fragment has no arguments or no feature_id, rather than failing
        // later inside a tab.
        this.featureId = Objects.requireNonNull(Objects.requireNonNull(getArguments()).getString("feature_id"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_contacts_tabs;
    }

    /**
     * tag is the category a tab filters on; the All tab passes -1 rather than a category.
     */
    private ContactsFragment createTab(int tag) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, getLevel());
        args.putString("feature_id", featureId);
        args.putInt("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        ViewPager pager = getView().findViewById(R.id.pager);
        TabLayout tabs = getView().findViewById(R.id.tabs);
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());
        // Tabs are added in this order, so page 0 is All, followed by hot, warm and cold from the
        // three CategorizedItem categories.
        pagerAdapter.addFragment(createTab(-1), getLocaliser().getString("my_contacts.labels.all"));
        pagerAdapter.addFragment(createTab(CategorizedItem.getCategoryA()), getLocaliser().getString("my_contacts.labels.hot"));
        pagerAdapter.addFragment(createTab(CategorizedItem.getCategoryB()), getLocaliser().getString("my_contacts.labels.warm"));
        pagerAdapter.addFragment(createTab(CategorizedItem.getCategoryC()), getLocaliser().getString("my_contacts.labels.cold"));
        pager.setAdapter(pagerAdapter);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setupWithViewPager(pager);
        // the tabs' own scan buttons stay hidden: this one scans a badge for every tab
        getView().findViewById(R.id.scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScanContactModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(getLevel());
                // The scanner modal opens without its toolbar and for this feature.
                builder.putBoolean("hide_toolbar", true);
                builder.putString("feature_id", featureId);
                builder.apply();
                startActivity(intent);
            }
        });
        // The feature is looked up from the app each time the views are set up. An id with no
        // feature hides the export button.
        Feature feature = getLevel().createHandler(getActivity()).getApp().getFeature(featureId);
        Button export = getView().findViewById(R.id.export_leads);
        export.setVisibility(feature != null && new ContactSettings(feature.getConfig()).isExportEnabled() ? View.VISIBLE : View.GONE);
        export.setText(getLocaliser().getString("my_contacts.labels.export_leads"));
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ContactFeature is made for each tap.
                new ContactFeature(getActivity(), featureId, getLevel()).exportLeads(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean sent) {
                        // Any non-null result shows the success message and a null one shows the
                        // error message.
                        ToastUtil.showToast(getActivity(), getLocaliser().getString(sent != null ? "my_contacts.message.export_success" : "my_contacts.message.export_error"));
                    }
                });
            }
        });
        // Selecting a page asks that tab to load, so a tab loads its contacts when it is reached.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.getItem(position).loadItem();
            }
        });
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
        TabLayout tabs = getView().findViewById(R.id.tabs);
        // The tab bar takes the tint colour and its indicator the hint text colour before the
        // theme's tab style is applied.
        tabs.setBackgroundColor(getThemer().getTintColor());
        tabs.setSelectedTabIndicatorColor(getThemer().getHintTextColor());
        getThemer().applyTabStyle(tabs);
    }

    @Override
    protected void initViews() {
        // The fragment has nothing of its own to load, so it hides the wheel at once and leaves
        // the contacts to the tabs.
        hideProgressWheel();
    }

    // shows the current tab's contacts
    @Override
    protected void onProgressHidden() {
        ViewPager pager = getView().findViewById(R.id.pager);
        // Before setupViews has built the adapter, or while the adapter has no tabs, there is no
        // tab to load and nothing happens.
        if (pagerAdapter != null && pagerAdapter.hasFragments()) {
            pagerAdapter.getItem(pager.getCurrentItem()).loadItem();
        }
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        // A refresh reloads the current tab, the same way the hidden progress wheel does.
        onProgressHidden();
    }
}
