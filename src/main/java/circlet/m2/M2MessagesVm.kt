/*
 * Pairs each channel item with its optional thread model; M2MessagesVm holds one per message, in
 * list order.
 */
package circlet.m2

import circlet.m2.channel.ChannelItemModel
import circlet.m2.channel.M2ThreadVm
import circlet.m2.message.MessageThreadViewModel

class M2MessagesVm(val messages: List<M2MessageVm>)

class M2MessageVm(val item: ChannelItemModel, override val thread: M2ThreadVm?) : MessageThreadViewModel
