/*
 * Reads contact-feature settings from a feature config. A null config is replaced with an empty
 * one, so export then reports false: the key is absent and the default applies.
 */
package io.aida.plato.activities.my_contacts;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class ContactSettings {
   private FeatureConfig settings;

   public final boolean isExportEnabled() {
      FeatureConfig settings = this.settings;
      if (settings == null) {
         throw new NullPointerException();
      }

      return settings.getBoolean("is_export_enabled", false);
   }

   public ContactSettings(FeatureConfig config) {
      if (config == null) {
         config = new FeatureConfig(new JSONObject());
      }

      this.settings = config;
   }
}
