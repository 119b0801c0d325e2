/*
 * Shows a feature's web links as cards and opens a tapped one in whatever app handles the address.
 * The loader's result replaces the list's adapter on the first load, which then hides the progress
 * wheel. It does the same on pull-to-refresh, which then completes the refresh event. Each card
 * shows the link's title with its address beneath it, or only the address when the title is empty.
 */
package io.aida.plato.features.webviews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.WebViewsFeature;
import io.aida.plato.models.Link;
import io.aida.plato.models.LinkList;
import io.aida.plato.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The WebViews tab: the feature's web links, each its title and address; a tap opens the link in the browser.
 */
public final class WebViewsFragment extends BaseFragment {

    private WebViewsFeature loader;
    private RecyclerView list;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String featureId = getArguments().getString("feature_id");
        loader = new WebViewsFeature(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadData() {
        // Must run before setupViews and the load callbacks, which all use list without a null
        // check.
        list = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupViews() {
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(false);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<LinkList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, LinkList data) {
                list.setAdapter(wrapAdapter(new LinksAdapter(data)));
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<LinkList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, LinkList data) {
                list.setAdapter(wrapAdapter(new LinksAdapter(data)));
                event.onComplete();
            }
        });
    }

    private void open(Link link) {
        String url = link.getUrl();
        // An empty or missing address does nothing, so a card without one does nothing when
        // tapped.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private final class LinksAdapter extends RecyclerView.Adapter<LinkViewHolder> {
        private final LinkList links;

        LinksAdapter(LinkList links) {
            this.links = links;
        }

        @Override
        public int getItemCount() {
            return links.size();
        }

        @Override
        public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_section_card, parent, false));
        }

        @Override
        public void onBindViewHolder(LinkViewHolder holder, int position) {
            final Link link = links.get(position);
            // the link's title is kept only in its json
            String title = JsonHelper.optString(JsonHelper.parseJsonObject(link.toString()), "title", "");
            // With an empty title, the address moves into the title line and the address line is
            // hidden, so it is not shown twice. With a title, both lines show.
            holder.title.setText(title.isEmpty() ? link.getUrl() : title);
            holder.url.setText(link.getUrl());
            holder.url.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
            // The listener captures this row's link, so a recycled holder is rebound to its new
            // link on every bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(link);
                }
            });
        }
    }

    private final class LinkViewHolder extends BaseViewHolder {
        final TextView title;
        final TextView url;

        LinkViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            // The layout's content view serves as the address line.
            url = (TextView) itemView.findViewById(R.id.content);
            // Styled once when the holder is created rather than on every bind. getThemer comes
            // from the enclosing fragment.
            getThemer().applyCardStyle(itemView, Arrays.asList(url), new ArrayList<TextView>(Arrays.asList(title)));
        }
    }
}
