/*
 * One-argument function that maps a User to its id. addParticipants uses it as the transform when
 * joining participants into the comma-separated user_ids value.
 */
package io.aida.plato.feature;

import io.aida.plato.models.User;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ParticipantIdSelector extends Lambda<String> implements Function1<User, String> {

   public static final ParticipantIdSelector INSTANCE;

   static {
      INSTANCE = new ParticipantIdSelector();
   }

   @Override
   public final String invoke(User it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.getId();
   }

   ParticipantIdSelector() {
      super(1);
   }
}
