/*
 * Fills an in-memory ChatsApi with a general channel whose first message opens a release thread,
 * then builds that channel's model and calls reloadOnPermissionsRegained. It prints each message
 * with its inline-thread replies, or [] when there are none.
 */
import circlet.client.api.ChatsApi
import circlet.m2.channel.*
import kotlinx.coroutines.runBlocking
import libraries.coroutines.extra.LifetimeSource
import runtime.ui

fun main() = runBlocking(ui) {
    val api = ChatsApi()
    api.channels["general"] = listOf(ChannelItemModel("1", "Release today?", "release"), ChannelItemModel("2", "Lunch?"))
    api.channels["release"] = listOf(ChannelItemModel("3", "Tomorrow"))
    val vm = M2ChannelVm(LifetimeSource(), api, "general")
    vm.reloadOnPermissionsRegained()
    for (message in vm.mvms.value.messages) {
        val replies = message.thread?.inlineThread?.value?.messages?.value?.items?.value.orEmpty().map { it.text }
        println("${message.item.text} $replies")
    }
}
