/*
 * Builds the four settings lists on the set-top-box settings screen (audio track, subtitle track,
 * time format and app language) and wires their remote-control handling. setUpTracksLayouts finds
 * the buttons, labels and grid child fragments in the inflated view, binds scroll bars to the
 * grids, writes each current value into its button label, and fills one ArrayObjectAdapter of
 * strings per grid. Each list's key listener records in the shared flag wasTopBtnActionUp whether
 * its first row has just received a key-up while focused. A following D-pad up press is then
 * handed to topElementKeyListener, which moves focus to the menu or pages the settings view pager.
 * Clicks store the choice through the view model, or through the router for the app language,
 * redraw the old and new rows and update the button label.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import com.tordanor.android.base_ui.common.AtbScrollBarComponent
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.settings_ui.R
import java.util.Locale

// This file shows part 11 of the StbSettingsFragment class. This part builds the audio, subtitle,
// time format and app language track lists, wires their key and click handling, and fills their adapters.
// Members used here but declared in other parts:
//   val viewModel: StbSettingsViewModel
//   val stbSettingsClock: StbClockTextView
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    /**
     * Reacts only to ACTION_DOWN events. Up and Back call router?.switchMenuFocus(); left and
     * right step panelPosition and page stbSettingsViewPager to it with animation. These three
     * cases consume the event.
     */
    private val topElementKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BACK -> {
                    router?.switchMenuFocus()
                    return@OnKeyListener true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Left moves to the next higher panel, up to 3. For example, 1 becomes 2 and
                    // the pager shows page 2. At 3 the position stays the same, and setCurrentItem
                    // is called again with that same index.
                    when (atbStbSettingsNavigationStorage.panelPosition) {
                        0 -> atbStbSettingsNavigationStorage.panelPosition = 1
                        1 -> atbStbSettingsNavigationStorage.panelPosition = 2
                        2 -> atbStbSettingsNavigationStorage.panelPosition = 3
                    }
                    logInfo("key_listener $atbStbSettingsNavigationStorage.panelPosition")
                    stbSettingsViewPager.setCurrentItem(atbStbSettingsNavigationStorage.panelPosition, true)
                    return@OnKeyListener true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Right moves to the next lower panel, down to 0. At 0 the position does not
                    // change.
                    when (atbStbSettingsNavigationStorage.panelPosition) {
                        1 -> atbStbSettingsNavigationStorage.panelPosition = 0
                        2 -> atbStbSettingsNavigationStorage.panelPosition = 1
                        3 -> atbStbSettingsNavigationStorage.panelPosition = 2
                    }
                    logInfo("key_listener $atbStbSettingsNavigationStorage.panelPosition")
                    stbSettingsViewPager.setCurrentItem(atbStbSettingsNavigationStorage.panelPosition, true)
                    return@OnKeyListener true
                }
            }
        }
        // Key-up events and every other key return false, so the view's own handling still runs.
        return@OnKeyListener false
    }

    /**
     * Row buttons for each setting, null until setUpTracksLayouts finds them. Each one is passed
     * to the matching presenter as its first argument.
     */
    private var atbSubsBtn: View? = null
    private var atbTimeFormatBtn: View? = null
    private var atbAudioBtn: View? = null
    private var atbAppLangBtn: View? = null

    /**
     * Name and value labels for each button. Only the value labels are written in this code: at
     * setup, and again after every click.
     */
    private var atbSubsBtnName: TextView? = null
    private var atbSubsBtnValue: TextView? = null
    private var atbTimeFormatBtnName: TextView? = null
    private var atbTimeFormatBtnValue: TextView? = null
    private var atbAudioBtnName: TextView? = null
    private var atbAudioBtnValue: TextView? = null
    private var atbAppLangBtnName: TextView? = null
    private var atbAppLangBtnValue: TextView? = null

    private var atbAudioContent: ViewGroup? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAppLangContent: ViewGroup? = null

    /**
     * Grid child fragments found by fragment id. The safe cast leaves a field null when no
     * matching fragment is attached, and every later use goes through ?.
     */
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbTimeFormatVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    /**
     * Kept in a field, unlike the other three presenters, which exist only inside their adapters.
     */
    private var appLangPresenter: AtbSettingsTracksPresenter? = null

    /**
     * Passed to every presenter and to markAsSelect when app-language rows are re-marked by hand.
     */
    private var checkDefaultTrackIcon: Drawable? = null

    // Set when the first item of a track list got its key-up while focused
    private var wasTopBtnActionUp = false


    /**
     * Must run after the view is created and the grid child fragments are attached. context!!
     * throws when the fragment is detached, and every view?.findViewById returns null when there
     * is no view.
     */
    private fun setUpTracksLayouts() {
        val audioList = viewModel.getAudioList()
        val subsList = viewModel.getSubsList()
        val timeFormatList = viewModel.getTimeFormatList(context!!)
        // Null when the app config or its language list is missing. Otherwise it holds the
        // language codes of the configured locales.
        val appLangList = appConfigProvider?.appConfig?.appLangsList?.map { it.language }
        val currentSubTrack = viewModel.getDefaultSubsTrack()
        val currentAudioTrack = viewModel.getDefaultAudioLang()
        // Falls back to "en" when no locale is selected, so the app-language label always has a
        // code to show.
        val currentAppLang = appConfigProvider?.appConfig?.selectedLanguageLocale?.language ?: "en"

        atbAudioBtn = view?.findViewById(R.id.stb_settings_audio_btn)
        atbSubsBtn = view?.findViewById(R.id.stb_settings_subtitles_btn)
        atbTimeFormatBtn = view?.findViewById(R.id.stb_settings_time_format_btn)
        atbAppLangBtn = view?.findViewById(R.id.stb_settings_app_lang_btn)

        atbAudioBtnName = view?.findViewById(R.id.stb_settings_audio_btn_name)
        atbAudioBtnValue = view?.findViewById(R.id.stb_settings_audio_btn_value)
        atbAppLangBtnName = view?.findViewById(R.id.stb_settings_app_lang_btn_name)
        atbAppLangBtnValue = view?.findViewById(R.id.stb_settings_app_lang_btn_value)
        atbSubsBtnName = view?.findViewById(R.id.stb_settings_subtitles_btn_name)
        atbSubsBtnValue = view?.findViewById(R.id.stb_settings_subtitles_btn_value)
        atbTimeFormatBtnName = view?.findViewById(R.id.stb_settings_time_format_btn_name)
        atbTimeFormatBtnValue = view?.findViewById(R.id.stb_settings_time_format_btn_value)
        atbAudioContent = view?.findViewById(R.id.stb_settings_audio_content)
        atbSubsContent = view?.findViewById(R.id.stb_settings_subtitles_content)
        atbTimeFormatContent = view?.findViewById(R.id.stb_settings_time_format_content)
        atbAppLangContent = view?.findViewById(R.id.stb_settings_app_lang_content)

        // The scroll bar is bound to the grid's verticalGridView only when both the fragment and
        // the scroll view are found. Otherwise the grid works without one.
        atbSubsVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_subs_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val atbSubsTrackVerticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_subs_tracks_scroll)
        if (atbSubsVerticalGrid != null && atbSubsTrackVerticalScrollBar != null) atbSubsTrackVerticalScrollBar.setOwner(atbSubsVerticalGrid!!.verticalGridView)

        atbTimeFormatVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_time_format_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val atbTimeFormatVerticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_time_format_tracks_scroll)
        if (atbTimeFormatVerticalGrid != null && atbTimeFormatVerticalScrollBar != null) atbTimeFormatVerticalScrollBar.setOwner(atbTimeFormatVerticalGrid!!.verticalGridView)


        // Locale(code).displayLanguage gives the language name in the device's default locale, for
        // example "de" becomes "German" on an English device. capitalize() then upper-cases its
        // first letter.
        atbAudioBtnValue?.text = Locale(currentAudioTrack).displayLanguage.capitalize()

        // "OFF" is the subtitle list's off entry and is shown as a word. Every other value is
        // treated as a language code.
        val subsCurrent = if (currentSubTrack == "OFF") "OFF".toUpperCase(Locale.getDefault()) else
            Locale(currentSubTrack).displayLanguage.capitalize()
        atbSubsBtnValue?.text = subsCurrent

        // getTimeFormat() is used as an index into timeFormatList, so it must stay within 0 until
        // the list size or this line throws.
        atbTimeFormatBtnValue?.text = timeFormatList[viewModel.getTimeFormat()]



        // create grids
        atbSubsVerticalGrid?.setAdapter(ArrayObjectAdapter(
                AtbSettingsTracksPresenter(
                        atbSubsBtn,
                        checkDefaultTrackIcon,
                        viewFabric,
                        object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                            // Leaving a list takes two Up presses. The first moves focus onto the
                            // first row, and that row's key-up sets wasTopBtnActionUp. The second
                            // press's key-down is then forwarded to topElementKeyListener. Its
                            // result is ignored and false is returned, so the grid still sees
                            // every key.
                            override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                                    topElementKeyListener.onKey(view, keyCode, event)
                                }
                                // Recomputed on every event, so any later key event on a row that
                                // is not the first clears the flag. Rows are matched by string,
                                // not by position.
                                wasTopBtnActionUp = data == subsList.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                                return false
                            }

                            // The old position is read before setDefaultSubsTrack runs. For
                            // example, with list [OFF, en, de] and default en, clicking de
                            // notifies rows 1 and 2 so both markers are redrawn.
                            override fun onClick(view: View, dataString: String?) {
                                if (dataString == null) return
                                // Uses a fresh getSubsList() rather than the subsList captured at
                                // setup, so positions match the view model's current list.
                                val tracksList = viewModel.getSubsList()
                                val oldPosition = tracksList.indexOf(viewModel.getDefaultSubsTrack())
                                val newPosition = tracksList.indexOf(dataString)
                                viewModel.setDefaultSubsTrack(dataString)
                                atbSubsVerticalGrid?.getAdapter()?.notifyItemRangeChanged(oldPosition, 1)
                                atbSubsVerticalGrid?.getAdapter()?.notifyItemRangeChanged(newPosition, 1)

                                val subsCurrent = if (dataString == "OFF") "OFF".toUpperCase(Locale.getDefault()) else
                                    Locale(dataString).displayLanguage.capitalize()
                                atbSubsBtnValue?.text = subsCurrent
                            }
                        },
                        { it == viewModel.getDefaultSubsTrack() })))

        (atbSubsVerticalGrid?.getAdapter() as? ArrayObjectAdapter)?.addAll(0, subsList)

        // The time-format grid gets no scroll-bar binding here beyond the one made earlier. Its
        // rows are the strings from getTimeFormatList.
        atbTimeFormatVerticalGrid?.setAdapter(ArrayObjectAdapter(
                AtbSettingsTracksPresenter(
                        atbTimeFormatBtn,
                        checkDefaultTrackIcon,
                        viewFabric,
                        object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                            override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                                    topElementKeyListener.onKey(view, keyCode, event)
                                }
                                // Same first-row check as the subtitle list, against
                                // timeFormatList's first entry.
                                wasTopBtnActionUp = data == timeFormatList.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                                return false
                            }

                            // The stored time format is itself the old row index. The clicked
                            // string's index becomes the new stored value, and the label is read
                            // back from the view model afterwards.
                            override fun onClick(view: View, dataString: String?) {
                                if (dataString == null) return
                                val tracksList = timeFormatList
                                val oldPosition = viewModel.getTimeFormat()
                                val newPosition = tracksList.indexOf(dataString)
                                viewModel.setTimeFormat(timeFormatList.indexOf(dataString))
                                atbTimeFormatVerticalGrid?.getAdapter()?.notifyItemRangeChanged(oldPosition, 1)
                                atbTimeFormatVerticalGrid?.getAdapter()?.notifyItemRangeChanged(newPosition, 1)
                                atbTimeFormatBtnValue?.text = timeFormatList[viewModel.getTimeFormat()]
                                // Redraws the screen clock so it shows the time in the newly
                                // chosen format.
                                stbSettingsClock.refreshTime()
                            }
                        },
                        { timeFormatList[viewModel.getTimeFormat()] == it })))


        (atbTimeFormatVerticalGrid?.getAdapter()as? ArrayObjectAdapter)?.addAll(0, timeFormatList)

        // Found here rather than with the other grids, but with the same cast and scroll-bar rule.
        atbAudioTracksVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_audio_tracks_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val verticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_audio_tracks_scroll)
        if (atbAudioTracksVerticalGrid != null && verticalScrollBar != null) {
            verticalScrollBar.setOwner(atbAudioTracksVerticalGrid!!.verticalGridView)
        }

        atbAudioTracksVerticalGrid?.setAdapter(ArrayObjectAdapter(
                AtbSettingsTracksPresenter(
                        atbAudioBtn,
                        checkDefaultTrackIcon,
                        viewFabric,
                        object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                            override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                                    topElementKeyListener.onKey(view, keyCode, event)
                                }
                                // audioList is nullable, so the first-row check uses
                                // ?.firstOrNull().
                                wasTopBtnActionUp = data == audioList?.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                                return false
                            }

                            // Same read-old-then-set order as the subtitle click, using
                            // getDefaultAudioLang() for the old row.
                            override fun onClick(view: View, dataString: String?) {
                                if (dataString == null) return
                                val tracksList = viewModel.getAudioList()
                                val oldPosition = tracksList.indexOf(viewModel.getDefaultAudioLang())
                                val newPosition = tracksList.indexOf(dataString)
                                viewModel.setDefaultAudioLang(dataString)
                                atbAudioTracksVerticalGrid?.getAdapter()?.notifyItemRangeChanged(oldPosition, 1)
                                atbAudioTracksVerticalGrid?.getAdapter()?.notifyItemRangeChanged(newPosition, 1)
                                atbAudioBtnValue?.text = Locale(dataString).displayLanguage.capitalize()
                            }
                        },
                        { viewModel.getDefaultAudioLang() == it })))

        (atbAudioTracksVerticalGrid?.getAdapter() as? ArrayObjectAdapter)?.addAll(0, audioList)

        // Shows the language name for the selected locale's code, or for "en" when no locale is
        // selected.
        atbAppLangBtnValue?.text = Locale(currentAppLang).displayLanguage.capitalize()

        atbAppLangVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_app_lang_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val atbAppLangVerticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_app_lang_scroll)
        if (atbAppLangVerticalGrid != null && atbAppLangVerticalScrollBar != null) atbAppLangVerticalScrollBar.setOwner(atbAppLangVerticalGrid!!.verticalGridView)



        // Created before its adapter so that the non-null assertion at setAdapter below holds.
        appLangPresenter = AtbSettingsTracksPresenter(
                atbAppLangBtn,
                checkDefaultTrackIcon,
                viewFabric,
                object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                    override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                        if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                            topElementKeyListener.onKey(view, keyCode, event)
                        }
                        wasTopBtnActionUp = data == appLangList?.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                        return false
                    }

                    // Selection is re-marked directly on the row views rather than through adapter
                    // notifications. The previous row is found by the selected locale's index in
                    // appLangsList.
                    override fun onClick(view: View, dataString: String?) {

                        if (dataString == null) return
                        // Null when the config is missing and -1 when the selected locale is not
                        // in the list. In both cases no previous row is unmarked.
                        val index = appConfigProvider?.appConfig?.appLangsList?.indexOf(appConfigProvider?.appConfig?.selectedLanguageLocale)
                        val prevSelectedTxt: TextView? = index?.let {
                            // findViewHolderForLayoutPosition returns null for a row that is not
                            // laid out, and the safe cast gives null for a non-TextView. Either
                            // way no row is unmarked.
                            if (index >= 0) atbAppLangVerticalGrid?.verticalGridView?.findViewHolderForLayoutPosition(index)?.itemView as? TextView else null
                        }

                        (prevSelectedTxt)?.let { AtbSettingsTracksPresenter.markAsSelect(it, false, checkDefaultTrackIcon) }
                        (view as? TextView)?.let { AtbSettingsTracksPresenter.markAsSelect(it, true, checkDefaultTrackIcon) }

                        // The language change itself is delegated to the router with the clicked
                        // language code.
                        router?.changeLanguage(dataString)
                        atbAppLangBtnValue?.text = Locale(dataString).displayLanguage.capitalize()
                    }
                },
                { it == appConfigProvider?.appConfig?.selectedLanguageLocale?.language })

        // The presenter was assigned just above, so the !! assertion holds here.
        atbAppLangVerticalGrid?.setAdapter(ArrayObjectAdapter(
                appLangPresenter!!))

        (atbAppLangVerticalGrid?.getAdapter() as? ArrayObjectAdapter)?.addAll(0, appLangList)
    }
}
