/*
 * Extension helpers that read a member's status badge, team roles and location for display.
 */
package circlet.gotoEverything.providers.gotoProfile

import circlet.app.UserStatusBadgeCache
import circlet.client.api.MemberLocation
import circlet.client.api.MemberProfile
import circlet.client.api.TeamMembership
import circlet.platform.client.Ref
import circlet.platform.client.resolveOrNull

fun MemberProfile.profileBadge(badgeCache: UserStatusBadgeCache) = badgeCache[id]

fun List<TeamMembership>?.profileDescription(withTeams: Boolean) =
    this?.ifEmpty { null }?.joinToString(", ") { if (withTeams) "${it.role} in ${it.team}" else it.role }

fun Ref<MemberProfile>.profileLocation() = resolveOrNull()?.location

fun MemberLocation.profileLocation() = name
