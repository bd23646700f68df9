/*
 * Supplies a channel member's contact details by reading the member reference and its teams
 * through the profile helpers. The interface sets the contract that this member-backed class
 * fills, and the enum lists the subscription kinds a contact can report.
 */
package circlet.m2.extensions

import circlet.app.UserStatusBadgeCache
import circlet.client.api.M2ChannelContentMember
import circlet.client.api.UserStatusBadge
import circlet.gotoEverything.providers.gotoProfile.profileBadge
import circlet.gotoEverything.providers.gotoProfile.profileDescription
import circlet.gotoEverything.providers.gotoProfile.profileLocation
import circlet.m2.ui.ChatIcon
import circlet.platform.client.resolve
import circlet.platform.client.resolveOrNull
import runtime.reactive.Property

/**
 * Every value is read on demand from the wrapped channel member, so nothing is cached between
 * calls.
 */
class MemberContactInfoExtensions(private val channelMember: M2ChannelContentMember) : ContactInfoExtensions {

    override val subscription: ContactSubscription = ContactSubscription.AlwaysSubscribed

    override val supportPostponedMessages: Boolean = true

    override fun icon(): ChatIcon.Member = ChatIcon.Member(channelMember.member.resolve())

    override fun badge(badgeCache: UserStatusBadgeCache, me: String): Property<UserStatusBadge>? =
        channelMember.member.resolve().profileBadge(badgeCache)

    /**
     * Each step is a safe call, so a missing teams reference or an unresolved one passes null on
     * to profileDescription instead of failing.
     */
    override fun description(me: String): String? =
        channelMember.memberTeams?.resolveOrNull()?.memberships.profileDescription(true)

    /**
     * The result is null whenever resolveOrNull yields null.
     */
    override fun location(): String? = channelMember.member.profileLocation().resolveOrNull()?.profileLocation()
}

interface ContactInfoExtensions {
    val subscription: ContactSubscription

    val supportPostponedMessages: Boolean

    fun icon(): ChatIcon

    fun badge(badgeCache: UserStatusBadgeCache, me: String): Property<UserStatusBadge>?

    fun description(me: String): String?

    fun location(): String?
}

enum class ContactSubscription { AlwaysSubscribed }
