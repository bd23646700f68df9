/*
 * Keeps a live map from message id to the tags that loaded chat extensions attach to each message
 * of a channel. Every emission of the message list first notifies the extensions and then runs a
 * bulk update. That update gives each new message its own lifetime and mutable property, and
 * subscribes it to the combined tag lists of all extensions. Messages that drop out of the list
 * are only marked with a time. A recurring action drops them once they have been gone for at least
 * a second, so a message that comes back soon keeps its subscription. A counter bumped on every
 * batch change makes readers of messageToTags recompute.
 */
package circlet.m2.message

import circlet.m2.channel.ChannelItemModel
import circlet.m2.channel.M2ChannelVm
import circlet.platform.api.nowMs
import circlet.platform.extensions.ExtensionPoint
import circlet.platform.extensions.loadExtensions
import circlet.vm.CoroutineRecurrentAction
import circlet.workspaces.Workspace
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource
import libraries.coroutines.extra.Lifetimed
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.ObservableMutableMap
import runtime.reactive.Property
import runtime.reactive.XTrackable
import runtime.reactive.derived
import runtime.reactive.live
import runtime.reactive.load
import runtime.reactive.mutableProperty
import runtime.reactive.property.map
import runtime.reactive.unsafeGetOrNull
import runtime.ui

class MessageTagsVM(
    override val lifetime: Lifetime,
    private val workspace: Workspace,
    private val channelVm: M2ChannelVm?,
    private val messages: Property<List<ChannelItemModel>>
) : Lifetimed {
    /**
     * Keyed by message id; ending a lifetime stops that message's tag subscription.
     */
    internal val lifetimes = mutableMapOf<String, LifetimeSource>()

    /**
     * A message that arrives again gets its property updated in place, so its existing tag
     * subscription keeps running.
     */
    internal val messagesMap = mutableMapOf<String, MutableProperty<ChannelItemModel>>()

    private val _messageToTags: ObservableMutableMap<String, List<MessageTag>> = ObservableMutableMap.create(emptyMap())
    /**
     * Bumped once per batch change of _messageToTags.
     */
    private val updated = mutableProperty(0).also {
        _messageToTags.batchChange.forEach(lifetime, UpdatedCounter(it))
    }

    /**
     * Reading the counter ties this live value to every batch change; the value returned is the
     * observable map itself.
     */
    val messageToTags: (XTrackable) -> Map<String, List<MessageTag>> = live {
        getLive(updated)
        _messageToTags
    }

    /**
     * Each extension hears about the list current at load time; later lists reach it through init,
     * which skips extensions until this load has a value.
     */
    val extensions =
        load(CoroutineStart.UNDISPATCHED) {
            val set = chatMessageTagEP.loadExtensions(ChatChannelItemTagExtensionContext(workspace, channelVm, lifetime))

            set.forEach { it.onMessagesUpdated(messages.value) }
            set
        }

    /**
     * Message id mapped to the time it was first found missing from the list.
     */
    internal val scheduledForRemovalAt = mutableMapOf<String, Long>()
    /**
     * The loop ends when nothing is scheduled. Otherwise it waits a second and drops entries at
     * least 1000 ms old: one marked at t=0 and checked at t=1000 is removed, while one marked at
     * t=500 waits for the next pass. filter builds a new map, so removing entries inside forEach
     * is fine.
     */
    internal val scheduledRemoval = CoroutineRecurrentAction(lifetime, ui) {
        while (true) {
            if (scheduledForRemovalAt.isEmpty()) {
                return@CoroutineRecurrentAction
            }

            delay(1000)

            val now = nowMs
            scheduledForRemovalAt
                .filter { (_, time) -> now - time >= 1000 }
                .map { (messageId, _) -> messageId }
                .forEach { messageId ->
                    lifetimes.get(messageId)?.terminate()
                    lifetimes.remove(messageId)
                    messagesMap.remove(messageId)
                    _messageToTags.remove(messageId)
                    scheduledForRemovalAt.remove(messageId)
                }
        }
    }

    init {
        messages.forEach(lifetime) { list ->
            extensions.value.unsafeGetOrNull()?.forEach {
                it.onMessagesUpdated(list)
            }
            _messageToTags.bulk(MessageTagsBulkUpdate(list, this@MessageTagsVM))
        }
    }

    /**
     * Until the extensions load, the list of tag properties is empty, so the message has no tags.
     */
    internal fun Lifetimed.getTagsProperty(message: Property<ChannelItemModel>): Property<List<MessageTag>> {
        val tagsProperties = map(extensions, TagsPropertiesFunction(message))
        return derived { TagsPropertyFunction(tagsProperties).invoke(this) }
    }

}

data class MessageTag(val text: String)

/**
 * Only tags must be implemented; onMessagesUpdated does nothing by default.
 */
fun interface ChatChannelItemTagExtension {
    fun onMessagesUpdated(messages: List<ChannelItemModel>) {}

    fun tags(message: Property<ChannelItemModel>): Property<List<MessageTag>>
}

class ChatChannelItemTagExtensionContext(
    val workspace: Workspace,
    val channelVm: M2ChannelVm?,
    override val lifetime: Lifetime
) : Lifetimed

val chatMessageTagEP = ExtensionPoint<ChatChannelItemTagExtensionContext, ChatChannelItemTagExtension>()

/**
 * The change value is ignored; each call adds one.
 */
class UpdatedCounter(private val updated: MutableProperty<Int>) : (Unit) -> Unit {
    override fun invoke(change: Unit) {
        updated.value++
    }
}

class MessageTagsBulkUpdate(
    private val list: List<ChannelItemModel>,
    private val vm: MessageTagsVM
) : (MutableMap<String, List<MessageTag>>) -> Unit {
    override fun invoke(map: MutableMap<String, List<MessageTag>>) = with(vm) {
        for (item in list) {
            // A message back in the list loses any pending removal. For example, [a, b] followed
            // by [b] marks a, and a list holding a again within a second keeps it.
            scheduledForRemovalAt.remove(item.id)
            val known = messagesMap[item.id]
            if (known != null) {
                known.value = item
            } else {
                // The child lifetime ends when the view model's lifetime ends, or earlier through
                // scheduledRemoval.
                val messageLifetime = LifetimeSource(lifetime).also { lifetimes[item.id] = it }
                val message = mutableProperty(item).also { messagesMap[item.id] = it }
                messageLifetime.getTagsProperty(message).forEach(messageLifetime) { map[item.id] = it }
            }
        }
        (messagesMap.keys - list.map { it.id }).forEach { scheduledForRemovalAt.getOrPut(it) { nowMs } }
        scheduledRemoval.start()
    }
}

class TagsPropertiesFunction(
    private val message: Property<ChannelItemModel>
) : (LoadingValue<Set<ChatChannelItemTagExtension>>) -> List<Property<List<MessageTag>>> {
    override fun invoke(extensions: LoadingValue<Set<ChatChannelItemTagExtension>>) =
        extensions.unsafeGetOrNull().orEmpty().map { it.tags(message) }
}

class TagsPropertyFunction(
    private val tagsProperties: Property<List<Property<List<MessageTag>>>>
) : (XTrackable) -> List<MessageTag> {
    /**
     * Both the outer list and each inner property are read live, so a change in either recomputes
     * the result. Tags are joined in the order of the extension set.
     */
    override fun invoke(tracker: XTrackable) = tracker.getLive(tagsProperties).flatMap { tracker.getLive(it) }
}
