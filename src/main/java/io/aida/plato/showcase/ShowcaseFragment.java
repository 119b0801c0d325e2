/*
 * Shows one showcase image for a feature, chosen through the current user's standing or without
 * one. onCreate builds a Showcases loader from the "feature_id" argument; initViews calls
 * loadImage, whose guarded dispatch stores the data in item and hands AccessGuard two callbacks
 * that look up a Standing and have Picasso load its image URL into the ImageView found by
 * loadData. onProgressHidden and onRefresh load again and redraw only when the fragment is
 * attached and the new data differs from item.
 */
package io.aida.plato.showcase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.thoughtworks.live2018.R;
import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.Showcases;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.CategoryItem;
import io.aida.plato.models.ShowcaseData;
import io.aida.plato.models.ShowcaseList;
import io.aida.plato.models.Standing;
import io.aida.plato.models.User;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.Refreshable;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class ShowcaseFragment extends BaseFragment {

    /**
     * Last ShowcaseData received; onProgressHidden compares each new load with it to skip
     * redrawing unchanged data.
     */
    private ShowcaseData item;
    /**
     * Found in loadData; Picasso rejects a null target, so loadData must have run before an image
     * is drawn.
     */
    private ImageView imageView;
    /**
     * Created in onCreate and used by every load here; a null loader makes those loads throw
     * NullPointerException.
     */
    private Showcases loader;
    /**
     * Emptied by clearCache when non-null.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        // The layout must hold an ImageView with id R.id.image, which loadData casts.
        return com.thoughtworks.live2018.R.layout.showcase;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the superclass has torn down the view.
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * Loads the showcase data through a guarded dispatcher and draws the matching image; when
     * getSingle() returns null nothing is drawn, but the progress wheel is still hidden.
     */
    private final void loadImage() {
        DataLoader it = (DataLoader) this.loader;
        if (it == null) {
            Intrinsics.throwNpe();
            throw (RuntimeException) null;
        } else {
            it.load((GuardedDispatcher) (new GuardedDispatcher<ShowcaseData>((BaseFragment) this) {
                @Override
                public void onDispatch(boolean cached, ShowcaseData data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    // Stored before drawing so the later comparison in onProgressHidden sees this
                    // data.
                    ShowcaseFragment.this.item = data;
                    final ShowcaseList showcaseList = data.getSingle();
                    if (showcaseList != null) {
                        // AccessGuard receives the activity, the level and two callbacks: the
                        // first looks up a Standing by the current user's standing, the second
                        // looks it up with no category.
                        AccessGuard.runIfAllowedOrElse(ShowcaseFragment.this.getActivity(), ShowcaseFragment.this.getLevel(), (Refreshable) (new Refreshable() {
                            @Override
                            public final void refresh() {
                                User user = ShowcaseFragment.this.getUserService().getCurrentUser();
                                // A null current user throws NullPointerException here instead of
                                // falling back to the lookup without a category.
                                if (user == null) {
                                    Intrinsics.throwNpe();
                                    throw (RuntimeException) null;
                                } else {
                                    CategoryItem category = user.getStanding();
                                    // A null result leaves the image view as it was.
                                    Standing showcase = showcaseList.findShowcaseItem(category);
                                    if (showcase != null) {
                                        Picasso.get()
                                                .load(showcase.getImageUrl())
                                                .into(ShowcaseFragment.this.imageView);
                                    }
                                }
                            }
                        }), (Refreshable) (new Refreshable() {
                            @Override
                            public final void refresh() {
                                // Same lookup with a null category; again a null result draws
                                // nothing.
                                Standing showcase = showcaseList.findShowcaseItem(null);
                                if (showcase != null) {
                                    Picasso.get()
                                            .load(showcase.getImageUrl())
                                            .into(ShowcaseFragment.this.imageView);
                                }

                            }
                        }));
                    }

                    // Runs whether or not an image was requested, so the wheel does not stay up
                    // when getSingle() is null.
                    ShowcaseFragment.this.hideProgressWheel();
                }
            }));
        }
    }

    /**
     * Throws NullPointerException when the arguments, the activity or the "feature_id" entry is
     * missing; otherwise binds the loader to that feature and the fragment's level.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
            throw (RuntimeException) null;
        } else {
            String featureId = arguments.getString("feature_id");
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
                throw (RuntimeException) null;
            } else {
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                if (featureId == null) {
                    Intrinsics.throwNpe();
                    throw (RuntimeException) null;
                } else {
                    OrganisationLevel level = this.getLevel();
                    this.loader = new Showcases(activity, featureId, level);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // Starts the first load and draw.
        this.loadImage();
    }

    /**
     * Reloads with a plain ResultCallback and redraws only if the fragment is still attached and
     * the data changed. areEqual is a null-safe equals: if the new data equals item nothing
     * happens, while a differing object is stored and loadImage runs, loading once more through
     * the guarded path.
     */
    @Override
    public void onProgressHidden() {
        DataLoader it = (DataLoader) this.loader;
        if (it == null) {
            Intrinsics.throwNpe();
            throw (RuntimeException) null;
        } else {
            it.load((ResultCallback) (new ResultCallback<ShowcaseData>() {
                @Override
                public void onSuccess(ShowcaseData data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    if (ShowcaseFragment.this.isAttached() && !Intrinsics.areEqual(ShowcaseFragment.this.item, data)) {
                        ShowcaseFragment.this.item = data;
                        ShowcaseFragment.this.loadImage();
                    }

                }

                @Override
                public void onError(List<String> messages) {
                }
            }));
        }
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        // A refresh is the same change-checked reload as onProgressHidden.
        this.onProgressHidden();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
        // The cast assumes R.id.image is an ImageView; if no such view exists, imageView stays
        // null.
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
            throw (RuntimeException) null;
        } else {
            View imageFound = view.findViewById(R.id.image);
            this.imageView = (ImageView) imageFound;
        }
    }

    @Override
    public void refresh() {
        // Re-applies the theme's gradient to the root view; calling this before the view exists
        // throws NullPointerException.
        ThemeStyler themer = this.getThemer();
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
            throw (RuntimeException) null;
        } else {
            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            themer.applyGradientBackground(view);
        }
    }

    @Override
    public void clearCache() {
        // Called from onDestroyView; does nothing while viewCache is null.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
