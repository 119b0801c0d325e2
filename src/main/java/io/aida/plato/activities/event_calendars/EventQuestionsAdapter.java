/*
 * Shows each question in a QuestionList2 as a TimelineCard inflated from the adaptive_card layout.
 * The constructor stores the context, level and list. It builds a PrettyTime formatter in the
 * level's locale and one ThemeStyler that every card shares, then initialises the level's handler.
 * For each position, onBindViewHolder clears the card, then fills the relative creation time, the
 * optional text, the author name, the attendance and the avatar. The item count is simply the list
 * size, read each time it is asked for.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.thoughtworks.live2018.R;

import io.aida.plato.AndroidVersion;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.likes.TimelineCard;
import io.aida.plato.models.QuestionItem;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;

import org.ocpsoft.prettytime.PrettyTime;

public final class EventQuestionsAdapter extends RecyclerView.Adapter<TimelineCard<QuestionItem>> {
    /**
     * One formatter serves all rows. Its locale is fixed at construction, so a locale change made
     * later is not picked up.
     */
    private final PrettyTime prettyTime;
    /**
     * Created the first time onCreateViewHolder runs, from the stored context, and reused for
     * every card after that.
     */
    private LayoutInflater inflater;
    private final ThemeStyler viewHelper;
    private final Context context;
    private final OrganisationLevel level;
    private final QuestionList2 eventQuestions;

    @Override
    public TimelineCard<QuestionItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(this.context);
        }

        LayoutInflater layoutInflater = this.inflater;
        if (layoutInflater == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            View itemView = layoutInflater.inflate(R.layout.adaptive_card, parent, false);
            OrganisationLevel cardLevel = this.level;
            Context cardContext = this.context;
            ThemeStyler styler = this.viewHelper;
            return new TimelineCard<>(itemView, cardLevel, cardContext, styler, false, false, true, true, true, null);
        }
    }

    @Override
    public void onBindViewHolder(TimelineCard<QuestionItem> holder, int position) {
        // Holders are recycled, so the card is cleared before new data is written. Without this,
        // values from a previous question could stay visible.
        holder.resetViews();
        Object item = this.eventQuestions.get(position);
        // get returns Object, so an element that is not a QuestionItem throws a ClassCastException
        // here.
        QuestionItem question = (QuestionItem) item;
        holder.setPositionValue(position);
        holder.getCreatedTime().setText(this.prettyTime.format(question.getCreatedAt()));
        // When the text is blank, the description view is set to GONE rather than shown empty.
        // When it is not blank, it is made visible again, because a recycled card may have hidden
        // it.
        if (StringUtils.isNotBlank(question.getText())) {
            holder.getDescription().setVisibility(View.VISIBLE);
            holder.getDescription().setText(question.getText());
        } else {
            holder.getDescription().setVisibility(View.GONE);
        }

        holder.getSourceName().setText(question.getAuthorName());
        holder.setItem(question);
        holder.bindAttendance(question.getUser().getConnectAttendance());
        // When the avatar url is blank, loadImage makes no request, so the source image keeps
        // whatever resetViews left in it.
        this.loadImage(holder, position, question.getUser().getImageUrl());
    }

    @Override
    public int getItemCount() {
        return this.eventQuestions.size();
    }

    public EventQuestionsAdapter(Context context, OrganisationLevel level, QuestionList2 eventQuestions) {
        super();
        this.context = context;
        this.level = level;
        this.eventQuestions = eventQuestions;
        PrettyTime time = new PrettyTime();
        // The relative times, such as "3 minutes ago", are worded in the locale chosen for this
        // level and context.
        time.setLocale(AndroidVersion.Companion.getLocale(this.context, this.level));
        this.prettyTime = time;
        this.viewHelper = new ThemeStyler(this.context, this.level);
        this.level.createHandler(this.context).initialize();
    }

    private final void loadImage(TimelineCard<?> holder, int position, String url) {
        if (StringUtils.isNotBlank(url)) {
            RequestCreator request = Picasso.get().load(Uri.parse(url));
            // RGB_565 stores two bytes per pixel and no alpha channel, which halves bitmap memory
            // compared with ARGB_8888.
            request.config(Bitmap.Config.RGB_565);
            request.into(holder.getSourceImage());
        }

    }
}
