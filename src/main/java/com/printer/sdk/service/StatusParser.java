package com.printer.sdk.service;

/**
 * Held by PrinterService beside its own status parsing (parseStatusPacket); it has no members of
 * its own.
 */
class StatusParser {
}
