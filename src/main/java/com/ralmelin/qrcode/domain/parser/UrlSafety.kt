package com.ralmelin.qrcode.domain.parser

import android.net.Uri

/** Read-only safety checks for a URL. Never fetches. */
object UrlSafety {
    data class Verdict(
        val host: String,
        val isHttps: Boolean,
        val isPunycode: Boolean,
        val hasMixedScripts: Boolean,
        val hasUserInfo: Boolean,
    ) {
        /**
         * Any one signal marks the URL suspicious; isHttps alone never does.
         */
        val isSuspicious: Boolean
            get() = isPunycode || hasMixedScripts || hasUserInfo
    }

    // Hostname-like test: single token, contains a dot, word/hyphen labels, TLD 2+ alpha
    // chars. Rejects things like "hello.o" while allowing xn-- and normal domains.
    private val urlish = Regex(
        "^(https?://)?([\\w-]+\\.)+[a-zA-Z]{2,}(/\\S*)?$",
        RegexOption.IGNORE_CASE,
    )

    /** Syntactic gate before we treat arbitrary text as a URL. */
    fun looksLikeUrl(text: String): Boolean =
        text.length in 4..2048 && text.trim().matches(urlish)

    /** Normalize then analyze; never throws. */
    fun inspect(url: String): Verdict {
        // A parse failure yields a null Uri, so every field below falls back instead of throwing.
        val uri: Uri? = runCatching { Uri.parse(normalize(url)) }.getOrNull()
        // Host stays empty when parsing fails or no host exists; the Verdict then shows the first
        // 64 chars of the raw input.
        val host = uri?.host.orEmpty()
        return Verdict(
            host = host.ifBlank { url.take(64) },
            isHttps = uri?.scheme.equals("https", ignoreCase = true),
            isPunycode = host.split('.').any { it.startsWith("xn--", ignoreCase = true) },
            hasMixedScripts = hasMixedScripts(host),
            hasUserInfo = !uri?.userInfo.isNullOrBlank(),
        )
    }

    // Prefix a scheme when the user typed a bare URL like "docs.google.com/a".
    fun normalize(url: String): String {
        val t = url.trim()
        return if ("://" in t) t else "https://$t"
    }

    // A simple homograph heuristic: letters from both the Latin block and any
    // other block (e.g. Cyrillic) in the same host.
    private fun hasMixedScripts(host: String): Boolean {
        var latin = false
        var other = false
        for (c in host) {
            if (!Character.isLetter(c)) continue
            // Only ASCII letters count as Latin here, so an accented Latin letter such as 'é'
            // counts as another script.
            if (c.code < 0x80) latin = true else other = true
        }
        return latin && other
    }
}
