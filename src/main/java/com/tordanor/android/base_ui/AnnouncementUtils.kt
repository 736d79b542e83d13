/*
 * Turns announcement text into styled text. Token placeholders are replaced with underlined
 * values, and the expiration-date token is first reformatted for display. Newlines become <br>,
 * and the resulting HTML is parsed into a Spanned.
 */
package com.tordanor.android.base_ui

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.tordanor.android.base_core.qa.SPlog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * On API 24 and above, the flags overload with legacy mode is used; older devices use the
 * one-argument form.
 */
fun formAnnouncementMessage(message: String, tokens: Map<String, String>?): Spanned {
    val messageHtmlString: String = formAnnouncementMessageHtmlString(message, tokens)
    val spanned: Spanned
    spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(messageHtmlString, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(messageHtmlString)
    }
    return spanned
}

fun formAnnouncementMessageHtmlString(rowMessage: String, tokens: Map<String, String>?): String {
    var message = rowMessage
    SPlog.d("ANN", " tokens " + tokens?.size)

    // The date replacement runs before the loop below, so the loop no longer finds the date key in
    // the text and the date stays without underline.
    val announcementDateToken: String? = tokens?.get(DATE_TOKEN_KEY)
    if (announcementDateToken != null) {
        message = message.replace(
            DATE_TOKEN_KEY, reformatAnnouncementDateToken(
                announcementDateToken
            )
        )
    }

    // A null token map skips all replacement, and the raw message only gets its newlines
    // converted.
    if (tokens != null) {
        for (ann in tokens.keys) {
            val tokenValue: String? = tokens[ann]
            val underlinedValue = String.format(Locale.getDefault(), "<u>%1\$s</u>", tokenValue)
            message = message.replace(ann, underlinedValue)
        }
    }

    val newMessage = StringBuilder()
    // Trailing empty pieces are dropped: "a\nb\n" gives [a, b], which becomes "a<br>b<br>" and
    // then "a<br>b" after the trim. An empty message gives no pieces, which is why the trim below
    // is guarded.
    val words = message.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    for (word in words) {
        newMessage.append(word).append("<br>")
    }
    // Drop the trailing "<br>"
    if (words.isNotEmpty()) {
        // Removes exactly four characters, the length of "<br>".
        newMessage.delete(newMessage.length - 4, newMessage.length)
    }
    return newMessage.toString()
}

/**
 * Parses the server pattern and reprints it with " at " in place of the T, with the fields
 * unchanged. If parsing fails, the input is returned as is.
 */
fun reformatAnnouncementDateToken(serverAnnouncementDateToken: String): String {
    var result: String = serverAnnouncementDateToken
    val dateFormat = SimpleDateFormat()
    dateFormat.applyPattern(ANNOUNCEMENT_SERVER_DATE_FORMAT)
    try {
        val parsedDate: Date? = dateFormat.parse(serverAnnouncementDateToken)
        dateFormat.applyPattern(ANNOUNCEMENT_SHOW_DATE_FORMAT)
        result = dateFormat.format(parsedDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return result
}

private const val ANNOUNCEMENT_SHOW_DATE_FORMAT: String = "yyyy-MM-dd' at 'HH:mm:ss"

private const val ANNOUNCEMENT_SERVER_DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ss"

/**
 * The escaped dollar makes the literal key "$expirationDate". It is used both to look up the
 * tokens and as the text replaced in the message.
 */
val DATE_TOKEN_KEY: String = "\$expirationDate"
