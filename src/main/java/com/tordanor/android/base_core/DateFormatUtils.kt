/*
 * Converts between epoch milliseconds and the strings the app shows or sends to a server. It uses
 * Joda-Time to parse server timestamps and build EPG request bounds, and one lazily created
 * java.text.SimpleDateFormat for display strings. Display patterns carry two placeholder tokens,
 * one for the hour field and one for the AM/PM marker. checkAmPmFormat swaps these for 24-hour or
 * 12-hour pattern letters according to a stored preference, and
 * applyPatternToDateFormatWith12HourFormatIfNeeded loads the result into the shared formatter just
 * before each format call. Server times are shifted by timeZoneOffset, which is the device's raw
 * offset plus any daylight saving currently in effect.
 */
package com.tordanor.android.base_core

import android.content.Context
import android.text.format.DateFormat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Most pattern fields are lateinit and are assigned only in init, which runs on first access to
 * the object, so every method can rely on them being set.
 */
object DateFormatUtils {

    /**
     * The quoted 'Z' is a literal character, not an offset letter, so Joda parses and prints these
     * patterns in the device's default zone.
     */
    lateinit var Z_DATE_FORMAT_SHORT: String
        private set
    lateinit var Z_DATE_FORMAT: String
        private set
    lateinit var Z_DATE_FORMAT_FOR_EPG_REQ: String
        private set
    private var VIDEO_SPEED_TIME_FORMAT = "m:ss"
    private lateinit var VIDEO_LENGTH_TIME_FULL_FORMAT: String
    private lateinit var VIDEO_LENGTH_TIME_MIN_FORMAT: String
    private var VIDEO_CURRENT_AND_ALL = " %s / %s "
    private lateinit var EXPIRATION_DATE_FORMAT: String
    private lateinit var RELEASE_DATE_SLASH_FORMAT: String
    private lateinit var SIMPLE_DATE_TIME_FORMAT: String
    private lateinit var SIMPLE_TIME_FORMAT: String
    private var ANNOUNCEMENT_SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    private var ANNOUNCEMENT_SHOW_DATE_FORMAT = "yyyy-MM-dd' at 'HH:mm:ss"
    private lateinit var DAY_FORMAT: String
    private var MONTH_AND_DAY_FORMAT = "MMMM dd"
    private lateinit var DAY_AND_MONTH_FORMAT: String
    private lateinit var DAY_SHORT_MONTH_YEAR_FORMAT: String
    private lateinit var MONTH_FORMAT: String
    private lateinit var DAY_OF_WEEK_FORMAT: String
    private lateinit var HOUR_IN_DAY_FORMAT: String
    private lateinit var HOUR_IN_AM_PM_FORMAT: String
    private var AM_PM_FORMAT_MARKER = "a"
    private lateinit var DAY_MONTH_DAY_OF_WEEK: String
    private lateinit var PROGRAMME_TIME_PERIOD: String
    private var PROGRAMME_TIME_PERIOD_TWO_LINE = "%s\n%s"

    /**
     * These placeholder tokens are made of letters that the formatters would otherwise read as
     * pattern letters, so every pattern that contains them must pass through checkAmPmFormat
     * before it reaches a formatter.
     */
    private lateinit var LABEL_FOR_AM_PM_MARKER: String
    private lateinit var LABEL_FOR_HOUR_PLACE: String
    private lateinit var CURR_PROGRAMME_DATE_FORMAT: String
    private lateinit var PROGRAMME_TIME_FORMAT: String
    private lateinit var PROGRAMME_DATE_FORMAT: String
    /**
     * init overwrites this initializer with a value of the same layout, built from
     * PROGRAMME_DATE_FORMAT.
     */
    private var PROGRAMME_TIME_FORMAT_WITH_DATE = "dd MMM yyyy LABEL_FOR_HOUR_PLACE:mm LABEL_FOR_AM_PM_MARKER"
    private lateinit var PROGRAMME_TIME_FORMAT_WITH_DAY: String
    private lateinit var PROGRAMME_DATE_FORMAT_FULL_MONTH: String
    private var PROGRAMME_TIME_FORMAT_WITH_DATE_FULL_MONTH = "dd MMMM yyyy - LABEL_FOR_HOUR_PLACE:mm LABEL_FOR_AM_PM_MARKER"
    private var PROGRAMME_FULL_DATE_FORMAT = "dd MMMM yyyy - LABEL_FOR_HOUR_PLACE:mm LABEL_FOR_AM_PM_MARKER"
    private var PROGRAMME_FULL_DATE_RECORD_FORMAT = "dd MMMM yyyy "
    private var CLOCK_TIME_FORMAT = "LABEL_FOR_HOUR_PLACE:mm LABEL_FOR_AM_PM_MARKER"
    private lateinit var PROGRAMME_EPG_DATE_FORMAT: String
    private lateinit var NEW_TIME_FORMAT: String
    private lateinit var NEW_DATE_FORMAT: String
    private lateinit var DAY_MONTH_DAY_OF_WEEK_FORMAT: String
    private lateinit var VIDEO_TV_LENGTH_TIME_FULL_FORMAT: String

    /**
     * One formatter serves every display method, and its pattern is whatever the last caller
     * applied. This is why each caller applies its own pattern immediately before formatting.
     */
    private var serverDateFormat: SimpleDateFormat? = null

    /**
     * ONE_DAY is 86,400,000 ms, so EPG_RANGE_AFTER is 604,800,000 ms and EPG_RANGE_BEFORE and
     * CATHUP_RANGE are 1,209,600,000 ms. They are Long because ONE_DAY is Long.
     */
    var ONE_DAY: Long = 24 * 60 * 60 * 1000
        private set
    var EPG_RANGE_AFTER = 7 * ONE_DAY
        private set
    var EPG_RANGE_BEFORE = 14 * ONE_DAY
        private set
    var CATHUP_RANGE = 14 * ONE_DAY
        private set
    var ONE_HOUR: Long = 60 * 60 * 1000
        private set
    var ONE_MINUTE: Long = 60 * 1000
        private set
    var ONE_SECOND: Long = 1000
        private set

    init {
        Z_DATE_FORMAT_SHORT = "yyyy-MM-dd'T'HH:mm"
        Z_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        Z_DATE_FORMAT_FOR_EPG_REQ = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        VIDEO_LENGTH_TIME_FULL_FORMAT = "HH:mm:ss"
        VIDEO_LENGTH_TIME_MIN_FORMAT = "mm:ss"
        EXPIRATION_DATE_FORMAT = "yyyy-MM-dd"
        RELEASE_DATE_SLASH_FORMAT = "dd/MM/yyyy"
        SIMPLE_DATE_TIME_FORMAT = "yyyy.MM.dd hh:mm aa"
        SIMPLE_TIME_FORMAT = "hh:mm aa"
        DAY_FORMAT = "dd"
        DAY_AND_MONTH_FORMAT = "dd MMM"
        DAY_SHORT_MONTH_YEAR_FORMAT = "dd MMM yyyy"
        MONTH_FORMAT = "MMM"
        DAY_OF_WEEK_FORMAT = "EEE"
        HOUR_IN_DAY_FORMAT = "HH"
        HOUR_IN_AM_PM_FORMAT = "hh"
        AM_PM_FORMAT_MARKER = "a"
        DAY_MONTH_DAY_OF_WEEK = "dd.MM EEEE"
        PROGRAMME_TIME_PERIOD = "%s - %s"

        LABEL_FOR_AM_PM_MARKER = "LABEL_FOR_AM_PM_MARKER"
        LABEL_FOR_HOUR_PLACE = "LABEL_FOR_HOUR_PLACE"
        // In 24-hour mode this resolves to "HH:mm " with a trailing space where the marker was
        // removed, and in 12-hour mode to "hh:mm a".
        CURR_PROGRAMME_DATE_FORMAT = LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        PROGRAMME_TIME_FORMAT = LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        PROGRAMME_DATE_FORMAT = "dd MMM yyyy "
        PROGRAMME_TIME_FORMAT_WITH_DATE = PROGRAMME_DATE_FORMAT + LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        PROGRAMME_TIME_FORMAT_WITH_DAY = "dd.MM, " + LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        PROGRAMME_DATE_FORMAT_FULL_MONTH = "dd MMMM yyyy "
        PROGRAMME_TIME_FORMAT_WITH_DATE_FULL_MONTH = PROGRAMME_DATE_FORMAT_FULL_MONTH + "- " + LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        PROGRAMME_FULL_DATE_FORMAT = "dd MMMM yyyy - " + LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        CLOCK_TIME_FORMAT = LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        PROGRAMME_EPG_DATE_FORMAT = "dd MMM, " + LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        NEW_TIME_FORMAT = LABEL_FOR_HOUR_PLACE + ":mm " + LABEL_FOR_AM_PM_MARKER
        // Resolves to "EEE,dd MMMM", with no space after the comma and no placeholder tokens.
        NEW_DATE_FORMAT = DAY_OF_WEEK_FORMAT + "," + DAY_FORMAT + " MMMM"
        DAY_MONTH_DAY_OF_WEEK_FORMAT = "dd.MM " + DAY_OF_WEEK_FORMAT
        VIDEO_TV_LENGTH_TIME_FULL_FORMAT = LABEL_FOR_HOUR_PLACE + ":mm:ss " + LABEL_FOR_AM_PM_MARKER

        // The product 86,400,000 fits in Int arithmetic before it is widened to Long on
        // assignment, and the ranges below are recomputed from it.
        ONE_DAY = 24 * 60 * 60 * 1000
        EPG_RANGE_AFTER = 7 * ONE_DAY
        EPG_RANGE_BEFORE = 14 * ONE_DAY
        CATHUP_RANGE = 14 * ONE_DAY
        ONE_HOUR = 60 * 60 * 1000
        ONE_MINUTE = 60 * 1000
        ONE_SECOND = 1000
    }

    /**
     * Subtracts the local offset from the system clock. For example, in UTC+3 without daylight
     * saving this is now minus 10,800,000 ms, the reverse of the shift programmeTimeFromString
     * adds.
     */
    val currentTimeMillis: Long
        get() = System.currentTimeMillis() - timeZoneOffset

    /**
     * Creates the formatter on first use with the default locale's pattern, then returns that same
     * instance on every later call.
     */
    private val simpleDateFormatInstance: SimpleDateFormat
        get() {
            if (serverDateFormat == null) {
                serverDateFormat = SimpleDateFormat()
            }
            return serverDateFormat!!
        }

    /**
     * Starts from raw offset plus dstSavings and falls back to the raw offset only when the zone
     * observes daylight saving but is not in it right now. For a zone with a raw offset of +1h and
     * 1h of savings, this gives 7,200,000 in summer and 3,600,000 in winter. For a zone without
     * daylight saving, dstSavings is 0, so the sum already equals the raw offset.
     */
    val timeZoneOffset: Int
        get() {
            var zoneOffset = (TimeZone.getDefault().rawOffset
                    + TimeZone.getDefault().dstSavings)

            if (!TimeZone.getDefault().inDaylightTime(Date())) {
                if (TimeZone.getDefault().useDaylightTime()) {
                    zoneOffset = TimeZone.getDefault().rawOffset
                }
            }
            return zoneOffset
        }

    /**
     * Returns null both for null input and for any parse failure, so callers cannot tell the two
     * apart. A parsed time is read as device-zone wall time and then shifted forward by
     * timeZoneOffset.
     */
    fun programmeTimeFromString(epgTimeStr: String?): Long? {
        if (epgTimeStr == null) {
            return null
        }
        val epgTime: Long
        val zoneOffset = timeZoneOffset
        try {
            epgTime = DateTimeFormat.forPattern(Z_DATE_FORMAT).parseDateTime(epgTimeStr).millis + zoneOffset
        } catch (e: Exception) {
            return null
        }

        return epgTime
    }

    /**
     * Treats timeMillis as a duration. Subtracting the raw offset before printing in the device
     * zone makes the printed clock fields equal the duration's fields, so 3,723,000 prints
     * "01:02:03".
     */
    fun formVideoTimeString(timeMillis: Long): String {
        val timeZoneOffset = TimeZone.getDefault().rawOffset
        val dateTime = DateTime(timeMillis - timeZoneOffset.toLong())
        // Holds whole hours. Any value of 3,600,000 or more selects the HH:mm:ss pattern, and
        // anything smaller prints mm:ss, e.g. 125,000 gives "02:05".
        val durationSeconds = TimeUnit.MILLISECONDS.toHours(timeMillis)
        val format = DateTimeFormat.forPattern(if (durationSeconds > 0) VIDEO_LENGTH_TIME_FULL_FORMAT else VIDEO_LENGTH_TIME_MIN_FORMAT)
        return format.print(dateTime)
    }

    /**
     * No offset is subtracted, so the printed fields are the device-zone wall time of the instant.
     * The hour pattern follows the 12/24-hour preference, while the minutes pattern has no tokens
     * and passes through checkAmPmFormat unchanged.
     */
    fun formVideoTimeStringWithoutOffsetHandling(context: Context, timeMillis: Long): String {
        val dateTime = DateTime(timeMillis)
        val durationSeconds = TimeUnit.MILLISECONDS.toHours(timeMillis)
        val format = DateTimeFormat.forPattern(DateFormatUtils.checkAmPmFormat(context,
                if (durationSeconds > 0)
                    DateFormatUtils.VIDEO_TV_LENGTH_TIME_FULL_FORMAT
                else
                    DateFormatUtils.VIDEO_LENGTH_TIME_MIN_FORMAT))
        return format.print(dateTime)
    }

    /**
     * Expects an "HH:mm" style string. "01:30" becomes "01H30m" and then "1H30m", "00:45" becomes
     * "00H45m" and then "45m", and "02:00" becomes "2H00m" and then "2H". A null input gives "".
     */
    fun formServerVodLengthToDoganStyle(serverLength: String?, hourTag: String = "H", minutesTag: String = "m"): String {
        val hmsFormat = serverLength
                ?.replaceFirst(":", hourTag)?.plus(minutesTag)
        val stringBuilder = StringBuilder(hmsFormat ?: "")
        // strip leading zeros and any leading non-digit characters
        while (stringBuilder.isNotEmpty() && (stringBuilder.startsWith("0", true) || !stringBuilder.first().isDigit())) {
            stringBuilder.delete(0, 1)
        }
        // Removes "00" plus the minutes tag wherever it appears, ignoring case, so a whole-hour
        // length keeps only its hour part.
        return stringBuilder.toString().replace("00".plus(minutesTag), "", true)
    }

    /**
     * Unlike the context-taking methods, this uses a fixed 12-hour pattern and ignores the
     * time-format preference. Output uses the device's default zone and locale.
     */
    fun formSimpleTime(date: Long): String {
        val formatterTimezone = simpleDateFormatInstance
        formatterTimezone.applyPattern(SIMPLE_TIME_FORMAT)
        return formatterTimezone.format(date)
    }

    fun formSimpleDate(date: Long): String {
        val formatterTimezone = simpleDateFormatInstance
        formatterTimezone.applyPattern(SIMPLE_DATE_TIME_FORMAT)
        return formatterTimezone.format(date)
    }

    /**
     * Resolves NEW_TIME_FORMAT for the current preference, then formats the instant in the device
     * zone.
     */
    fun formTimeString(context: Context, date: Long): String {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, NEW_TIME_FORMAT, formatterTimezone)
        return formatterTimezone.format(date)
    }

    fun formEpgHeaderDateString(context: Context, date: Long): String {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, DAY_AND_MONTH_FORMAT, formatterTimezone)
        return formatterTimezone.format(date)
    }

    /**
     * Same pattern as formTimeString, but takes a Date instead of epoch milliseconds.
     */
    fun formCurrentTimeClockViewDefaultString(context: Context, date: Date): String {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, NEW_TIME_FORMAT, formatterTimezone)
        return formatterTimezone.format(date)
    }

    /**
     * NEW_DATE_FORMAT has no tokens, so the preference check leaves it as is.
     */
    fun formCurrentDateClockViewDefaultString(context: Context, date: Date): String {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, NEW_DATE_FORMAT, formatterTimezone)
        return formatterTimezone.format(date)
    }

    fun formPlayedNpvrDateString(context: Context, startTime: Long): String = run {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, DAY_MONTH_DAY_OF_WEEK_FORMAT, formatterTimezone)
        return formatterTimezone.format(Date(startTime))
    }

    /**
     * Both ends share one resolved pattern. In an English locale, 12-hour mode gives "02:00 PM -
     * 03:30 PM", while 24-hour mode keeps each trailing space, giving "14:00  - 15:30 ".
     */
    fun formProgrammeTimeString(context: Context, startTime: Long, endTime: Long): String {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT, formatterTimezone)
        return String.format(PROGRAMME_TIME_PERIOD,
                formatterTimezone.format(Date(startTime)),
                formatterTimezone.format(Date(endTime)))
    }

    /**
     * The order of steps matters. formProgrammeTimeStringForRecord applies its own pattern to the
     * same shared formatter, so the end-time pattern must be applied after that call, or the end
     * would be printed with the start's date pattern.
     */
    fun formProgrammeTimeStringForRecordWithEndDate(context: Context, startTime: Long, endTime: Long): String = run {
        val formatterTimezone = simpleDateFormatInstance
        val startDateString = formProgrammeTimeStringForRecord(context, startTime)
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, CURR_PROGRAMME_DATE_FORMAT, formatterTimezone)
        return String.format(PROGRAMME_TIME_PERIOD, startDateString, formatterTimezone.format(Date(endTime)))
    }

    fun formProgrammeTimeStringForRecord(context: Context, startTime: Long): String = run {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_EPG_DATE_FORMAT, formatterTimezone)
        return formatterTimezone.format(startTime)
    }

    /**
     * Two patterns are applied in turn on the shared formatter. The start gets "dd.MM, " plus the
     * time, and the end gets the time alone.
     */
    fun formProgrammeTimeStringWithStartDay(context: Context, startTime: Long, endTime: Long): String = run {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT_WITH_DAY, formatterTimezone)
        val startDateString = formatterTimezone.format(Date(startTime))
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT, formatterTimezone)
        val endDateString = formatterTimezone.format(Date(endTime))
        return String.format(PROGRAMME_TIME_PERIOD, startDateString, endDateString)
    }

    /**
     * Returns the single time resolved through PROGRAMME_TIME_FORMAT, e.g. "14:00 " in 24-hour
     * mode.
     */
    fun formProgrammeTimeSimplyStartOrEnd(context: Context, time: Long): String = run {
        val formatterTimezone = simpleDateFormatInstance
        applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT, formatterTimezone)
        return String.format(formatterTimezone.format(Date(time)))
    }

    /**
     * Replaces every occurrence of both tokens. For example, "dd.MM, LABEL_FOR_HOUR_PLACE:mm
     * LABEL_FOR_AM_PM_MARKER" becomes "dd.MM, HH:mm " in 24-hour mode and "dd.MM, hh:mm a" in
     * 12-hour mode. The preference is read once for each replacement.
     */
    private fun checkAmPmFormat(context: Context, pattern: String): String {
        return pattern
                .replace(LABEL_FOR_AM_PM_MARKER, if (is24TimeFormat(context)) "" else AM_PM_FORMAT_MARKER, false)
                .replace(LABEL_FOR_HOUR_PLACE, if (is24TimeFormat(context)) HOUR_IN_DAY_FORMAT else HOUR_IN_AM_PM_FORMAT, false)
    }

    /**
     * A missing key reads as 0. A stored value equal to DEFAULT's ordinal follows the system
     * 12/24-hour setting, DATE_FORMAT_12's ordinal forces 12-hour, and any other value means
     * 24-hour.
     */
    private fun is24TimeFormat(context: Context): Boolean {
        val currentTimeState = context
                .getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE)
                .getInt("PREFS_SETTINGS_DEFAULT_TIME_FORMAT", 0)

        return when (currentTimeState) {
            TimeFormatState.DEFAULT.ordinal -> {
                DateFormat.is24HourFormat(context)
            }
            TimeFormatState.DATE_FORMAT_12.ordinal -> {
                false
            }
            else -> {
                true
            }
        }
    }

    private fun applyPatternToDateFormatWith12HourFormatIfNeeded(context: Context,
                                                                 pattern: String,
                                                                 simpleDateFormat: SimpleDateFormat) {
        simpleDateFormat.applyPattern(checkAmPmFormat(context, pattern))
    }

    /**
     * Truncates the current device-zone time to the hour, subtracts EPG_RANGE_BEFORE (14 days),
     * and prints the local wall-clock fields followed by a literal Z. No timeZoneOffset shift is
     * applied.
     */
    val currentTimeMinus24HInString: String
        get() {
            val dateTime = DateTime()
            val dateTimeFormatter = DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ)
            val roundedDateTime = dateTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
            return dateTimeFormatter.print(roundedDateTime.millis - EPG_RANGE_BEFORE)
        }

    /**
     * Same hour truncation as above, but adds EPG_RANGE_AFTER (7 days) instead.
     */
    val currentTimePlus24HInString: String
        get() {
            val dateTime = DateTime()
            val dateTimeFormatter = DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ)
            val roundedDateTime = dateTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
            return dateTimeFormatter.print(roundedDateTime.millis + EPG_RANGE_AFTER)
        }

    /**
     * Returns local midnight of the day containing the instant, obtained through Joda's LocalDate
     * converted to a java.util.Date.
     */
    fun getDatePart(timeInMilis: Long): Long {
        val dateTime = DateTime(timeInMilis, DateTimeZone.forTimeZone(TimeZone.getDefault()))
        return dateTime.toLocalDate().toDate().time
    }


    /**
     * Returns the start of the two-hour block containing the instant. For example, 15:40 and 14:10
     * both give 14:00:00.000 on the same day.
     */
    fun getDateEpgStartPart(timeInMilis: Long): Long {
        val timeDate = DateTime(timeInMilis, DateTimeZone.forTimeZone(TimeZone.getDefault()))
        var hourEpg = timeDate.hourOfDay
        // round down to an even hour
        if (hourEpg % 2 != 0) {
            hourEpg--
        }
        val dateTimeResult = DateTime(timeDate.year, timeDate.monthOfYear,
                timeDate.dayOfMonth, hourEpg, 0, 0, 0)
        return dateTimeResult.millis
    }

    /**
     * Unlike programmeTimeFromString, this adds no offset and catches nothing, so malformed input
     * throws Joda's IllegalArgumentException.
     */
    fun parseFromStringToZDataFormat(string: String): Long {
        val converter = DateTimeFormat.forPattern(Z_DATE_FORMAT)
        val time = converter.parseDateTime(string)
        return time.millis
    }

    /**
     * Multiplies by a Long, so the Int seconds cannot overflow during the product.
     */
    fun formatSecondsToMillis(seconds: Int): Long {
        return ONE_SECOND * seconds
    }

    /**
     * Truncates toward zero, so 1,999 gives 1.
     */
    fun formatMillisToSeconds(millis: Long): Long {
        return TimeUnit.MILLISECONDS.toSeconds(millis)
    }

    /**
     * Gives 00:00:00.000 of the local day, and the end-of-day variant gives millis-of-day
     * 86,399,999, i.e. 23:59:59.999.
     */
    fun formatMillisToMillisOfStartDay(millis: Long): Long {
        val dateTime = DateTime(millis)
        return dateTime.withMillisOfDay(0).millis
    }

    fun formatMillisToMillisOfEndDay(millis: Long): Long {
        val dateTime = DateTime(millis)
        return dateTime.withMillisOfDay(TimeUnit.DAYS.toMillis(1).toInt() - 1).millis
    }

    /**
     * These Joda formatters use the device's default zone and locale and do not read the
     * 12/24-hour preference.
     */
    fun formatMillisToDayMonth(millis: Long): String {
        val dateTime = DateTime(millis)
        return dateTime.toString(DateTimeFormat.forPattern(DAY_AND_MONTH_FORMAT))
    }

    fun formatMillisToDayShortMonthYear(millis: Long): String {
        val dateTime = DateTime(millis)
        return dateTime.toString(DateTimeFormat.forPattern(DAY_SHORT_MONTH_YEAR_FORMAT))
    }

    fun formatMillisToMonth(millis: Long): String {
        val dateTime = DateTime(millis)
        return dateTime.toString(DateTimeFormat.forPattern(MONTH_FORMAT))
    }

    fun formatMillisToDayNumber(millis: Long): String {
        val dateTime = DateTime(millis)
        return dateTime.toString(DateTimeFormat.forPattern(DAY_FORMAT))
    }

    fun formatMillisToDayofWeek(millis: Long): String {
        val dateTime = DateTime(millis)
        return dateTime.toString(DateTimeFormat.forPattern(DAY_OF_WEEK_FORMAT))
    }

    /**
     * Steps back days × 86,400,000 ms and then to local midnight of the resulting day. For
     * example, days = 3 gives midnight three calendar days earlier.
     */
    fun formDayForCatchupsInterval(days: Int, currentTime: Long): Long {
        val dateTime = DateTime(currentTime - DateFormatUtils.ONE_DAY * days)
        return dateTime.withMillisOfDay(0).millis
    }

    fun formatMillisToDayMonthDayOfWeek(millis: Long): String {
        val dateTime = DateTime(millis)
        return dateTime.toString(DateTimeFormat.forPattern(DAY_MONTH_DAY_OF_WEEK))
    }

    /**
     * Keeps only the text before the first "T", parses it as yyyy-MM-dd, and reprints it as "dd
     * MMM yyyy " with a trailing space. Empty input or input without "T" returns "".
     */
    fun getExpirationTime(expirationTime: String): String {
        if (expirationTime.isNotEmpty() && expirationTime.contains("T")) {
            try {
                try {
                    val date = expirationTime.substring(0, expirationTime.indexOf("T"))
                    val formatterTimezone = DateTimeFormat.forPattern(EXPIRATION_DATE_FORMAT)
                    val time = formatterTimezone.parseDateTime(date).millis
                    return DateTime(time).toString(DateTimeFormat.forPattern(PROGRAMME_DATE_FORMAT))
                } catch (e: IllegalArgumentException) {
                    // A malformed date is logged to Firebase Crashlytics, and any other Throwable
                    // is swallowed by the outer catch.
                    FirebaseCrashlytics.getInstance().log("Expiration time invalid format $expirationTime")
                }

            } catch (ignore: Throwable) {
            }

            return ""
        }
        return ""
    }

    /**
     * A null release time gives "".
     */
    fun getReleaseTime(releaseTime: Long?): String {
        return if (releaseTime != null) DateTime(releaseTime).toString(DateTimeFormat.forPattern(RELEASE_DATE_SLASH_FORMAT)) else ""
    }

    /**
     * Local midnight today minus days × ONE_DAY, so days = 2 gives midnight two days earlier.
     */
    fun getStartOfCurrentDayTimeMinusDaysInMillisWithOfset(days: Int): Long {
        val daysCountInMills = getDaysCountInMillis(days)
        return DateTime()
                .withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .millis - daysCountInMills
    }

    /**
     * Seconds are set to 0, so the end point is 23:59:00.000 today, pushed forward by days ×
     * ONE_DAY.
     */
    fun getEndOfCurrentDayTimePlusDaysInMillisWithOfset(days: Int): Long {
        val daysCountInMills = getDaysCountInMillis(days)
        return DateTime()
                .withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .millis + daysCountInMills
    }

    /**
     * Subtracting timeZoneOffset before printing in the device zone makes the printed fields the
     * UTC wall time. For example, in UTC+2 local midnight prints as 22:00 of the previous day with
     * the literal Z.
     */
    fun getStartOfCurrentDayTimeMinusDaysInString(days: Int): String {
        val daysCountInMills = getDaysCountInMillis(days)
        val dateTime = DateTime()
        val dateTimeFormatter = DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ)
        val startOfDay = dateTime.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
        return dateTimeFormatter.print(startOfDay.millis - daysCountInMills - timeZoneOffset)
    }

    /**
     * Same UTC shift as the start variant, applied to 23:59:00.000 today plus days × ONE_DAY.
     */
    fun getEndOfCurrentDayTimePlusDaysInString(days: Int): String {
        val daysCountInMills = getDaysCountInMillis(days)
        val dateTime = DateTime()
        val dateTimeFormatter = DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ)
        val endOfDay = dateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(0).withMillisOfSecond(0)
        return dateTimeFormatter.print(endOfDay.millis + daysCountInMills - timeZoneOffset)
    }

    /**
     * Int days times Long ONE_DAY is computed in Long, so large day counts do not overflow Int.
     */
    private fun getDaysCountInMillis(days: Int): Long {
        return days * DateFormatUtils.ONE_DAY
    }
}

/**
 * The time format setting, stored by ordinal: follow the system, 12-hour or 24-hour.
 */
enum class TimeFormatState {
    DEFAULT, DATE_FORMAT_12, DATE_FORMAT_24
}
