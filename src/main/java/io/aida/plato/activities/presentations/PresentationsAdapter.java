/*
 * Binds a filterable, sorted list of presentations to presentation_item cards in a list. The
 * constructor prepares everything the cards share: one PresentationCommentsFeature for this level
 * and feature, and three icons tinted with the theme's accent colour. Each new
 * PresentationCardHolder receives these shared objects. Binding then hands a card the presentation
 * at its position in the filtered list.
 */
package io.aida.plato.activities.presentations;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.likes.ItemListener;
import io.aida.plato.feature.PresentationCommentsFeature;
import io.aida.plato.models.Presentation;
import io.aida.plato.models.PresentationList;
import io.aida.plato.util.ImageUtils;

public final class PresentationsAdapter extends FilterableSortedAdapter<Presentation, PresentationCardHolder> {

    private LocalizedStrings localiser;

    private final Context context;
    private final LayoutInflater inflater;
    private final OrganisationLevel level;
    private final String featureId;
    private final PresentationCommentsFeature presenter;
    private final ThemeStyler themer;
    /**
     * Tinted once here and reused by every card, instead of being tinted again for each row.
     */
    private final Bitmap likeBitmap;
    private final Bitmap commentsBitmap;
    private final Bitmap likedBitmap;


    public PresentationsAdapter(Context context, PresentationList presentations, ItemListener listener, View layout,
                                OrganisationLevel level, String featureId, ThemeStyler themer, LocalizedStrings localiser) {

        super(context, level, presentations, listener, layout);

        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.themer = themer;
        this.localiser = localiser;

        inflater = LayoutInflater.from(this.context);
        // A single feature instance is shared by all the cards this adapter creates.
        presenter = new PresentationCommentsFeature(this.context, this.level, this.featureId);

        likeBitmap = ImageUtils.getTintedBitmap(this.context, R.drawable.like, this.themer.getAccentColor());
        commentsBitmap = ImageUtils.getTintedBitmap(this.context, R.drawable.comments, this.themer.getAccentColor());
        likedBitmap = ImageUtils.getTintedBitmap(this.context, R.drawable.like_filled, this.themer.getAccentColor());

    }

    @Override
    public void onBindViewHolder(PresentationCardHolder profileCardHolder, int position) {
        // The position indexes the filtered list from the base adapter, not the full presentation
        // list.
        profileCardHolder.bindPresentation(filtered().get(position));
    }

    @Override
    public PresentationCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the parent only supplies layout parameters; the list
        // attaches the row itself.
        View itemView = inflater.inflate(R.layout.presentation_item, parent, false);
        PresentationCardHolder pvh = new PresentationCardHolder(itemView, context, level, featureId,
                presenter, themer, localiser, likeBitmap, commentsBitmap, likedBitmap, true, true);
        return pvh;
    }
}
