/*
 * Shows one challenge task on a full-screen detail page and lets the user start it or review a
 * finished one. onCreate rebuilds the task and its parent challenge from JSON string arguments and
 * creates the repository that holds saved answers. refresh builds theme-tinted icons,
 * updateTaskViews picks the icon and button label by task type and switches between the open and
 * completed layouts, and the click handlers open the matching modal activity with the same
 * arguments. All view access goes through a per-view id cache that is emptied when the view is
 * destroyed.
 */
package io.aida.plato.activities.challenges;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ids.ViewIds;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.LinkifyTextView;
import io.aida.plato.feature.ChallengeTaskRepository;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeAnswer;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.SafeRunner;
import io.aida.plato.util.json.JsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The fragment's arguments must carry the strings "feature_id", "challenge_task" and "challenge";
 * every other member reads the task, challenge and repository built from them.
 */
public final class ChallengeTaskDetailFragment extends BaseFragment {
   /**
    * Tinted icon bitmaps, rebuilt on each refresh from the current theme colours; they only feed
    * the inset drawables below.
    */
   private Bitmap cameraBitmap;

   private Bitmap qrBitmap;

   private Bitmap locationBitmap;

   private Bitmap quizBitmap;

   private Bitmap puzzleBitmap;

   private Bitmap okBitmap;

   /**
    * Icons wrapped with a 16 dp inset so they sit inside the circular task and completed images
    * without touching the border.
    */
   private InsetDrawable cameraDrawable;

   private InsetDrawable qrDrawable;

   private InsetDrawable locationDrawable;

   private InsetDrawable quizDrawable;

   private InsetDrawable okDrawable;

   private InsetDrawable puzzleDrawable;

   /**
    * Looks up the user's saved answer for a task; built once in onCreate from the feature id,
    * challenge identity and level.
    */
   private ChallengeTaskRepository presenter;

   /**
    * Kept only to pass on to the modal activities under "feature_id".
    */
   private String featureId;

   private ChallengeTask challengeTask;

   private Challenge challenge;

   /**
    * Raw map from boxed view id to the found View; created lazily by findCachedView and emptied in
    * clearCache.
    */
   private HashMap viewCache;

   /**
    * Nothing to load: all data arrives through the fragment arguments and the repository.
    */
   @Override
   public void loadData() {
   }

   /**
    * Applies theme colours to the text, button and card, then builds the six icons;
    * updateTaskViews uses these drawables, so if it runs before this, they are still null and the
    * images show nothing.
    */
   @Override
   public void refresh() {
      ((TextView)this.findCachedView(ViewIds.title)).setTextColor(this.getThemer().getWhiteColor());
      ((LinkifyTextView)this.findCachedView(ViewIds.description)).setTextColor(this.getThemer().getWhiteColor());
      ((TextView)this.findCachedView(ViewIds.points)).setTextColor(this.getThemer().getWhiteColor());
      // applyAccentButtonStyle takes a list, so the single start button is wrapped in a
      // one-element array.
      Button[] buttons = new Button[]{(Button)this.findCachedView(ViewIds.start)};
      this.getThemer().applyAccentButtonStyle(Arrays.asList(buttons));
      ((CircleImageView)this.findCachedView(ViewIds.task_image)).setCircleBackgroundColor(this.getThemer().getSecondaryColor());
      ((CircleImageView)this.findCachedView(ViewIds.task_image)).setBorderColor(this.getThemer().getSecondaryTextColor());
      RelativeLayout photoBottomBar = (RelativeLayout)this.findCachedView(ViewIds.photo_bottom_bar);
      TextView[] titles = new TextView[]{(TextView)this.findCachedView(ViewIds.photo_title)};
      // Only photo_title gets card styling; the empty list fills the third argument.
      this.getThemer().applyCardStyle(photoBottomBar, Arrays.asList(titles), new ArrayList());
      this.puzzleBitmap = ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.puzzle_selected, this.getThemer().getSecondaryTextColor());
      this.cameraBitmap = ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.camera, this.getThemer().getSecondaryTextColor());
      this.locationBitmap = ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.location_black_filled, this.getThemer().getSecondaryTextColor());
      this.qrBitmap = ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.qr_selected, this.getThemer().getSecondaryTextColor());
      this.quizBitmap = ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.quiz_selected, this.getThemer().getSecondaryTextColor());
      // The OK mark is tinted white, unlike the other icons, because it sits on the green
      // completed circle set below.
      this.okBitmap = ImageUtils.loadTintedBitmap(this.getActivity(), R.drawable.modal_ok, this.getThemer().getWhiteColor());
      // The inset is converted from 16 dp to pixels per device, so the padding looks the same at
      // any screen density.
      this.cameraDrawable = new InsetDrawable(new BitmapDrawable(this.getActivity().getResources(), this.cameraBitmap), ImageUtils.dpToPx(this.getActivity(), 16));
      this.locationDrawable = new InsetDrawable(new BitmapDrawable(this.getActivity().getResources(), this.locationBitmap), ImageUtils.dpToPx(this.getActivity(), 16));
      this.qrDrawable = new InsetDrawable(new BitmapDrawable(this.getActivity().getResources(), this.qrBitmap), ImageUtils.dpToPx(this.getActivity(), 16));
      this.quizDrawable = new InsetDrawable(new BitmapDrawable(this.getActivity().getResources(), this.quizBitmap), ImageUtils.dpToPx(this.getActivity(), 16));
      this.okDrawable = new InsetDrawable(new BitmapDrawable(this.getActivity().getResources(), this.okBitmap), ImageUtils.dpToPx(this.getActivity(), 16));
      this.puzzleDrawable = new InsetDrawable(new BitmapDrawable(this.getActivity().getResources(), this.puzzleBitmap), ImageUtils.dpToPx(this.getActivity(), 16));
      ((CircleImageView)this.findCachedView(ViewIds.completed_image)).setCircleBackgroundColor(this.getThemer().getGreenColor());
      ((CircleImageView)this.findCachedView(ViewIds.completed_image)).setBorderColor(this.getThemer().getWhiteColor());
      ((CircleImageView)this.findCachedView(ViewIds.completed_image)).setImageDrawable(this.okDrawable);
      ((CircleImageView)this.findCachedView(ViewIds.task_image)).setCircleBackgroundColor(this.getThemer().getSecondaryColor());
      ((CircleImageView)this.findCachedView(ViewIds.task_image)).setBorderColor(this.getThemer().getSecondaryTextColor());
   }

   /**
    * Lays out the page in three steps: resets to the open state with title and description, sets
    * the icon and button label by task type, then checks the saved answer and either shows the
    * completed state or reveals the start button.
    */
   private final void updateTaskViews() {
      ((ImageView)this.findCachedView(ViewIds.print)).setVisibility(View.GONE);
      ((TextView)this.findCachedView(ViewIds.points)).setVisibility(View.GONE);
      ((RelativeLayout)this.findCachedView(ViewIds.user_image_container)).setVisibility(View.GONE);
      ((LinkifyTextView)this.findCachedView(ViewIds.description)).setVisibility(View.VISIBLE);
      ((TextView)this.findCachedView(ViewIds.title)).setVisibility(View.VISIBLE);
      ((TextView)this.findCachedView(ViewIds.title)).setText(this.challengeTask.getTitle());
      ((LinkifyTextView)this.findCachedView(ViewIds.description)).setText(this.challengeTask.getDescription());
      Button startButton;
      // The type checks run in this order and the first true one wins; if none matches, the task
      // image and button label keep whatever they had before.
      if (this.challengeTask.isTypeThree()) {
         ((CircleImageView)this.findCachedView(ViewIds.task_image)).setImageDrawable(this.qrDrawable);
         startButton = (Button)this.findCachedView(ViewIds.start);
         startButton.setText(this.getLocaliser().translate("challenge_task.labels.qr_code"));
      } else if (this.challengeTask.isTypeZero()) {
         ((CircleImageView)this.findCachedView(ViewIds.task_image)).setImageDrawable(this.cameraDrawable);
         startButton = (Button)this.findCachedView(ViewIds.start);
         startButton.setText(this.getLocaliser().translate("challenge_task.labels.photo"));
      } else if (this.challengeTask.isTypeTwo()) {
         ((CircleImageView)this.findCachedView(ViewIds.task_image)).setImageDrawable(this.quizDrawable);
         startButton = (Button)this.findCachedView(ViewIds.start);
         startButton.setText(this.getLocaliser().translate("challenge_task.labels.quiz"));
      } else if (this.challengeTask.isTypeOne()) {
         ((CircleImageView)this.findCachedView(ViewIds.task_image)).setImageDrawable(this.locationDrawable);
         startButton = (Button)this.findCachedView(ViewIds.start);
         // The check-in and puzzle labels use "checkin_task" translation keys while the others use
         // "challenge_task".
         startButton.setText(this.getLocaliser().translate("checkin_task.labels.checkin"));
      } else if (this.challengeTask.isTypeFour()) {
         ((CircleImageView)this.findCachedView(ViewIds.task_image)).setImageDrawable(this.puzzleDrawable);
         startButton = (Button)this.findCachedView(ViewIds.start);
         startButton.setText(this.getLocaliser().translate("checkin_task.labels.puzzle"));
      }

      // The first cover URL becomes the page background; without a cover a gradient is used.
      if (this.challenge.hasCover()) {
         this.getThemer().loadImageBackground(this.getView(), (String)this.challenge.getCover().getUrls().get(0));
      } else {
         this.getThemer().applyGradientBackground(this.getView());
      }

      // Fetched fresh on every call, so coming back from a modal activity shows the new state once
      // this runs again.
      ChallengeAnswer answer = this.presenter.getChallengeTaskOrEmpty(this.challengeTask.getId());
      // A null answer and an incomplete answer are handled alike: the start button shows and the
      // completed mark stays hidden.
      if (answer != null && answer.isComplete()) {
         startButton = (Button)this.findCachedView(ViewIds.start);
         startButton.setVisibility(View.GONE);
         ImageView completedImage = (CircleImageView)this.findCachedView(ViewIds.completed_image);
         completedImage.setVisibility(View.VISIBLE);
         ((CircleImageView)this.findCachedView(ViewIds.completed_image)).setImageDrawable(this.okDrawable);
         // Points text is shown only for completed tasks that carry points; the score comes from
         // the task applied to this answer.
         if (this.challengeTask.hasPoints()) {
            TextView pointsView = (TextView)this.findCachedView(ViewIds.points);
            pointsView.setVisibility(View.VISIBLE);
            pointsView = (TextView)this.findCachedView(ViewIds.points);
            // For example, if the translation is "points" and calculateScore returns 30, the
            // format is "%s points" and the text becomes "30 points".
            String format = "%s " + this.getLocaliser().translate("challenge_task.labels.points");
            Object[] args = new Object[]{String.valueOf(this.challengeTask.calculateScore(answer))};
            String pointsText = String.format(format, Arrays.copyOf(args, args.length));
            pointsView.setText(pointsText);
         }

         // For the photo type the title and description give way to the user's stored photo, its
         // caption and the print icon.
         if (this.challengeTask.isTypeZero()) {
            ((RelativeLayout)this.findCachedView(ViewIds.user_image_container)).setVisibility(View.VISIBLE);
            ((LinkifyTextView)this.findCachedView(ViewIds.description)).setVisibility(View.GONE);
            ((TextView)this.findCachedView(ViewIds.title)).setVisibility(View.GONE);
            ((ImageView)this.findCachedView(ViewIds.user_image)).setVisibility(View.VISIBLE);
            ((TextView)this.findCachedView(ViewIds.photo_title)).setText(this.challengeTask.getTitle());
            ((ImageView)this.findCachedView(ViewIds.print)).setVisibility(View.VISIBLE);
            // getPhotoUrl is treated as a local file path here, not a web URL; Picasso loads that
            // file into the user image.
            Picasso.get().load(new File(answer.getPhotoUrl())).into((ImageView)this.findCachedView(ViewIds.user_image));
         }

         // A completed puzzle-type task keeps the start button, now labelled as a result, so it
         // can be reopened; every other completed type hides it.
         if (this.challengeTask.isTypeFour()) {
            startButton = (Button)this.findCachedView(ViewIds.start);
            startButton.setVisibility(View.VISIBLE);
            startButton = (Button)this.findCachedView(ViewIds.start);
            startButton.setText(this.getLocaliser().translate("checkin_task.labels.result"));
         }
      } else {
         startButton = (Button)this.findCachedView(ViewIds.start);
         startButton.setVisibility(View.VISIBLE);
         ImageView completedImage = (CircleImageView)this.findCachedView(ViewIds.completed_image);
         completedImage.setVisibility(View.GONE);
      }

   }

   /**
    * getArguments is used without a null check, so the fragment must always be created with its
    * argument bundle.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getArguments();
      this.featureId = extras.getString("feature_id");
      // The task and challenge travel as JSON strings and are parsed into model objects here.
      JSONObject taskJson = JsonHelper.INSTANCE.parseJsonObject(extras.getString("challenge_task"));
      this.challengeTask = new ChallengeTask(taskJson);
      JSONObject challengeJson = JsonHelper.INSTANCE.parseJsonObject(extras.getString("challenge"));
      this.challenge = new Challenge(challengeJson);
      // Needs the parsed challenge, so it must follow the parsing above.
      this.presenter = new ChallengeTaskRepository(this.getActivity(), this.featureId, this.challenge.getIdentity(), this.getLevel());
   }

   /**
    * No data to wait for, so the progress wheel is hidden right away.
    */
   @Override
   protected void initViews() {
      this.hideProgressWheel();
   }

   /**
    * All view filling happens here, after the progress wheel is hidden.
    */
   @Override
   public void onProgressHidden() {
      this.updateTaskViews();
   }

   /**
    * Wires the three click handlers; the views are looked up through the cache, so the root view
    * must already exist.
    */
   @Override
   public void setupViews() {
      ((Button)this.findCachedView(ViewIds.start)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ChallengeTask task = ChallengeTaskDetailFragment.this.challengeTask;
            Intent intent;
            IntentBuilder builder;
            // Each branch builds an intent in the same way and differs only in the target
            // activity; the type order here is not the same as in updateTaskViews, but a task
            // should match only one check.
            if (task.isTypeTwo()) {
               intent = new Intent(ChallengeTaskDetailFragment.this.getActivity(), ChallengeTaskQuizModalActivity.class);
               builder = new IntentBuilder(intent);
               builder.withLevel(ChallengeTaskDetailFragment.this.getLevel());
               builder.putBoolean("hide_toolbar", true);
               // The task and challenge are passed as their toString output under the same keys
               // onCreate reads, so the modal activity can parse them the same way.
               builder.putString("challenge_task", ChallengeTaskDetailFragment.this.challengeTask.toString());
               builder.putString("feature_id", ChallengeTaskDetailFragment.this.featureId);
               builder.putString("challenge", ChallengeTaskDetailFragment.this.challenge.toString());
               // The extras are written through the builder, and apply must come before
               // startActivity.
               builder.apply();
               ChallengeTaskDetailFragment.this.getActivity().startActivity(intent);
            } else if (ChallengeTaskDetailFragment.this.challengeTask.isTypeThree()) {
               intent = new Intent(ChallengeTaskDetailFragment.this.getActivity(), ChallengeTaskQrCodeModalActivity.class);
               builder = new IntentBuilder(intent);
               builder.withLevel(ChallengeTaskDetailFragment.this.getLevel());
               builder.putBoolean("hide_toolbar", true);
               builder.putString("challenge_task", ChallengeTaskDetailFragment.this.challengeTask.toString());
               builder.putString("feature_id", ChallengeTaskDetailFragment.this.featureId);
               builder.putString("challenge", ChallengeTaskDetailFragment.this.challenge.toString());
               builder.apply();
               ChallengeTaskDetailFragment.this.getActivity().startActivity(intent);
            } else if (ChallengeTaskDetailFragment.this.challengeTask.isTypeZero()) {
               intent = new Intent(ChallengeTaskDetailFragment.this.getActivity(), ChallengeTaskTakePhotoModalActivity.class);
               builder = new IntentBuilder(intent);
               builder.withLevel(ChallengeTaskDetailFragment.this.getLevel());
               builder.putBoolean("hide_toolbar", true);
               builder.putString("challenge_task", ChallengeTaskDetailFragment.this.challengeTask.toString());
               builder.putString("feature_id", ChallengeTaskDetailFragment.this.featureId);
               builder.putString("challenge", ChallengeTaskDetailFragment.this.challenge.toString());
               builder.apply();
               ChallengeTaskDetailFragment.this.getActivity().startActivity(intent);
            } else if (ChallengeTaskDetailFragment.this.challengeTask.isTypeOne()) {
               intent = new Intent(ChallengeTaskDetailFragment.this.getActivity(), ChallengeTaskGpsCheckinModalActivity.class);
               builder = new IntentBuilder(intent);
               builder.withLevel(ChallengeTaskDetailFragment.this.getLevel());
               builder.putBoolean("hide_toolbar", true);
               builder.putString("challenge_task", ChallengeTaskDetailFragment.this.challengeTask.toString());
               builder.putString("feature_id", ChallengeTaskDetailFragment.this.featureId);
               builder.putString("challenge", ChallengeTaskDetailFragment.this.challenge.toString());
               builder.apply();
               ChallengeTaskDetailFragment.this.getActivity().startActivity(intent);
            } else if (ChallengeTaskDetailFragment.this.challengeTask.isTypeFour()) {
               intent = new Intent(ChallengeTaskDetailFragment.this.getActivity(), ChallengeTaskPuzzleModalActivity.class);
               builder = new IntentBuilder(intent);
               builder.withLevel(ChallengeTaskDetailFragment.this.getLevel());
               builder.putBoolean("hide_toolbar", true);
               builder.putString("challenge_task", ChallengeTaskDetailFragment.this.challengeTask.toString());
               builder.putString("feature_id", ChallengeTaskDetailFragment.this.featureId);
               builder.putString("challenge", ChallengeTaskDetailFragment.this.challenge.toString());
               builder.apply();
               ChallengeTaskDetailFragment.this.getActivity().startActivity(intent);
            }

         }
      });
      ((CircleImageView)this.findCachedView(ViewIds.completed_image)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Tapping the completed mark closes the host activity rather than only this fragment.
            ChallengeTaskDetailFragment.this.getActivity().finish();
         }
      });
      ((ImageView)this.findCachedView(ViewIds.print)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The print action runs inside SafeRunner.runSafely, as a Refreshable callback.
            SafeRunner.runSafely(new Refreshable() {
               @Override
               public final void refresh() {
                  // The answer is read again at tap time instead of relying on what
                  // updateTaskViews saw.
                  ChallengeAnswer answer = ChallengeTaskDetailFragment.this.presenter.getChallengeTaskOrEmpty(ChallengeTaskDetailFragment.this.challengeTask.getId());
                  if (answer != null && answer.isComplete()) {
                     if (ChallengeTaskDetailFragment.this.challengeTask.isTypeZero()) {
                        String photoPath = answer.getPhotoUrl();
                        File file = new File(photoPath);
                        // If the stored photo file has been removed, the tap does nothing.
                        if (file.exists()) {
                           // Print the stored photo scaled to fit the page.
                           androidx.print.PrintHelper printHelper = new androidx.print.PrintHelper(ChallengeTaskDetailFragment.this.getActivity());
                           printHelper.setScaleMode(1);
                           // The stored file is decoded into a full bitmap and sent to the system
                           // print dialog as "photo.png".
                           printHelper.printBitmap("photo.png", BitmapFactory.decodeFile(file.getAbsolutePath()));
                        }
                     }
                  }

               }
            });
         }
      });
   }

   @Override
   public void onDestroyView() {
      // The cache is cleared after the view is torn down, so its entries do not point at views
      // from a destroyed layout.
      super.onDestroyView();
      this.clearCache();
   }

   /**
    * Empties the map but keeps it; it is safe to call before any lookup because of the null check.
    */
   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   // Looks up a view by id once and caches it.
   public View findCachedView(int id) {
      // Created on first use, so lookups work right after the cache has been cleared or before any
      // view was cached.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      // A null entry, whether a miss or a cached null from an id missing in the layout, leads to a
      // fresh findViewById each time.
      if (view == null) {
         View rootView = this.getView();
         // Before the view exists or after it is gone, null is returned and nothing is cached;
         // callers here cast and use the result at once, so they fail if this happens.
         if (rootView == null) {
            return null;
         }

         view = rootView.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * The layout must contain every id looked up through findCachedView.
    */
   @Override
   protected int getLayoutId() {
      return R.layout.challenge_task;
   }
}
