/*
 * Resets the messages limit, then waits until the expected inline threads appear.
 */
package circlet.m2.channel

suspend fun M2ChannelVm.loadPrevAfterLimitResetSecond() {
    if (log.isDebugEnabled) {
        log.debug("Load prev because limit is reset")
    }
    messages.value.resetLimit()
    awaitInlineThreads()
}
