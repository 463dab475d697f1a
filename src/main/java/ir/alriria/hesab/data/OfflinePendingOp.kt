/*
 * Serializable record of a queued operation with its type, JSON payload text and creation time.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.Serializable

@Serializable
data class OfflinePendingOp(
    val opId: String,
    val type: String,
    val payloadJson: String,
    val createdAt: Long,
)
