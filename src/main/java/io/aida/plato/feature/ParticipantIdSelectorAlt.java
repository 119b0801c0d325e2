/*
 * Maps a User to its id just as ParticipantIdSelector does. createGroupConversation passes this
 * one to joinToString to build the user_ids field.
 */
package io.aida.plato.feature;

import io.aida.plato.models.User;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ParticipantIdSelectorAlt extends Lambda<String> implements Function1<User, String> {

   public static final ParticipantIdSelectorAlt INSTANCE;

   static {
      INSTANCE = new ParticipantIdSelectorAlt();
   }

   @Override
   public final String invoke(User it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.getId();
   }

   ParticipantIdSelectorAlt() {
      super(1);
   }
}
