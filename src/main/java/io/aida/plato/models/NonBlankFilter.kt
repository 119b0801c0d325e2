package io.aida.plato.models

import io.aida.plato.functional.Predicate
import io.aida.plato.util.StringUtils

/**
 * Tests that a string is not blank.
 */
public class NonBlankFilter : Predicate<String>() {
    /**
     * Survey2 uses this to drop blank audio urls.
     */
    override fun test(input: String?): Boolean {
        return StringUtils.isNotBlank(input);
    }
}
