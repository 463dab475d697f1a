/*
 * Supplies a content-type function that returns null for every party.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.PartyDto

val PartyDefaultContentType = { _: PartyDto -> null }
