/*
 * Tests the chat models on in-memory stubs and the single-threaded ui context. The cases cover a
 * channel's inline and visible thread lists as limit, visibility and content change, message tags
 * following edits and lingering after removal, and a member's contact details.
 */
import circlet.app.UserStatusBadgeCache
import circlet.client.api.*
import circlet.m2.channel.*
import circlet.m2.channel.ChannelItemModel as Item
import circlet.m2.extensions.*
import circlet.m2.message.*
import circlet.platform.client.Ref
import circlet.workspaces.Workspace
import kotlinx.coroutines.*
import libraries.coroutines.extra.LifetimeSource
import runtime.reactive.*
import runtime.reactive.property.map
import runtime.ui
import kotlin.test.*

class M2Test {
    // Casts a lazy init's result to a property of channel models without a check and lists each
    // channel's item texts, for example [[yes]] for one thread.
    private fun texts(threads: Any?) = (threads as Property<List<M2ChannelVm>>).value.map { vm -> vm.messages.value.items.value.map { it.text } }

    @Test
    fun channelLoadsAndAwaitsInlineThreads() = runBlocking(ui) {
        val api = ChatsApi().apply { channels += mapOf("g" to listOf(Item("1", "hi?", "t"), Item("2", "lunch?", "x")), "t" to listOf(Item("3", "yes"))) }
        val vm = M2ChannelVm(LifetimeSource(), api, "g")
        val inline = InlineThreadsLazyInit(vm)()
        val visible = VisibleInlineThreadsLazyInit(vm)()
        vm.messages.value.limit = 1
        vm.reloadOnPermissionsRegained()
        // With limit 1 only item 2 is fetched, and its thread channel x holds nothing, so no
        // inline thread is expected.
        assertFalse(vm.mvms.value.messages[0].thread!!.hasInlineThread.value)
        vm.loadPrevAfterLimitResetFirst()
        // Expects both items back after the reset; of threads t and x, only t has messages.
        assertEquals(listOf(listOf("yes")), texts(inline))
        vm.mvms.value.messages[0].thread!!.inlineThread.value!!.visibility.isVisible.value = false
        assertEquals(emptyList(), texts(visible))
        api.channels["g"] = listOf(Item("4", "new", "t"))
        // Item 4 is new and thread models are cached by message id, so it gets a fresh channel for
        // t that starts visible.
        vm.loadPrevAfterLimitResetSecond()
        assertEquals(listOf(listOf("yes")), texts(visible))
    }

    @Test
    fun tagsFollowMessagesAndOutliveThemASecond() = runBlocking(ui) {
        val updates = mutableListOf<Int>()
        chatMessageTagEP.factories += { c -> ChatChannelItemTagExtension { m -> c.map(m) { listOf(MessageTag(it.text)) } } }
        chatMessageTagEP.factories += { c ->
            object : ChatChannelItemTagExtension {
                override fun onMessagesUpdated(messages: List<Item>) = updates.plusAssign(messages.size)
                override fun tags(message: Property<Item>) = c.map(message) { listOf(MessageTag(it.id)) }
            }
        }
        val messages = mutableProperty(listOf(Item("1", "a"), Item("2", "b")))
        val vm = MessageTagsVM(LifetimeSource(), Workspace(), null, messages)
        val tags = vm.derived { getLive(vm.messageToTags).mapValues { it.value.map(MessageTag::text) } }
        yield()
        messages.value = listOf(Item("1", "c"))
        // Item 2 has left the list but keeps its tags, while item 1's text tag follows the edit to
        // c.
        assertEquals(mapOf("1" to listOf("c", "1"), "2" to listOf("b", "2")), tags.value)
        messages.value = listOf(Item("2", "b"))
        // Waits over two seconds, after which item 1, removed above, is expected to have lost its
        // tags.
        delay(2200)
        assertEquals(mapOf("2" to listOf("b", "2")), tags.value)
        // Records one size per list the second extension received: 2, then 1, then 1.
        assertEquals(listOf(2, 1, 1), updates)
    }

    @Test
    fun memberContactInfo() {
        val records = mutableMapOf("L" to MemberLocation("Oslo"), "T" to MemberTeams(listOf(TeamMembership("Dev", "Chat"), TeamMembership("Lead", "Web"))))
        records["ann"] = MemberProfile("ann", "Ann", Ref("L", records))
        records["bob"] = MemberProfile("bob", "Bob", Ref("x", records))
        val cache = UserStatusBadgeCache().apply { put("ann", mutableProperty(UserStatusBadge("away"))) }
        fun info(id: String, teams: String) = MemberContactInfoExtensions(M2ChannelContentMember(Ref(id, records), Ref(teams, records)))
            .run { listOf(icon().profile.name, badge(cache, "me")?.value?.text, description("me"), location()) }
        assertEquals(listOf("Ann", "away", "Dev in Chat, Lead in Web", "Oslo"), info("ann", "T"))
        // Bob's location and teams refs miss the records and the cache has no entry for him, so
        // only his name resolves.
        assertEquals(listOf("Bob", null, null, null), info("bob", "x"))
    }
}
