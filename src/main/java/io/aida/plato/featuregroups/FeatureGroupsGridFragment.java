/*
 * Shows one feature group as a three-column grid of its visible sub-features, with an optional
 * cover image above it. onCreate parses the group from the "feature_group" JSON argument, loadData
 * finds the list and cover views in the inflated layout, and initViews uses both to set up the
 * cover and attach a FeatureGroupsAdapter. While the view exists, the fragment is registered on
 * the default EventBus, and each ReadNotificationEvent or FeatureIdEvent redraws every cell.
 */
package io.aida.plato.featuregroups;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import androidx.fragment.app.FragmentActivity;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.navigation.FeatureIdEvent;
import io.aida.plato.activities.navigation.ReadNotificationEvent;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.json.JsonHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FeatureGroupsGridFragment extends BaseFragment {
  private HashMap viewCache;
  private RecyclerView recyclerView;
  /**
   * Kept so the event handlers can notify it. It stays null until initViews runs, and events that
   * arrive before then are ignored.
   */
  private FeatureGroupsAdapter adapter;
  private Feature featureGroup;
  private CoverImageView coverImage;

  @Override
  public void clearCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.feature_groups_grid;
  }

  @Override
  public void setupViews() {
  }

  @Override
  public void loadData() {
    // Both lookups need the inflated view and throw a NullPointerException when getView returns
    // null. initViews depends on the two fields set here.
    View root = this.getView();
    if (root != null) {
      this.recyclerView = (RecyclerView)root.findViewById(R.id.list);
      root = this.getView();
      if (root != null) {
        this.coverImage = (CoverImageView)root.findViewById(R.id.cover_image);
      } else {
        Intrinsics.throwNpe();
        throw null;
      }
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }

  @Override
  public void refresh() {
    ThemeStyler themer = this.getThemer();
    View root = this.getView();
    if (root != null) {
      Intrinsics.checkExpressionValueIsNotNull(root, "view!!");
      themer.applyGradientBackground(root);
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = this.getArguments();
    JsonHelper jsonHelper = JsonHelper.INSTANCE;
    String featureGroupJson;
    // A missing bundle and a missing "feature_group" entry both end in the NullPointerException
    // below, so the fragment must be created with that argument.
    if (arguments != null) {
      featureGroupJson = arguments.getString("feature_group");
    } else {
      featureGroupJson = null;
    }
    if (featureGroupJson != null) {
      JSONObject json = jsonHelper.parseJsonObject(featureGroupJson);
      this.featureGroup = new Feature(json);
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }

  @Override
  public void onDestroyView() {
    // This unregistration pairs with the registration in onViewCreated, so handlers stop receiving
    // events once the view is torn down.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
    this.clearCache();
  }

  public final void onEvent(ReadNotificationEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    RecyclerView.Adapter currentAdapter = this.adapter;
    if (currentAdapter != null) {
      currentAdapter.notifyDataSetChanged();
    }

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  protected void initViews() {
    // The cover is shown only when the group has one; otherwise it is set to GONE so it takes no
    // space above the grid. Both branches need loadData to have found the cover view.
    Feature group = this.featureGroup;
    boolean hasCover;
    if (group != null) {
      hasCover = group.hasCover();
    } else {
      Intrinsics.throwNpe();
      throw null;
    }

    if (hasCover) {
      ImageView coverView = this.coverImage;
      if (coverView != null) {
        coverView.setVisibility(View.VISIBLE);
        CoverImageView cover = this.coverImage;
        if (cover != null) {
          Feature currentGroup = this.featureGroup;
          if (currentGroup != null) {
            cover.setCover(currentGroup.getCover());
          } else {
            Intrinsics.throwNpe();
            throw null;
          }
        } else {
          Intrinsics.throwNpe();
          throw null;
        }
      } else {
        Intrinsics.throwNpe();
        throw null;
      }
    } else {
      ImageView coverView = this.coverImage;
      if (coverView != null) {
        coverView.setVisibility(View.GONE);
      } else {
        Intrinsics.throwNpe();
        throw null;
      }
    }

    FragmentActivity activity = this.getActivity();
    // Three columns: for example, seven visible sub-features fill rows of 3, 3 and 1.
    GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
    FragmentActivity hostActivity = this.getActivity();
    if (hostActivity != null) {
      Intrinsics.checkExpressionValueIsNotNull(hostActivity, "activity!!");
      OrganisationLevel level = this.getLevel();
      group = this.featureGroup;
      if (group != null) {
        // Only visible sub-features reach the adapter, so hidden ones get no cell.
        FeatureList features = group.getSubFeatures().getVisibleFeatures();
        this.adapter = new FeatureGroupsAdapter(hostActivity, level, features);
        RecyclerView list = this.recyclerView;
        if (list != null) {
          list.setLayoutManager(layoutManager);
          list = this.recyclerView;
          if (list != null) {
            list.setHasFixedSize(true);
            list = this.recyclerView;
            if (list != null) {
              FeatureGroupsAdapter groupsAdapter = this.adapter;
              if (groupsAdapter != null) {
                // The list receives the adapter wrapped by BaseFragment, while the field keeps the
                // unwrapped one for the event handlers. The progress wheel is hidden only after
                // the adapter is attached.
                list.setAdapter(this.wrapAdapter(groupsAdapter));
                this.hideProgressWheel();
              } else {
                Intrinsics.throwNpe();
                throw null;
              }
            } else {
              Intrinsics.throwNpe();
              throw null;
            }
          } else {
            Intrinsics.throwNpe();
            throw null;
          }
        } else {
          Intrinsics.throwNpe();
          throw null;
        }
      } else {
        Intrinsics.throwNpe();
        throw null;
      }
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }

  /**
   * Same full redraw as for ReadNotificationEvent; the event's content is not read.
   */
  public final void onEvent(FeatureIdEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    RecyclerView.Adapter currentAdapter = this.adapter;
    if (currentAdapter != null) {
      currentAdapter.notifyDataSetChanged();
    }
  }
}
