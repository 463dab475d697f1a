/*
 * Supplies a content-type function that returns null for every invoice.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.InvoiceDto

val InvoiceDefaultContentType = { _: InvoiceDto -> null }
