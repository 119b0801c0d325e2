/*
 * Reads the polls feature settings from a FeatureConfig and turns them into an editable settings
 * form. A null config is replaced with an empty one, so both getters then return their defaults:
 * false for allow_all_users and after_voting for view_results. buildSettings produces two form
 * items, a toggle for letting all users create polls and a select for when results are visible,
 * each preset to the current value.
 */
package io.aida.plato.activities.polls;

import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.IdNamePair;
import io.aida.plato.models.OptionList2;

import io.aida.plato.util.form.FormItem;
import io.aida.plato.util.form.FormItemList;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class PollsConfig {
   private FeatureConfig settings;

   public final FormItemList buildSettings() {
      // There are three choices for when results are visible. Each is built as an id/name JSON
      // object and wrapped in an IdNamePair; the id is the value view_results stores.
      IdNamePair[] viewResultsPairs = new IdNamePair[3];
      JsonObjectBuilder alwaysBuilder = new JsonObjectBuilder();
      alwaysBuilder.put("id", "always");
      alwaysBuilder.put("name", "Always");
      JSONObject always = alwaysBuilder.build();
      viewResultsPairs[0] = new IdNamePair(always);
      JsonObjectBuilder afterVotingBuilder = new JsonObjectBuilder();
      afterVotingBuilder.put("id", "after_voting");
      afterVotingBuilder.put("name", "After Voting");
      JSONObject afterVoting = afterVotingBuilder.build();
      viewResultsPairs[1] = new IdNamePair(afterVoting);
      JsonObjectBuilder afterClosedBuilder = new JsonObjectBuilder();
      afterClosedBuilder.put("id", "after_poll_closed");
      afterClosedBuilder.put("name", "After Poll Closed");
      JSONObject afterClosed = afterClosedBuilder.build();
      viewResultsPairs[2] = new IdNamePair(afterClosed);
      List viewResultsPairList = CollectionsKt.<IdNamePair>listOf(viewResultsPairs);
      int toggleType = FormItem.CONSTANTS.getToggleType();
      OptionList2 noOptions = new OptionList2();
      // The toggle's initial value is passed as text, either "true" or "false".
      String allowAllUsers = String.valueOf(this.isAllowAllUsers());
      // 15872 is the bitmask of constructor arguments that take their default values
      FormItem allowUsersItem = new FormItem("allow_all_users", "Allow Users", toggleType, false, 0, noOptions, -1, -1, allowAllUsers, null, null, null, null, false, 15872, null);
      int selectType = FormItem.CONSTANTS.getSelectType();
      OptionList2 viewResultsOptionList = new OptionList2(viewResultsPairList);
      // The current setting, for example "after_voting" when nothing is stored, preselects the
      // matching choice in the select item.
      String viewResults = this.getViewResultsOption();
      List settingItems = CollectionsKt.<FormItem>listOf(new FormItem[]{allowUsersItem, new FormItem("view_results", "View Results", selectType, false, 0, viewResultsOptionList, -1, -1, viewResults, null, null, null, null, false, 15872, null)});
      return new FormItemList(settingItems);
   }

   public final boolean isAllowAllUsers() {
      return this.settings.getBoolean("allow_all_users", false);
   }

   public final String getViewResultsOption() {
      return this.settings.getString("view_results", "after_voting");
   }

   public PollsConfig(FeatureConfig config) {
      // A null config becomes an empty JSON config, so the getters never work on null and fall
      // back to their defaults.
      if (config == null) {
         config = new FeatureConfig(new JSONObject());
      }

      this.settings = config;
   }
}
