package analytics

/** Told of playback for analytics. */
interface AnalyticsCallback
