package scheduling

import store.EventStore

/** What restoring the uploads needs: the [store] of waiting events and the [scheduler] that runs uploads. */
class WorkRestorer(val store: EventStore, val scheduler: DeviceScheduler)
