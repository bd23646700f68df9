/*
 * Resets the message limit, then suspends until the expected inline threads are available.
 */
package circlet.m2.channel

suspend fun M2ChannelVm.loadPrevAfterLimitResetFirst() {
    if (log.isDebugEnabled) {
        log.debug("Load prev because limit is reset")
    }
    messages.value.resetLimit()
    awaitInlineThreads()
}
