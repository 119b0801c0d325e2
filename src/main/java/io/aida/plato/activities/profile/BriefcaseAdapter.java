/*
 * Shows the user's visible additional profile fields as a grouped list with sticky headers. Each
 * row's layout, binding and tap action are chosen by the field's data type. Item count, view type,
 * row binding and header lookup all ask the same FormItemList with the same user, so adapter
 * positions index visible fields only. A tap either posts an EventBus event, starts a modal
 * activity, opens an organisation URL, assigns a badge through UserAuthService, or downloads a
 * document and opens it as a PDF. The inner holders are non-static and share the adapter's
 * context, level, themer, localiser, user and fragment.
 */
package io.aida.plato.activities.profile;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.profile.settings.SettingsModalActivity;
import io.aida.plato.activities.splash.LevelHolder;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.login.LevelArgs;
import io.aida.plato.login.LevelHolderThree;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.AdditionalField;
import io.aida.plato.models.App;
import io.aida.plato.models.BadgeList;
import io.aida.plato.models.FormItem;
import io.aida.plato.models.FormItemList;
import io.aida.plato.models.ProfileItem;
import io.aida.plato.models.Tile;
import io.aida.plato.models.User;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import de.greenrobot.event.EventBus;
import io.sentry.Sentry;

public final class BriefcaseAdapter extends RecyclerView.Adapter<BriefcaseAdapter.BriefcaseViewHolder> implements StickyHeaderAdapter<BriefcaseAdapter.HeaderViewHolder> {

    private final Context context;
    /**
     * Source of both the rows and their group headers; every lookup passes the user, so which
     * fields are visible depends on that user.
     */
    private final FormItemList fieldGroups;
    private final OrganisationLevel level;
    private final ThemeStyler themer;
    private final LocalizedStrings localiser;
    private final User user;
    /**
     * Used only to check isAdded before badge-assignment callbacks touch the view or context.
     */
    private final ProfileFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Organisation read once at construction; the terms and privacy URLs opened by taps come from
     * this value, not from a fresh read at tap time.
     */
    private final App itemSettings;

    public BriefcaseAdapter(Context context, FormItemList additionalUserFieldGroups, OrganisationLevel level,
                     ThemeStyler themer, LocalizedStrings localiser, User user, ProfileFragment fragment) {
        super();
        this.context = context;
        fieldGroups = additionalUserFieldGroups;
        this.level = level;
        this.themer = themer;
        this.localiser = localiser;
        this.user = user;
        this.fragment = fragment;
        LayoutInflater from = LayoutInflater.from(context);
        inflater = from;
        itemSettings = new OrganisationService(context, level).getOrganisation();
    }

    @Override
    public int getItemCount() {
        // Must agree with getVisibleFieldAt, because RecyclerView will ask for positions 0 to this
        // count minus one.
        return fieldGroups.countVisibleFields(user);
    }

    @Override
    public int getItemViewType(int position) {
        // The field's data type is returned unchanged, so onCreateViewHolder receives data types
        // as view types and the branches there key on the same values as onBindViewHolder.
        AdditionalField additionalField = fieldGroups.getVisibleFieldAt(position, user);
        return additionalField.getDataType();
    }

    @Override
    public BriefcaseAdapter.BriefcaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each layout chosen here must match the cast in the corresponding branch of
        // onBindViewHolder, or binding throws ClassCastException. Any type not listed, such as
        // appointment credits or a plain stored field, gets the text layout.
        if (viewType == 6) {
            View inflate = inflater.inflate(R.layout.my_briefcase_document, viewGroup, false);
            return new DocumentViewHolder(inflate);
        } else if (viewType == ProfileFragment.Companion.getQrType() || viewType == ProfileFragment.Companion.getAgendaType()
                || viewType == ProfileFragment.Companion.getActivityLogType() || viewType == ProfileFragment.Companion.getTranslateType()
                || viewType == ProfileFragment.Companion.getSettingsType() || viewType == ProfileFragment.Companion.getTosType()
                || viewType == ProfileFragment.Companion.getPrivacyPolicyType() || viewType == ProfileFragment.Companion.getProfileType()) {
            // Eight types share the icon row layout; only the icon drawable chosen at bind time
            // tells them apart.
            View inflate2 = inflater.inflate(R.layout.my_briefcase_item, viewGroup, false);
            return new ImageItemViewHolder(inflate2);
        } else if (viewType == ProfileFragment.Companion.getLevelArgsType() || viewType == ProfileFragment.Companion.getLevelHolderThreeType()) {
            // The two level types share the centred text layout, which shows only a title.
            View inflate3 = inflater.inflate(R.layout.my_briefcase_text_center, viewGroup, false);
            return new CenterTextViewHolder(inflate3);
        } else if (viewType == ProfileFragment.Companion.getBadgesType()) {
            View inflate4 = inflater.inflate(R.layout.my_briefcase_badges, viewGroup, false);
            return new BadgeListViewHolder(inflate4);
        } else {
            View inflate5 = inflater.inflate(R.layout.my_briefcase_text, viewGroup, false);
            return new TextItemViewHolder(inflate5);
        }
    }

    @Override
    public void onBindViewHolder(BriefcaseAdapter.BriefcaseViewHolder briefcaseViewHolder, int position) {
        // The field is stored on the base holder before branching, so the base click listener
        // reads the type of the row currently bound rather than a stale one from a recycled
        // holder.
        AdditionalField additionalField = fieldGroups.getVisibleFieldAt(position, user);
        briefcaseViewHolder.setItem(additionalField);
        if (additionalField.getDataType() == 6) {
            DocumentViewHolder documentViewHolder = (DocumentViewHolder) briefcaseViewHolder;
            // Document rows also store the field in item2, which their own click listener reads.
            documentViewHolder.setItem2(additionalField);
            TextView title = documentViewHolder.getTitle();
            title.setText(additionalField.getName());
            // Hidden on every bind because a recycled holder may still show the progress of a
            // download started from an earlier row.
            documentViewHolder.getProgressContainer().setVisibility(View.GONE);
            // Icons are drawables tinted with the theme's accent colour, so they follow the
            // organisation theme.
            documentViewHolder.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.documents, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getQrType()) {
            ImageItemViewHolder imageItemViewHolder = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title2 = imageItemViewHolder.getTitle();
            title2.setText(additionalField.getName());
            imageItemViewHolder.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.qr, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getAgendaType()) {
            ImageItemViewHolder imageItemViewHolder2 = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title3 = imageItemViewHolder2.getTitle();
            title3.setText(additionalField.getName());
            imageItemViewHolder2.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.agenda, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getAppointmentCreditsType()) {
            TextItemViewHolder textItemViewHolder = (TextItemViewHolder) briefcaseViewHolder;
            TextView title4 = textItemViewHolder.getTitle();
            title4.setText(additionalField.getName());
            // Converted to a string first, because TextView.setText with an int would treat the
            // number as a resource id.
            textItemViewHolder.getContent().setText(String.valueOf(user.getAppointmentCredits()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getActivityLogType()) {
            ImageItemViewHolder imageItemViewHolder3 = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title5 = imageItemViewHolder3.getTitle();
            title5.setText(additionalField.getName());
            imageItemViewHolder3.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.activity_log, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getProfileType()) {
            ImageItemViewHolder imageItemViewHolder4 = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title6 = imageItemViewHolder4.getTitle();
            title6.setText(additionalField.getName());
            imageItemViewHolder4.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.profile, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getTranslateType()) {
            ImageItemViewHolder imageItemViewHolder5 = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title7 = imageItemViewHolder5.getTitle();
            title7.setText(additionalField.getName());
            imageItemViewHolder5.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.translate, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getSettingsType()) {
            ImageItemViewHolder imageItemViewHolder6 = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title8 = imageItemViewHolder6.getTitle();
            title8.setText(additionalField.getName());
            imageItemViewHolder6.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.settings, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getTosType()) {
            ImageItemViewHolder imageItemViewHolder7 = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title9 = imageItemViewHolder7.getTitle();
            title9.setText(additionalField.getName());
            imageItemViewHolder7.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.tos, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getPrivacyPolicyType()) {
            ImageItemViewHolder imageItemViewHolder8 = (ImageItemViewHolder) briefcaseViewHolder;
            TextView title10 = imageItemViewHolder8.getTitle();
            title10.setText(additionalField.getName());
            imageItemViewHolder8.getImage().setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.privacy_policy, themer.getAccentColor()));
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getLevelArgsType()
                || additionalField.getDataType() == ProfileFragment.Companion.getLevelHolderThreeType()) {
            // The centred rows show only the field name; their behaviour comes entirely from the
            // tap handler.
            CenterTextViewHolder centerTextViewHolder = (CenterTextViewHolder) briefcaseViewHolder;
            TextView title11 = centerTextViewHolder.getTitle();
            title11.setText(additionalField.getName());
        } else if (additionalField.getDataType() == ProfileFragment.Companion.getBadgesType()) {
            BadgeListViewHolder badgeListViewHolder = (BadgeListViewHolder) briefcaseViewHolder;
            TextView title12 = badgeListViewHolder.getTitle();
            title12.setText(additionalField.getName());
            Context context2 = context;
            // A new layout manager and BadgesAdapter are built on every bind, replacing whatever a
            // recycled holder's inner list showed before.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context2, 0, false);
            // Badges are read from the user at bind time; the adapter keeps that BadgeList for its
            // count and lookups.
            BadgesAdapter badgesAdapter = new BadgesAdapter(context2, user.getBadges(), level);
            RecyclerView badgeList = badgeListViewHolder.getBadgeList();
            badgeList.setLayoutManager(linearLayoutManager);
            badgeList.setAdapter(badgesAdapter);
        } else {
            TextItemViewHolder textItemViewHolder2 = (TextItemViewHolder) briefcaseViewHolder;
            TextView title13 = textItemViewHolder2.getTitle();
            title13.setText(additionalField.getName());
            // Fallback for every other type: the content is the user's stored value for this
            // field's id.
            textItemViewHolder2.getContent().setText(user.getAdditionalField(additionalField.getId()));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The row's group index is used as its header id, so consecutive rows that return the same
        // index sit under one header.
        return fieldGroups.findGroupIndex(position, user);
    }

    @Override
    public BriefcaseAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View inflate = inflater.inflate(R.layout.text_header_item, viewGroup, false);
        return new HeaderViewHolder(inflate);
    }

    @Override
    public void onBindHeaderViewHolder(BriefcaseAdapter.HeaderViewHolder headerViewHolder, int position) {
        FormItemList groups = fieldGroups;
        // Finds the group with the same index getHeaderId returns and casts it to FormItem to read
        // its name for the header text.
        Object obj = groups.get(groups.findGroupIndex(position, user));
        headerViewHolder.getTitle().setText(((FormItem) obj).getName());
    }

    /**
     * Holds the bound field and installs a click listener on the whole row; subclasses add only
     * their own views and styling.
     */
    public abstract class BriefcaseViewHolder extends BaseViewHolder {

        private AdditionalField item;

        public BriefcaseViewHolder(View view) {
            super(view);
            // Each tap is dispatched by the data type of the bound item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The checks are independent ifs that each re-read the bound item; a type that
                    // matches none of them, such as text or badge rows, does nothing on tap.
                    AdditionalField item = BriefcaseViewHolder.this.getItem();
                    if (item.getDataType() == ProfileFragment.Companion.getLevelHolderThreeType()) {
                        // The two level types and the translate type post an event carrying the
                        // level instead of starting an activity; whatever handles them subscribes
                        // to EventBus.
                        EventBus.getDefault().post(new LevelHolderThree(level));
                    }
                    AdditionalField item2 = BriefcaseViewHolder.this.getItem();
                    if (item2.getDataType() == ProfileFragment.Companion.getLevelArgsType()) {
                        EventBus.getDefault().post(new LevelArgs(level));
                    }
                    AdditionalField item3 = BriefcaseViewHolder.this.getItem();
                    if (item3.getDataType() == ProfileFragment.Companion.getTranslateType()) {
                        EventBus.getDefault().post(new LevelHolder(level));
                    }
                    AdditionalField item4 = BriefcaseViewHolder.this.getItem();
                    if (item4.getDataType() == ProfileFragment.Companion.getProfileType()) {
                        // Each modal launch passes the level through IntentBuilder and calls apply
                        // before startActivity.
                        Intent intent = new Intent(context, EditProfileModalActivity.class);
                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                        intentBuilder.withLevel(level);
                        intentBuilder.apply();
                        context.startActivity(intent);
                    }
                    AdditionalField item5 = BriefcaseViewHolder.this.getItem();
                    if (item5.getDataType() == ProfileFragment.Companion.getActivityLogType()) {
                        Intent intent2 = new Intent(context, ActivityLogModalActivity.class);
                        IntentBuilder intentBuilder2 = new IntentBuilder(intent2);
                        intentBuilder2.withLevel(level);
                        intentBuilder2.apply();
                        context.startActivity(intent2);
                    }
                    AdditionalField item6 = BriefcaseViewHolder.this.getItem();
                    if (item6.getDataType() == ProfileFragment.Companion.getAgendaType()) {
                        Intent intent3 = new Intent(context, MyCalendarModalActivity.class);
                        IntentBuilder intentBuilder3 = new IntentBuilder(intent3);
                        intentBuilder3.withLevel(level);
                        // The agenda launch also sets both booleans under these keys.
                        intentBuilder3.putBoolean("my_calendar_mode", true);
                        intentBuilder3.putBoolean("compressed_mode", true);
                        intentBuilder3.apply();
                        context.startActivity(intent3);
                    }
                    AdditionalField item7 = BriefcaseViewHolder.this.getItem();
                    if (item7.getDataType() == ProfileFragment.Companion.getQrType()) {
                        Intent intent4 = new Intent(context, MyQrCodeModalActivity.class);
                        IntentBuilder intentBuilder4 = new IntentBuilder(intent4);
                        intentBuilder4.withLevel(level);
                        intentBuilder4.apply();
                        context.startActivity(intent4);
                    }
                    AdditionalField item8 = BriefcaseViewHolder.this.getItem();
                    if (item8.getDataType() == ProfileFragment.Companion.getSettingsType()) {
                        Intent intent5 = new Intent(context, SettingsModalActivity.class);
                        IntentBuilder intentBuilder5 = new IntentBuilder(intent5);
                        intentBuilder5.withLevel(level);
                        intentBuilder5.apply();
                        context.startActivity(intent5);
                    }
                    AdditionalField item9 = BriefcaseViewHolder.this.getItem();
                    if (item9.getDataType() == ProfileFragment.Companion.getTosType()) {
                        // A plain VIEW intent on the URL string from the organisation's app
                        // config, so whichever app handles the URL opens it.
                        Intent intent6 = new Intent("android.intent.action.VIEW", Uri.parse(itemSettings.getAppConfig().getTosUrl()));
                        context.startActivity(intent6);
                    }
                    AdditionalField item10 = BriefcaseViewHolder.this.getItem();
                    if (item10.getDataType() == ProfileFragment.Companion.getPrivacyPolicyType()) {
                        Intent intent7 = new Intent("android.intent.action.VIEW", Uri.parse(itemSettings.getAppConfig().getPrivacyPolicyUrl()));
                        context.startActivity(intent7);
                    }
                }
            });
        }

        public final AdditionalField getItem() {
            return item;
        }

        public final void setItem(AdditionalField additionalField) {
            item = additionalField;
        }
    }

    /**
     * Title and content row; styled once when the holder is created, not on each bind.
     */
    public final class TextItemViewHolder extends BriefcaseViewHolder {

        private final TextView title;
        private final TextView content;

        public TextItemViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.title);
            title = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.content);
            content = (TextView) findViewById2;
            bindViews();
        }

        public final TextView getContent() {
            return content;
        }

        public final TextView getTitle() {
            return title;
        }

        public void bindViews() {
            ThemeStyler styler = themer;
            View view = itemView;
            // Card style is applied to the whole row with both text views as the styled text and
            // an empty second list.
            styler.applyCardStyle(view, Arrays.asList(title, content), new ArrayList());
        }
    }

    /**
     * Icon row; the icon itself is set during binding, while the trailing more-button icon is set
     * once here.
     */
    public final class ImageItemViewHolder extends BriefcaseViewHolder {

        private final TextView title;
        private final ImageView image;
        private final ImageView moreButton;

        public ImageItemViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.title);
            title = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.image);
            image = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.more_button);
            moreButton = (ImageView) findViewById3;
            bindViews();
        }

        public final ImageView getImage() {
            return image;
        }

        public final TextView getTitle() {
            return title;
        }

        public void bindViews() {
            ThemeStyler styler = themer;
            View view = itemView;
            styler.applyCardStyle(view, Arrays.asList(title), new ArrayList());
            // The more button uses the same accent tint as the row icons.
            moreButton.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.faqs_more, themer.getAccentColor()));
        }
    }

    /**
     * Row with a title and a nested horizontal list whose adapter is attached during binding.
     */
    public final class BadgeListViewHolder extends BriefcaseViewHolder {

        private final TextView title;
        private final RecyclerView badgeList;

        public BadgeListViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.title);
            title = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.list);
            badgeList = (RecyclerView) findViewById2;
            bindViews();
        }

        public final RecyclerView getBadgeList() {
            return badgeList;
        }

        public final TextView getTitle() {
            return title;
        }

        public void bindViews() {
            ThemeStyler styler = themer;
            View view = itemView;
            styler.applyCardStyle(view, Arrays.asList(title), new ArrayList());
        }
    }

    /**
     * Title-only row used by the two level types.
     */
    public final class CenterTextViewHolder extends BriefcaseViewHolder {

        private final TextView title;

        public CenterTextViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.title);
            title = (TextView) findViewById;
            bindViews();
        }

        public final TextView getTitle() {
            return title;
        }

        public void bindViews() {
            ThemeStyler styler = themer;
            View view = itemView;
            styler.applyCardStyle(view, Arrays.asList(title), new ArrayList());
            // Set after applyCardStyle, so the accent colour is the last colour written to the
            // title.
            title.setTextColor(themer.getAccentColor());
        }
    }

    /**
     * Non-static, so its holders can reach the outer adapter's user, fragment and localiser; it
     * builds its own ThemeStyler from the given context and level.
     */
    public final class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.BadgeViewHolder> {

        private final Context context;
        private final BadgeList badges;
        private final OrganisationLevel level;
        private final LayoutInflater inflater;
        private final ThemeStyler themer;

        public BadgesAdapter(Context context2, BadgeList badgeList, OrganisationLevel level2) {
            super();
            this.context = context2;
            this.badges = badgeList;
            this.level = level2;
            LayoutInflater from = LayoutInflater.from(this.context);
            this.inflater = from;
            this.themer = new ThemeStyler(this.context, this.level);
        }

        @Override
        public int getItemCount() {
            // One cell per badge in the list captured at construction.
            return this.badges.size();
        }

        @Override
        public void onBindViewHolder(BadgeViewHolder badgeViewHolder, int position) {
            Object obj = this.badges.get(position);
            Tile tile = (Tile) obj;
            // The badge is stored before the image load so a tap uses this cell's tile; Picasso
            // loads the image asynchronously into the holder's view.
            badgeViewHolder.setBadge(tile);
            Picasso.get().load(tile.getImageUrl()).into(badgeViewHolder.getImage());
        }

        @Override
        public BadgeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = this.inflater.inflate(R.layout.user_badge_item, viewGroup, false);
            return new BadgeViewHolder(inflate);
        }

        public final class BadgeViewHolder extends BaseViewHolder {

            private Tile badge;
            private final View view;
            private final ImageView image;
            private final RelativeLayout profileCard;

            public BadgeViewHolder(View view2) {
                super(view2);
                this.view = view2;
                View findViewById = this.view.findViewById(R.id.image);
                this.image = (ImageView) findViewById;
                View findViewById2 = this.view.findViewById(R.id.profile_card);
                this.profileCard = (RelativeLayout) findViewById2;
                // The badge stays disabled until the assignment has been answered.
                this.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Disabled so repeated taps cannot start more assignments while the
                        // request is pending.
                        BadgeViewHolder.this.getImage().setEnabled(false);
                        UserAuthService userAuthService = new UserAuthService(context, level);
                        User currentUser = user;
                        Tile tile = BadgeViewHolder.this.getBadge();
                        // The badge id is sent together with the user captured by the outer
                        // adapter.
                        userAuthService.assignBadge(currentUser, tile.getId(), new ResultCallback<User>() {
                            @Override
                            public void onSuccess(User data) {
                                // Callbacks arrive after the request finishes; the isAdded check
                                // stops them touching the view or context once the fragment has
                                // left its activity, and in that case the image stays disabled.
                                if (fragment.isAdded()) {
                                    BadgeViewHolder.this.getImage().setEnabled(true);
                                    // On success, a PostEvent with an empty string and the default
                                    // profile item is posted on the default EventBus.
                                    EventBus.getDefault().post(new PostEvent("", ProfileItem.Companion.getDefault()));
                                }
                            }

                            @Override
                            public void onFailure(List<String> errors) {
                                if (fragment.isAdded()) {
                                    BadgeViewHolder.this.getImage().setEnabled(true);
                                    // On failure, the errors list is not shown; the user gets the
                                    // generic connection error string.
                                    ToastUtil.showToast(context, localiser.getString("connection.message.error"));
                                }
                            }
                        });
                    }
                });
                bindCard();
            }

            public final Tile getBadge() {
                return badge;
            }

            public final ImageView getImage() {
                return image;
            }

            public void bindCard() {
                // The card background is applied once per holder, when it is created.
                themer.applyCardBackground(profileCard);
            }

            public final void setBadge(Tile tile) {
                badge = tile;
            }
        }
    }

    /**
     * Row for data type 6; besides the base item it keeps the field in item2, which its download
     * and open logic reads.
     */
    public final class DocumentViewHolder extends BriefcaseViewHolder {

        private AdditionalField item2;
        private View view;
        private View container;
        private ImageView image;
        private TextView title;
        private ProgressBar progressBar;
        private View progressContainer;
        private final ImageView moreButton;

        public DocumentViewHolder(View view2) {
            super(view2);
            this.view = view2;
            View findViewById = this.view.findViewById(R.id.container);
            container = findViewById;
            View findViewById2 = this.view.findViewById(R.id.image);
            image = (ImageView) findViewById2;
            View findViewById3 = this.view.findViewById(R.id.title);
            title = (TextView) findViewById3;
            View findViewById4 = this.view.findViewById(R.id.progress);
            progressBar = (ProgressBar) findViewById4;
            View findViewById5 = this.view.findViewById(R.id.progress_container);
            progressContainer = findViewById5;
            // Looked up from itemView, which is the same view passed to the constructor.
            View findViewById6 = itemView.findViewById(R.id.more_button);
            moreButton = (ImageView) findViewById6;
            // Opens the stored document, downloading it first when it is not there yet.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    File file;
                    try {
                        // getDocumentsDir can throw IOException; the user then sees the allocation
                        // toast and nothing is downloaded.
                        File documentsDir = FileUtils.getDocumentsDir(context, level);
                        AdditionalField document = DocumentViewHolder.this.getItem2();
                        // The local file is named only by the field name inside the level's
                        // documents directory, so fields with the same name share one file.
                        file = new File(documentsDir, document.getName());
                    } catch (IOException exception) {
                        ToastUtil.showToast(context, localiser.getString("global.message.unable_to_allocate_space"));
                        return;
                    }
                    // A file already on disk is opened straight away; later taps reuse it and
                    // never download it again.
                    if (file.exists()) {
                        DocumentViewHolder.this.openPdf(file);
                        return;
                    }
                    DocumentViewHolder.this.getProgressContainer().setVisibility(View.VISIBLE);
                    // Download path: the progress container is shown first and hidden again in
                    // both outcomes of the callback.
                    RequestFactory requestFactory = RequestFactory.create(context, level, null);
                    User documentOwner = user;
                    AdditionalField document2 = DocumentViewHolder.this.getItem2();
                    // The download URL is the user's stored value for this document field's id.
                    Builders.Any.B requestBuilder = requestFactory.fetch(documentOwner.getAdditionalField(document2.getId()));
                    // The row's ProgressBar is handed to the request builder for it to update
                    // during the download.
                    requestBuilder.progressBar(DocumentViewHolder.this.getProgressBar());
                    Builders.Any.B downloadBuilder = (Builders.Any.B) requestBuilder;
                    downloadBuilder.progress((downloaded, total) -> {
                    });
                    ((Builders.Any.B) downloadBuilder).write(file).setCallback(new FutureCallback<File>() {
                        @Override
                        public final void onCompleted(Exception error, File result) {
                            // Success needs both a null error and a file that exists; anything
                            // else shows the connection error toast and reports the error to
                            // Sentry.
                            if (error == null && result.exists()) {
                                DocumentViewHolder.this.getProgressContainer().setVisibility(View.GONE);
                                DocumentViewHolder.this.openPdf(result);
                            } else {
                                DocumentViewHolder.this.getProgressContainer().setVisibility(View.GONE);
                                ToastUtil.showToast(context, localiser.getString("connection.message.error"));
                                Sentry.capture(error);
                            }
                        }
                    });
                }
            });
            bindViews();
        }

        // Sends the user to the store page of a PDF viewer; nothing happens without a store app.
        private final void openPdfViewerStore() {
            // Store page of a PDF viewer app, opened through a market URI.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
            }
        }

        public final AdditionalField getItem2() {
            return item2;
        }

        public final ImageView getImage() {
            return image;
        }

        public final ProgressBar getProgressBar() {
            return progressBar;
        }

        public final View getProgressContainer() {
            return progressContainer;
        }

        public final TextView getTitle() {
            return title;
        }

        /**
         * Card style goes on the inner container rather than on the whole item view, unlike the
         * other row holders.
         */
        public void bindViews() {
            ThemeStyler styler = themer;
            View view2 = container;
            List list = Arrays.asList(title);
            styler.applyCardStyle(view2, list, new ArrayList());
            moreButton.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.faqs_more, themer.getAccentColor()));
        }

        private final void openPdf(File file) {
            // A VIEW intent on the file URI with the PDF MIME type, so any installed PDF viewer
            // can handle it.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.setFlags(1073741824);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                // With no app able to show the PDF, the user is told to install a viewer and is
                // then sent to the store page.
                ToastUtil.showToast(context, localiser.getString("additionalUserField.message.install_pdf_viewer"));
                openPdfViewerStore();
            }
        }

        /**
         * Set on every bind of a type 6 row, alongside the base setItem.
         */
        public final void setItem2(AdditionalField additionalField) {
            this.item2 = additionalField;
        }
    }

    /**
     * Header for each field group; uses the secondary style instead of the card style used by the
     * rows.
     */
    public final class HeaderViewHolder extends BaseViewHolder {

        private final TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.title);
            title = (TextView) findViewById;
            bindViews();
        }

        public final TextView getTitle() {
            return title;
        }

        public void bindViews() {
            ThemeStyler styler = themer;
            View view = itemView;
            styler.applySecondaryStyle(view, Arrays.asList(title), new ArrayList());
        }
    }
}
