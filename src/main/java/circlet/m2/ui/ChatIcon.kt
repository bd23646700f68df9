/*
 * A closed set of chat icon kinds; its only kind is a member's profile.
 */
package circlet.m2.ui

import circlet.client.api.MemberProfile

sealed class ChatIcon {
    class Member(val profile: MemberProfile) : ChatIcon()
}
