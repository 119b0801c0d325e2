/*
 * Binds a Slideshow's slides to themed cards and launches SlidesModalActivity from them. The item
 * count and each bound slide come from the slideshow. The presentation is used only inside the
 * launch intent, serialised with toString, along with the level, the feature id and the tapped
 * position. Each holder styles its card once when it is created; binding only sets text,
 * visibility and the image.
 */
package io.aida.plato.activities.presentations;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.Presentation;
import io.aida.plato.models.Slide2;
import io.aida.plato.models.Slideshow;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The slides of a presentation as cards; a tap starts the slides at that slide.
 */
public final class PresentationDetailAdapter extends RecyclerView.Adapter<PresentationDetailAdapter.SlideViewHolder> {

    private final FragmentActivity activity;
    private final OrganisationLevel level;
    private final String featureId;
    private final Presentation presentation;
    private final Slideshow slideshow;
    private final LayoutInflater inflater;
    private final ThemeStyler themer;

    public PresentationDetailAdapter(FragmentActivity activity, OrganisationLevel level, String featureId,
                                     Presentation presentation, Slideshow slideshow) {
        this.activity = activity;
        this.level = level;
        this.featureId = featureId;
        this.presentation = presentation;
        this.slideshow = slideshow;
        this.inflater = LayoutInflater.from(activity);
        // One styler serves all holders, built from the same level that goes into the launch
        // intents.
        this.themer = new ThemeStyler(activity, level);
    }

    @Override
    public int getItemCount() {
        // The count comes from getSlideCount, and onBindViewHolder indexes getSlides() with the
        // same positions.
        return slideshow.getSlideCount();
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlideViewHolder(inflater.inflate(R.layout.slide_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int position) {
        Slide2 slide = slideshow.getSlides().get(position);
        holder.title.setText(slide.getTitle());
        // Both branches set visibility because a recycled card must hide its description again
        // when the new slide has none.
        if (StringUtils.isNotEmpty(slide.getDescription())) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(slide.getDescription());
        } else {
            holder.description.setVisibility(View.GONE);
        }
        // Picasso loads an image only for slides where isSlideTypeOne holds and an image address
        // is present. Every other slide shows the placeholder drawable.
        if (slide.isSlideTypeOne() && StringUtils.isNotEmpty(slide.getImageUrl())) {
            // The placeholder shows until the download arrives, and it also replaces whatever
            // image a recycled card was holding.
            Picasso.get().load(slide.getImageUrl()).placeholder(R.drawable.image_loading_placeholder).into(holder.image);
        } else {
            // Set explicitly so that a recycled card does not keep the previous slide's picture.
            holder.image.setImageResource(R.drawable.image_loading_placeholder);
        }
    }

    public final class SlideViewHolder extends BaseViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        SlideViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            // Styling does not depend on the slide, so it is applied once per holder instead of on
            // every bind.
            themer.applyCardStyle(itemView.findViewById(R.id.card), Arrays.asList(title, description), new ArrayList<TextView>());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time. NO_POSITION means the card has no current
                    // slot in the adapter, so the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(activity, SlidesModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.withLevel(level);
                    builder.putString("feature_id", featureId);
                    // The presentation travels in its toString form.
                    builder.putString("presentation", presentation.toString());
                    // The slide index at which the slides screen opens; for example, tapping the
                    // third card passes 2.
                    builder.putInt("slide_position", position);
                    builder.apply();
                    activity.startActivity(intent);
                }
            });
        }
    }
}
