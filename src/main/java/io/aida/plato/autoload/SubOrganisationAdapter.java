/*
 * Fills a grid of cards, one per App in an OrganisationList, styled with the theme of the given
 * OrganisationLevel. onBindViewHolder stores the bound App on its holder, and the holder's card
 * click listener reads it back when the card is tapped. An entry whose id is "-1" gets a tinted
 * placeholder icon and, when tapped, opens the job editor for the Workforce feature once
 * JobSettings are available from cache or a load. Any other entry opens PreSplashActivity with
 * that App's own level serialised into the intent. Every holder reaches the adapter's context,
 * level, styler and labels through the inner-class reference.
 */
package io.aida.plato.autoload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.feature.JobConfigFeature;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.BaseFeatureRepository;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobSettings;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SubOrganisationAdapter extends RecyclerView.Adapter<SubOrganisationAdapter.OrganisationViewHolder> {
    private final Context context;
    private final LocalizedStrings labels;
    private final OrganisationList organisations;
    private final OrganisationLevel level;
    /**
     * Built once in the constructor from the new_app drawable tinted with the theme accent colour,
     * and reused for every "-1" card so binding does not redo the tinting.
     */
    private final Bitmap placeholderBitmap;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;

    /**
     * Non-static so it can reach the adapter's styler, level, context and labels; organisation is
     * null until the first onBindViewHolder and is replaced on every rebind, so a tap acts on the
     * App last bound to this card.
     */
    public final class OrganisationViewHolder extends BaseViewHolder {
        private App organisation;
        private final TextView name;
        private final TextView shortDescription;
        private final ImageView icon;
        private final View card;

        public void bindLabels() {
            // Passes the short description and the name as separate lists so the styler can treat
            // them as two text roles; it is called from the constructor after every view field is
            // assigned.
            SubOrganisationAdapter.this.styler.applyCardStyle(this.card, Arrays.asList(this.shortDescription), Arrays.asList(this.name));
        }

        public OrganisationViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            View findViewById = view.findViewById(R.id.title);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.title)");
            this.name = (TextView) findViewById;
            findViewById = view.findViewById(R.id.short_desc);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.short_desc)");
            this.shortDescription = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.title_card);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.title_card)");
            findViewById2 = view.findViewById(R.id.card);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.card)");
            this.card = findViewById2;
            findViewById2 = view.findViewById(R.id.app_icon);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.app_icon)");
            this.icon = (ImageView) findViewById2;
            // One listener per holder, set at creation; it captures no position and reads
            // getOrganisation() when tapped, so it follows the holder when it is recycled for
            // another row.
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    App organisation = OrganisationViewHolder.this.getOrganisation();
                    if (organisation == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The "-1" entry is the "create app" card
                    if (Intrinsics.areEqual(organisation.getId(), "-1")) {
                        // Looks up the Workforce feature of the adapter's own level, not of the
                        // tapped entry; if that app has no such feature, the tap does nothing.
                        Feature workforceFeature = SubOrganisationAdapter.this.level.createHandler(SubOrganisationAdapter.this.context).getApp().getFeatures().findByName("Workforce");
                        if (workforceFeature != null) {
                            Context context = SubOrganisationAdapter.this.context;
                            String id = workforceFeature.getId();
                            if (id != null) {
                                OrganisationLevel organisationLevel = SubOrganisationAdapter.this.level;
                                BaseFeatureRepository<JobSettings> loader = new JobConfigFeature(context, id, organisationLevel);
                                JobSettings cached = loader.getCached();
                                // The cached JobSettings are used only when they already have a
                                // first job state; otherwise a load runs, and a failed load leaves
                                // the tap without effect.
                                if (cached == null || cached.getJobStates().getFirst() == null) {
                                    loader.load(new ResultCallback<JobSettings>() {
                                        @Override
                                        public void onSuccess(JobSettings data) {
                                            Intrinsics.checkParameterIsNotNull(data, "data");
                                            SubOrganisationAdapter.this.launchJobEditor(data);
                                        }

                                        @Override
                                        public void onFail(List<String> list) {
                                        }
                                    });
                                } else {
                                    SubOrganisationAdapter.this.launchJobEditor(cached);
                                }
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                        return;
                    }
                    organisation = OrganisationViewHolder.this.getOrganisation();
                    if (organisation == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The destination level comes from the tapped App, so the splash screen opens
                    // that sub-organisation rather than the current one; it is sent as JSON under
                    // "level".
                    OrganisationLevel organisationLevel = organisation.getLevel();
                    Context context2 = SubOrganisationAdapter.this.context;
                    Intent intent = new Intent(context2, PreSplashActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putString("level", organisationLevel.toJson());
                    intentBuilder.apply();
                    SubOrganisationAdapter.this.context.startActivity(intent);
                }
            });
            bindLabels();
        }

        public final TextView getName() {
            return this.name;
        }

        public final TextView getShortDescription() {
            return this.shortDescription;
        }

        public final ImageView getIcon() {
            return this.icon;
        }

        public final App getOrganisation() {
            return this.organisation;
        }

        public final void setOrganisation(App app) {
            this.organisation = app;
        }
    }

    /**
     * Derives the inflater, styler, placeholder and labels once from context and level so all
     * holders share them; the styler must exist before the placeholder because the tint reads its
     * accent colour.
     */
    public SubOrganisationAdapter(Context context, OrganisationList organisations, OrganisationLevel level, String featureId) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(organisations, "organisations");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        this.context = context;
        this.organisations = organisations;
        this.level = level;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.styler = new ThemeStyler(this.context, this.level);
        this.placeholderBitmap = ImageUtils.getTintedBitmap(this.context, R.drawable.new_app, this.styler.getAccentColor());
        this.labels = new LocalizedStrings(this.context, this.level);
    }

    @Override
    public int getItemCount() {
        // Create-app entries with id "-1" are ordinary list items, so they are counted here too.
        return this.organisations.size();
    }

    @Override
    public OrganisationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the card itself; the parent is still
        // passed so the card's layout params resolve against it.
        View inflate = this.inflater.inflate(R.layout.sub_organisation_grid_card, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026grid_card, parent, false)");
        return new OrganisationViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(OrganisationViewHolder organisationViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(organisationViewHolder, "holder");
        Object obj = this.organisations.get(i);
        Intrinsics.checkExpressionValueIsNotNull(obj, "organisations[position]");
        App app = (App) obj;
        // Create-app entries show the placeholder and a localised label; other entries take their
        // icon, name and short description from their store config, with Picasso loading the icon
        // asynchronously.
        if (Intrinsics.areEqual(app.getId(), "-1")) {
            organisationViewHolder.getIcon().setImageBitmap(this.placeholderBitmap);
            organisationViewHolder.getName().setText(this.labels.getString("container.labels.create_app"));
        } else {
            Picasso.get().load(app.getStoreConfig().getIconUrl()).into(organisationViewHolder.getIcon());
            organisationViewHolder.getName().setText(app.getName());
            organisationViewHolder.getShortDescription().setText(app.getStoreConfig().getShortDescription());
        }
        // Stored last so the click listener sees the App of the position bound most recently.
        organisationViewHolder.setOrganisation(app);
    }

    /**
     * Opens EditAdditionalJobFieldsActivity for a new customer job, passing an empty Job, the
     * Workforce feature id of the adapter's level and the first job state of jobSettings as the
     * transition. It relies on the Workforce feature existing, which the click handler confirms
     * before calling. When jobSettings has no first job state, it returns before starting
     * anything, even after a successful load.
     */
    private final void launchJobEditor(JobSettings jobSettings) {
        JsonModel job = new Job(new JSONObject());
        Intent intent = new Intent(this.context, EditAdditionalJobFieldsActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(this.level);
        intentBuilder.putString("feature_id", this.level.createHandler(this.context).getApp().getFeatures().findByName("Workforce").getId());
        intentBuilder.putString("job", job.toString());
        intentBuilder.putBoolean("is_customer", true);
        JsonModel transition = jobSettings.getJobStates().getFirst();
        if (transition == null) {
            return;
        }
        intentBuilder.putString("job_transition", transition.toString());
        intentBuilder.putString("title", this.labels.getString("customer_new_job.action"));
        intentBuilder.putBoolean("select_store", false);
        intentBuilder.apply();
        this.context.startActivity(intent);
    }
}
