package webview

import android.content.res.AssetManager

/** Finds the app's assets under [folder] of [assets]. */
class AssetManagerWrapper(val assets: AssetManager, val folder: String) {
    /** The path of asset [name]; throws when [assets] holds none there. */
    fun lookupAsset(name: String): String = "$folder/$name".also { assets.open(it).close() }
}
