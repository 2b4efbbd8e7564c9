package net.vallara.ads.adserver.model;

/**
 * One custom event as the event uploader hands it to its local store; the uploader only passes it
 * on, so it has no members of its own.
 */
public class EventDao {
}
