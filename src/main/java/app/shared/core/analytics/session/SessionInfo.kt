/*
 * Gives one random UUID string, made when the object first loads and kept for the whole process.
 */
package app.shared.core.analytics.session

import java.util.UUID

object SessionInfo {

    private val id = UUID.randomUUID().toString()

    fun currentId() = id
}
