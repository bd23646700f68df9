// Stand-in for the chat server's records and its chat, held in memory.
package circlet.client.api

import circlet.m2.channel.ChannelItemModel
import circlet.platform.client.Ref

class MemberProfile(val id: String, val name: String, val location: Ref<MemberLocation>?)

class MemberLocation(val name: String)

class TeamMembership(val role: String, val team: String)

class MemberTeams(val memberships: List<TeamMembership>)

class M2ChannelContentMember(val member: Ref<MemberProfile>, val memberTeams: Ref<MemberTeams>?)

class UserStatusBadge(val text: String)

class ChatsApi {
    val channels = mutableMapOf<String, List<ChannelItemModel>>()

    suspend fun messages(channel: String, limit: Int) = channels[channel].orEmpty().takeLast(limit)
}
