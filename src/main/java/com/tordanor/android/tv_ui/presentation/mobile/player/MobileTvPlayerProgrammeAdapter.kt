/*
 * Holds a plain in-memory list of EPG programmes and binds each to a programme row holder.
 * setItems and clearData replace the list and redraw every row. setPainter must be called before
 * the first row is created, because painter is lateinit.
 */
package com.tordanor.android.tv_ui.presentation.mobile.player

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileTvPlayerProgrammeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    private val items = mutableListOf<EpgProgramme>()

    fun setPainter(value: ViewsFabric.BaseMobViewPainter) {
        painter = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileTvPlayerProgrammeViewHolder.create(parent, painter)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    fun getItemByAdapterPosition(position: Int): EpgProgramme {
        return items[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileTvPlayerProgrammeViewHolder).bindInfo(items[position])
    }

    fun setItems(programms: List<EpgProgramme>) {
        this.items.clear()
        this.items.addAll(programms)

        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getItemPosition(programme: EpgProgramme): Int{
        // Uses equals, so it finds an equal programme object and returns -1 when none is found.
        return items.indexOf(programme)
    }
}
