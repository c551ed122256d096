package versioning

import com.razorpay.c1_2
import com.razorpay.k_2
import com.razorpay.t1_2
import org.json.JSONObject

/** Takes the config fetched for [version] into [owner]. */
class VersionCallback(val owner: t1_2, val version: String) : k_2 {
    override fun f(response: c1_2) {
        if (response.a == 200) owner.a = JSONObject(response.b)
    }
}
