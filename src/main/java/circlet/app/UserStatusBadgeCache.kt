/*
 * Maps a profile id to a property holding that member's status badge.
 */
package circlet.app

import circlet.client.api.UserStatusBadge
import runtime.reactive.Property

class UserStatusBadgeCache : HashMap<String, Property<UserStatusBadge>>()
