package events

/** Listens on an event hub. */
interface HubListener
