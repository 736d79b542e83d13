/*
 * Draws one channel's row of a set-top-box programme guide directly on a canvas. Time maps to x so
 * that StbEpgMainLayout.EPG_TIME_LINE_PERIOD milliseconds span the view's width. setProgrammes
 * builds listProgramme from the channel item, using one placeholder entry for locked, loading or
 * empty channels and trimming overlaps. formProgrammesForDraw keeps the entries that touch the
 * visible window, and onDraw paints them left to right and then paints the selection on top.
 * Navigation calls move the selection, refresh the caller's text views and DVR button, and return
 * an StbEpgAnimationDTO; setBaseInstruments belongs before setProgrammes, and offsetChanged after
 * the shared offset moves.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.createProgrammesListWithNoProgrammeItemsInsteadTimeHole
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgProgrammesState
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd

class StbEpgProgrammesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : TextView(context, attrs, defStyleAttr), ViewsFabric.EpgProgrammeViewPainter.EpgProgrammesViewPaint {
    // global ui
    private var extraNameTextView: TextView? = null
    /**
     * These views belong to the surrounding screen. They are supplied by setProgrammes and
     * rewritten on every selection change; until then the null-safe calls simply skip them.
     */
    private var extraDescriptionTextView: TextView? = null
    private var extraTimeTextView: TextView? = null
    private var nDvrButton: TextView? = null
    /**
     * The channel row last passed to setProgrammes. Drawing reads its channel's liveRewind flag,
     * and the record helpers search its epgProgrammeList.
     */
    private var epgItem: EpgItem? = null
    private var libraryUiUtilsForEpg: LibraryUiUtilsForEpg? = null
    /**
     * Set only by setBaseInstruments. While it is false, isNdvr is false for every programme, so
     * no DVR icons are drawn.
     */
    private var isLibraryEnabled: Boolean = false

    // global data
    override var itemBgColor = Color.WHITE
    /**
     * These colours reach the paints only through the refresh functions called in onDraw, so a new
     * value shows at the next redraw.
     */
    override var itemStrokeColor = Color.BLACK
    override var itemTextDisableColor = Color.BLACK
    override var itemTextColor = Color.BLACK
    override var itemTextColorSecondary = Color.BLACK
    override var itemSelectedBgColor = Color.RED
    override var itemSelectedTextColor = Color.WHITE
    override var itemBgMinSizeColor = Color.GREEN
    var gridLiveLineColor = Color.BLUE

    /**
     * 8 * 60 * 1000 = 480000 ms. Programmes of eight minutes or less get a bare rectangle with no
     * text.
     */
    private val MIN_PROGRAMME_LENGTH = 8 * 60 * 1000L

    // view data
    private var listProgramme = mutableListOf<EpgProgramme>()
    /**
     * listProgramme is the whole sorted row; listProgrammeForDraw is the subset for the current
     * window, rebuilt by formProgrammesForDraw and walked by drawProgrammeList.
     */
    private var listProgrammeForDraw = mutableListOf<EpgProgramme>()

    /**
     * Holds one of listProgramme's entries, so the navigation functions can find its index with
     * indexOf; null means nothing is selected.
     */
    private var selectedProgramme: EpgProgramme? = null

    private var currentTimePaint: Paint

    private var nameTextPaint: TextPaint
    private var timeTextPaint: TextPaint

    /**
     * Filled in init from the bounds of "M" in each text paint.
     */
    private var nameTextHeight = 0f
    private var timeTextHeight = 0f

    private var bgPaint: Paint
    private var strokePaint: Paint

    private var minSizePaint: Paint

    /**
     * Pixels from the day's start to the current window start, for example start 0, offset 1 h,
     * period 2 h, width 1000 gives 500. onDraw shifts the canvas left by this amount, so this x
     * lands on the view's left edge.
     */
    private var epgWidthOffset = 0f
    private var epgCurrentTimeWidthOffset = 0f

    /**
     * Visible window in epoch ms, from epgTimeOffsetGlobal to epgTimeOffsetGlobal +
     * EPG_TIME_LINE_PERIOD, refreshed by prepareDraw.
     */
    private var currentPeriodTimeStart: Long = 0
    private var currentPeriodTimeEnd: Long = 0

    /**
     * Localised titles for placeholder entries; noProgramsConst is also handed to
     * createProgrammesListWithNoProgrammeItemsInsteadTimeHole.
     */
    private val noProgramsConst: String
    private val noEpgConst: String
    private val channelLockedConst: String
    private val loadingConst: String

    // constants
    private var textSizeName = resources.getDimension(R.dimen.stb_main_font_size)
    private var textSizeTime = resources.getDimension(R.dimen.stb_secondary_font_size)

    /**
     * Paddings and text sizes are resource dimensions in pixels. Both the text layout and
     * onMeasure add them up, so changing one changes the row height.
     */
    private var paddingTop = resources.getDimension(R.dimen.stb_default_padding_15)
    private var paddingLeft = resources.getDimension(R.dimen.stb_default_padding_20)
    private var paddingBottom = resources.getDimension(R.dimen.stb_default_padding_15)
    private var paddingBetween = resources.getDimension(R.dimen.stb_catchup_player_programmes_info_views_padding)
    private var paddingRight = resources.getDimension(R.dimen.stb_default_padding_8)
    /**
     * The icon is iconSizeHeight tall; drawNdvrIcon scales its width by the drawable's own aspect
     * ratio.
     */
    private var iconSizeWidth = resources.getDimension(R.dimen.stb_20px_dp)
    private var iconSizeHeight = resources.getDimension(R.dimen.stb_20px_dp)

    /**
     * The shorter constructors delegate with null attributes and a zero default style.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Paints are built once here rather than per draw. Their colours are assigned later by the
     * refresh functions.
     */
    init {
        currentTimePaint = Paint().also {
            it.strokeWidth = 2f
            it.style = Paint.Style.STROKE
        }

        // TextPaint(paint) copies the TextView's own paint, so the name and time text keep its
        // settings and only size and typeface change.
        nameTextPaint = TextPaint(paint).also { paint ->
            paint.textSize = textSizeName
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            var bounds = Rect()
            paint.getTextBounds("M", 0, 1, bounds)
            nameTextHeight = bounds.height().toFloat()
            SPlog.d("EPG", " nameTextPaint " + paint.textSize + " nameTextHeight $nameTextHeight top $paddingTop")
        }

        timeTextPaint = TextPaint(paint).also { paint ->
            paint.textSize = textSizeTime
            var bounds = Rect()
            paint.getTextBounds("M", 0, 1, bounds)
            timeTextHeight = bounds.height().toFloat()
            SPlog.d("EPG", " timeTextPaint " + paint.textSize + " timeTextHeight $timeTextHeight top $paddingBottom")
        }

        // The fill paint covers the programme rectangle; strokePaint then draws a 1 px outline
        // over the same rectangle.
        bgPaint = Paint().also {
            it.style = Paint.Style.FILL_AND_STROKE
        }
        strokePaint = Paint().also {
            it.style = Paint.Style.STROKE
            it.strokeWidth = 1f
        }

        minSizePaint = Paint().also {
        }

        noProgramsConst = context.resources.getString(R.string.epg_guide_no_programs_const)
        noEpgConst = context.resources.getString(R.string.epg_guide_no_epg_const)
        channelLockedConst = context.resources.getString(R.string.epg_guide_locked_const)
        loadingConst = context.resources.getString(R.string.epg_guide_loading_const)
    }

    /**
     * Stores the selection and mirrors it into the external views. With a null programme, name and
     * description are cleared, but the time text and DVR button keep their old state. The button
     * shows the record status only for nDVR-capable programmes and the no-DVR state otherwise.
     * Callers invalidate.
     */
    private fun setSelectedProgramme(programme: EpgProgramme?) {
        SPlog.d(
            "EPGSelection", "Set selected programme" +
                " old programme=${selectedProgramme?.title}" +
                " new ${programme?.title}" +
                " old index ${listProgramme.indexOf(selectedProgramme)}" +
                " new index ${listProgramme.indexOf(programme)}"
        )
        selectedProgramme = programme

        // Focus moves to the description view on every change, including a clear.
        extraDescriptionTextView?.requestFocus()

        if (selectedProgramme?.startMillis != null && selectedProgramme?.stopMillis != null) {
            extraTimeTextView?.text =
                DateFormatUtils.formTimeString(context, selectedProgramme!!.startMillis) +
                    " - " +
                    DateFormatUtils.formTimeString(context, selectedProgramme!!.stopMillis)
        }

        extraNameTextView?.text = selectedProgramme?.title

        extraDescriptionTextView?.text = (selectedProgramme as? BaseEpgProgramme)?.description

        // A local copy lets the null check smart-cast for the calls below.
        val programmeForDvr = selectedProgramme
        if (programmeForDvr != null) {
            if (isNdvr(programmeForDvr, isLibraryEnabled, epgItem?.tvChannel?.liveRewind == true)) {
                libraryUiUtilsForEpg?.configureDvrButton(
                    getRecordStatus(programmeForDvr),
                    nDvrButton
                )
            } else {
                libraryUiUtilsForEpg?.configureDvrButtonForNoDvrState(nDvrButton!!)
            }
        }
    }

    private fun isMinSize(epgProgramme: EpgProgramme): Boolean {
        // The bound is inclusive: a programme of exactly eight minutes counts as minimum size.
        return epgProgramme.stopMillis - epgProgramme.startMillis <= MIN_PROGRAMME_LENGTH
    }

    /**
     * True only for real programmes (BaseEpgProgramme) when the library is enabled and the channel
     * has live rewind. Placeholders are never nDVR.
     */
    fun isNdvr(
        epgProgramme: EpgProgramme,
        isLibraryEnabled: Boolean,
        isLiveReWind: Boolean
    ): Boolean {
        return epgProgramme is BaseEpgProgramme && isLibraryEnabled && isLiveReWind
    }

    private fun getRecordStatus(epgProgramme: EpgProgramme): InternalRecordStatus {
        // Placeholders carry no record status, so they report ABSENT.
        return (epgProgramme as? BaseEpgProgramme)?.recordStatus
            ?: InternalRecordStatus.ABSENT
    }

    fun getSelectedProgrammeStatus(): InternalRecordStatus? {
        // Null when nothing is selected.
        return selectedProgramme?.let { getRecordStatus(it) }
    }

    private fun prepareDraw() {
        // Recomputes the scroll offset and window from the shared StbEpgMainLayout values and the
        // current width. Before layout the width is 0, so the offsets are 0 until onSizeChanged
        // runs.
        epgWidthOffset =
            (StbEpgMainLayout.epgTimeOffsetGlobal - StbEpgMainLayout.startEpgTimeGlobal).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD * width.toFloat()

        // Uses the same scale for the current time. For example, now = start + 30 min with a 2 h
        // period and width 1000 gives 250.
        epgCurrentTimeWidthOffset =
            (System.currentTimeMillis() - StbEpgMainLayout.startEpgTimeGlobal).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD * width.toFloat()

        currentPeriodTimeStart = StbEpgMainLayout.epgTimeOffsetGlobal
        currentPeriodTimeEnd = currentPeriodTimeStart + StbEpgMainLayout.EPG_TIME_LINE_PERIOD
    }

    /**
     * Depends on prepareDraw having set currentPeriodTimeStart and currentPeriodTimeEnd.
     */
    private fun formProgrammesForDraw() {
        if (listProgramme.size > 1) {
            listProgramme.sortBy { it.startMillis }
        }

        listProgrammeForDraw.clear()

        listProgramme.forEach {
            // An entry is kept when it starts inside the window, ends inside it, or covers it. For
            // the window 10:00–12:00, the entries 9:30–10:30, 11:00–13:00 and 8:00–14:00 all pass;
            // 12:30–13:00 does not.
            if ((currentPeriodTimeStart <= it.startMillis && currentPeriodTimeEnd >= it.startMillis) ||
                (currentPeriodTimeStart <= it.stopMillis && currentPeriodTimeEnd >= it.stopMillis) ||
                (it.startMillis <= currentPeriodTimeStart && it.stopMillis >= currentPeriodTimeEnd)
            ) {
                // An entry is added only if it starts at or after the stop of the last kept one.
                // For example, 10:00–11:00 is kept, 10:50–11:30 is dropped, and 11:00–12:00 is
                // kept.
                val programm = listProgrammeForDraw.lastOrNull()
                if (programm != null) {
                    if (programm.stopMillis <= it.startMillis && programm.stopMillis <= it.stopMillis) {
                        listProgrammeForDraw.add(it)
                    }
                } else {
                    listProgrammeForDraw.add(it)
                }
            }
        }

        if (listProgrammeForDraw.size > 1) {
            listProgrammeForDraw.sortBy { it.startMillis }
        }
    }

    /**
     * The width sets the pixel scale, so the offsets are recomputed whenever the size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        prepareDraw()
    }

    /**
     * Rebuilds the whole row for a channel and stores the external views that later selection
     * changes update. The existing selectedProgramme is not touched.
     */
    fun setProgrammes(
        epgItem: EpgItem?,
        descriptionTextView: TextView,
        nameTextView: TextView,
        timeTextView: TextView,
        nDvrButton: Button
    ) {
        SPlog.d("EPGSelection", " setProgrammes ")

        this.epgItem = epgItem

        this.extraDescriptionTextView = descriptionTextView
        this.extraNameTextView = nameTextView
        this.extraTimeTextView = timeTextView
        this.nDvrButton = nDvrButton

        val channelId = epgItem?.tvChannel?.id
        // Live rewind is only read when the channel has an id; otherwise it counts as off.
        val isLiveReWind = if (channelId != null) {
            epgItem?.tvChannel?.liveRewind == true
        } else {
            false
        }

        // Both branches force the no-DVR state. When the library and live rewind are both
        // available, the button is left for setSelectedProgramme to configure.
        if (!isLibraryEnabled) {
            libraryUiUtilsForEpg?.configureDvrButtonForNoDvrState(nDvrButton)
        } else if (!isLiveReWind) {
            libraryUiUtilsForEpg?.configureDvrButtonForNoDvrState(nDvrButton)
        }

        // prepareDraw runs first so that formProgrammesForDraw at the end filters against the
        // current window.
        prepareDraw()

        listProgramme.clear()

        // Locked takes precedence over loading. Locked, loading and empty channels each get a
        // single placeholder spanning startEpgTimeGlobal to stopEpgTimeGlobal, so navigation sees
        // exactly one entry.
        if (epgItem?.tvChannel?.locked == true) {
            listProgramme.add(
                createFakeProgramme(
                    StbEpgMainLayout.startEpgTimeGlobal,
                    StbEpgMainLayout.stopEpgTimeGlobal,
                    EpgProgrammesState.LOCKED
                )
            )
        } else if (epgItem?.state == EpgProgrammesState.LOADING) {
            listProgramme.add(
                createFakeProgramme(
                    StbEpgMainLayout.startEpgTimeGlobal,
                    StbEpgMainLayout.stopEpgTimeGlobal,
                    EpgProgrammesState.LOADING
                )
            )
        } else {
            if (epgItem?.epgProgrammeList != null) {
                epgItem?.epgProgrammeList!!.forEach {
                    listProgramme.add(it)
                }
            }

            // Sorting by start makes the list ordered before it goes to the helper.
            if (listProgramme.size > 1) {
                listProgramme.sortBy { it.startMillis }
            }

            if (listProgramme.size <= 0) {
                listProgramme.add(
                    createFakeProgramme(
                        StbEpgMainLayout.startEpgTimeGlobal,
                        StbEpgMainLayout.stopEpgTimeGlobal,
                        EpgProgrammesState.NO_EPG
                    )
                )
            } else {
                // The lambda receives a previous and a following programme. It returns a shortened
                // copy of the previous one when its stop falls inside the following one, and null
                // otherwise. The helper's result is copied into a fresh mutable list.
                listProgramme = createProgrammesListWithNoProgrammeItemsInsteadTimeHole(
                    listProgramme, 0, noProgramsConst,
                    StbEpgMainLayout.startEpgTimeGlobal, StbEpgMainLayout.stopEpgTimeGlobal,
                    { prevProgramme: EpgProgramme, programmeV: EpgProgramme ->
                        // cut the previous programme at the start of the next one when they overlap
                        if (prevProgramme.stopMillis > programmeV.startMillis && prevProgramme.stopMillis <= programmeV.stopMillis) {
                            // For example, prev 10:00–11:10 and next 11:00–12:00 give a copy
                            // running 10:00–11:00 with the same title, description and record
                            // status. A prev of 10:00–12:30 ends after next, so the result is
                            // null. Any other EpgProgramme type is returned unchanged.
                            when (prevProgramme) {
                                is BaseEpgProgramme ->
                                    BaseEpgProgramme(
                                        stop = prevProgramme.stop,
                                        start = prevProgramme.start,
                                        startMillis = prevProgramme.startMillis,
                                        stopMillis = programmeV.startMillis,
                                        description = prevProgramme.description,
                                        title = prevProgramme.title,
                                        recordStatus = prevProgramme.recordStatus,
                                    )

                                is NoProgramme ->
                                    NoProgramme(
                                        startMillis = prevProgramme.startMillis,
                                        stopMillis = programmeV.startMillis,
                                        title = prevProgramme.title,
                                    )

                                is NoEpgData ->
                                    NoEpgData(
                                        startMillis = prevProgramme.startMillis,
                                        stopMillis = programmeV.startMillis,
                                        title = prevProgramme.title,
                                    )

                                else -> prevProgramme
                            }
                        } else {
                            null
                        }
                    }
                ).toMutableList()
            }
        }

        formProgrammesForDraw()
    }

    /**
     * NO_EPG returns a NoEpgData directly from inside the when, which is drawn as a centred label.
     * Other states become a NoProgramme titled with their label, and unlisted states get an empty
     * title.
     */
    private fun createFakeProgramme(start: Long, end: Long, state: EpgProgrammesState): EpgProgramme {
        val name = when (state) {
            EpgProgrammesState.NO_EPG -> return NoEpgData(start, end, noEpgConst)
            EpgProgrammesState.NO_PROGRAMM -> noProgramsConst
            EpgProgrammesState.LOADING -> loadingConst
            EpgProgrammesState.LOCKED -> channelLockedConst
            else -> ""
        }
        return NoProgramme(start, end, name)
    }

    fun clearSelection() {
        // Clearing goes through setSelectedProgramme so the external views are updated as well.
        setSelectedProgramme(null)
        invalidate()
    }

    /**
     * Requires epgItem and its tvChannel to be non-null. Finds the entry in the channel's source
     * list whose hashCode equals the selection's; with no selection it compares against 0. The
     * second value is null when nothing matches.
     */
    fun getDataForRecord(): Pair<Int, BaseEpgProgramme?> {
        val channelId = epgItem!!.tvChannel!!.id
        val programmeForUpdate = epgItem?.epgProgrammeList?.firstOrNull {
            it.hashCode() == selectedProgramme?.hashCode() ?: 0
        }
        return Pair(channelId, programmeForUpdate)
    }

    /**
     * Requires a selection. A programme that has already ended gets READY(null); one still running
     * or upcoming gets SCHEDULED with its stop time. The status is written to the matching source
     * entry, the selected entry and the button, and the view is invalidated so the icon redraws.
     */
    fun setProgrammeStateAAfterClick() {
        val programmeForUpdate = epgItem?.epgProgrammeList?.firstOrNull {
            it.hashCode() == selectedProgramme?.hashCode() ?: 0
        }

        if (isCurrentTimeMoreThanProgrammTimeEnd(selectedProgramme!!.stopMillis)) {
            val status = InternalRecordStatus.READY(null)
            programmeForUpdate?.recordStatus = status
            libraryUiUtilsForEpg?.configureDvrButton(status, nDvrButton)
            (selectedProgramme as? BaseEpgProgramme)?.recordStatus = status
        } else {
            val status = InternalRecordStatus.SCHEDULED(selectedProgramme!!.stopMillis, null)
            programmeForUpdate?.recordStatus = status
            libraryUiUtilsForEpg?.configureDvrButton(status, nDvrButton)
            (selectedProgramme as? BaseEpgProgramme)?.recordStatus = status
        }

        invalidate()
    }

    private fun isOverlap(start1: Long, end1: Long, start2: Long, end2: Long): Boolean {
        // The test is strict: intervals that only touch do not overlap. For example, 10–12 and
        // 12–14 give max 12 < min 12, which is false.
        return maxOf(start1, start2) < minOf(end2, end1)
    }

    /**
     * For a placeholder selection, the window offset replaces the programme stop. With no
     * selection, the current time is used.
     */
    private fun getSelectedProgrammeEndForSelection(): Long? {
        var millis: Long? = selectedProgramme?.stopMillis
        if (isSelectedProgrammeFake()) {
            millis = StbEpgMainLayout.epgTimeOffsetGlobal
        }
        return if (millis != null) {
            DateFormatUtils.getDateEpgStartPart(millis)
        } else {
            DateFormatUtils.getDateEpgStartPart(System.currentTimeMillis())
        }
    }

    /**
     * Like the end variant, but a placeholder selection uses the window offset plus
     * OFFSET_FOR_CENTER_SELECTED_PROGRAMME.
     */
    private fun getSelectedProgrammeStartForSelection(): Long? {
        var millis: Long? = selectedProgramme?.startMillis
        if (isSelectedProgrammeFake()) {
            millis =
                StbEpgMainLayout.epgTimeOffsetGlobal + StbEpgMainLayout.OFFSET_FOR_CENTER_SELECTED_PROGRAMME
        }

        return if (millis != null) {
            DateFormatUtils.getDateEpgStartPart(millis)
        } else {
            DateFormatUtils.getDateEpgStartPart(System.currentTimeMillis())
        }
    }

    fun isSelectedProgrammeFake(): Boolean {
        // Any selected entry that is not a BaseEpgProgramme counts as a placeholder; no selection
        // is not one.
        return selectedProgramme != null && selectedProgramme !is BaseEpgProgramme
    }

    /**
     * True only when a placeholder is selected and it overlaps the visible window.
     */
    private fun isSelectedProgrammeFakeAndOverlapCurrentEpgInterval(): Boolean {
        if (isSelectedProgrammeFake()) {
            val start = selectedProgramme!!.startMillis
            val end = selectedProgramme!!.stopMillis
            if (isOverlap(start, end, currentPeriodTimeStart, currentPeriodTimeEnd)) {
                return true
            }
        }
        return false
    }

    /**
     * Selects the first sorted entry whose inclusive range contains the time, so at a shared
     * boundary the earlier programme wins. A null time or no match clears the selection. The given
     * time is always returned with the flag true, and the view is not invalidated here.
     */
    fun selectProgrammeByTime(selectedTime: Long?): StbEpgAnimationDTO {
        if (selectedTime != null) {
            setSelectedProgramme(
                listProgramme.firstOrNull {
                    it.startMillis <= selectedTime && it.stopMillis >= selectedTime
                }
            )
        } else {
            setSelectedProgramme(null)
        }

        return StbEpgAnimationDTO(selectedTime, true)
    }

    /**
     * The new selection's stop time goes through getDateEpgStartPart, or the current time when
     * nothing is selected; the flag is false.
     */
    private fun formEpgEndTime(): StbEpgAnimationDTO {
        val time = selectedProgramme?.stopMillis

        return if (time != null) {
            StbEpgAnimationDTO(DateFormatUtils.getDateEpgStartPart(time), false)
        } else {
            StbEpgAnimationDTO(DateFormatUtils.getDateEpgStartPart(System.currentTimeMillis()), false)
        }
    }

    private fun formEpgStartTime(): StbEpgAnimationDTO {
        val time = selectedProgramme?.startMillis

        return if (time != null) {
            StbEpgAnimationDTO(DateFormatUtils.getDateEpgStartPart(time), false)
        } else {
            StbEpgAnimationDTO(DateFormatUtils.getDateEpgStartPart(System.currentTimeMillis()), false)
        }
    }

    /**
     * indexOf gives -1 with no selection, so the first entry is chosen. At the last entry, the
     * next window start is returned, for example offset 10:00 with a 2 h period gives 12:00, as
     * long as it is before stopEpgTimeGlobal. Otherwise the current offset is returned with true
     * and the selection is unchanged.
     */
    fun selectNextProgramme(): StbEpgAnimationDTO {
        val index = listProgramme.indexOf(selectedProgramme)
        if (index + 1 >= listProgramme.size) {
            val programmeEnd = StbEpgMainLayout.epgTimeOffsetGlobal + StbEpgMainLayout.EPG_TIME_LINE_PERIOD
            if (programmeEnd < StbEpgMainLayout.stopEpgTimeGlobal) {
                return StbEpgAnimationDTO(programmeEnd, false)
            } else {
                return StbEpgAnimationDTO(StbEpgMainLayout.epgTimeOffsetGlobal, true)
            }
        } else {
            setSelectedProgramme(listProgramme[index + 1])
            invalidate()
            return formEpgStartTime()
        }
    }

    /**
     * With no selection, index -1 falls into the window branch rather than selecting anything.
     * Because the comparison is strict, a previous window that starts exactly at
     * startEpgTimeGlobal returns the current offset with true. A successful move returns the new
     * programme's stop time.
     */
    fun selectPrevProgramme(): StbEpgAnimationDTO {
        val index = listProgramme.indexOf(selectedProgramme)
        if (index - 1 < 0) {
            val programmeEnd = StbEpgMainLayout.epgTimeOffsetGlobal - StbEpgMainLayout.EPG_TIME_LINE_PERIOD
            if (programmeEnd > StbEpgMainLayout.startEpgTimeGlobal) {
                return StbEpgAnimationDTO(programmeEnd, false)
            } else {
                return StbEpgAnimationDTO(StbEpgMainLayout.epgTimeOffsetGlobal, true)
            }
        } else {
            setSelectedProgramme(listProgramme[index - 1])
            invalidate()
            return formEpgEndTime()
        }
    }

    /**
     * Order matters: the window is recomputed before the visible subset is refiltered, and only
     * then is a redraw requested.
     */
    fun offsetChanged() {
        prepareDraw()
        formProgrammesForDraw()
        invalidate()
    }

    /**
     * The refresh functions mutate the shared paint objects rather than creating new ones, so
     * whichever ran last decides the colours for the next rectangle drawn.
     */
    fun refreshColors() {
        bgPaint.color = itemBgColor
        strokePaint.color = itemStrokeColor
        currentTimePaint.color = gridLiveLineColor
        nameTextPaint.color = itemTextColor
        timeTextPaint.color = itemTextColorSecondary
        minSizePaint.color = itemBgMinSizeColor
    }

    /**
     * Stroke is left alone, so the selection outline keeps the item stroke colour set by the last
     * refreshColors.
     */
    fun refreshSelectedColor() {
        bgPaint.color = itemSelectedBgColor
        nameTextPaint.color = itemSelectedTextColor
        timeTextPaint.color = itemSelectedTextColor
    }

    /**
     * Used for placeholders: disabled text on the normal background, with stroke and minimum-size
     * colours untouched.
     */
    fun refreshWithoutProgrammesColor() {
        nameTextPaint.color = itemTextDisableColor
        timeTextPaint.color = itemTextDisableColor
        bgPaint.color = itemBgColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // After this shift, x = epgWidthOffset is the left edge of the view. All x values below
        // are measured from the day's start.
        canvas.translate(-epgWidthOffset, 0f)

        drawProgrammeList(
            canvas,
            bgPaint,
            strokePaint,
            nameTextPaint,
            timeTextPaint,
        )

        // draw selection
        if (selectedProgramme != null) {
            // Runs after the list so that the selected colours override the ones the list left in
            // the paints.
            refreshSelectedColor()
            drawSelectedProgramme(
                canvas,
                selectedProgramme!!,
                bgPaint,
                strokePaint,
                nameTextPaint,
                timeTextPaint,
            )
        }
    }

    private fun drawProgrammeList(
        canvas: Canvas,
        bgPaint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint,
    ) {
        // The first rectangle starts at the visible left edge even if its programme began earlier.
        // Each later one starts where the previous ended, so rectangles are contiguous whatever
        // the start times are.
        var prevEnd = epgWidthOffset
        if (listProgrammeForDraw.size > 0) {
            listProgrammeForDraw.forEach {
                if (it is BaseEpgProgramme) {
                    refreshColors()
                } else {
                    refreshWithoutProgrammesColor()
                }

                prevEnd = drawProgrammePrepareAndDraw(
                    canvas, prevEnd, it, bgPaint,
                    strokePaint,
                    nameTextPaint,
                    timeTextPaint,
                )
            }
        }
    }

    private fun drawProgrammePrepareAndDraw(
        canvas: Canvas,
        xBegin: Float,
        programmeV: EpgProgramme,
        bgPaint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint,
    ): Float {
        // Returns the right edge x so the caller can chain the next rectangle.
        return drawProgramme(
            canvas,
            xBegin,
            programmeV,
            bgPaint,
            strokePaint,
            nameTextPaint,
            timeTextPaint,
        )
    }

    private fun drawSelectedProgramme(
        canvas: Canvas,
        programme: EpgProgramme,
        selectedPaint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint,
    ): Float {
        // This equals (start − startEpgTimeGlobal) / period × canvas width, the same scale as
        // epgWidthOffset, and likewise for the stop.
        var xb = (0f) - ((StbEpgMainLayout.startEpgTimeGlobal - programme.startMillis) /
            StbEpgMainLayout.EPG_TIME_LINE_PERIOD.toFloat()) * canvas.width
        var xe = (0f) - ((StbEpgMainLayout.startEpgTimeGlobal - programme.stopMillis) /
            StbEpgMainLayout.EPG_TIME_LINE_PERIOD.toFloat()) * canvas.width

        val endOnPeriodx = (0f) - ((StbEpgMainLayout.startEpgTimeGlobal - currentPeriodTimeEnd) /
            StbEpgMainLayout.EPG_TIME_LINE_PERIOD.toFloat()) * canvas.width

        // Clamps the box to the window, so a programme running past either edge is cut at that
        // edge.
        if (xe > endOnPeriodx) {
            xe = endOnPeriodx
        }

        if (xb < epgWidthOffset) {
            xb = epgWidthOffset
        }

        val title = programme.title
        val description = DateFormatUtils.formTimeString(context, programme.startMillis) +
            " - " + DateFormatUtils.formTimeString(context, programme.stopMillis)

        // Measures each line plus a "...  " margin; the box must fit the wider of the two.
        val titleLen = nameTextPaint.measureText("$title...  ")
        var descriptionLen = timeTextPaint.measureText("$description...  ")

        var ndvrIcon: Drawable? = null

        if (isNdvr(
                programme,
                isLibraryEnabled,
                isLiveReWind = epgItem?.tvChannel?.liveRewind == true
            )
        ) {
            SPlog.d("EPGDraw", " drawSelectedProgramme programme " + programme.title)
            ndvrIcon = libraryUiUtilsForEpg?.getNdvrIconForState(
                getRecordStatus(programme),
                true
            )
            // The time line gets extra room for the icon and its left padding.
            descriptionLen += ndvrIcon!!.minimumWidth + paddingLeft
        }

        var viewWisth = if (titleLen > descriptionLen) {
            titleLen
        } else {
            descriptionLen
        }

        SPlog.d("EPG", " viewWisth $viewWisth")
        // Only real programmes grow to fit their text. For example, xb 100, xe 150, width 200 and
        // window end 250 give xe 300, which is over 250, so the box shifts to 50–250.
        if (programme is BaseEpgProgramme && viewWisth > xe - xb) {
            xe = xb + viewWisth
            SPlog.d("EPG", "xb $xb xe $xe endOnPeriodx $endOnPeriodx")

            if (xe > endOnPeriodx) {
                xb = endOnPeriodx - viewWisth
                xe = xb + viewWisth
            }
        }
        SPlog.d("EPG", " xb $xb xe $xe")

        // Fill first, then outline, so the border stays visible.
        drawBg(canvas, xb, xe, selectedPaint)

        drawBg(canvas, xb, xe, strokePaint)

        drawProgramTextAndDescription(
            canvas,
            programme,
            xb,
            xe,
            nameTextPaint,
            timeTextPaint,
            descriptionValue = description
        )

        if (programme is BaseEpgProgramme) {
            // The selected-state icon is drawn at the box start, over anything drawn there by
            // drawProgramTextAndDescription.
            drawNdvrIcon(canvas, xb.toInt(), ndvrIcon)
        }

        return xe
    }

    private fun drawProgramme(
        canvas: Canvas,
        xBegin: Float,
        programme: EpgProgramme,
        paint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint,
    ): Float {
        // x coordinate of the programme end
        val xe =
            (0f) - ((StbEpgMainLayout.startEpgTimeGlobal - programme.stopMillis) /
                StbEpgMainLayout.EPG_TIME_LINE_PERIOD.toFloat()) * canvas.width

        // The rectangle runs from the previous programme's end to this programme's stop position,
        // at full view height.
        drawBg(canvas, xBegin, xe, paint)

        drawBg(canvas, xBegin, xe, strokePaint)

        // Minimum-size programmes keep only the background and outline.
        if (!isMinSize(programme)) {
            val description = DateFormatUtils.formTimeString(context, programme.startMillis) +
                " - " + DateFormatUtils.formTimeString(context, programme.stopMillis)

            drawProgramTextAndDescription(
                canvas,
                programme,
                xBegin,
                xe,
                nameTextPaint,
                timeTextPaint,
                description
            )
        }

        return xe
    }

    private fun drawNdvrIcon(canvas: Canvas, x: Int, ndvrIcon: Drawable?) {
        if (ndvrIcon != null) {
            // koef is height over width. A 40×20 drawable gives 0.5, so with iconSizeWidth 20 the
            // box is 40 px wide and iconSizeHeight tall. The +2 moves it 2 px down from the bottom
            // padding line.
            val koef = ndvrIcon.intrinsicHeight.toFloat() / ndvrIcon.intrinsicWidth

            ndvrIcon.bounds.set(
                (x + paddingLeft).toInt(),
                (height - iconSizeHeight - paddingBottom + 2f).toInt(),
                (x + paddingLeft + iconSizeWidth / koef).toInt(),
                (height - paddingBottom + 2f).toInt()
            )
            ndvrIcon.draw(canvas)
        }
    }

    /**
     * The last parameter is the right edge; each line's width is the right edge minus its start
     * minus paddingRight.
     */
    private fun drawProgramTextAndDescription(
        canvas: Canvas,
        programme: EpgProgramme,
        xBegin: Float,
        xPlaceForText: Float,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint,
        descriptionValue: String,
    ) {
        // Text starts at the visible left edge for a programme that began before the window, so
        // its title stays readable.
        val xTextPosition = if (xBegin > epgWidthOffset) xBegin else epgWidthOffset
        when (programme) {
            is NoEpgData -> drawText(
                canvas,
                programme.title,
                (height + nameTextPaint.textSize) / 2,
                xTextPosition,
                xPlaceForText - xTextPosition - paddingRight,
                nameTextPaint,
            )

            else -> {
                // Starts at the same x as the title. It moves right past the icon so the time text
                // follows the icon.
                var xTextPositionForProgrammName = xTextPosition
                drawText(
                    canvas,
                    programme.title,
                    paddingTop + nameTextPaint.textSize,
                    xTextPositionForProgrammName,
                    xPlaceForText - xTextPositionForProgrammName - paddingRight,
                    nameTextPaint,
                )

                if (isNdvr(
                        programme,
                        isLibraryEnabled,
                        isLiveReWind = epgItem!!.tvChannel!!.liveRewind == true
                    )
                ) {
                    SPlog.d("EPGDraw", " programme " + programme.title)
                    val ndvrIcon = libraryUiUtilsForEpg?.getNdvrIconForState(
                        getRecordStatus(programme),
                        false
                    )
                    drawNdvrIcon(canvas, xTextPositionForProgrammName.toInt(), ndvrIcon)

                    // Without an icon, koef 1 still shifts the text by iconSizeWidth +
                    // paddingLeft.
                    val koef = if (ndvrIcon != null) {
                        ndvrIcon.intrinsicHeight.toFloat() / ndvrIcon.intrinsicWidth
                    } else {
                        1f
                    }

                    xTextPositionForProgrammName += iconSizeWidth / koef + paddingLeft
                }

                // The time baseline sits at paddingTop + paddingBetween + 2 × name text size, plus
                // a quarter of the name size.
                val descMiddle = nameTextPaint.textSize + paddingTop + paddingBetween + nameTextPaint.textSize
                drawText(
                    canvas,
                    descriptionValue,
                    descMiddle + calcBaseLineShift(nameTextPaint),
                    xTextPositionForProgrammName,
                    xPlaceForText - xTextPositionForProgrammName - paddingRight,
                    timeTextPaint,
                )

                SPlog.d(
                    "EPG",
                    " drawProgramTextAndDescription descMiddle $descMiddle paddingBottom $paddingBottom xTextPosition $xTextPositionForProgrammName x $xBegin epgWidthOffset $epgWidthOffset title "
                )
            }
        }
    }

    /**
     * The rectangle always spans the full canvas height; margin insets all four sides equally.
     */
    private fun drawBg(canvas: Canvas, xb: Float, xe: Float, paint: Paint, margin: Float = 0f) {
        canvas.drawRect(xb + margin, 0 + margin, xe - margin, canvas.height - margin, paint)
    }

    private fun drawText(canvas: Canvas, text: String, y: Float, xb: Float, xe: Float, textPaint: TextPaint) {
        // xe here is the width available for ellipsizing, not a coordinate. The text is drawn at
        // xb + paddingLeft.
        canvas.drawText(
            TextUtils
                .ellipsize(text, textPaint, xe, TextUtils.TruncateAt.END)
                .toString(),
            xb + paddingLeft, y, textPaint,
        )
    }

    private fun calcBaseLineShift(textPaint: TextPaint): Int {
        // A quarter of the text size, truncated; for example, 30 px gives 7.
        return (textPaint.textSize / 4).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // For example, paddingTop 15, paddingBetween 10, name 32 + 8, time 24 + 6 and
        // paddingBottom 15 give 110.
        val desiredHeight =
            paddingTop + paddingBetween + nameTextPaint.textSize + calcBaseLineShift(nameTextPaint) + timeTextPaint.textSize + calcBaseLineShift(
                timeTextPaint
            ) + paddingBottom
        var height = desiredHeight.toInt()

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // EXACTLY takes the given size, AT_MOST caps the desired height, and UNSPECIFIED keeps the
        // desired height.
        when (heightMode) {
            MeasureSpec.EXACTLY -> {
                height = heightSize
            }

            MeasureSpec.AT_MOST -> {
                height = Math.min(desiredHeight.toInt(), heightSize)
            }
        }

        SPlog.d(
            "EPG",
            " onMeasure desiredHeight ${desiredHeight.toInt()} height $height heightSize $heightSize"
        )

        setMeasuredDimension(measuredWidth, height)
    }

    /**
     * Supplies the library flag and the helper for DVR icons and buttons. Without the helper,
     * every null-safe call to it is skipped.
     */
    fun setBaseInstruments(
        libraryAvaibility: Boolean,
        libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
    ) {
        isLibraryEnabled = libraryAvaibility
        this.libraryUiUtilsForEpg = libraryUiUtilsForEpg
    }

    /**
     * A whole-row placeholder. It is not a BaseEpgProgramme, so it counts as fake, never shows DVR
     * data, and is drawn as one centred title line; being a data class, it compares by value.
     */
    data class NoEpgData(
        override val startMillis: Long,
        override val stopMillis: Long,
        override val title: String = "No EPG Data",
    ) : EpgProgramme
}
