/*
 * Reloads the messages, then suspends until their expected inline threads are available.
 */
package circlet.m2.channel

suspend fun M2ChannelVm.reloadOnPermissionsRegained() {
    if (log.isDebugEnabled) {
        log.debug("Reload channel because of regained permissions")
    }
    messages.value.reload()
    awaitInlineThreads()
}
