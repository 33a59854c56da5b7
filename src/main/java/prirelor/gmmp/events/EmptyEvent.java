/*
 * Carries no data; its type alone is the whole message.
 */
package prirelor.gmmp.events;

public class EmptyEvent
{}
