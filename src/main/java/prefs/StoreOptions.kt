package prefs

/** Names the preferences file that an async write goes to. */
class StoreOptions(val fileName: String)
