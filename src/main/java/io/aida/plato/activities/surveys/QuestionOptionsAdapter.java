/*
 * Shows one row per option of a SurveyQuestion, each with its text, an optional image and a tinted
 * check icon. Every bind asks the subclass what to draw through getSelectedOptions and isLocked. A
 * tap on an unlocked row passes the option id to onOptionChosen and rebinds every row. toggle and
 * buildAnswer are helpers for subclasses that store answers: toggle computes the new pick list and
 * buildAnswer wraps it in the stored JSON shape.
 */
package io.aida.plato.activities.surveys;

import android.content.Context;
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
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.Section2;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options of a choice question (survey, assessment or quiz), each with a check mark when chosen.
 * Subclasses say where the chosen options are kept.
 */
public abstract class QuestionOptionsAdapter extends RecyclerView.Adapter<QuestionOptionsAdapter.OptionViewHolder> {

    /**
     * Context, level, feature id and question are protected so subclasses can load and save
     * answers with them.
     */
    protected final Context context;
    protected final OrganisationLevel level;
    protected final String featureId;
    protected final SurveyQuestion question;
    private final LayoutInflater inflater;
    private final ThemeStyler themer;
    private final Bitmap checkedIcon;
    private final Bitmap uncheckedIcon;

    protected QuestionOptionsAdapter(Context context, OrganisationLevel level, String featureId, SurveyQuestion question) {
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.question = question;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ThemeStyler(context, level);
        // Both icons are tinted once here and shared by all rows, instead of being tinted on every
        // bind.
        this.checkedIcon = ImageUtils.getTintedBitmap(context, R.drawable.checked_balck_filled, themer.getAccentColor());
        this.uncheckedIcon = ImageUtils.getTintedBitmap(context, R.drawable.poll_unchecked, themer.getPrimaryTextColor());
    }

    // Ids of the options chosen so far
    protected abstract List<String> getSelectedOptions();

    // Records that the user chose (or, on a multi-select question, un-chose) the option
    protected abstract void onOptionChosen(String optionId);

    // True when the answer can no longer be changed
    protected abstract boolean isLocked();

    // A choice answer as stored: no text, the chosen option ids
    protected final JSONObject buildAnswer(List<String> options) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("answer_text", "");
            // The ids are copied into a JSON array, so ["a","b"] becomes
            // {"answer_text":"","options":["a","b"]}.
            answer.put("options", new JSONArray(options));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return answer;
    }

    // The chosen options after choosing optionId: just it on a single-select question, toggled on multi select (type 1)
    protected final List<String> toggle(List<String> current, String optionId) {
        // A single-select question always yields a one-element list, so tapping the chosen option
        // again keeps it chosen: [a] with a gives [a], and with b gives [b].
        if (!question.isType1()) {
            return new ArrayList<>(Arrays.asList(optionId));
        }
        // Works on a copy, so the caller's list is not changed. remove returns false when the id
        // was absent, and only then is the id added: [a,b] with b gives [a], and with c gives
        // [a,b,c].
        List<String> options = new ArrayList<>(current);
        if (!options.remove(optionId)) {
            options.add(optionId);
        }
        return options;
    }

    @Override
    public int getItemCount() {
        // There is one row per option of the question, and rows map to options by position.
        return question.getOptions().size();
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(inflater.inflate(R.layout.question_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        holder.bind(question.getOptions().get(position));
    }

    public final class OptionViewHolder extends BaseViewHolder {
        private final View card;
        private final ImageView image;
        private final TextView title;
        private final ImageView icon;
        /**
         * Holds the option last bound, which the click listener reads; it is null before the first
         * bind.
         */
        private Section2 option;

        public OptionViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            themer.applyCardStyle(card, Arrays.asList(title), new ArrayList<TextView>());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored before a bind and while locked. isLocked is asked at tap
                    // time, so a lock that starts later takes effect at once.
                    if (option != null && !isLocked()) {
                        onOptionChosen(option.getId());
                        // Every row is rebound, because on single select the previous pick's icon
                        // has to be cleared as well.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        void bind(Section2 option) {
            this.option = option;
            title.setText(option.getOption());
            // With no image URL the image view is hidden, which also covers a recycled row that
            // showed an image.
            if (StringUtils.isNotEmpty(option.getImageUrl())) {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(option.getImageUrl()).placeholder(R.drawable.image_loading_placeholder).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
            // getSelectedOptions is called once per bound row, so in OptionsAdapter each row reads
            // the stored response again.
            boolean chosen = getSelectedOptions().contains(option.getId());
            icon.setImageBitmap(chosen ? checkedIcon : uncheckedIcon);
            // When locked, unchosen options are faded to half opacity. Chosen options, and every
            // row of an unlocked question, stay fully opaque.
            card.setAlpha(isLocked() && !chosen ? 0.5f : 1f);
        }
    }
}
