/*
 * Builds RecyclerView rows for a lesson's content items, each of which is a presentation, an
 * assessment or a survey. getItemViewType maps an item to one of three view types,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder back by the same type and fills it from the item. The constructor prepares what the
 * holders share: one inflater, a theme styler, tinted icons, feature services, localized labels
 * and the likes/comments settings of the feature named by featureId.
 */
package io.aida.plato.lessons;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.presentations.PresentationCardHolder;
import io.aida.plato.activities.surveys.SurveyItemHolder;
import io.aida.plato.components.likes.BaseRecyclerAdapter;
import io.aida.plato.feature.AssessmentAnswersService;
import io.aida.plato.feature.PresentationCommentsFeature;
import io.aida.plato.feature.SurveyRepository;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.ContentItem;
import io.aida.plato.models.ContentItemList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Presentation;
import io.aida.plato.models.Survey2;
import io.aida.plato.assessment.AssessmentViewHolder;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;

import kotlin.jvm.internal.Intrinsics;

public final class LessonItemsAdapter extends BaseRecyclerAdapter<ContentItem, RecyclerView.ViewHolder> {
  private final Context context;
  private final OrganisationLevel level;
  private final String featureId;
  /**
   * The same list is passed to the superclass. Count, view type and binding all index into it by
   * position.
   */
  private final ContentItemList lessonItems;
  private final LayoutInflater inflater;
  private final ThemeStyler lessonHelper;
  /**
   * Tinted once with the accent colour in the constructor and handed to each presentation holder,
   * so no bitmap is created per row.
   */
  private final Bitmap likeIcon;
  private final Bitmap commentIcon;
  private final Bitmap likeFilledIcon;
  private final PresentationCommentsFeature presentationHelper;
  private final AssessmentAnswersService assessmentHelper;
  private final SurveyRepository surveyHelper;
  private final LocalizedStrings labelHelper;
  private final LikesCommentsSettings likesSettings;

  @Override
  public int getItemCount() {
    return this.lessonItems.size();
  }

  // View types: 0 = presentation, 1 = assessment, 2 = survey
  @Override
  public int getItemViewType(int position) {
    // The checks run in the order presentation, assessment, survey, so an item reporting more than
    // one kind takes the first that matches. An item of none of the three kinds throws
    // IllegalStateException.
    Object element = this.lessonItems.get(position);
    Intrinsics.checkExpressionValueIsNotNull(element, "lessonItems[position]");
    ContentItem item = (ContentItem)element;
    if (item.isPresentation()) {
      return 0;
    } else if (item.isAssessment()) {
      return 1;
    } else if (!item.isSurvey()) {
      throw new IllegalStateException("Unknown kind of lesson item");
    } else {
      return 2;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    Object element = this.lessonItems.get(position);
    Intrinsics.checkExpressionValueIsNotNull(element, "lessonItems[position]");
    ContentItem item = (ContentItem)element;
    // The cast is valid only because onCreateViewHolder built a PresentationCardHolder for view
    // type 0, so the two methods must keep the same numbering.
    if (this.getItemViewType(position) == 0) {
      PresentationCardHolder presentationHolder = (PresentationCardHolder)holder;
      presentationHolder.updateVisibility();
      Presentation presentation = item.getPresentation();
      // The presentation must be present or binding fails with a NullPointerException. The
      // assessment and survey branches below follow the same rule for their own content.
      if (presentation != null) {
        presentationHolder.bindPresentation(presentation);
        presentationHolder.hideTime();
        presentationHolder.setHeading(this.labelHelper.getString("lesson.labels.presentation"));
      } else {
        Intrinsics.throwNpe();
        throw null;
      }
    } else {
      Assessment assessment;
      // Example: for a survey item getItemViewType returns 2, so this test and the one for 0 fail,
      // and the branch below binds a SurveyItemHolder under the "lesson.labels.survey" heading.
      if (this.getItemViewType(position) == 1) {
        AssessmentViewHolder assessmentHolder = (AssessmentViewHolder)holder;
        assessment = item.getAssessment();
        if (assessment != null) {
          assessmentHolder.bindAssessment(assessment);
          assessmentHolder.hideTime();
          assessmentHolder.setHeading(this.labelHelper.getString("lesson.labels.assessment"));
        } else {
          Intrinsics.throwNpe();
          throw null;
        }
      } else if (this.getItemViewType(position) == 2) {
        SurveyItemHolder surveyHolder = (SurveyItemHolder)holder;
        Survey2 survey = item.getSurvey();
        if (survey != null) {
          surveyHolder.bind(survey);
          surveyHolder.hideTime();
          surveyHolder.setHeading(this.labelHelper.getString("lesson.labels.survey"));
        } else {
          Intrinsics.throwNpe();
          throw null;
        }
      }
    }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    View itemView;
    RecyclerView.ViewHolder viewHolder;
    if (viewType == 0) {
      // attachToRoot is false because the RecyclerView adds the row view itself.
      itemView = this.inflater.inflate(R.layout.presentation_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(itemView, "inflater.inflate(R.layou…tion_item, parent, false)");
      Context itemContext = this.context;
      OrganisationLevel itemLevel = this.level;
      String itemFeatureId = this.featureId;
      PresentationCommentsFeature presentations = this.presentationHelper;
      ThemeStyler themer = this.lessonHelper;
      LocalizedStrings labels = this.labelHelper;
      Bitmap like = this.likeIcon;
      // All three tinted icons are required; if any is null, creating a presentation holder throws
      // a NullPointerException.
      if (like != null) {
        Bitmap comment = this.commentIcon;
        if (comment != null) {
          Bitmap likeFilled = this.likeFilledIcon;
          if (likeFilled != null) {
            // These per-feature flags are passed to the holder alongside the icons; both are true
            // unless the feature's config turns them off.
            Boolean showLikes = this.likesSettings.showLikes();
            Boolean showComments = this.likesSettings.showComments();
            viewHolder = new PresentationCardHolder(itemView, itemContext, itemLevel, itemFeatureId, presentations, themer, labels, like, comment, likeFilled, showLikes, showComments);
            return viewHolder;
          }
        }

        Intrinsics.throwNpe();
        throw null;
      } else {
        Intrinsics.throwNpe();
        throw null;
      }
    } else if (viewType == 1) {
      itemView = this.inflater.inflate(R.layout.assessments_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(itemView, "inflater.inflate(R.layou…ents_item, parent, false)");
      Context itemContext = this.context;
      OrganisationLevel itemLevel = this.level;
      String itemFeatureId = this.featureId;
      AssessmentAnswersService assessments = this.assessmentHelper;
      ThemeStyler themer = this.lessonHelper;
      LocalizedStrings labels = this.labelHelper;
      viewHolder = new AssessmentViewHolder(itemView, itemContext, itemLevel, itemFeatureId, assessments, themer, labels);
      return viewHolder;
    } else if (viewType != 2) {
      throw new IllegalStateException("Unknown kind of lsson item");
    } else {
      itemView = this.inflater.inflate(R.layout.surveys_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(itemView, "inflater.inflate(R.layou…veys_item, parent, false)");
      Context itemContext = this.context;
      OrganisationLevel itemLevel = this.level;
      String itemFeatureId = this.featureId;
      SurveyRepository surveys = this.surveyHelper;
      ThemeStyler themer = this.lessonHelper;
      LocalizedStrings labels = this.labelHelper;
      viewHolder = new SurveyItemHolder(itemView, itemContext, itemLevel, itemFeatureId, surveys, themer, labels);
      return viewHolder;
    }
  }

  public LessonItemsAdapter(Context context, OrganisationLevel level, String featureId, ContentItemList lessonItems) {
    super(lessonItems);
    this.context = context;
    this.level = level;
    this.featureId = featureId;
    this.lessonItems = lessonItems;
    // Every shared helper is built once here from the same context, level and featureId, so all
    // holders of one adapter work against the same feature.
    LayoutInflater layoutInflater = LayoutInflater.from(this.context);
    Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(context)");
    this.inflater = layoutInflater;
    this.lessonHelper = new ThemeStyler(this.context, this.level);
    this.likeIcon = ImageUtils.getTintedBitmap(this.context, R.drawable.like, this.lessonHelper.getAccentColor());
    this.commentIcon = ImageUtils.getTintedBitmap(this.context, R.drawable.comments, this.lessonHelper.getAccentColor());
    this.likeFilledIcon = ImageUtils.getTintedBitmap(this.context, R.drawable.like_filled, this.lessonHelper.getAccentColor());
    this.presentationHelper = new PresentationCommentsFeature(this.context, this.level, this.featureId);
    this.assessmentHelper = new AssessmentAnswersService(this.context, this.featureId, this.level);
    this.surveyHelper = new SurveyRepository(this.context, this.featureId, this.level);
    this.labelHelper = new LocalizedStrings(this.context, this.level);
    // The feature is looked up by featureId among the level's features. If no feature has that id,
    // the constructor throws a NullPointerException, so the adapter can only be built for a known
    // feature.
    Feature feature = this.level.createHandler(this.context).getFeatures().getFeature(this.featureId);
    if (feature != null) {
      this.likesSettings = new LikesCommentsSettings(feature.getConfig());
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }
}
