/*
 * Holds letter tables for alphabetical indexes in English, French, Spanish and Portuguese, and
 * picks one by language code. Each table maps a base capital letter to the accented forms that
 * file under it, or to null when the letter has none. Keys are kept in insertion order by
 * linkedMapOf, so walking a table gives the letters in alphabet order. getAlphabetByLocale is the
 * only public way to reach the tables; it falls back to English for any other code.
 */
package com.tordanor.android.base_ui.common

import java.util.Locale

/**
 * Plain A–Z with no variants; also the fallback table for unmatched language codes.
 */
private val engAlphabet = linkedMapOf(
        "A" to null,
        "B" to null,
        "C" to null,
        "D" to null,
        "E" to null,
        "F" to null,
        "G" to null,
        "H" to null,
        "I" to null,
        "J" to null,
        "K" to null,
        "L" to null,
        "M" to null,
        "N" to null,
        "O" to null,
        "P" to null,
        "Q" to null,
        "R" to null,
        "S" to null,
        "T" to null,
        "U" to null,
        "V" to null,
        "W" to null,
        "X" to null,
        "Y" to null,
        "Z" to null
)

/**
 * Variants are listed with mixed case as given, so a lookup that compares characters must handle
 * case itself to match them.
 */
private val frenchAlphabet = linkedMapOf(
        "A" to listOf("À", "â", "æ"),
        "B" to null,
        "C" to listOf("ç"),
        "D" to null,
        "E" to listOf("É", "è", "ê", "ë"),
        "F" to null,
        "G" to null,
        "H" to null,
        "I" to listOf("î", "ï"),
        "J" to null,
        "K" to null,
        "L" to null,
        "M" to null,
        "N" to null,
        "O" to listOf("Ô", "œ"),
        "P" to null,
        "Q" to null,
        "R" to null,
        "S" to null,
        "T" to null,
        "U" to listOf("Ù", "û", "ü"),
        "V" to null,
        "W" to null,
        "X" to null,
        "Y" to listOf("ÿ"),
        "Z" to null
)

/**
 * Locale("es").language and Locale("pt").language give "es" and "pt", which getAlphabetByLocale
 * compares against its argument.
 */
val SPANISH_LOCALE = Locale("es")
val PORTUGUESE_LOCALE = Locale("pt")

const val spanishTag = "es"
const val portugueseTag = "pt"

/**
 * "Ñ" is a key of its own between "N" and "O", so Spanish shows 27 letters. Some variants are
 * two-character sequences rather than single accented letters.
 */
private val spanishAlphabet = linkedMapOf(
        "A" to listOf("Á", "à", "a'"),
        "B" to null,
        "C" to listOf("ç"),
        "D" to null,
        "E" to listOf("é", "è", "e'"),
        "F" to null,
        "G" to null,
        "H" to null,
        "I" to listOf("í", "ì", "i'"),
        "J" to null,
        "K" to null,
        "L" to null,
        "M" to null,
        "N" to null,
        "Ñ" to null,
        "O" to listOf("ó", "ò", "o'"),
        "P" to null,
        "Q" to null,
        "R" to null,
        "S" to null,
        "T" to null,
        "U" to listOf("ü", "ú", "ù", "u'", "u:"),
        "V" to null,
        "W" to null,
        "X" to null,
        "Y" to null,
        "Z" to null
)

private val portugueseAlphabet = linkedMapOf(
        "A" to listOf("Á", "à", "â", "ã", "ª"),
        "B" to null,
        "C" to listOf("ç"),
        "D" to null,
        "E" to listOf("É", "ê", "ë"),
        "F" to null,
        "G" to null,
        "H" to null,
        "I" to listOf("Í"),
        "J" to null,
        "K" to null,
        "L" to null,
        "M" to null,
        "N" to null,
        "O" to listOf("Ò", "ó", "ô", "õ", "º"),
        "P" to null,
        "Q" to null,
        "R" to null,
        "S" to null,
        "T" to null,
        "U" to listOf("Ú", "ü"),
        "V" to null,
        "W" to null,
        "X" to null,
        "Y" to null,
        "Z" to null
)

/**
 * Compares the argument for exact equality with bare lowercase language codes ("en", "fr", "es",
 * "pt"). A full tag such as "fr_FR" or "fr-CA", an upper-case "FR", or an empty string matches
 * none of them and returns the English table.
 */
fun getAlphabetByLocale(locale: String): Map<String, List<String>?> {
    return when {
        locale == Locale.ENGLISH.language -> engAlphabet
        locale == Locale.FRENCH.language -> frenchAlphabet
        locale == SPANISH_LOCALE.language -> spanishAlphabet
        locale == PORTUGUESE_LOCALE.language -> portugueseAlphabet
        else -> engAlphabet
    }
}
