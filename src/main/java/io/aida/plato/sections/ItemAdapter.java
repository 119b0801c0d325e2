/*
 * Binds a SectionList4 to a RecyclerView with one card layout for every position. onBindViewHolder
 * fills each recycled holder from the ContentCard at that position. The holder is an inner class,
 * so its constructor can apply the adapter's ThemeStyler to each card once, when the card is
 * created. Title and content are hidden when empty, and the content is rendered from HTML with
 * tappable links.
 */
package io.aida.plato.sections;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.ContentCard;
import io.aida.plato.models.SectionList4;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The sections of an info tab: one card each, its title and its html content.
 */
public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.SectionViewHolder> {

    private final SectionList4 sections;
    private final ThemeStyler themer;
    private final LayoutInflater inflater;

    public ItemAdapter(FragmentActivity activity, SectionList4 sections, ThemeStyler themer) {
        this.sections = sections;
        this.themer = themer;
        // The inflater is made once from the activity and reused for every card.
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        return new SectionViewHolder(inflater.inflate(R.layout.tab_section_card, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        ContentCard section = sections.get(position);
        holder.title.setText(section.getTitle());
        // An empty title is GONE rather than blank, so it takes no space on the card.
        holder.title.setVisibility(StringUtils.isNotEmpty(section.getTitle()) ? View.VISIBLE : View.GONE);
        // Both branches set visibility, because a recycled holder may still be hidden from an
        // earlier section with no content.
        if (StringUtils.isNotEmpty(section.getContent())) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(Html.fromHtml(section.getContent()));
        } else {
            holder.content.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, not static, so the constructor can reach the adapter's themer.
     */
    public final class SectionViewHolder extends BaseViewHolder {
        final TextView title;
        final TextView content;

        SectionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            // Lets links in the HTML content respond to taps. This is set once per holder, not on
            // every bind.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            // The title and content go in the first list and an empty list in the second. This
            // runs only at creation, so rebinding does not restyle the card.
            themer.applyCardStyle(itemView, Arrays.asList(title, content), new ArrayList<TextView>());
        }
    }
}
