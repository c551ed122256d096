// Stand-in for the platform's remote service behind a binder.
package remoteservice

import android.os.Binder
import android.os.Parcel

/** Checks the interface token and answers the callback binder with the token it was sent and the code. */
class RemoteService(private val descriptor: String) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        try {
            data.enforceInterface(descriptor)
        } catch (e: SecurityException) {
            reply?.writeException(e)
            return true
        }
        val answer = Parcel.obtain()
        answer.writeNoException()
        answer.writeValue("$descriptor#$code")
        data.readStrongBinder().transact(1, answer, null, FLAG_ONEWAY)
        answer.recycle()
        reply?.writeNoException()
        return true
    }
}
