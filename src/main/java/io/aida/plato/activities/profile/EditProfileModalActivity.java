/*
 * Hosts EditProfileFragment in the shared modal layout. It passes the organisation level and a
 * post_login flag to the fragment through its arguments. The flag comes from the launching extras,
 * which are required. When the flag is set, the activity also enters post-login mode. Activity
 * results are forwarded to the fragment so that it can handle results that arrive at this
 * activity.
 */
package io.aida.plato.activities.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class EditProfileModalActivity extends NavigationActivity2 {
   private EditProfileFragment fragment;
   /**
    * Read from the extras in onCreate before createFragment runs, so the fragment's bundle copies
    * the launch value; it is false until then.
    */
   private boolean postLogin;

   private final EditProfileFragment createFragment() {
      EditProfileFragment fragment = new EditProfileFragment();
      Bundle bundle = new Bundle();
      BundleLevelKt.putLevel(bundle, this.getLevel());
      bundle.putBoolean("post_login", this.postLogin);
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   protected String getScreenTitle() {
      return this.getTranslations().translate("edit_profile.action");
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (this.fragment != null) {
         this.fragment.onActivityResult(requestCode, resultCode, data);
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   @Override
   protected void showContent() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Sets a fixed English title; getScreenTitle separately supplies a translated one.
      this.setTitle("Edit your profile");
      Bundle extras = this.getExtrasBundle();
      if (extras != null) {
         this.postLogin = extras.getBoolean("post_login");
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
         this.fragment = this.createFragment();
         if (this.fragment != null) {
            transaction.replace(R.id.fragment_container, this.fragment);
            transaction.commit();
            this.initLayout();
            if (this.postLogin) {
               this.enterPostLoginMode();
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
   protected void onResume() {
      super.onResume();
      if (this.fragment != null) {
         this.fragment.loadItem();
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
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
