/*
 * Hosts QrCodeFragment in the shared modal layout, titled from the "profile.labels.tickets"
 * translation key. The organisation level is passed to the fragment through its arguments. The
 * fragment reloads on each resume of the activity. Closing plays a fade-in and a top-to-bottom
 * exit animation.
 */
package io.aida.plato.activities.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class MyQrCodeModalActivity extends NavigationActivity2 {
   private BaseFragment fragment;

   /**
    * The fragment receives only the level in its arguments bundle.
    */
   private final BaseFragment createFragment() {
      QrCodeFragment fragment = new QrCodeFragment();
      Bundle bundle = new Bundle();
      BundleLevelKt.putLevel(bundle, this.getLevel());
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   protected String getScreenTitle() {
      return this.getTranslations().translate("profile.labels.tickets");
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
      this.fragment = this.createFragment();
      if (this.fragment != null) {
         transaction.replace(R.id.fragment_container, this.fragment);
         transaction.commit();
         this.initLayout();
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseFragment fragment = this.fragment;
      if (fragment != null) {
         fragment.loadItem();
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   @Override
   protected void showContent() {
      this.displayContent();
   }

   @Override
   protected void finishWithTransition() {
      this.finish();
      this.overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
   }

   @Override
   public void onRefresh() {
   }

   @Override
   public void onEmpty() {
   }

   @Override
   public void onError() {
   }

   @Override
   protected int getLayoutId() {
      return R.layout.feature_modal;
   }
}
