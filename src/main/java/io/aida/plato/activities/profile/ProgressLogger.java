package io.aida.plato.activities.profile;

import f.l.b.o_2;

final class ProgressLogger implements o_2 {
   public static final ProgressLogger INSTANCE = new ProgressLogger();

   ProgressLogger() {
   }

   @Override
   public final void onProgress(long rawProgress, long maxProgress) {
      String message = String.valueOf(rawProgress) + "/" + maxProgress;
      System.out.println(message);
   }
}
