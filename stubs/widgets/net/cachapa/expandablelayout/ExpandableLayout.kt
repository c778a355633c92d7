// A small stand-in for the ExpandableLayout library widget (no registry serves that library):
// only the members this app calls, written for the app.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that starts collapsed (it and so its children take no space and are not shown);
 * [toggle] expands or collapses it again, without animation.
 */
class ExpandableLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        visibility = GONE
    }

    fun toggle() {
        visibility = if (visibility == VISIBLE) GONE else VISIBLE
    }
}
