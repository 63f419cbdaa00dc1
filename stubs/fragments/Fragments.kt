// Stand-in for androidx.fragment's special-effects internals (operations, their animation and
// transition effects, the platform transition helper) under the names the app's code gives them.
package fragments

import android.graphics.Rect
import android.view.View

class FragmentOperation(val fragment: Any?) {
    // The effects controller that would finish the operation is not here.
    fun completeEffect(effect: Any) {}
}

class AnimationEffect(val operationInfo: OperationInfo) {
    class OperationInfo(val operation: Any)
}

class TransitionEffect(val isPop: Boolean, val sharedElements: List<View>)

object FragmentTransitions {
    val defaultImpl: PlatformTransitionImpl? = PlatformTransitionImpl
}

object PlatformTransitionImpl {
    // The view's bounds on screen.
    fun computeBounds(view: View?, rect: Rect) {
        if (view == null) return
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
