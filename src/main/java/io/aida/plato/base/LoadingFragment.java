/*
 * Base fragment for screens that load one item of a feature behind loading and retry overlays.
 * onCreate reads the "item", "feature_id" and "item_id" arguments and stops with an exception
 * unless a feature id and at least one of item or item id are present. setupContent finds the
 * overlay views, hides both overlays, themes the retry button, both cards and the progress wheel,
 * and wires retry to loadData(true). Subclasses supply loadData; the cache is cleared whenever the
 * view is destroyed.
 */
package io.aida.plato.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.thoughtworks.live2018.R;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public abstract class LoadingFragment extends BaseFragment {

    private String item;
    protected String itemId;
    protected String featureId;
    protected View loadingOverlay;
    protected View retryOverlay;
    protected View loadingContainer;
    protected TextView loadingText;
    protected View retryContainer;
    protected TextView retryText;
    protected Button retry;
    protected  ProgressWheel progressWheel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are used without a null check, so they must be set before the fragment is
        // created.
        Bundle extras = getArguments();
        item = extras.getString("item");
        // An absent feature_id throws a NullPointerException here, so the isBlank check below only
        // ever sees a value that is present.
        featureId = Objects.requireNonNull(extras.getString("feature_id"));
        itemId = extras.getString("item_id");
        // a feature id is required, plus either the item itself or its id
        if (StringUtils.isBlank(featureId)) {
            throw new RuntimeException(String.format("FeatureId should be present- level : %s", getLevel()));
        } else if (StringUtils.isBlank(item) && StringUtils.isBlank(itemId)) {
            throw new RuntimeException(String.format("One of item or itemId should be present- featureId : %s, level : %s", featureId, getLevel()));
        }
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        // Every lookup goes through getView(), so this must run once the view exists; a layout
        // lacking one of these ids fails with a NullPointerException when that view is used below.
        loadingOverlay = getView().findViewById(R.id.loading_overlay);
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingText = (TextView) getView().findViewById(R.id.loading_text);
        retryOverlay = getView().findViewById(R.id.retry_overlay);
        retryContainer = getView().findViewById(R.id.retry_container);
        retryText = (TextView) getView().findViewById(R.id.retry_text);
        retry = (Button) getView().findViewById(R.id.retry);
        // Both overlays start hidden, and nothing in this class shows them again; subclasses reach
        // them through the getters.
        loadingOverlay.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);
        // Retry always asks for a forced reload, the same call onRefresh makes.
        retry.setOnClickListener(v -> loadData(true));
        progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
        getThemer().applyAccentButtonStyle(Arrays.asList(retry));
        getThemer().applyCardStyle(
                retryContainer,
                Arrays.asList(retryText),
                new ArrayList<>()
        );
        getThemer().applyCardStyle(
                loadingContainer,
                Arrays.asList(loadingText),
                new ArrayList<>()
        );
        progressWheel.setBarColor(getThemer().getPrimaryTextColor());
    }

    protected final void setFeatureId(final String featureId) {
        this.featureId = featureId;
    }

    protected final void setLoadingContainer(final View loadingContainer) {
        this.loadingContainer = loadingContainer;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onRefresh(final ComponentEvent componentEvent) {
        loadData(true);
    }

    protected final String getItemId() {
        return itemId;
    }

    protected final String getFeatureId() {
        return featureId;
    }

    protected final View getLoadingContainer() {
        return loadingContainer;
    }

    protected final View getLoadingOverlay() {
        return loadingOverlay;
    }

    protected final ProgressWheel getProgressWheel() {
        return progressWheel;
    }

    protected final View getRetryOverlay() {
        return retryOverlay;
    }

    /**
     * Called with true by the retry button and by onRefresh.
     */
    protected abstract void loadData(boolean refresh);

    @Override
    public void clearCache() { super.clearCache(); }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base view teardown, and the override above only delegates to
        // BaseFragment, so the inherited cache is cleared on every view destroy.
        clearCache();
    }
}
