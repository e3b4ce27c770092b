/*
 * Offsets are computed from the adapter position and the span count of the grid manager of the
 * RecyclerView given at construction. If that manager is not a GridLayoutManager, no offsets are
 * set. Views without an adapter position, such as ones being removed, get no offsets either.
 */
package com.valtelin.sdk.global.share

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spreads the share buttons of the panel's grid evenly: each cell gets the same share of the
 * space the row leaves free, and rows after the first are set apart by the same gap.
 */
class SharePanelItemDecoration(private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val spanCount = layoutManager.spanCount
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // 8dp between cells, split so that every column ends up the same width.
        val spacing = (8 * view.resources.displayMetrics.density).toInt()
        // With 4 spans and 16 px of spacing, the columns get left/right offsets of 0/12, 4/8, 8/4
        // and 12/0. Each column gives up 12 px, so all columns are equally wide.
        val column = position % spanCount
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        if (position >= spanCount) {
            // Only rows after the first get the top gap, so the grid has no space above its first
            // row.
            outRect.top = spacing
        }
    }
}
