/*
 * Hosts JobReportExcelFragment as a modal screen. onCreate stores the launching intent's extras as
 * the args and then places a new fragment in the container. createFragment copies the level and
 * the feature_id, job_report and job_report_id strings into the fragment's arguments, so it must
 * run after setArgs. Each onResume asks the fragment to load its item, and closing the modal
 * finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

public final class JobReportModalActivity extends NavigationActivity2 {
  private BaseFragment fragment;

  private final BaseFragment createFragment() {
    BaseFragment jobReportFragment = new JobReportExcelFragment();
    Bundle jobReportArgs = new Bundle();
    BundleLevelKt.putLevel(jobReportArgs, this.getLevel());
    jobReportArgs.putString("feature_id", this.getArgs().getString("feature_id"));
    jobReportArgs.putString("job_report", this.getArgs().getString("job_report"));
    jobReportArgs.putString("job_report_id", this.getArgs().getString("job_report_id"));
    jobReportFragment.setArguments(jobReportArgs);
    return jobReportFragment;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    this.setArgs(intent.getExtras());
    FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
    this.fragment = this.createFragment();
    transaction.replace(R.id.fragment_container, this.fragment);
    transaction.commit();
    this.initFragment();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, not only the first, so the fragment reloads each time the screen
    // returns.
    this.fragment.loadItem();
  }

  @Override
  protected void setupContent() {
    this.prepareContent();
  }

  @Override
  protected void closeModal() {
    this.finish();
    this.overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
  }

  @Override
  protected String getModalTitle() {
    return "Report";
  }

  @Override
  public void onModalShown() {
  }

  @Override
  public void onModalHidden() {
  }

  @Override
  public void onModalDismissed() {
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.feature_modal;
  }
}
