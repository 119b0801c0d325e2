package io.aida.plato.models

import io.aida.plato.util.StringUtils
import java.net.URI

class ParsedUrl(url: String) {

    // First character of the scheme selects the link type, the rest is kept as the scheme tail
    private val typeCode: String
    private val typeTail: String
    val host: String
    val path: String

    val schemeTail: String
        get() = typeTail

    /**
     * The path is split again on every call. The indexed accessors throw when the path has too few
     * segments, so "one/two" has no index 2.
     */
    private fun pathSegments(): List<String> {
        return path.split("/".toRegex()).dropLastWhile { it.isEmpty() }
    }

    val pathSegment3: String
        get() = pathSegments()[3]

    val pathSegment0: String
        get() = pathSegments()[0]

    val pathSegment2: String
        get() = pathSegments()[2]

    val isTypeC: Boolean
        get() = "c" == typeCode

    val isTypeF: Boolean
        get() = "f" == typeCode

    val isTypeP: Boolean
        get() = "p" == typeCode

    val isTypeJ: Boolean
        get() = "j" == typeCode

    /**
     * Both "Q" checks are substring tests, so a path such as "q/1/comments" matches.
     */
    val isQuestionComments: Boolean
        get() = "Q" == typeCode && path.contains("comments")

    val isQuestionLike: Boolean
        get() = "Q" == typeCode && path.contains("like")

    val isTypeL: Boolean
        get() = "l" == typeCode

    val isTypeB: Boolean
        get() = "b" == typeCode

    val isTypeE: Boolean
        get() = "e" == typeCode

    init {
        val uri = URI.create(url)
        val scheme = uri.scheme
        typeCode = scheme.substring(0, 1)
        typeTail = scheme.substring(1)
        host = uri.host
        val rawPath = uri.path
        this.path = if (StringUtils.isNotEmpty(rawPath)) rawPath.substring(1) else ""
    }
}
