/*
 * Ion progress callback that prints each update to standard output as done/total, for example
 * 512/2048.
 */
package io.aida.plato.activities.profile;

import com.koushikdutta.ion.ProgressCallback;

final class ProgressLogger implements ProgressCallback {
   public static final ProgressLogger INSTANCE = new ProgressLogger();

   ProgressLogger() {
   }

   @Override
   public final void onProgress(long rawProgress, long maxProgress) {
      String message = String.valueOf(rawProgress) + "/" + maxProgress;
      System.out.println(message);
   }
}
