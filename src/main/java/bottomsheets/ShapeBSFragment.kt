/*
 * Extends the brush sheet by showing the shape-type radio group and reporting the checked type to
 * a listener that also receives the brush callbacks. setListener stores one object in both the
 * parent's field and this narrower field, so a single call wires colour, opacity, size and shape.
 */
package bottomsheets

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.ixnonor.crafts.R
import ja.burhanrashid52.photoeditor.shape.ShapeType

/** The shape sheet: the brush sheet's choices and, first, the kind of shape to draw. */
class ShapeBSFragment : BrushBSFragment() {

    interface shapeBuildListener : Listener {
        fun onShapeTypeSelected(shapeType: ShapeType)
    }

    private var shapeListener: shapeBuildListener? = null

    /**
     * This overloads the parent's setListener. Calling the parent overload with a plain Listener
     * leaves shapeListener null, so shape picks go unreported.
     */
    fun setListener(listener: shapeBuildListener) {
        super.setListener(listener)
        shapeListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val types = view.findViewById<RadioGroup>(R.id.shapeTypes)
        types.visibility = View.VISIBLE
        // Any unmatched id, including -1 when the check is cleared, maps to Brush. Arrow is
        // constructed anew on each pick.
        types.setOnCheckedChangeListener { _, checkedId ->
            shapeListener?.onShapeTypeSelected(
                when (checkedId) {
                    R.id.shapeLine -> ShapeType.Line
                    R.id.shapeOval -> ShapeType.Oval
                    R.id.shapeRectangle -> ShapeType.Rectangle
                    R.id.shapeArrow -> ShapeType.Arrow()
                    else -> ShapeType.Brush
                }
            )
        }
    }
}
