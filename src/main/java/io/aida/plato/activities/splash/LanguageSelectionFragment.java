/*
 * Shows a RecyclerView of Language entries read from the level's organisation, each as a padded,
 * card-styled TextView. The language stored for this level is drawn in the accent colour and the
 * rest in the primary text colour. A tap stores the picked code for the level, routes to
 * SplashRouter's default route and finishes the hosting activity.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.PreferenceStore;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.Language;
import io.aida.plato.models.SectionList2;

/**
 * Lists the organisation's languages (its default language first); picking one stores it as the user's
 * language (sent as Accept-Language, used for the app's labels) and restarts the splash flow in it.
 */
public final class LanguageSelectionFragment extends BaseFragment {
    /**
     * Filled by loadData from the organisation's navigation items. The adapter reads rows by
     * position and takes its size from this list, so loadData has to run before setupViews.
     */
    private SectionList2 languages;

    /**
     * Finishing after navigating keeps this screen, still drawn in the former language, off the
     * back stack.
     */
    private void selectLanguage(Language language) {
        Activity activity = getActivity();
        PreferenceStore.setLanguage(activity, getLevel(), language.getCode());
        SplashRouter router = SplashRouter.INSTANCE;
        router.navigate(router.getRouteDefault(), activity, getLevel());
        activity.finish();
    }

    @Override
    public void loadData() {
        languages = getLevel().createHandler(getActivity()).getOrganisation().getNavigationItems();
    }

    @Override
    public void setupViews() {
        RecyclerView list = getView().findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new LanguageAdapter());
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        // The list is read directly in loadData, so the progress wheel is hidden straight away.
        hideProgressWheel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.features_list;
    }

    private final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {
        /**
         * Read once when the adapter is built. A pick finishes the activity, so this highlight
         * never has to change in place.
         */
        private final String current = PreferenceStore.getLanguage(getActivity(), getLevel());

        @Override
        public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView name = new TextView(parent.getContext());
            // Converts 16 dp to pixels; at density 2.0 the padding is 32 px on each side.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            name.setPadding(padding, padding, padding, padding);
            name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new LanguageHolder(name);
        }

        @Override
        public void onBindViewHolder(LanguageHolder holder, int position) {
            final Language language = languages.get(position);
            holder.name.setText(language.getName());
            getThemer().applyCardStyle(holder.name, java.util.Collections.<TextView>emptyList(), java.util.Collections.<TextView>emptyList());
            // matchesCode picks the current language's row. Every other row is set back to the
            // primary text colour, which also resets a recycled row.
            holder.name.setTextColor(language.matchesCode(current) ? getThemer().getAccentColor() : getThemer().getPrimaryTextColor());
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectLanguage(language);
                }
            });
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        final class LanguageHolder extends RecyclerView.ViewHolder {
            final TextView name;

            LanguageHolder(TextView name) {
                super(name);
                this.name = name;
            }
        }
    }
}
