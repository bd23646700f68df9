// Stand-in for the client's recurrent coroutine action.
package circlet.vm

import kotlinx.coroutines.Job
import libraries.coroutines.extra.Lifetime
import kotlin.coroutines.CoroutineContext

class CoroutineRecurrentAction(lifetime: Lifetime, context: CoroutineContext, action: suspend () -> Unit) {
    private var running: Job? = null

    private val launch = { lifetime.launch(context) { action() } }

    fun start() {
        if (running?.isActive != true) running = launch()
    }
}
