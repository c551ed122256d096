/*
 * sendRequest receives the client to send through and a task.
 */
package remotecall

import apiclient.Api
import tasks.TaskSource

interface RemoteCall {
    fun sendRequest(client: Api.Client, task: TaskSource<Any?>)
}
