/*
 * Builds Handlers whose messages are marked asynchronous, so a sync barrier on the looper does not
 * hold them back. The route is chosen by SDK level, and an ordinary Handler is the fallback when
 * the async constructor is missing. The object also keeps a dispatcher for the main looper built
 * from such a handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher as HandlerWrapper
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadSupport {
    @Suppress("unused")
    @Volatile
    private var choreographer: Choreographer? = null

    // Wraps an async handler on the main looper; null if it could not be created
    @Suppress("unused")
    private val mainHandlerContext: HandlerWrapper? =
        runCatching {
            createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // From API 28 the static createAsync factory is found and invoked with a null receiver.
        // Older levels use the three-argument constructor, where the final true marks messages
        // async.
        return if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            val handlerConstructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                // If that constructor is not found, a plain Handler on the same looper is
                // returned, and its messages are synchronous.
                return Handler(looper)
            }
            handlerConstructor.newInstance(looper, null, true) as Handler
        }
    }
}
