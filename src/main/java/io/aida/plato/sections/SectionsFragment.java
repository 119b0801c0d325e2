/*
 * Shows one tab's subsections as a vertical list. onCreate rebuilds the tab as a Section from the
 * "tab" JSON argument and the "tab_belongs_to" argument, and loadData finds the RecyclerView in
 * the tab_fragment layout. initViews attaches an ItemAdapter over the subsections, then hides the
 * progress wheel, and refresh gives the list a gradient background.
 */
package io.aida.plato.sections;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import androidx.fragment.app.FragmentActivity;

import io.aida.plato.models.Section;
import io.aida.plato.models.SectionList4;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.json.JsonHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SectionsFragment extends BaseFragment {
  private HashMap viewCache;
  private Section tab;
  private RecyclerView sectionsView;

  @Override
  public void clearCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.tab_fragment;
  }

  @Override
  public void setupViews() {
  }

  @Override
  public void loadData() {
    // This needs the inflated view. setupSectionsList and refresh both depend on the field set
    // here and throw a NullPointerException while it is null.
    View root = this.getView();
    if (root != null) {
      this.sectionsView = (RecyclerView)root.findViewById(R.id.sections);
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }

  @Override
  public void refresh() {
    ThemeStyler themer = this.getThemer();
    RecyclerView list = this.sectionsView;
    if (list != null) {
      // The gradient goes on the list itself rather than on the fragment's root view.
      themer.applyGradientBackground(list);
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }

  protected final void setupSectionsList() {
    RecyclerView list = this.sectionsView;
    if (list != null) {
      // A LinearLayoutManager built from only a context lays rows out vertically, one subsection
      // per row.
      list.setLayoutManager(new LinearLayoutManager(this.getActivity()));
      list = this.sectionsView;
      if (list != null) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
          Intrinsics.throwNpe();
          throw null;
        } else {
          Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
          Section currentTab = this.tab;
          if (currentTab != null) {
            SectionList4 subsections = currentTab.getSubsections();
            ThemeStyler themer = this.getThemer();
            // The adapter is built from the host activity, so this must run while the fragment is
            // attached; a detached fragment gets a NullPointerException.
            list.setAdapter(new ItemAdapter(activity, subsections, themer));
          } else {
            Intrinsics.throwNpe();
            throw null;
          }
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

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    JsonHelper jsonHelper = JsonHelper.INSTANCE;
    Bundle arguments = this.getArguments();
    // All of these are required: a missing bundle, "tab" entry or "tab_belongs_to" entry ends in
    // an exception before the tab is built.
    if (arguments != null) {
      String tabJson = arguments.getString("tab");
      if (tabJson != null) {
        JSONObject json = jsonHelper.parseJsonObject(tabJson);
        arguments = this.getArguments();
        if (arguments != null) {
          String belongsTo = arguments.getString("tab_belongs_to");
          Intrinsics.checkExpressionValueIsNotNull(belongsTo, "arguments!!.getString(\"tab_belongs_to\")");
          this.tab = new Section(json, belongsTo);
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

  @Override
  protected void initViews() {
    // The list is wired before the progress wheel is hidden, so the wheel stays up until rows can
    // appear.
    this.setupSectionsList();
    this.hideProgressWheel();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearCache();
  }
}
