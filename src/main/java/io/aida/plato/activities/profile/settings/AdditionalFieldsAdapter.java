/*
 * Presents a FormItem's list of additional user fields as tappable cards in a RecyclerView. Every
 * row, whatever its data type, is inflated from the same layout and becomes a FieldHolder, which
 * themes the card and tints a "more" icon once when it is created. Binding then fills in the title
 * and an accent-tinted settings icon. The click listener set up in ItemHolder reads the field
 * stored by setItem during binding, so a row must be bound before it is tapped. Only the field
 * whose data type equals SettingsFragment's feature-settings code opens a screen; any other type
 * shows a "Coming Soon" toast.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.AdditionalField;
import io.aida.plato.models.FormItem;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdditionalFieldsAdapter extends RecyclerView.Adapter<AdditionalFieldsAdapter.ItemHolder> {
    private final Context context;
    private final FormItem fieldGroup;
    private final OrganisationLevel level;
    private final ThemeStyler themer;
    private final LayoutInflater inflater;

    public AdditionalFieldsAdapter(Context context, FormItem additionalUserFieldGroup,
                                   OrganisationLevel level, ThemeStyler themer, LocalizedStrings localiser) {
        this.context = context;
        this.fieldGroup = additionalUserFieldGroup;
        this.level = level;
        this.themer = themer;
        // The inflater is built once from the given context and reused for every row the adapter
        // creates.
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // The count is read from the group's field list on every call, so it always matches
        // whatever that list holds at the time.
        List<AdditionalField> additionalFields = (List) fieldGroup.getAdditionalUserFields();
        return additionalFields.size();
    }

    @Override
    public int getItemViewType(int position) {
        AdditionalField f = (AdditionalField) fieldGroup.getAdditionalUserFields().get(position);
        // The field's data type becomes the view type, so rows of different types are pooled apart
        // even though onCreateViewHolder ignores the type and inflates one layout for all.
        return f.getDataType();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ItemHolder h = holder;
        AdditionalField item = (AdditionalField) fieldGroup.getAdditionalUserFields().get(position);
        h.setItem(item);
        // Every holder comes from onCreateViewHolder as a FieldHolder, so this cast holds for any
        // row.
        final FieldHolder fieldHolder = (FieldHolder) h;
        TextView titleView = (TextView) fieldHolder.itemView.findViewById(R.id.title);
        // A null field at this position throws instead of leaving the row blank.
        if (item != null) {
            titleView.setText(item.getName());
            ((AspectImageView) fieldHolder.itemView.findViewById(R.id.image)).setImageBitmap(ImageUtils.getTintedBitmap(this.context, R.drawable.settings, this.themer.getAccentColor()));
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView, which adds
        // it itself.
        View v = this.inflater.inflate(R.layout.my_briefcase_item, parent, false);
        return (ItemHolder) (new FieldHolder(v));
    }

    public final class FieldHolder extends ItemHolder {

        public FieldHolder(View itemView) {
            super(itemView);
            setupViews();
        }

        public void setupViews() {
            // Card styling and the tinted more icon depend only on the theme, not on the field, so
            // they are applied once per holder instead of on each bind.
            AdditionalFieldsAdapter.this.themer.applyCardStyle(itemView, Arrays.asList((TextView) itemView.findViewById(R.id.title)), new ArrayList());
            ((ImageView) itemView.findViewById(R.id.more_button)).setImageBitmap(ImageUtils.getTintedBitmap(AdditionalFieldsAdapter.this.context, R.drawable.faqs_more, AdditionalFieldsAdapter.this.themer.getAccentColor()));
        }
    }


    public abstract class ItemHolder extends BaseViewHolder {
        /**
         * The field bound to this row; it stays null until onBindViewHolder calls setItem.
         */
        private AdditionalField item;

        public final AdditionalField getItem() {
            return this.item;
        }

        public final void setItem(AdditionalField item) {
            this.item = item;
        }

        public ItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    AdditionalField field = ItemHolder.this.getItem();
                    if (field == null) {
                        // A tap on a holder whose field was never set throws here.
                        throw new NullPointerException();
                    }
                    // For example, the "Feature Settings" entry carries code -2, which matches and
                    // opens FeatureSettingsModalActivity; "App Configs" carries -1 and falls
                    // through to the toast.
                    if (field.getDataType() == SettingsFragment.Companion.getFeatureSettingsType()) {
                        Intent intent = new Intent(context, FeatureSettingsModalActivity.class);
                        IntentBuilder b = new IntentBuilder(intent);
                        b.withLevel(AdditionalFieldsAdapter.this.level);
                        // The builder's apply step runs before startActivity, so whatever it
                        // writes for the level is on the intent when it launches.
                        b.apply();
                        context.startActivity(intent);
                    } else {
                        ToastUtil.showAlertToast(AdditionalFieldsAdapter.this.context, "Coming Soon");
                    }

                }
            });
        }
    }
}
