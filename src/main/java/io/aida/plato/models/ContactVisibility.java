/*
 * Answers contact-visibility questions from a config JSON object that it keeps for later reads.
 * Each check reads one key at call time, passing "noone" as the fallback, and is true only for the
 * exact string "everyone". Any other value, such as "noone" or a differently cased "Everyone",
 * yields false.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ContactVisibility extends JsonModel {

    /**
     * The object is kept rather than parsed into fields, so each query re-reads the current
     * content of this JSONObject.
     */
    private final JSONObject config;
    
    public ContactVisibility(@NotNull JSONObject jsonObj) {
        super(jsonObj.toString());

        config = jsonObj;
        
    }
    
    public final boolean isPhoneShown() {
        String showPhone = JsonHelper.INSTANCE.optString(config, "show_phone", "noone");
        return Intrinsics.areEqual(showPhone, "everyone");
    }
    
    public final boolean isMeetingRequestShown() {
        String showRequestMeeting = JsonHelper.INSTANCE.optString(config, "show_request_meeting", "noone");
        return Intrinsics.areEqual(showRequestMeeting, "everyone");
    }
    public final boolean isAssistantPhoneShown() {
        String showAssistantPhone = JsonHelper.INSTANCE.optString(config, "show_assistant_phone", "noone");
        return Intrinsics.areEqual(showAssistantPhone, "everyone");
    }
    
    public final boolean isEmailShown() {
        String showEmail = JsonHelper.INSTANCE.optString(config, "show_email", "noone");
        return Intrinsics.areEqual(showEmail, "everyone");
    }
    
}
