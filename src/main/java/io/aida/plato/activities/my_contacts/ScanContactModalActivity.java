/*
 * Hosts the contact scanner as a modal screen. onCreate builds a ContactScanFragment whose
 * arguments carry the organisation level and the "feature_id" extra, places it in the fragment
 * container and sets up the modal. Each resume asks the fragment to load its item, and closing
 * finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.my_contacts;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

public final class ScanContactModalActivity extends NavigationActivity2 {
   private BaseFragment fragment;

   private final BaseFragment createFragment() {
      ContactScanFragment scanFragment = new ContactScanFragment();
      Bundle arguments = new Bundle();
      BundleLevelKt.putLevel(arguments, this.getLevel());
      // Extras are required, so a launch without them throws here. The contacts list sends both
      // "feature_id" and "hide_toolbar", but only the feature ID is passed on to the fragment.
      Bundle params = this.getExtras();
      if (params == null) {
         throw new NullPointerException();
      }

      arguments.putString("feature_id", params.getString("feature_id"));
      scanFragment.setArguments(arguments);
      return scanFragment;
   }

   @Override
   protected String getActionBarTitle() {
      return "";
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.feature_modal;
   }

   @Override
   protected void onCloseRequested() {
      this.closeModal();
   }

   @Override
   protected void closeWithAnimation() {
      this.finish();
      // Set right after finish so these animations replace the default exit transition.
      this.overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
   }

   @Override
   public void onPrimaryAction() {
   }

   @Override
   public void onSecondaryAction() {
   }

   @Override
   public void onDismiss() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      // Kept in a field so onResume can reach the fragment directly.
      this.fragment = this.createFragment();
      BaseFragment fragment = this.fragment;
      if (fragment == null) {
         throw new NullPointerException();
      }

      transaction.replace(R.id.fragment_container, fragment);
      transaction.commit();
      this.setupModal();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseFragment fragment = this.fragment;
      if (fragment == null) {
         throw new NullPointerException();
      }

      // Runs on every resume, including the first one after onCreate.
      fragment.loadItem();
   }
}
