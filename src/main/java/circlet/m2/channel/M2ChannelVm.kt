/*
 * Builds view models for a chat channel. M2ChannelVm keeps a message list that fetches items from
 * ChatsApi, and derives one model per message from it. Each message that names a thread channel
 * gets an M2ThreadVm, which loads that channel into a nested M2ChannelVm, so threads can nest.
 * Calling reload or resetLimit replaces the items with a fresh fetch.
 */
package circlet.m2.channel

import circlet.client.api.ChatsApi
import circlet.m2.M2MessageVm
import circlet.m2.M2MessagesVm
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import org.slf4j.LoggerFactory
import runtime.reactive.Property
import runtime.reactive.derived
import runtime.reactive.mutableProperty
import runtime.ui

class M2ChannelVm(override val lifetime: Lifetime, api: ChatsApi, channel: String) : Lifetimed {
    internal val log = LoggerFactory.getLogger(M2ChannelVm::class.java)

    val messages: Property<M2MessageListVm> = mutableProperty(M2MessageListVm(channel, api))

    val visibility = M2ChannelVisibility()

    /**
     * Keyed by message id, so a recomputed mvms reuses a message's thread model instead of loading
     * it again.
     */
    private val threads = mutableMapOf<String, M2ThreadVm>()

    val mvms: Property<M2MessagesVm> = derived {
        M2MessagesVm(getLive(getLive(messages).items).map { item ->
            M2MessageVm(item, item.thread?.let { threads.getOrPut(item.id) { M2ThreadVm(lifetime, api, it) } })
        })
    }
}

class M2ChannelVisibility {
    val isVisible = mutableProperty(true)
}

class M2ThreadVm(lifetime: Lifetime, api: ChatsApi, channel: String) {
    /**
     * Starts true while inlineThread is null, which means the thread is still loading; a finished
     * load then sets exactly one of the two.
     */
    val hasInlineThread = mutableProperty(true)

    val inlineThread = mutableProperty<M2ChannelVm?>(null)

    init {
        lifetime.launch(ui) {
            val vm = M2ChannelVm(lifetime, api, channel)
            vm.messages.value.reload()
            if (vm.messages.value.items.value.isEmpty()) {
                hasInlineThread.value = false
            } else {
                inlineThread.value = vm
            }
        }
    }
}

class M2MessageListVm(private val channel: String, private val api: ChatsApi, private val initialLimit: Int = 20) {
    var limit = initialLimit

    val items = mutableProperty(emptyList<ChannelItemModel>())

    suspend fun reload() {
        items.value = api.messages(channel, limit)
    }

    suspend fun resetLimit() {
        limit = initialLimit
        reload()
    }
}

data class ChannelItemModel(val id: String, val text: String, val thread: String? = null)
