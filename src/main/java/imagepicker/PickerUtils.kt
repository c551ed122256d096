package imagepicker

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore

object PickerUtils {
    /** How many items the photo picker may return: the platform's own maximum. */
    @JvmStatic
    fun selectionLimit(options: PickerMessages.MediaSelectionOptions): Int =
        if (Build.VERSION.SDK_INT >= 33) MediaStore.getPickImagesMaxLimit() else Int.MAX_VALUE

    /** True when the manifest declares the camera permission, which must then be granted before the camera is used. */
    @JvmStatic
    fun needsCameraPermission(activity: Activity): Boolean =
        activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(Manifest.permission.CAMERA) == true
}
